/*
 * Continues into level 1 from the menu and checks the built level: one entity per spec row, in the
 * order player, monsters, things, each with its kind, position and health, then the camera, the
 * map width, full health and sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLoadTest {

	@Test
	public void continueShowsLevelOneWithItsEntitiesInPlace() throws Exception {
		Phone.startToMenu();
		Phone.press(-5);
		Object game = Phone.levelBuilt();
		Object[] entities = (Object[]) Phone.get("LevelManager", "entities");
		// Level 1 has 24 spec rows in all, so entities[24] must be empty.
		int[][] rows = new int[24][];
		rows[0] = ((int[][]) Phone.get(game, "LevelManager", "playerSpecs"))[0];
		int[][] monsters = ((int[][][]) Phone.get(game, "LevelManager", "monsterSpecs"))[0];
		int[][] things = ((int[][][]) Phone.get(game, "LevelManager", "thingSpecs"))[0];
		System.arraycopy(monsters, 0, rows, 1, monsters.length);
		System.arraycopy(things, 0, rows, 1 + monsters.length, things.length);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], Phone.at(entities[i], "kind"));
			assertEquals(rows[i][5], Phone.at(entities[i], "x"));
			assertEquals(rows[i][6], Phone.at(entities[i], "y"));
			assertEquals(rows[i][3], Phone.at(entities[i], "health"));
		}
		assertEquals(null, entities[rows.length]);
		assertEquals(entities[0], Phone.get("LevelManager", "player"));
		// the player at (48, 274): the camera puts it in the middle, 10 px low, clamped at 0
		assertEquals(0, Phone.get("LevelManager", "cameraX"));
		// Worked: 274 - 104 - 10 = 160 for cameraY, while cameraX clamps to 0.
		assertEquals(274 - 104 - 10, Phone.get("LevelManager", "cameraY"));
		assertEquals(66, Phone.get("GameContext", "mapWidthTiles"));
		// The state reaches 0 only once loading ends; the player then starts at maxHealth.
		Phone.waitFor(() -> Phone.state() == 0, 5000);
		Object player = Phone.get("LevelManager", "player");
		assertEquals(Phone.at(player, "maxHealth"), Phone.at(player, "health"));
		assertTrue((Boolean) Phone.get("MusicPlayer", "soundEnabled"));
	}
}
