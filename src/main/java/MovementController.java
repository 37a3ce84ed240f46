import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the part of the level map that the camera sees, one tile at a time from the tileset in
 * GameCanvas.mapImage (tile n at x = (n - 1) * tileSize).
 */
public class MovementController {

	public static DirectGraphics directGraphics = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static void render(int cameraX, int cameraY) {
		Graphics g = GameCanvas.screenGraphics;
		// paint has just made the screen's DirectGraphics
		directGraphics = GameCanvas.directGraphics;
		int size = GameContext.tileSize;
		for (int row = cameraY / GameContext.tileHeight; row <= (cameraY + screenHeight) / GameContext.tileHeight; row++) {
			for (int col = cameraX / size; col <= (cameraX + screenWidth) / size; col++) {
				int tile = GameContext.tileAt(col, row);
				if (tile == GameContext.EMPTY) {
					continue;
				}
				int x = col * size - cameraX;
				int y = row * GameContext.tileHeight - cameraY;
				g.setClip(x, y, size, GameContext.tileHeight);
				GameCanvas.drawTurnedImageFast(GameCanvas.mapImage, (tile - 1) * size, 0, size,
						GameContext.tileHeight, 0, x - (tile - 1) * size, y, 0);
			}
		}
	}
}
