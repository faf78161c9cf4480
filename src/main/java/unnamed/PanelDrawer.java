package unnamed;

import javax.microedition.lcdui.Graphics;

// Draws the game's framed panel: a light fill inside three nested borders.
public final class PanelDrawer {
	public PanelDrawer() {
	}

	public static void draw(final Graphics g, final int x, final int y, final int w, final int h) {
		g.setColor(15525835);
		g.fillRect(x, y, w, h);
		g.setColor(2296328);
		g.drawRect(x, y, w, h);
		g.setColor(15302770);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(10368557);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
	}
}
