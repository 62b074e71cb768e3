/*
 * MIDlet entry point. The constructor publishes itself as instance, builds the GameView, hands it
 * the Display, starts it on its own thread and shows it. exit clears instance and GameView.running
 * before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;

import teldetec.microedition.lcdui.MIDhack;

public class _Project extends MIDhack {
	public static _Project instance;
	public GameView canvas;

	public _Project() {
		instance = this;
		canvas = new GameView();
		canvas.display = Display.getDisplay(this);
		new Thread(canvas).start();
		canvas.show();
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		exit();
	}

	public final void exit() {
		instance = null;
		GameView.running = false;
		notifyDestroyed();
	}
}
