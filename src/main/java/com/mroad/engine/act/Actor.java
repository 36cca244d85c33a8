/*
 * Adds a per-slot speed to the slot arrays of ActorGroup. initActors sizes the speed arrays along
 * with the base arrays. updateActor first advances the animation, which can itself move the actor,
 * and then adds the speed.
 */
package com.mroad.engine.act;

/**
 * 主角用的角色组: 动作, 速度和可见
 */
public class Actor extends ActorGroup {

	protected int[] speedX, speedY;

	public Actor(boolean flag) {
		super(flag);
	}

	public void initActors(int n) {
		super.initActors(n);
		speedX = new int[n];
		speedY = new int[n];
	}

	public final int addActor(int ax, int ay, short t, byte a, byte f,
			boolean flip, byte p, byte b1, byte b2, byte b3) {
		return add(ax, ay, t, a, f, flip, p, b1, b2, b3);
	}

	public final void setVisible(int i, boolean flag) {
		hidden[i] = !flag;
	}

	public final void setAction(int i, int a, int f) {
		setAnimation(i, a, f);
	}

	public final int getAction(int i) {
		return getAnimation(i);
	}

	public final void setSpeed(int i, int sx, int sy) {
		speedX[i] = sx;
		speedY[i] = sy;
	}

	public final int getSpeedX(int i) {
		return speedX[i];
	}

	public final int getSpeedY(int i) {
		return speedY[i];
	}

	/** 动画走一帧, 再按速度移动 */
	public final void updateActor(int i) {
		tick(i);
		move(i, speedX[i], speedY[i]);
	}

	/** 前沿相对x的偏移, 泡泡从这里吐出 */
	public final int getFrontOffset(int i) {
		// The box x is already mirrored when the actor is flipped, so the front is the left edge
		// when flipped and the right edge otherwise.
		return isFlipped(i) ? getBoxX(i) : getBoxX(i) + getBoxWidth(i);
	}
}
