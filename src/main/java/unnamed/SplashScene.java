package unnamed;

import cn.com.miremi.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene implements Screen {
	private Image[] images;
	private int stage;
	private int frameCounter;

	/**
	 * Loads the startup image and the logo shown one after the other.
	 */
	public SplashScene() {
		this.images = new Image[2];
		this.images[0] = GameUtil.loadImage("/startup.png");
		this.images[1] = GameUtil.loadImage("/logo/logo_1.png");
	}

	/**
	 * Fills the screen with the current stage's background color and draws its
	 * image centered.
	 * 
	 * @param g The graphics buffer context.
	 */

	public final void render(final Graphics g) {
		if (this.images[this.stage] != null) {
			g.setColor(Colors.COLORS[this.stage]);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(this.images[this.stage], 120, 160, 3);
		}

	}

	/**
	 * Advances to the next image every 37 frames and switches to the title
	 * scene after the last one.
	 */
	public final void update() {
		++this.frameCounter;
		if (this.frameCounter > 36) {
			this.frameCounter = 0;
			++this.stage;
		}

		if (this.stage > 1) {
			GameCanvas.setScene(new LoadingScreen(new MenuScreen2(true)));
		}

	}

	public final void setState(final int code) {
	}

	public final void initialize() {
	}

	public final int getLoadProgress() {
		return 101;
	}
}
