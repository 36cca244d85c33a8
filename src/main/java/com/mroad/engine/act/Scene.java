/*
 * Holds one level's tile map and viewport as static state. load parses the map, resets the view
 * and returns the remaining lines for the caller. getTile maps pixel coordinates to a tile, and
 * the scroll methods clamp the view so a 176x208 screen stays inside the map. readLines and
 * numbers also parse /sprites.txt for ActorGroup.
 */
package com.mroad.engine.act;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡的地图和视口<br>
 * 图块16x16: 0空, 1实心, 2危险; 地图外算实心
 */
public final class Scene {

	private static byte[][] tiles = new byte[0][0];

	private static int viewX, viewY;

	/** 图块图片, 第t块在x=(t-1)*16 */
	private static Image tileImage;

	/**
	 * 加载关卡文件: 第一行"宽 高", 然后是地图各行, 返回其后的角色行
	 */
	public static String[] load(String name) {
		String[] lines = readLines(name);
		int[] size = numbers(lines[0]);
		tiles = new byte[size[1]][size[0]];
		for (int r = 0; r < size[1]; r++) {
			for (int c = 0; c < size[0]; c++) {
				// Each map character is a digit, and every map line must be at least the map width
				// long.
				tiles[r][c] = (byte) (lines[r + 1].charAt(c) - '0');
			}
		}
		viewX = 0;
		viewY = 0;
		// What remains after the header line and the map rows.
		String[] rest = new String[lines.length - size[1] - 1];
		System.arraycopy(lines, size[1] + 1, rest, 0, rest.length);
		return rest;
	}

	/** 像素坐标处的图块 */
	public static int getTile(int x, int y) {
		// The negative checks are needed because Java division truncates, so -1/16 gives 0, which
		// would read tile 0. An empty map makes every position solid.
		if (x < 0 || y < 0 || y / 16 >= tiles.length || x / 16 >= tiles[0].length) {
			return 1;
		}
		return tiles[y / 16][x / 16];
	}

	public static int getViewX() {
		return viewX;
	}

	public static int getViewY() {
		return viewY;
	}

	public static int toViewX(int x) {
		return x - viewX;
	}

	public static int toViewY(int y) {
		return y - viewY;
	}

	/** 视口左右移动, 不出地图 */
	public static void scrollX(int d) {
		// If the map is narrower than the screen, the upper bound is negative and max makes it 0.
		// A 20-tile-wide map allows viewX from 0 to 144.
		viewX = Math.max(0, Math.min(viewX + d, tiles[0].length * 16 - 176));
	}

	/** 视口上下移动, 不出地图 */
	public static void scrollY(int d) {
		viewY = Math.max(0, Math.min(viewY + d, tiles.length * 16 - 208));
	}

	/** 绘制视口里的图块 */
	public static void paint(Graphics g) throws java.io.IOException {
		if (tileImage == null) {
			tileImage = Image.createImage("/tiles.png");
		}
		// Covers pixels viewY through viewY+207, including partly visible edge tiles.
		for (int r = viewY / 16; r <= (viewY + 207) / 16; r++) {
			for (int c = viewX / 16; c <= (viewX + 175) / 16; c++) {
				int t = getTile(c * 16, r * 16);
				if (t != 0) {
					g.setClip(c * 16 - viewX, r * 16 - viewY, 16, 16);
					g.clipRect(0, 0, 176, 208);
					// Shifts the strip left by (t-1)*16 so tile t falls inside the 16x16 clip.
					g.drawImage(tileImage, c * 16 - viewX - (t - 1) * 16, r * 16 - viewY, 0);
				}
			}
		}
		g.setClip(0, 0, 176, 208);
	}

	/** 读取文本资源的各行, 跳过空行和#注释 */
	public static String[] readLines(String name) {
		Vector v = new Vector();
		try {
			InputStream in = Scene.class.getResourceAsStream(name);
			StringBuffer line = new StringBuffer();
			int ch;
			// Reads one byte per character; trim removes '\r'. A missing resource or a read error
			// ends with only the lines read so far.
			do {
				ch = in.read();
				if (ch == '\n' || ch == -1) {
					String s = line.toString().trim();
					if (s.length() > 0 && s.charAt(0) != '#') {
						v.addElement(s);
					}
					line.setLength(0);
				} else {
					line.append((char) ch);
				}
			} while (ch != -1);
			in.close();
		} catch (Exception e) {
			System.out.println("read error " + name);
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	/** 一行里用空格分开的整数 */
	public static int[] numbers(String line) {
		Vector v = new Vector();
		int start = -1;
		for (int i = 0; i <= line.length(); i++) {
			// The loop runs one past the end so the last token is flushed. Only spaces separate
			// tokens, so a tab stays inside a token and parseInt throws.
			boolean inToken = i < line.length() && line.charAt(i) != ' ';
			if (inToken && start < 0) {
				start = i;
			} else if (!inToken && start >= 0) {
				v.addElement(line.substring(start, i));
				start = -1;
			}
		}
		int[] n = new int[v.size()];
		for (int i = 0; i < n.length; i++) {
			n[i] = Integer.parseInt((String) v.elementAt(i));
		}
		return n;
	}
}
