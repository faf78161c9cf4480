package cn.com.miremi;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import unnamed.GameState;
import unnamed.KeyState;
import unnamed.Loading;
import unnamed.LoadingScreen;
import unnamed.MapScene;
import unnamed.MenuScreen2;
import unnamed.Screen;

/** Starts the MIDlet once in a headless MicroEmulator and plays it through the canvas's keys. */
public final class Play {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, OK = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;
	/** The select key: the canvas maps it through getGameAction to FIRE, which '5' is not. */
	public static final int FIRE = -5;

	public interface Condition {
		boolean holds();
	}

	public static synchronized void start() {
		if (GameMIDlet.canvas != null) {
			return;
		}
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"cn.com.miremi.GameMIDlet" });
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return GameMIDlet.canvas != null && GameCanvas.scene != null;
			}
		});
	}

	public static void waitFor(String what, Condition c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	public static void waitForScreen(final Class type) {
		waitFor(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(GameCanvas.scene);
			}
		});
	}

	public static Screen screen() {
		return GameCanvas.scene;
	}

	/** Presses and releases a key, leaving the game a few ticks to take it. */
	public static void key(int code) {
		hold(code, 150);
		pause(150);
	}

	public static void hold(int code, int millis) {
		GameMIDlet.canvas.keyPressed(code);
		pause(millis);
		GameMIDlet.canvas.keyReleased(code);
	}

	public static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a field the game keeps private (a screen's page, a box's parsed text). */
	public static Object field(Object target, String name) {
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** From any screen to the title's menu, with no message, fight or shop left over. */
	public static void toTitle() {
		start();
		GameState.messageVisible = false;
		GameState.choiceMode = false;
		GameState.softkeyMode = false;
		GameState.shopOpen = false;
		GameState.inBattle = false;
		KeyState.clearKeys();
		GameCanvas.setScene(new LoadingScreen(new MenuScreen2(false)));
		waitForScreen(MenuScreen2.class);
		pause(150);
	}

	/** A new game from the title's first entry, on scene 0. */
	public static void newGame() {
		toTitle();
		key(OK);
		waitFor("the map of a new game", new Condition() {
			public boolean holds() {
				return GameCanvas.scene instanceof Loading && Loading.scene instanceof MapScene
						&& GameState.currentScene == 0 && GameState.player != null;
			}
		});
		pause(300);
	}

	/** Puts the hero on the tile below (x, y), facing up at it. */
	public static void standBelow(int x, int y) {
		GameState.player.setPosition(x, y + 1);
		GameState.player.direction = 2;
		pause(150);
	}

	/** The text of the open message box as the player reads it (tags replaced), or null. */
	public static String message() {
		if (!GameState.messageVisible || GameState.messageBox == null) {
			return null;
		}
		return new String((char[]) field(GameState.messageBox, "chars"));
	}

	public static void waitForMessage(final String part) {
		waitFor("a message with " + part, new Condition() {
			public boolean holds() {
				String m = message();
				return m != null && m.indexOf(part) >= 0;
			}
		});
		pause(150);
	}

	/** Pages through and closes the open message box (not a choice, nor the box that follows). */
	public static void closeMessage() {
		long end = System.currentTimeMillis() + 20000;
		Object box = GameState.messageBox;
		while (GameState.messageVisible && GameState.messageBox == box && !GameState.choiceMode
				&& !GameState.softkeyMode) {
			assertTrue("a message stays open", System.currentTimeMillis() < end);
			key(OK);
		}
		pause(150);
	}

	/** Holds a key until the condition holds. */
	public static void holdUntil(int code, String what, Condition c) {
		GameMIDlet.canvas.keyPressed(code);
		try {
			waitFor(what, c);
		} finally {
			GameMIDlet.canvas.keyReleased(code);
		}
		pause(100);
	}
}
