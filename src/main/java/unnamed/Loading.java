package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.miremi.GameCanvas;

// Top-level game screen containing the menu, the active scene and the pause overlay.
public final class Loading implements Screen {
	private int state;
	private int fadeTimer;
	private boolean fadeDone;
	boolean fromSave;
	public static Scene scene;
	public GameMenuScreen menu;
	public static int loadProgress;

	/**
	 * 构造函数：初始化游戏屏幕
	 */
	public Loading(final boolean b, final boolean fromSave) {
		System.out.println("[GameScreen.Constructor(boolean, boolean)]");
		this.fromSave = fromSave;
		new GameDatabase();
		GameDatabase.initGameState();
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

	public static void loadScene(final int n) {
		Loading.loadProgress = 0;
		try {
			final DataInputStream dataInputStream = new DataInputStream(Loading.class.getResourceAsStream("/screen/s_d_screen" + n));
			System.out.println("[GameScreen.initScene()] 初始化场景" + n);
			final boolean boolean1 = dataInputStream.readBoolean();
			final int n2 = dataInputStream.readInt();
			final int n3 = dataInputStream.readInt();
			Loading.loadProgress = 5;
			if (boolean1) {
				if (n2 == -1) {
					GameState.sound.stop();
					GameState.sound.close();
				}
				else if (GameState.sound.trackId != n2) {
					GameState.sound.stop();
					GameState.sound.close();
					GameState.sound.playBgm(n2, n3);
				}
				else if (GameState.sound.volume != n3) {
					GameState.sound.setVolume(n3);
				}
				GameState.sound.trackId = n2;
				GameState.sound.volume = n3;
			}
			Loading.loadProgress = 10;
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
		GameState.currentScene = GameState.pendingScene;
	}

	@Override
	public final void render(final Graphics graphics) {
		switch (this.state) {
		case 0: {
			final Graphics graphics2 = graphics;
			final Loading loading = this;
			graphics2.setFont(Fonts.font);
			if (GameState.shopOpen) {
				final Graphics graphics3 = (FrameData2.image = Image.createImage(240, 320)).getGraphics();
				Loading.scene.draw(graphics3);
				final FadeScene fadeScene = new FadeScene(GameCanvas.getScene());
				GameCanvas.setScene(new LoadingScreen(fadeScene));
			}
			loading.scene.draw(graphics2);
			if (GameState.messageVisible) {
				GameState.messageBox.paint(graphics2);
			}
			if (loading.fadeDone) {
				break;
			}
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 240, 320);
			if (++loading.fadeTimer <= 5) {
				break;
			}
			loading.fadeTimer = 0;
			loading.fadeDone = true;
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
			final Loading loading = this;
			if (GameState.messageVisible) {
				GameState.messageBox.update();
			}
			scene.update();
			final Loading loading2 = loading;
			if (GameState.currentScene != GameState.pendingScene) {
				ImageBank.initArrays();
				GameCanvas.scene = null;
				System.gc();
				GameCanvas.setScene(new LoadingScreen(new Loading()));
				loading2.fadeDone = false;
				return;
			}
			break;
		}
		case 1: {
			final Loading loading3 = this;
			if (KeyState.pressedKeys != 0) {
				final int state = 0;
				final Loading loading2 = loading3;
				loading3.state = state;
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
