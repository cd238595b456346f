/*
 * Entry point that, on each start, stores itself for quit(), starts the game canvas thread and
 * shows that canvas; quit() asks the platform to end the program and then clears the stored
 * reference.
 */
package MILE;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class MILEENTRY extends MIDlet {

    public static MILEENTRY instance;

    public final void startApp() throws MIDletStateChangeException {
		instance = this;
        GameCanvas.instance.startThread();
		Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    public final void destroyApp(boolean b) throws MIDletStateChangeException {}
    public final void pauseApp() {}
    public static void quit() {
		instance.notifyDestroyed();
		instance = null;
	}
}
