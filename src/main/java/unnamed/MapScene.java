/*
 * Builds a map scene from a data stream and runs it each frame. The constructor reads a map id,
 * the tile grid and a list of event records into Npc objects, and advances Loading.loadProgress as
 * it goes. update rebuilds the actor draw list, updates event scripts by trigger type (a trigger-3
 * event that can act blocks the others), runs the player's forced route, checks proximity and then
 * moves the camera. The camera either follows a target Npc or glides toward a point set with
 * setCamera. draw paints the map, the actors, rain or snow, black borders and the battle-entry
 * transition.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import cn.com.miremi.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class MapScene extends Scene {
	/**
	 * Indexed as tiles[y][x]. The grid has the map's row count by its column count and is filled
	 * row by row from the stream.
	 */
	public byte[][] tiles;

	/**
	 * Subtracted from the camera point to get the scroll, so the followed point lands at 120,160,
	 * the centre of the 240 by 320 area that draw clears.
	 */
	private int viewOffsetX;
	private int viewOffsetY;

	/**
	 * Map pixel size minus the screen size. If the map is smaller than the screen this is
	 * negative, and the clamps in updateCamera then pin the scroll to 0.
	 */
	private int maxScrollX;
	private int maxScrollY;

	/**
	 * Pixels per step for a camera glide. It is copied into moveSpeed only when a glide starts, so
	 * changing it mid-glide has no effect.
	 */
	private int scrollSpeed;

	/**
	 * When non-null, the camera follows this Npc's pixel position. When null, updateCamera glides
	 * toward the requested point.
	 */
	private Npc target;
	/**
	 * Set while a glide is under way. It latches the requested point and speed once, and is
	 * cleared when the glide stops.
	 */
	private boolean initialized;
	private int moveSpeed;
	private int targetX;
	private int targetY;
	private int cameraX;
	private int cameraY;
	/**
	 * Counts draw calls during the battle-entry transition; it resets to 0 when the fight scene is
	 * entered.
	 */
	private int fadeFrame;

	private int snowStep;

	/**
	 * Per-particle world coordinates for rain and snow. particleCurrent moves each frame toward
	 * particleEnd, and particleActive frees a slot for respawn once the end is passed.
	 */
	private int[][] particleEnd;
	/**
	 * Rain moves 8 px left and 16 px down per frame, the same 1:2 ratio used to place its start
	 * point.
	 */
	private int rainDx;
	private int rainDy;
	private int[][] particleCurrent;
	private boolean[] particleActive;

	public MapScene(DataInputStream in) {
		this.viewOffsetX = 120;
		this.viewOffsetY = 160;
		this.scrollSpeed = 1;
		this.snowStep = 3;
		this.particleEnd = new int[100][2];
		this.rainDx = 8;
		this.rainDy = 16;
		this.particleCurrent = new int[100][2];
		this.particleActive = new boolean[100];

		try {
			System.out.println("[Scene_Map.constructor()] Load Game_Map.");

			// The map id indexes GameDatabase.mapCells, which supplies both the tileset and the
			// grid size read below.
			final int mapId = in.readInt();
			GameState.map = null;
			GameState.map = new MapTileset(GameDatabase.mapCells[mapId]);

			final int width = GameDatabase.mapCells[mapId].mapCols;
			final int height = GameDatabase.mapCells[mapId].mapRows;
			this.tiles = new byte[height][width];

			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					this.tiles[y][x] = in.readByte();
				}
			}

			// Tiles count as 20 percent of loading; the events fill the range from 20 to 100.
			Loading.loadProgress = 20;
			System.out.println("[Scene_Map.constructor()] Load Events.");

			int eventCount = 0;

			// An IOException while reading events is caught here; the constructor then still goes
			// on to create the player and set up the camera.
			try {
				eventCount = in.readInt();
				this.npcs = new Npc[eventCount];

				int event;
				for (event = 0; event < eventCount; ++event) {
					this.npcs[event] = new Npc();
					this.npcs[event].id = in.readInt();
					this.npcs[event].tileX = in.readInt();
					this.npcs[event].tileY = in.readInt();
					// Each optional field follows its boolean only when the boolean is true, so
					// the read order must match the stream exactly.
					this.npcs[event].needsFlag = in.readBoolean();
					if (this.npcs[event].needsFlag) {
						this.npcs[event].flagIndex = in.readInt();
					}

					this.npcs[event].needsSecondFlag = in.readBoolean();
					if (this.npcs[event].needsSecondFlag) {
						this.npcs[event].secondFlagIndex = in.readInt();
					}

					this.npcs[event].needsStat = in.readBoolean();
					if (this.npcs[event].needsStat) {
						this.npcs[event].statIndex = in.readInt();
						this.npcs[event].statMin = in.readInt();
					}

					this.npcs[event].solid = in.readBoolean();
					if (this.npcs[event].solid) {
						// The value is read only to keep the stream aligned; it is not stored.
						in.readInt();
					}

					this.npcs[event].passable = in.readBoolean();
					if (this.npcs[event].passable) {
						in.readInt();
					}

					this.npcs[event].hasSprite = in.readBoolean();
					if (this.npcs[event].hasSprite) {
						this.npcs[event].spriteIndex = in.readInt();
					}

					int pageCount = in.readInt();
					// With a count of 0 or 1, no script commands are read and neither are the
					// repeat and skipOnFail booleans, so the stream layout changes with this
					// count.
					this.npcs[event].active = pageCount > 1;
					if (this.npcs[event].active) {
						this.npcs[event].script.commands = new EventCommand[pageCount];

						for (pageCount = 0; pageCount < this.npcs[event].script.commands.length; ++pageCount) {
							final int commandCode = in.readInt();
							this.npcs[event].script.commands[pageCount] = new EventCommand();
							this.npcs[event].script.commands[pageCount].code = commandCode;
							this.npcs[event].script.commands[pageCount].params = GameDatabase
									.readEventParams(in, commandCode);
						}

						this.npcs[event].script.repeat = in.readBoolean();
						this.npcs[event].script.skipOnFail = in.readBoolean();
					}

					this.npcs[event].triggerType = in.readInt();
					this.npcs[event].animateWhileIdle = in.readBoolean();
					this.npcs[event].animateWhileMoving = in.readBoolean();
					this.npcs[event].frozen = in.readBoolean();
					this.npcs[event].dormant = in.readBoolean();

					// pageCount is reused here as the length of the event's own command list.
					pageCount = in.readInt();
					this.npcs[event].commands = new EventCommand[pageCount];

					for (int command = 0; command < this.npcs[event].commands.length; ++command) {
						final int cmdCode = in.readInt();
						this.npcs[event].commands[command] = new EventCommand();
						this.npcs[event].commands[command].code = cmdCode;
						// A command with code 2 or 4 makes the event visible.
						if (cmdCode == 2 || cmdCode == 4) {
							this.npcs[event].visible = true;
						}

						this.npcs[event].commands[command].params = GameDatabase
								.readEventParams(in, cmdCode);
					}

					this.npcs[event].initialize();
					// Events with trigger type 3 or 4 that can already act start their interpreter
					// during loading.
					if (this.npcs[event].canAct()) {
						switch (this.npcs[event].triggerType) {
							case 3: {
								this.npcs[event].interpreter.begin(this.npcs[event]);
								break;
							}

							case 4: {
								this.npcs[event].interpreter.begin(this.npcs[event]);
								break;
							}

							default: {
								break;
							}
						}
					}

					// For example, with 4 events progress reads 20, 40, 60 and 80. With 0 events
					// the loop never runs, so there is no division by zero.
					Loading.loadProgress = 20 + event * 80 / eventCount;
				}
			} catch (final IOException e) {
				System.out.println("\u5730\u56fe\u573a\u666f\u5f02\u5e38");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// The player is created only after the events. maxScroll needs the final map size, and the
		// first updateCamera call snaps straight to the player.
		GameState.player = null;
		GameState.player = new Player();
		GameState.player.initialize();
		// For example, a map 480 px wide gives maxScrollX 240.
		this.maxScrollX = GameState.map.mapCols * MapTileset.tileWidth - 240;
		this.maxScrollY = GameState.map.mapRows * MapTileset.tileHeight - 320;
		this.target = GameState.player;
		this.updateCamera();
		Loading.loadProgress = 100;
	}

	public final void setTarget(final Npc target) {
		this.target = target;
	}

	public final void setCamera(int x, int y, int speed) {
		// Clearing the target switches updateCamera to glide mode on its next call.
		this.target = null;
		this.requestedX = x;
		this.requestedY = y;
		this.scrollSpeed = speed;
	}

	private void updateCamera() {
		if (this.target == null) {
			// At the start of a glide, the camera point is set to the current screen centre in
			// world coordinates: scroll plus viewOffset.
			if (!this.initialized) {
				this.moveSpeed = this.scrollSpeed;
				this.targetX = this.requestedX;
				this.targetY = this.requestedY;
				this.cameraX = GameState.map.scrollX + this.viewOffsetX;
				this.cameraY = GameState.map.scrollY + this.viewOffsetY;
				this.initialized = true;
			}

			// Each axis steps by moveSpeed without overshooting. For example, cameraY 100, targetY
			// 107 and speed 5 give 105 and then 107.
			if (this.targetY > this.cameraY) {
				this.cameraY = this.cameraY + this.moveSpeed < this.targetY ? this.cameraY + this.moveSpeed
						: this.targetY;
			}

			if (this.targetY < this.cameraY) {
				this.cameraY = this.cameraY - this.moveSpeed > this.targetY ? this.cameraY - this.moveSpeed
						: this.targetY;
			}

			if (this.cameraX > this.targetX) {
				this.cameraX = this.cameraX - this.moveSpeed > this.targetX ? this.cameraX - this.moveSpeed
						: this.targetX;
			}

			if (this.cameraX < this.targetX) {
				this.cameraX = this.cameraX + this.moveSpeed < this.targetX ? this.cameraX + this.moveSpeed
						: this.targetX;
			}

			// Stop once each axis has reached its target or the map scroll has hit an edge.
			if (this.cameraX == this.targetX && this.cameraY == this.targetY
					|| this.cameraX == this.targetX && GameState.map.scrollY == this.maxScrollY
					|| GameState.map.scrollX == this.maxScrollX && this.cameraY == this.targetY
					|| GameState.map.scrollX == this.maxScrollX && GameState.map.scrollY == this.maxScrollY
					|| this.cameraX == this.targetX && GameState.map.scrollY == 0
					|| GameState.map.scrollX == 0 && this.cameraY == this.targetY
					|| GameState.map.scrollX == 0 && GameState.map.scrollY == 0) {
				// Ending the glide clears initialized, so the next setCamera call latches fresh
				// values.
				GameState.cameraMoving = false;
				this.initialized = false;
			}

			// The scroll is the camera point minus the centre offset, clamped to the range 0 to
			// maxScroll.
			GameState.map.scrollX = Math.max(0, Math.min(this.cameraX - this.viewOffsetX, this.maxScrollX));
			GameState.map.scrollY = Math.max(0, Math.min(this.cameraY - this.viewOffsetY, this.maxScrollY));
		} else {
			// For example, a target at pixelX 50 gives 50 - 120 = -70, which is clamped to scroll
			// 0.
			GameState.map.scrollX = Math.max(0, Math.min(this.target.pixelX - this.viewOffsetX, this.maxScrollX));
			GameState.map.scrollY = Math.max(0, Math.min(this.target.pixelY - this.viewOffsetY, this.maxScrollY));
		}

		GameState.map.scroll();
	}

	/**
	 * Per-frame update of the map scene: rebuilds the draw list, updates the
	 * events by trigger type, moves the player and finally the camera.
	 */

	public final void update() {
		int i;
		// While a battle is starting, events and the camera are frozen; draw runs the transition
		// instead.
		if (GameState.inBattle) {
			return;
		}

		GameState.actors = null;
		// A new actor list is built every frame from the visible events and then the player; draw
		// iterates it in that order.
		GameState.actors = new IntArrayList();

		for (i = 0; i < this.npcs.length; ++i) {
			this.npcs[i].registerIfVisible();
		}

		GameState.player.registerIfVisible();

		// The first trigger-3 event that can act is updated alone; the others then wait.
		boolean exclusiveRunning = false;

		for (i = 0; i < this.npcs.length && !exclusiveRunning; ++i) {
			switch (this.npcs[i].triggerType) {
				case 3: {
					if (this.npcs[i].canAct()) {
						this.npcs[i].updateIfActive();
						exclusiveRunning = true;
					}
					break;
				}

				default: {
				}
			}
		}

		// Trigger-4 events and trigger 0 to 2 events are updated only when no trigger-3 event ran.
		if (!exclusiveRunning) {
			for (i = 0; i < this.npcs.length; ++i) {
				switch (this.npcs[i].triggerType) {
					case 4: {
						if (this.npcs[i].canAct()) {
							this.npcs[i].updateIfActive();
						}
						break;
					}

					default: {
					}
				}
			}

			for (i = 0; i < this.npcs.length; ++i) {
				switch (this.npcs[i].triggerType) {
					// Cases 0, 1 and 2 fall through to the same handling.
					case 0: {
					}
					case 1: {
					}
					case 2: {
						if (this.npcs[i].canAct()) {
							this.npcs[i].updateIfActive();
						}
					}

					default: {
					}
				}
			}
		}

		// Controls are enabled each frame before the events update and the player's forced route
		// runs.
		GameState.controlsEnabled = true;

		for (i = 0; i < this.npcs.length; ++i) {
			if (this.npcs[i].canAct()) {
				this.npcs[i].update();
			}
		}

		GameState.player.runForcedRoute();

		for (i = 0; i < this.npcs.length; ++i) {
			switch (this.npcs[i].triggerType) {
				case 4: {
					if (this.npcs[i].canAct()) {
						this.npcs[i].checkProximity();
						// A trigger-4 event whose script has finished is started again, so its
						// script runs again on every frame it can act.
						if (!this.npcs[i].interpreter.isRunning()) {
							this.npcs[i].interpreter.begin(this.npcs[i]);
						}
					}
				}

				default: {
				}
			}
		}

		for (i = 0; i < this.npcs.length; ++i) {
			switch (this.npcs[i].triggerType) {
				// The first trigger-3 event that can act is restarted if idle. The method then
				// returns after moving the camera, which skips the later proximity checks for
				// other events and for the player.
				case 3: {
					if (this.npcs[i].canAct()) {
						this.npcs[i].checkProximity();
						if (!this.npcs[i].interpreter.isRunning()) {
							this.npcs[i].interpreter.begin(this.npcs[i]);
						}

						this.updateCamera();
						return;
					}
				}

				default: {
				}
			}
		}

		for (i = 0; i < this.npcs.length; ++i) {
			switch (this.npcs[i].triggerType) {
				case 0: {
				}
				case 1: {
				}
				case 2: {
					if (this.npcs[i].canAct()) {
						this.npcs[i].checkProximity();
					}
				}

				default: {
				}
			}
		}

		GameState.player.checkProximity();
		this.updateCamera();
	}

	/**
	 * Draws the map, the visible actors, the weather effect, the screen borders
	 * and, while transitioning, the closing effect before the fight scene.
	 * 
	 * @param g The active display graphics buffer.
	 */

	public final void draw(final Graphics g) {
		// While flashing, only the fade is drawn until fadeTimer goes below 0.
		if (this.flashing) {
			this.drawFade(g);
			if (this.fadeTimer >= 0) {
				return;
			}
		}

		if (this.shaking) {
			this.shake(g);
		}

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		GameState.map.paint(g);
		// Rewinds the actor list's read position so next() starts from the first actor.
		GameState.actors.reset();

		for (int i = 0; i < GameState.actors.size(); ++i) {
			((Npc) GameState.actors.next()).draw(g);
		}

		switch (this.state) {
			case 1: {
				int i;
				for (i = 0; i < this.particleActive.length; ++i) {
					if (!this.particleActive[i]) {
						// End points lie in one screen width and two screen heights below the
						// current scroll. The start sits diff px right and 2*diff px above the
						// end. For example, diff 40 puts the drop 40 right and 80 up, which it
						// covers in 5 frames at 8 px per frame.
						this.particleEnd[i][0] = GameUtil.randomInt(0, 240) + GameState.map.scrollX;
						this.particleEnd[i][1] = GameUtil.randomInt(0, 640) + GameState.map.scrollY;
						int diff = GameUtil.randomInt(0, 240);
						this.particleCurrent[i][0] = this.particleEnd[i][0] + diff;
						this.particleCurrent[i][1] = this.particleEnd[i][1] - diff * 2;
						this.particleActive[i] = true;
					}
				}

				for (i = 0; i < this.particleEnd.length; ++i) {
					g.setColor(16777215);
					// Particles that leave the screen strip horizontally are shifted by 240. The
					// end point shifts with them, so the remaining travel is unchanged.
					if (this.particleCurrent[i][0] - GameState.map.scrollX < 0) {
						this.particleCurrent[i][0] += 240;
						this.particleEnd[i][0] += 240;
					}

					if (this.particleCurrent[i][0] - GameState.map.scrollX > 240) {
						this.particleCurrent[i][0] -= 240;
						this.particleEnd[i][0] -= 240;
					}

					final int length = GameUtil.randomInt(2, 8);
					// Each streak is drawn with a random length from GameUtil.randomInt(2, 8),
					// with its vertical extent twice its horizontal one, offset by the screen
					// margins.
					g.drawLine(this.particleCurrent[i][0] + GameState.offsetX - GameState.map.scrollX,
							this.particleCurrent[i][1] + GameState.offsetY - GameState.map.scrollY,
							this.particleCurrent[i][0] + GameState.offsetX + length - GameState.map.scrollX,
							this.particleCurrent[i][1] + GameState.offsetY + length * 2 - GameState.map.scrollY);
					this.particleCurrent[i][0] -= this.rainDx;
					this.particleCurrent[i][1] += this.rainDy;
					// A drop is freed once it passes its end x; it respawns on the next draw.
					if (this.particleCurrent[i][0] < this.particleEnd[i][0]) {
						this.particleActive[i] = false;
					}
				}
				break;
			}

			case 2: {
				int i;
				for (i = 0; i < this.particleActive.length; ++i) {
					if (!this.particleActive[i]) {
						this.particleEnd[i][0] = GameUtil.randomInt(0, 240) + GameState.map.scrollX;
						this.particleEnd[i][1] = GameUtil.randomInt(0, 640) + GameState.map.scrollY;
						this.particleCurrent[i][0] = this.particleEnd[i][0];
						// A snowflake starts straight above its end point, up to 320 px higher.
						this.particleCurrent[i][1] = this.particleEnd[i][1] - GameUtil.randomInt(0, 320);
						this.particleActive[i] = true;
					}
				}

				for (i = 0; i < this.particleEnd.length; ++i) {
					g.setColor(16777215);
					if (this.particleCurrent[i][0] - GameState.map.scrollX < 0) {
						this.particleCurrent[i][0] += 240;
						this.particleEnd[i][0] += 240;
					}

					if (this.particleCurrent[i][0] - GameState.map.scrollX > 240) {
						this.particleCurrent[i][0] -= 240;
						this.particleEnd[i][0] -= 240;
					}

					g.fillRect(this.particleCurrent[i][0] - GameState.map.scrollX + GameState.offsetX,
							this.particleCurrent[i][1] - GameState.map.scrollY + GameState.offsetY, 2, 2);
					// snowStep is redrawn for each flake, so each flake falls 2 or 3 px per frame.
					this.snowStep = GameUtil.randomInt(2, 3);
					this.particleCurrent[i][1] += this.snowStep;
					if (this.particleCurrent[i][1] > this.particleEnd[i][1]) {
						this.particleActive[i] = false;
					}
				}
				break;
			}

		}

		// Black margins of offsetX and offsetY on all four sides hide whatever was drawn outside
		// the play area.
		g.setColor(0);
		g.fillRect(0, 0, 240, GameState.offsetY);
		g.fillRect(0, 0, GameState.offsetX, 320);
		g.fillRect(240 - GameState.offsetX, 0, GameState.offsetX, 320);
		g.fillRect(0, 320 - GameState.offsetY, 240, GameState.offsetY);
		if (GameState.inBattle) {
			// Frames 1 and 3 flash the whole screen white.
			if (this.fadeFrame == 1 || this.fadeFrame == 3) {
				g.setColor(16777215);
				g.fillRect(0, 0, 240, 320);
			}

			// The band is centred 10 px above the player's screen y. For example, player screen y
			// 170 with offsetY 0 gives center 160; on frame 5 this blacks out everything above 104
			// and below 216.
			final int center = GameState.offsetY + GameState.player.pixelY - GameState.map.scrollY - 10;
			g.setColor(0);
			if (this.fadeFrame == 5) {
				g.fillRect(0, 0, 240, center - 16 - 40);
				g.fillRect(0, center + 16 + 40, 240, 320 - center - 16 - 40);
			}

			if (this.fadeFrame > 5 && this.fadeFrame < 14) {
				g.fillRect(0, 0, 240, center - 16);
				g.fillRect(0, center + 16, 240, 320 - center - 16);
			}

			if (this.fadeFrame == 14) {
				g.fillRect(0, 0, 240, center - 2);
				g.fillRect(0, center + 2, 240, 320 - center - 2);
			}

			if (this.fadeFrame > 14) {
				g.fillRect(0, 0, 240, 320);
			}

			// After frames 15 to 40 of full black, the counter passes 40. It is then reset and the
			// scene becomes a loading screen for a FightScene built from the current scene.
			++this.fadeFrame;
			if (this.fadeFrame > 40) {
				this.fadeFrame = 0;
				GameCanvas.setScene(new LoadingScreen(new FightScene(GameCanvas.getScene())));
			}
		}

	}
}
