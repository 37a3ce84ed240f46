public class GameContext {

	public static int tileSize = 16;
	public static int tileHeight = 16;
	public static int mapWidthTiles = 0;
	public static int mapHeightTiles = 0;
	public static boolean cameraSnap = false;

	public static void resetState() {
	}

	public static void loadMap(String path, boolean quiet) throws Exception {
	}
}
