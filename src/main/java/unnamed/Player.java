/*
 * Moves the hero on a map scene from key input and starts the scripts of actors it touches or
 * faces. initialize takes speed, start position and the party leader's sprite from GameState and
 * the database. checkProximity runs per frame: it walks with pixel-level wall checks through
 * tryStep and the align helpers, recomputes the tile, tests the actors collected in actors until
 * one triggers, then clears that list and re-enables movement. The moveX methods instead set
 * one-tile targets for scripts, and runForcedRoute plays a saved route while keeping controls
 * locked.
 */
package unnamed;

import cn.com.miremi.GameCanvas;

// Player-controlled hero: keyboard movement, tile and actor collision, and
// starting the scripts of actors it touches or faces.
public final class Player extends Npc {
	/**
	 * Actors to test on the next checkProximity call; that call replaces the list with an empty
	 * one at its end, so entries last one frame.
	 */
	public IntArrayList actors;

	public Player() {
		this.actors = new IntArrayList();
	}

	public final void initialize() {
		this.hasSprite = true;
		this.moveSpeed = GameDatabase.header.moveSpeed;
		// Per-axis speed for diagonal moves is near moveSpeed/√2, and one is added when d*d*2
		// misses moveSpeed squared; e.g. moveSpeed 6 gives 36>>1 = 18, and if isqrt returns 4 then
		// 32 ≠ 36, so 5.
		this.diagonalSpeed = GameUtil.isqrt(this.moveSpeed * this.moveSpeed >> 1);
		if (this.diagonalSpeed * this.diagonalSpeed << 1 != this.moveSpeed * this.moveSpeed) {
			++this.diagonalSpeed;
		}
		super.setPosition(GameState.startX, GameState.startY);
		this.direction = GameState.startDirection;
		this.flip = GameState.startFlip;
		if (this.sprite == null) {
			// The leader is the first party slot that is set, falling back to slot 0; no sprite is
			// built when its spriteIndex is negative.
			int leader = 0;
			for (int i = 0; i < GameState.partyMembers.length; ++i) {
				if (GameState.partyMembers[i]) {
					leader = i;
					break;
				}
			}
			if (GameState.characters[leader].spriteIndex >= 0) {
				this.sprite = new AnimatedMenu(GameDatabase.animations[GameState.characters[leader].spriteIndex]);
				if (this.direction == 1) {
					this.flip = 0;
				}
				if (this.direction == 3) {
					this.flip = 1;
				}
				// The action index packs the walk frame and facing as animFrame*2 + flip, with
				// left forcing flip 0 and right flip 1.
				this.sprite.setAction(this.animFrame << 1 | this.flip);
				this.sprite.setPosition(this.pixelX, this.pixelY);
			}
		}
		else {
			this.sprite.setPosition(this.pixelX, this.pixelY);
		}
		this.animateWhileMoving = true;
	}

