/**
 * Holds fixed per-level spawn, exit and hint tables, and keeps the live entity array, the player
 * reference and the camera as static state shared with the rest of the game. Building an instance
 * or calling loadLevel clears that state, loads the level's map, and adds the player, monsters and
 * things into the lowest free slots through addEntity. It then copies the level's exit rectangle
 * into the zone fields. Each frame updateEntities packs live entities to the front of the array,
 * moves the ones near the screen, checks the one-shot hint zone and eases the camera. drawEntities
 * afterwards walks only the first activeCount slots, so it relies on that packing.
 */
public class LevelManager
{
    public static boolean hintShown = false;
    /**
     * Count of live entities packed at the front of entities by the last updateEntities, and the
     * bound drawEntities loops to. reset does not clear it, so after a level load it keeps the old
     * count until the next update; the null check in drawEntities covers the emptied slots.
     */
    public static int activeCount = 0;
    /**
     * Stays null until a LevelManager is constructed. addEntity reads its length outside its try
     * block, so calling addEntity before then throws rather than returning false.
     */
    public static Entity[] entities = null;

    /**
     * Set by addEntity when an entity of kind 0 is stored, and refreshed during each
     * updateEntities pass. updateCamera and the hint check dereference it without a null test.
     */
    public static Entity player = null;
    /**
     * Only emptied in this class: reset nulls its elements but keeps the array, and nothing here
     * allocates or fills it.
     */
    public static ImageClip[] clips = null;
    /**
     * Map pixel shown at the screen's left edge, since updateCamera subtracts half the screen
     * width from the player's pixel x. Both camera fields are clamped at the end of every
     * updateCamera call.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;

    /**
     * Copied from one levelExits row by loadLevel, and zeroed by clearZone just before, so a load
     * that fails before setZone leaves them all zero.
     */
    public static int zoneX = 0, zoneY = 0, zoneWidth = 0, zoneHeight = 0;

    /**
     * One row per level, indexed by level minus one, with five rows for levels 1 to 5. Each row is
     * handed unchanged to Entity.load, and its sixth and seventh values are built as tile counts
     * times GameContext.tileSize. The rows have the same eight-value width as the monster and
     * thing rows.
     */
    private int[][] playerSpecs = {{0, 0, 8, 10, 10, 3 * (GameContext.tileSize), GameContext.tileSize * 17 + 2, 11}, {0, 0, 8, 10, 10, 30 * (GameContext.tileSize), GameContext.tileSize * 23 + 2, 11}, {0, 0, 8, 10, 10, 62 * (GameContext.tileSize), GameContext.tileSize * 17, 11}, {0, 0, 8, 10, 10, 30 * (GameContext.tileSize), GameContext.tileSize * 23, 11}, {0, 0, 8, 10, 10, 60 * (GameContext.tileSize), GameContext.tileSize * 23, 11},};

