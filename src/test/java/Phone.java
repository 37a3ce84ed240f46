import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ActMIDlet in MicroEmulator without a window, through the emulator's own MIDlet class
 * loader, presses keys as the player does, and reads the game's fields through that loader.
 */
public class Phone {

	public static ClassLoader loader;

	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "ActMIDlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 10000);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** Presses through the splash and waits out the story scroll. */
	public static void startToMenu() throws Exception {
		start();
		waitFor(() -> state() == 21, 5000);
		while (state() == 21) {
			press(-5);
			Thread.sleep(200);
		}
		waitFor(() -> state() == 1, 15000);
	}

	/** Continues at the given level, kept as LevelSelector keeps it, and waits for play. */
	public static void play(int level) throws Exception {
		startToMenu();
		saveLevel(level);
		press(-5);
		waitFor(() -> state() == 0, 10000);
		// play ignores keys for its first 300 ms (GameCanvas.startKeyLock)
		Thread.sleep(600);
	}

	/** Waits until loading has built the level, before play starts, and returns it. */
	public static Object levelBuilt() throws Exception {
		waitFor(() -> state() == 22 && (Integer) get("GameCanvas", "loadStep") >= 13, 10000);
		return get(canvas(), "GameCanvas", "game");
	}

	/** Keeps the level through the game's own LevelSelector. */
	public static void saveLevel(int level) throws Exception {
		Object selector = get(canvas(), "GameCanvas", "levelSelector");
		selector.getClass().getMethod("saveLevel", int.class).invoke(selector, level);
	}

	public static int savedLevel() throws Exception {
		Object selector = get(canvas(), "GameCanvas", "levelSelector");
		return (Integer) selector.getClass().getMethod("loadLevel").invoke(selector);
	}

	/** Moves the menu's cursor down to the item, at most once round the six items. */
	public static void select(int item) throws Exception {
		for (int i = 0; i < 6 && (Integer) get(canvas(), "GameCanvas", "menuIndex") != item; i++) {
			press(-2);
		}
	}

	public static void choose(int item) throws Exception {
		select(item);
		press(-5);
	}

	public static boolean hintShowing() {
		return (Boolean) get("GameCanvas", "hintShowing");
	}

	public static Object player() {
		return get("LevelManager", "player");
	}

	/** An entity's int field; x and y are given in pixels. */
	public static int at(Object entity, String name) {
		int v = (Integer) get(entity, "Entity", name);
		return name.equals("x") || name.equals("y") ? v >> 8 : v;
	}

	public static void place(Object entity, int x, int y) throws Exception {
		field("Entity", "x").set(entity, x << 8);
		field("Entity", "y").set(entity, y << 8);
		// the camera snaps there, as at a level's start, so that the entities around move
		loader.loadClass("LevelManager").getMethod("updateCamera", boolean.class).invoke(null, true);
		Thread.sleep(200);
	}

	public static Field field(String className, String name) throws Exception {
		Field f = loader.loadClass(className).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static Object get(String className, String name) {
		return get(null, className, name);
	}

	public static Object get(Object owner, String className, String name) {
		try {
			return field(className, name).get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(String className, String name, Object value) throws Exception {
		field(className, name).set(null, value);
	}

	public static int state() {
		return (Integer) get("GameCanvas", "screenState");
	}

	public static Object canvas() {
		return get(MIDletBridge.getCurrentMIDlet(), "ActMIDlet", "canvas");
	}

	public static void press(int key) throws Exception {
		hold(key, 140);
	}

	public static void hold(int key, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		holdUntil(new int[] {key}, () -> System.currentTimeMillis() >= end, ms + 1000);
	}

	/** Holds the keys until the condition holds, or fails after ms. */
	public static void holdUntil(int[] keys, BooleanSupplier condition, long ms) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		}
		try {
			waitFor(condition, ms);
		} finally {
			// a key that ends the application leaves no display to release it on
			MIDletAccess access = MIDletBridge.getMIDletAccess();
			for (int key : keys) {
				if (access != null && access.getDisplayAccess() != null) {
					access.getDisplayAccess().keyReleased(key);
				}
			}
			Thread.sleep(160);
		}
	}

	public static void holdUntil(int key, BooleanSupplier condition, long ms) throws Exception {
		holdUntil(new int[] {key}, condition, ms);
	}

	public static void waitFor(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
