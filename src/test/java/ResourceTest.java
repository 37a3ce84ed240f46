/*
 * Starts the emulator once and reaches the game's own classes by reflection through the MIDlet
 * class loader, so the map and clip code under test is the copy the running game uses. The map
 * tests load a file into GameContext's static state and read its size and tiles back. The clip
 * tests feed a stream into a fresh ImageClip and read its frame and animation tables. Exceptions
 * thrown inside a reflected call are unwrapped, so each test sees the game's own exception type.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Maps and clips read back as their files hold them; damaged or missing files take their paths. */
public class ResourceTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Rethrows the cause of an InvocationTargetException, so a test catching Exception sees what
	 * the game threw rather than the reflection wrapper.
	 */
	private static Object call(String className, String method, Class<?>[] types, Object... args) throws Throwable {
		try {
			return Phone.loader.loadClass(className).getMethod(method, types).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * With quiet false, a damaged or missing file is expected to throw; with quiet true, the load
	 * leaves an empty map instead.
	 */
	private static void loadMap(String path, boolean quiet) throws Throwable {
		call("GameContext", "loadMap", new Class<?>[] {String.class, boolean.class}, path, quiet);
	}

	private static int tileAt(int col, int row) throws Throwable {
		return (Integer) call("GameContext", "tileAt", new Class<?>[] {int.class, int.class}, col, row);
	}

	/**
	 * Builds the clip through the MIDlet loader, so the object has the same ImageClip class that
	 * LevelManager's clips array holds.
	 */
	private static Object clip(InputStream input) throws Exception {
		Object clip = Phone.loader.loadClass("ImageClip").getDeclaredConstructor().newInstance();
		try {
			clip.getClass().getMethod("load", InputStream.class).invoke(clip, input);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
		return clip;
	}

	@Test
	public void mapTilesReadBackAsTheFileHoldsThem() throws Throwable {
		loadMap("/000.bin", false);
		// The map is 66 tiles wide and 26 high, so valid columns run 0 to 65.
		assertEquals(66, Phone.get("GameContext", "mapWidthTiles"));
		assertEquals(26, Phone.get("GameContext", "mapHeightTiles"));
		assertEquals(1, tileAt(0, 5));
		assertEquals(0, tileAt(3, 16));
		assertEquals(1, tileAt(3, 17));
		assertEquals(3, tileAt(13, 17));
		assertEquals(2, tileAt(18, 10));
		// Columns -1 and 66 lie just off each side of the map, and both read back as tile 1.
		assertEquals(1, tileAt(-1, 3));
		assertEquals(1, tileAt(66, 3));
	}

	@Test
	public void damagedOrMissingMapsThrowUnlessQuiet() throws Throwable {
		for (String path : new String[] {"/damaged.bin", "/none.bin"}) {
			try {
				loadMap(path, false);
				fail(path);
			} catch (Exception expected) {
			}
			// After a quiet load the width is 0, and tile (0,0), now outside the map, reads 1 as
			// the edges do.
			loadMap(path, true);
			assertEquals(0, Phone.get("GameContext", "mapWidthTiles"));
			assertEquals(1, tileAt(0, 0));
		}
	}

	@Test
	public void clipFramesReadBackAsTheFileHoldsThem() throws Exception {
		// The path is relative to the working directory, so the test must run from the project
		// root.
		Object clip = clip(new FileInputStream("src/main/resources/prince.bin"));
		int[][] frames = (int[][]) Phone.get(clip, "ImageClip", "frames");
		assertEquals(3, frames.length);
		// offsets and hitbox come back as the unsigned bytes of -7, -30, -6, -29
		assertArrayEquals(new int[] {0, 16, 14, 14, 249, 242, 250, 243, 6, 0}, frames[1]);
		byte[][] animations = (byte[][]) Phone.get(clip, "ImageClip", "animations");
		assertArrayEquals(new byte[] {2}, animations[2]);
	}

	@Test
	public void aDamagedClipKeepsItsEntityOutOfTheLevel() throws Exception {
		Object damaged = null;
		try {
			// These six bytes make load fail with NegativeArraySizeException rather than return a
			// half-built clip.
			clip(new ByteArrayInputStream(new byte[] {1, 0, 0, 0, 0, 14}));
			fail();
		} catch (NegativeArraySizeException expected) {
		}
		// The never-loaded clip goes in slot 1 of a 20-slot clips array, and entities becomes two
		// empty slots, so addEntity has room and meets only this clip.
		damaged = Phone.loader.loadClass("ImageClip").getDeclaredConstructor().newInstance();
		Object[] clips = (Object[]) java.lang.reflect.Array.newInstance(damaged.getClass(), 20);
		clips[1] = damaged;
		Phone.set("LevelManager", "clips", clips);
		Phone.set("LevelManager", "entities", java.lang.reflect.Array.newInstance(Phone.loader.loadClass("Entity"), 2));
		Object added = Phone.loader.loadClass("LevelManager").getMethod("addEntity", int[].class)
				.invoke(null, new int[] {1, 1, 8, 1, 1, 100, 100, 0});
		// addEntity returns false, and slot 0 stays null.
		assertFalse((Boolean) added);
		assertNull(((Object[]) Phone.get("LevelManager", "entities"))[0]);
	}
}
