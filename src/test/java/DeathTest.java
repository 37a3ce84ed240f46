import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {

	@Test
	public void deathShowsGameOverThenTheMenu() throws Exception {
		Phone.play(1);
		Object player = Phone.player();
		Phone.field("Entity", "health").set(player, 1);
		Phone.place(player, 13 * 16 + 8, 272);
		Phone.waitFor(() -> Phone.state() == 8, 2000);
		long shown = System.currentTimeMillis();
		assertEquals(0, Phone.at(player, "health"));
		Phone.waitFor(() -> Phone.state() == 1, 5000);
		assertTrue(System.currentTimeMillis() - shown > 2500);
	}
}
