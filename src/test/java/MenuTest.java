/*
 * Runs all the main-menu tests from one start: wrapping through the six items, toggling sound in
 * settings, and opening help and about before returning to state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test opens one item of the main menu and comes back to the menu. */
public class MenuTest {

	@BeforeClass
	public static void toMenu() throws Exception {
		Phone.startToMenu();
	}

	private static boolean sound() {
		return (Boolean) Phone.get("MusicPlayer", "soundEnabled");
	}

	@Test
	public void upAndDownCycleTheSixItems() throws Exception {
		// From item 0, -1 wraps to item 5 and -4 wraps back, so -1 and -3 move up while -2 and -4
		// move down.
		Phone.select(0);
		Phone.press(-1);
		assertEquals(5, Phone.get(Phone.canvas(), "GameCanvas", "menuIndex"));
		Phone.press(-4);
		assertEquals(0, Phone.get(Phone.canvas(), "GameCanvas", "menuIndex"));
		Phone.press(-2);
		assertEquals(1, Phone.get(Phone.canvas(), "GameCanvas", "menuIndex"));
		Phone.press(-3);
		assertEquals(0, Phone.get(Phone.canvas(), "GameCanvas", "menuIndex"));
	}

	@Test
	public void settingsToggleTheSoundAndGoBack() throws Exception {
		Phone.choose(2);
		assertEquals(2, Phone.state());
		assertTrue(sound());
		// In settings each -5 flips soundEnabled, and -7 leaves for the menu.
		Phone.press(-5);
		assertFalse(sound());
		Phone.press(-5);
		assertTrue(sound());
		Phone.press(-7);
		assertEquals(1, Phone.state());
	}

	@Test
	public void helpAndAboutOpenAndGoBack() throws Exception {
		Phone.choose(3);
		assertEquals(3, Phone.state());
		Phone.press(-5);
		assertEquals(1, Phone.state());
		Phone.choose(4);
		assertEquals(4, Phone.state());
		// About closes with -6, while help closed with -5.
		Phone.press(-6);
		assertEquals(1, Phone.state());
	}
}
