/*
 * Runs the in-game play screen. The constructor resets shared game state and, for a new game,
 * queues the database start scene. initialize then restores a save or calls loadScene, and update
 * and render drive the shared static scene each frame. When currentScene stops matching
 * pendingScene, update swaps in a fresh Loading wrapped in a LoadingScreen, which loads the
 * pending scene. State 0 plays the scene and state 1 shows a pause box.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.miremi.GameCanvas;

// Top-level game screen containing the menu, the active scene and the pause overlay.
public final class Loading implements Screen {
	private int state;
	/**
	 * While fadeDone is false, render covers the drawn scene with black and counts frames here;
	 * the sixth frame sets fadeDone, so a new scene appears after six black frames.
	 */
	private int fadeTimer;
	private boolean fadeDone;
	boolean fromSave;
	public static Scene scene;
	public GameMenuScreen menu;
	/**
	 * loadScene raises this through 0, 5 and 10 while reading, and getLoadProgress reports it to
	 * the loading screen.
	 */
	public static int loadProgress;

	/**
	 * 构造函数：初始化游戏屏幕
	 */
	public Loading(final boolean b, final boolean fromSave) {
		System.out.println("[GameScreen.Constructor(boolean, boolean)]");
		this.fromSave = fromSave;
		new GameDatabase();
		GameDatabase.initGameState();
		// A loaded save supplies its own scene and position, so these start values are only taken
		// for a new game.
		if (!this.fromSave) {
			GameState.currentScene = -1;
			GameState.pendingScene = GameDatabase.header.startScene;
			GameState.startX = GameDatabase.header.startX;
			GameState.startY = GameDatabase.header.startY;
			GameState.startDirection = GameDatabase.header.startDir;
		}
		ImageBank.initArrays();
	}


	/**
	 * 无参构造函数
	 */
	public Loading() {
		System.out.println("[GameScreen.Constructor()]");
		Loading.scene = null;
		this.fromSave = false;
	}

	/**
	 * The stream holds a music flag, track id, volume and scene-type byte, followed by the data
	 * the chosen scene's constructor reads. Any exception is only logged.
	 */
	public static void loadScene(final int sceneId) {
		Loading.loadProgress = 0;
		try {
			final DataInputStream dataInputStream = new DataInputStream(Loading.class.getResourceAsStream("/screen/s_d_screen" + sceneId));
			System.out.println("[GameScreen.initScene()] 初始化场景" + sceneId);
			final boolean setsMusic = dataInputStream.readBoolean();
			final int trackId = dataInputStream.readInt();
			final int volume = dataInputStream.readInt();
			Loading.loadProgress = 5;
			// Track -1 stops the music; a different track restarts playback at the new volume; the
			// same track only has its volume changed, e.g. playing 3 at 50 with the file saying 3
			// and 80 calls setVolume(80).
			if (setsMusic) {
				if (trackId == -1) {
					GameState.sound.stop();
					GameState.sound.close();
				}
				else if (GameState.sound.trackId != trackId) {
					GameState.sound.stop();
					GameState.sound.close();
					GameState.sound.playBgm(trackId, volume);
				}
				else if (GameState.sound.volume != volume) {
					GameState.sound.setVolume(volume);
				}
				GameState.sound.trackId = trackId;
				GameState.sound.volume = volume;
			}
			Loading.loadProgress = 10;
			// Type 0 builds a map scene and 1 an intro scene; any other value leaves scene null.
			switch (GameState.sceneType = dataInputStream.readByte()) {
			case 0: {
				Loading.scene = null;
				Loading.scene = new MapScene(dataInputStream);
				break;
			}
			case 1: {
				Loading.scene = null;
				Loading.scene = new IntroScene(dataInputStream);
				break;
			}
			}
			dataInputStream.close();
		}
		catch (Exception ex) {
			System.out.println("readMap exception");
		}
		// This runs even after a failed read, so update does not request the same scene again.
		GameState.currentScene = GameState.pendingScene;
	}

	@Override
	public final void render(final Graphics graphics) {
		switch (this.state) {
		case 0: {
			graphics.setFont(Fonts.font);
			// Draws the scene into a 240x320 offscreen image kept in FrameData2.image, then queues
			// a fade screen over the current one.
			if (GameState.shopOpen) {
				final Graphics snapshotGraphics = (FrameData2.image = Image.createImage(240, 320)).getGraphics();
				Loading.scene.draw(snapshotGraphics);
				GameCanvas.setScene(new LoadingScreen(new FadeScene(GameCanvas.getScene())));
			}
			Loading.scene.draw(graphics);
			if (GameState.messageVisible) {
				GameState.messageBox.paint(graphics);
			}
			if (this.fadeDone) {
				break;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			if (++this.fadeTimer <= 5) {
				break;
			}
			this.fadeTimer = 0;
			this.fadeDone = true;
			break;
		}
		case 1: {
			graphics.setColor(0);
			graphics.fillRect(0, 110, 240, 100);
			graphics.setColor(16711680);
			graphics.drawString("游戏暂停", 120, 145, 17);
			graphics.drawString("按任意键继续", 120, 175, 17);
			break;
		}
		}
		// Soft-key labels sit in the bottom corners (anchor 36 is bottom-left, 40 bottom-right)
		// and are hidden while paused or when controls are disabled.
		graphics.setColor(16711680);
		if (GameState.controlsEnabled && this.state != 1) {
			graphics.drawString("商店", 0, 320, 36);
			graphics.drawString("菜单", 240, 320, 40);
		}
	}

	@Override
	public final void update() {
		if (GameState.musicOn) {
			GameState.sound.setVolume(GameState.sound.volume);
		}
		else {
			GameState.sound.stop();
		}
		switch (this.state) {
		case 0: {
			if (GameState.messageVisible) {
				GameState.messageBox.update();
			}
			scene.update();
			// On a scene change the image arrays and the canvas scene are released before the
			// replacement screen is built, and the rest of this frame is skipped.
			if (GameState.currentScene != GameState.pendingScene) {
				ImageBank.initArrays();
				GameCanvas.scene = null;
				System.gc();
				GameCanvas.setScene(new LoadingScreen(new Loading()));
				this.fadeDone = false;
				return;
			}
			break;
		}
		case 1: {
			if (KeyState.pressedKeys != 0) {
				this.state = 0;
			}
			break;
		}
		}
	}

	@Override
	public final void setState(final int state) {
		this.state = state;
	}

	@Override
	public final void initialize() {
		System.out.println("[GameScreen.initialize()]");
		Loading.loadProgress = 0;
		// The menu is built only after the scene or save is loaded, and Player opens it through
		// this field.
		if (this.fromSave) {
			GameState.loadGame(GameState.selectedSlot);
		}
		else {
			loadScene(GameState.pendingScene);
		}
		this.menu = new GameMenuScreen(this);
		this.menu.loadAssets();
	}

	@Override
	public final int getLoadProgress() {
		return Loading.loadProgress;
	}
}
