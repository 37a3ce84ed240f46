import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything in a level: the player (kind 0), monsters (1 skeleton, 2 stone man, 3 red slime,
 * 4 blue slime), shots (5) and things (6 potion, 7 bombs, 8 blue door, 9 red door, 10 gun, 11 key,
 * 12 stone, 13 green switch, 14 red switch, 15 cup). A spec row of LevelManager's tables is
 * {kind, clip, facing (8 right, 9 left), health, maxHealth, x, y, power}, x and y in pixels at the
 * entity's bottom centre; x and y are kept in 8-bit fixed point. A set bomb is kind 16.
 */
public class Entity {

	private static final int WALK = 3 << 8;
	private static final int CRAWL = 0x180;
	private static final int CLIMB = 2 << 8;
	private static final int MONSTER_SPEED = 1 << 8;
	private static final int SHOT_SPEED = 8 << 8;
	private static final int JUMP = -7 << 8;
	private static final int GRAVITY = 1 << 8;
	private static final int MAX_FALL = 8 << 8;
	/** Frames the player cannot be hurt again by a monster or a crack. */
	private static final int HURT_TIME = 15;
	private static final int BOMB_DELAY = 30;
	private static final int BOMB_POWER = 60;
	private static final int SPAWN_DELAY = 5;
	private static final int MAX_SPAWNED = 3;

	public static int nextId = 0;
	public static int spawnTimer = 0;
	public static int spawnCount = 0;

	public int id;
	public int kind;
	/** [0]: standing, [1]: climbing, [2]: crouching, [3]: drawn. */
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
	public int hurtTimer;
	/** Frames of the whip's stroke for the player, frames since it was set for a bomb. */
	public int timer;
	/** The warp door row of LevelManager.warpDoors the player stands in, -1 for none. */
	public int warpRow = -1;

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

	/**
	 * One frame of this entity's rules. While a hint shows, nothing moves and a key press turns the
	 * hint's page.
	 */
	public void move(int cameraX, int cameraY) {
		if (GameCanvas.hintShowing) {
			for (int i = 0; kind == 0 && i < GameCanvas.keyState.length; i++) {
				if (GameCanvas.keyState[i] == 1) {
					GameCanvas.hintPage++;
					break;
				}
			}
			return;
		}
		switch (kind) {
		case 0:
			movePlayer();
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			moveMonster();
			break;
		case 5:
			moveShot(cameraX);
			return;
		case 16:
			moveBomb();
			break;
		default:
			moveThing();
			break;
		}
		fall();
	}

	private void movePlayer() {
		byte[] keys = GameCanvas.keyState;
		int col = (x >> 8) / GameContext.tileSize;
		if (hurtTimer > 0) {
			hurtTimer--;
		}
		if (spawnTimer > 0) {
			spawnTimer--;
		}
		if (flags[0] && hurtTimer == 0 && tile(x >> 8, y >> 8) == GameContext.CRACK) {
			hurtTimer = HURT_TIME;
			hit(this, 1);
		}
		if (!flags[1] && (keys[0] >= 1 && tile(x >> 8, (y >> 8) - 1) == GameContext.LADDER
				|| keys[1] >= 1 && flags[0] && tile(x >> 8, y >> 8) == GameContext.LADDER)) {
			flags[1] = true;
			flags[2] = false;
			velocityX = 0;
			velocityY = 0;
			x = (col * GameContext.tileSize + GameContext.tileSize / 2) << 8;
		}
		if (flags[1] && (keys[2] >= 1 || keys[3] >= 1)) {
			flags[1] = false;
		}
		if (flags[1]) {
			climb(keys[0] >= 1 ? -CLIMB : keys[1] >= 1 ? CLIMB : 0);
		} else {
			walk(keys);
		}
		if (timer > 0) {
			timer--;
		}
		if (keys[4] == 1 && timer == 0) {
			if (GameContext.bullets > 0) {
				if (spawn(5, 5, (x >> 8) + (facingLeft ? -10 : 10), (y >> 8) - 16, power)) {
					GameContext.bullets--;
				}
			} else {
				timer = 4;
				strike((x >> 8) + (facingLeft ? -34 : 6), (y >> 8) - 28, 28, 20, false);
			}
		}
		if (keys[7] == 1 && GameContext.bombs > 0 && spawn(16, 7, x >> 8, y >> 8, BOMB_POWER)) {
			GameContext.bombs--;
		}
		play(flags[2] ? 1 : timer > 0 ? 2 : 0);
		targetX = facingLeft ? -GameContext.tileSize : GameContext.tileSize;
		leaveBy();
	}

