/*
 * Plays level 5 to its end: the exit first holds without the cup and shows a hint, then with the
 * cup it stops the music and opens the ending, state 7, whose presses turn the pages until one
 * more ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class EndingTest {

	@Test
	public void levelFiveEndsOnlyWithTheCupThenTheEndingEndsTheApplication() throws Exception {
		Phone.play(5);
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Object player = Phone.player();
		// without the cup the exit holds; after all of level 1's hints, the last one says why
		Phone.set("LevelManager", "hintNumber", 14);
		Phone.place(player, 48 * 16 + 8, 14 * 16);
		Phone.hold(-4, 400);
		assertEquals(0, Phone.state());
		Phone.waitFor(Phone::hintShowing, 1000);
		Phone.press(-5);
		Phone.waitFor(() -> !Phone.hintShowing(), 2000);
		assertEquals(0, Phone.state());
		assertEquals(1, Phone.get("LevelManager", "hintNumber"));
		Phone.place(player, 46 * 16, 14 * 16);
		Phone.waitFor(() -> (Boolean) Phone.get("GameContext", "hasCup"), 2000);
		// Takes the level's Player before the ending, so its state can be checked after the ending
		// stops it.
		Player music = (Player) Phone.get(Phone.get("GameCanvas", "music"), "MusicPlayer", "player");
		Phone.holdUntil(-4, () -> Phone.state() == 7, 3000);
		assertEquals(0, Phone.get(Phone.canvas(), "GameCanvas", "endingPage"));
		assertTrue(music.getState() != Player.STARTED);
		// Pages 1 to 5 follow one press each; the next press leaves the ending and destroys the
		// MIDlet.
		for (int page = 1; page < 6; page++) {
			Phone.press(-5);
			assertEquals(page, Phone.get(Phone.canvas(), "GameCanvas", "endingPage"));
		}
		Phone.press(-5);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
	}
}
