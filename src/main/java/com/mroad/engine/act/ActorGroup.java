/*
 * Keeps actors in parallel arrays indexed by slot, sharing static type and animation tables read
 * from /sprites.txt when the class loads. add fills a removed or fresh slot. tick steps the frame
 * and applies the animation's movement. The box and hit getters read the tables and mirror x for
 * flipped actors. paint draws each live slot by clipping one frame out of a cached sprite image.
 */
package com.mroad.engine.act;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 一组角色的槽位<br>
 * 每个角色有坐标、类型、朝向、动画、参数和10个游戏自用的数据<br>
 * 身体框和攻击框来自精灵表 /sprites.txt
 */
public class ActorGroup {

	/** 类型表: 图片, 帧宽, 帧高, 身体框 x y 宽 高 */
	static short[][] types = new short[131][];

	/** 类型*25+动画: 帧数, 每帧移动 x y, 攻击框 x y 宽 高 */
	static short[][] anims = new short[131 * 25][];

	/** 已加载的图片 */
	static Hashtable images = new Hashtable();

	static {
		String[] lines = Scene.readLines("/sprites.txt");
		for (int i = 0; i < lines.length; i++) {
			int[] n = Scene.numbers(lines[i]);
			short[] row = new short[7];
			// A line of eight numbers is a type row: its first number is the type and seven values
			// follow. Any other line is an animation row keyed by its first two numbers. Missing
			// values stay 0. For example, "3 2 4 1 0 10 8 6 6" fills anims[77] with
			// {4,1,0,10,8,6,6}.
			int skip = n.length == 8 ? 1 : 2;
			for (int j = 0; j < 7 && j + skip < n.length; j++) {
				row[j] = (short) n[j + skip];
			}
			if (n.length == 8) {
				types[n[0]] = row;
			} else if (n.length > 1) {
				// The animation number must stay below 25, or the row lands on the next type's
				// entries.
				anims[n[0] * 25 + n[1]] = row;
			}
		}
	}

	protected int count;

	protected int[] x, y, param;

	protected short[] type;

	protected byte[] anim, frame;

	protected boolean[] flipped, removed, hidden;

	protected short[][] data;

	/**
	 * flag is unused; a subclass override of initActors also runs from here.
	 */
	public ActorGroup(boolean flag) {
		initActors(0);
	}

	/** 分配n个空槽位 */
	public void initActors(int n) {
		count = 0;
		x = new int[n];
		y = new int[n];
		param = new int[n];
		type = new short[n];
		anim = new byte[n];
		frame = new byte[n];
		flipped = new boolean[n];
		removed = new boolean[n];
		hidden = new boolean[n];
		data = new short[n][10];
	}

	/** 加入一个角色: 先用已删除的槽位, 否则用下一个空的; 满了返回-1 */
	public final int add(int ax, int ay, short t, byte a, byte f, boolean flip,
			byte p, byte b1, byte b2, byte b3) {
		// Takes the first removed slot below count, else count itself. With capacity 3, count 3
		// and slot 1 removed, slot 1 is reused. With none removed, i reaches 3 and the method
		// returns -1.
		int i = 0;
		while (i < count && !removed[i]) {
			i++;
		}
		if (i == x.length) {
			return -1;
		}
		if (i == count) {
			count++;
		}
		x[i] = ax;
		y[i] = ay;
		type[i] = t;
		anim[i] = a;
		frame[i] = f;
		flipped[i] = flip;
		param[i] = p;
		removed[i] = false;
		hidden[i] = false;
		// A fresh array, so an array taken earlier from getData is not shared with the new actor.
		data[i] = new short[10];
		return i;
	}

	public final int getCount() {
		return count;
	}

	public final int getX(int i) {
		return x[i];
	}

	public final int getY(int i) {
		return y[i];
	}

	public final void setPosition(int i, int ax, int ay) {
		x[i] = ax;
		y[i] = ay;
	}

	public final void move(int i, int dx, int dy) {
		x[i] += dx;
		y[i] += dy;
	}

	public final short getType(int i) {
		return type[i];
	}

	public final boolean isFlipped(int i) {
		return flipped[i];
	}

	public final void setFlipped(int i, boolean flip) {
		flipped[i] = flip;
	}

	public final boolean isRemoved(int i) {
		return removed[i];
	}

	public final void setRemoved(int i, boolean flag) {
		removed[i] = flag;
	}

	public final int getParam(int i) {
		return param[i];
	}

	public final void setAnimation(int i, int a, int f) {
		anim[i] = (byte) a;
		frame[i] = (byte) f;
	}

	public final int getAnimation(int i) {
		return anim[i];
	}

	public final short[] getData(int i) {
		return data[i];
	}

	/** 下一帧动画, 并按动画的移动量朝面向移动 */
	public final void tick(int i) {
		short[] a = anims[type[i] * 25 + anim[i]];
		if (a != null) {
			// max(1, ...) keeps a zero frame count from dividing by zero. With 4 frames, frame 3
			// wraps to 0.
			frame[i] = (byte) ((frame[i] + 1) % Math.max(1, (int) a[0]));
			move(i, flipped[i] ? -a[1] : a[1], a[2]);
		}
	}

	public final int getBoxX(int i) {
		return mirror(i, types[type[i]][3], types[type[i]][5]);
	}

	public final int getBoxY(int i) {
		return types[type[i]][4];
	}

	public final int getBoxWidth(int i) {
		return types[type[i]][5];
	}

	public final int getBoxHeight(int i) {
		return types[type[i]][6];
	}

	public final int getHitX(int i) {
		return mirror(i, hit(i, 3), hit(i, 5));
	}

	public final int getHitY(int i) {
		return hit(i, 4);
	}

	public final int getHitWidth(int i) {
		return hit(i, 5);
	}

	public final int getHitHeight(int i) {
		return hit(i, 6);
	}

	/** 攻击框的一项, 没有攻击框为0 */
	private int hit(int i, int k) {
		short[] a = anims[type[i] * 25 + anim[i]];
		return a == null ? 0 : a[k];
	}

	/** 朝左时框的x左右翻转 */
	private int mirror(int i, int bx, int bw) {
		// Mirrors across the frame width. With width 32, box x 4 and box width 10, the flipped box
		// x is 18.
		return flipped[i] ? types[type[i]][1] - bx - bw : bx;
	}

	/** 绘制没有删除的可见角色, 图片按动画分列 */
	public final void paint(Graphics g) {
		for (int i = 0; i < count; i++) {
			short[] t = types[type[i]];
			if (removed[i] || hidden[i] || t == null) {
				continue;
			}
			// Images are cached by image number. A failed load skips this actor, and the load is
			// tried again on the next paint.
			Image img = (Image) images.get(new Integer(t[0]));
			if (img == null) {
				try {
					img = Image.createImage("/sprite" + t[0] + ".png");
				} catch (Exception e) {
					System.out.println("sprite image error " + t[0]);
					continue;
				}
				images.put(new Integer(t[0]), img);
			}
			int ax = Scene.toViewX(x[i]);
			int ay = Scene.toViewY(y[i]);
			// The image holds one frame-wide column per animation. A column past the image width
			// falls back to column 0.
			int col = anim[i] * t[1] < img.getWidth() ? anim[i] : 0;
			// Clips to the frame cell and then to the 176x208 screen, so shifting the image left
			// shows only that column.
			g.setClip(ax, ay, t[1], t[2]);
			g.clipRect(0, 0, 176, 208);
			g.drawImage(img, ax - col * t[1], ay, 0);
		}
		g.setClip(0, 0, 176, 208);
	}
}
