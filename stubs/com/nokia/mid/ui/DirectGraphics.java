/*
 * Stand-in for Nokia UI's DirectGraphics (com.nokia.mid.ui is not served by any registry): only the
 * flipped image drawing that SpritePlayer calls, done through MIDP 2 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
