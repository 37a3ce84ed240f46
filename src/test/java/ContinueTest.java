/*
 * Checks that continuing from the menu plays the level kept in the store and leaves it kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueSelectsTheKeptLevel() throws Exception {
		Phone.startToMenu();
		Phone.saveLevel(3);
		Phone.press(-5);
		assertEquals(3, Phone.get("GameCanvas", "selectedLevel"));
		Phone.waitFor(() -> Phone.state() == 0, 10000);
		assertEquals(3, Phone.savedLevel());
	}
}
