/*
 * Walks the player left from beside level 1's exit and checks that loading state 22 brings level
 * 2, starting at x 480, and saves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelExitTest {

	@Test
	public void theExitLoadsTheNextLevelAndKeepsIt() throws Exception {
		Phone.play(1);
		Phone.place(Phone.player(), 24 * 16 + 6, 272);
		Phone.hold(-3, 500);
		Phone.waitFor(() -> Phone.state() == 22, 2000);
		assertEquals(2, Phone.get("GameCanvas", "selectedLevel"));
		Phone.waitFor(() -> Phone.state() == 0, 10000);
		assertEquals(30 * 16, Phone.at(Phone.player(), "x"));
		assertEquals(2, Phone.savedLevel());
	}
}
