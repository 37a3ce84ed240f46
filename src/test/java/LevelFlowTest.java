import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelFlowTest {

	@Test
	public void aWarpDoorTakesThePlayerToItsPartner() throws Exception {
		Phone.play(2);
		Object player = Phone.player();
		// from the door at columns 34-36 of row 21 to its partner at columns 59-61 of row 3
		Phone.holdUntil(-4, () -> Phone.at(player, "y") == 5 * 16, 4000);
		assertTrue(Phone.at(player, "x") >= 60 * 16 && Phone.at(player, "x") < 61 * 16);
		Phone.hold(-3, 300);
		assertTrue(Phone.at(player, "x") < 60 * 16);
	}

	@Test
	public void theExitLoadsTheNextLevelAndKeepsIt() throws Exception {
		Phone.play(1);
		Phone.place(Phone.player(), 24 * 16 + 6, 272);
		Phone.hold(-3, 500);
		Phone.waitFor(() -> Phone.state() == 22, 2000);
		assertEquals(2, Phone.get("GameCanvas", "selectedLevel"));
		Phone.waitFor(() -> Phone.state() == 0, 10000);
		assertEquals(30 * 16, Phone.at(Phone.player(), "x"));
		Object selector = Phone.get(Phone.canvas(), "GameCanvas", "levelSelector");
		assertEquals(2, selector.getClass().getMethod("loadLevel").invoke(selector));
	}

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
