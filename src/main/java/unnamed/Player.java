package unnamed;

import cn.com.miremi.GameCanvas;

// Player-controlled hero: keyboard movement, tile and actor collision, and
// starting the scripts of actors it touches or faces.
public final class Player extends Npc {
	public IntArrayList actors;

	public Player() {
		this.actors = new IntArrayList();
	}

	public final void initialize() {
		this.hasSprite = true;
		this.moveSpeed = GameDatabase.header.moveSpeed;
		this.diagonalSpeed = GameUtil.isqrt(this.moveSpeed * this.moveSpeed >> 1);
		if (this.diagonalSpeed * this.diagonalSpeed << 1 != this.moveSpeed * this.moveSpeed) {
			++this.diagonalSpeed;
		}
		super.setPosition(GameState.startX, GameState.startY);
		this.direction = GameState.startDirection;
		this.flip = GameState.startFlip;
		if (this.sprite == null) {
			int n = 0;
			for (int i = 0; i < GameState.partyMembers.length; ++i) {
				if (GameState.partyMembers[i]) {
					n = i;
					break;
				}
			}
			if (GameState.characters[n].spriteIndex >= 0) {
				this.sprite = new AnimatedMenu(GameDatabase.animations[GameState.characters[n].spriteIndex]);
				if (this.direction == 1) {
					this.flip = 0;
				}
				if (this.direction == 3) {
					this.flip = 1;
				}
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
	private boolean tryStep(final int n) {
		final int n2 = this.tileX + ((n == 3) ? 1 : ((n == 1) ? -1 : 0));
		final int n3 = this.tileY + ((n == 0) ? 1 : ((n == 2) ? -1 : 0));
		if (!GameState.moveAllowed) {
			return false;
		}
		if (!this.inBounds(n2, n3)) {
			return false;
		}
		final MapScene mapScene;
		if ((mapScene = (MapScene)Loading.scene).tiles[n3][n2] != 0) {
			return false;
		}
		if (n == 0 || n == 2) {
			final int n4 = (this.pixelX - MapTileset.tileWidth / 2) / MapTileset.tileWidth;
			if (this.inBounds(n4, n3) && mapScene.tiles[n3][n4] != 0) {
				this.pixelX = (n4 + 1) * MapTileset.tileWidth + MapTileset.tileWidth / 2;
				return true;
			}
			final int n5 = (this.pixelX + MapTileset.tileWidth / 2) / MapTileset.tileWidth;
			if (this.inBounds(n5, n3) && mapScene.tiles[n3][n5] != 0) {
				this.pixelX = n5 * MapTileset.tileWidth - MapTileset.tileWidth / 2;
				return true;
			}
		}
		if (n == 1 || n == 3) {
			final int n6 = (this.pixelY - MapTileset.tileHeight / 2) / MapTileset.tileHeight;
			if (this.inBounds(n2, n6) && mapScene.tiles[n6][n2] != 0) {
				this.pixelY = (n6 + 1) * MapTileset.tileHeight + MapTileset.tileHeight / 2;
				return true;
			}
			final int n7 = (this.pixelY + MapTileset.tileHeight / 2) / MapTileset.tileHeight;
			if (this.inBounds(n2, n7) && mapScene.tiles[n7][n2] != 0) {
				this.pixelY = n7 * MapTileset.tileHeight - MapTileset.tileHeight / 2;
				return true;
			}
		}
		return true;
	}

	public final void setPosition(final int n, final int n2) {
		super.setPosition(n, n2);
	}

	private void chooseRandomDirection() {
		final int n;
		if ((n = this.tileX * MapTileset.tileWidth + (MapTileset.tileWidth >> 1)) > this.pixelX) {
			this.pixelX = ((this.pixelX + this.moveSpeed < n) ? (this.pixelX + this.moveSpeed) : n);
		}
		if (n < this.pixelX) {
			this.pixelX = ((this.pixelX - this.moveSpeed > n) ? (this.pixelX - this.moveSpeed) : n);
		}
	}

	private void alignY() {
		final int n;
		if ((n = this.tileY * MapTileset.tileHeight + (MapTileset.tileHeight >> 1)) > this.pixelY) {
			this.pixelY = ((this.pixelY + this.moveSpeed < n) ? (this.pixelY + this.moveSpeed) : n);
		}
		if (n < this.pixelY) {
			this.pixelY = ((this.pixelY - this.moveSpeed > n) ? (this.pixelY - this.moveSpeed) : n);
		}
	}

	private void walkDown(final int n) {
		this.direction = 0;
		if (this.tryStep(0)) {
			this.pixelY += n;
		}
		else {
			this.alignY();
		}
		this.animFrame = 1;
	}

	private void walkLeft(final int n) {
		this.direction = 1;
		if (this.tryStep(1)) {
			this.pixelX -= n;
		}
		else {
			this.chooseRandomDirection();
		}
		this.animFrame = 1;
	}

	private void walkUp(final int n) {
		this.direction = 2;
		if (this.tryStep(2)) {
			this.pixelY -= n;
		}
		else {
			this.alignY();
		}
		this.animFrame = 1;
	}

	private void walkRight(final int n) {
		this.direction = 3;
		if (this.tryStep(3)) {
			this.pixelX += n;
		}
		else {
			this.chooseRandomDirection();
		}
		this.animFrame = 1;
	}

	public final void moveInFacing() {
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
		if (GameState.controlsEnabled && !this.isBlockedByHero() && !GameState.eventBlocking && this.scene != this) {
			this.animFrame = 0;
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
			if (this.tileX != this.pixelX / MapTileset.tileWidth || this.tileY != this.pixelY / MapTileset.tileHeight) {
				++GameState.stepCount;
			}
			this.tileX = this.pixelX / MapTileset.tileWidth;
			this.tileY = this.pixelY / MapTileset.tileHeight;
			this.actors.reset();
			for (int n = this.actors.size(), i = 0; i < n; ++i) {
				final Npc npc2 = (Npc)this.actors.next();
				final Player player = this;
				boolean b2 = false;
				if (npc2.pixelX - MapTileset.tileWidth / 2 < player.pixelX + MapTileset.tileWidth / 2 && npc2.pixelX + MapTileset.tileWidth / 2 > player.pixelX - MapTileset.tileWidth / 2 && npc2.pixelY - MapTileset.tileHeight / 2 < player.pixelY + MapTileset.tileHeight / 2 && npc2.pixelY + MapTileset.tileHeight / 2 > player.pixelY - MapTileset.tileHeight / 2) {
					if (!npc2.frozen && !player.script.skipOnFail) {
						if (player.direction == 2 && (player.pixelY - 1 - npc2.pixelY) * (player.pixelY - 1 - npc2.pixelY) - (player.pixelY - npc2.pixelY) * (player.pixelY - npc2.pixelY) < 0) {
							player.pixelY = npc2.pixelY + MapTileset.tileHeight;
							GameState.moveAllowed = false;
						}
						if (player.direction == 0 && (player.pixelY + 1 - npc2.pixelY) * (player.pixelY + 1 - npc2.pixelY) - (player.pixelY - npc2.pixelY) * (player.pixelY - npc2.pixelY) < 0) {
							player.pixelY = npc2.pixelY - MapTileset.tileHeight;
							GameState.moveAllowed = false;
						}
						if (player.direction == 1 && (player.pixelX - 1 - npc2.pixelX) * (player.pixelX - 1 - npc2.pixelX) - (player.pixelX - npc2.pixelX) * (player.pixelX - npc2.pixelX) < 0) {
							player.pixelX = npc2.pixelX + MapTileset.tileWidth;
							GameState.moveAllowed = false;
						}
						if (player.direction == 3 && (player.pixelX + 1 - npc2.pixelX) * (player.pixelX + 1 - npc2.pixelX) - (player.pixelX - npc2.pixelX) * (player.pixelX - npc2.pixelX) < 0) {
							player.pixelX = npc2.pixelX - MapTileset.tileWidth;
							GameState.moveAllowed = false;
						}
						if (npc2.commands.length > 1) {
							final int n3 = (player.direction == 1) ? (player.tileX - 1) : ((player.direction == 3) ? (player.tileX + 1) : player.tileX);
							final int n4 = (player.direction == 0) ? (player.tileY + 1) : ((player.direction == 2) ? (player.tileY - 1) : player.tileY);
							switch (npc2.triggerType) {
							case 1: {
								if (n3 == npc2.tileX && n4 == npc2.tileY) {
									if (player.direction == 0 && KeyState.wasHit(2304)) {
										b2 = true;
									}
									if (player.direction == 2 && KeyState.wasHit(1028)) {
										b2 = true;
									}
									if (player.direction == 1 && KeyState.wasHit(4112)) {
										b2 = true;
									}
									if (player.direction == 3 && KeyState.wasHit(8256)) {
										b2 = true;
									}
								}
								break;
							}
							case 2: {
								b2 = true;
								break;
							}
							}
							if (b2) {
								player.animFrame = 0;
								if (!npc2.interpreter.isRunning()) {
									npc2.interpreter.begin(npc2);
								}
								if (npc2.hasSprite && !npc2.dormant && npc2.visible) {
									npc2.faceHero();
								}
							}
						}
					}
					else if (player.tileX == npc2.tileX && player.tileY == npc2.tileY && npc2.commands.length > 1) {
						switch (npc2.triggerType) {
						case 0: {
							b2 = KeyState.consumePressed(49184);
							break;
						}
						case 1: {
							b2 = true;
							break;
						}
						case 2: {
							b2 = true;
							break;
						}
						}
						if (b2) {
							player.animFrame = 0;
							if (!npc2.interpreter.isRunning()) {
								npc2.interpreter.begin(npc2);
							}
						}
					}
				}
				else {
					final int n5 = (player.direction == 1) ? (player.tileX - 1) : ((player.direction == 3) ? (player.tileX + 1) : player.tileX);
					final int n6 = (player.direction == 0) ? (player.tileY + 1) : ((player.direction == 2) ? (player.tileY - 1) : player.tileY);
					if (n5 == npc2.tileX && n6 == npc2.tileY && npc2.commands.length > 1) {
						if (npc2.triggerType == 0) {
							b2 = KeyState.consumePressed(49184);
						}
						if (b2) {
							if (!npc2.interpreter.isRunning()) {
								npc2.interpreter.begin(npc2);
							}
							if (npc2.hasSprite && !npc2.dormant && npc2.visible) {
								npc2.faceHero();
							}
						}
					}
				}
				if (b2) {
					break;
				}
			}
			if (GameState.controlsEnabled && KeyState.consumePressed(65536)) {
				final Loading gameScreen;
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
		GameState.moveAllowed = true;
		this.actors = new IntArrayList();
		if (GameState.messageVisible || GameState.eventBlocking) {
			this.animFrame = 0;
		}
	}

	public final void moveDown(final boolean b) {
		if (b) {
			this.direction = 0;
		}
		if (this.canStep(0)) {
			this.targetY = this.pixelY + MapTileset.tileHeight;
		}
	}

	public final void moveLeft(final boolean b) {
		if (b) {
			this.direction = 1;
		}
		if (this.canStep(1)) {
			this.targetX = this.pixelX - MapTileset.tileWidth;
		}
	}

	public final void moveUp(final boolean b) {
		if (b) {
			this.direction = 2;
		}
		if (this.canStep(2)) {
			this.targetY = this.pixelY - MapTileset.tileHeight;
		}
	}

	public final void moveRight(final boolean b) {
		if (b) {
			this.direction = 3;
		}
		if (this.canStep(3)) {
			this.targetX = this.pixelX + MapTileset.tileWidth;
		}
	}

	public final boolean overlaps(final Npc npc) {
		if (npc.frozen) {
			return false;
		}
		final int n = MapTileset.tileWidth / 2;
		final int n2 = MapTileset.tileHeight / 2;
		final int n3 = this.pixelX - n;
		final int n4 = this.pixelY - n2;
		final int n5 = this.pixelX + n;
		final int n6 = this.pixelY + n2;
		final int n7 = npc.pixelX - n;
		final int n8 = npc.pixelY - n2;
		final int n9 = npc.pixelX + n;
		final int n10 = npc.pixelY + n2;
		if (n3 <= n9 && n4 <= n10 && n5 >= n7 && n6 >= n8) {
			if (npc.direction == 0) {
				if (n7 >= n3 && n7 < n5 && n10 >= n4 && n10 <= n6) {
					return true;
				}
				if (n9 > n3 && n9 <= n5 && n10 >= n4 && n10 <= n6) {
					return true;
				}
			}
			if (npc.direction == 1) {
				if (n7 >= n3 && n7 <= n5 && n8 >= n4 && n8 < n6) {
					return true;
				}
				if (n7 >= n3 && n7 <= n5 && n10 > n4 && n10 <= n6) {
					return true;
				}
			}
			if (npc.direction == 3) {
				if (n9 >= n3 && n9 <= n5 && n8 >= n4 && n8 < n6) {
					return true;
				}
				if (n9 >= n3 && n9 <= n5 && n10 > n4 && n10 <= n6) {
					return true;
				}
			}
			if (npc.direction == 2) {
				if (n7 >= n3 && n7 < n5 && n8 >= n4 && n8 <= n6) {
					return true;
				}
				if (n9 > n3 && n9 <= n5 && n8 >= n4 && n8 <= n6) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
