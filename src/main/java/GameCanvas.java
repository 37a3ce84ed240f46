/*
 * Runs the game's screens on a fixed-rate loop. run() calls updateState, then repaint and
 * serviceRepaints, then sleeps out the rest of frameDelay; screenState picks which update and draw
 * pair runs, from splash and story scroll through the menus, gameplay, pause, ending and game
 * over. Key events arrive on the platform's thread and are folded into per-slot states in keyState
 * and keyNext; updateKeys advances them once per frame after the state's update. Loading a level
 * is spread over frames: each pass in state 22 raises loadStep and does one piece of work, so the
 * progress bar redraws in between. Most fields are static and shared with LevelManager,
 * MovementController and MusicPlayer.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable  {

public boolean hintWasShowing = false;
	public static int colorSlate = 0x663333;
	public static int colorDeep = 0x330000;
	public static int colorAmber = 0xFFCC00;
	public static int colorIvory = 0xFFFF99;
	public static int colorSky = 0xCCFFFF;
	public static int colorPale = 0xCC9933;
	public static int colorGray = 0x999999;
	/**
	 * State that the sound, help and about screens return to when closed, set just before entering
	 * them.
	 */
	public int previousState = 0;
public String[] controlHints = {"上/2  跳跃/上梯子",
		"下/8  爬下/下梯子",
		"左/4  向左行走",
		"右/6  向右行走",
		"数字5/中  攻击",
		"数字0  安放炸弹"
	};
	public String[] aboutLines = {"本游戏由示例公司发行","公司主页：","www.publisher.example","电子邮件：","service@publisher.example","客服电话：","10000000000"};
	public int menuIndex = 0;
	public static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * When true, drawWrappedText draws only lines whose top lies between clipTop and clipBottom,
	 * clipped to that band; otherwise it uses the whole screen.
	 */
	public static boolean subtitleMode = false;
	public static int clipTop = 0;
	public static int clipBottom = 128;
	public static int scrollOffset = 0;
	public int scrollY = 0;
	public static String[] mainMenuItems = {"开始游戏","重新开始",
	  	  "游戏设置","游戏帮助","关于我们","退出游戏"};
	public static String[] pauseMenuItems = {"回到游戏","重新开始",
		  "游戏设置","游戏帮助","关于我们","退出游戏"};
	public int endingPage = 0;
	/**
	 * updateGameOver waits until 3000 ms have passed since this time before going back to the main
	 * menu.
	 */
	public static long transitionStart = 0;
	public static int hintPage = 0;
	public long frameStart = 0;
	/**
	 * One slot per logical key: 0 up/2, 1 down/8, 2 left/4, 3 right/6, 4 select/5, 5 right soft, 6
	 * left soft, 7 key 0, 8 to 11 keys 1, 3, 7, 9, 12 and 13 key codes 58 and 59. Values are 0 up,
	 * 1 pressed this frame, 2 held, -1 released this frame, and 3 for a repeat press of the same
	 * key within 4 frames.
	 */
	public static byte[] keyState = new byte[14];
	/**
	 * Holds a transition that arrived before the previous one was seen by a frame, such as a press
	 * landing while the slot still shows -1; updateKeys moves it into keyState on the next frame.
	 */
	public static byte[] keyNext = new byte[14];
	public LevelManager game = null;
	public Image[] menuImages = null;
	public static Font bodyFont = null;
	/**
	 * Counts calls to loadResource while in state 22; paint shows it against a total of 21, and
	 * step 21 starts play, so it must be 0 when a load begins.
	 */
	public static int loadStep;
	public static byte[] readBuffer = new byte[4];
	public static String[] englishLabels = {"New game","Levels",
			"Settings","Help",
			"About","Exit"};
	public static String[] levelModes = {"action","combin","normal"};
	public static int[] levelFlags = new int[8];
	public static boolean ready = true;
	public static boolean paused = false;
	public static String[] levelNames = null;
	public static int keyRepeatLimit = 16;
	public static int lastKeyIndex = -1;
	public static Random random = new Random();
	public static boolean keyLocked = false;
	public static long keyLockTime = 0;
	public static long frameElapsed;
	public static long frameStartTime;
	/**
	 * Target frame period in ms; 70 ms gives about 14 frames per second.
	 */
	public static long frameDelay = 70;
	public static Graphics screenGraphics;
	public static DirectGraphics directGraphics;
/**
 * Selects the update and draw pair: 0 play, 1 main menu, 2 sound, 3 help, 4 about, 5 story scroll,
 * 6 pause, 7 ending, 8 game over, 20 load splash images, 21 splash, 22 level loading.
 */
