import com.nokia.mid.ui.DirectGraphics;

public class MovementController {

	public static DirectGraphics directGraphics = null;

	public static void setScreenSize(int width, int height) {
	}

	public static void render(int cameraX, int cameraY) {
	}
}
