/*
 * Plays the two levels through key presses and frames, checking the hero's three forms and the
 * items and monsters they meet. Positions are set directly to reach each feature; the expected
 * numbers follow from the speeds keys() sets, such as 3 px per walking frame, and from the level
 * layouts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {

	static Player2 hero() {
		return GameView.hero;
	}

	/** The ground of both levels: the hero stands at y 167, monsters at 176, items at 180. */
	static final int GROUND = 167;

	@Test
	public void newGameLoadsLevelOneIntoTheGroups() {
		GameView view = Phone.play(1);
		assertEquals(24, hero().getX(0));
		assertEquals(GROUND, hero().getY(0));
		assertEquals(0, Player2.subState);
		// Type 124 actors go to weatherItems; level 1 has no type 123.
		assertEquals(4, GameView.weatherItems.getCount());
		assertEquals(124, GameView.weatherItems.getType(0));
		assertEquals(0, GameView.altWeatherItems.getCount());
		// the fourth hint sign
		assertEquals(120, GameView.normalItems.getType(10));
		assertEquals(4, GameView.normalItems.getParam(10));
		// the whole screen draws
		view.paint(Image.createImage(176, 220).getGraphics());
	}

	@Test
	public void liquidWalksJumpsAndIsStoppedByAStep() {
		GameView view = Phone.play(1);
		// Four walking frames at 3 px: 24 to 36.
		Phone.hold(view, Canvas.KEY_NUM6, 4);
		int x = hero().getX(0);
		assertEquals(36, x);
		assertEquals(1, Player2.subState);
		// With 6 released, the walk ends at sub state 0.
		view.frame();
		assertEquals(0, Player2.subState);
		// One frame of 4 flips the hero and moves it 3 px back, to 33.
		Phone.hold(view, Canvas.KEY_NUM4, 1);
		assertTrue(hero().isFlipped(0));
		assertEquals(33, hero().getX(0));
		view.frame();
		// A tap between frames still counts through pressedKey; the jump rises 6 px in its first
		// frame and locks new actions.
		Phone.press(view, Canvas.KEY_NUM2);
		view.frame();
		assertEquals(3, Player2.subState);
		assertEquals(GROUND - 6, hero().getY(0));
		assertTrue(GameView.actionLocked);
		// After landing the hero is idle on the ground again.
		Phone.frames(view, 40);
		assertEquals(GROUND, hero().getY(0));
		assertEquals(0, Player2.subState);
		// 6 held while 2 is tapped: a jump forward
		x = hero().getX(0);
		// Holding 6 gives held = 3 while airborne, so the jump also moves 3 px forward.
		view.keyPressed(Canvas.KEY_NUM6);
		Phone.press(view, Canvas.KEY_NUM2);
		view.frame();
		view.keyReleased(Canvas.KEY_NUM6);
		assertEquals(3, Player2.subState);
		assertEquals(x + 3, hero().getX(0));
		assertFalse(hero().isFlipped(0));
		Phone.frames(view, 40);
		// the raised ground at x 160 stops a walk
		hero().setPosition(0, 130, GROUND);
		// Ten frames bring the hero up to the step; ten more gain nothing.
		Phone.hold(view, Canvas.KEY_NUM6, 10);
		x = hero().getX(0);
		Phone.hold(view, Canvas.KEY_NUM6, 10);
		assertEquals(x, hero().getX(0));
		assertTrue(x < 160);
		// so does the map's left edge
		hero().setPosition(0, 6, GROUND);
		Phone.hold(view, Canvas.KEY_NUM4, 10);
		x = hero().getX(0);
		Phone.hold(view, Canvas.KEY_NUM4, 1);
		assertEquals(x, hero().getX(0));
		assertTrue(x <= 0);
	}

	@Test
	public void spitNeedsABubbleAndFreezesAFireMonsterThatTurnsTheDropToGas() {
		GameView view = Phone.play(1);
		// With no bubbles, 5 spawns no bubble actor 118.
		hero().setPosition(0, 470, GROUND);
		Phone.press(view, Canvas.KEY_NUM5);
		Phone.frames(view, 12);
		assertFalse(Phone.heroHas(118));
		int monster = Phone.find(105);
		// The monster is moved within reach of the spit.
		GameView.normalItems.setPosition(monster, 520, 176);
		GameView.bubbles = 1;
		Phone.press(view, Canvas.KEY_NUM5);
		Phone.frames(view, 9);
		// The spit uses the bubble and blocks firing until the bubble reaches the monster.
		assertTrue(Phone.heroHas(118));
		assertEquals(0, GameView.bubbles);
		assertFalse(hero().canFire);
		Phone.frames(view, 5);
		// State 4 is the frozen monster, and firing is allowed again.
		assertEquals(4, GameView.normalItems.getState(monster));
		assertTrue(hero().canFire);
		int x = GameView.normalItems.getX(monster);
		// Walking into the frozen fire monster does not push it, turns the hero to gas with
		// formOffset -24, and costs no life.
		Phone.hold(view, Canvas.KEY_NUM6, 20);
		assertEquals(x, GameView.normalItems.getX(monster));
		assertEquals(2, hero().state);
		assertEquals(-24, GameView.formOffset);
		assertEquals(3, GameView.lives);
		// gas rises, 8 sinks, and on the ground it is liquid again
		int y = hero().getY(0);
		// Gas rises 2 px a frame: 5 frames give y - 10.
		Phone.frames(view, 5);
		assertEquals(5, Player2.subState);
		assertEquals(y - 10, hero().getY(0));
		hero().setPosition(0, 600, 100);
		// Sinking with 8 until contact turns the gas back to liquid.
		Phone.hold(view, Canvas.KEY_NUM8, 30);
		assertEquals(0, hero().state);
		assertEquals(0, GameView.formOffset);
		// a drop that jumps onto the frozen monster can steer the gas too
		hero().setPosition(0, x + 70, GROUND);
		view.frame();
		// Jumping left onto the frozen monster turns the drop to gas, and 8 then sinks it (sub
		// state 6).
		view.keyPressed(Canvas.KEY_NUM4);
		Phone.press(view, Canvas.KEY_NUM2);
		Phone.frames(view, 24);
		view.keyReleased(Canvas.KEY_NUM4);
		assertEquals(2, hero().state);
		Phone.hold(view, Canvas.KEY_NUM8, 2);
		assertEquals(6, Player2.subState);
	}

	@Test
	public void gasDriftsAndShootsLightningFromTheToGasItem() {
		GameView view = Phone.play(1);
		// The item at 596 turns the drop to gas on touch, and the gas starts rising.
		hero().setPosition(0, 596, GROUND);
		view.frame();
		assertEquals(2, hero().state);
		assertEquals(5, Player2.subState);
		// Three frames of 4 drift 3 px each: 596 - 9.
		Phone.hold(view, Canvas.KEY_NUM4, 3);
		assertEquals(1, Player2.subState);
		assertEquals(596 - 9, hero().getX(0));
		view.frame();
		assertEquals(5, Player2.subState);
		// 5 fires the lightning, whose hit box is 64 px high.
		Phone.press(view, Canvas.KEY_NUM5);
		view.frame();
		assertEquals(4, Player2.subState);
		assertEquals(64, hero().getHitHeight(0));
		Phone.frames(view, 9);
		assertEquals(0, Player2.subState);
		view.frame();
		assertEquals(5, Player2.subState);
		// the item comes back about 150 frames after it was taken
		int item = Phone.find(113);
		assertTrue(GameView.normalItems.isRemoved(item));
		hero().setPosition(0, 24, GROUND);
		// Together with the earlier frames, 125 frames are not enough and 15 more pass the
		// 150-frame return.
		Phone.frames(view, 125);
		assertTrue(GameView.normalItems.isRemoved(item));
		Phone.frames(view, 15);
		assertFalse(GameView.normalItems.isRemoved(item));
	}

	@Test
	public void frozenColdMonsterTurnsTheDropToIceThatSlidesSpinsAndBreaksBlocks() {
		// Level 2 has the cold monster 108.
		GameView view = Phone.play(2);
		hero().setPosition(0, 290, GROUND);
		int monster = Phone.find(108);
		GameView.normalItems.setPosition(monster, 336, 176);
		GameView.bubbles = 1;
		Phone.press(view, Canvas.KEY_NUM5);
		Phone.frames(view, 12);
		assertEquals(4, GameView.normalItems.getState(monster));
		// Walking into the frozen cold monster turns the drop to ice, formOffset 24.
		Phone.hold(view, Canvas.KEY_NUM6, 12);
		assertEquals(1, hero().state);
		assertEquals(24, GameView.formOffset);
		// ice cannot jump
		hero().setPosition(0, 120, GROUND);
		Phone.frames(view, 25);
		// Solid has no jump case, so 2 leaves the hero on the ground.
		Phone.press(view, Canvas.KEY_NUM2);
		view.frame();
		assertEquals(GROUND, hero().getY(0));
		// it slides, faster after four frames, and stops through sub state 12
		Phone.hold(view, Canvas.KEY_NUM6, 6);
		// After six frames the slide is sub state 11 at speed 4; on release it passes through 12
		// for one frame before 0.
		assertEquals(11, Player2.subState);
		assertEquals(4, hero().getSpeedX(0));
		view.frame();
		assertEquals(12, Player2.subState);
		view.frame();
		assertEquals(0, Player2.subState);
		// the forward spin breaks the stone blocks
		hero().setPosition(0, 160, GROUND);
		view.frame();
		// One spin frame removes both stone blocks 121 and 122.
		Phone.press(view, Canvas.KEY_NUM5);
		view.frame();
		assertTrue(GameView.normalItems.isRemoved(Phone.find(121)));
		assertTrue(GameView.normalItems.isRemoved(Phone.find(122)));
	}

	@Test
	public void aSubStateTheNewFormHasNoCaseForCountsAsIdle() {
		GameView view = Phone.play(2);
		// Solid has no case for sub state 5, so keys() turns it into idle 0.
		hero().state = 1;
		Player2.subState = 5;
		view.frame();
		assertEquals(0, Player2.subState);
		assertEquals(12, hero().getAction(0));
	}

	@Test
	public void bubblesAreCappedAtFiveAndLivesGrow() {
		GameView view = Phone.play(1);
		int bubble = Phone.find(112);
		// At 5 bubbles the bubble item 112 is left in place; at 4 it is taken and the count
		// reaches 5.
		GameView.bubbles = 5;
		hero().setPosition(0, 76, GROUND);
		view.frame();
		assertFalse(GameView.normalItems.isRemoved(bubble));
		GameView.bubbles = 4;
		view.frame();
		assertTrue(GameView.normalItems.isRemoved(bubble));
		assertEquals(5, GameView.bubbles);
		// the life item on the platform over the poison
		hero().setPosition(0, 396, 136);
		view.frame();
		assertEquals(4, GameView.lives);
		// The life item raises lives to 4, and the hero stands on platform 102 above the poison,
		// so ten more frames do not kill it.
		assertEquals(Phone.find(102), GameView.normalItems.standingOn);
		Phone.frames(view, 10);
		assertFalse(hero().dead);
	}

	@Test
	public void hintSignsShowTheirTipAndScrollIt() {
		GameView view = Phone.play(1);
		// a two-line tip stays
		hero().setPosition(0, 464, GROUND);
		view.frame();
		assertEquals(3, GameView.textIndex);
		assertEquals(10, GameView.hintIndex);
		// Tip 3 fits in two lines, so dialogTextY stays at 31.
		Phone.frames(view, 20);
		assertEquals(31, GameView.dialogTextY);
		hero().setPosition(0, 510, GROUND);
		view.frame();
		// a three-line tip scrolls one line up
		hero().setPosition(0, 560, GROUND);
		view.frame();
		assertEquals(4, GameView.textIndex);
		Phone.frames(view, 20);
		// Tip 4 needs a third line, so it moves up once to 16 and stays there.
		assertEquals(31 - 15, GameView.dialogTextY);
		Phone.frames(view, 20);
		assertEquals(31 - 15, GameView.dialogTextY);
		// Walking away clears hintIndex and puts dialogTextY back at 31.
		hero().setPosition(0, 700, GROUND);
		view.frame();
		assertEquals(-1, GameView.hintIndex);
		assertEquals(31, GameView.dialogTextY);
	}

	@Test
	public void spikesHurtOnceUntilTheLockClearsAndTheLastLifeEndsTheGame() {
		GameView view = Phone.play(1);
		// Spikes cost one life, set sub state 5 and lock the hero against further hits.
		hero().setPosition(0, 318, GROUND);
		view.frame();
		assertEquals(2, GameView.lives);
		assertEquals(5, Player2.subState);
		assertTrue(Player2.locked);
		// 20 frames later the lock has ended without another loss.
		Phone.frames(view, 20);
		assertEquals(2, GameView.lives);
		assertFalse(Player2.locked);
		GameView.lives = 1;
		// The next spike hit on the last life kills the hero.
		view.frame();
		assertTrue(hero().dead);
		assertEquals(0, GameView.lives);
		// The dead hero is held in sub state 13 with action 24.
		Phone.frames(view, 2);
		assertEquals(13, Player2.subState);
		assertEquals(24, hero().getAction(0));
		assertNull(view.endText);
		// endText appears when endTimer reaches 15.
		Phone.frames(view, 13);
		assertNotNull(view.endText);
		// Past 50 the game returns to the menu with nothing left to continue.
		Phone.frames(view, 40);
		assertEquals(2, view.screen);
		assertFalse(view.inGame);
	}

	@Test
	public void aMonstersAttackOnTheLastLifeEndsTheGame() {
		GameView view = Phone.play(1);
		GameView.lives = 1;
		// The monster near x 240 reaches the hero within 16 frames.
		hero().setPosition(0, 240, GROUND);
		Phone.frames(view, 16);
		assertEquals(0, GameView.lives);
		assertTrue(hero().dead);
	}

	@Test
	public void poisonGroundKillsAtOnce() {
		GameView view = Phone.play(1);
		// Poison kills at once without taking a life.
		hero().setPosition(0, 400, GROUND);
		view.frame();
		assertTrue(hero().dead);
		assertEquals(3, GameView.lives);
	}
}