	private void climb(int speed) {
		y += speed;
		int feet = y >> 8;
		if (speed < 0 && tile(x >> 8, feet - 1) != GameContext.LADDER) {
			// above the ladder's top tile: stand on it
			y = ((feet - 1) / GameContext.tileHeight + 1) * GameContext.tileHeight << 8;
			flags[1] = false;
		} else if (speed > 0 && feet % GameContext.tileHeight == 0 && tile(x >> 8, feet) != GameContext.LADDER) {
			flags[1] = false;
		}
	}

	private void walk(byte[] keys) {
		int speed = flags[2] ? CRAWL : WALK;
		if (keys[2] >= 1) {
			facingLeft = true;
			velocityX = -speed;
		} else if (keys[3] >= 1) {
			facingLeft = false;
			velocityX = speed;
		} else if (flags[0]) {
			velocityX = 0;
		}
		if (keys[1] >= 1 && flags[0]) {
			flags[2] = true;
		} else if (flags[2]) {
			// stands up only where there is room above
			play(0);
			flags[2] = blocked(x, y);
		}
		if (flags[0] && !flags[2] && (keys[8] == 1 || keys[9] == 1)) {
			facingLeft = keys[8] == 1;
			velocityX = facingLeft ? -WALK : WALK;
			velocityY = JUMP;
		} else if (flags[0] && !flags[2] && keys[0] == 1) {
			velocityY = JUMP;
		}
		play(flags[2] ? 1 : 0);
		stepX(velocityX);
	}

	/** Warp doors take the player to their partner; the level's zone ends the level. */
	private void leaveBy() {
		int at = -1;
		int[][] doors = LevelManager.warpDoors;
		for (int i = 0; i < doors.length; i++) {
			if (doors[i][0] == GameCanvas.selectedLevel && inside(doors[i][2], doors[i][3], doors[i][4], doors[i][5])) {
				at = i;
			}
		}
		if (at != -1 && at != warpRow) {
			int[] to = doors[doors[at][1]];
			x = (to[2] + to[4] / 2) << 8;
			y = (to[3] + 2 * GameContext.tileHeight) << 8;
			warpRow = doors[at][1];
			LevelManager.updateCamera(true);
		} else if (at == -1) {
			warpRow = -1;
		}
		if (inside(LevelManager.zoneX, LevelManager.zoneY, LevelManager.zoneWidth, LevelManager.zoneHeight)) {
			if (GameCanvas.selectedLevel < 5) {
				GameCanvas.selectedLevel++;
				GameCanvas.loadStep = 0;
				GameCanvas.inputEnabled = false;
				GameCanvas.screenState = 22;
			} else if (GameContext.hasCup) {
				GameCanvas.music.stop();
				ActMIDlet.instance.canvas.endingPage = 0;
				GameCanvas.screenState = 7;
			}
		}
	}

	private void moveMonster() {
		int ahead = (x >> 8) + (facingLeft ? (byte) hitbox[0] - 1 : hitbox[2]);
		if (flags[0] && tile(ahead, y >> 8) == GameContext.EMPTY) {
			facingLeft = !facingLeft;
		}
		velocityX = facingLeft ? -MONSTER_SPEED : MONSTER_SPEED;
		if (!stepX(velocityX)) {
			facingLeft = !facingLeft;
		}
		Entity player = LevelManager.player;
		if (player.hurtTimer == 0 && touches(player, 0)) {
			player.hurtTimer = HURT_TIME;
			hit(player, Math.max(1, power));
		}
	}

