package unnamed;

// Exposes an animated sprite's position and state to a SpritePlayer.
public final class SpriteView extends SpritePlayer {
	private AnimatedMenu sprite;

	public SpriteView(final MapData mapData, final AnimatedMenu sprite) {
		super(mapData);
		this.sprite = sprite;
	}

	public final void onLoopEnd() {
		this.sprite.finished = true;
	}

	public final byte getFlip() {
		return this.sprite.flip;
	}

	public final int getX() {
		return this.sprite.getX();
	}

	public final int getY() {
		return this.sprite.getY();
	}
}