	// Checks whether the hero may step in the given direction; snaps it off
	// neighbouring blocked tiles when sliding along a wall.
	private boolean tryStep(final int dir) {
		// Directions are 0 down (+y), 1 left (-x), 2 up (-y) and 3 right (+x); any nonzero tile
		// value blocks.
		final int nextX = this.tileX + ((dir == 3) ? 1 : ((dir == 1) ? -1 : 0));
		final int nextY = this.tileY + ((dir == 0) ? 1 : ((dir == 2) ? -1 : 0));
		if (!GameState.moveAllowed) {
			return false;
		}
		if (!this.inBounds(nextX, nextY)) {
			return false;
		}
		final MapScene mapScene;
		if ((mapScene = (MapScene)Loading.scene).tiles[nextY][nextX] != 0) {
			return false;
		}
		// When moving vertically, a blocked tile under either half of the hero's width in the
		// target row snaps pixelX clear of it; e.g. tileWidth 16 and pixelX 20 give leftCol 0, and
		// if that is blocked pixelX becomes 24, column 1's centre.
		if (dir == 0 || dir == 2) {
			final int leftCol = (this.pixelX - MapTileset.tileWidth / 2) / MapTileset.tileWidth;
			if (this.inBounds(leftCol, nextY) && mapScene.tiles[nextY][leftCol] != 0) {
				this.pixelX = (leftCol + 1) * MapTileset.tileWidth + MapTileset.tileWidth / 2;
				return true;
			}
			final int rightCol = (this.pixelX + MapTileset.tileWidth / 2) / MapTileset.tileWidth;
			if (this.inBounds(rightCol, nextY) && mapScene.tiles[nextY][rightCol] != 0) {
				this.pixelX = rightCol * MapTileset.tileWidth - MapTileset.tileWidth / 2;
				return true;
			}
		}
		// The same snapping along the vertical axis for horizontal moves, using tileHeight.
		if (dir == 1 || dir == 3) {
			final int topRow = (this.pixelY - MapTileset.tileHeight / 2) / MapTileset.tileHeight;
			if (this.inBounds(nextX, topRow) && mapScene.tiles[topRow][nextX] != 0) {
				this.pixelY = (topRow + 1) * MapTileset.tileHeight + MapTileset.tileHeight / 2;
				return true;
			}
			final int bottomRow = (this.pixelY + MapTileset.tileHeight / 2) / MapTileset.tileHeight;
			if (this.inBounds(nextX, bottomRow) && mapScene.tiles[bottomRow][nextX] != 0) {
				this.pixelY = bottomRow * MapTileset.tileHeight - MapTileset.tileHeight / 2;
				return true;
			}
		}
		return true;
	}

	public final void setPosition(final int tileX, final int tileY) {
		super.setPosition(tileX, tileY);
	}

	/**
	 * Eases pixelX back toward the centre of the current tile column by at most moveSpeed; e.g.
	 * tileWidth 16 and tileX 1 give centre 24, and pixelX 20 with speed 6 stops at 24 rather than
	 * 26.
	 */
	private void alignX() {
		final int centerX;
		if ((centerX = this.tileX * MapTileset.tileWidth + (MapTileset.tileWidth >> 1)) > this.pixelX) {
			this.pixelX = ((this.pixelX + this.moveSpeed < centerX) ? (this.pixelX + this.moveSpeed) : centerX);
		}
		if (centerX < this.pixelX) {
			this.pixelX = ((this.pixelX - this.moveSpeed > centerX) ? (this.pixelX - this.moveSpeed) : centerX);
		}
	}

	/**
	 * Vertical counterpart of alignX, using tileHeight.
	 */
	private void alignY() {
		final int centerY;
		if ((centerY = this.tileY * MapTileset.tileHeight + (MapTileset.tileHeight >> 1)) > this.pixelY) {
			this.pixelY = ((this.pixelY + this.moveSpeed < centerY) ? (this.pixelY + this.moveSpeed) : centerY);
		}
		if (centerY < this.pixelY) {
			this.pixelY = ((this.pixelY - this.moveSpeed > centerY) ? (this.pixelY - this.moveSpeed) : centerY);
		}
	}

	/**
	 * A blocked step eases the hero back toward its tile centre instead; animFrame 1 marks walking
	 * even when blocked. The other three walk methods work the same way.
	 */
	private void walkDown(final int speed) {
		this.direction = 0;
		if (this.tryStep(0)) {
			this.pixelY += speed;
		}
		else {
			this.alignY();
		}
		this.animFrame = 1;
	}

	private void walkLeft(final int speed) {
		this.direction = 1;
		if (this.tryStep(1)) {
			this.pixelX -= speed;
		}
		else {
			this.alignX();
		}
		this.animFrame = 1;
	}

	private void walkUp(final int speed) {
		this.direction = 2;
		if (this.tryStep(2)) {
			this.pixelY -= speed;
		}
		else {
			this.alignY();
		}
		this.animFrame = 1;
	}

	private void walkRight(final int speed) {
		this.direction = 3;
		if (this.tryStep(3)) {
			this.pixelX += speed;
		}
		else {
			this.alignX();
		}
		this.animFrame = 1;
	}

	/**
	 * Works only while a saved script exists, and it keeps controlsEnabled false on each frame it
	 * runs, so keyboard walking stays off.
	 */
	public final void runForcedRoute() {
		if (this.hasSavedScript) {
			this.runScript();
			if (this.isMoving()) {
				this.stepTowardTarget();
				this.animFrame = 1;
			}
			else {
				this.updateAnimation();
			}
			GameState.controlsEnabled = false;
		}
	}

