/*
 * Starts the game once: the constructor publishes the MIDlet in instance, and startApp builds the
 * canvas, shows it and starts its thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ActMIDlet extends MIDlet {

	public static ActMIDlet instance = null;
	public GameCanvas canvas = null;

	public ActMIDlet() {
		instance = this;
	}

	protected void startApp() {
		// A later startApp, as after a pause, keeps the canvas and thread already running.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startThread();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
