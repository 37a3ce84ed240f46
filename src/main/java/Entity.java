import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything in a level: the player (kind 0), monsters (1 skeleton, 2 stone man, 3 red slime,
 * 4 blue slime), shots (5) and things (6 potion, 7 bombs, 8 blue door, 9 red door, 10 gun, 11 key,
 * 12 stone, 13 green switch, 14 red switch, 15 cup). A spec row of LevelManager's tables is
 * {kind, clip, facing (8 right, 9 left), health, maxHealth, x, y, power}, x and y in pixels at the
 * entity's bottom centre; x and y are kept in 8-bit fixed point.
 */
public class Entity {

	public static int nextId = 0;
	public static int spawnTimer = 0;
	public static int spawnCount = 0;

	public int id;
	public int kind;
	/** [3]: drawn. */
	public boolean[] flags = new boolean[4];
	public int x;
	public int y;
	/** left, top, right, bottom of the current frame, as ImageClip keeps them. */
	public int[] hitbox = new int[4];
	public boolean removed = false;
	public int health;
	public int maxHealth;
	public int power;
	public int targetX;
	public int targetY;
	public int velocityX;
	public int velocityY;
	public boolean facingLeft;
	public ImageClip clip;
	public Image image;
	public int frame;

	public void load(int[] data) {
		id = nextId++;
		kind = data[0];
		clip = GameCanvas.loadClip(data[1], Graphics.TOP | Graphics.LEFT);
		image = GameCanvas.cachedImages[data[1]];
		facingLeft = data[2] == 9;
		health = data[3];
		maxHealth = data[4];
		x = data[5] << 8;
		y = data[6] << 8;
		power = data[7];
		flags[3] = true;
		play(0);
	}

	/** Shows the first frame of animation number animation and takes its hitbox. */
	public void play(int animation) {
		frame = clip.animations[animation][0];
		for (int i = 0; i < 4; i++) {
			hitbox[i] = clip.frames[frame][6 + i];
		}
	}

	/**
	 * drawTurnedImage draws the whole sheet, flipped when the entity faces left; the clip
	 * rectangle cuts the frame out of it.
	 */
	public void draw(int cameraX, int cameraY) {
		int[] f = clip.frames[frame];
		int left = (byte) f[4];
		if (facingLeft) {
			left = -left - f[2];
		}
		int drawX = (x >> 8) + left - cameraX;
		int drawY = (y >> 8) + (byte) f[5] - cameraY;
		int sourceX = facingLeft ? image.getWidth() - f[0] - f[2] : f[0];
		GameCanvas.screenGraphics.setClip(drawX, drawY, f[2], f[3]);
		GameCanvas.drawTurnedImage(image, f[0], f[1], f[2], f[3], facingLeft ? 2 : 0,
				drawX - sourceX, drawY - f[1], clip.anchor);
	}

	public void move(int cameraX, int cameraY) {
	}
}
