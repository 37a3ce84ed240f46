/*
 * In level 1, -6 opens the pause menu, state 6, and -7 resumes. Its settings, help and about
 * screens return to it. Item 1 restarts the level with a new game and new music, while item 0
 * resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

	private static Player music() {
		return (Player) Phone.get(Phone.get("GameCanvas", "music"), "MusicPlayer", "player");
	}

	@Test
	public void thePauseMenuResumesOpensItsScreensAndRestarts() throws Exception {
		Phone.play(1);
		Phone.press(-6);
		assertEquals(6, Phone.state());
		Phone.press(-7);
		assertEquals(0, Phone.state());
		Phone.press(-6);
		Phone.choose(2);
		assertEquals(2, Phone.state());
		// Sound off stops the level's music at once, and sound on starts it again.
		Phone.press(-5);
		assertFalse((Boolean) Phone.get("MusicPlayer", "soundEnabled"));
		assertTrue(music().getState() != Player.STARTED);
		Phone.press(-5);
		assertEquals(Player.STARTED, music().getState());
		Phone.press(-7);
		assertEquals(6, Phone.state());
		Phone.choose(3);
		assertEquals(3, Phone.state());
		Phone.press(-5);
		assertEquals(6, Phone.state());
		Phone.choose(4);
		assertEquals(4, Phone.state());
		Phone.press(-7);
		assertEquals(6, Phone.state());
		Object level = Phone.get(Phone.canvas(), "GameCanvas", "game");
		// Keeps the old Player to check that the restart closed it and started a new one.
		Player before = music();
		Phone.choose(1);
		Phone.waitFor(() -> Phone.state() == 0, 10000);
		assertNotSame(level, Phone.get(Phone.canvas(), "GameCanvas", "game"));
		assertEquals(Player.CLOSED, before.getState());
		assertEquals(Player.STARTED, music().getState());
		Phone.press(-6);
		Phone.choose(0);
		assertEquals(0, Phone.state());
	}
}
