import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets MicroEmulator's device up as its Headless launcher does, and drives a GameView by keys and frames. */
public class Phone {

	private static boolean ready;

	static synchronized void init() {
		// Set up once, because the device and MIDlet are static and shared by all tests.
		if (ready) {
			return;
		}
		EmulatorContext ctx = new EmulatorContext() {
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Phone.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		J2SEDevice device = new J2SEDevice();
		// The device is set before init.
		DeviceFactory.setDevice(device);
		device.init(ctx);
		// images are looked up beside the current MIDlet's class
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		});
		ready = true;
	}

	/** A fresh game canvas, with the logo and title passed: the main menu, keys counting. */
	static GameView menu() {
		init();
		GameView view = new GameView();
		// Skips the logo by starting on the title screen.
		view.screen = 1;
		press(view, Canvas.KEY_NUM5);
		// Five frames run out the menu's startDelay.
		frames(view, 5);
		return view;
	}

	static void press(GameView view, int key) {
		// Both calls come before any frame, so only pressedKey carries the tap into the next
		// frame.
		view.keyPressed(key);
		view.keyReleased(key);
	}

	static void frames(GameView view, int n) {
		for (int i = 0; i < n; i++) {
			view.frame();
		}
	}

	/** Holds a key for n frames. */
	static void hold(GameView view, int key, int n) {
		view.keyPressed(key);
		frames(view, n);
		view.keyReleased(key);
	}

	/** A new game on the given level, the hero landed and idle. */
	static GameView play(int level) {
		GameView view = Phone.menu();
		// 5 on row 0 starts a new game, then the level is replaced and reloaded.
		Phone.press(view, Canvas.KEY_NUM5);
		view.level = level;
		view.loadLevel();
		frames(view, 20);
		return view;
	}

	/** The first actor of a type in the level's group. */
	static int find(int type) {
		Npc items = GameView.normalItems;
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getType(i) == type) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the hero group holds a live actor of a type. */
	static boolean heroHas(int type) {
		// Starts at 1 because slot 0 is the hero.
		for (int i = 1; i < GameView.hero.getCount(); i++) {
			if (!GameView.hero.isRemoved(i) && GameView.hero.getType(i) == type) {
				return true;
			}
		}
		return false;
	}
}
