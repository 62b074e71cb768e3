/*
 * Runs the game's frame loop on a full-screen canvas and turns key events into a shared bitmask
 * that game code polls. A key press sets one bit per recognised key and passes the code to the
 * GameScreen. A release clears that bit, resets that key's repeat counter and passes the code on
 * again. tryAction reads the mask and counters to give held keys an optional repeat rate. run
 * loops while running is true, requesting a repaint about every 100 ms, and paint hands the
 * Graphics to GameScreen.render using the shared small system font.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
    public Display display;
    public static boolean running = true;
    public GameScreen game;
    public static Font font;
    /**
     * The assignment inside this expression sets font as a side effect, so font and fontHeight are
     * both ready once the class is initialised.
     */
    public static int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
    public static int designWidth = 320;
    public static int designHeight = 240;
    public static int width = 320;
    public static int height = 240;

    /**
     * Bit i is set while the key whose action index is i is held down; keyToMask gives the bit for
     * each key code.
     */
    public static int keyMask;

    /**
     * Per action index, the number of tryAction calls since the last repeat; 0 means the key was
     * just pressed or has been released.
     */
    private static int[] actionCounts = new int[19];
    private static int[] actionFlags = new int[19];
    /**
     * Counted down once per pass of run; when an entry reaches 0, its actionFlags entry is
     * cleared.
     */
    private static int[] actionTimers = new int[19];

    private long frameTime;
    private long frameStart;
    private int framesThisSecond;
    private long fpsWindowStart;

    private long frameCount = 0L;

    protected GameView() {
        super(false);
        this.setFullScreenMode(true);
        game = new GameScreen();
    }

    /**
     * display must be assigned before this is called, because the constructor leaves it null.
     */
    public final void show() {
        display.setCurrent(this);
    }

    protected final void keyPressed(int keyCode) {
        keyMask |= keyToMask(keyCode);
        game.handleKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // Clearing the counter makes the next press fire tryAction at once, whatever its cooldown.
        keyMask &= ~keyToMask(keyCode);
        switch (keyCode) {
            case -1: actionCounts[0] = 0; break;
            case -2: actionCounts[1] = 0; break;
            case -3: actionCounts[2] = 0; break;
            case -4: actionCounts[3] = 0; break;
            case -5: actionCounts[4] = 0; break;
            case -6: actionCounts[5] = 0; break;
            case -7: actionCounts[6] = 0; break;
            case 106: actionCounts[18] = 0; break;
            case 104: actionCounts[13] = 0; break;
            case 116: actionCounts[9] = 0; break;
            case 114: actionCounts[8] = 0; break;
            case 103: actionCounts[12] = 0; break;
            case 98: actionCounts[15] = 0; break;
            case 109: actionCounts[7] = 0; break;
            case 110: actionCounts[16] = 0; break;
            case 121: actionCounts[10] = 0; break;
            case 117: actionCounts[17] = 0; break;
            case 118: actionCounts[14] = 0; break;
            case 102: actionCounts[11] = 0; break;
        }
        game.handleKeyInput(keyCode);
    }

    /**
     * Each recognised code maps to 1 << i, where i is the same index that keyReleased resets in
     * actionCounts; for example, 104 gives 0x2000, which is bit 13. Unknown codes give 0, so they
     * leave keyMask unchanged.
     */
    private static int keyToMask(int keyCode) {
        int result = 0;
        switch (keyCode) {
            case -1: result = 1; break;
            case -2: result = 2; break;
            case -3: result = 4; break;
            case -4: result = 8; break;
            case -5: result = 16; break;
            case -6: result = 32; break;
            case -7: result = 64; break;
            case 106: result = 0x40000; break;
            case 104: result = 0x2000; break;
            case 98: result = 0x8000; break;
            case 109: result = 128; break;
            case 110: result = 0x10000; break;
            case 121: result = 1024; break;
            case 102: result = 2048; break;
            case 103: result = 0x1000; break;
            case 114: result = 256; break;
            case 116: result = 512; break;
            case 117: result = 0x20000; break;
            case 118: result = 0x4000; break;
        }
        return result;
    }

    /**
     * With cooldown 0 it returns true on every call while the key is held. Otherwise the first
     * call after a press returns true, and the counter then climbs on each call until it exceeds
     * cooldown. With cooldown 3 the calls return true, false, false, false, true, so a held key
     * fires every cooldown + 1 calls. A key that is not held returns false and leaves its counter
     * alone.
     */
    public static boolean tryAction(int actionIndex, int cooldown) {
        int flag = 1 << actionIndex;
        if ((keyMask & flag) == flag) {
            if (cooldown == 0) {
                return true;
            } else if (actionCounts[actionIndex] > cooldown || actionCounts[actionIndex] == 0) {
                actionCounts[actionIndex] = 1;
                return true;
            } else {
                actionCounts[actionIndex] = actionCounts[actionIndex] + 1;
                return false;
            }
        }
        return false;
    }

    /**
     * Clearing keyMask and passing 0 onward stops keys held at the moment the canvas was hidden
     * from still reading as down; the game is also paused and its music stopped.
     */
    protected final void hideNotify() {
        System.gc();
        game.stopMusic();
        game.paused = true;
        keyMask = 0;
        game.handleKeyInput(0);
    }

    public final void paint(Graphics g) {
        // Sets the font only when it differs, which skips a redundant call on most paints.
        if (g.getFont() != font) {
            g.setFont(font);
        }
        game.render(g);
    }

    public final void run() {
        while (running) {
            this.frameCount += 1L;
            this.frameStart = System.currentTimeMillis();
            // repaint only queues a request, so frameTime measures that call rather than the paint
            // itself.
            repaint(0, 0, width, height);
            this.frameTime = System.currentTimeMillis() - this.frameStart;
            for (int i = 0; i < 19; i++) {
                if (actionTimers[i] > 0) {
                    actionTimers[i]--;
                    if (actionTimers[i] == 0) {
                        actionFlags[i] = 0;
                    }
                }
            }
            // Pads each pass to about 100 ms, so the loop runs close to ten times a second; a pass
            // that already took 100 ms or more does not sleep.
            if (this.frameTime < 100L) {
                try { Thread.sleep(100L - this.frameTime); } catch (Exception e) {}
            }
            // Starts a new counting window once more than a second has passed since the last one
            // began; framesThisSecond counts passes within the current window.
            if (this.frameStart - this.fpsWindowStart > 1000L) {
                this.fpsWindowStart = this.frameStart;
                this.framesThisSecond = 0;
            } else {
                this.framesThisSecond += 1;
            }
        }
    }
}
