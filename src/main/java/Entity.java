public class Entity {

	public static int nextId = 0;
	public static int spawnTimer = 0;
	public static int spawnCount = 0;

	public int kind;
	public boolean[] flags = new boolean[4];
	public int x;
	public int y;
	public int[] hitbox = new int[4];
	public boolean removed = false;
	public int health;
	public int maxHealth;
	public int targetX;
	public int targetY;
	public int velocityX;
	public int velocityY;

	public void load(int[] data) {
	}

	public void draw(int cameraX, int cameraY) {
	}

	public void move(int cameraX, int cameraY) {
	}
}