	private void moveShot(int cameraX) {
		for (int i = 0; !removed && i < LevelManager.entities.length; i++) {
			Entity e = LevelManager.entities[i];
			if (e != null && e.damageable() && touches(e, 0)) {
				hit(e, power);
				removed = true;
			}
		}
		x += facingLeft ? -SHOT_SPEED : SHOT_SPEED;
		removed = removed || solid((x >> 8) / GameContext.tileSize, ((y >> 8) - 2) / GameContext.tileHeight)
				|| (x >> 8) < cameraX || (x >> 8) > cameraX + GameCanvas.screenWidth;
		if (removed) {
			spawnCount--;
		}
	}

	private void moveBomb() {
		timer++;
		if (timer == BOMB_DELAY) {
			play(1);
			strike((x >> 8) + (byte) hitbox[0], (y >> 8) + (byte) hitbox[1], hitbox[2] - (byte) hitbox[0],
					(byte) hitbox[3] - (byte) hitbox[1], true);
		} else if (timer == BOMB_DELAY + 6) {
			removed = true;
			spawnCount--;
		}
	}

	private void moveThing() {
		if (kind == 8) {
			flags[3] = !GameContext.blueDoorsOpen;
		}
		Entity player = LevelManager.player;
		if (!touches(player, 1)) {
			return;
		}
		switch (kind) {
		case 6:
			player.health = player.maxHealth;
			removed = true;
			break;
		case 7:
			GameContext.bombs += 3;
			removed = true;
			break;
		case 9:
			if (GameContext.keys > 0) {
				GameContext.keys--;
				removed = true;
			}
			break;
		case 10:
			GameContext.bullets += 10;
			removed = true;
			break;
		case 11:
			GameContext.keys++;
			removed = true;
			break;
		case 13:
			GameContext.blueDoorsOpen = true;
			break;
		case 14:
			GameContext.blueDoorsOpen = false;
			break;
		case 15:
			GameContext.hasCup = true;
			removed = true;
			break;
		}
	}

	/** Gravity: falls until a floor, a ladder's top or a blocking thing holds it. */
	private void fall() {
		if (flags[1]) {
			return;
		}
		if (solid((x >> 8) / GameContext.tileSize, ((y >> 8) - 1) / GameContext.tileHeight)) {
			// feet sunk into a floor tile: stand on its top
			y = ((y >> 8) - 1) / GameContext.tileHeight * GameContext.tileHeight << 8;
		}
		velocityY = Math.min(velocityY + GRAVITY, MAX_FALL);
		boolean free = true;
		for (int left = velocityY; free && left != 0; ) {
			int step = Math.max(-256, Math.min(256, left));
			int feet = y >> 8;
			free = !blocked(x, y + step) && !(step > 0 && feet % GameContext.tileHeight == 0
					&& tile(x >> 8, feet) == GameContext.LADDER
					&& tile(x >> 8, feet - 1) != GameContext.LADDER);
			if (free) {
				y += step;
				left -= step;
			}
		}
		flags[0] = !free && velocityY > 0;
		if (!free) {
			velocityY = 0;
		}
	}

	/** Moves x by speed a pixel at a time; false when something blocked the way. */
	private boolean stepX(int speed) {
		while (speed != 0) {
			int step = Math.max(-256, Math.min(256, speed));
			if (blocked(x + step, y)) {
				return false;
			}
			x += step;
			speed -= step;
		}
		return true;
	}

