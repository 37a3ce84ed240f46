import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WarpTest {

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
}
