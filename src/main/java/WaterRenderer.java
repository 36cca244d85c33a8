/*
 * Draws the non-gameplay screens of a 176-pixel-wide game onto a J2ME Graphics: the opening logo
 * animation, title, main menu, pause menu, options, help and about screens. The constructor loads
 * the shared images once. paintCurrentState then picks a screen from the static state byte. The
 * static menuIndex and the frameCount field, neither changed in this class, choose the highlighted
 * row and the ball animation frame. Most labels are cut from one glyph sheet by setting a small
 * clip and drawing the whole sheet shifted so that only the wanted glyph falls inside it, and
 * several paint methods leave their last narrow clip set when they return.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 负责底层绘制和UI<br>
 * 主要绘制的状态有菜单、选项界面、Logo界面等<br>
 */
public final class WaterRenderer {

	/** 标题画面 */
	private Image titleImage;

	/** 背景 */
	private Image background;

	/** 菜单logo */
	private Image logoImage;

	/** 底下 */
	private Image bottomBar;

	/** 选择项 */
	private Image selectorImage;

	/** 选择暗 */
	private Image selectorDimImage;

	/** 汉字 */
	private Image textSprites;

	/** 球 */
	private Image ballImage;

	/** 帮助界面 */
	private Image helpBackground;

	/** 帮助界面汉字 */
	private Image helpSprites;

	/** logo显示的时间 */
	public int logoTimer;

	/** 绘制区域的宽度 */
	private int screenWidth = 176;

	/** 绘制区域的高度 */
	private int screenHeight = 220;

	/** 当前绘制的状态，默认为主菜单 */
	static byte state = 0;

	/**
	 * Set to 5 by the constructor and not read anywhere in this class.
	 */
	static byte startDelay = 0;

	/** 菜单滑块的索引 */
	static byte menuIndex = 0;

	/** 菜单中logo的y坐标 */
	protected int logoY = -44;

	/** 底下的y坐标 */
	protected int bottomY = 220;

	/** 画的滑块的索引 */
	static byte drawIndex = 0;

	/** 开发者和代理商 */
	private String developerLabel = "游戏开发商:";

	private String companyName = "示例游戏工作室";

	private String servicePhone = "客服电话:  000-00000000";

	private String serviceEmail = "客服邮箱:   support@studio.example";

	static boolean pressed = false;

	/** 帮助文字 **/
	private String helpText = "游戏中露珠分为三种形态：液态下4，6控制露珠移动，2控制跳跃，5可以吐出泡"
			+ "泡攻击，泡泡击中怪物后，可以将怪物暂时定住，这时候主角接触怪物可以改变形态，接触火焰怪"
			+ "会变形为气体形态，气体形态下露珠会一直上升，8可以控制露珠下降，4，6控制露珠移动，5可以"
			+ "向下发射闪电攻击怪物。接触冰冷怪会变形为固体形态，固体形态下露珠不能跳跃，只能滑行移"
			+ "动，5为前方的旋转攻击或为向下的旋转攻击。";

	/** 每行字个数 **/
	private int charsPerLine = 12;

	/** 帮助开始y坐标 **/
	int helpTextY = 45;

	/** 字宽度 **/
	byte charWidth = 12;

	/** 字高度 **/
	byte lineHeight = 15;

	/** 动画帧计数 **/
	int frameCount = 0;

	/** logo是否激活 **/
	boolean logoActive = true;

	/** 逻辑宽度 */
	public static int logicalWidth;

	/** 逻辑高度 */
	public static int logicalHeight;

	/** 逻辑宽度一半 */
	public static int centerX;

	/** 逻辑高度一半 */
	public static int centerY;

	/** 开场logo */
	private Image logoSplash;

	/** logo框 */
	private Image logoBox;

	/** 游戏logo */
	private Image logoFull;

	/**
	 * Loads the shared images before any paint method can use them, because every menu screen
	 * draws from them.
	 */
	public WaterRenderer() {
		loadImages();
		startDelay = 5;
	}

