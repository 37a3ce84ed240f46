import java.io.InputStream;

/**
 * The frames of one sprite sheet and the animations played from them, read from the sheet's .bin:
 * a frame count; per frame srcX and srcY (shorts), then width, height, drawing offset x and y, and
 * the hitbox's left, top, right and bottom (bytes); an animation count; per animation its length
 * and frame numbers. Offsets and hitbox are relative to the entity's position and are kept as the
 * unsigned bytes read: a reader casts them back to byte where they may be negative.
 */
public class ImageClip {

	public int anchor;
	/** Per frame: srcX, srcY, width, height, offsetX, offsetY, left, top, right, bottom. */
	public int[][] frames;
	public byte[][] animations;

	public void load(InputStream input) throws Exception {
		frames = new int[GameCanvas.readByte(input)][10];
		for (int i = 0; i < frames.length; i++) {
			frames[i][0] = GameCanvas.readShortFrom(input);
			frames[i][1] = GameCanvas.readShortFrom(input);
			for (int j = 2; j < 10; j++) {
				frames[i][j] = GameCanvas.readByte(input);
			}
		}
		animations = new byte[GameCanvas.readByte(input)][];
		for (int i = 0; i < animations.length; i++) {
			animations[i] = new byte[GameCanvas.readByte(input)];
			GameCanvas.readBytes(input, animations[i], 0, animations[i].length);
		}
	}
}
