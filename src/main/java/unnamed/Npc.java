package unnamed;

import javax.microedition.lcdui.Graphics;

public class Npc extends EventHost implements Ordered {
    // ========================================
    // CONDITIONAL VISIBILITY — entity shows only when conditions are met
    // ========================================
    public boolean needsFlag;   // must check primary flag to be rendered/active
    public boolean needsSecondFlag;
    public boolean needsStat;   // must check a stat threshold

    // ========================================
    // COLLISION
    // ========================================
    public boolean solid;
    public boolean passable;

    // ========================================
    // CONDITION INDICES
    // ========================================
    public int flagIndex;       // global flag index
    public int secondFlagIndex; // second global flag index
    public int statIndex;       // stat array index
    public int statMin;         // minimum stat value required

    // ========================================
    // VISUAL RENDERING
    // ========================================
    public boolean hasSprite;        // true if spriteIndex references a real animation
    public int spriteIndex;          // index into GameDatabase.animations[]
    public boolean active;           // entity active
    // ========================================
    // SCRIPT DATA — Event steps controlled by the NPC (SCRIPT-BASED MOVEMENT)
    // ========================================
    public MoveRoute script = new MoveRoute();
    int scriptPos;

    // ========================================
    // SAVED SCRIPT PREEMPTION — suspends NPC's own script during event execution
    // ========================================
    public MoveRoute savedScript;
    int savedScriptPos;
    public boolean hasSavedScript;

    // ========================================
    // ANIMATION CONTROL — animate-while-moving / animate-while-idle
    // ========================================
    public boolean animateWhileMoving;
    public boolean animateWhileIdle;
    public boolean dormant;
    public boolean frozen;

    // ========================================
    // MOVEMENT SYSTEM — pixel-based movement
    // ========================================
    public int pixelX;
    public int pixelY;
    public int targetX;
    public int targetY;
    int moveSpeed;
    int diagonalSpeed;
    int animFrame;
    int waitTicks;
    private boolean waiting;

    AnimatedMenu sprite;

    // ========================================
    // OVERLAY SPRITES & FLAGS
    // ========================================
    public boolean visible;
    public AnimatedMenu overlaySprite;
    public int overlayOffsetX;
    public int overlayOffsetY;
    public boolean disabled;

    EventHost routeOwner;

    // ========================================
    // SCRIPT CONFIGURATION
    // ========================================

    /** Set up movement speed, script position, tile position, sprite and interpreter */
    public void initialize() {
        // Initialize movement system
         moveSpeed = GameDatabase.header.walkSpeed;
         diagonalSpeed = GameUtil.isqrt(moveSpeed * moveSpeed >> 1);

        // Round the diagonal speed up when the square root is exact
        if (diagonalSpeed * diagonalSpeed << 1 == moveSpeed * moveSpeed) {
            diagonalSpeed++;
        }

        // Restart the script from its first step
        scriptPos = 0;

        // Set initial position
        setPosition(tileX, tileY);

        // Create sprite
        if (hasSprite) {
            sprite = new AnimatedMenu(GameDatabase.animations[spriteIndex]);
            sprite.setPosition(pixelX - GameState.map.scrollX, pixelY - GameState.map.scrollY);
        }

        // Initialize event interpreter
        interpreter = new EventInterpreter();
    }

    public void setPosition(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        pixelX = tileX * MapTileset.tileWidth + (MapTileset.tileWidth >> 1);
        pixelY = tileY * MapTileset.tileHeight + (MapTileset.tileHeight >> 1);
        targetX = pixelX;
        targetY = pixelY;
    }

    // ========================================
    // VISIBILITY & STATE CHECK
    // ========================================

    /**
     * @return true if the entity is not disabled and all its conditions are met
     *
     * Conditions are AND-ed together:
     * - needsFlag + primary flag set → OK
     * - needsStat + stat >= threshold → OK
     * - No conditions → always OK
     */
    public final boolean canAct() {
        if (disabled) return false;
        if (needsFlag && !GameState.switches[flagIndex]) return false;
        if (needsSecondFlag && !GameState.switches[secondFlagIndex]) return false;
        if (needsStat && GameState.variables[statIndex] < statMin) return false;
        if (needsStat && GameState.variables[statIndex] < statMin) return false;
        return true;
    }

    // ========================================
    // COLLISION DETECTION
    // ========================================

