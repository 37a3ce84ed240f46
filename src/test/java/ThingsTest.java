/*
 * Plays level 1 once for the whole class. Each test then teleports the player beside a thing with
 * Phone.place, presses or holds keys, and watches fields change. The level is shared, so whatever
 * one test removes stays removed for later tests. heal resets health, bullets and keys before
 * every test, so counts start from known values. Things are found by kind and one field value,
 * which ties each test to the level's layout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Monsters and things of level 1, each met by placing the player beside it and pressing keys. */
public class ThingsTest {

	/**
	 * The player entity, taken once after play and reused by every test.
	 */
	private static Object player;

	@BeforeClass
	public static void play() throws Exception {
		Phone.play(1);
		player = Phone.player();
	}

	@Before
	public void heal() throws Exception {
		// Health 10 is the baseline that asserts compare against, for example 10 - 4 after the
		// skeleton's hit.
		Phone.field("Entity", "health").set(player, 10);
		Phone.set("GameContext", "bullets", 0);
		Phone.set("GameContext", "keys", 0);
	}

	/** The first entity of the kind whose field has the value (x and y in pixels). */
	private static Object find(int kind, String field, int value) {
		// x and y are compared in pixels, since Phone.at shifts them down by 8 bits; null slots
		// are skipped, and null is returned when nothing matches.
		for (Object e : (Object[]) Phone.get("LevelManager", "entities")) {
			if (e != null && Phone.at(e, "kind") == kind && Phone.at(e, field) == value) {
				return e;
			}
		}
		return null;
	}

	private static boolean gone(Object e) {
		return (Boolean) Phone.get(e, "Entity", "removed");
	}

	private static int carried(String name) {
		return (Integer) Phone.get("GameContext", name);
	}

	@Test
	public void aSkeletonHurtsThePlayerAndDiesToTheWhip() throws Exception {
		Object skeleton = find(1, "power", 4);
		Phone.place(player, 490, 272);
		Phone.waitFor(() -> Phone.at(player, "health") < 10, 5000);
		assertEquals(10 - 4, Phone.at(player, "health"));
		// Taps toward the skeleton for 60 ms (-4 if it lies to the right, -3 otherwise), then
		// whips with -5.
		Phone.hold(Phone.at(skeleton, "x") > Phone.at(player, "x") ? -4 : -3, 60);
		Phone.press(-5);
		Phone.waitFor(() -> gone(skeleton), 2000);
	}

	@Test
	public void theRedDoorBlocksUntilTheKeyOpensIt() throws Exception {
		// The red door sits at pixel x 344, the middle of column 21.
		Object door = find(9, "x", 21 * 16 + 8);
		Phone.place(player, 320, 112);
		Phone.hold(-4, 500);
		// Holding right for 500 ms from x 320 leaves the player at 330 or less, so the door
		// blocks.
		assertTrue(Phone.at(player, "x") <= 330);
		assertFalse(gone(door));
		Object key = find(11, "x", 4 * 16 + 8);
		Phone.place(player, 4 * 16 + 8, 160);
		Phone.waitFor(() -> gone(key), 2000);
		assertEquals(1, carried("keys"));
		Phone.place(player, 320, 112);
		// Walking into the door with one key removes the door and spends the key, so keys drops
		// back to 0.
		Phone.hold(-4, 500);
		assertTrue(gone(door));
		assertEquals(0, carried("keys"));
		Phone.holdUntil(-4, () -> Phone.at(player, "x") > 352, 3000);
	}

	@Test
	public void theGunShootsWhileItHasBullets() throws Exception {
		Phone.place(player, 52 * 16, 112);
		// Standing at x 832 picks up the gun with 10 bullets.
		Phone.waitFor(() -> carried("bullets") == 10, 3000);
		Phone.press(-5);
		assertEquals(9, carried("bullets"));
		// One shot spawns exactly one entity, and spawnCount falls back to 0 once it is gone.
		assertEquals(1, Phone.get("Entity", "spawnCount"));
		Phone.waitFor(() -> (Integer) Phone.get("Entity", "spawnCount") == 0, 2000);
	}

	@Test
	public void thePotionHeals() throws Exception {
		Phone.field("Entity", "health").set(player, 3);
		Object potion = find(6, "x", 26 * 16);
		Phone.place(player, 26 * 16, 12 * 16);
		Phone.waitFor(() -> Phone.at(player, "health") == 10, 3000);
		assertTrue(gone(potion));
		// once a removed entity's slot is packed, no entity is left in two slots to move twice
		Thread.sleep(200);
		// seen.add returns false on a second copy, so an entity held in two slots fails the
		// assert.
		Set<Object> seen = new HashSet<>();
		for (Object e : (Object[]) Phone.get("LevelManager", "entities")) {
			assertTrue(e == null || seen.add(e));
		}
	}

	@Test
	public void aBombBreaksTheStoneAndHarmsWhatIsNear() throws Exception {
		// Standing at x 848 picks up bombs, bringing the count to 3.
		Phone.place(player, 53 * 16, 12 * 16);
		Phone.waitFor(() -> carried("bombs") == 3, 3000);
		Object stone = find(12, "x", 43 * 16);
		Phone.place(player, 43 * 16 + 16, 12 * 16);
		// Key code '0', 48, drops a bomb, so the count falls to 2.
		Phone.press('0');
		assertEquals(2, carried("bombs"));
		// Runs right past x 744, out of the blast, and health is then expected to stay 10.
		Phone.holdUntil(-4, () -> Phone.at(player, "x") > 43 * 16 + 56, 3000);
		Phone.waitFor(() -> gone(stone), 4000);
		assertEquals(10, Phone.at(player, "health"));
		// Walking left past x 688, where the stone stood, shows it no longer blocks.
		Phone.holdUntil(-3, () -> Phone.at(player, "x") < 43 * 16, 6000);
	}

	@Test
	public void theStoneBreaksUnderManyHits() throws Exception {
		Object stone = find(12, "x", 55 * 16);
		Phone.place(player, 55 * 16 - 16, 272);
		Phone.hold(-4, 100);
		// Each whip hit takes 11 from 60: 49, 38, 27, 16, 5. The sixth hit goes below zero and
		// removes the stone.
		for (int hit = 1; hit < 6; hit++) {
			Phone.press(-5);
			assertEquals(60 - 11 * hit, Phone.at(stone, "health"));
		}
		assertFalse(gone(stone));
		Phone.press(-5);
		assertTrue(gone(stone));
	}

	@Test
	public void theGreenSwitchOpensTheBlueDoorAndTheRedOneShutsIt() throws Exception {
		Phone.place(player, 270, 112);
		Phone.hold(-3, 500);
		// From x 270, holding left stops at 262 or more, so the blue door is shut.
		assertTrue(Phone.at(player, "x") >= 262);
		// Standing at column 8 of row 17 (x 128, y 272) is expected to open the blue doors.
		Phone.place(player, 8 * 16, 272);
		Phone.waitFor(() -> (Boolean) Phone.get("GameContext", "blueDoorsOpen"), 2000);
		Phone.place(player, 270, 112);
		Phone.holdUntil(-3, () -> Phone.at(player, "x") < 240, 4000);
		// From x 170, holding left is expected to shut the blue doors again.
		Phone.place(player, 170, 112);
		Phone.hold(-3, 500);
		assertFalse((Boolean) Phone.get("GameContext", "blueDoorsOpen"));
	}
}
