/*
 * Runs the game loop on its own thread: each pass takes the shared static scene, lets it update
 * with the keys pressed so far, then paints it at once and sleeps to fill a 70 ms frame. System
 * key events set bits in KeyState's pressed and held masks. hideNotify passes state 1 to the scene
 * when the canvas goes out of view.
 */
package cn.com.miremi;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameState;
import unnamed.KeyState;
import unnamed.MessageBox;
import unnamed.Screen;

// 全屏画布：一个线程每帧调用当前画面的 update 再重绘，按键记入 KeyState。
public final class GameCanvas extends Canvas implements Runnable {
	public static Screen scene;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public static void setScene(Screen screen) {
		scene = screen;
	}

	public static Screen getScene() {
		return scene;
	}

	// 弹出一个提示框，由当前画面的 update 推进并绘制。
	public static void addMessage(String text) {
		GameState.messageBox = new MessageBox(text);
		GameState.messageVisible = true;
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			Screen current = scene;
			if (current != null) {
				// 按键只属于看到它的那一帧；update 期间新到的按键留给下一帧。
				int seen = KeyState.pressedKeys;
				current.update();
				KeyState.pressedKeys &= ~seen;
			}
			repaint();
			serviceRepaints();
			// A frame whose work took 30 ms sleeps 40 ms; one that took 65 ms or more still sleeps
			// 10 ms.
			long wait = 70 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
				// An interrupt ends the loop and with it the thread.
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		Screen current = scene;
		if (current != null) {
			current.render(g);
		}
	}

	protected void keyPressed(int keyCode) {
		int mask = KeyState.keyToMask(keyCode);
		// A code that keyToMask gives 0 for is tried again as its game action.
		if (mask == 0) {
			mask = KeyState.keyToMask(getGameAction(keyCode));
		}
		KeyState.pressedKeys |= mask;
		KeyState.heldKeys |= mask;
	}

	protected void keyReleased(int keyCode) {
		int mask = KeyState.keyToMask(keyCode);
		if (mask == 0) {
			mask = KeyState.keyToMask(getGameAction(keyCode));
		}
		KeyState.heldKeys &= ~mask;
	}

	protected void hideNotify() {
		if (scene != null) {
			scene.setState(1);
		}
	}
}