	/**
	 * 绘制选项状态
	 */
	public final void paintOptions(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		g.drawImage(logoImage, 0, 0, 0);
		// Each setClip/drawImage pair shows one slice of the glyph sheet, which is drawn at clip x
		// minus glyph x; here the clip at 75 with the sheet at -146 shows sheet columns 221 to
		// 246.
		g.setClip(75, 60, 26, 13);
		g.drawImage(textSprites, -146, 60, 0);
		g.setClip(52, 120, 13, 13);
		g.drawImage(textSprites, 39, 120, 0);
		g.setClip(111, 120, 13, 13);
		g.drawImage(textSprites, 20, 120, 0);
		// The full clip is restored before the marker is drawn, so the marker is not cut by the
		// last glyph window.
		g.setClip(0, 0, screenWidth, screenHeight);
		// The marker sits under the left choice at x 50 when music is on, and under the right
		// choice at x 110 otherwise.
		if (GameView.musicOn) {
			g.drawImage(GameView.optionMarker, 50, 95, 0);
		} else if (!GameView.musicOn) {
			g.drawImage(GameView.optionMarker, 110, 95, 0);
		}
		// The single-int form packs RGB as 0xRRGGBB, so 255 is pure blue.
		g.setColor(255);
		g.drawString("取消", 135, 190, 0);
	}

	/**
	 * 加载比较常用的图片
	 */
	public final void loadImages() {
		// All ten loads share one try block. If one fails, the images after it stay null and the
		// error is only printed.
		try {
			titleImage = Image.createImage("/frfr.png");
			background = Image.createImage("/beijing.png");
			logoImage = Image.createImage("/logo.png");
			bottomBar = Image.createImage("/xiamian.png");
			selectorImage = Image.createImage("/xuan.png");
			selectorDimImage = Image.createImage("/xuan2.png");
			textSprites = Image.createImage("/zi-2.png");
			ballImage = Image.createImage("/qiuqiu.png");
			helpBackground = Image.createImage("/1-1.png");
			helpSprites = Image.createImage("/frrfr.png");
		} catch (Exception e) {
			System.out.println("loading image error!!====" + e.toString());
		}
	}

