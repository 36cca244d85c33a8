/*
 * Drives whole levels through Phone: reaching the goal, wiping to the next level or to the closing
 * line, and the pause menu's continue, restart, music and exit rows. Tests read static state on
 * GameView and Player2 directly, so each one starts from Phone.play, which reloads the level and
 * lets the hero land.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelTest {

	static final int SOFT_LEFT = -6;

	static Player2 hero() {
		return GameView.hero;
	}

	/** Puts the hero at the level's goal at x 920. */
	static void reachGoal(GameView view) {
		// At 916 the hero touches the goal; the warp is flagged in that frame, and the wipe must
		// start within ten more.
		hero().setPosition(0, 916, 167);
		view.frame();
		assertTrue(Player2.pendingWarp);
		for (int i = 0; i < 10 && !GameView.wipeOut; i++) {
			view.frame();
		}
		assertTrue(GameView.wipeOut);
	}

	@Test
	public void theGoalWipesIntoTheNextLevelKeepingLivesAndBubbles() {
		GameView view = Phone.play(1);
		GameView.lives = 2;
		GameView.bubbles = 4;
		reachGoal(view);
		// One wipe frame closes the bars by 8, from 88 to 80.
		view.frame();
		assertEquals(8, Player2.subState);
		assertEquals(80, hero().gapWidth);
		// Painting mid-wipe draws the closing bars.
		view.paint(Image.createImage(176, 220).getGraphics());
		// Ten more frames close the bars from 80 to 0 and load level 2, where gapWidth starts
		// again at 0.
		Phone.frames(view, 10);
		assertEquals(2, view.level);
		assertFalse(GameView.wipeOut);
		assertFalse(Player2.pendingWarp);
		assertEquals(24, hero().getX(0));
		assertEquals(0, hero().gapWidth);
		assertEquals(2, GameView.lives);
		assertEquals(4, GameView.bubbles);
		// 11 frames of play open the bars 8 px each, back to 88.
		Phone.frames(view, 11);
		assertEquals(88, hero().gapWidth);
	}

	@Test
	public void theLastGoalShowsTheClosingLineThenTheMenu() {
		GameView view = Phone.play(2);
		reachGoal(view);
		// 11 frames close the bars; level 2 is the last, so the closing line shows instead of a
		// load.
		Phone.frames(view, 11);
		assertEquals(2, view.level);
		assertEquals("恭喜通关！", view.endText);
		// endTimer starts at 15 and passes 50 after 36 more frames.
		Phone.frames(view, 36);
		assertEquals(2, view.screen);
		assertEquals(0, WaterRenderer.state);
	}

	@Test
	public void eitherSoftKeyPausesAndResumes() {
		GameView view = Phone.play(1);
		Phone.press(view, -7);
		assertTrue(hero().paused);
		// Held keys are not recorded while paused, and play() is skipped, so the hero stays at 24.
		Phone.hold(view, Canvas.KEY_NUM6, 5);
		assertEquals(24, hero().getX(0));
		Phone.press(view, SOFT_LEFT);
		assertFalse(hero().paused);
		// Pausing again and pressing 5 on the first row continues the game.
		Phone.press(view, SOFT_LEFT);
		Phone.press(view, Canvas.KEY_NUM5);
		assertFalse(hero().paused);
	}

	@Test
	public void pauseRestartsTheLevel() {
		GameView view = Phone.play(1);
		Phone.hold(view, Canvas.KEY_NUM6, 5);
		Phone.press(view, SOFT_LEFT);
		// 8 moves the cursor from continue to restart.
		Phone.press(view, Canvas.KEY_NUM8);
		Phone.press(view, Canvas.KEY_NUM5);
		assertFalse(hero().paused);
		assertEquals(24, hero().getX(0));
		assertEquals(1, view.level);
	}

	@Test
	public void pauseSwitchesMusic() {
		GameView view = Phone.play(1);
		GameView.musicOn = true;
		Phone.press(view, SOFT_LEFT);
		// Two steps up from row 0 wrap to 3 and then 2, the music row; toggling music keeps the
		// game paused.
		Phone.press(view, Canvas.KEY_NUM2);
		Phone.press(view, Canvas.KEY_NUM2);
		Phone.press(view, Canvas.KEY_NUM5);
		assertFalse(GameView.musicOn);
		assertTrue(hero().paused);
	}

	@Test
	public void pauseLeavesForTheMenuAndContinueComesBack() {
		GameView view = Phone.play(1);
		Phone.hold(view, Canvas.KEY_NUM6, 5);
		int x = hero().getX(0);
		Phone.press(view, SOFT_LEFT);
		// One step up from row 0 wraps to row 3, which leaves for the main menu.
		Phone.press(view, Canvas.KEY_NUM2);
		Phone.press(view, Canvas.KEY_NUM5);
		assertEquals(2, view.screen);
		// Five frames let startDelay run out so menu keys count.
		Phone.frames(view, 5);
		// 8 moves to Continue, which resumes the paused level where it was.
		Phone.press(view, Canvas.KEY_NUM8);
		Phone.press(view, Canvas.KEY_NUM5);
		assertEquals(3, view.screen);
		assertFalse(hero().paused);
		assertEquals(x, hero().getX(0));
		assertNull(view.endText);
		// a new game forgets it
		Phone.press(view, SOFT_LEFT);
		// Leaving again and pressing 5 on row 0 starts a new game from x 24 and clears inGame.
		Phone.press(view, Canvas.KEY_NUM2);
		Phone.press(view, Canvas.KEY_NUM5);
		Phone.frames(view, 5);
		Phone.press(view, Canvas.KEY_NUM5);
		assertEquals(24, hero().getX(0));
		assertFalse(view.inGame);
	}

	@Test
	public void theFiveThatContinuesDoesNothingInPlay() {
		GameView view = Phone.play(1);
		GameView.bubbles = 1;
		Phone.press(view, SOFT_LEFT);
		Phone.press(view, Canvas.KEY_NUM2);
		Phone.press(view, Canvas.KEY_NUM5);
		Phone.frames(view, 5);
		Phone.press(view, Canvas.KEY_NUM8);
		// The 5 that picks Continue arrives while screen is 2, so it is not recorded as held, and
		// the resumed hero neither spits nor uses the bubble.
		Phone.hold(view, Canvas.KEY_NUM5, 1);
		Phone.frames(view, 10);
		assertEquals(3, view.screen);
		assertEquals(0, Player2.subState);
		assertEquals(1, GameView.bubbles);
	}
}
