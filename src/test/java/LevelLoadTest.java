import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLoadTest {

	private static int entityField(Object entity, String name) {
		return (Integer) Phone.get(entity, "Entity", name);
	}

	/** Waits until loading has built the level, before play starts. */
	private static Object levelBuilt() throws Exception {
		Phone.waitFor(() -> Phone.state() == 22 && (Integer) Phone.get("GameCanvas", "loadStep") >= 13, 10000);
		return Phone.get(Phone.canvas(), "GameCanvas", "game");
	}

	@Test
	public void continueShowsLevelOneWithItsEntitiesInPlace() throws Exception {
		Phone.startToMenu();
		Phone.press(-5);
		Object game = levelBuilt();
		Object[] entities = (Object[]) Phone.get("LevelManager", "entities");
		int[][] rows = new int[24][];
		rows[0] = ((int[][]) Phone.get(game, "LevelManager", "objectSpecs"))[0];
		int[][] traps = ((int[][][]) Phone.get(game, "LevelManager", "trapSpecs"))[0];
		int[][] monsters = ((int[][][]) Phone.get(game, "LevelManager", "monsterSpecs"))[0];
		System.arraycopy(traps, 0, rows, 1, traps.length);
		System.arraycopy(monsters, 0, rows, 1 + traps.length, monsters.length);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], entityField(entities[i], "kind"));
			assertEquals(rows[i][5] << 8, entityField(entities[i], "x"));
			assertEquals(rows[i][6] << 8, entityField(entities[i], "y"));
			assertEquals(rows[i][3], entityField(entities[i], "health"));
		}
		assertEquals(null, entities[rows.length]);
		assertEquals(entities[0], Phone.get("LevelManager", "player"));
		// the player at (48, 274): the camera puts it in the middle, 10 px low, clamped at 0
		assertEquals(0, Phone.get("LevelManager", "cameraX"));
		assertEquals(274 - 104 - 10, Phone.get("LevelManager", "cameraY"));
		assertEquals(66, Phone.get("GameContext", "mapWidthTiles"));
		Phone.waitFor(() -> Phone.state() == 0, 5000);
		Object player = Phone.get("LevelManager", "player");
		assertEquals(entityField(player, "maxHealth"), entityField(player, "health"));
		assertTrue((Boolean) Phone.get("MusicPlayer", "soundEnabled"));
	}

	@Test
	public void restartLoadsLevelOneOverASavedLevel() throws Exception {
		Phone.startToMenu();
		Object selector = Phone.get(Phone.canvas(), "GameCanvas", "levelSelector");
		selector.getClass().getMethod("saveLevel", int.class).invoke(selector, 4);
		Phone.press(-2);
		Phone.press(-5);
		levelBuilt();
		assertEquals(1, Phone.get("GameCanvas", "selectedLevel"));
		assertEquals(3 * 16 << 8, entityField(Phone.get("LevelManager", "player"), "x"));
		assertEquals(1, selector.getClass().getMethod("loadLevel").invoke(selector));
	}
}