    /**
     * @return true if NPC should stand still
     *
     * Conditions in order:
     * 1. GameState.eventBlocking || entity busy → block
     * 2. script finished → don't block
     * 3. player overlaps this entity on its facing side (and is not this entity) → block
     * 4. otherwise → don't block
     */
    public final boolean isBlockedByHero() {
        // Check if NPC should block movement
        if (GameState.eventBlocking || busy) return true;

        // Check if NPC's script has finished (inactive entities never block)
        if (script.skipOnFail) return false;

        if (GameState.player.overlaps(this) && this != GameState.player) return true;
        return false;
    }

    // ========================================
    // SCRIPT EXECUTION — event steps from script[]
    // ========================================

    /**
     * Execute NPC script step by step.
     *
     * Control flow:
     * - 70-77: movement commands (one step per call)
     * - 78-83: wait and facing commands
     * - 84-87: face hero, face away from hero, change speed, unused parameter
     */
    public final void runScript() {
        // If still animating, wait for the animation to finish
        if (isMoving()) return;

        while (scriptPos < this.script.commands.length) {
            // Check if current step is a movement command (70-77)
            EventCommand eventStep = script.commands[scriptPos];

            if (eventStep.code >= 70 && eventStep.code <= 77) {
                switch (eventStep.code) {
                    case 71:
                        moveDown(true);
                        break; // face South and move
                    case 72:
                        moveLeft(true);
                        break; // face West and move
                    case 73:
                        moveUp(true);
                        break; // face North and move
                    case 74:
                        moveRight(true);
                        break; // face East and move
                    case 75:
                        chooseRandomDirection();
                        moveInFacing();
                        break; // random → new direction + move
                    case 76:
                        moveInFacing();
                        break; // inFacing → move forward
                    case 77:
                        switch (this.direction) { // step backward, keep facing
                            case 0:
                                moveUp(false);
                                break;
                            case 1:
                                moveRight(false);
                                break;
                            case 2:
                                moveDown(false);
                                break;
                            case 3:
                                moveLeft(false);
                                break;
                        }
                        break;
                }
                // The step is only consumed once movement has started
                if (!script.skipOnFail && !isMoving()) return;

                scriptPos++;
                return; // wait for animation to start next step
            }

            // Check if current step is a wait or facing command (78-83)
            if (eventStep.code >= 78 && eventStep.code <= 83) {
                switch (eventStep.code) {
                    case 78: // wait — wait N ticks
                        if (!waiting) {
                            waitTicks = ((Integer) eventStep.params[0]);
                            waiting = true;
                        }
                        break;
                    case 79:
                        this.direction = 0;
                        break;  // face South
                    case 80:
                        this.direction = 1;
                        break;  // face West
                    case 81:
                        this.direction = 2;
                        break;  // face North
                    case 82:
                        this.direction = 3;
                        break;  // face East
                    case 83:
                        chooseRandomDirection();
                        break;  // random direction
                }

                if (waitTicks > 0) {
                    waitTicks--;
                    return; // still waiting
                }

                waiting = false;
                scriptPos++;
                return;
            }

            switch (eventStep.code) {
                case 84: { // faceHero
                    faceHero();
                    break;
                }
                case 85: { // face away from hero
                    int dx = pixelX - GameState.player.pixelX;
                    int dy = pixelY - GameState.player.pixelY;
                    if (dx != 0 || dy != 0) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            this.direction = dx < 0 ? 1 : 3;
                        } else {
                            this.direction = dy < 0 ? 2 : 0;
                        }
                    }
                    break;
                }
                case 86: { // changeSpeed
                    moveSpeed = ((Integer) eventStep.params[0]);
                    diagonalSpeed = GameUtil.isqrt(moveSpeed * moveSpeed >> 1);
                    if (diagonalSpeed * diagonalSpeed << 1 == moveSpeed * moveSpeed) diagonalSpeed++;
                    break;
                }
                case 87: { // parameter is read but not applied
                    ((Integer) eventStep.params[0]).intValue();
                    break;
                }
            }
            scriptPos++;
        }

        // MoveRoute ended
        if (scriptPos == this.script.commands.length) {
            if (this.script.repeat) {
                scriptPos = 0;  // loop — restart from beginning
            } else if (this.hasSavedScript) {
                // Restore saved script after forced event completes
                this.hasSavedScript = false;
                this.script = this.savedScript;
                this.scriptPos = this.savedScriptPos;
                this.savedScript = null;
                this.routeOwner.busy = false;
            }
        }
    }

    // ========================================
    // MOVEMENT — via script steps (scripted)
    // ========================================

    /**
     * @return true if NPC is currently animating between tiles
     */
    public final boolean isMoving() {
        return pixelX != targetX || pixelY != targetY;
    }

    /**
     * Check if NPC can step to the next tile in direction dir (0 S, 1 W, 2 N, 3 E).
     *
     * Movement allowed if:
     * - MoveRoute finished (always allowed) OR
     * - Target tile is in bounds AND not map tile (tile 0 = passable) AND no entity on that tile
     *
     */
    public final boolean canStep(int dir) {
        // MoveRoute finished — always allowed to move
        if (this.script.skipOnFail) return true;

        // Calculate target tile in the direction of the step (backward steps keep their facing)
        int nextX = tileX + (dir == 3 ? 1 : dir == 1 ? -1 : 0);
        int nextY = tileY + (dir == 0 ? 1 : dir == 2 ? -1 : 0);

        // Bounds check
        if (!inBounds(nextX, nextY)) return false;

        // Get current map
        MapScene map = (MapScene) Loading.scene;

        // Check map tile at target (tile 0 = passable, non-zero = solid)
        if (map.tiles[nextY][nextX] != 0) return false;

        // Check entity collision at target
        int length = map.npcs.length;
        for (int i = 0; i < length; i++) {
            if (map.npcs[i].tileX == nextX && map.npcs[i].tileY == nextY) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if (x, y) is within map bounds
     */
    public static boolean inBounds(int x, int y) {
        return x >= 0 && x < GameState.map.mapCols && y >= 0 && y < GameState.map.mapRows;
    }

    // ========================================
    // PIXEL-BASED ANIMATION — step pixels toward target
    // ========================================

    /**
     * Move pixel position one step toward target (vertical first, then horizontal).
     *
     * Recalculates tileX/tileY after movement for collision detection.
     */
    public final void stepTowardTarget() {
        if (this.isBlockedByHero() && !hasSavedScript) {
            animFrame = 0;
            return; // Blocked by player — stand still
        }

        // Vertical movement first
        if (targetY > this.pixelY) {
            this.pixelY = this.pixelY + moveSpeed <= targetY ? this.pixelY + moveSpeed : targetY;
        }
        if (targetY < this.pixelY) {
            this.pixelY = this.pixelY - moveSpeed >= targetY ? this.pixelY - moveSpeed : targetY;
        }

        // Horizontal movement second
        if (targetX > this.pixelX) {
            this.pixelX = this.pixelX + moveSpeed <= targetX ? this.pixelX + moveSpeed : targetX;
        }
        if (targetX < this.pixelX) {
            this.pixelX = this.pixelX - moveSpeed >= targetX ? this.pixelX - moveSpeed : targetX;
        }

        // Recalculate tile position for collision detection
        tileX = this.pixelX / MapTileset.tileWidth;
        tileY = this.pixelY / MapTileset.tileHeight;

        // Animate if configured to move
        if (this.animateWhileMoving) {
            animFrame = 1;
        } else {
            animFrame = 0;
        }
    }

    /**
     * Update idle animation based on animateWhileIdle flag.
     */
    public final void updateAnimation() {
        if (this.animateWhileIdle) {
            animFrame = 1;
        } else {
            this.animFrame = 0;
        }
    }

    // ========================================
    // DIRECT MOVEMENT METHODS — scripted movement (but direct)
    // ========================================

    /**
     * Move entity one step South (down on screen).
     */
    public void moveDown(boolean face) {
        if (face) this.direction = 0;  // Face South
        if (this.canStep(0)) {
            this.targetY += MapTileset.tileHeight;
        }
    }

    /**
     * Move entity one step West (left on screen).
     */
    public void moveLeft(boolean face) {
        if (face) this.direction = 1;  // Face West
        if (this.canStep(1)) {
            this.targetX -= MapTileset.tileWidth;
        }
    }

    /**
     * Move entity one step North (up on screen).
     */
    public void moveUp(boolean face) {
        if (face) this.direction = 2;  // Face North
        if (this.canStep(2)) {
            this.targetY -= MapTileset.tileHeight;
        }
    }

    /**
     * Move entity one step East (right on screen).
     */
    public void moveRight(boolean face) {
        if (face) this.direction = 3;  // Face East
        if (this.canStep(3)) {
            this.targetX += MapTileset.tileWidth;
        }
    }

    private void moveInFacing() {
        switch (this.direction) {
            case 3:
                moveRight(false);
                 break;
            case 2:
                moveUp(false);
                 break;
            case 1:
                moveLeft(false);
                 break;
            case 0:
                moveDown(false);
                 break;
        }
    }

    private void chooseRandomDirection() {
        this.direction = GameUtil.randomInt(0, 3);
    }

    // ========================================
    // FACING METHOD
    // ========================================

    /**
     * Set direction to face the hero.
     */
    public final void faceHero() {
        int dx = pixelX - GameState.player.pixelX;
        int dy = pixelY - GameState.player.pixelY;
        if (dx == 0 && dy == 0) return;

        if (Math.abs(dx) > Math.abs(dy)) {
            // Mostly horizontal: hero is to the West(1)/East(3) relative to NPC
            direction = dx > 0 ? 1 : 3;
        } else {
            // Mostly vertical: hero is to the North(2)/South(0) relative to NPC
            direction = dy > 0 ? 2 : 0;
        }
    }

    // ========================================
    // CONTACT & PROXIMITY DETECTION
    // ========================================

    /**
     * Check if player is within tileWidth*1.5 of this entity.
     *
     * Conditions:
     * - Euclidean distance (dx*dx + dy*dy) < (tileWidth*1.5)^2
     */
    public void checkProximity() {
        int dx = Math.abs(pixelX - GameState.player.pixelX);
        int dy = Math.abs(pixelY - GameState.player.pixelY);
        int threshold = MapTileset.tileWidth + MapTileset.tileWidth / 2;  // 1.5 tiles
        boolean proximity = (dx * dx + dy * dy) < (threshold * threshold);
        if (proximity) GameState.player.actors.add(this);

        // Execute script if running
        if (this.interpreter != null && this.interpreter.isRunning()) {
            if (this.triggerType != 4) GameState.controlsEnabled = false;
            this.interpreter.execute();
        }
    }

    // ========================================
    // RENDERING
    // ========================================

    public final void draw(Graphics graphics) {
        if (hasSprite && this.sprite != null) {
            // Horizontal facing selects the mirrored frame
            if (direction == 1) {
                flip = 0;
            }
            if (direction == 3) {
                flip = 1;
            }
            this.sprite.setAction(animFrame << 1 | flip);
            this.sprite.setPosition(GameState.offsetX + pixelX - GameState.map.scrollX, GameState.offsetY + pixelY - GameState.map.scrollY);
            this.sprite.player.advance();
            if (this.overlaySprite != null) {
                this.overlaySprite.setPosition(GameState.offsetX + this.pixelX - GameState.map.scrollX + this.overlayOffsetX,
                        GameState.offsetY + this.pixelY - GameState.map.scrollY + this.overlayOffsetY);
                this.overlaySprite.player.advance();
                if (this.overlaySprite.finished) {
                    this.overlaySprite = null;
                }
            }
            this.sprite.draw(graphics);
        }
        if (this.overlaySprite != null) {
            this.overlaySprite.draw(graphics);
        }
    }

    // ========================================
    // REGISTRATION — add to visible list if in viewport
    // ========================================

    public final void registerIfVisible() {
        if (!this.canAct()) return;

        if (this.hasSprite) {
            // Check if in viewport
            boolean inView = false;
            if (hasSprite && sprite != null) {
                int[] bounds = sprite.player.getCoords();
                inView = (this.pixelX + bounds[0] - GameState.map.scrollX <= 240
                        && this.pixelX + bounds[0] + bounds[2] - GameState.map.scrollX >= 0
                        && this.pixelY + bounds[1] - GameState.map.scrollY <= 320
                        && this.pixelY + bounds[1] + bounds[3] - GameState.map.scrollY >= 0);
            }
            if (inView) GameState.actors.insertSorted(this);
        }
    }


    // ========================================
    // TICK-BASED SCRIPT EXECUTION — stepped per frame if active
    // ========================================

    public final void updateIfActive() {
        if (!this.active) return;

        // Skip while blocked by the player, unless the script is finished
        if (!this.script.skipOnFail && GameState.player.overlaps(this) && this != GameState.player) return;

        // Execute next script step
        this.runScript();

        // Update animation
        if (this.isMoving()) {
            this.stepTowardTarget();
        } else {
            this.updateAnimation();
        }
    }


    // ========================================
    // FULL TICK UPDATE — called every frame when NPC is registered
    // ========================================

    public final void update() {
        // Execute preempted saved script if present (forced event)
        if (this.hasSavedScript) {
            if (this.routeOwner.triggerType != 4) GameState.controlsEnabled = false;
            this.runScript();
        }

        // Animate if moving
        if (this.isMoving()) {
            stepTowardTarget();
        } else {
            updateAnimation();
        }
    }

    // ========================================
    // ORDERING — sort by Y position (entities higher on screen come first)
    // ========================================

    /**
     * @return true if this entity renders before other entity (lower Y = earlier)
     */
    public final boolean isBefore(Object other) {
        return this.pixelY >= ((Npc) other).pixelY ? false : true;
    }
}
