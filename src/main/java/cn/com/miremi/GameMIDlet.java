/*
 * Starts the game once: startApp builds the canvas, sound manager and save-slot list, shows the
 * splash scene and starts the canvas thread. A later startApp returns at once because canvas is
 * already set.
 */
package cn.com.miremi;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.Purchases;
import unnamed.ResourceManager;
import unnamed.SplashScene;

// 游戏入口：建立画布、声音和存档列表，然后显示闪屏。
public final class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	public static GameCanvas canvas;

	protected void startApp() {
		if (canvas != null) {
			return;
		}
		instance = this;
		canvas = new GameCanvas();
		GameState.sound = new ResourceManager();
		GameState.loadSaveSlots();
		Purchases.showBanner();
		GameCanvas.setScene(new SplashScene());
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (GameState.sound != null) {
			GameState.sound.close();
		}
	}

	/**
	 * Needs startApp to have run, since it uses instance; it closes the sound before telling the
	 * platform the MIDlet is destroyed.
	 */
	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
