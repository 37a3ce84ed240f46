/*
 * Starts the emulator without pressing keys and waits for screen states 21, 5 and 1 in turn,
 * leaving scrollY non-negative.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashScrollsTheStoryIntoTheMenu() throws Exception {
		Phone.start();
		Phone.waitFor(() -> Phone.state() == 21, 5000);
		Phone.waitFor(() -> Phone.state() == 5, 10000);
		Phone.waitFor(() -> Phone.state() == 1, 15000);
		assertTrue((Integer) Phone.get(Phone.canvas(), "GameCanvas", "scrollY") >= 0);
	}
}
