/*
 * MIDlet entry point that shows one GameView canvas and starts it; the static shutdown stops the
 * game and ends the MIDlet through the instance saved by the constructor.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Water extends MIDlet {

	private static Water instance = null;

	private GameView canvas = new GameView();

	public Water() {
		instance = this;
	}

	protected final void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startGame();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public static final void shutdown() {
		GameView.stopGame();
		// Reads the instance stored by the constructor, so a second call finds it null.
		instance.notifyDestroyed();
		instance = null;
		System.gc();
	}
}
