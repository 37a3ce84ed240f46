/*
 * Saves level 4, moves the menu cursor down one item and confirms, then expects level 1 with its
 * player at x 48 and level 1 saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestartTest {

	@Test
	public void restartLoadsLevelOneOverASavedLevel() throws Exception {
		Phone.startToMenu();
		Phone.saveLevel(4);
		Phone.press(-2);
		Phone.press(-5);
		Phone.levelBuilt();
		assertEquals(1, Phone.get("GameCanvas", "selectedLevel"));
		assertEquals(3 * 16, Phone.at(Phone.player(), "x"));
		assertEquals(1, Phone.savedLevel());
	}
}
