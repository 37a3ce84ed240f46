import java.io.InputStream;

/**
 * The level map, the blue doors' state and what the player carries. A map file holds its width and height in tiles
 * (shorts), then one byte a tile, row by row: the tile's number is its kind and, from 1, its
 * place in the level's tileset image.
 */
public class GameContext {

	public static final int EMPTY = 0;
	public static final int SOLID = 1;
	public static final int LADDER = 2;
	public static final int CRACK = 3;

	public static int tileSize = 16;
	public static int tileHeight = 16;
	public static int mapWidthTiles = 0;
	public static int mapHeightTiles = 0;
	public static boolean cameraSnap = false;
	public static byte[] map = null;
	public static int bombs = 0;
	public static int bullets = 0;
	public static int keys = 0;
	public static boolean hasCup = false;
	public static boolean blueDoorsOpen = false;

	/** A level starts with the blue doors shut and nothing carried. */
	public static void resetState() {
		cameraSnap = false;
		bombs = 0;
		bullets = 0;
		keys = 0;
		hasCup = false;
		blueDoorsOpen = false;
	}

	/**
	 * Reads the map at path. A missing or damaged file throws, unless quiet is set: then the map is
	 * left empty.
	 */
	public static void loadMap(String path, boolean quiet) throws Exception {
		try {
			InputStream is = "a".getClass().getResourceAsStream(path);
			mapWidthTiles = GameCanvas.readShortFrom(is);
			mapHeightTiles = GameCanvas.readShortFrom(is);
			map = new byte[mapWidthTiles * mapHeightTiles];
			GameCanvas.readBytes(is, map, 0, map.length);
			// readBytes keeps the end of the stream as -1, which is no tile's kind.
			if (map.length == 0 || map[map.length - 1] < 0 || is.read() != -1) {
				throw new Exception("damaged map " + path);
			}
			is.close();
		} catch (Exception e) {
			mapWidthTiles = 0;
			mapHeightTiles = 0;
			map = new byte[0];
			if (!quiet) {
				throw e;
			}
		}
	}

	/** The kind of the tile at column col and row row; outside the map everything is solid. */
	public static int tileAt(int col, int row) {
		if (col < 0 || row < 0 || col >= mapWidthTiles || row >= mapHeightTiles) {
			return SOLID;
		}
		return map[row * mapWidthTiles + col];
	}
}