public static int screenState = 0;
	private int tickCount = 0;
	/**
	 * Nonzero keeps run looping; once 0, paint draws nothing and run shuts the application down.
	 */
	private byte running = 0;
	private Thread gameThread = null;
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int selectedLevel = 1;
	public static boolean inputEnabled = true;
	/**
	 * Frames since the last new key press; updateKeys raises it and a new key or resetKeys zeroes
	 * it. It drives repeat detection (below 4) and the splash timeout (40).
	 */
	public static int holdFrames;
	public static int currentKey = -1;
	public static int previousKey = -1;
	public int menuCounter = 0;
	public int cursorFrame = 0;
	public int idleTicks = 0;
	/**
	 * Pairs of {clip data, image}. The row index is shared with cachedImages and
	 * LevelManager.clips. Rows 3 and 4 use the same .bin with different images.
	 */
	private static String[][] resourcePaths = { 
	 {"/prince.bin","/prince.png"}
	,{"/kulou.bin","/kulou.png"}
	,{"/store_ren.bin","/store_ren.png"}
	,{"/red_slm.bin","/red_slm.png"}
	,{"/red_slm.bin","/blue_slm.png"}
	,{"/ball.bin","/ball.png"}
	,{"/blood.bin","/blood.png"}
	,{"/boom.bin","/boom.png"}
	,{"/door_blue.bin","/door_blue.png"}
	,{"/door_red.bin","/door_red.png"}
	,{"/gun.bin","/gun.png"}
	,{"/key.bin","/key.png"}
	,{"/stone.bin","/stone.png"}
	,{"/switch_gre.bin","/switch_gre.png"}
	,{"/switch_red.bin","/switch_red.png"}
	,{"/cup.bin","/cup.png"}
	};
	
	/**
	 * Indexed like resourcePaths; loadResource fills it and resetImages puts 1x1 blanks in every
	 * slot.
	 */
	public static Image[] cachedImages = new Image[resourcePaths.length];
	public static boolean busy = false;
	public static MusicPlayer music = null;
	public int[] lineBuffer;
	public static Image[] uiImages = new Image[2];
	public static Image mapImage = null;
	public static boolean hintShowing = false;
	public LevelSelector levelSelector = null;
	
	public GameCanvas() {
		try{
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fixes the screen at 176 by 208. scrollY starts at -(411 - 208) = -203, and drawStoryScroll
	 * adds 2 per frame, so it reaches 1 and ends the scroll after 102 frames.
	 */
	public void init() throws Exception{
		offsetX = 0;
		offsetY = 0;
		screenWidth = 176;
		screenHeight = 208;
		running = 1;
		loadStep = 0;
		screenState = 20;
		MovementController.setScreenSize(screenWidth, screenHeight);
		levelSelector = new LevelSelector();
		lineBuffer = new int[screenWidth];
		scrollY = -(411 - screenHeight);
	}
	
	/**
	 * Nothing is drawn after running drops to 0, so updateEnding can push endingPage past the last
	 * page without paint reading it.
	 */
	public void paint(Graphics g) {
		if (running == 0) {
			return;
		}
		screenGraphics = g;
		directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
		screenGraphics.setColor(0x000000);
		// Clears 220 rows, more than screenHeight, so the area below the game view is blank too.
		screenGraphics.fillRect(0, 0, screenWidth, 220);
		screenGraphics.translate(offsetX, offsetY);
		switch (screenState) {
		case 0:
			// Gameplay draws the map for the current camera, then entities, then the health bar,
			// hint box and menu icon on top.
			MovementController.render(LevelManager.cameraX,
					LevelManager.cameraY);
			game.drawEntities();
			drawHealthBar(LevelManager.player.health,
					LevelManager.player.maxHealth);
			// hintWasShowing holds the previous frame's hintShowing. When drawPagedText runs out
			// of pages it returns false. The true->false edge is then caught below on the next
			// frame, and the hint number advances exactly once.
			if (hintShowing) {
				hintWasShowing = hintShowing;
				hintShowing = drawPagedText(bodyFont, 0,
						0xFFFFFF, screenWidth, 50, 0, 0,
						LevelManager.hintNumber - 1, hintPage);
			} else {
				// Zeroed while no hint shows so the next hint opens on its first page.
				hintPage = 0;
				if (hintWasShowing != hintShowing) {
					LevelManager.hintNumber++;
					LevelManager.hintShown = false;
					// Wraps back to hint 1 after the last entry of hintLevels.
					if (LevelManager.hintNumber > LevelManager.hintLevels.length) {
						LevelManager.hintNumber = 1;
					}
					hintWasShowing = hintShowing;
				}
			}
			// Clip is widened by 10 px on each side because the icon below is anchored at the
			// bottom edge and can sit one pixel lower.
			screenGraphics.setClip(-10, -10, screenWidth + 20,
					screenHeight + 20);
			// The y offset alternates every half second: a time of 0 to 499 ms within the second
			// gives +1, 500 to 999 gives 0, so the icon bobs by one pixel.
			screenGraphics.drawImage(uiImages[1], 3,
					screenHeight + ((System.currentTimeMillis() % 1000) >= 500 ? 0
							: 1), Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 1:
			screenGraphics.setClip(0, 0, screenWidth, 220);
			screenGraphics.clipRect(0, 0, screenWidth, 220);
			screenGraphics.drawImage(menuImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
			drawMainMenu(menuIndex);
			break;
		case 2:
			drawSoundMenu();
			break;
		case 3:
			drawHelp();
			break;
		case 4:
			drawAbout();
			break;
		case 5:
			drawStoryScroll();
			break;
		case 6:
			drawPauseMenu(menuIndex);
			break;
		case 7:
			drawEnding(endingPage);
			break;
		case 8:
			drawGameOver();
			break;
		case 21:
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.clipRect(0, 0, screenWidth, screenHeight);
			screenGraphics.setColor(0xFFFFFF);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			// Shows the first splash image while it is still held, then the second once state 21
			// has dropped the first.
			if (menuImages[0] == null) {
				screenGraphics.drawImage(menuImages[1], screenWidth/2, screenHeight/2,
						Graphics.VCENTER |Graphics.HCENTER);
			} else {
				screenGraphics.drawImage(menuImages[0], screenWidth/2, screenHeight/2,
						Graphics.VCENTER |Graphics.HCENTER);
			}
			break;
		case 22:
			screenGraphics.setColor(colorIvory);
			screenGraphics.drawString("地图装载中...",
					screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
			// The bar is drawn only up to step 20; step 21 switches to play before another load
			// frame is painted.
			if (loadStep <= 20) {
				drawText("请稍候", -65535, 150 + bodyFont.getHeight(),
						colorIvory, 0);
				drawProgress(loadStep, 21);
			}
			break;
		}
	}
	
	/**
	 * Each frame sleeps frameDelay minus the time spent; for example 30 ms of work sleeps 40 ms. A
	 * negative or overlong elapsed time skips the sleep. After the loop ends, music is stopped and
	 * the MIDlet is ended.
	 */
	public void run() {
		while (running != 0) {
			frameStartTime = System.currentTimeMillis();
			if (this.isShown()) {
				updateState();
				this.repaint();
				this.serviceRepaints();
			}
			try {
				frameElapsed = System.currentTimeMillis() - frameStartTime;
				if (frameElapsed >= 0 && frameElapsed < frameDelay) {
					Thread.sleep(frameDelay - frameElapsed);
				}
			} catch (Exception ex) {
			}
		}
		if (music != null) {
			music.stop();
		}
		ActMIDlet.instance.notifyDestroyed();
		ActMIDlet.instance.destroyApp(true);
	}
	
	public void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Presses are dropped while input is disabled or within 300 ms of startKeyLock; once the lock
	 * expires it is cleared on the next press. Releases ignore the lock.
	 */
	public void keyPressed(int keyCode) {
		if (!inputEnabled) {
			return;
		}
		if (keyLocked) {
			if (System.currentTimeMillis() - keyLockTime <= 300) {
				return;
			}
			keyLocked = false;
			keyLockTime = 0;
		}
		int keyIndex = -1;
		switch (keyCode) {
		case -1: // up arrow
		case Canvas.KEY_NUM2:
			keyIndex = 0;
			break;
		case -2: // down arrow
		case Canvas.KEY_NUM8:
			keyIndex = 1;
			break;
		case -3: // left arrow
		case Canvas.KEY_NUM4:
			keyIndex = 2;
			break;
		case -4: // right arrow
		case Canvas.KEY_NUM6:
			keyIndex = 3;
			break;
		case -5: // centre select key
		case Canvas.KEY_NUM5:
			keyIndex = 4;
			break;
		case -7: // right soft key
			keyIndex = 5;
			break;
		case -6: // left soft key
			keyIndex = 6;
			break;
		case Canvas.KEY_NUM1:
		keyIndex = 8;
		break;
	case 58:
		keyIndex = 12;
		break;
	case 59:
		keyIndex = 13;
		break;
	case Canvas.KEY_NUM3:
		keyIndex = 9;
		break;
	case Canvas.KEY_NUM7:
		keyIndex = 10;
		break;
	case Canvas.KEY_NUM9:
		keyIndex = 11;
		break;
	case Canvas.KEY_NUM0:
		keyIndex = 7;
		break;
	}
	
	// Same key pressed again within 4 frames becomes 3 and stays 3 while held, so menus, which
	// test for 1, do not react to a quick repeat.
	if (keyIndex > -1 && currentKey == keyIndex && holdFrames < 4) {
		keyState[keyIndex] = 3;
	} else if (keyIndex > -1) {
		holdFrames = 0;
		previousKey = currentKey;
		currentKey = keyIndex;
		// A press arriving while the slot still shows an unseen release is queued, so the release
		// frame is not lost.
		if (keyState[keyIndex] == -1) {
			keyNext[keyIndex] = 1;
		} else {
			keyState[keyIndex] = 1;
			keyNext[keyIndex] = 0;
		}
	}
	}
	
	/**
	 * Uses the same key mapping as keyPressed. If the press has not yet been seen by a frame
	 * (state 1), the release is queued in keyNext so the press frame shows first.
	 */
	public void keyReleased(int keyCode) {
		if (!inputEnabled) {
			return;
		}
		int keyIndex = -1;
		switch (keyCode) {
		case -1: // up arrow
		case Canvas.KEY_NUM2:
			keyIndex = 0;
			break;
		case -2: // down arrow
		case Canvas.KEY_NUM8:
			keyIndex = 1;
			break;
		case -3: // left arrow
		case Canvas.KEY_NUM4:
			keyIndex = 2;
			break;
		case -4: // right arrow
		case Canvas.KEY_NUM6:
			keyIndex = 3;
			break;
		case -5: // centre select key
		case Canvas.KEY_NUM5:
			keyIndex = 4;
			break;
		case -7: // right soft key
			keyIndex = 5;
			break;
		case -6: // left soft key
			keyIndex = 6;
			break;
		case Canvas.KEY_NUM1:
			keyIndex = 8;
			break;
		case 58:
			keyIndex = 12;
			break;
		case 59:
			keyIndex = 13;
			break;
		case Canvas.KEY_NUM3:
			keyIndex = 9;
			break;
		case Canvas.KEY_NUM7:
			keyIndex = 10;
			break;
		case Canvas.KEY_NUM9:
			keyIndex = 11;
			break;
		case Canvas.KEY_NUM0:
			keyIndex = 7;
			break;
		}
		
		if (keyIndex > -1) {
			if (keyState[keyIndex] == 1) {
				keyNext[keyIndex] = -1;
			} else {
				keyState[keyIndex] = -1;
				keyNext[keyIndex] = 0;
			}
		}
	}
	
	/**
	 * Called once per frame after the state update. Slots 0 to 4 step 1 to 2 and -1 to 0 or take a
	 * queued value; slots 5 to 13 are cleared every frame, so their presses are seen by at most
	 * one update.
	 */
	public static void updateKeys() {
		holdFrames++;
		for (int i = 0; i <= 4; i++) {
			if (keyNext[i] == 0) {
				if (keyState[i] == 1) {
					keyState[i] = 2;
				} else if (keyState[i] == -1) {
					keyState[i] = 0;
				}
			} else {
				keyState[i] = keyNext[i];
				keyNext[i] = 0;
			}
		}
		for (int i = 5; i <= 13; i++) {
			keyState[i] = 0;
		}
	}
	
	/**
	 * Also clears currentKey, so state 21's "any key" test does not fire again from an old press.
	 */
	public static void resetKeys() {
		holdFrames = 0;
		currentKey = -1;
		for (int i = 0; i < keyState.length; i++) {
			keyState[i] = 0;
			keyNext[i] = 0;
		}
	}
	
	public void updateState() {
		switch (screenState) {
		case 0:
			idleTicks++;
			// Any press value on the left soft key pauses. The early return skips game updates and
			// updateKeys for this frame; resetKeys has already cleared the keys.
			if (keyState[6] >= 1) {
				screenState = 6;
				resetKeys();
				return;
			}
			game.updateEntities(LevelManager.cameraX,
					LevelManager.cameraY);
			break;
		case 1:
			updateMainMenu();
			break;
		case 2:
			updateSoundMenu();
			break;
		case 3:
			updateHelp();
			break;
		case 4:
			updateAbout();
			break;
		case 6:
			updatePauseMenu();
			break;
		case 7:
			updateEnding();
			break;
		case 8:
			updateGameOver();
			break;
		// Loads splash and menu images in one try, so a failed image leaves it and the later ones
		// null.
		case 20:
			menuImages = new Image[5];
			try {
				menuImages[0] = Image.createImage("/cmcc.png");
				menuImages[1] = Image.createImage("/sp.png");
				menuImages[2] = Image.createImage("/story.png");
				menuImages[3] = Image.createImage("/aul.png");
				menuImages[4] = Image.createImage("/aur.png");
		
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputEnabled = true;
			bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			screenState = 21;
			// Locks keys for 300 ms so a key held at launch does not skip the splash at once.
			startKeyLock();
			
			break;
		case 21:
			// Moves on after 40 frames, about 2.8 s at 70 ms each, or on any key.
			if (holdFrames >= 40 || currentKey != -1) {
				resetKeys();
				startKeyLock();
				// The two splash images are dropped one per trigger. The first trigger clears [0].
				// The next trigger clears [1] and starts the story scroll. resetKeys zeroes holdFrames, so
				// each image gets its own 40 frames. If [0] failed to load, only [1] is shown.
				if (menuImages[0] != null || menuImages[1] == null) {
				} else {
					menuImages[1] = null;
				}
				if (menuImages[0] != null) {
					menuImages[0] = null;
				}
				if (menuImages[0] == null && menuImages[1] == null) {
					screenState = 5;
					inputEnabled = true;
					// Frees the dropped splash images before the story scroll.
					System.gc();
				}
			}
			break;
		// Runs once per frame until loadResource switches to play, saving the level and clearing
		// keys on each pass. Levels 6 and 7 force hint numbers 7 and 8.
		case 22:
			levelSelector.saveLevel(selectedLevel);
			if (selectedLevel == 6) {
				LevelManager.hintNumber = 7;
			}
			if (selectedLevel == 7) {
				LevelManager.hintNumber = 8;
			}
			loadResource(selectedLevel);
			resetKeys();
			break;
		}
		updateKeys();
		
	}
	
	public static void startKeyLock() {
		keyLocked = true;
		keyLockTime = System.currentTimeMillis();
	}
	
	/**
	 * A borderColor of 0 or more draws four copies offset by one pixel in that colour as an
	 * outline; a negative value skips it.
	 */
	public static void drawText(String text, int x, int y, int color,
			int borderColor) {
		// -65535 centres the text horizontally
		if (x == -65535) {
			x = (screenWidth - bodyFont.stringWidth(text)) / 2;
		}
		screenGraphics.setFont(bodyFont);
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.clipRect(0, 0, screenWidth, screenHeight);
		if (borderColor >= 0) {
			screenGraphics.setColor(borderColor);
			screenGraphics.drawString(text, x + 1, y, Graphics.TOP
					| Graphics.LEFT);
			screenGraphics.drawString(text, x - 1, y, Graphics.TOP
					| Graphics.LEFT);
			screenGraphics.drawString(text, x, y + 1, Graphics.TOP
					| Graphics.LEFT);
			screenGraphics.drawString(text, x, y - 1, Graphics.TOP
					| Graphics.LEFT);
		}
		screenGraphics.setColor(color);
		screenGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Each label's bottom sits at y; the right label ends 2 px from the right edge.
	 */
	public static void drawSoftKeys(String leftLabel, String rightLabel, int y) {
		if (leftLabel != null) {
			drawText(leftLabel, 3, y - bodyFont.getHeight(), colorIvory, 0);
		}
		if (rightLabel != null) {
			drawText(rightLabel, screenWidth
					- bodyFont.stringWidth(rightLabel) - 2, y
					- bodyFont.getHeight(), colorIvory, 0);
		}
	}
	
	/**
	 * Fill width is step * 143 / total; for example step 10 of 21 gives 1430 / 21 = 68 px, and
	 * step 20 gives 136 px.
	 */
	private void drawProgress(int step, int total) {
		screenGraphics.setClip(15, 149 + bodyFont.getHeight() * 2, 146, 8);
		screenGraphics.clipRect(15, 149 + bodyFont.getHeight() * 2, 146, 8);
		screenGraphics.setColor(0xff << 16);
		screenGraphics.drawRect(16, 150 + bodyFont.getHeight() * 2, 144, 6);
		if (step > 0) {
			screenGraphics.fillRect(17, 151 + bodyFont.getHeight() * 2, step
					* 143 / total, 5);
		}
	}
	
	/**
	 * Puts a 1x1 blank image in every cached slot and the map slot, and drops the music player.
	 */
	public void resetImages() {
		for (int i = 0; i < cachedImages.length; i++) {
			cachedImages[i] = Image.createImage(1, 1);
		}
	
		mapImage = Image.createImage(1, 1);
		music = null;
	}
	
	/**
	 * Does one step per call, chosen by the incremented loadStep. Steps 8 to 10 and 16 to 20 do
	 * nothing but still count, so the bar keeps moving. Step 1 frees resources for the new level,
	 * 2 to 7 load sprite sheets, 11 the map, 12 the level, 13 the music, 14 the HUD images, and 21
	 * starts play.
	 */
	public void loadResource(int level) {
		switch (++loadStep) {
		case 1:
			if (music != null) {
				music.close();
			}
			switch (level) {
			// Level 1 replaces every cached image with a placeholder; the other levels null only
			// the slots named in their case.
			case 1:
				resetImages();
				System.gc();
				break;
			case 2:
				music = null;
				cachedImages[7] = null;
				System.gc();
				break;
			case 3:
				mapImage = null;
				cachedImages[6] = null;
				music = null;
				System.gc();
				break;
			case 4:
				cachedImages[3] = null;
				music = null;
				System.gc();
				break;
			case 5:
				mapImage = null;
				music = null;
				cachedImages[5] = null;
				System.gc();
				break;
			case 6:
				cachedImages[5] = null;
				music = null;
				mapImage = null;
				System.gc();
				break;
			case 7:
				cachedImages[1] = null;
				cachedImages[2] = null;
				music = null;
				System.gc();
				break;
			}
			break;
		case 2:
			cachedImages[0] = loadImage(resourcePaths[0][1]);
			break;
		case 3:
			cachedImages[1] = loadImage(resourcePaths[1][1]);
			break;
		case 4:
			cachedImages[2] = loadImage(resourcePaths[2][1]);
			break;
		case 5:
			cachedImages[3] = loadImage(resourcePaths[3][1]);
			break;
		case 6:
			cachedImages[4] = loadImage(resourcePaths[4][1]);
			break;
		case 7:
			// Loads sheets 5 to 15 in a single frame.
			for (int i = 5; i <= 15; i++) {
				cachedImages[i] = loadImage(resourcePaths[i][1]);
			}
			break;
		case 11:
			// Levels 1 and 2 share one map image and 3 and 4 another; levels 6 and 7 load no map
			// at this step.
			switch (level) {
			case 1:
			case 2:
				mapImage = loadImage("/map01.png");
				break;
			case 3:
			case 4:
				mapImage = loadImage("/map23.png");
				break;
			case 5:
				mapImage = loadImage("/map4.png");
				break;
			}
			break;
		case 12:
			game = new LevelManager(level);
			break;
		case 13:
			// Music files are numbered from 0, so level 3 plays "/level_2.mid".
			music = new MusicPlayer("/level_" + (level - 1) + ".mid",
					"MIDI");
			break;
		case 14:
			// HUD images load once, on the first level load, and are kept afterwards.
			if (uiImages[0] == null) {
				loadMenuImages();
			}
			break;
		case 15:
			System.gc();
			break;
		case 21:
			screenState = 0;
			// Uses the player created at step 13.
			music.play();
			inputEnabled = true;
			startKeyLock();
			break;
		}
	}
	
	/**
	 * Clips are cached in LevelManager.clips by resourcePaths index, so index must be below 16. If
	 * loading fails, the partly loaded clip stays cached and is returned on later calls.
	 */
	public static ImageClip loadClip(int index, int anchor) {
		if (LevelManager.clips == null) {
			LevelManager.clips = new ImageClip[20];
		}
		if (LevelManager.clips[index] != null) {
			return LevelManager.clips[index];
		}
		try {
			LevelManager.clips[index] = new ImageClip();
			// An absolute path like "/prince.bin" is resolved from the root of the application's
			// resources.
			InputStream is = "a".getClass().getResourceAsStream(
					resourcePaths[index][0]);
			LevelManager.clips[index].load(is);
			LevelManager.clips[index].anchor = anchor;
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("GameCanvas.loadClip() error");
		}
		return LevelManager.clips[index];
	}
	
	/**
	 * Reads one byte per call to read. At end of stream read gives -1, stored as 0xFF, so the
	 * count is still returned; only an exception returns -1.
	 */
	public static int readBytes(InputStream input, byte[] data, int offset,
			int length) {
		try {
			for (int i = 0; i < length; i++) {
				data[offset + i] = (byte) (input.read());
			}
			return length;
		} catch (Exception e) {
			return -1;
		}
	}
	
	public static int readByte(InputStream input) {
		try {
			return input.read();
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Big-endian unsigned 16-bit read. For bytes 0x01 and 0xF4: hi is 1, data[1] is -12, so value
	 * is 256 - 12 = 244, plus 256 gives 500 = 0x01F4.
	 */
	public static final int readShort(byte[] data, int offset) {
		int hi = data[offset++];
		if (hi < 0)
			hi += 256;
		int value = (hi << 8) + data[offset];
		if (data[offset] < 0)
			value += 256;
		return value;
	}
	
	/**
	 * Reads into the shared static readBuffer. At end of stream both bytes become 0xFF, so the
	 * result is 65535 rather than -1.
	 */
	public static int readShortFrom(InputStream input) {
		try {
			for (int i = 0; i < 2; i++) {
				readBuffer[i] = (byte) (input.read());
			}
			return readShort(readBuffer, 0);
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Both ends are inclusive. For min 2 and max 5, range is 3, num % 4 lies in -3..3, its
	 * absolute value in 0..3, so the result is 2..5. Returns -1 when max is not greater than min.
	 */
	public static int randomRange(int min, int max) {
		try {
			int range = max - min;
			if (range <= 0) {
				return -1;
			}
			int num = random.nextInt();
			return Math.abs(num % (range + 1)) + min;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Draws the whole image at dstX, dstY with the given anchor. Flip codes 1 to 3, 5 and 6 map to
	 * DirectGraphics transforms; any other code draws it unturned.
	 */
	public static void drawTurnedImage(Image img, int x, int y, int width,
			int height, int flip, int dstX, int dstY, int anchor) {
		int direction = 0;
		switch (flip) {
		case 0:
			direction = 0;
			break;
		case 1:
			direction = DirectGraphics.FLIP_VERTICAL;
			break;
		case 2:
			direction = DirectGraphics.FLIP_HORIZONTAL;
			break;
		case 3:
			direction = DirectGraphics.ROTATE_180;
			break;
		case 5:
			direction = DirectGraphics.ROTATE_270;
			break;
		case 6:
			direction = DirectGraphics.ROTATE_90;
			break;
		}
		directGraphics.drawImage(img, dstX, dstY, anchor, direction);
	}
	
	/**
	 * Draws through MovementController's DirectGraphics, always anchored top-left, and handles
	 * only flip codes 0 to 3.
	 */
	public static void drawTurnedImageFast(Image img, int x, int y, int width,
			int height, int flip, int dstX, int dstY, int anchor) {
		int direction = 0;
		switch (flip) {
		case 0:
			direction = 0;
			break;
		case 1:
			direction = DirectGraphics.FLIP_VERTICAL;
			break;
		case 2:
			direction = DirectGraphics.FLIP_HORIZONTAL;
			break;
		case 3:
			direction = DirectGraphics.ROTATE_180;
			break;
		}
		MovementController.directGraphics.drawImage(img, dstX, dstY, Graphics.TOP
				| Graphics.LEFT, direction);
	}
	
	// lines in text are separated by '&'
	public static boolean drawWrappedText(String text, int x, int y,
			Graphics g, int align, int lineHeight, int color, int borderColor,
			int mode, Font font) {
		// Lines go down by lineHeight each, from y. Align 2 centres on the screen and ignores x,
		// align 1 right-aligns at x, anything else left-aligns. Mode 1 draws an outline in
		// borderColor. Text ending in '&' adds no empty last line, and an empty text draws one
		// empty line. The result is true when the final y is below 2 * lineHeight - 1; from y 0
		// with lineHeight 20, one line ends at 20 and returns true.
		int start = 0;
		int index = 0;
		int anchor = 0;
		int startY = y;
		if (lineHeight < 1) {
			lineHeight = 12;
		}
		while (true) {
			if (index < text.length() && text.charAt(index) != '&') {
				index++;
				continue;
			}
			String line = text.substring(start, index);
			if (subtitleMode) {
				if (clipTop <= startY && startY <= clipBottom) {
					g.setClip(0, clipTop, screenWidth, clipBottom
							- clipTop);
					if (align == 2) {
						anchor = Graphics.TOP | Graphics.HCENTER;
						x = screenWidth / 2;
					} else if (align == 1) {
						anchor = Graphics.TOP | Graphics.RIGHT;
					} else {
						anchor = Graphics.TOP | Graphics.LEFT;
					}
					if (mode == 1) {
						drawStringStyled(line, x, startY, g, color,
								borderColor, anchor, 1, font);
					} else {
						drawStringStyled(line, x, startY, g, color,
								borderColor, anchor, 0, font);
					}
				}
			} else if (0 <= startY && startY <= screenHeight) {
				g.setClip(0, 0, screenWidth, screenHeight);
				if (align == 2) {
					anchor = Graphics.TOP | Graphics.HCENTER;
					x = screenWidth / 2;
				} else if (align == 1) {
					anchor = Graphics.TOP | Graphics.RIGHT;
				} else {
					anchor = Graphics.TOP | Graphics.LEFT;
				}
				if (mode == 1) {
					drawStringStyled(line, x, startY, g, color,
							borderColor, anchor, 1, font);
				} else {
					drawStringStyled(line, x, startY, g, color,
							borderColor, anchor, 0, font);
				}
			}
			startY += lineHeight;
			index++;
			start = index;
			if (index >= text.length()) {
				return startY < lineHeight * 2 - 1;
			}
		}
	}
	
	/**
	 * Style 1 draws four one-pixel offset copies in borderColor, then the text in color on top;
	 * any other style draws plain text.
	 */
	public static void drawStringStyled(String text, int x, int y,
			Graphics g, int color, int borderColor, int anchor, int style,
			Font font) {
		g.setFont(font);
		switch (style) {
		case 1:
			g.setColor(borderColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
			g.setColor(color);
			g.drawString(text, x, y, anchor);
			break;
		default:
			g.setColor(color);
			g.drawString(text, x, y, anchor);
			break;
		}
	}
	

	/**
	 * Moves the image from paint, 2 px per frame, and hands over to the main menu once scrollY
	 * reaches 0 or more.
	 */
	public void drawStoryScroll() {
		
		screenGraphics.drawImage(menuImages[2], 0, scrollY, Graphics.TOP | Graphics.LEFT);
		scrollY += 2;
		if (scrollY >= 0) {
			screenState = 1;
			inputEnabled = true;
		}
	}
	/**
	 * Shows only the selected item, centred at x 132 between the two arrow images.
	 */
	public void drawMainMenu(int selectedIndex) {
			int borderColor = colorPale;
			screenGraphics.drawImage(menuImages[3], 92, 190, Graphics.TOP | Graphics.HCENTER);
			screenGraphics.drawImage(menuImages[4], 172, 190, Graphics.TOP | Graphics.HCENTER);
			drawStringStyled(mainMenuItems[selectedIndex],132, 185, screenGraphics,
					colorIvory, borderColor, Graphics.TOP | Graphics.HCENTER, 1, menuFont);
	}
	
	/**
	 * Up or left moves back and down or right moves forward, wrapping at both ends; select or the
	 * left soft key acts on the item.
	 */
	public void updateMainMenu() {
		if (keyState[0] == 1 || keyState[2] == 1) { //up
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = mainMenuItems.length - 1;
			}
		}
		if (keyState[1] == 1 || keyState[3] == 1) { //下
			menuIndex++;
			if (menuIndex > mainMenuItems.length - 1)
				menuIndex = 0;
		}
		if (keyState[4] == 1||keyState[6] == 1) {
			switch (menuIndex) {
			case 0:
				//第一个菜单
				 try {
		             // Continues from the saved level; if reading it throws, play starts at level
		             // 1.
		             selectedLevel = levelSelector.loadLevel();
		            
		         } catch (Exception e) {
		             selectedLevel = 1; // 如果发生异常，回退到默认关卡 // error, return to level 1
		         }
		         
		        screenState = 22;
				inputEnabled = false;
				// Menu images are dropped to free memory before loading; the loading screen does
				// not use them.
				menuImages = null;
				break;
			case 1:
				//第2个菜单
				selectedLevel = 1;
				screenState = 22;
				inputEnabled = false;
				menuImages = null;
				break;
			case 2:
				//第3个菜单
						previousState = screenState;
						screenState = 2;
					
				break;
			case 3:
				//第4个菜单
				previousState = screenState;
				screenState = 3;
				break;
			case 4:
				//第5个菜单
				previousState = screenState;
				screenState = 4;
				break;
			case 5:
				running = 0;
				break;
			}
		}
	}
	
	/**
	 * Lists every item 20 px apart; the selected one has a pale outline and the rest gray.
	 */
	public void drawPauseMenu(int selectedIndex) {
		int borderColor = colorIvory;
		for (int i = 0; i < pauseMenuItems.length; i++) {
			if (i == selectedIndex) {
				borderColor = colorPale;
			} else {
				borderColor = colorGray;
			}
			drawStringStyled(pauseMenuItems[i], screenWidth / 2, 20 + 20 * i,
					screenGraphics, colorIvory, borderColor, Graphics.TOP
							| Graphics.HCENTER, 1, menuFont);
		}
		screenGraphics.setClip(0, 0, screenWidth, 220);
		drawSoftKeys("确定", "返回", screenHeight);
	}
	
	/**
	 * Same navigation as the main menu, plus the right soft key to resume. resetKeys at the end
	 * means each press acts once and holding a key does not repeat.
	 */
	public void updatePauseMenu() {
		if (keyState[0] == 1 || keyState[2] == 1) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = pauseMenuItems.length - 1;
			}
		}
		if (keyState[1] == 1 || keyState[3] == 1) {
			menuIndex++;
			if (menuIndex > pauseMenuItems.length - 1)
				menuIndex = 0;
		}
		if(keyState[5] == 1)
			screenState = 0;
		if (keyState[4] == 1||keyState[6] == 1) {
			switch (menuIndex) {
			case 0:
				//第一个菜单
				 screenState = 0;
				break;
			case 1:
				//第2个菜单
				
				screenState = 22;
				inputEnabled = false;
				// Restarting sets loadStep to 0 so loading starts from step 1, and begins hints
				// from the first again.
				loadStep = 0;
				LevelManager.hintNumber = 1;
				break;
			case 2:
				//第3个菜单
						previousState = screenState;
						screenState = 2;
					
				break;
			case 3:
				//第4个菜单
				previousState = screenState;
				screenState = 3;
				break;
			case 4:
				//第5个菜单
				previousState = screenState;
				screenState = 4;
				break;
			case 5:
				running = 0;
				break;
			}
		}
		resetKeys();
	}
	
		/**
		 * Wraps the page to 160 px and draws its lines centred, 18 px apart.
		 */
		public void drawEnding(int pageIndex) {
			screenGraphics.setColor(0x000000);
			screenGraphics.fillRect(0, 0, screenWidth, 220);
			screenGraphics.setColor(colorIvory);
			screenGraphics.setFont(bodyFont);
			Vector lines;
			lines = wrapText(LevelManager.endingTexts[pageIndex],
					bodyFont, 160, "");
			for (int i = 0; i < lines.size(); i++) {
				screenGraphics.drawString(String.valueOf(lines.elementAt(i)),
						screenWidth / 2, 20 + i * 18, Graphics.TOP
								| Graphics.HCENTER);
			}
			screenGraphics.setClip(0, 0, screenWidth, 220);
			drawSoftKeys("确定", "", screenHeight);
		}
	
	/**
	 * Each select or left soft press turns one page; after the last page running drops to 0 and
	 * the application ends.
	 */
	public void updateEnding() {
		if (keyState[4] == 1 || keyState[6] == 1) {
			endingPage++;
		}
		if (endingPage >= LevelManager.endingTexts.length)
			running = 0;
	}
	
	public void drawGameOver() {
		drawStringStyled("游戏结束", screenWidth / 2, screenHeight / 2, screenGraphics,
				0xFFFFFF, 0xffcc33, Graphics.TOP | Graphics.HCENTER, 1, menuFont);
	}
	
	/**
	 * After 3 s, releases images, reloads the menu images the main menu draws, zeroes loadStep for
	 * the next load, returns to the main menu and rebuilds a LevelManager for selectedLevel.
	 */
	public void updateGameOver() {
		if (System.currentTimeMillis() - transitionStart >= 3000) {
			resetImages();
				try{
					menuImages = new Image[5];
					menuImages[2] = Image.createImage("/story.png");
					menuImages[3] = Image.createImage("/aul.png");
					menuImages[4] = Image.createImage("/aur.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			loadStep = 0;
			screenState = 1;
			game = new LevelManager(selectedLevel);
		}
	}
	

	public void drawSoundMenu() {
		drawBackground(0, 5, 1, 1);
		String soundStatus = MusicPlayer.soundEnabled ? "开" : "关";
		// Align 2 centres the line, so the screenWidth passed as x is not used for placement.
		drawWrappedText("声音  " + soundStatus, screenWidth, 70, screenGraphics, 2,
				20, colorIvory, colorPale, 0, menuFont);
		screenGraphics.setClip(0, 0, screenWidth, 220);
		drawSoftKeys("返回", "", screenHeight);
	}
	
	/**
	 * Either soft key returns to previousState. Select flips the sound flag; playback is started
	 * or stopped only when the menu was opened from the pause menu (previousState 6), and from the
	 * main menu only the flag changes.
	 */
	public void updateSoundMenu() {
		if (keyState[6] == 1 || keyState[5] == 1) {
			screenState = previousState;
		}
		if (keyState[4] == 1) {
			MusicPlayer.soundEnabled = !MusicPlayer.soundEnabled;
			if (previousState != 6) {
			} else if (!MusicPlayer.soundEnabled) {
				music.stop();
			} else {
				music.play();
			}
		}
	}
	

	public void drawHelp() {

		drawBackground(0, 6, 1, 1);
		// Each hint string is one line, so lines are placed 18 px apart by their own y.
		for (int i = 0; i < controlHints.length; i++) {
			drawWrappedText(controlHints[i], screenWidth, 20 + i * 18,
					screenGraphics, 2, 20, colorIvory, 0, 0, bodyFont);
		}
		
		screenGraphics.setClip(0, 0, screenWidth, 220);
		drawSoftKeys("返回", "", screenHeight);

	}
	
	public void updateHelp() {
		if (keyState[5] == 1 || keyState[4] == 1 || keyState[6] == 1) {
			screenState = previousState;
		}
	}
	
	public void drawAbout() {

		drawBackground(0, 7, 1, 1);
		

		for (int i = 0; i < aboutLines.length; i++) {
			drawWrappedText(aboutLines[i], screenWidth, 30 + i * 20,
					screenGraphics, 2, 20, colorIvory, 0, 0, bodyFont);
		}
		
		screenGraphics.setClip(0, 0, screenWidth, 220);
		drawSoftKeys("返回", "", screenHeight);
		
	}
	
	public void updateAbout() {
		if (keyState[5] == 1 || keyState[4] == 1 || keyState[6] == 1) {
			screenState = previousState;
		}
	}
	
	private void drawBackground(int step, int total, int arg2, int arg3) {
	}
	/**
	 * uiImages[0] is the health bar frame and uiImages[1] the menu icon drawn during play.
	 */
	private void loadMenuImages() {
		try {
			uiImages[0] = Image.createImage("/mainbar.png");
			uiImages[1] = Image.createImage("/menu.png");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Bar width is currentHealth * 43 / maxHealth; 30 of 100 gives 12 px.
	 */
	private void drawHealthBar(int currentHealth, int maxHealth) {
		screenGraphics.setClip(0, -10, screenWidth, screenHeight);
		screenGraphics.drawImage(uiImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		screenGraphics.setColor(0xff << 16);
		screenGraphics.fillRect(26, 8, currentHealth * 43 / maxHealth, 5);
	}
	
	/**
	 * Lines per page are height / (font height + 3); with height 50 and font height 13 that is 3,
	 * so 7 lines make 3 pages. offset centres the leftover, 50 % 16 / 2 = 1 px. Returns false for
	 * a page outside 0 to the last page, which is how paint ends a hint.
	 */
	private boolean drawPagedText(Font font, int fillColor, int textColor,
			int width, int height, int startX, int startY, int index, int page) {
		Vector lines = wrapText(LevelManager.manualTexts[index], font, width - 6, "");
		int linesPerPage = height / (font.getHeight() + 3);
		if (page >= lines.size() / linesPerPage
				+ (lines.size() % linesPerPage > 0 ? 1 : 0) || page < 0) {
			return false;
		}
		screenGraphics.setClip(0, 0, screenWidth, screenHeight + 20);
		screenGraphics.setColor(fillColor);
		screenGraphics.fillRect(0, screenHeight - height, screenWidth, height);
		screenGraphics.setColor(0xffcc33);
		screenGraphics.drawRect(0, screenHeight - height - 1, screenWidth - 1, height);
		int offset = height % (font.getHeight() + 3) / 2;
		screenGraphics.setFont(font);
		for (int i = 0; i < linesPerPage; i++) {
			if (page * linesPerPage + i >= lines.size()) {
				break;
			}
			screenGraphics.setColor(textColor);
			screenGraphics.drawString(String.valueOf(lines.elementAt(page
					* linesPerPage + i)), 3, screenHeight - height + offset+ font.getHeight() * i+3 * i,
					 Graphics.TOP | Graphics.LEFT);
		}
		return true;
	}
	//return vector of substrings
	public Vector wrapText(String text, Font font, int width, String delimiters) {
        Vector result = new Vector();
        String remaining = text;
        int lastLength = 1;
        int copyStart = 0;
        try {
            while (!remaining.equals("")) {
                int index = remaining.indexOf("\n");
                if (index > 0
                        && font.stringWidth(remaining.substring(0, index - 1)) >= width) {
                    index = -1;
                }
                if (index == -1) {
                    if (lastLength > remaining.length()) {
                        index = remaining.length();
                    } else {
                        index = lastLength;
                        int direction = 1;
                        if (font.stringWidth(remaining.substring(0, index)) > width) {
                            direction = -1;
                        }
                        if (index < remaining.length()) {
                            while (!(font.stringWidth(remaining.substring(0,
                                    index)) <= width && font
                                    .stringWidth(remaining
                                            .substring(0, index + 1)) > width)) {
                                index += direction;
                                if (index == remaining.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!delimiters.equals("") && index < remaining.length()) {
                        copyStart = index;
                        while (delimiters.indexOf(remaining.substring(
                                index - 1, index)) == -1) {
                            index--;
                            if (index == 0) {
                                index = copyStart;
                                break;
                            }
                        }
                    }
                }
                lastLength = index;
                result.addElement(remaining.substring(0, index));
                if (index == remaining.length()) {
                    remaining = "";
                } else {
                    remaining = remaining.substring(index);
                    // Drops the newline that ended this line so the next line does not start with
                    // it.
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("wrapText:" + e);
        }
        return result;
    }
	
	/**
	 * Returns a 2x2 blank image when loading fails, so callers always get an image.
	 */
	public Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Image.createImage(2, 2);
	}
}