	/**
	 * 绘制logo的方法
	 */
	public final void paintLogo(Graphics g) {
		// The logical size is fixed at 176x208, giving a centre of (88,104). These statics are
		// also read by resetClip, which clips to an empty area until this method has run once.
		logicalWidth = 176;
		logicalHeight = 208;
		centerX = logicalWidth / 2;
		centerY = logicalHeight / 2;
		try {
			// 初始化logo
			if (logoSplash == null) {
				logoSplash = Image.createImage("/logo1.png");
				logoBox = Image.createImage("/bbox.png");
				logoFull = Image.createImage("/Logo_176.png");
			}
			clearScreen(g);
			// Each call is one tick. Below 40 the splash is wiped in, from 40 to 49 the full logo
			// appears in strips, from 50 to 79 it is shown whole, and at 80 it is released.
			logoTimer++;
			if (logoTimer < 40) {
				// The top 116x60 of the splash goes at (30,39). The band below sheet row 60 grows
				// 4 px wider each tick, so tick 10 shows a 40x17 piece at (30,109).
				drawClippedImage(g, logoSplash, centerX - 58, centerY - 65, 0,
						0, 116, 60);
				drawClippedImage(g, logoSplash, centerX - 58, centerY + 5, 0,
						60, logoTimer * 4, 17);
			} else {
				clearScreen(g);
				if (logoTimer < 50) {
					// Ten slats 10 px apart, each logoTimer-40 px tall, end at the slat's base
					// row. At tick 45 each slat is 5 px tall, and at tick 49 they are 9 px, almost
					// closing the gaps.
					for (int i = 1; i < 11; i++) {
						g.setClip((logicalWidth - logoFull.getWidth()) / 2, (logicalHeight - logoFull
								.getHeight()) / 2 + i * 10 - (logoTimer - 40),
								logicalWidth, (logoTimer - 40));
						g.drawImage(logoFull, (logicalWidth - logoFull.getWidth()) / 2,
								(screenHeight - logoFull.getHeight()) / 2, 0);
					}
				} else {
					g.setClip(0, 0, logicalWidth, logicalHeight);
					g.drawImage(logoFull, (logicalWidth - logoFull.getWidth()) / 2,
							(screenHeight - logoFull.getHeight()) / 2, 0);
				}
				g.setClip(0, 0, logicalWidth, logicalHeight);
				// With HCENTER|VCENTER the box's middle is anchored at (44,52), not its top-left
				// corner.
				g.drawImage(logoBox, centerX >> 1, centerY >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			// This is the only place logoActive is cleared. The logo images are also released here
			// for collection.
			if (logoTimer >= 80) {
				logoSplash = null;
				logoBox = null;
				logoFull = null;
				logoActive = false;
				System.gc();
			}
		} catch (Exception e) {
			System.out.println("showLogo error");
		}
	}

	/**
	 * Paints white over the full 176x220 drawing area, which is wider than the logical clip
	 * height.
	 */
	private void clearScreen(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 绘制部分图片
	 */
	public final void drawClippedImage(Graphics g, Image image, int x, int y,
			int startX, int startY, int width, int height) {
		// The clip admits only the target rectangle, and the image is shifted back by the region
		// origin. For example, startY 60 drawn at y 109 places the image top at 49, so sheet row
		// 60 appears at 109.
		g.setClip(x, y, width, height);
		g.drawImage(image, x - startX, y - startY, 0);
		resetClip(g);
	}

	/**
	 * 恢复整个屏幕的Clip
	 */
	public final static void resetClip(Graphics g) {
		g.setClip(0, 0, logicalWidth, logicalHeight);
	}

	/**
	 * 绘制滑块选择状态
	 */
	public final void paintPauseMenu(Graphics g) {
		// Uses the main menu layout shifted one row down, so the selector for menuIndex 0 sits at
		// y 66.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(background, 0, 0, 0);
		g.drawImage(logoImage, 0, 0, 0);
		/** 绘制滑块选择图标 */
		g.drawImage(selectorImage, 30, 50 + 16 * (menuIndex + 1), 0);
		// The ball sheet is a strip of 11-px frames. Drawing it 0, 11, 22 or 33 px left of the
		// 11x11 clip shows frames 0 to 3, and each frame is held for two values of frameCount%8.
		switch (frameCount % 8) {
		case 0:
		case 1: {
			g.setClip(50, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 50, 52 + 16 * (menuIndex + 1), 0);
			g.setClip(118, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 118, 52 + 16 * (menuIndex + 1), 0);
		}
			break;
		case 2:
		case 3: {
			g.setClip(50, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 39, 52 + 16 * (menuIndex + 1), 0);
			g.setClip(118, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 107, 52 + 16 * (menuIndex + 1), 0);
		}
			break;
		case 4:
		case 5: {
			g.setClip(50, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 28, 52 + 16 * (menuIndex + 1), 0);
			g.setClip(118, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 96, 52 + 16 * (menuIndex + 1), 0);
		}
			break;
		case 6:
		case 7: {
			g.setClip(50, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 17, 52 + 16 * (menuIndex + 1), 0);
			g.setClip(118, 52 + 16 * (menuIndex + 1), 11, 11);
			g.drawImage(ballImage, 85, 52 + 16 * (menuIndex + 1), 0);
		}
			break;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// Dim bars fill every row after the selected one up to row 7.
		drawIndex = (byte) (menuIndex + 1);
		while (drawIndex < 8) {
			g.drawImage(selectorDimImage, 30, 66 + 16 * drawIndex, 0);
			drawIndex++;
		}
		// The bottom bar is fixed at y 156 here, while the main menu places it at bottomY.
		g.drawImage(bottomBar, 9, 156, 0);
		g.setClip(63, 66, 26, 13);
		g.drawImage(textSprites, -131, 66, 0);
		g.setClip(89, 66, 26, 13);
		g.drawImage(textSprites, 50, 66, 0);
		g.setClip(63, 82, 26, 13);
		g.drawImage(textSprites, -2, 82, 0);
		g.setClip(89, 82, 26, 13);
		g.drawImage(textSprites, 76, 82, 0);
		g.setClip(63, 98, 26, 13);
		g.drawImage(textSprites, -157, 98, 0);
		g.setClip(102, 98, 13, 13);
		// The 13-px slot after the label shows one of two glyphs, chosen by musicOn.
		if (GameView.musicOn) {
			g.drawImage(textSprites, 89, 98, 0);
		} else {
			g.drawImage(textSprites, 11, 98, 0);
		}
		g.setClip(63, 114, 26, 13);
		g.drawImage(textSprites, -67, 114, 0);
		g.setClip(89, 114, 26, 13);
		g.drawImage(textSprites, 50, 114, 0);

	}

	/**
	 * 绘制游戏状态
	 */
	public final void paintCurrentState(Graphics g) {
		// Any other state value draws nothing, and the previous frame's pixels stay on screen.
		switch (state) {
		case 0: // 主菜单
			paintMainMenu(g);
			break;
		case 20: // 帮助
			paintHelp(g);
			break;
		case 30: // 关于
			paintAbout(g);
			break;
		case 40: // 选项
			paintOptions(g);
			break;
		}
	}

	/**
	 * 绘制关于信息状态
	 */
	public final void paintAbout(Graphics g) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(204, 227, 128);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(100, 148, 161);
		// Each line is centred as (176 - width) >> 1, so a 60-px string starts at x 58.
		g.drawString(developerLabel, (screenWidth - font
				.stringWidth(developerLabel)) >> 1, 40, 0);
		g.drawString(companyName, (screenWidth - font.stringWidth(companyName)) >> 1,
				60, 0);
		g.drawString(servicePhone, (screenWidth - font.stringWidth(servicePhone)) >> 1,
				80, 0);
		g.drawString(serviceEmail, (screenWidth - font.stringWidth(serviceEmail)) >> 1,
				100, 0);
		g.drawString("取消", 135, 190, 0);

	}

	/**
	 * 绘制帮助信息状态
	 */
	public final void paintHelp(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(background, 0, 0, 0);
		g.drawImage(helpBackground, 0, 0, 0);
		g.setColor(255);
		g.setClip(125, 187, 40, 20);
		g.drawString("取消", 125, 187, 0);
		// The two title glyph blocks come from helpSprites. The clip at 44 with the sheet at 44
		// shows sheet columns 0 to 43, and the clip at 88 with the sheet at 0 shows columns 88 to
		// 131.
		g.setClip(44, 5, 44, 25);
		g.drawImage(helpSprites, 44, 5, 0);
		g.setClip(88, 5, 44, 25);
		g.drawImage(helpSprites, 0, 5, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0, 0, 0);
		// The window is 160x145: 12 columns of 13 px plus 4, and 8 rows of 18 px plus 1. Any text
		// past the eighth row is cut off.
		g.setClip(7, 44, (charWidth + 1) * 12 + 4, (lineHeight + 3) * 8 + 1);
		// The text is placed one character at a time on a fixed grid, not measured. Character i
		// goes to column i%12 and row i/12, so i=13 lands at x 21, y 63.
		for (int i = 0; i < helpText.length(); i++) {
			g.drawString(helpText.substring(i, i + 1), 8 + (i % charsPerLine)
					* (charWidth + 1), helpTextY
					+ (i / charsPerLine) * (lineHeight + 3), 0);
		}
	}

	/**
	 * 绘制标题状态
	 */
	public final void paintTitle(Graphics g) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(255);
		g.drawImage(titleImage, 0, 0, 0);

		// The prompt is drawn only when frameCount%8 is 0, so it blinks on one frame in eight.
		switch (frameCount % 8) {
		case 0: {
			g.drawString(" 按5键开始游戏 ！", (screenWidth - font
					.stringWidth(" 按5键开始游戏 ！")) >> 1, 178, 0);
		}
		}
		// This clip is still set when the method returns.
		g.setClip(50, 192, 65, 13);
		g.drawImage(textSprites, 50, 192, 0);
	}

	/**
	 * 绘制菜单状态
	 */
	public final void paintMainMenu(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(background, 0, 0, 0);
		// The logo starts at logoY -44 (above the top) and the bar at bottomY 220 (below the
		// bottom). Both stay hidden until other code changes those fields.
		g.drawImage(logoImage, 0, logoY, 0);
		// The selector row for menuIndex is at y 50+16*menuIndex.
		g.drawImage(selectorImage, 20, 50 + 16 * menuIndex, 0);
		switch (frameCount % 8) {
		case 0:
		case 1: {
			g.setClip(45, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 45, 52 + 16 * menuIndex, 0);
			g.setClip(123, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 123, 52 + 16 * menuIndex, 0);
		}
			break;
		case 2:
		case 3: {
			g.setClip(45, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 34, 52 + 16 * menuIndex, 0);
			g.setClip(123, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 112, 52 + 16 * menuIndex, 0);
		}
			break;
		case 4:
		case 5: {
			g.setClip(45, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 23, 52 + 16 * menuIndex, 0);
			g.setClip(123, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 101, 52 + 16 * menuIndex, 0);
		}
			break;
		case 6:
		case 7: {
			g.setClip(45, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 12, 52 + 16 * menuIndex, 0);
			g.setClip(123, 52 + 16 * menuIndex, 11, 11);
			g.drawImage(ballImage, 90, 52 + 16 * menuIndex, 0);
		}
			break;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// The dim bars start from menuIndex but are drawn at 66+16*drawIndex, one row below the
		// selector, and continue through index 9.
		drawIndex = menuIndex;
		while (drawIndex < 10) {
			g.drawImage(selectorDimImage, 20, 66 + 16 * drawIndex, 0);
			drawIndex++;
		}
		g.drawImage(bottomBar, 9, bottomY, 0);
		// The six label rows run from y 50 to 130, 16 px apart. Each label is built from one or
		// two 13-px glyph windows cut from the sheet.
		g.setClip(68, 50, 13, 13);
		g.drawImage(textSprites, -10, 50, 0);
		g.setClip(82, 50, 26, 13);
		g.drawImage(textSprites, 43, 50, 0);
		g.setClip(63, 66, 26, 13);
		g.drawImage(textSprites, -131, 66, 0);
		g.setClip(89, 66, 26, 13);
		g.drawImage(textSprites, 50, 66, 0);
		g.setClip(68, 82, 13, 13);
		g.drawImage(textSprites, -153, 82, 0);
		g.setClip(95, 82, 13, 13);
		g.drawImage(textSprites, -139, 82, 0);
		g.setClip(63, 98, 26, 13);
		g.drawImage(textSprites, 24, 98, 0);
		g.setClip(89, 98, 26, 13);
		g.drawImage(textSprites, -15, 98, 0);
		g.setClip(68, 114, 13, 13);
		g.drawImage(textSprites, -23, 114, 0);
		g.setClip(95, 114, 13, 13);
		g.drawImage(textSprites, -86, 114, 0);
		g.setClip(63, 130, 26, 13);
		g.drawImage(textSprites, -67, 130, 0);
		g.setClip(89, 130, 26, 13);
		g.drawImage(textSprites, 50, 130, 0);

	}
}
