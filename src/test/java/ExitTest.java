/*
 * Checks that pressing -1 and then -5 at the main menu destroys the MIDlet, whose context then
 * disappears.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.midlet.MIDlet;

public class ExitTest {

	@Test
	public void exitDestroysTheMIDlet() throws Exception {
		Phone.startToMenu();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Phone.press(-1);
		Phone.press(-5);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
	}
}
