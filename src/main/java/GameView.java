/*
 * Runs the whole game on one canvas: a thread started by startGame calls frame() for logic and
 * then repaints, about every 80 ms, while key events arrive on another thread. frame, paint,
 * keyPressed and keyReleased are synchronized on the canvas, so a key never changes state in the
 * middle of a frame. screen steps from logo to title to main menu to play. Menu keys go to menuKey
 * or pauseKey, while in play keyPressed only records keys for keys() to read in the next frame.
 * The level itself lives in static fields shared with Player2, Npc and WaterRenderer, so loadLevel
 * must reset them for each level.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.mroad.engine.act.Scene;

/**
 * 游戏画布, 用自己的线程大约每80毫秒走一帧<br>
 * 画面依次是logo、标题、主菜单和游戏
 */
public final class GameView extends Canvas implements Runnable {

	/** 主角 */
	static Player2 hero;

	/** 关卡里的角色 */
	static Npc normalItems;

	/** 天气(类型124) */
	static Npc weatherItems;

	/** 天气(类型123) */
	static Npc altWeatherItems;

	/** 生命 */
	static int lives;

	/** 拿着的泡泡, 最多5个 */
	static int bubbles;

	/** 形态: -24气体, 0液体, 24固体 */
	static int formOffset;

	/** 动作进行中, 不接受新动作 */
	static boolean actionLocked;

	/** 过关, 黑条合上 */
	static boolean wipeOut;

	/** 提示牌的索引, -1没有 */
	static int hintIndex = -1;

	/** 提示的文字 */
	static int textIndex;

	/** 提示显示的帧数 */
	static int dialogState = -1;

	/** 提示文字的y坐标 */
	static int dialogTextY = 31;

	static boolean musicOn = true;

	/** 选项界面的标记 */
	static Image optionMarker;

	/**
	 * Static so stopGame can end the loop without an instance; startGame checks it, so a second
	 * call while the loop runs starts no second thread.
	 */
	private static boolean running;

	/** 十条提示 */
	static final String[] TIPS = { "按4、6键左右移动，按2键跳跃。", "吃到泡泡后，按5键吐出泡泡攻击怪物。",
			"泡泡击中怪物后，怪物会被暂时定住。", "接触被定住的火焰怪，会变为气体形态。",
			"气体会一直上升，按8键下降，4、6键移动，碰到墙壁和天花板会变回液体。",
			"气体形态下按5键向下发射闪电。", "接触被定住的冰冷怪，会变为固体形态。",
			"固体形态不能跳跃，5键旋转攻击，可以打碎石块。", "小心尖刺、陷阱和有毒的地面！",
			"碰到终点的露珠就能过关。" };

	/** 形态的名字, 按formOffset */
	static final String[] FORMS = { "气态", "液态", "固态" };

	/** 各形态有的子状态(位): 液体0 1 3 4 5 7 8 9 10 13, 固体0 1 3 4 7 9 10 11 12, 气体0 1 4 5 6 */
	static final int[] CASES = { 10171, 7835, 115 };

	/** 按键可以开始新动作的子状态(位): 液体0 1, 固体0 1 3 7 11 12, 气体0 1 5 6 */
	static final int[] FREE = { 3, 6283, 99 };

	/**
	 * play() moves on to the next level only while level is below this; finishing level LEVELS
	 * shows the closing line instead.
	 */
	static final int LEVELS = 2;

	WaterRenderer renderer;

	/** 画面: 0 logo, 1 标题, 2 菜单, 3 游戏 */
	int screen;

	/**
	 * Picks the resource loadLevel reads, "/level" + level + ".txt"; newGame sets it to 1 and
	 * play() raises it after each wipe.
	 */
	int level;

	/** 从暂停菜单回到主菜单的游戏, 可以继续 */
	boolean inGame;

	/** 按住的数字键(位) */
	int heldKeys;

	/** 上一帧以来按下的键, 松开得快也算一次 */
	int pressedKey;

	/** 最后按下的4或6 */
	int sideKey;

