package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Battle command pad.
 *
 * <p>
 * An animated graphic loaded from an animation definition file and
 * positioned near the bottom of the screen.
 * </p>
 */
final class Hud {

	/** Animated menu component containing the pad graphic. */
	AnimatedMenu pad;

	/**
	 * Creates and positions the command pad at its default location.
	 */
	Hud() {
		Image[] images = new Image[1];
		images[0] = GameUtil.loadImage("/fight/cmdpad.png");
		this.pad = new AnimatedMenu("/fight/cmdpad.anu", images);
		this.pad.setPosition(120, 315);
		this.pad.player.setLoop(-1);
	}

	/**
	 * Applies actions 0 and 1 to the pad.
	 */
	final void reset() {
		this.pad.setAction(0);
		this.pad.setAction(1);
	}
}