	public final void checkProximity() {
		if (GameState.controlsEnabled && !this.isBlockedByHero() && !GameState.eventBlocking && this.routeOwner != this) {
			this.animFrame = 0;
			// The first matching branch wins, so the single-bit keys and the two-key combinations
			// are checked before plain directions. A diagonal calls both axes at diagonalSpeed,
			// and since tryStep checks each axis separately the hero slides along walls; the
			// facing ends up horizontal.
			if (KeyState.wasHit(2)) {
				this.walkUp(this.diagonalSpeed);
				this.walkLeft(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(8)) {
				this.walkUp(this.diagonalSpeed);
				this.walkRight(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(128)) {
				this.walkDown(this.diagonalSpeed);
				this.walkLeft(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(512)) {
				this.walkDown(this.diagonalSpeed);
				this.walkRight(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(4112) && KeyState.wasHit(1028)) {
				this.walkUp(this.diagonalSpeed);
				this.walkLeft(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(8256) && KeyState.wasHit(1028)) {
				this.walkUp(this.diagonalSpeed);
				this.walkRight(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(4112) && KeyState.wasHit(2304)) {
				this.walkDown(this.diagonalSpeed);
				this.walkLeft(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(8256) && KeyState.wasHit(2304)) {
				this.walkDown(this.diagonalSpeed);
				this.walkRight(this.diagonalSpeed);
			}
			else if (KeyState.wasHit(2304)) {
				this.walkDown(this.moveSpeed);
			}
			else if (KeyState.wasHit(1028)) {
				this.walkUp(this.moveSpeed);
			}
			else if (KeyState.wasHit(4112)) {
				this.walkLeft(this.moveSpeed);
			}
			else if (KeyState.wasHit(8256)) {
				this.walkRight(this.moveSpeed);
			}
			// A step is counted when the pixel position falls into another tile; e.g. tileWidth
			// 16, tileX 1 and pixelX 33 give 33/16 = 2.
			if (this.tileX != this.pixelX / MapTileset.tileWidth || this.tileY != this.pixelY / MapTileset.tileHeight) {
				++GameState.stepCount;
			}
			this.tileX = this.pixelX / MapTileset.tileWidth;
			this.tileY = this.pixelY / MapTileset.tileHeight;
			this.actors.reset();
			for (int count = this.actors.size(), i = 0; i < count; ++i) {
				final Npc npc = (Npc)this.actors.next();
				final Player player = this;
				boolean triggered = false;
				// Both boxes are one tile wide and centred on each figure, with strict comparisons
				// so touching edges do not count; e.g. with tile 16, an actor at x 40 and the hero
				// at 24 meet at 32 and do not overlap.
				if (npc.pixelX - MapTileset.tileWidth / 2 < player.pixelX + MapTileset.tileWidth / 2 && npc.pixelX + MapTileset.tileWidth / 2 > player.pixelX - MapTileset.tileWidth / 2 && npc.pixelY - MapTileset.tileHeight / 2 < player.pixelY + MapTileset.tileHeight / 2 && npc.pixelY + MapTileset.tileHeight / 2 > player.pixelY - MapTileset.tileHeight / 2) {
					// For a solid actor, a negative difference of squares means one more pixel in
					// the facing direction brings the hero closer. The hero is then set one tile
					// away and moveAllowed is cleared, so tryStep refuses further steps this
					// frame. Example: hero y 40, actor y 30, facing up gives 81 - 100 < 0, so y
					// becomes 30 + 16 with tileHeight 16.
					if (!npc.frozen && !player.script.skipOnFail) {
						if (player.direction == 2 && (player.pixelY - 1 - npc.pixelY) * (player.pixelY - 1 - npc.pixelY) - (player.pixelY - npc.pixelY) * (player.pixelY - npc.pixelY) < 0) {
							player.pixelY = npc.pixelY + MapTileset.tileHeight;
							GameState.moveAllowed = false;
						}
						if (player.direction == 0 && (player.pixelY + 1 - npc.pixelY) * (player.pixelY + 1 - npc.pixelY) - (player.pixelY - npc.pixelY) * (player.pixelY - npc.pixelY) < 0) {
							player.pixelY = npc.pixelY - MapTileset.tileHeight;
							GameState.moveAllowed = false;
						}
						if (player.direction == 1 && (player.pixelX - 1 - npc.pixelX) * (player.pixelX - 1 - npc.pixelX) - (player.pixelX - npc.pixelX) * (player.pixelX - npc.pixelX) < 0) {
							player.pixelX = npc.pixelX + MapTileset.tileWidth;
							GameState.moveAllowed = false;
						}
						if (player.direction == 3 && (player.pixelX + 1 - npc.pixelX) * (player.pixelX + 1 - npc.pixelX) - (player.pixelX - npc.pixelX) * (player.pixelX - npc.pixelX) < 0) {
							player.pixelX = npc.pixelX - MapTileset.tileWidth;
							GameState.moveAllowed = false;
						}
						// Only actors with more than one command can be triggered.
						if (npc.commands.length > 1) {
							final int facedX = (player.direction == 1) ? (player.tileX - 1) : ((player.direction == 3) ? (player.tileX + 1) : player.tileX);
							final int facedY = (player.direction == 0) ? (player.tileY + 1) : ((player.direction == 2) ? (player.tileY - 1) : player.tileY);
							// Type 1 fires when the hero faces the actor's tile and holds the key
							// for that facing; type 2 fires on any overlap; type 0 is not handled
							// in this branch.
							switch (npc.triggerType) {
							case 1: {
								if (facedX == npc.tileX && facedY == npc.tileY) {
									if (player.direction == 0 && KeyState.wasHit(2304)) {
										triggered = true;
									}
									if (player.direction == 2 && KeyState.wasHit(1028)) {
										triggered = true;
									}
									if (player.direction == 1 && KeyState.wasHit(4112)) {
										triggered = true;
									}
									if (player.direction == 3 && KeyState.wasHit(8256)) {
										triggered = true;
									}
								}
								break;
							}
							case 2: {
								triggered = true;
								break;
							}
							}
							// A script already running is not restarted, and only a visible, awake
							// actor with a sprite turns toward the hero.
							if (triggered) {
								player.animFrame = 0;
								if (!npc.interpreter.isRunning()) {
									npc.interpreter.begin(npc);
								}
								if (npc.hasSprite && !npc.dormant && npc.visible) {
									npc.faceHero();
								}
							}
						}
					}
					else if (player.tileX == npc.tileX && player.tileY == npc.tileY && npc.commands.length > 1) {
						switch (npc.triggerType) {
						case 0: {
							triggered = KeyState.consumePressed(49184);
							break;
						}
						case 1: {
							triggered = true;
							break;
						}
						case 2: {
							triggered = true;
							break;
						}
						}
						if (triggered) {
							player.animFrame = 0;
							if (!npc.interpreter.isRunning()) {
								npc.interpreter.begin(npc);
							}
						}
					}
				}
				else {
					// Without overlap, only a type-0 actor on the faced adjacent tile fires, and
					// only on the action key press.
					final int facedX = (player.direction == 1) ? (player.tileX - 1) : ((player.direction == 3) ? (player.tileX + 1) : player.tileX);
					final int facedY = (player.direction == 0) ? (player.tileY + 1) : ((player.direction == 2) ? (player.tileY - 1) : player.tileY);
					if (facedX == npc.tileX && facedY == npc.tileY && npc.commands.length > 1) {
						if (npc.triggerType == 0) {
							triggered = KeyState.consumePressed(49184);
						}
						if (triggered) {
							if (!npc.interpreter.isRunning()) {
								npc.interpreter.begin(npc);
							}
							if (npc.hasSprite && !npc.dormant && npc.visible) {
								npc.faceHero();
							}
						}
					}
				}
				// At most one actor triggers per frame, and later actors in the list are not
				// checked.
				if (triggered) {
					break;
				}
			}
			if (GameState.controlsEnabled && KeyState.consumePressed(65536)) {
				final Loading gameScreen;
				// The cast assumes the canvas currently shows the Loading screen; the menu is
				// refreshed before it is shown.
				if ((gameScreen = (Loading)GameCanvas.getScene()).menu == null) {
					System.out.println("null pause");
				}
				else {
					gameScreen.menu.refresh();
					GameCanvas.setScene(gameScreen.menu);
				}
			}
			else if (GameState.controlsEnabled && KeyState.consumePressed(32768)) {
				GameCanvas.setScene(new LoadingScreen(new MenuScreen(GameCanvas.getScene())));
			}
		}
		// These resets run on every call, even with input disabled: movement is allowed again, the
		// actor list is emptied, and a message or blocking event forces the idle frame.
		GameState.moveAllowed = true;
		this.actors = new IntArrayList();
		if (GameState.messageVisible || GameState.eventBlocking) {
			this.animFrame = 0;
		}
	}

	/**
	 * Script moves set a target one tile away only when canStep allows it and leave the target
	 * unchanged otherwise; face decides whether the facing is updated. The other three move
	 * methods match.
	 */
	public final void moveDown(final boolean face) {
		if (face) {
			this.direction = 0;
		}
		if (this.canStep(0)) {
			this.targetY = this.pixelY + MapTileset.tileHeight;
		}
	}

	public final void moveLeft(final boolean face) {
		if (face) {
			this.direction = 1;
		}
		if (this.canStep(1)) {
			this.targetX = this.pixelX - MapTileset.tileWidth;
		}
	}

	public final void moveUp(final boolean face) {
		if (face) {
			this.direction = 2;
		}
		if (this.canStep(2)) {
			this.targetY = this.pixelY - MapTileset.tileHeight;
		}
	}

	public final void moveRight(final boolean face) {
		if (face) {
			this.direction = 3;
		}
		if (this.canStep(3)) {
			this.targetX = this.pixelX + MapTileset.tileWidth;
		}
	}

	/**
	 * Frozen actors never overlap. After a loose box test, the actor's leading edge, picked by its
	 * direction, must lie inside the hero's box; e.g. tile 16, hero at (24,24) with box 16..32,
	 * and an actor at (24,10) facing down has bottom 18 and left 16 inside it, so the result is
	 * true.
	 */
	public final boolean overlaps(final Npc npc) {
		if (npc.frozen) {
			return false;
		}
		final int halfWidth = MapTileset.tileWidth / 2;
		final int halfHeight = MapTileset.tileHeight / 2;
		final int left = this.pixelX - halfWidth;
		final int top = this.pixelY - halfHeight;
		final int right = this.pixelX + halfWidth;
		final int bottom = this.pixelY + halfHeight;
		final int otherLeft = npc.pixelX - halfWidth;
		final int otherTop = npc.pixelY - halfHeight;
		final int otherRight = npc.pixelX + halfWidth;
		final int otherBottom = npc.pixelY + halfHeight;
		if (left <= otherRight && top <= otherBottom && right >= otherLeft && bottom >= otherTop) {
			if (npc.direction == 0) {
				if (otherLeft >= left && otherLeft < right && otherBottom >= top && otherBottom <= bottom) {
					return true;
				}
				if (otherRight > left && otherRight <= right && otherBottom >= top && otherBottom <= bottom) {
					return true;
				}
			}
			if (npc.direction == 1) {
				if (otherLeft >= left && otherLeft <= right && otherTop >= top && otherTop < bottom) {
					return true;
				}
				if (otherLeft >= left && otherLeft <= right && otherBottom > top && otherBottom <= bottom) {
					return true;
				}
			}
			if (npc.direction == 3) {
				if (otherRight >= left && otherRight <= right && otherTop >= top && otherTop < bottom) {
					return true;
				}
				if (otherRight >= left && otherRight <= right && otherBottom > top && otherBottom <= bottom) {
					return true;
				}
			}
			if (npc.direction == 2) {
				if (otherLeft >= left && otherLeft < right && otherTop >= top && otherTop <= bottom) {
					return true;
				}
				if (otherRight > left && otherRight <= right && otherTop >= top && otherTop <= bottom) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
