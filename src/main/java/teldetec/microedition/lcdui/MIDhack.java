/*
 * Starts a Logo runnable on a new thread when the MIDlet is constructed.
 */
package teldetec.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet {
	public MIDhack() {
		new Thread(new Logo()).start();
	}
}
