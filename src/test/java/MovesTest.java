import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's moves in level 1, keys pressed as the player presses them. */
public class MovesTest {

	private static Object player;

	@BeforeClass
	public static void play() throws Exception {
		Phone.play(1);
		player = Phone.player();
	}

	private static int x() {
		return Phone.at(player, "x");
	}

	private static int y() {
		return Phone.at(player, "y");
	}

	@Test
	public void walkJumpCrossTheCrackAndClimb() throws Exception {
		Phone.place(player, 150, 272);
		Phone.hold(-3, 300);
		assertTrue(x() < 150);
		int startX = x();
		Phone.press(-1);
		assertTrue(y() < 272);
		Phone.waitFor(() -> y() == 272, 3000);
		assertEquals(startX, x());
		// the crack at column 13 costs health when walked on, not when jumped over
		Phone.place(player, 195, 272);
		int health = Phone.at(player, "health");
		Phone.press('3');
		Thread.sleep(1500);
		assertEquals(272, y());
		assertTrue(x() > 230);
		assertEquals(health, Phone.at(player, "health"));
		Phone.place(player, 216, 272);
		Phone.waitFor(() -> Phone.at(player, "health") == health - 1, 3000);
		// the ladder at column 18 leads from the floor at row 17 up to the floor at row 7
		Phone.place(player, 292, 272);
		Phone.holdUntil(-1, () -> y() == 7 * 16, 12000);
		assertEquals(18 * 16 + 8, x());
		Phone.hold(-2, 300);
		assertTrue(y() > 7 * 16);
	}

	@Test
	public void crouchToCrawlThroughTheLowPassage() throws Exception {
		Phone.place(player, 33 * 16 + 4, 7 * 16);
		Phone.hold(-4, 500);
		assertTrue(x() < 34 * 16);
		Phone.hold(-2, 300);
		Phone.holdUntil(new int[] {-2, -4}, () -> x() > 40 * 16, 12000);
	}
}
