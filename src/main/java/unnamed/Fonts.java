package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Static font instances shared across the game.
 */
public final class Fonts {
	/** Shared default font. */
	public static Font font = Font.getFont(0, 0, 8);
}