	private boolean spawn(int spawnKind, int spawnClip, int spawnX, int spawnY, int spawnPower) {
		if (spawnTimer > 0 || spawnCount >= MAX_SPAWNED) {
			return false;
		}
		LevelManager.addEntity(new int[] {spawnKind, spawnClip, facingLeft ? 9 : 8, 1, 1, spawnX, spawnY, spawnPower});
		spawnTimer = SPAWN_DELAY;
		spawnCount++;
		return true;
	}

	/** Hits with this entity's power each monster and stone, and the player too when harmsPlayer, in the rectangle. */
	private void strike(int left, int top, int width, int height, boolean harmsPlayer) {
		for (int i = 0; i < LevelManager.entities.length; i++) {
			Entity e = LevelManager.entities[i];
			if (e != null && (e.damageable() || harmsPlayer && e.kind == 0) && e.overlaps(left, top, width, height)) {
				hit(e, power);
			}
		}
	}

	private static void hit(Entity e, int damage) {
		e.health = Math.max(0, e.health - damage);
		if (e.health > 0) {
			return;
		}
		if (e.kind == 0) {
			GameCanvas.music.stop();
			GameCanvas.transitionStart = System.currentTimeMillis();
			GameCanvas.screenState = 8;
		} else {
			e.removed = true;
		}
	}

	private boolean damageable() {
		return !removed && (kind >= 1 && kind <= 4 || kind == 12);
	}

	/** Doors and stones block the way while they stand; a blue door while it is shut. */
	private boolean blocks() {
		return !removed && (kind == 9 || kind == 12 || kind == 8 && !GameContext.blueDoorsOpen);
	}

	/** True when this entity's hitbox, placed at (atX, atY), meets a solid tile or a blocker. */
	private boolean blocked(int atX, int atY) {
		int left = (atX >> 8) + (byte) hitbox[0];
		int top = (atY >> 8) + (byte) hitbox[1];
		int right = (atX >> 8) + hitbox[2] - 1;
		int bottom = (atY >> 8) + (byte) hitbox[3] - 1;
		for (int row = top / GameContext.tileHeight; row <= bottom / GameContext.tileHeight; row++) {
			for (int col = left / GameContext.tileSize; col <= right / GameContext.tileSize; col++) {
				if (solid(col, row)) {
					return true;
				}
			}
		}
		for (int i = 0; i < LevelManager.entities.length; i++) {
			Entity e = LevelManager.entities[i];
			if (e != null && e != this && e.blocks() && e.overlaps(left, top, right - left + 1, bottom - top + 1)) {
				return true;
			}
		}
		return false;
	}

	/** True when this entity's hitbox meets the rectangle in pixels. */
	private boolean overlaps(int left, int top, int width, int height) {
		return (x >> 8) + (byte) hitbox[0] < left + width && left < (x >> 8) + hitbox[2]
				&& (y >> 8) + (byte) hitbox[1] < top + height && top < (y >> 8) + (byte) hitbox[3];
	}

	/** True when the hitboxes meet, this one widened by margin on each side. */
	private boolean touches(Entity e, int margin) {
		return e.overlaps((x >> 8) + (byte) hitbox[0] - margin, (y >> 8) + (byte) hitbox[1],
				hitbox[2] - (byte) hitbox[0] + 2 * margin, (byte) hitbox[3] - (byte) hitbox[1]);
	}

	/** True when the position lies strictly inside the zone, as LevelManager tests hintZones. */
	private boolean inside(int zoneX, int zoneY, int width, int height) {
		return x >> 8 > zoneX && x >> 8 < zoneX + width && y >> 8 > zoneY && y >> 8 < zoneY + height;
	}

	/** The kind of the tile holding the pixel (px, py). */
	private static int tile(int px, int py) {
		return GameContext.tileAt(px / GameContext.tileSize, py / GameContext.tileHeight);
	}

	private static boolean solid(int col, int row) {
		int t = GameContext.tileAt(col, row);
		return t == GameContext.SOLID || t == GameContext.CRACK;
	}
}