	/** locked之后的帧数 */
	int lockTimer;

	/** 死亡或通关后的帧数和显示的话 */
	int endTimer;

	/**
	 * Null during play; once set, play() only counts endTimer toward the menu and keyPressed no
	 * longer opens the pause menu.
	 */
	String endText;

	/**
	 * hero is static, so every new GameView replaces the shared hero; if the marker image fails to
	 * load, the error is printed and optionMarker keeps its previous value.
	 */
	public GameView() {
		setFullScreenMode(true);
		renderer = new WaterRenderer();
		hero = new Player2(true);
		try {
			optionMarker = Image.createImage("/marker.png");
		} catch (Exception e) {
			System.out.println("loading image error!!====" + e.toString());
		}
	}

	public final void startGame() {
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public static final void stopGame() {
		running = false;
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			frame();
			repaint();
			serviceRepaints();
			try {
				// Each frame aims at 80 ms and sleeps the rest, but never less than 10 ms: a 30 ms
				// frame sleeps 50, a 75 ms frame sleeps 10 rather than 5.
				Thread.sleep(Math.max(10, 80 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	/** 一帧的逻辑 */
	final synchronized void frame() {
		renderer.frameCount++;
		// Leaving the logo waits on the renderer clearing logoActive; the title screen moves on
		// only through key 5 in keyPressed.
		if (screen == 0 && !renderer.logoActive) {
			screen = 1;
		} else if (screen == 2) {
			// While the menu shows, the logo slides down 4 px a frame from -44 to 0 (11 frames)
			// and the bottom bar up 8 px from 220 to 156 (8 frames); menuKey ignores keys until
			// startDelay reaches 0.
			if (renderer.logoY < 0) {
				renderer.logoY += 4;
			}
			if (renderer.bottomY > 156) {
				renderer.bottomY -= 8;
			}
			if (WaterRenderer.startDelay > 0) {
				WaterRenderer.startDelay--;
			}
		} else if (screen == 3 && !hero.paused) {
			// A paused game runs no play(), so nothing in the level moves while the pause menu is
			// up.
			play();
		}
	}

	protected final synchronized void paint(Graphics g) {
		// Reset on every paint because paintPlay narrows the clip to the tip box.
		g.setClip(0, 0, 176, 220);
		if (screen == 0) {
			renderer.paintLogo(g);
		} else if (screen == 1) {
			renderer.paintTitle(g);
		} else if (screen == 2) {
			renderer.paintCurrentState(g);
		} else if (hero.paused) {
			renderer.paintPauseMenu(g);
		} else {
			paintPlay(g);
		}
	}

	protected final synchronized void keyPressed(int key) {
		// 菜单用掉的键不进游戏
		if (screen == 3 && !hero.paused) {
			// Keys are recorded only in unpaused play; pressedKey keeps a key that is pressed and
			// released between two frames, so keys() still sees it once.
			if (key >= KEY_NUM0 && key <= KEY_NUM9) {
				heldKeys |= 1 << (key - KEY_NUM0);
			}
			if (key == KEY_NUM4 || key == KEY_NUM6) {
				sideKey = key;
			}
			pressedKey = key;
		}
		// -6 and -7 are treated as the two soft keys; either one opens or closes the pause menu.
		boolean soft = key == -6 || key == -7;
		if (screen == 1 && key == KEY_NUM5) {
			toMenu();
		} else if (screen == 2) {
			menuKey(key);
		} else if (screen == 3 && hero.paused) {
			pauseKey(key, soft);
		} else if (screen == 3 && soft && endText == null && !hero.dead && !wipeOut) {
			hero.paused = true;
			// menuIndex is shared with the main menu, so it is reset to put the cursor on the
			// first pause row.
			WaterRenderer.menuIndex = 0;
		}
	}

	protected final synchronized void keyReleased(int key) {
		// Release clears the held bit on any screen but leaves pressedKey, so a quick tap still
		// counts in the next frame.
		if (key >= KEY_NUM0 && key <= KEY_NUM9) {
			heldKeys &= ~(1 << (key - KEY_NUM0));
		}
	}

	/** 主菜单和帮助、关于、选项的按键 */
	private void menuKey(int key) {
		// In a submenu only -7 goes back. Help scrolls 18 px per key between 45 and 45 - 8 * 18 =
		// -99, and the options page turns music on with 4 and off with 6.
		if (WaterRenderer.state != 0) {
			if (key == -7) {
				WaterRenderer.state = 0;
			} else if (WaterRenderer.state == 20 && key == KEY_NUM2 && renderer.helpTextY < 45) {
				renderer.helpTextY += 18;
			} else if (WaterRenderer.state == 20 && key == KEY_NUM8 && renderer.helpTextY > 45 - 8 * 18) {
				renderer.helpTextY -= 18;
			} else if (WaterRenderer.state == 40 && (key == KEY_NUM4 || key == KEY_NUM6)) {
				musicOn = key == KEY_NUM4;
			}
			return;
		}
		if (WaterRenderer.startDelay > 0) {
			return;
		}
		if (key == KEY_NUM2) {
			// Adding 5 modulo 6 steps up one row with wrap-around, so row 0 goes to 5; key 8 steps
			// down, so row 5 goes to 0.
			WaterRenderer.menuIndex = (byte) ((WaterRenderer.menuIndex + 5) % 6);
		} else if (key == KEY_NUM8) {
			WaterRenderer.menuIndex = (byte) ((WaterRenderer.menuIndex + 1) % 6);
		} else if (key == KEY_NUM5) {
			switch (WaterRenderer.menuIndex) {
			case 0: // 新游戏
				newGame();
				break;
			case 1: // 继续游戏
				// inGame is set only when the pause menu leaves for the main menu, so Continue
				// resumes that level as it was; otherwise it starts a new game.
				if (inGame) {
					screen = 3;
					hero.paused = false;
				} else {
					newGame();
				}
				break;
			case 2: // 音乐
				WaterRenderer.state = 40;
				break;
			case 3: // 帮助
				WaterRenderer.state = 20;
				renderer.helpTextY = 45;
				break;
			case 4: // 关于
				WaterRenderer.state = 30;
				break;
			case 5: // 退出
				Water.shutdown();
				break;
			}
		}
	}

	/** 暂停菜单: 继续, 重新开始, 音乐, 退出到主菜单 */
	private void pauseKey(int key, boolean soft) {
		if (soft) {
			hero.paused = false;
		} else if (key == KEY_NUM2) {
			// There are four pause rows, so adding 3 modulo 4 is one step up: row 0 goes to 3.
			WaterRenderer.menuIndex = (byte) ((WaterRenderer.menuIndex + 3) % 4);
		} else if (key == KEY_NUM8) {
			WaterRenderer.menuIndex = (byte) ((WaterRenderer.menuIndex + 1) % 4);
		} else if (key == KEY_NUM5) {
			switch (WaterRenderer.menuIndex) {
			case 0:
				hero.paused = false;
				break;
			case 1:
				// Restart reloads the current level; loadLevel leaves lives and bubbles as they
				// are.
				loadLevel();
				break;
			case 2:
				musicOn = !musicOn;
				break;
			case 3:
				// Marks the game as resumable so the main menu's Continue returns to it.
				inGame = true;
				toMenu();
				break;
			}
		}
	}

	/** 回到主菜单, logo和底条重新滑入 */
	private void toMenu() {
		screen = 2;
		WaterRenderer.state = 0;
		WaterRenderer.menuIndex = 0;
		WaterRenderer.startDelay = 5;
		renderer.logoY = -44;
		renderer.bottomY = 220;
	}

	final void newGame() {
		// inGame is cleared so Continue cannot return to the abandoned game; screen is switched
		// only after loadLevel has rebuilt the groups that play() and paintPlay use.
		level = 1;
		lives = 3;
		bubbles = 0;
		inGame = false;
		loadLevel();
		screen = 3;
	}

	/** 加载当前关卡, 重置主角、标志、角色组和视口 */
	final void loadLevel() {
		// Each returned line holds numbers read by Scene.numbers: type, x, y and an optional
		// parameter, which defaults to 0 below.
		String[] actors = Scene.load("/level" + level + ".txt");
		hero.reset();
		hero.state = 0;
		hero.dead = false;
		hero.paused = false;
		hero.canFire = true;
		// Ten rows of x, y, type and a frame count; play() treats a row whose first value is 0 as
		// empty.
		hero.takenItems = new int[10][4];
		normalItems = new Npc(true);
		weatherItems = new Npc(true);
		altWeatherItems = new Npc(true);
		// normalItems gets ten slots beyond the level's actors, leaving room for actors added
		// during play such as returned items; an add into a group whose slots are all live returns
		// -1.
		normalItems.initActors(actors.length + 10);
		weatherItems.initActors(actors.length);
		altWeatherItems.initActors(actors.length);
		for (int i = 0; i < actors.length; i++) {
			int[] a = Scene.numbers(actors[i]);
			// Type 0 is the hero, placed in slot 0 of the hero group; types 124 and 123 go to the
			// two weather groups and every other type to normalItems.
			if (a[0] == 0) {
				hero.setPosition(0, a[1], a[2]);
				hero.setVisible(0, true);
			} else {
				Npc group = a[0] == 124 ? weatherItems : a[0] == 123 ? altWeatherItems : normalItems;
				group.add(a[1], a[2], (short) a[0], (byte) 0, (byte) 0, false,
						(byte) (a.length > 3 ? a[3] : 0), (byte) 0, (byte) 0, (byte) 0);
			}
		}
		// These statics outlive a level, so each load clears them; otherwise a restart could begin
		// locked, mid-wipe or with an old tip showing.
		actionLocked = false;
		wipeOut = false;
		Player2.locked = false;
		Player2.pendingWarp = false;
		Player2.timer = 0;
		hintIndex = -1;
		dialogState = -1;
		dialogTextY = 31;
		formOffset = 0;
		lockTimer = 0;
		endTimer = 0;
		endText = null;
		// Centres the view on the hero, 80 px to the left and 90 px above; Scene clamps the view
		// inside the map.
		Scene.scrollX(hero.getX(0) - 80);
		Scene.scrollY(hero.getY(0) - 90);
	}

	/** 游戏中的一帧 */
	private void play() {
		// After death or the final goal only this branch runs. A dead hero is held in sub state
		// 13. "游戏结束" appears when endTimer reaches 15 if no text is set yet, and past 50 the game
		// returns to the menu, 51 frames after dying.
		if (hero.dead || endText != null) {
			if (hero.dead) {
				hero.state = 0;
				Player2.subState = 13;
				hero.updateBehavior();
			}
			if (++endTimer == 15 && endText == null) {
				endText = "游戏结束";
			}
			if (endTimer > 50) {
				inGame = false;
				toMenu();
			}
			return;
		}
		// The black bars close 8 px a frame, taking 11 frames from 88 to 0. Then the next level
		// loads, or on the last level the closing line shows with endTimer at 15, which reaches
		// the menu 36 frames later.
		if (wipeOut) {
			hero.state = 0;
			Player2.subState = 8;
			hero.updateBehavior();
			hero.gapWidth = Math.max(0, hero.gapWidth - 8);
			if (hero.gapWidth == 0 && level < LEVELS) {
				level++;
				loadLevel();
			} else if (hero.gapWidth == 0) {
				endText = "恭喜通关！";
				endTimer = 15;
			}
			return;
		}
		// After a load gapWidth is 0 and opens again 8 px a frame up to 88 while play goes on.
		if (hero.gapWidth < 88) {
			hero.gapWidth += 8;
		}
		// keys() sets the hero's speed before updateBehavior moves it; the camera follows every
		// live actor in the hero group before the three actor groups act.
		keys();
		hero.updateBehavior();
		for (int i = 0; i < hero.getCount(); i++) {
			if (!hero.isRemoved(i)) {
				hero.updateCamera(i);
			}
		}
		act(normalItems);
		act(weatherItems);
		act(altWeatherItems);
		// The lock ends on the 21st play frame counted from the one that set it, as lockTimer
		// counts from 1 to 21.
		if (!Player2.locked) {
			lockTimer = 0;
		} else if (++lockTimer > 20) {
			Player2.locked = false;
			lockTimer = 0;
		}
		// 拿走的东西大约150帧后回来
		for (int i = 0; i < hero.takenItems.length; i++) {
			int[] row = hero.takenItems[i];
			// row[3] counts frames since the item was taken; at 151 the item is added back to
			// normalItems at its stored x and y with its stored type, and the row is emptied.
			if (row[0] != 0 && ++row[3] > 150) {
				normalItems.add(row[0], row[1], (short) row[2], (byte) 0, (byte) 0, false,
						(byte) 0, (byte) 0, (byte) 0, (byte) 0);
				hero.takenItems[i] = new int[4];
			}
		}
		// 提示文字还有没显示的行就上移
		if (hintIndex != -1 && ++dialogState > 0 && dialogState % 20 == 0
				&& dialogTextY + (TIPS[textIndex].length() + 11) / 12 * 15 > 61) {
			// Tips wrap at 12 characters per 15 px line and the box ends at y 61, so the (length +
			// 11) / 12 lines starting at dialogTextY must fit. A 24-character tip ends at 31 + 30
			// = 61 and stays; a 30-character tip ends at 76, moves up to 16 on frame 20 and then
			// fits.
			dialogTextY -= 15;
		}
	}

	private void act(Npc group) {
		for (int i = 0; i < group.getCount(); i++) {
			if (!group.isRemoved(i)) {
				group.performAction(i);
			}
		}
	}

	/** 按住的键决定主角的子状态、朝向和速度 */
	private void keys() {
		// side holds only while the last 4 or 6 pressed is still down; among the other keys 2 wins
		// over 5 and 5 over 8.
		boolean side = sideKey != 0 && isDown(sideKey);
		boolean left = sideKey == KEY_NUM4;
		int k = isDown(KEY_NUM2) ? KEY_NUM2 : isDown(KEY_NUM5) ? KEY_NUM5 : isDown(KEY_NUM8) ? KEY_NUM8 : 0;
		// Consumed here, so a tap counts in one frame only.
		pressedKey = 0;
		int held = side ? (left ? -3 : 3) : 0;
		int form = hero.state;
		int s = Player2.subState;
		// A sub state the current form has no case for, for example one left over from another
		// form, counts as idle 0.
		if ((CASES[form] >> s & 1) == 0) {
			s = 0;
		}
		boolean air = s == 3 || s == 7 || s == 9;
		// A new action starts only when no action is locked and the sub state is one that FREE
		// allows for the form. Starting a jump, spit or spin sets actionLocked, and in this class
		// only loadLevel clears it.
		if (!actionLocked && (FREE[form] >> s & 1) != 0) {
			// Liquid: 2 jumps (3), 5 spits (4), a side key walks (1), and a walk with no side key
			// stops at 0.
			if (form == 0) {
				if (k == KEY_NUM2 || k == KEY_NUM5) {
					s = k == KEY_NUM2 ? 3 : 4;
					actionLocked = true;
				} else if (side) {
					s = 1;
				} else if (s == 1) {
					s = 0;
				}
			} else if (form == 1 && air) {
				if (k == KEY_NUM5) {
					s = 9;
					actionLocked = true;
				}
			} else if (form == 1) {
				if (k == KEY_NUM5) {
					s = 4;
					actionLocked = true;
				} else if (side) {
					s = s == 11 ? 11 : 1;
				} else if (s == 1 || s == 11) {
					s = 12;
				} else if (s == 12) {
					s = 0;
				}
			} else if (form == 2) {
				if (k == KEY_NUM5) {
					s = 4;
					actionLocked = true;
				} else if (side) {
					s = 1;
				} else if (k == KEY_NUM8) {
					s = 6;
				} else if (s != 4) {
					s = 5;
				}
			}
		}
		air = s == 3 || s == 7 || s == 9;
		// Facing changes only when walking or in the air, so a stopped or attacking hero keeps its
		// direction.
		if (side && (s == 1 || air)) {
			hero.setFlipped(0, left);
		}
		int dir = hero.isFlipped(0) ? -1 : 1;
		int sx = 0;
		int sy = 0;
		if (form == 0) {
			// Speeds are in px per frame. Liquid walks 3, jumps at -6 and falls at 6, and is
			// steered in the air by held (±3). Ice slides 4, spins 6 forward and drops 8. Gas
			// moves 3 sideways, rises 2 and sinks 3. For example, gas drifting left for three
			// frames moves from 596 to 587.
			sx = s == 1 ? 3 * dir : air ? held : 0;
			sy = s == 3 ? -6 : s == 7 || s == 9 ? 6 : 0;
		} else if (form == 1) {
			sx = s == 1 || s == 11 ? 4 * dir : s == 4 ? 6 * dir : s == 3 || s == 7 ? held : 0;
			sy = s == 3 ? -6 : s == 7 ? 6 : s == 9 ? 8 : 0;
		} else {
			sx = s == 1 ? 3 * dir : 0;
			sy = s == 5 ? -2 : s == 6 ? 3 : 0;
		}
		hero.setSpeed(0, sx, sy);
		// Player2.timer restarts only when the sub state really changes.
		if (s != Player2.subState) {
			Player2.subState = (byte) s;
			Player2.timer = 0;
		}
	}

	/** 键按住着, 或者上一帧以来按过 */
	private boolean isDown(int key) {
		// Bit key - KEY_NUM0 of heldKeys marks that digit key as held.
		return pressedKey == key || (heldKeys >> (key - KEY_NUM0) & 1) != 0;
	}

	/** 画游戏: 图块, 角色, 主角, 天气, 底条, 提示, 黑条 */
	private void paintPlay(Graphics g) {
		g.setColor(0x90c8f0);
		g.fillRect(0, 0, 176, 220);
		// A tile failure is printed, and the rest of the frame still draws.
		try {
			Scene.paint(g);
		} catch (Exception e) {
			System.out.println("tile image error");
		}
		normalItems.paint(g);
		hero.paint(g);
		weatherItems.paint(g);
		altWeatherItems.paint(g);
		// The status bar, tip and end text need the full screen again, whatever clip the actor
		// painters left.
		g.setClip(0, 0, 176, 220);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		g.fillRect(0, 208, 176, 12);
		g.setColor(0xffffff);
		// formOffset / 24 + 1 maps -24, 0 and 24 to FORMS indices 0, 1 and 2.
		g.drawString("生命 " + lives + "  泡泡 " + bubbles + "  " + FORMS[formOffset / 24 + 1], 4, 208, 0);
		if (hintIndex != -1) {
			g.setColor(0xffffe0);
			g.fillRect(6, 26, 164, 38);
			g.setColor(0);
			g.drawRect(6, 26, 163, 37);
			g.setClip(8, 28, 160, 34);
			String tip = TIPS[textIndex];
			for (int i = 0; i < tip.length(); i++) {
				// One character per call: column i % 12 in 13 px steps, row i / 12 in 15 px steps
				// below dialogTextY, clipped to the box so rows scrolled out of it vanish.
				g.drawString(tip.substring(i, i + 1), 10 + i % 12 * 13, dialogTextY + i / 12 * 15, 0);
			}
		}
		if (hero.gapWidth < 88) {
			hero.drawBlackBars(g);
		}
		if (endText != null) {
			g.setClip(0, 0, 176, 220);
			g.setColor(0);
			g.fillRect(0, 92, 176, 20);
			g.setColor(0xffffff);
			g.drawString(endText, 88, 96, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
