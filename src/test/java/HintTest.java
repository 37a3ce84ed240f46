/*
 * Walks right in level 1 into the first hint and checks that nothing moves while it shows and that
 * one key closes it; then it shows hint 11 and counts its pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HintTest {

	@Test
	public void hintsShowInTurnAndTheirPagesTurn() throws Exception {
		Phone.play(1);
		Object player = Phone.player();
		Phone.holdUntil(-4, Phone::hintShowing, 4000);
		int x = Phone.at(player, "x");
		// The walk stops where the first hint opens, between columns 6 and 8 of 16 pixels.
		assertTrue(x > 6 * 16 && x < 8 * 16 + 3);
		// nothing moves while a hint shows; a key turns its one page
		Thread.sleep(300);
		assertEquals(x, Phone.at(player, "x"));
		assertTrue(Phone.hintShowing());
		Phone.press(-4);
		Phone.waitFor(() -> !Phone.hintShowing(), 1000);
		assertEquals(2, Phone.get("LevelManager", "hintNumber"));
		// the eleventh hint runs over several pages
		Phone.set("LevelManager", "hintNumber", 11);
		Phone.place(player, 54 * 16, 12 * 16);
		Phone.waitFor(Phone::hintShowing, 2000);
		int pages = 0;
		// Each press turns one page, with hintPage counting from 0, and the hint closes after its
		// last page.
		while (Phone.hintShowing()) {
			assertEquals(pages, Phone.get("GameCanvas", "hintPage"));
			Phone.press('5');
			pages++;
		}
		assertTrue(pages > 2);
		assertEquals(12, Phone.get("LevelManager", "hintNumber"));
	}
}
