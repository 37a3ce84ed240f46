import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

	public static boolean soundEnabled = true;
	private Player player = null;

	/**
	 * Loops the resource at path; type names its format, e.g. "MIDI" for "audio/midi".
	 */
	public MusicPlayer(String path, String type) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path),
					"audio/" + type.toLowerCase());
			player.setLoopCount(-1);
			player.realize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (!soundEnabled || player == null) {
			return;
		}
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees the player once its level is left; it cannot be started again.
	 */
	public void close() {
		if (player != null) {
			player.close();
		}
	}
}