    /**
     * Per level the thing rows number 19, 16, 19, 16 and 13. Each inner row is passed as-is to
     * Entity.load after the player and monster rows for that level.
     */
    private int[][][] thingSpecs = {{{9, 9, 8, 10, 10, 21 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 7, 0}, {9, 9, 8, 10, 10, 60 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 17, 0}, {8, 8, 8, 10, 10, 15 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 7, 0}, {8, 8, 8, 10, 10, 25 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 17, 0}, {8, 8, 8, 10, 10, 47 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 17, 0}, {13, 13, 8, 10, 10, 8 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {13, 13, 8, 10, 10, 40 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {13, 13, 8, 10, 10, 58 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {14, 14, 8, 10, 10, 28 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {14, 14, 8, 10, 10, 9 * (GameContext.tileSize), GameContext.tileSize * 7 - 1, 0}, {14, 14, 8, 10, 10, 63 * (GameContext.tileSize), GameContext.tileSize * 12 - 1, 0}, {11, 11, 8, 10, 10, 4 * (GameContext.tileSize) + 8, GameContext.tileSize * 10, 0}, {11, 11, 8, 10, 10, 48 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {10, 10, 8, 10, 10, 52 * (GameContext.tileSize), GameContext.tileSize * 5, 0}, {6, 6, 8, 10, 10, 26 * (GameContext.tileSize), GameContext.tileSize * 11, 0}, {12, 12, 8, 60, 60, 43 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {12, 12, 8, 60, 60, 55 * (GameContext.tileSize), GameContext.tileSize * 17, 0}, {7, 7, 8, 10, 10, 63 * (GameContext.tileSize), GameContext.tileSize * 17, 0}, {7, 7, 8, 10, 10, 53 * (GameContext.tileSize), GameContext.tileSize * 12, 0},}, {{9, 9, 8, 10, 10, 5 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 23, 0}, {9, 9, 8, 10, 10, 26 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 5, 0}, {8, 8, 8, 10, 10, 4 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 13, 0}, {8, 8, 8, 10, 10, 36 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 23, 0}, {13, 13, 8, 10, 10, 18 * (GameContext.tileSize), GameContext.tileSize * 13 - 1, 0}, {13, 13, 8, 10, 10, 51 * (GameContext.tileSize), GameContext.tileSize * 23 - 1, 0}, {14, 14, 8, 10, 10, 9 * (GameContext.tileSize), GameContext.tileSize * 13 - 1, 0}, {14, 14, 8, 10, 10, 39 * (GameContext.tileSize), GameContext.tileSize * 23 - 1, 0}, {14, 14, 8, 10, 10, 52 * (GameContext.tileSize), GameContext.tileSize * 9 - 1, 0}, {11, 11, 8, 10, 10, 25 * (GameContext.tileSize), GameContext.tileSize * 11, 0}, {11, 11, 8, 10, 10, 24 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {10, 10, 8, 10, 10, 37 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {6, 6, 8, 10, 10, 60 * (GameContext.tileSize), GameContext.tileSize * 10, 0}, {6, 6, 8, 10, 10, 18 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {12, 12, 8, 60, 60, 33 * (GameContext.tileSize), GameContext.tileSize * 7, 0}, {7, 7, 8, 10, 10, 58 * (GameContext.tileSize), GameContext.tileSize * 5, 0},}, {{9, 9, 8, 10, 10, 42 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 7, 0}, {9, 9, 8, 10, 10, 3 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 17, 0}, {8, 8, 8, 10, 10, 49 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 7, 0}, {8, 8, 8, 10, 10, 40 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 17, 0}, {8, 8, 8, 10, 10, 17 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 17, 0}, {13, 13, 8, 10, 10, 57 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {13, 13, 8, 10, 10, 40 * (GameContext.tileSize), GameContext.tileSize * 11 - 1, 0}, {13, 13, 8, 10, 10, 6 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {14, 14, 8, 10, 10, 56 * (GameContext.tileSize), GameContext.tileSize * 7 - 1, 0}, {14, 14, 8, 10, 10, 37 * (GameContext.tileSize), GameContext.tileSize * 17 - 1, 0}, {14, 14, 8, 10, 10, 2 * (GameContext.tileSize), GameContext.tileSize * 12 - 1, 0}, {11, 11, 8, 10, 10, 61 * (GameContext.tileSize), GameContext.tileSize * 10, 0}, {11, 11, 8, 10, 10, 17 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {10, 10, 8, 10, 10, 14 * (GameContext.tileSize), GameContext.tileSize * 5, 0}, {6, 6, 8, 10, 10, 27 * (GameContext.tileSize), GameContext.tileSize * 17, 0}, {12, 12, 8, 60, 60, 22 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {12, 12, 8, 60, 60, 10 * (GameContext.tileSize), GameContext.tileSize * 17, 0}, {7, 7, 8, 10, 10, 12 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {7, 7, 8, 10, 10, 2 * (GameContext.tileSize), GameContext.tileSize * 17, 0},}, {{9, 9, 8, 10, 10, 34 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 5, 0}, {9, 9, 8, 10, 10, 58 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 23, 0}, {8, 8, 8, 10, 10, 59 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 12, 0}, {8, 8, 8, 10, 10, 24 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 23, 0}, {13, 13, 8, 10, 10, 11 * (GameContext.tileSize), GameContext.tileSize * 23 - 1, 0}, {13, 13, 8, 10, 10, 45 * (GameContext.tileSize), GameContext.tileSize * 12 - 1, 0}, {14, 14, 8, 10, 10, 54 * (GameContext.tileSize), GameContext.tileSize * 12 - 1, 0}, {14, 14, 8, 10, 10, 21 * (GameContext.tileSize), GameContext.tileSize * 23 - 1, 0}, {14, 14, 8, 10, 10, 9 * (GameContext.tileSize), GameContext.tileSize * 9 - 1, 0}, {11, 11, 8, 10, 10, 38 * (GameContext.tileSize), GameContext.tileSize * 11, 0}, {11, 11, 8, 10, 10, 40 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {10, 10, 8, 10, 10, 24 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {6, 6, 8, 10, 10, 2 * (GameContext.tileSize), GameContext.tileSize * 10, 0}, {6, 6, 8, 10, 10, 45 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {12, 12, 8, 60, 60, 28 * (GameContext.tileSize), GameContext.tileSize * 7, 0}, {7, 7, 8, 10, 10, 4 * (GameContext.tileSize), GameContext.tileSize * 5, 0},}, {{9, 9, 8, 10, 10, 55 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 7, 0}, {9, 9, 8, 10, 10, 42 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 7, 0}, {8, 8, 8, 10, 10, 35 * (GameContext.tileSize) + (GameContext.tileSize / 2), GameContext.tileSize * 14, 0}, {13, 13, 8, 10, 10, 50 * (GameContext.tileSize), GameContext.tileSize * 7 - 1, 0}, {14, 14, 8, 10, 10, 30 * (GameContext.tileSize), GameContext.tileSize * 22 - 1, 0}, {11, 11, 8, 10, 10, 33 * (GameContext.tileSize), GameContext.tileSize * 14, 0}, {11, 11, 8, 10, 10, 42 * (GameContext.tileSize), GameContext.tileSize * 15, 0}, {15, 15, 8, 10, 10, 46 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {10, 10, 8, 10, 10, 46 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {6, 6, 8, 10, 10, 2 * (GameContext.tileSize), GameContext.tileSize * 7, 0}, {6, 6, 8, 10, 10, 28 * (GameContext.tileSize), GameContext.tileSize * 7, 0}, {12, 12, 8, 60, 60, 52 * (GameContext.tileSize), GameContext.tileSize * 7, 0}, {7, 7, 8, 10, 10, 8 * (GameContext.tileSize), GameContext.tileSize * 6, 0},}};

    /**
     * Outer index is level minus one, like thingSpecs; levels may have different monster counts.
     */
    private int[][][] monsterSpecs = {{{1, 1, 8, 1, 1, 36 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {1, 1, 8, 1, 1, 43 * (GameContext.tileSize), GameContext.tileSize * 5, 0}, {1, 1, 9, 1, 1, 36 * (GameContext.tileSize), GameContext.tileSize * 12, 0},

        {1, 1, 9, 4, 4, 33 * (GameContext.tileSize), GameContext.tileSize * 17, 4},}, {{3, 3, 8, 1, 1, 35 * (GameContext.tileSize), GameContext.tileSize * 15, 0}, {3, 3, 8, 1, 1, 41 * (GameContext.tileSize), GameContext.tileSize * 8, 0}, {3, 3, 9, 1, 1, 56 * (GameContext.tileSize), GameContext.tileSize * 15, 0},

        {1, 1, 9, 4, 4, 10 * (GameContext.tileSize), GameContext.tileSize * 18, 4},}, {{4, 4, 8, 1, 1, 19 * (GameContext.tileSize), GameContext.tileSize * 5, 0}, {4, 4, 8, 1, 1, 24 * (GameContext.tileSize), GameContext.tileSize * 12, 0}, {1, 1, 9, 4, 4, 35 * (GameContext.tileSize), GameContext.tileSize * 17, 4},}, {{2, 2, 8, 1, 1, 6 * (GameContext.tileSize), GameContext.tileSize * 15, 0}, {2, 2, 8, 1, 1, 18 * (GameContext.tileSize), GameContext.tileSize * 8, 0}, {2, 2, 9, 1, 1, 26 * (GameContext.tileSize), GameContext.tileSize * 15, 0},

        {1, 1, 9, 4, 4, 55 * (GameContext.tileSize), GameContext.tileSize * 18, 4},}, {{3, 3, 8, 1, 1, 9 * (GameContext.tileSize), GameContext.tileSize * 23, 0}, {4, 4, 8, 1, 1, 8 * (GameContext.tileSize), GameContext.tileSize * 16, 0}, {2, 2, 9, 1, 1, 23 * (GameContext.tileSize), GameContext.tileSize * 15, 0},

        {1, 1, 9, 4, 4, 22 * (GameContext.tileSize), GameContext.tileSize * 7, 4}, {1, 1, 9, 4, 4, 42 * (GameContext.tileSize), GameContext.tileSize * 15, 4},},};

    // 每关区域的位置和大小
    private int[][] levelExits = {{22 * (GameContext.tileSize), GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {1 * (GameContext.tileSize), GameContext.tileSize * 11, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {42 * (GameContext.tileSize), GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {61 * (GameContext.tileSize), GameContext.tileSize * 10, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {49 * (GameContext.tileSize), GameContext.tileSize * 12, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6},};

    /**
     * Fifteen six-value rows whose last four values follow the same x, y, width, height shape as
     * levelExits. Row 0 is all zeros. The second value of every other row names another row whose
     * second value names it back (1 and 2, 3 and 4, up to 13 and 14).
     */
    public static int[][] warpDoors = {{0, 0, 0, 0, 0, 0}, {2, 2, GameContext.tileSize * 34, GameContext.tileSize * 21, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {2, 1, GameContext.tileSize * 59, GameContext.tileSize * 3, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {2, 4, GameContext.tileSize * 3, GameContext.tileSize * 16, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {2, 3, GameContext.tileSize * 1, GameContext.tileSize * 4, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {3, 6, GameContext.tileSize * 24, GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {3, 5, GameContext.tileSize * 31, GameContext.tileSize * 10, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {4, 8, GameContext.tileSize * 61, GameContext.tileSize * 4, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {4, 7, GameContext.tileSize * 59, GameContext.tileSize * 16, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {4, 10, GameContext.tileSize * 25, GameContext.tileSize * 21, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {4, 9, GameContext.tileSize * 1, GameContext.tileSize * 3, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {5, 12, GameContext.tileSize * 45, GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {5, 11, GameContext.tileSize * 53, GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {5, 14, GameContext.tileSize * 58, GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6}, {5, 13, GameContext.tileSize * 59, GameContext.tileSize * 12, GameContext.tileSize * 2, GameContext.tileSize * 2 + 6},};

    /**
     * Read only as an index: hintLevels and hintZones are both read at hintNumber minus one, so it
     * must stay in 1..14, the length of those tables. Nothing in this class changes it.
     */
    public static int hintNumber = 1;
    /**
     * Indexed by hintNumber minus one and compared with GameCanvas.selectedLevel before the hint
     * zone counts.
     */
    public static int[] hintLevels = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5};
    /**
     * One x, y, width, height zone in pixels per hint, indexed by hintNumber minus one, tested
     * with strict bounds against the player's pixel position.
     */
    public static int[][] hintZones = {{6 * (GameContext.tileSize), GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {10 * (GameContext.tileSize), GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {16 * (GameContext.tileSize), GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {19 * (GameContext.tileSize), GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {8 * (GameContext.tileSize), GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {3 * (GameContext.tileSize), GameContext.tileSize * 3, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {3 * (GameContext.tileSize), GameContext.tileSize * 8, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {31 * (GameContext.tileSize), GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {38 * (GameContext.tileSize), GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {52 * (GameContext.tileSize), GameContext.tileSize * 5, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {53 * (GameContext.tileSize), GameContext.tileSize * 10, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {29 * (GameContext.tileSize), GameContext.tileSize * 10, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {39 * (GameContext.tileSize), GameContext.tileSize * 15, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3}, {49 * (GameContext.tileSize), GameContext.tileSize * 12, GameContext.tileSize * 2, GameContext.tileSize * 2 + 3},};

    // 探险手册图片的文字提示
    public static String[] manualTexts = {"古墓生存手册-1\n方向键左、右控制主角相应转身及移动，绿色的地面可以打开闸门。", "古墓生存手册-2\n数字键1、数字键3控制主角向相应方向转身并跳跃。小心应对地面的裂痕。", "古墓生存手册-3-1\n有些东西可以帮助主角到达高处，在这些地方按方向键上便可向上爬行。", "古墓生存手册-红色的注释1\n“见鬼，我打不开这铁门，看来需要一把钥匙，也许左侧能有所发现！”", "古墓生存手册-红色的注释2\n“小心！千万不要碰红色关门机关！好像记得刚才什么地方有绿色的开门机关来着？”", "古墓生存手册-3-2\n按方向键下，便可从梯子上爬到下层。", "墙壁上隐约看到了一行字：\n“我把钥匙留给后面的探险家--印第安纳…后面的字看不清了”", "古墓生存手册-4\n某些地方需要主角爬行通过，如果需要爬行，按方向键下。", "古墓生存手册-探险家必读1\n你可能遇到一些不太友好的生物，甚至是邪恶的敌人。你唯一的选择就是用皮鞭与他们对话，想使用皮鞭的话，按方向键中键。", "古墓生存手册-探险家必读2\n相比皮鞭而言，手枪是你更好的选择，当然，前提是你的枪中还有子弹的情况下，手枪的使用方法与皮鞭一样。", "古墓生存手册-探险家必读3\n遇到某些很难清除的障碍物时，还是选择炸弹比较快捷，炸弹的使用方法是，在贴近障碍物按数字键0设置炸弹。\n古墓生存手册-红色的注释3\n“设置炸弹后请迅速离开，否则必死无疑！”\n古墓生存手册-红色的注释4\n“有人传言，多次攻击也可以破坏障碍物，不过还没有人能够证实”", "地面上隐约看到了一行字：\n“一场战斗后你可能需要休息，但更好的办法是吃回复药剂，我把多余的药剂留给你了，就在前面，冒险家。”", "最后的门已经打开，进入后便无法回头。选择懦弱的离开，还是选择成为真正的冒险家，你不会为选择后者而后悔的！", "我还没有取得宝藏，怎么能这样就离开呢？",};

    // 结局文字提示
    public static String[] endingTexts = {"终于出来了，还真的多亏以前的探险家的帮助呢？可是他们到底都是些什么人？为什么没有拿走圣杯呢？\n\n想不明白，还是先赶回去比较好！", "呜呜呜，远处传来无数的哀号的声音。\n\n一只只怪物争先恐后爬出出口。", "“什么声音？不好，他们怎么都追出来了？”快跑...", "怪物越来越多，而且看来比在洞穴之中灵活了很多，也更具有攻击性。\n\n眼看就要追上来了。", "他们要圣杯，看来我找到了结果，于是把圣杯扔到地上，远远的看着即将发生的事情。", "怪物拿上圣杯后就慢慢的散去，真是次奇异的探险。\n\n完"};


    /**
     * Replaces the shared static array with 30 new slots; every instance shares entities, player
     * and the camera. Level 1 needs the most slots, 24 (1 player, 4 monsters, 19 things).
     */
    public LevelManager(int level)
    {
        // entities is static, so this assignment replaces the array for every instance and for
        // static callers. The 30 slots are enough for the largest level, whose rows total 24.
        this.entities = new Entity[30];
        // Runs after the array exists, because spawning through addEntity writes into it.
        loadLevel(level);
    }

    /**
     * Clears entries but keeps the arrays and their lengths. player, activeCount and hintShown
     * are left as they are.
     */
    public static void reset()
    {
        // Guards the case where reset runs before any LevelManager has created the array.
        if (entities != null)
        {
            for (int i = 0; i < entities.length; i++)
            {
                entities[i] = null;
            }
        }
        if (clips != null)
        {
            for (int i = 0; i < clips.length; i++)
            {
                clips[i] = null;
            }
        }
        // Zeroed here, but the player added later by loadLevel snaps the camera again through
        // updateCamera(true).
        cameraX = 0;
        cameraY = 0;
        // Only a request to the runtime; the nulled entities and clips become collectable whether
        // or not a collection runs now.
        System.gc();
    }

    /**
     * Builds and loads the entity first, then stores it in the lowest null slot. It returns false
     * only when construction or load throws an Exception. When every slot is full the new entity
     * is not stored, yet true is still returned.
     */
    public static boolean addEntity(int[] data)
    {
        Entity e = null;
        try
        {
            e = new Entity();
            e.load(data);
        }
        catch (Exception ex)
        {
            // The message text names memory, but the handler is reached for any Exception thrown
            // by the constructor or load.
            System.out.println("out of memery ,cao!");
            ex.printStackTrace();
            return false;
        }

        // Scanning from index 0 gives the first null slot, so entities fill slots in call order.
        // Gaps left by removed entities are reused first.
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] == null)
            {
                entities[i] = e;
                // A kind-0 entity becomes the player, replacing any earlier reference, and the
                // camera jumps straight to it. With the player spawned first, the camera is placed
                // before any monster or thing is added.
                if (entities[i].kind == 0)
                {
                    player = entities[i];
                    updateCamera(true);
                }
                // Stops after one store so the same entity never takes more than one slot.
                break;
            }
        }
        return true;
    }

    /**
     * Draws only entities that are both near the screen and have flags[3] set. Each one is drawn
     * at its offset from the static camera.
     */
    public void drawEntities()
    {
        // Only the packed prefix is walked. Before the first updateEntities after a load,
        // activeCount still holds the previous count and may cover fewer or more of the new slots.
        for (int i = 0; i < activeCount; i++)
        {
            if (entities[i] == null)
            {
                continue;
            }

            if (isVisible(entities[i]))
            {
                if (entities[i].flags[3])
                {

                    entities[i].draw(cameraX, cameraY);

                }
            }
        }
    }

    /**
     * Per-frame step: drop removed entities, pack the rest, move those near the screen, check the
     * hint zone, then ease the camera. The camera runs last so it follows where the player ended
     * up this frame.
     */
    public void updateEntities(int cameraX, int cameraY)
    {
        // The compaction below moves each survivor down to index activeCount, keeping their order.
        // Example: slots [A, null, B (removed), C] become [A, C, null, null] with activeCount 2.
        activeCount = 0;
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] == null)
            {
                continue;
            }

            if (entities[i] != null && entities[i].removed)
            {
                entities[i] = null;
            }
            else
            {
                // Refreshes the player reference every frame, so a kind-0 entity that moved slot
                // is still the one the camera and hint check read.
                if (entities[i].kind == 0)
                {
                    player = entities[i];
                }
                entities[activeCount] = entities[i];
                // When the survivor already sits at its packed index the slot is kept; otherwise
                // the old slot is nulled so the entity is not held twice.
                entities[i] = activeCount == i ? entities[i] : null;
                // Visibility uses the static camera, but move receives this method's parameters,
                // which shadow the static cameraX and cameraY fields.
                if (isVisible(entities[activeCount]))
                {
                    entities[activeCount].move(cameraX, cameraY);
                }
                activeCount++;
            }
        }

        // The hint only shows when the selected level matches the hint's level and it has not
        // shown yet. hintShown latches, so hintShowing is set once. Neither reset nor
        // loadLevel clears it. hintNumber must be 1 or more.
        if (GameCanvas.selectedLevel == hintLevels[hintNumber - 1] && !hintShown)
        {
            // x >> 8 drops eight fractional bits to give whole pixels; a fixed-point x of 0x1A80
            // becomes pixel 26. Both bounds are strict, so for the first zone the player must lie
            // strictly between 6 and 8 tiles across. The vertical test below works the same way.
            if (player.x >> 8 > hintZones[hintNumber - 1][0] && player.x >> 8 < hintZones[hintNumber - 1][0] + hintZones[hintNumber - 1][2])
            {
                if (player.y >> 8 > hintZones[hintNumber - 1][1] && player.y >> 8 < hintZones[hintNumber - 1][1] + hintZones[hintNumber - 1][3])
                {
                    GameCanvas.hintShowing = true;
                    hintShown = true;
                }
            }

        }
        updateCamera(false);
    }

    /**
     * Tests whether the entity's box overlaps the screen widened by two tiles on each side, with
     * exclusive comparisons on both axes.
     */
    public static boolean isVisible(Entity entity)
    {
        // Positions are fixed point with eight fractional bits; shifting gives pixels.
        int x = entity.x >> 8;
        int y = entity.y >> 8;
        // The casts read the hitbox offsets as signed 8-bit values, so a low byte of 250 gives -6.
        // That lets the box start left of or above the entity's position. hitbox[2] is used
        // without a cast for the right edge.
        int y1 = (byte) entity.hitbox[1];
        int y2 = (byte) entity.hitbox[3];
        int x1 = (byte) entity.hitbox[0];

        // Horizontal overlap: the box's right edge must pass the left margin and its left edge
        // must fall short of the right margin. With cameraX 100 and tileSize 16, a right edge at
        // 68 fails because it is not greater than 68.
        if ((x + entity.hitbox[2]) > cameraX - (GameContext.tileSize * 2) && (x + x1) < cameraX + GameCanvas.screenWidth + (GameContext.tileSize * 2))
        {
            if ((y + y2) > cameraY - (GameContext.tileSize * 2) && (y + y1) < cameraY + GameCanvas.screenHeight + (GameContext.tileSize * 2))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Aims the camera so the player sits at the horizontal center and 10 pixels below the vertical
     * center, shifted by targetX and targetY. With snap true the camera jumps there and cameraSnap is
     * set. Otherwise it moves one eased step via cameraDelta. player must be non-null.
     */
    public static void updateCamera(boolean snap)
    {
        // Camera value that would center the player horizontally; the vertical line below also
        // lowers the target by 10 pixels.
        int xOffset = (player.x >> 8) - (GameCanvas.screenWidth / 2);
        int yOffset = (player.y >> 8) - (GameCanvas.screenHeight / 2) - 10;

        // dx is the distance from the current camera to the centered target plus the player's
        // targetX. Snapping therefore sets cameraX to xOffset plus targetX.
        int dx = xOffset + (player.targetX - cameraX);
        int dy = yOffset + (player.targetY - cameraY);

        if (snap)
        {
            GameContext.cameraSnap = true;
            cameraX += dx;
            cameraY += dy;
        }
        else
        {
            // Velocities are shifted to whole pixels before easing, matching the pixel scale of dx
            // and dy.
            cameraX += cameraDelta(dx, player.velocityX >> 8);
            cameraY += cameraDelta(dy, player.velocityY >> 8);
        }

        // The lower clamp runs before the upper one. If the map is narrower than the screen plus
        // two tiles, the upper bound is negative and wins, leaving cameraX below zero.
        if (cameraX < 0)
        {
            cameraX = 0;
        }

        // Right limit is map pixel width minus screen width minus two tiles. For example, 64 tiles
        // of 16 pixels and a 240-pixel screen give 1024 - 240 - 32 = 752.
        if (cameraX > GameContext.mapWidthTiles * GameContext.tileSize - GameCanvas.screenWidth - GameContext.tileSize * 2)
        {
            cameraX = GameContext.mapWidthTiles * GameContext.tileSize - GameCanvas.screenWidth - GameContext.tileSize * 2;
        }

        if (cameraY < 0)
        {
            cameraY = 0;
        }

        // Map height uses tileHeight while the margin uses tileSize, so the two can differ if
        // those values differ.
        if (cameraY > GameContext.mapHeightTiles * GameContext.tileHeight - GameCanvas.screenHeight - GameContext.tileSize * 2)
        {
            cameraY = GameContext.mapHeightTiles * GameContext.tileHeight - GameCanvas.screenHeight - GameContext.tileSize * 2;
        }
    }

    /**
     * Returns the camera step for one axis. When the remaining distance is no larger than the
     * player's speed, the whole distance is returned so the camera lands exactly. Otherwise it
     * returns a capped step of 1, 4 or 20 pixels, plus the velocity when the player moves the same
     * way.
     */
    private static int cameraDelta(int delta, int velocity)
    {
        if (Math.abs(delta) > Math.abs(velocity))
        {
            // Integer division is positive only when both have the same sign and |delta| is at
            // least |velocity|, which the outer test already ensures. Such a delta cannot reach
            // zero here, so the sign tests below see it strictly positive or negative.
            if (velocity != 0 && delta / velocity > 0)
            {
                delta -= velocity;
            }

            // Worked case with tileSize 16: delta 50 and velocity 3 give 47 after subtraction,
            // which is at least 32, so the step is 20. Adding the velocity makes it 23 pixels.
            if (delta > 0)
            {
                if (delta < 8)
                {
                    delta = 1;
                }
                else if (delta < (GameContext.tileSize * 2))
                {
                    delta = 4;
                }
                else
                {
                    delta = 20;
                }
                // Velocity is added back only when the player moves toward the target, so the
                // camera keeps pace and also closes the gap. A player moving away adds nothing.
                if (velocity > 0)
                {
                    delta += velocity;
                }
            }
            else
            {
                // Mirror of the positive side: delta -50 with velocity 3 skips the subtraction
                // (-50 / 3 is -16) and, being at most -32, steps by -20 with no velocity added.
                if (delta > -8)
                {
                    delta = -1;
                }
                else if (delta > -(GameContext.tileSize * 2))
                {
                    delta = -4;
                }
                else
                {
                    delta = -20;
                }
                if (velocity < 0)
                {
                    delta += velocity;
                }
            }
        }
        // Values with |delta| at most |velocity| come back untouched, including 0 when both are 0.
        return delta;
    }

    /**
     * levelNum is 1-based and must be 1..5, the number of rows in levelExits and the spec
     * tables. Any exception is printed and swallowed, leaving whatever state was reached.
     */
    public void loadLevel(int levelNum)
    {

        try
        {
            // reset keeps the 30-slot array and only nulls its entries, so spawning below refills
            // the same array.
            reset();
            clearZone();
            GameContext.resetState();
            // Map file names are built from the zero-based index: level 3 loads "/002.bin". Levels
            // 1 to 5 give "/000.bin" through "/004.bin".
            GameContext.loadMap("/00" + (levelNum - 1) + ".bin", false);
            // Must follow loadMap, because the player's camera snap in addEntity clamps against
            // the GameContext map sizes in effect at that moment.
            spawnLevelObjects(levelNum - 1);
            // levelExits has five rows, so a levelNum outside 1..5 throws here or earlier. The
            // catch below then leaves the zone cleared.
            setZone(levelExits[levelNum - 1]);

            // These counters are zeroed after spawning, so entities created during
            // spawnLevelObjects were made before the reset. Only later creations start from zero.
            Entity.nextId = 0;
            Entity.spawnTimer = 0;
            Entity.spawnCount = 0;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Copies the first four values of the row; the row must hold at least four.
     */
    private void setZone(int[] z)
    {
        zoneX = z[0];
        zoneY = z[1];
        zoneWidth = z[2];
        zoneHeight = z[3];
    }

    private void clearZone()
    {
        // Zeroes the rectangle so no earlier level's exit survives while the next level loads.
        zoneX = 0;
        zoneY = 0;
        zoneWidth = 0;
        zoneHeight = 0;
    }

    /**
     * The player row goes in first, then monsters, then things. They take the lowest free slots in
     * that order and are updated and drawn in that order.
     */
    private void spawnLevelObjects(int levelNum)
    {
        // The parameter is the zero-based row index, as loadLevel passes levelNum minus one.
        // addEntity's result is not checked, so a failed load simply leaves that entity out.
        addEntity(playerSpecs[levelNum]);

        // Monster rows per level number 4, 4, 3, 4 and 5.
        for (int i = 0; i < monsterSpecs[levelNum].length; i++)
        {
            addEntity(monsterSpecs[levelNum][i]);
        }

        for (int i = 0; i < thingSpecs[levelNum].length; i++)
        {
            addEntity(thingSpecs[levelNum][i]);
        }
    }



}
