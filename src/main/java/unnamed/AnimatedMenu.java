package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An animation read from an .anu file (MapLoader) and played by a SpriteView at a screen position.
public final class AnimatedMenu {
	public SpriteView player;
	// set by the player when an action that does not loop has ended
	public boolean finished;
	public boolean done;
	// 0 none, 1 horizontal, 2 vertical
	public byte flip;
	private int x;
	private int y;
	private int offsetX;
	private int offsetY;

	public AnimatedMenu(final String anuPath, final Image[] images) {
		this(load(anuPath, images));
	}

	// an entry of GameDatabase.animations; its data is kept in ImageBank.anuAnimations
	public AnimatedMenu(final Position position) {
		this(load(position));
	}

	// the emotion balloon of GameDatabase.faces
	public AnimatedMenu(final Face face) {
		this(load(face.anuId, face.frames, 2));
	}

	private AnimatedMenu(final MapData data) {
		this.player = new SpriteView(data, this);
		this.player.setFrame(0);
	}

	private static MapData load(final Position position) {
		if (ImageBank.anuAnimations[position.sheetId] == null) {
			ImageBank.anuAnimations[position.sheetId] = load(position.anuId, position.cells, 0);
		}
		return ImageBank.anuAnimations[position.sheetId];
	}

	// /ani/<anuId>.anu over the images of one ImageBank kind
	private static MapData load(final int anuId, final int[] imageIds, final int kind) {
		final Image[] images = new Image[imageIds.length];
		for (int i = 0; i < images.length; i++) {
			images[i] = ImageBank.getImage(kind, imageIds[i]);
		}
		return load("/ani/" + anuId + ".anu", images);
	}

	private static MapData load(final String anuPath, final Image[] images) {
		return MapLoader.load(new DataInputStream(AnimatedMenu.class.getResourceAsStream(anuPath)), images);
	}

	// selects an action; the current one goes on playing
	public final void setAction(final int action) {
		if (this.player.getFrame() != action) {
			this.reset(action);
		}
	}

	// plays an action from its first frame
	public final void reset(final int action) {
		this.player.setFrame(action);
		this.finished = false;
	}

	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public final void setOffset(final int offsetX, final int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final int getX() {
		return this.x + this.offsetX;
	}

	public final int getY() {
		return this.y + this.offsetY;
	}

	public final void draw(final Graphics g) {
		this.player.draw(g);
	}
}
