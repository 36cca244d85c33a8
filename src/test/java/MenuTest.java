/*
 * Walks the canvas from logo through title to the main menu and through each menu row:
 * wrap-around, new game, continue, options, help scrolling, about and exit. Frames are driven by
 * hand, and pick presses 8 the given number of times from the top row before choosing with 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest {

	static final int SOFT_RIGHT = -7;

	static GameView pick(int row) {
		GameView view = Phone.menu();
		for (int i = 0; i < row; i++) {
			Phone.press(view, Canvas.KEY_NUM8);
		}
		Phone.press(view, Canvas.KEY_NUM5);
		return view;
	}

	@Test
	public void logoThenTitleThenMenuSlidingIn() {
		Phone.init();
		GameView view = new GameView();
		Graphics g = Image.createImage(176, 220).getGraphics();
		// The test expects the logo to last until the 80th frame, painting before each one.
		for (int i = 0; i < 79; i++) {
			view.paint(g);
			view.frame();
		}
		assertEquals(0, view.screen);
		view.paint(g);
		view.frame();
		assertEquals(1, view.screen);
		// On the title only 5 does anything.
		Phone.press(view, Canvas.KEY_NUM8);
		assertEquals(1, view.screen);
		Phone.press(view, Canvas.KEY_NUM5);
		assertEquals(2, view.screen);
		assertEquals(-44, view.renderer.logoY);
		// keys count only after startDelay frames
		Phone.press(view, Canvas.KEY_NUM8);
		assertEquals(0, WaterRenderer.menuIndex);
		// 11 frames finish both slides: logoY needs 44 / 4 steps and bottomY 64 / 8.
		Phone.frames(view, 11);
		view.paint(g);
		assertEquals(0, view.renderer.logoY);
		assertEquals(156, view.renderer.bottomY);
		Phone.press(view, Canvas.KEY_NUM8);
		assertEquals(1, WaterRenderer.menuIndex);
	}

	@Test
	public void menuRowsWrapAround() {
		GameView view = Phone.menu();
		// Up from the first row wraps to the last, and down from the last back to 0.
		Phone.press(view, Canvas.KEY_NUM2);
		assertEquals(5, WaterRenderer.menuIndex);
		Phone.press(view, Canvas.KEY_NUM8);
		assertEquals(0, WaterRenderer.menuIndex);
	}

	@Test
	public void newGameStartsLevelOne() {
		GameView view = pick(0);
		assertEquals(3, view.screen);
		assertEquals(1, view.level);
		assertEquals(3, GameView.lives);
		assertEquals(0, GameView.bubbles);
	}

	@Test
	public void continueWithNoGameStartsANewOne() {
		// Continue with no game left through the pause menu starts level 1.
		GameView view = pick(1);
		assertEquals(3, view.screen);
		assertEquals(1, view.level);
	}

	@Test
	public void optionsSwitchMusicAndGoBack() {
		GameView view = pick(2);
		assertEquals(40, WaterRenderer.state);
		// 6 turns music off and 4 on; the right soft key returns to the menu.
		Phone.press(view, Canvas.KEY_NUM6);
		assertFalse(GameView.musicOn);
		Phone.press(view, Canvas.KEY_NUM4);
		assertTrue(GameView.musicOn);
		Phone.press(view, SOFT_RIGHT);
		assertEquals(0, WaterRenderer.state);
	}

	@Test
	public void helpScrollsWithinTheTextAndGoesBack() {
		GameView view = pick(3);
		assertEquals(20, WaterRenderer.state);
		// At 45, the top, the text does not scroll further.
		Phone.press(view, Canvas.KEY_NUM2);
		assertEquals(45, view.renderer.helpTextY);
		// Twenty presses of 8 stop after 8 steps, at 45 - 8 * 18.
		for (int i = 0; i < 20; i++) {
			Phone.press(view, Canvas.KEY_NUM8);
		}
		// 16 lines of text, 8 shown
		assertEquals(45 - 8 * 18, view.renderer.helpTextY);
		Phone.press(view, Canvas.KEY_NUM2);
		assertEquals(45 - 7 * 18, view.renderer.helpTextY);
		Phone.press(view, SOFT_RIGHT);
		assertEquals(0, WaterRenderer.state);
	}

	@Test
	public void aboutGoesBack() {
		GameView view = pick(4);
		assertEquals(30, WaterRenderer.state);
		// Only the right soft key leaves a submenu; 5 is ignored.
		Phone.press(view, Canvas.KEY_NUM5);
		assertEquals(30, WaterRenderer.state);
		Phone.press(view, SOFT_RIGHT);
		assertEquals(0, WaterRenderer.state);
	}

	@Test
	public void exitEndsTheMidlet() {
		final boolean[] destroyed = { false };
		// A proxy emulator records a call to notifyDestroyed and returns null for every call.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						destroyed[0] |= m.getName().equals("notifyDestroyed");
						return null;
					}
				}));
		Phone.init();
		// A Water instance exists before the exit row calls Water.shutdown.
		new Water();
		pick(5);
		assertTrue(destroyed[0]);
	}
}
