package cn.com.miremi;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

import unnamed.Screen;

/** Starts the MIDlet once in a headless MicroEmulator and plays it through the canvas's keys. */
public final class Play {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, OK = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

	public interface Condition {
		boolean holds();
	}

	public static synchronized void start() {
		if (GameMIDlet.canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
					"cn.com.miremi.GameMIDlet" });
		}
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
}
