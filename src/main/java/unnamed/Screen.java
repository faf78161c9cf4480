package unnamed;

import javax.microedition.lcdui.Graphics;

// Base screen interface for the game state machine.
// Each game screen must implement this.
public interface Screen {
	void render(Graphics graphics);

	void update();

	void setState(int state);

	void initialize();

	int getLoadProgress();
}
