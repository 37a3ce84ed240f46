/*
 * Kills the player in level 1 with its own bomb and checks that the game-over state 8 lasts over
 * 2.5 seconds before the menu, state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {

	@Test
	public void deathShowsGameOverThenTheMenu() throws Exception {
		Phone.play(1);
		Object player = Phone.player();
		// the player's own bomb harms it too, beyond its health
		Phone.place(player, 53 * 16, 12 * 16);
		// Waits until a pickup at the placed spot has given three bombs, before key '0' sets one.
		Phone.waitFor(() -> (Integer) Phone.get("GameContext", "bombs") == 3, 3000);
		Phone.press('0');
		Phone.waitFor(() -> Phone.state() == 8, 4000);
		long shown = System.currentTimeMillis();
		assertEquals(0, Phone.at(player, "health"));
		Phone.waitFor(() -> Phone.state() == 1, 5000);
		assertTrue(System.currentTimeMillis() - shown > 2500);
	}
}
