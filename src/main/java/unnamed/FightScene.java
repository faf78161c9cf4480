package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.miremi.GameCanvas;

public final class FightScene implements Screen {
    // --- State machine ---
    private static final int STATE_RESET = -1;
    /**
     * The state codes are not contiguous: 5, 7, 9 and 10 have no constant. update takes its
     * default branch for any unnamed value, while render still has a case 9 that draws the skill
     * effect.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_TURN = 1;
    private static final int STATE_SELECT_ENEMY = 2;
    private static final int STATE_SKILL_INPUT = 3;
    private static final int STATE_MENU_INPUT = 4;
    private static final int STATE_ANIMATING = 6;
    private static final int STATE_SKILL_TARGET = 8;
    private static final int STATE_CHECK_END = 11;
    private static final int STATE_REWARDS = 12;
    private static final int STATE_SKILL_EFFECT = 13;
    private static final int STATE_ITEM_EFFECT = 14;
    private static final int STATE_ITEM_TARGET = 15;
    private static final int STATE_ESCAPE_FAILED = 16;
    private static final int STATE_RESULTS = 17;
    private static final int STATE_MP_INSUFFICIENT = 18;
    private static final int STATE_ESCAPED = 19;
    private static final int STATE_COMMAND = 20;
    /**
     * STATE_REVIVE is reached only from settleRewards, on the revive path when
     * Purchases.isPurchased reports id 6; it shows a notice until consumePressed(-1) succeeds.
     */
    private static final int STATE_REVIVE = 100;

    // --- Result phases per party member ---
    private static final int PHASE_EXP = 0;
    /**
     * phase is a byte stepped with ++ while STATE_RESULTS is in resultStep 0; PHASE_NEXT sets it
     * back to PHASE_EXP for the next party slot, so it never goes past 2.
     */
    private static final int PHASE_SKILLS = 1;
    private static final int PHASE_NEXT = 2;

    /**
     * Seeded once from the clock when the class loads and used only by randomJitter; turn choices,
     * escape rolls, target picks and drop rolls go through GameUtil.randomInt instead.
     */
    private static Random random = new Random(System.currentTimeMillis());

    // --- Level data ---
    public static LevelData levelData;
    /**
     * The static levelData field above must be set before initialize; the fight releases it and
     * sets it to null on every exit, so each new fight needs a fresh one. mapIndex selects the
     * background image /BGimg/<mapIndex>.png.
     */
    private int mapIndex;
    /**
     * When false, the escape command skips the roll and goes straight to STATE_ESCAPE_FAILED.
     */
    private boolean escapeAllowed;

    // --- Battle entities ---
    private Monster activeUnit;
    /**
     * Shared cursor into either playerUnits or enemyUnits. Which array it indexes depends on the
     * acting side and on the low nibble of the skill or item kind, so it has to be set or checked
     * again whenever the target side changes. activeUnit, declared above, is the unit whose turn
     * it is.
     */
    private int selectedIndex;
    /**
     * Party slots are filled in the order of the partyMembers flags and enemies in the order of
     * levelData.enemyIds. unit.state is 0 for party units and 1 for enemies, and branches
     * throughout the class test that value rather than which array a unit sits in.
     */
    private Monster[] playerUnits;
    private Monster[] enemyUnits;
    /**
     * The hud pad animation must finish before render shows the command bar or the party status
     * strip; STATE_RESET sets its action to 0 and STATE_TURN sets it to 1 when the command bar
     * opens.
     */
    private Hud hud;

    // --- Resources ---
    private Image mapChooseImage;
    /**
     * Digit strips used with GameUtil.drawNumber: digitImage3 for heal numbers, digitImage2 for
     * damage numbers and the experience and gold results, digitImage8 for combo counts; hpDigits
     * and mpDigits feed the status fractions.
     */
    private Image digitImage3;
    private Image digitImage2;
    private Image hpDigits;
    private Image mpDigits;
    private Image backImage;
    private Image digitImage8;
    /**
     * Allocated as [3][2] in initialize and indexed by party unit id: column 0 is the face, column
     * 1 the highlighted face drawn over it for the acting unit and on the experience page.
     */
    private Image[][] fightIcons;
    private Image cmdPad;
    private Image hpBar;
    private Image mpBar;
    private Image commandIcons;
    private Image commandBg;
    /**
     * True while the four-icon command bar replaces the party status strip at the bottom of the
     * screen.
     */
    private boolean commandMode;
    private Image obtainWords;
    /**
     * Current page within one party slot during resultStep 0: PHASE_EXP, PHASE_SKILLS or
     * PHASE_NEXT.
     */
    private byte phase;
    /**
     * Text drawn on the new-skill and drop pages; it is set when a page is first shown and kept
     * until the next page replaces it.
     */
    private String message;
    private Image hpmpWords;
    private Image combatWords;
    private PanelDrawer panel;

    // --- Command menu (skill/item) ---
    private ScrollList2 commandMenu;
    /**
     * showMenu makes render draw the scroll list panel. menuX, menuY and menuW are the two column
     * layouts passed to ScrollList2: column 0 holds the name and column 1 the count or MP figure.
     */
    private boolean showMenu;
    private int[] menuX = {0, 2};
    private int[] menuY = {76, 20};
    private int[] menuW = {36, 40};
    /**
     * Row-aligned with the item menu: items[row] is the Item shown on that row. It is sized to the
     * whole inventory, so slots past the last row stay null.
     */
    private Item[] items;

    // --- Floating number animation ---
    private int effectLife = 20;
    /**
     * Each floating number is an int[2] of {age, value}. The step methods add the step to age on
     * each call and drop the entry once age exceeds the life; with 20 and 2 an entry survives ten
     * steps (age 2 to 20) and is removed on the eleventh at age 22. The effect pair paces damage
     * and heal numbers, the fx pair combo numbers.
     */
    private int fxLife = 20;
    private int effectStep = 2;
    private int fxStep = 2;

    // --- Item/skill ---
    private Item selectedItem;
    /**
     * activeSkill is the skill chosen this turn. effectSprite is its shared entry from
     * levelData.spriteCache, rewound before each use and set to null when the skill has no
     * animation or once the effect finishes.
     */
    private Skill activeSkill;
    private AnimatedMenu effectSprite;
    /**
     * Built with the escape outcome text; update calls its update each frame and render paints it
     * in the two escape states.
     */
    private MessageBox messageBox;

    // --- Rewards ---
    private int expGain;
    /**
     * expGain, above, is the same amount granted to each living party member; moneyGain is added
     * to GameState.gold once, on the money page.
     */
    private int moneyGain;
    /**
     * The drop lists hold flat (id, count + 1) Integer pairs and are consumed from the front while
     * the results pages are shown.
     */
    private Vector itemDrops = new Vector();
    private Vector equipDrops = new Vector();
    /**
     * One Vector per party slot, created when that member levels up, holding the skill ids learnt
     * in this fight; the skills page pops them one at a time and PHASE_NEXT sets the slot back to
     * null.
     */
    private Vector[] newSkills;

    // --- Turn sorting ---
    private int[] previewOrder = new int[9];
    /**
     * Filled by sortTurnOrder as a projected order of nine actions. update reads only slot 0 of
     * turnOrder and unitIsPlayer to pick the next actor, and unitIsPlayer[0] decides whether that
     * slot indexes playerUnits or enemyUnits.
     */
    private int[] turnOrder = new int[9];
    private boolean[] previewIsPlayer = new boolean[9];
    private boolean[] unitIsPlayer = new boolean[9];

    // --- Target cursor bobbing ---
    private int bobTicks = 0;
    /**
     * Cursor bobbing: bobOffset moves one pixel per frame and bobDir flips every sixth frame.
     * Starting from 0 the offset runs 1, 2, 3, 4, 5, then 4, 3, 2, 1, 0, -1, then climbs again, so
     * the target marker sways over about six pixels.
     */
    private int bobOffset = 0;
    private int bobDir = 1;

    // --- Inventory indices of the item menu rows, skill list indices of the skill menu rows ---
    private Vector itemIndices;
    /**
     * itemIndices maps an item menu row to its index in GameState.itemCounts; skillIndices maps a
     * skill menu row to a position in the character's skill list, not to a skill id.
     */
    private Vector skillIndices;

    // --- Flow ---
    private int state = STATE_RESET;

    // --- Fight layout data (from file) ---
    private int[] mapData;
    /**
     * Read from the layout resource in initialize. playerAnimIds and playerLayouts are indexed by
     * character id, enemyAnimIds and enemyLayouts by enemy id; each layout row of eight ints
     * becomes a unit's actions array.
     */
    private int[] playerAnimIds;
    private int[][] playerLayouts;
    private int[] enemyAnimIds;
    private int[][] enemyLayouts;
    /**
     * startX and startY form the battle origin: the background is anchored there, party units sit
     * at startX plus an offset and enemies at startX minus the same offset, which mirrors the two
     * sides.
     */
    private static int startX;
    private static int startY;
    /**
     * Three offset pairs read from the resource; party members use the pair of their partyMembers
     * index, enemies the pair of their slot index.
     */
    private int[] playerOffsetX = new int[3];
    private int[] playerOffsetY = new int[3];
    private Image gangImage;

    /**
     * The interpreter taken from levelData.returnInterpreter; its pending flag is set on every way
     * out of the fight.
     */
    private EventInterpreter sceneCtl;
    /**
     * idleTicks counts frames of the opening pause in STATE_RESET; waitTicks counts frames of the
     * MP notice and is reset when that notice closes.
     */
    private int idleTicks;
    private int waitTicks;
    /**
     * Screen restored with GameCanvas.setScene when the fight ends.
     */
    private Screen parentScreen;
    private Image bgImage;

    // --- Indices into a unit's sprite actions (used by Monster) ---
    public static int actionIdle = 0;
    public static int actionAttack = 1;
    public static int actionCast = 2;
    public static int actionUseItem = 3;
    public static int actionHurt = 5;

    /**
     * Command bar cursor, 0 to 3 in the order attack, skill, item, escape, matching the four icon
     * frames drawn by render; it wraps at both ends and is reset to 0 after each confirm.
     */
    private byte commandCursor;

    // --- Results ---
    private int resultStep;
    /**
     * resultStep walks the results screens: 0 experience and new skills per party slot, 1 gold, 2
     * items, 3 equipment, 4 leave. resultIndex is the party slot while step 0 runs and goes back
     * to 0 afterwards.
     */
    private int resultIndex;
    /**
     * levelUpFlags[slot] marks a level gained in this fight so render adds the level line;
     * PHASE_NEXT clears it.
     */
    private boolean[] levelUpFlags;
    /**
     * Set when a results page is first shown and cleared by the key that dismisses it. update and
     * render both branch on it, so a page's content is computed once and then drawn until the key
     * arrives.
     */
    private boolean waitingKey;

    // Used as the placement counter while loading and as the screen shake step counter in battle
    private int hitCounter;
    /**
     * Signed shake amplitude that updateShake copies into GameState.shakeAmount; render adds that
     * amount to every unit's Y offset and to the background. Zero means no shake, and the hit
     * states wait for it to return to zero before ending.
     */
    private int shakeStrength;
    /**
     * Reported by getLoadProgress while initialize runs; it ends at 100.
     */
    private int loadProgress;

    /**
     * Rebuilds the item menu from the inventory. Each entry with a count above zero that passes
     * the kind filter gets one name and count row, its Item in items at the same row index and its
     * inventory index in itemIndices; rows are added in inventory order, so the three stay aligned
     * for handleMenuInput and handleItemTarget.
     */
    private void buildItemMenu() {
        commandMenu = new ScrollList2(100, 80, 20, menuX, menuY, menuW);
        items = new Item[GameState.itemCounts.length];
        itemIndices = new Vector();
        int count = 0;
        for (int i = 0; i < GameState.itemCounts.length; i++) {
            if (GameState.itemCounts[i] > 0 && (GameDatabase.goods[i].kind & 0xF0) != 0
                    && (GameDatabase.goods[i].kind & 0xF0) != 3) {
                itemIndices.addElement(new Integer(i));
                ImageSlots row = new ImageSlots(commandMenu.columnCount);
                items[count++] = GameDatabase.goods[i];
                String name = GameDatabase.goods[i].name;
                int amount = GameState.itemCounts[i];
                row.set(0, name);
                row.set(1, new Integer(amount));
                commandMenu.addItem(row);
            }
        }
    }

    /**
     * Only remembers the screen to return to; units, images and layout are built later in
     * initialize, which needs levelData set first.
     */
    public FightScene(Screen parentScreen) {
        this.parentScreen = parentScreen;
    }

    // =========================================================================
    //  Utility
    // =========================================================================

    /** Makes sure every skill sprite the unit can use is in the level's sprite cache. */
    private static void cacheSkillSprites(Monster unit) {
        // A unit with state 0 is a party member, whose skills come from its character's learnt
        // list; state 1 is an enemy, whose skills come from its database entry. The cache is keyed
        // by skill id, so units sharing a skill share one AnimatedMenu, and skills with animIndex
        // -1 get no entry.
        if (unit.state == 0) {
            IntArrayList skills = GameState.characters[unit.id].skills;
            for (int i = 0; i < skills.size(); i++) {
                Skill skill = GameDatabase.skills[((Integer) skills.get(i)).intValue()];
                if (skill.animIndex != -1 && levelData.spriteCache[skill.id] == null) {
                    levelData.spriteCache[skill.id] = new AnimatedMenu(GameDatabase.animations[skill.animIndex]);
                }
            }
        }
        if (unit.state == 1) {
            int[] skillIds = GameDatabase.enemies[unit.id].skillIds;
            for (int i = 0; i < skillIds.length; i++) {
                int skillId = GameDatabase.enemies[unit.id].skillIds[i];
                Skill skill = GameDatabase.skills[skillId];
                if (skill.animIndex != -1 && levelData.spriteCache[skill.id] == null) {
                    levelData.spriteCache[skill.id] = new AnimatedMenu(GameDatabase.animations[skill.animIndex]);
                }
            }
        }
    }

    /**
     * Stops and closes the current sound, then starts the background track again with the track id
     * and loop count the sound object holds; the results exit, the escape exit and the defeat exit
     * each call it just before setScene.
     */
    private static void restoreAudio() {
        GameState.sound.stop();
        GameState.sound.close();
        GameState.sound.playBgm(GameState.sound.trackId, GameState.sound.loopCount);
    }

    /**
     * Projects the next order.length actions without touching the units: it copies each
     * actionTime, then for every slot picks the living unit with the smallest copied time, records
     * it, and adds that unit's speed to its copy. Example: a party unit at time 0 with speed 5 and
     * an enemy at time 3 with speed 4 give party (0), enemy (3), party (5), enemy (7), party (10),
     * enemy (11), and so on.
     */
    private void sortTurnOrder(int[] order, boolean[] types) {
        int best = 0;
        int[] pReserve = new int[playerUnits.length];
        int[] eReserve = new int[enemyUnits.length];
        for (int i = 0; i < playerUnits.length; i++) pReserve[i] = playerUnits[i].actionTime;
        for (int i = 0; i < enemyUnits.length; i++) eReserve[i] = enemyUnits[i].actionTime;

        boolean isPlayer = false;
        for (int i = 0; i < order.length; i++) {
            // Times of 10000 or more are never picked. If no unit is alive nothing is chosen, and
            // the slot repeats the previous pick through best and isPlayer.
            int bestVal = 10000;
            for (int pi = 0; pi < playerUnits.length; pi++) {
                // Comparisons are strict and party units are scanned first, so on equal times a
                // party unit wins over an enemy, and within one side the lower slot index wins.
                if (playerUnits[pi].hp > 0 && pReserve[pi] < bestVal) {
                    bestVal = pReserve[pi];
                    best = pi;
                    isPlayer = true;
                }
            }
            for (int ei = 0; ei < enemyUnits.length; ei++) {
                if (enemyUnits[ei].hp > 0 && eReserve[ei] < bestVal) {
                    bestVal = eReserve[ei];
                    best = ei;
                    isPlayer = false;
                }
            }
            // The pick in the last slot is not advanced, since no later slot would read it.
            if (isPlayer && i < order.length - 1) {
                pReserve[best] += playerUnits[best].speed;
            }
            if (!isPlayer && i < order.length - 1) {
                eReserve[best] += enemyUnits[best].speed;
            }
            order[i] = best;
            types[i] = isPlayer;
        }
    }

    // =========================================================================
    //  Main update — state machine
    // =========================================================================

    public final void update() {
        // Runs every frame, so the volume is set to 50 again on each frame while music is enabled,
        // and the sound is stopped on each frame while it is off.
        if (GameState.musicOn) {
            GameState.sound.setVolume(50);
        } else {
            GameState.sound.stop();
        }

        // One case runs per frame; each either waits for input or an animation, or sets state for
        // the next frame. The animation advance and cursor bob after the switch run in every
        // state.
        switch (state) {
            // Opening pause before the first turn: idleTicks++ > 10 tests the old value, so the
            // first eleven frames wait and the twelfth starts the turn, using slot 0 of the order
            // initialize already computed.
            case STATE_RESET: {
                hud.pad.setAction(0);
                if (idleTicks++ > 10) {
                    if (unitIsPlayer[0]) {
                        activeUnit = playerUnits[turnOrder[0]];
                        activeUnit.startTurn();
                    } else {
                        activeUnit = enemyUnits[turnOrder[0]];
                        activeUnit.startTurn();
                    }
                    // For a party unit, pending keys are cleared so a press made before the turn
                    // began is not consumed as the command key in STATE_TURN.
                    if (activeUnit.state == 0) {
                        KeyState.clearKeys();
                    }
                    state = STATE_TURN;
                }
                break;
            }

            // Start of every later turn: checkTurnEnd comes back here while both sides still
            // stand, and the order is recomputed from the current actionTime and speed values
            // before slot 0 takes the turn.
            case STATE_INIT: {
                sortTurnOrder(turnOrder, unitIsPlayer);
                if (unitIsPlayer[0]) {
                    activeUnit = playerUnits[turnOrder[0]];
                    activeUnit.startTurn();
                } else {
                    activeUnit = enemyUnits[turnOrder[0]];
                    activeUnit.startTurn();
                }
                if (activeUnit.state == 0) {
                    KeyState.clearKeys();
                }
                state = STATE_TURN;
                break;
            }

            // Party units wait here for a press matching 49184 to open the command bar; enemies
            // choose their action on the same frame. showMenu is cleared so a list left open from
            // the skill or item choice is hidden.
            case STATE_TURN: {
                showMenu = false;
                // The acting sprite, on either side, is placed each frame at startX on the row of
                // the first party unit.
                activeUnit.sprite.setPosition(startX, playerUnits[0].y);

                if (activeUnit.state == 0 && KeyState.consumePressed(49184)) {
                    commandMode = true;
                    hud.pad.setAction(1);
                    state = STATE_COMMAND;
                }

                if (activeUnit.state == 1) {
                    // Enemies with kind 1 cast whenever their database entry lists a skill,
                    // without checking MP, and otherwise attack; other enemies cast only when
                    // randomInt(0, 1) is nonzero, they have skills and their MP is above zero.
                    if (activeUnit.kind == 1) {
                        // Always uses a skill when it has one
                        if (GameDatabase.enemies[activeUnit.id].skillIds.length > 0) {
                            activeUnit.castSkill();
                            state = STATE_SKILL_INPUT;
                            break;
                        }
                        activeUnit.attack();
                        // attack() starts the animation here; STATE_SELECT_ENEMY then picks a
                        // random living party member as the enemy's target.
                        state = STATE_SELECT_ENEMY;
                        break;
                    }
                    // Random: skill or plain attack
                    int choice = GameUtil.randomInt(0, 1);
                    if (choice != 0 && GameDatabase.enemies[activeUnit.id].skillIds.length > 0 && activeUnit.mp > 0) {
                        activeUnit.castSkill();
                        state = STATE_SKILL_INPUT;
                        break;
                    }
                    activeUnit.attack();
                    state = STATE_SELECT_ENEMY;
                }
                break;
            }

            case STATE_SELECT_ENEMY:
                handleEnemySelect();
                break;

            case STATE_SKILL_INPUT:
                handleSkillSelect();
                break;

            case STATE_MENU_INPUT:
                handleMenuInput();
                break;

            case STATE_ANIMATING:
                handleAttackResolve();
                break;

            case STATE_SKILL_TARGET:
                handleSkillTarget();
                break;

            case STATE_CHECK_END:
                checkTurnEnd();
                break;

            case STATE_REWARDS:
                settleRewards();
                break;

            // The high nibble of kind (16 or 32) marks a usable effect and the low nibble selects
            // one of the target shapes handled by the cases below. For an enemy caster the same
            // codes point at the mirrored arrays. Each handler moves to STATE_CHECK_END once its
            // caster animation, effect animation and floating numbers are done.
            case STATE_SKILL_EFFECT: {
                if (activeUnit.state == 0) {
                    if ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32) {
                        switch (activeSkill.kind & 0xF) {
                            case 1: // self
                                skillHeal(activeUnit);
                                break;
                            case 2: // single ally
                                skillHeal(playerUnits[selectedIndex]);
                                break;
                            case 3: // all allies
                                skillHealAll(playerUnits);
                                break;
                            case 4: // single enemy
                                skillDamage(enemyUnits[selectedIndex]);
                                break;
                            case 5: // all enemies
                                skillDamageAll(enemyUnits);
                                break;
                            default:
                                break;
                        }
                    }
                } else if ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32) {
                    switch (activeSkill.kind & 0xF) {
                        case 1: // self
                            skillHeal(activeUnit);
                            break;
                        case 2: // single ally of the enemy side
                            skillHeal(enemyUnits[selectedIndex]);
                            break;
                        case 3: // all of the enemy side
                            skillHealAll(enemyUnits);
                            break;
                        case 4: // single player
                            skillDamage(playerUnits[selectedIndex]);
                            break;
                        case 5: // all players
                            skillDamageAll(playerUnits);
                            break;
                        default:
                            break;
                    }
                }
                // Checked for null because the handler above sets effectSprite to null on the
                // frame the skill ends; otherwise the effect animation moves one frame on after
                // the handler has read its markers.
                if (effectSprite != null) {
                    effectSprite.player.advance();
                }
                break;
            }

            // Items share the kind encoding of skills. Every target code here treats playerUnits
            // as allies and enemyUnits as foes, and handleItemTarget starts item use only for
            // party units.
            case STATE_ITEM_EFFECT: {
                // For kinds whose high nibble is neither 16 nor 32 this case does nothing and the
                // state stays as it is.
                if ((selectedItem.kind & 0xF0) != 16 && (selectedItem.kind & 0xF0) != 32) {
                    break;
                }
                switch (selectedItem.kind & 0xF) {
                    case 1: // self
                        itemHeal(activeUnit);
                        break;
                    case 2: // single ally
                        itemHeal(playerUnits[selectedIndex]);
                        break;
                    case 3: // all allies
                        itemHealAll(playerUnits);
                        break;
                    case 4: { // single enemy
                        Monster target = enemyUnits[selectedIndex];
                        // sprite.done works as a latch: the first frame after the use animation
                        // finishes applies the damage once and sets it, later frames only age the
                        // numbers, and it is reset to false on leaving so the next action starts
                        // unlatched.
                        if (!activeUnit.sprite.done && activeUnit.sprite.finished) {
                            activeUnit.idle();
                            applyItemDamage(target);
                            activeUnit.sprite.done = true;
                        }
                        stepDamageNumbers(target);
                        if (activeUnit.sprite.done && !hasDamageNumbers(target)) {
                            state = STATE_CHECK_END;
                            activeUnit.sprite.done = false;
                        }
                        break;
                    }
                    case 5: // all enemies
                        itemDamageAll(enemyUnits);
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_ITEM_TARGET:
                handleItemTarget();
                break;

            // A failed escape still ends the turn: once the message box finishes, STATE_CHECK_END
            // idles the enemies and the next turn begins.
            case STATE_ESCAPE_FAILED: {
                messageBox.update();
                if (messageBox.isFinished()) {
                    state = STATE_CHECK_END;
                }
                break;
            }

            // Steps 0 to 3 show one page at a time: a page is prepared on the frame waitingKey
            // becomes true and dismissed by a press matching 49184, after which keys are cleared
            // so the same press does not also dismiss the next page.
            case STATE_RESULTS: {
                switch (resultStep) {
                    case 0: // experience and new skills, one party member at a time
                        // Slots whose unit is down get no pages: the index just moves on, and once
                        // it passes the last slot the code falls through to start step 1.
                        if (resultIndex < playerUnits.length) {
                            if (playerUnits[resultIndex].hp > 0) {
                                switch (phase) {
                                    case PHASE_EXP:
                                        awardExp();
                                        break;
                                    case PHASE_SKILLS:
                                        // New skills are shown one per page: the first id is
                                        // popped into message and the page waits for the key. When
                                        // the list is empty or absent and no page is up, message
                                        // is cleared and the phase moves to PHASE_NEXT.
                                        if (newSkills[resultIndex] != null && newSkills[resultIndex].size() > 0) {
                                            if (!waitingKey) {
                                                int skillId = ((Integer) newSkills[resultIndex].firstElement()).intValue();
                                                message = GameDatabase.skills[skillId].name;
                                                newSkills[resultIndex].removeElementAt(0);
                                                waitingKey = true;
                                            }
                                        } else if (!waitingKey) {
                                            message = "";
                                            phase++;
                                        }
                                        if (waitingKey && KeyState.consumePressed(49184)) {
                                            waitingKey = false;
                                            KeyState.clearKeys();
                                        }
                                        break;
                                    // Finishes the slot: resets the page phase, clears its
                                    // level-up flag and skill list, and moves resultIndex to the
                                    // next slot.
                                    case PHASE_NEXT:
                                        phase = PHASE_EXP;
                                        if (levelUpFlags[resultIndex]) {
                                            levelUpFlags[resultIndex] = false;
                                        }
                                        newSkills[resultIndex] = null;
                                        resultIndex++;
                                        waitingKey = false;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            resultIndex++;
                            if (resultIndex < playerUnits.length) {
                                break;
                            }
                        }
                        resultStep++;
                        resultIndex = 0;
                        waitingKey = false;
                        break;
                    // Gold is added once, on the frame the page appears; the following key press
                    // only closes the page.
                    case 1: // money
                        if (!waitingKey) {
                            GameState.gold += moneyGain;
                            waitingKey = true;
                            break;
                        }
                        if (KeyState.consumePressed(49184)) {
                            waitingKey = false;
                            resultStep++;
                            KeyState.clearKeys();
                        }
                        break;
                    // Each pair is read from the front; the stored count is one more than the
                    // number of drops, so count - 1 is both shown and added. Example: a stored
                    // pair (7, 3) shows item 7 with 2 and adds 2 to itemCounts[7].
                    case 2: // item drops, stored as (id, count + 1) pairs
                        if (itemDrops != null && itemDrops.size() > 0) {
                            if (!waitingKey) {
                                int itemId = ((Integer) itemDrops.firstElement()).intValue();
                                itemDrops.removeElementAt(0);
                                int count = ((Integer) itemDrops.firstElement()).intValue();
                                itemDrops.removeElementAt(0);
                                message = new StringBuffer().append(GameDatabase.goods[itemId].name).append(" X ")
                                        .append(count - 1).toString();
                                GameState.itemCounts[itemId] += count - 1;
                                waitingKey = true;
                            }
                        } else if (!waitingKey) {
                            resultStep++;
                        }
                        if (waitingKey && KeyState.consumePressed(49184)) {
                            waitingKey = false;
                            KeyState.clearKeys();
                        }
                        break;
                    // Same pair format as the item page, but the ids index GameDatabase.props and
                    // the total goes to GameState.equipCounts.
                    case 3: // equipment drops, stored as (id, count + 1) pairs
                        if (equipDrops != null && equipDrops.size() > 0) {
                            if (!waitingKey) {
                                int equipId = ((Integer) equipDrops.firstElement()).intValue();
                                equipDrops.removeElementAt(0);
                                int count = ((Integer) equipDrops.firstElement()).intValue();
                                equipDrops.removeElementAt(0);
                                message = new StringBuffer().append(GameDatabase.props[equipId].name).append(" X ")
                                        .append(count - 1).toString();
                                GameState.equipCounts[equipId] += count - 1;
                                waitingKey = true;
                            }
                        } else if (!waitingKey) {
                            resultStep++;
                        }
                        if (waitingKey && KeyState.consumePressed(49184)) {
                            waitingKey = false;
                            KeyState.clearKeys();
                        }
                        break;
                    // Leaves the fight: battleResult keeps the 0 set by checkTurnEnd, the
                    // interpreter is flagged pending, levelData is released and cleared, the music
                    // restarts and parentScreen takes over. resultStep goes back to 0 first.
                    case 4: // leave the fight
                        resultStep = 0;
                        GameState.inBattle = false;
                        sceneCtl.pending = true;
                        levelData.release();
                        levelData = null;
                        restoreAudio();
                        GameCanvas.setScene(parentScreen);
                        KeyState.clearKeys();
                        break;
                    default:
                        break;
                }
                break;
            }

            // The MP notice closes after more than 20 frames or when wasHit(65536) reports a
            // press; keys are cleared every frame so input during the notice is dropped.
            // STATE_TURN returns control to the same unit, which can choose again without losing
            // its turn.
            case STATE_MP_INSUFFICIENT: {
                if (waitTicks++ > 20 || KeyState.wasHit(65536)) {
                    waitTicks = 0;
                    changeState(STATE_TURN);
                }
                KeyState.clearKeys();
                break;
            }

            // Party HP and MP were already written back on the frame the escape roll succeeded;
            // here battleResult is set to 2 and the fight is left the same way as after results,
            // without rewards.
            case STATE_ESCAPED: {
                messageBox.update();
                if (messageBox.isFinished()) {
                    GameState.inBattle = false;
                    sceneCtl.pending = true;
                    GameState.battleResult = 2;
                    levelData.release();
                    levelData = null;
                    restoreAudio();
                    GameCanvas.setScene(parentScreen);
                }
                break;
            }

            // Mask 8256 moves the cursor to the next icon and 4112 to the previous one, wrapping
            // between 0 and 3; each move breaks out, so one key is handled per frame.
            case STATE_COMMAND: {
                // Command select: attack, skill, item, escape
                if (KeyState.consumePressed(8256)) {
                    if (commandCursor < 3) {
                        commandCursor++;
                        break;
                    }
                    commandCursor = 0;
                    break;
                }
                if (KeyState.consumePressed(4112)) {
                    if (commandCursor > 0) {
                        commandCursor--;
                        break;
                    }
                    commandCursor = 3;
                    break;
                }
                // Each command resets the hud pad and leaves command mode before switching state.
                if (KeyState.consumePressed(49184)) {
                    switch (commandCursor) {
                        // The loop leaves selectedIndex on the highest-index living enemy. With
                        // more than one enemy alive the player chooses in STATE_SELECT_ENEMY; with
                        // exactly one the attack starts at once on that enemy.
                        case 0:
                            hud.reset();
                            commandMode = false;
                            if (countAlive(enemyUnits) > 1) {
                                for (int i = 0; i < enemyUnits.length; i++) {
                                    if (enemyUnits[i].hp > 0) {
                                        selectedIndex = i;
                                    }
                                }
                                changeState(STATE_SELECT_ENEMY);
                                break;
                            }
                            for (int i = 0; i < enemyUnits.length; i++) {
                                if (enemyUnits[i].hp > 0) {
                                    selectedIndex = i;
                                }
                            }
                            activeUnit.attack();
                            state = STATE_ANIMATING;
                            break;
                        // Builds the skill menu from the character's learnt skills that pass the
                        // kind filter. Column 1 shows the negation of values[1], the same field
                        // the MP check compares against mp and handleSkillTarget subtracts from
                        // it.
                        case 1: {
                            hud.reset();
                            commandMenu = new ScrollList2(100, 80, 20, menuX, menuY, menuW);
                            int skillCount = GameState.characters[activeUnit.id].skills.size();
                            skillIndices = new Vector();
                            for (int i = 0; i < skillCount; i++) {
                                int skillId = ((Integer) GameState.characters[activeUnit.id].skills.get(i)).intValue();
                                if ((GameDatabase.skills[skillId].kind & 0xF0) != 0
                                        && (GameDatabase.skills[skillId].kind & 0xF0) != 3) {
                                    skillIndices.addElement(new Integer(i));
                                    ImageSlots row = new ImageSlots(commandMenu.columnCount);
                                    String name = GameDatabase.skills[skillId].name;
                                    int cost = -GameDatabase.skills[skillId].values[1];
                                    row.set(0, name);
                                    row.set(1, new Integer(cost));
                                    commandMenu.addItem(row);
                                }
                            }
                            commandMode = false;
                            state = STATE_SKILL_INPUT;
                            break;
                        }
                        case 2:
                            hud.reset();
                            buildItemMenu();
                            commandMode = false;
                            state = STATE_MENU_INPUT;
                            break;
                        case 3:
                            hud.reset();
                            commandMode = false;
                            // Escape succeeds when randomInt(1, 100) exceeds 50. On success every
                            // party slot is written back to its character before the message box;
                            // on failure the turn is spent through STATE_ESCAPE_FAILED.
                            if (escapeAllowed) {
                                int roll = GameUtil.randomInt(1, 100);
                                if (roll > 50) {
                                    for (int i = 0; i < playerUnits.length; i++) {
                                        syncUnitStats(i);
                                    }
                                    messageBox = new MessageBox("\u9003\u8dd1\u6210\u529f!", 100, 25);
                                    activeUnit.idle();
                                    state = STATE_ESCAPED;
                                    break;
                                }
                                messageBox = new MessageBox("\u9003\u8dd1\u5931\u8d25!", 100, 25);
                                activeUnit.idle();
                                state = STATE_ESCAPE_FAILED;
                                break;
                            }
                            messageBox = new MessageBox("\u9003\u8dd1\u5931\u8d25!", 100, 25);
                            activeUnit.idle();
                            state = STATE_ESCAPE_FAILED;
                            break;
                        default:
                            break;
                    }
                    // Runs after any of the four commands, so the bar opens on the first icon next
                    // time.
                    commandCursor = 0;
                }
                break;
            }

            // Reached only on the revive path; a consumePressed(-1) match restarts turns from
            // STATE_INIT with the party settleRewards restored.
            case STATE_REVIVE: {
                if (KeyState.consumePressed(-1)) {
                    changeState(STATE_INIT);
                }
                break;
            }

            default:
                break;
        }

        // Always advance sprite animations
        for (int i = 0; i < playerUnits.length; i++) {
            // Animations advance in every state: living units step their current sprite, fallen
            // units step their die sprite until it reports done and then stop advancing.
            Monster unit = playerUnits[i];
            if (!unit.dead) {
                unit.sprite.player.advance();
            } else if (!unit.dieSprite.done) {
                unit.dieSprite.player.advance();
            }
        }
        for (int i = 0; i < enemyUnits.length; i++) {
            Monster unit = enemyUnits[i];
            if (!unit.dead) {
                unit.sprite.player.advance();
            } else if (!unit.dieSprite.done) {
                unit.dieSprite.player.advance();
            }
        }
        // The hud pad animation advances only until it finishes; from then on render shows the
        // command bar or the status strip.
        if (!hud.pad.finished) {
            hud.pad.player.advance();
        }

        // Bob the target cursor
        bobTicks++;
        if (bobTicks >= 6) {
            bobDir = -bobDir;
            bobTicks = 0;
        }
        bobOffset += bobDir;
    }

    // =========================================================================
    //  Rewards
    // =========================================================================

    private void awardExp() {
        // On the first call for a slot, adds expGain, then levels up while the total reaches the
        // table entry for the current level and the level is below maxLevel; exp is not reduced
        // here, so expTable holds totals. Example: level 1 with 0 exp, gain 150 and expTable {100,
        // 250}: 150 >= 100 gives level 2, then 150 < 250 stops. Each level copies the new level's
        // stats, refills HP and MP on both the character and the battle unit, and queues skills
        // learnt at that level.
        if (!waitingKey) {
            int unitId = playerUnits[resultIndex].id;
            GameState.characters[unitId].exp += expGain;
            while (GameState.characters[unitId].exp >= GameDatabase.roles[unitId].expTable[GameState.characters[unitId].level - 1]
                    && GameState.characters[unitId].level < GameDatabase.roles[unitId].maxLevel) {
                levelUpFlags[resultIndex] = true;
                Character character = GameState.characters[unitId];
                character.level++;
                if (character.level > GameDatabase.roles[character.id].maxLevel) {
                    character.level = GameDatabase.roles[character.id].maxLevel;
                } else {
                    // Stats for the new level come from column level - 1 of each statTable row.
                    for (int i = 0; i < character.stats.length; i++) {
                        character.stats[i] = GameDatabase.roles[character.id].statTable[i][character.level - 1];
                        character.recoverAll();
                    }
                }
                GameState.characters[unitId].recoverAll();
                // The battle unit is refilled to the new maximum so the status strip, drawn from
                // the unit's hp and mp, matches the character.
                playerUnits[resultIndex].hp = GameState.characters[unitId].getStatValues()[0];
                playerUnits[resultIndex].mp = GameState.characters[unitId].getStatValues()[1];
                if (newSkills[resultIndex] == null) {
                    newSkills[resultIndex] = new Vector();
                }
                int[] learnLevels = GameDatabase.roles[unitId].skillLevels;
                for (int i = 0; i < learnLevels.length; i++) {
                    // Only skills whose learn level equals the level just reached are checked, so
                    // a jump of several levels checks each one in turn inside the while loop.
                    // addUniqueValue adds the skill to the character and reports whether it was
                    // new, and only new ones are queued for the skills page.
                    if (learnLevels[i] == GameState.characters[unitId].level
                            && addUniqueValue(GameState.characters[unitId],
                                    GameDatabase.roles[unitId].skillIds[i])) {
                        newSkills[resultIndex].addElement(new Integer(GameDatabase.roles[unitId].skillIds[i]));
                    }
                }
            }
            // waitingKey now keeps the experience page up; the next press matching 49184 moves on
            // to PHASE_SKILLS.
            waitingKey = true;
            return;
        }
        if (KeyState.consumePressed(49184)) {
            waitingKey = false;
            phase++;
            KeyState.clearKeys();
        }
    }

    /** Adds the skill if the character does not know it yet; returns whether it was added. */
    private static boolean addUniqueValue(Character character, int skillId) {
        boolean found = false;
        for (int i = 0; i < character.skills.size(); i++) {
            int existing = ((Integer) character.skills.get(i)).intValue();
            if (existing == skillId) found = true;
        }
        if (!found) character.skills.add(new Integer(skillId));

        return !found;
    }

    /**
     * Called from STATE_REWARDS after checkTurnEnd has set battleResult: 0 leads to the reward
     * totals and STATE_RESULTS, any other value to defeat handling.
     */
    private void settleRewards() {
        if (GameState.battleResult == 0) {
            // === Victory: settle rewards ===
            for (int i = 0; i < playerUnits.length; i++) {
                syncUnitStats(i);
            }
            // Experience is summed per enemy and scaled down by how far the party's average level
            // is above that enemy's baseStats[5].
            int totalExp = 0;
            for (int i = 0; i < enemyUnits.length; i++) {
                int exp = GameDatabase.enemies[enemyUnits[i].id].baseExp;
                int levelSum = 0;
                int activeCount = 0;
                // The average is taken over the flagged entries of partyMembers, so at least one
                // flag must be set or the integer division throws.
                for (int j = 0; j < GameState.partyMembers.length; j++) {
                    if (GameState.partyMembers[j]) {
                        levelSum += GameState.characters[j].level;
                        activeCount++;
                    }
                }
                int avgLevel = levelSum / activeCount;
                // A difference above 5 gives nothing, 1 to 5 scales by (5 - diff) / 5, and zero or
                // less keeps the full value, so a difference of exactly 5 also gives 0. Example:
                // baseExp 60, average level 8, baseStats[5] 6: the difference 2 gives 60 * 3 / 5 =
                // 36.
                int levelDiff = avgLevel - GameDatabase.enemies[enemyUnits[i].id].baseStats[5];
                if (levelDiff > 5) {
                    exp = 0;
                } else if (levelDiff > 0) {
                    exp = exp * (5 - levelDiff) / 5;
                }
                totalExp += exp;
            }
            // Experience triples when Purchases.isAvailable reports id 4; gold triples when it
            // reports id 5.
            expGain = Purchases.isAvailable((byte) 4) ? totalExp * 3 : totalExp;

            int moneySum = 0;
            for (int i = 0; i < enemyUnits.length; i++) {
                moneySum += GameDatabase.enemies[enemyUnits[i].id].money;
            }
            System.out.println(new StringBuffer().append("moneySum").append(moneySum).toString());
            moneyGain = Purchases.isAvailable((byte) 5) ? moneySum * 3 : moneySum;

            // Drops are built only when the roll is below 20; the drop pages move straight on when
            // the lists are empty.
            int dropChance = GameUtil.randomInt(1, 100);
            if (dropChance < 20) {
                buildItemDrops();
                buildEquipDrops();
            }

            KeyState.clearKeys();
            state = STATE_RESULTS;
            return;
        }
        // Defeat: when id 6 is not purchased, Purchases.purchase(3) is attempted; if that also
        // fails, the party's HP and MP are written back and the fight is left with battleResult 1.
        // Otherwise the party is revived.
        if (!Purchases.isPurchased((byte) 6) && !Purchases.purchase((byte) 3)) {
            // === Defeat: just exit ===
            for (int i = 0; i < playerUnits.length; i++) {
                syncUnitStats(i);
            }
            GameState.inBattle = false;
            sceneCtl.pending = true;
            levelData.release();
            levelData = null;
            restoreAudio();
            GameCanvas.setScene(parentScreen);
        } else {
            // === Defeat with revive: back at full HP/MP ===
            int highestTime = 0;
            // Every party unit gets full HP and MP from its character and is no longer dead;
            // enemies keep their current state.
            for (int i = 0; i < playerUnits.length; i++) {
                playerUnits[i].hp = GameState.characters[playerUnits[i].id].getStat(0);
                playerUnits[i].mp = GameState.characters[playerUnits[i].id].getStat(1);
                playerUnits[i].dead = false;
                if (playerUnits[i].actionTime > highestTime) {
                    highestTime = playerUnits[i].actionTime;
                }
            }
            // Action times are set to the latest current time plus the slot index, so the party
            // keeps its slot order and none of them is earlier than the latest time before the
            // defeat. Example: times 12, 40 and 33 become 40, 41 and 42.
            for (int i = 0; i < playerUnits.length; i++) {
                playerUnits[i].actionTime = highestTime + i;
            }
            // Without id 6 the fight resumes at once; with it a revive notice waits for a key
            // first.
            if (!Purchases.isPurchased((byte) 6)) {
                state = STATE_INIT;
                return;
            }
            KeyState.clearKeys();
            state = STATE_REVIVE;
        }
    }

    /** Collects equipment drops as (id, count + 1) pairs. */
    private void buildEquipDrops() {
        // Built the same way as buildItemDrops, from each enemy's equipDropIds filtered by
        // equipDropEnabled.
        equipDrops = new Vector();
        for (int i = 0; i < enemyUnits.length; i++) {
            int[] dropList = GameDatabase.enemies[enemyUnits[i].id].equipDropIds;
            for (int j = 0; j < dropList.length; j++) {
                if (GameDatabase.enemies[enemyUnits[i].id].equipDropEnabled[j]) {
                    if (equipDrops.size() == 0) {
                        equipDrops.addElement(new Integer(dropList[j]));
                        equipDrops.addElement(new Integer(1));
                    }
                    for (int k = 0; k < equipDrops.size() / 2; k++) {
                        if (((Integer) equipDrops.elementAt(k << 1)).intValue() == dropList[j]) {
                            equipDrops.insertElementAt(new Integer(((Integer) equipDrops.elementAt((k << 1) + 1)).intValue() + 1), k * 2 + 2);
                            equipDrops.removeElementAt((k << 1) + 1);
                            break;
                        }
                        if (k >= equipDrops.size() / 2 - 1) {
                            equipDrops.addElement(new Integer(dropList[j]));
                            equipDrops.addElement(new Integer(1));
                        }
                    }
                }
            }
        }
    }

    /** Collects item drops as (id, count + 1) pairs. */
    private void buildItemDrops() {
        // Rebuilt from scratch for each victory that rolls drops; every enabled entry of every
        // enemy's itemDropIds counts once.
        itemDrops = new Vector();
        for (int i = 0; i < enemyUnits.length; i++) {
            int[] dropList = GameDatabase.enemies[enemyUnits[i].id].itemDropIds;
            for (int j = 0; j < dropList.length; j++) {
                if (GameDatabase.enemies[enemyUnits[i].id].itemDropEnabled[j]) {
                    if (itemDrops.size() == 0) {
                        itemDrops.addElement(new Integer(dropList[j]));
                        itemDrops.addElement(new Integer(1));
                    }
                    // Finds the pair for this id and raises its count. If the last pair is reached
                    // without a match, an (id, 1) pair is appended, which the loop reaches on its
                    // next pass and raises to 2; the first drop goes through the empty-vector
                    // branch above and is raised the same way, so a count is always one more than
                    // the drops. Example: two enemies dropping id 7 give (7, 1), then (7, 2), then
                    // (7, 3).
                    for (int k = 0; k < itemDrops.size() / 2; k++) {
                        if (((Integer) itemDrops.elementAt(k << 1)).intValue() == dropList[j]) {
                            // Inserting the new count right after the old one and then removing
                            // the old one replaces the count in place at index 2k + 1.
                            itemDrops.insertElementAt(new Integer(((Integer) itemDrops.elementAt((k << 1) + 1)).intValue() + 1), k * 2 + 2);
                            itemDrops.removeElementAt((k << 1) + 1);
                            break;
                        }
                        if (k >= itemDrops.size() / 2 - 1) {
                            itemDrops.addElement(new Integer(dropList[j]));
                            itemDrops.addElement(new Integer(1));
                        }
                    }
                }
            }
        }
    }

    // =========================================================================
    //  Unit stats sync
    // =========================================================================

    /** Writes the unit's HP/MP back to its character; a fallen unit keeps 1 HP. */
    private void syncUnitStats(int index) {
        // Called for every party slot before a victory, a defeat exit or a successful escape; the
        // revive path does not call it and keeps the values on the units.
        if (playerUnits[index].hp <= 0) {
            GameState.characters[playerUnits[index].id].stats[0] = 1;
        } else {
            GameState.characters[playerUnits[index].id].stats[0] = playerUnits[index].hp;
        }
        // Negative MP is stored as 0.
        if (playerUnits[index].mp <= 0) {
            GameState.characters[playerUnits[index].id].stats[1] = 0;
            return;
        }
        GameState.characters[playerUnits[index].id].stats[1] = playerUnits[index].mp;
    }

    // =========================================================================
    //  Items
    // =========================================================================

    private void itemDamageAll(Monster[] targets) {
        // Applies the item once, on the first frame the use animation has finished, to each target
        // still above 0 HP; fallen targets get nothing. The numbers of all targets are then aged
        // each frame until none remain, and the state moves to STATE_CHECK_END.
        if (!activeUnit.sprite.done && activeUnit.sprite.finished) {
            activeUnit.idle();
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].hp > 0) {
                    applyItemDamage(targets[i]);
                }
            }
            activeUnit.sprite.done = true;
        }
        for (int i = 0; i < targets.length; i++) {
            stepDamageNumbers(targets[i]);
        }
        if (activeUnit.sprite.done && !anyDamageNumbers(targets)) {
            state = STATE_CHECK_END;
            activeUnit.sprite.done = false;
        }
    }

    /**
     * Subtracts values[0] from HP and values[1] from MP with no floor and no hurt animation; the
     * floating number shows values[0]. checkTurnEnd counts any hp at or below 0 as down.
     */
    private void applyItemDamage(Monster target) {
        int[] number = new int[2];
        number[1] = selectedItem.values[0];
        target.damageNumbers.add(number);
        target.hp -= selectedItem.values[0];
        target.mp -= selectedItem.values[1];
    }

    /**
     * Same latch pattern as the single-enemy item case: the heal is applied on the first frame
     * after the use animation finishes, then the state waits for the heal numbers to expire.
     */
    private void itemHeal(Monster target) {
        if (!activeUnit.sprite.done && activeUnit.sprite.finished) {
            activeUnit.idle();
            applyItemHeal(target);
            activeUnit.sprite.done = true;
        }
        stepHealNumbers(target);
        if (activeUnit.sprite.done && !hasHealNumbers(target)) {
            state = STATE_CHECK_END;
            activeUnit.sprite.done = false;
        }
    }

    /**
     * Only living targets are healed and have their numbers aged; the end check still looks at
     * every target's list.
     */
    private void itemHealAll(Monster[] targets) {
        if (!activeUnit.sprite.done && activeUnit.sprite.finished) {
            activeUnit.idle();
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].hp > 0) {
                    applyItemHeal(targets[i]);
                }
            }
            activeUnit.sprite.done = true;
        }
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].hp > 0) {
                stepHealNumbers(targets[i]);
            }
        }
        if (activeUnit.sprite.done && !anyHealNumbers(targets)) {
            state = STATE_CHECK_END;
            activeUnit.sprite.done = false;
        }
    }

    /**
     * Runs each frame while a party unit aims an item. Codes 1, 3 and 5 use the item at once;
     * codes 2 and 4 let the player move the cursor when more than one candidate lives, and
     * otherwise use it at once on the last living candidate. A consumable item lowers its
     * inventory count by one, and once the count reaches 0 that row's entry is removed from
     * itemIndices.
     */
    private void handleItemTarget() {
        if (activeUnit.state == 0 && ((selectedItem.kind & 0xF0) == 16 || (selectedItem.kind & 0xF0) == 32)) {
            switch (selectedItem.kind & 0xF) {
                case 1:
                    activeUnit.useItem();
                    showMenu = false;
                    state = STATE_ITEM_EFFECT;
                    // Remove item from stock
                    if (selectedItem.consumable) {
                        // commandMenu.selectedIndex is still the row picked in handleMenuInput, so
                        // itemIndices turns it back into the inventory index.
                        int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                        GameState.itemCounts[itemIdx]--;
                        if (GameState.itemCounts[itemIdx] <= 0) {
                            itemIndices.removeElementAt(commandMenu.selectedIndex);
                        }
                        return;
                    }
                    break;
                case 2:
                    showMenu = false;
                    if (countAlive(playerUnits) > 1) {
                        cyclePlayerTarget();
                    } else {
                        for (int i = 0; i < playerUnits.length; i++) {
                            if (playerUnits[i].hp > 0) selectedIndex = i;
                        }
                        activeUnit.useItem();
                        state = STATE_ITEM_EFFECT;
                        if (selectedItem.consumable) {
                            int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                            GameState.itemCounts[itemIdx]--;
                            if (GameState.itemCounts[itemIdx] <= 0) {
                                itemIndices.removeElementAt(commandMenu.selectedIndex);
                            }
                        }
                    }
                    // A press matching 49184 uses the item on the cursor target; 65536 goes back
                    // to the item list.
                    if (KeyState.consumePressed(49184)) {
                        activeUnit.useItem();
                        if (selectedItem.consumable) {
                            int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                            GameState.itemCounts[itemIdx]--;
                            if (GameState.itemCounts[itemIdx] <= 0) {
                                itemIndices.removeElementAt(commandMenu.selectedIndex);
                            }
                        }
                        state = STATE_ITEM_EFFECT;
                    }
                    if (KeyState.consumePressed(65536)) {
                        state = STATE_MENU_INPUT;
                        return;
                    }
                    break;
                case 3:
                    activeUnit.useItem();
                    showMenu = false;
                    if (selectedItem.consumable) {
                        int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                        GameState.itemCounts[itemIdx]--;
                        if (GameState.itemCounts[itemIdx] <= 0) {
                            itemIndices.removeElementAt(commandMenu.selectedIndex);
                        }
                    }
                    state = STATE_ITEM_EFFECT;
                    return;
                case 4:
                    showMenu = false;
                    if (countAlive(enemyUnits) > 1) {
                        cycleEnemyTarget();
                    } else {
                        for (int i = 0; i < enemyUnits.length; i++) {
                            if (enemyUnits[i].hp > 0) selectedIndex = i;
                        }
                        activeUnit.useItem();
                        if (selectedItem.consumable) {
                            int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                            GameState.itemCounts[itemIdx]--;
                            if (GameState.itemCounts[itemIdx] <= 0) {
                                itemIndices.removeElementAt(commandMenu.selectedIndex);
                            }
                        }
                        state = STATE_ITEM_EFFECT;
                    }
                    if (KeyState.consumePressed(49184)) {
                        activeUnit.useItem();
                        if (selectedItem.consumable) {
                            int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                            GameState.itemCounts[itemIdx]--;
                            if (GameState.itemCounts[itemIdx] <= 0) {
                                itemIndices.removeElementAt(commandMenu.selectedIndex);
                            }
                        }
                        state = STATE_ITEM_EFFECT;
                    }
                    if (KeyState.consumePressed(65536)) {
                        state = STATE_MENU_INPUT;
                        return;
                    }
                    break;
                case 5:
                    activeUnit.useItem();
                    showMenu = false;
                    if (selectedItem.consumable) {
                        int itemIdx = ((Integer) itemIndices.elementAt(commandMenu.selectedIndex)).intValue();
                        GameState.itemCounts[itemIdx]--;
                        if (GameState.itemCounts[itemIdx] <= 0) {
                            itemIndices.removeElementAt(commandMenu.selectedIndex);
                        }
                    }
                    state = STATE_ITEM_EFFECT;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * HP and MP each add a floating number only when positive, then both are added and capped at
     * the maximum from GameState.characters[target.id], so the target id is read as a character
     * index. Example: hp 80 of 100 with an item worth 50 ends at 100 while the number still shows
     * 50.
     */
    private void applyItemHeal(Monster target) {
        int[] hpNumber = new int[2];
        hpNumber[1] = selectedItem.values[0];
        if (hpNumber[1] > 0) {
            target.healNumbers.add(hpNumber);
        }
        int[] mpNumber = new int[2];
        mpNumber[1] = selectedItem.values[1];
        if (mpNumber[1] > 0) {
            target.healNumbers.add(mpNumber);
        }
        target.hp += selectedItem.values[0];
        target.mp += selectedItem.values[1];
        if (target.hp > GameState.characters[target.id].getStatValues()[0]) {
            target.hp = GameState.characters[target.id].getStatValues()[0];
        }
        if (target.mp > GameState.characters[target.id].getStatValues()[1]) {
            target.mp = GameState.characters[target.id].getStatValues()[1];
        }
    }

    // =========================================================================
    //  Skills
    // =========================================================================

    private void skillDamage(Monster target) {
        // Each frame latches the end of the caster's animation in sprite.done, then reads the
        // effect sprite's markers for its current frame. A marker whose frame[2] exceeds 10 lands
        // a hit with power frame[2] - 10 and raises the combo; a frame[3] above 10 starts a shake
        // of frame[3] - 10. The skill ends once the target's numbers are gone, both animations are
        // done and the shake has stopped, and the combo count then resets.
        if (activeUnit.sprite.finished) {
            activeUnit.idle();
            activeUnit.sprite.done = true;
        }
        int frameCount = effectSprite.player.countMarkers();
        for (int i = 0; i < frameCount; i++) {
            int[] frame = effectSprite.player.getTransform(i);
            System.out.println(new StringBuffer().append("collision").append(frame[0]).append(",").append(frame[1])
                    .append(",").append(frame[2]).append(",").append(frame[3]).toString());
            // Values of 10 or less mean no hit, so power starts at 1; applySkillDamage scales by
            // power / 10, so frame[2] of 25 gives power 15 and one and a half times the base
            // damage.
            if (frame[2] - 10 > 0) {
                applySkillDamage(frame[2] - 10, target);
                activeUnit.comboCount++;
                showComboNumber(activeUnit);
            }
            if (frame[3] - 10 > 0) {
                shakeStrength = frame[3] - 10;
                hitCounter = 0;
            }
        }
        stepDamageNumbers(target);
        stepComboNumbers(activeUnit);
        updateShake();
        if (!hasDamageNumbers(target) && activeUnit.sprite.done && effectSprite.finished && shakeStrength == 0) {
            activeUnit.comboCount = 0;
            state = STATE_CHECK_END;
            effectSprite = null;
            activeUnit.sprite.done = false;
        }
    }

    /**
     * Works like skillDamage, but each hit marker strikes every living target and raises the combo
     * once per target, so two markers over three living targets count six.
     */
    private void skillDamageAll(Monster[] targets) {
        if (activeUnit.sprite.finished) {
            activeUnit.idle();
            activeUnit.sprite.done = true;
        }
        int frameCount = effectSprite.player.countMarkers();
        for (int i = 0; i < frameCount; i++) {
            int[] frame = effectSprite.player.getTransform(i);
            for (int j = 0; j < targets.length; j++) {
                if (targets[j].hp > 0) {
                    System.out.println(new StringBuffer().append("\u7fa4collision[0]").append(frame[0])
                            .append("collision[1]").append(frame[1]).append("collision[2]").append(frame[2])
                            .append("collision[3]").append(frame[3]).toString());
                    if (frame[2] - 10 > 0) {
                        applySkillDamage(frame[2] - 10, targets[j]);
                        activeUnit.comboCount++;
                        showComboNumber(activeUnit);
                    }
                    if (frame[3] - 10 > 0) {
                        shakeStrength = frame[3] - 10;
                        hitCounter = 0;
                    }
                }
            }
        }
        for (int i = 0; i < targets.length; i++) {
            stepDamageNumbers(targets[i]);
        }
        stepComboNumbers(activeUnit);
        updateShake();
        if (!anyDamageNumbers(targets) && activeUnit.sprite.done && effectSprite.finished && shakeStrength == 0) {
            activeUnit.comboCount = 0;
            state = STATE_CHECK_END;
            effectSprite = null;
            activeUnit.sprite.done = false;
        }
    }

    /** Random bonus in [0, 30); the argument is not used. */
    private static final int randomJitter(int range) {
        // >>> 1 clears the sign bit, so the remainder is never negative.
        return (random.nextInt() >>> 1) % 30;
    }

    /**
     * Damage is half the caster's strength plus the skill's values[2], a 0 to 29 jitter and
     * extraAttack, minus the target's defense, scaled by power / 10, with target HP floored at 0.
     * Example: strength 40, values[2] 30, jitter 10, extraAttack 5 and defense 25 give 40; power
     * 15 makes it 60. The test and the result each draw their own jitter.
     */
    private void applySkillDamage(int power, Monster target) {
        int[] number = new int[2];
        target.hurt();
        if (activeUnit.strength / 2 + activeSkill.values[2] + randomJitter(30) + activeUnit.extraAttack - target.defense < 0) {
            target.lastDamage = 0;
        } else {
            target.lastDamage = (activeUnit.strength / 2 + activeSkill.values[2] + randomJitter(30) + activeUnit.extraAttack
                    - target.defense) * power / 10;
        }
        number[1] = target.lastDamage;
        target.hp -= number[1];
        if (target.hp <= 0) target.hp = 0;
        target.damageNumbers.add(number);
    }

    /**
     * Records the combo count at the time of the hit, so successive hits queue 1, 2, 3 and so on.
     */
    private static void showComboNumber(Monster unit) {
        int[] number = new int[2];
        number[1] = unit.comboCount;
        unit.comboNumbers.add(number);
    }

    /**
     * Unlike the damage handlers, every marker of the current effect frame heals values[0] with no
     * threshold check, so a frame with two markers heals twice and a frame with none heals
     * nothing. The skill ends when the caster is done, the effect has finished and the numbers are
     * gone.
     */
    private void skillHeal(Monster target) {
        if (activeUnit.sprite.finished) {
            activeUnit.idle();
            activeUnit.sprite.done = true;
        }
        int frameCount = effectSprite.player.countMarkers();
        for (int i = 0; i < frameCount; i++) {
            effectSprite.player.getTransform(i);
            applySkillHeal(target);
        }
        stepHealNumbers(target);
        if (activeUnit.sprite.done && effectSprite.finished && !hasHealNumbers(target)) {
            state = STATE_CHECK_END;
            effectSprite = null;
            activeUnit.sprite.done = false;
        }
    }

    /**
     * Each marker heals every living target once; fallen targets are neither healed nor have their
     * numbers aged.
     */
    private void skillHealAll(Monster[] targets) {
        if (activeUnit.sprite.finished) {
            activeUnit.idle();
            activeUnit.sprite.done = true;
        }
        int frameCount = effectSprite.player.countMarkers();
        for (int i = 0; i < frameCount; i++) {
            effectSprite.player.getTransform(i);
            for (int j = 0; j < targets.length; j++) {
                if (targets[j].hp > 0) {
                    applySkillHeal(targets[j]);
                }
            }
        }
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].hp > 0) {
                stepHealNumbers(targets[i]);
            }
        }
        if (activeUnit.sprite.done && effectSprite.finished && !anyHealNumbers(targets)) {
            state = STATE_CHECK_END;
            effectSprite = null;
            activeUnit.sprite.done = false;
        }
    }

    private static boolean hasHealNumbers(Monster unit) {
        if (unit.healNumbers.size() <= 0) {
            return false;
        }
        return true;
    }

    private static boolean anyHealNumbers(Monster[] units) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].healNumbers.size() > 0) return true;
        }
        return false;
    }

    /**
     * Removing an entry shifts the rest down, so i is stepped back to visit the entry that moved
     * into slot i.
     */
    private void stepHealNumbers(Monster unit) {
        for (int i = 0; i < unit.healNumbers.size(); i++) {
            int[] entry = (int[]) unit.healNumbers.get(i);
            entry[0] += effectStep;
            if (entry[0] > effectLife) {
                unit.healNumbers.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Party targets are capped at their character's maximum HP and enemies at baseStats[0] of
     * their database entry; the floating number shows the full values[0] even when the cap cuts
     * it.
     */
    private void applySkillHeal(Monster target) {
        int[] number = new int[2];
        number[1] = activeSkill.values[0];
        target.hp += number[1];
        target.healNumbers.add(number);
        // an enemy's HP cap is its database HP, a hero's the character's
        int maxHp = target.state == 0 ? GameState.characters[target.id].getStatValues()[0]
                : GameDatabase.enemies[target.id].baseStats[0];
        if (target.hp > maxHp) {
            target.hp = maxHp;
        }
    }

    /**
     * Runs each frame after a skill is chosen. For a party caster codes 1, 3 and 5 cast at once,
     * while 2 and 4 let the player move the cursor among living candidates and cast at once when
     * only one lives; here a press matching 16384 casts and 65536 returns to the skill list. Every
     * party cast subtracts values[1] from mp. Enemy casters pick a random living target on the
     * needed side and pay MP only when their kind is 1.
     */
    private void handleSkillTarget() {
        int cost = activeSkill.values[1];
        if (activeUnit.state == 0 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
            switch (activeSkill.kind & 0xF) {
                case 1:
                    activeUnit.castSkill();
                    activeUnit.mp -= cost;
                    state = STATE_SKILL_EFFECT;
                    showMenu = false;
                    break;
                case 2:
                    // Puts the caster's sprite back at its own position while an ally is being
                    // chosen.
                    activeUnit.sprite.setPosition(activeUnit.x, activeUnit.y);
                    showMenu = false;
                    if (countAlive(playerUnits) > 1) {
                        cyclePlayerTarget();
                    } else {
                        for (int i = 0; i < playerUnits.length; i++) {
                            if (playerUnits[i].hp > 0) selectedIndex = i;
                        }
                        activeUnit.castSkill();
                        activeUnit.mp -= cost;
                        state = STATE_SKILL_EFFECT;
                    }
                    if (KeyState.consumePressed(16384)) {
                        activeUnit.castSkill();
                        activeUnit.mp -= cost;
                        state = STATE_SKILL_EFFECT;
                    }
                    if (KeyState.consumePressed(65536)) {
                        state = STATE_SKILL_INPUT;
                    }
                    break;
                case 3:
                    activeUnit.castSkill();
                    activeUnit.mp -= cost;
                    state = STATE_SKILL_EFFECT;
                    showMenu = false;
                    break;
                case 4:
                    showMenu = false;
                    if (countAlive(enemyUnits) > 1) {
                        cycleEnemyTarget();
                    } else {
                        activeUnit.castSkill();
                        activeUnit.mp -= cost;
                        state = STATE_SKILL_EFFECT;
                    }
                    if (KeyState.consumePressed(16384)) {
                        activeUnit.castSkill();
                        activeUnit.mp -= cost;
                        state = STATE_SKILL_EFFECT;
                    }
                    if (KeyState.consumePressed(65536)) {
                        state = STATE_SKILL_INPUT;
                    }
                    break;
                case 5:
                    activeUnit.castSkill();
                    activeUnit.mp -= cost;
                    state = STATE_SKILL_EFFECT;
                    showMenu = false;
                    break;
                default:
                    break;
            }
        }
        if (activeUnit.state == 1 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
            switch (activeSkill.kind & 0xF) {
                case 1:
                    activeUnit.castSkill();
                    if (activeUnit.kind == 1) {
                        activeUnit.mp -= cost;
                    }
                    state = STATE_SKILL_EFFECT;
                    return;
                case 2:
                    // The random pick repeats until it lands on a living slot, so the side must
                    // still have a living unit or the loop never ends.
                    selectedIndex = GameUtil.randomInt(0, enemyUnits.length - 1);
                    while (enemyUnits[selectedIndex].hp <= 0) {
                        selectedIndex = GameUtil.randomInt(0, enemyUnits.length - 1);
                    }
                    activeUnit.castSkill();
                    if (activeUnit.kind == 1) {
                        activeUnit.mp -= cost;
                    }
                    state = STATE_SKILL_EFFECT;
                    return;
                case 3:
                    activeUnit.castSkill();
                    if (activeUnit.kind == 1) {
                        activeUnit.mp -= cost;
                    }
                    state = STATE_SKILL_EFFECT;
                    return;
                case 4:
                    selectedIndex = GameUtil.randomInt(0, playerUnits.length - 1);
                    while (playerUnits[selectedIndex].hp <= 0) {
                        selectedIndex = GameUtil.randomInt(0, playerUnits.length - 1);
                    }
                    activeUnit.castSkill();
                    if (activeUnit.kind == 1) {
                        activeUnit.mp -= cost;
                    }
                    state = STATE_SKILL_EFFECT;
                    return;
                case 5:
                    activeUnit.castSkill();
                    if (activeUnit.kind == 1) {
                        activeUnit.mp -= cost;
                    }
                    state = STATE_SKILL_EFFECT;
                    break;
                default:
                    break;
            }
        }
    }

    // =========================================================================
    //  Target cycling
    // =========================================================================

    private void cyclePlayerTarget() {
        // Mask 4112 steps back and 8256 forward, wrapping at both ends and skipping fallen units;
        // at least one unit must live or the skip loop never ends. Example: three units, cursor at
        // 0, slot 2 down: stepping back wraps to 2, skips it and lands on 1.
        if (KeyState.consumePressed(4112)) {
            selectedIndex--;
            if (selectedIndex < 0) selectedIndex = playerUnits.length - 1;
            while (playerUnits[selectedIndex].hp <= 0) {
                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = playerUnits.length - 1;
            }
        }
        if (KeyState.consumePressed(8256)) {
            selectedIndex++;
            if (selectedIndex > playerUnits.length - 1) selectedIndex = 0;
            while (playerUnits[selectedIndex].hp <= 0) {
                selectedIndex++;
                if (selectedIndex > playerUnits.length - 1) selectedIndex = 0;
            }
        }
    }

    // =========================================================================
    //  Turn result
    // =========================================================================

    private void checkTurnEnd() {
        // Only the side opposite the acting unit is checked: after a party action the enemies,
        // after an enemy action the party. Living units return to idle and any one of them sends
        // the fight back to STATE_INIT; fallen units are marked dead so render switches them to
        // the die sprite.
        boolean sideDefeated = true;
        if (activeUnit.state == 0) {
            for (int i = 0; i < enemyUnits.length; i++) {
                if (enemyUnits[i].hp > 0) {
                    enemyUnits[i].idle();
                    state = STATE_INIT;
                    sideDefeated = false;
                } else {
                    enemyUnits[i].dead = true;
                }
            }
            if (!sideDefeated) return;
            state = STATE_REWARDS;
            GameState.battleResult = 0; // all enemies defeated
            return;
        }
        for (int i = 0; i < playerUnits.length; i++) {
            if (playerUnits[i].hp > 0) {
                playerUnits[i].idle();
                state = STATE_INIT;
                sideDefeated = false;
            } else {
                playerUnits[i].dead = true;
                playerUnits[i].hp = 0;
            }
        }
        if (!sideDefeated) return;
        state = STATE_REWARDS;
        GameState.battleResult = 1; // all party members defeated
    }

    /**
     * Plain attacks take their hits from the markers of the attacker's own sprite, not from an
     * effect sprite; the target is enemyUnits[selectedIndex] for a party attacker and
     * playerUnits[selectedIndex] for an enemy. The turn ends when the animation is done, the
     * target's numbers are gone and the shake has stopped.
     */
    private void handleAttackResolve() {
        if (activeUnit.sprite.finished) {
            activeUnit.idle();
            activeUnit.sprite.done = true;
        }
        int frameCount = activeUnit.sprite.player.countMarkers();
        for (int i = 0; i < frameCount; i++) {
            int[] frame = activeUnit.sprite.player.getTransform(i);
            if (frame[2] - 10 > 0) {
                System.out.println(new StringBuffer().append("collision").append(frame[0]).append(",").append(frame[1])
                        .append(",").append(frame[2]).append(",").append(frame[3]).toString());
                if (activeUnit.state == 0) {
                    applyAttackDamage(frame[2] - 10, enemyUnits[selectedIndex]);
                } else {
                    applyAttackDamage(frame[2] - 10, playerUnits[selectedIndex]);
                }
            }
            if (frame[3] - 10 > 0) {
                shakeStrength = frame[3] - 10;
                hitCounter = 0;
            }
        }
        System.out.println(new StringBuffer().append("target").append(selectedIndex).toString());
        if (activeUnit.state == 0) {
            stepDamageNumbers(enemyUnits[selectedIndex]);
        } else {
            stepDamageNumbers(playerUnits[selectedIndex]);
        }
        updateShake();
        if (activeUnit.sprite.done && (activeUnit.state == 0 ? !hasDamageNumbers(enemyUnits[selectedIndex])
                : !hasDamageNumbers(playerUnits[selectedIndex])) && shakeStrength == 0) {
            state = STATE_CHECK_END;
            activeUnit.sprite.done = false;
        }
    }

    /** Screen shake: alternates the offset each frame and shrinks it every second frame. */
    private void updateShake() {
        // Callers set hitCounter to 0 when they start a shake. Starting at 3, the offsets over
        // successive frames run 3, -3, 2, -2, 1, -1, then 0, and the hit states wait for that 0.
        if (shakeStrength != 0) {
            GameState.shakeAmount = shakeStrength;
            hitCounter++;
            if (hitCounter == 1) shakeStrength = -shakeStrength;
            if (hitCounter == 2) {
                shakeStrength = -shakeStrength;
                hitCounter = 0;
                shakeStrength--;
                return;
            }
        } else {
            GameState.shakeAmount = 0;
        }
    }

    /**
     * Same ageing as stepHealNumbers, applied to damageNumbers with effectStep and effectLife.
     */
    private void stepDamageNumbers(Monster unit) {
        for (int i = 0; i < unit.damageNumbers.size(); i++) {
            int[] entry = (int[]) unit.damageNumbers.get(i);
            entry[0] += effectStep;
            if (entry[0] > effectLife) {
                unit.damageNumbers.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Combo numbers age with fxStep and fxLife, which can be tuned apart from the damage and heal
     * numbers.
     */
    private void stepComboNumbers(Monster unit) {
        for (int i = 0; i < unit.comboNumbers.size(); i++) {
            int[] entry = (int[]) unit.comboNumbers.get(i);
            entry[0] += fxStep;
            if (entry[0] > fxLife) {
                unit.comboNumbers.removeAt(i);
                i--;
            }
        }
    }

    private static boolean hasDamageNumbers(Monster unit) {
        if (unit.damageNumbers.size() <= 0) {
            return false;
        }
        return true;
    }

    private static boolean anyDamageNumbers(Monster[] units) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].damageNumbers.size() > 0) return true;
        }
        return false;
    }

    /**
     * Attack damage is the attacker's full strength plus a 0 to 29 jitter and extraAttack, minus
     * defense, scaled by power / 10; a negative base gives 0, and target HP is floored at 0.
     * Example: strength 30, jitter 12, extraAttack 0 and defense 20 give 22, which power 10 keeps
     * at 22.
     */
    private void applyAttackDamage(int power, Monster target) {
        int[] number = new int[2];
        target.hurt();
        if (activeUnit.strength + randomJitter(30) + activeUnit.extraAttack - target.defense < 0) {
            target.lastDamage = 0;
        } else {
            target.lastDamage = (activeUnit.strength + randomJitter(30) + activeUnit.extraAttack - target.defense) * power / 10;
        }
        number[1] = target.lastDamage;
        target.hp -= number[1];
        if (target.hp <= 0) target.hp = 0;
        target.damageNumbers.add(number);
    }

    // =========================================================================
    //  Enemy targeting
    // =========================================================================

    private void handleEnemySelect() {
        // A party attacker moves the cursor over living enemies; a press matching 49184 places its
        // sprite 30 pixels right of the target and starts the attack, while 65536 goes back to the
        // command bar. An enemy picks a random living party member, stands at startX on that
        // member's row and goes straight to STATE_ANIMATING, its attack() having been started in
        // STATE_TURN.
        if (activeUnit.state == 0) {
            cycleEnemyTarget();
            if (KeyState.consumePressed(49184)) {
                activeUnit.sprite.setPosition(enemyUnits[selectedIndex].x + 30, enemyUnits[selectedIndex].y);
                activeUnit.attack();
                state = STATE_ANIMATING;
            }
            if (KeyState.consumePressed(65536)) {
                hud.reset();
                state = STATE_COMMAND;
                commandMode = true;
            }
        }
        if (activeUnit.state == 1) {
            // Enemy AI: random target
            selectedIndex = GameUtil.randomInt(0, playerUnits.length - 1);
            while (playerUnits[selectedIndex].hp <= 0) {
                selectedIndex = GameUtil.randomInt(0, playerUnits.length - 1);
            }
            activeUnit.sprite.setPosition(startX, playerUnits[selectedIndex].y);
            state = STATE_ANIMATING;
        }
    }

    private void cycleEnemyTarget() {
        // Same cycling as cyclePlayerTarget, over enemyUnits; at least one enemy must be alive.
        if (KeyState.consumePressed(4112)) {
            selectedIndex--;
            if (selectedIndex < 0) selectedIndex = enemyUnits.length - 1;
            while (enemyUnits[selectedIndex].hp <= 0) {
                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = enemyUnits.length - 1;
            }
        }
        if (KeyState.consumePressed(8256)) {
            selectedIndex++;
            if (selectedIndex > enemyUnits.length - 1) selectedIndex = 0;
            while (enemyUnits[selectedIndex].hp <= 0) {
                selectedIndex++;
                if (selectedIndex > enemyUnits.length - 1) selectedIndex = 0;
            }
        }
    }

    // =========================================================================
    //  Menu input
    // =========================================================================

    private void handleMenuInput() {
        // Mask 1028 moves up the list and 2304 down. On confirm the Item of the selected row is
        // read, and for single-target codes the cursor starts on the last living candidate before
        // STATE_ITEM_TARGET. If items holds null at that row, the state returns to STATE_TURN;
        // 65536 closes the list and reopens the command bar.
        showMenu = true;
        if (KeyState.consumePressed(1028)) {
            commandMenu.selectPrevious();
        } else if (KeyState.consumePressed(2304)) {
            commandMenu.selectNext();
        }
        if (KeyState.consumePressed(49184)) {
            selectedItem = items[commandMenu.selectedIndex];
            if (selectedItem != null) {
                activeUnit.idle();
                if ((selectedItem.kind & 0xF0) == 16 || (selectedItem.kind & 0xF0) == 32) {
                    switch (selectedItem.kind & 0xF) {
                        case 2:
                            for (int i = 0; i < playerUnits.length; i++) {
                                if (playerUnits[i].hp > 0) selectedIndex = i;
                            }
                            break;
                        case 4:
                            for (int i = 0; i < enemyUnits.length; i++) {
                                if (enemyUnits[i].hp > 0) selectedIndex = i;
                            }
                            break;
                        default:
                            break;
                    }
                }
                changeState(STATE_ITEM_TARGET);
                return;
            }
            state = STATE_TURN;
        } else if (KeyState.consumePressed(65536)) {
            showMenu = false;
            hud.reset();
            state = STATE_COMMAND;
            commandMode = true;
        }
    }

    // =========================================================================
    //  Skill selection
    // =========================================================================

    private void handleSkillSelect() {
        // For a party unit the menu row is mapped through skillIndices to a position in the learnt
        // list and then to the skill. Its effect sprite is rewound, set with setLoop(-1) and given
        // flip 0, where enemies use flip 1. The cast goes ahead only when values[1] is at most the
        // unit's mp, otherwise the MP notice shows; confirming does nothing when no row passed the
        // filter.
        if (activeUnit.state == 0) {
            showMenu = true;
            if (KeyState.consumePressed(1028)) {
                commandMenu.selectPrevious();
            } else if (KeyState.consumePressed(2304)) {
                commandMenu.selectNext();
            }
            if (KeyState.consumePressed(49184)) {
                int idx = commandMenu.selectedIndex;
                if (skillIndices.size() > 0) {
                    idx = ((Integer) skillIndices.elementAt(idx)).intValue();
                    activeSkill = GameDatabase.skills[((Integer) GameState.characters[activeUnit.id].skills.get(idx)).intValue()];
                    if (activeSkill.animIndex == -1) {
                        effectSprite = null;
                    } else {
                        effectSprite = levelData.spriteCache[activeSkill.id];
                        effectSprite.reset(0);
                        effectSprite.player.setLoop(-1);
                        effectSprite.flip = 0;
                    }
                    if (activeSkill.values[1] <= activeUnit.mp) {
                        if ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32) {
                            switch (activeSkill.kind & 0xF) {
                                case 2:
                                    for (int i = 0; i < playerUnits.length; i++) {
                                        if (playerUnits[i].hp > 0) selectedIndex = i;
                                    }
                                    break;
                                case 4:
                                    for (int i = 0; i < enemyUnits.length; i++) {
                                        if (enemyUnits[i].hp > 0) selectedIndex = i;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        changeState(STATE_SKILL_TARGET);
                    } else {
                        changeState(STATE_MP_INSUFFICIENT);
                    }
                }
            } else if (KeyState.consumePressed(65536)) {
                showMenu = false;
                hud.reset();
                state = STATE_COMMAND;
                commandMode = true;
            }
        }
        // Enemies draw a random skill id from their list; STATE_TURN sends them here only when
        // that list is not empty.
        if (activeUnit.state == 1) {
            // Enemy AI: random skill
            int enemySkillId = GameDatabase.enemies[activeUnit.id].skillIds[GameUtil.randomInt(0,
                    GameDatabase.enemies[activeUnit.id].skillIds.length - 1)];
            activeSkill = GameDatabase.skills[enemySkillId];
            effectSprite = levelData.spriteCache[activeSkill.id];
            effectSprite.reset(0);
            effectSprite.player.setLoop(-1);
            effectSprite.flip = 1;
            state = STATE_SKILL_TARGET;
        }
    }

    // =========================================================================
    //  Helpers
    // =========================================================================

    private static int countAlive(Monster[] units) {
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].hp > 0) count++;
        }
        return count;
    }

    /** Switches state and moves the cursor off fallen units where a target is chosen. */
    private void changeState(int newState) {
        // For the target-choosing states the cursor walks down from its current value, wrapping to
        // the end, until it rests on a living unit, so at least one candidate must be alive. Other
        // states are only stored.
        this.state = newState;
        switch (this.state) {
            case STATE_SELECT_ENEMY:
                while (enemyUnits[selectedIndex].hp <= 0) {
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = enemyUnits.length - 1;
                }
                break;
            case STATE_SKILL_TARGET:
                if ((activeSkill.kind & 0xF0) != 16 && (activeSkill.kind & 0xF0) != 32) {
                    break;
                }
                switch (activeSkill.kind & 0xF) {
                    case 2:
                        while (playerUnits[selectedIndex].hp <= 0) {
                            selectedIndex--;
                            if (selectedIndex < 0) selectedIndex = playerUnits.length - 1;
                        }
                        break;
                    case 4:
                        while (enemyUnits[selectedIndex].hp <= 0) {
                            selectedIndex--;
                            if (selectedIndex < 0) selectedIndex = enemyUnits.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case STATE_ITEM_TARGET:
                if ((selectedItem.kind & 0xF0) != 16 && (selectedItem.kind & 0xF0) != 32) {
                    break;
                }
                switch (selectedItem.kind & 0xF) {
                    case 2:
                        while (playerUnits[selectedIndex].hp <= 0) {
                            selectedIndex--;
                            if (selectedIndex < 0) selectedIndex = playerUnits.length - 1;
                        }
                        return;
                    case 4:
                        while (enemyUnits[selectedIndex].hp <= 0) {
                            selectedIndex--;
                            if (selectedIndex < 0) selectedIndex = enemyUnits.length - 1;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    // =========================================================================
    //  Rendering
    // =========================================================================

    public final void render(Graphics g) {
        // Clears the 240 x 320 frame, then draws the background with anchor 33 (HCENTER | BOTTOM)
        // at the battle origin, shifted down by the shake amount.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(Fonts.font);

        // Draw battle background
        g.drawImage(bgImage, startX, GameState.shakeAmount + startY, 33);

        // Draw all units
        if (activeUnit == null || activeUnit.state == 0) {
            // The acting side is drawn last so it appears on top: enemies then party while a party
            // unit acts or before anyone has acted, party then enemies while an enemy acts. Every
            // sprite gets the shake amount as its Y offset.
            for (int i = 0; i < enemyUnits.length; i++) {
                Monster unit = enemyUnits[i];
                if (!unit.dead) {
                    unit.sprite.setOffset(0, GameState.shakeAmount);
                    unit.sprite.draw(g);
                } else {
                    unit.dieSprite.setOffset(0, GameState.shakeAmount);
                    unit.dieSprite.draw(g);
                }
            }
            for (int i = 0; i < playerUnits.length; i++) {
                Monster unit = playerUnits[i];
                if (!unit.dead) {
                    unit.sprite.setOffset(0, GameState.shakeAmount);
                    unit.sprite.draw(g);
                } else {
                    unit.dieSprite.setOffset(0, GameState.shakeAmount);
                    unit.dieSprite.draw(g);
                }
            }
        } else {
            for (int i = 0; i < playerUnits.length; i++) {
                Monster unit = playerUnits[i];
                if (!unit.dead) {
                    unit.sprite.setOffset(0, GameState.shakeAmount);
                    unit.sprite.draw(g);
                } else {
                    unit.dieSprite.setOffset(0, GameState.shakeAmount);
                    unit.dieSprite.draw(g);
                }
            }
            for (int i = 0; i < enemyUnits.length; i++) {
                Monster unit = enemyUnits[i];
                if (!unit.dead) {
                    unit.sprite.setOffset(0, GameState.shakeAmount);
                    unit.sprite.draw(g);
                } else {
                    unit.dieSprite.setOffset(0, GameState.shakeAmount);
                    unit.dieSprite.draw(g);
                }
            }
        }

        // Draw HUD once its animation has finished
        hud.pad.draw(g);
        if (hud.pad.finished) {
            if (commandMode) {
                // Command icons
                int yPos = 320 - (cmdPad.getHeight() + commandIcons.getHeight() + 5 >> 1);
                // In yPos above, + binds tighter than >>, so it is 320 minus half of (pad height +
                // icon height + 5). Example: a pad of 60 and icons of 30 give 320 - 47 = 273.
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(commandBg, 55 + i * 37, yPos, 20);
                    if (commandCursor == i) {
                        // commandIcons holds four frames side by side: the clip is one quarter of
                        // its width and the image is shifted left by i quarters, so only frame i
                        // shows; the selected icon is drawn 3 pixels up and to the left.
                        g.setClip(55 + i * 37 - 3, yPos - 3, commandIcons.getWidth() >> 2, commandIcons.getHeight());
                        g.drawImage(commandIcons, 55 + i * 37 - (i * commandIcons.getWidth() >> 2) - 3, yPos - 3, 20);
                    } else {
                        g.setClip(55 + i * 37, yPos, commandIcons.getWidth() >> 2, commandIcons.getHeight());
                        g.drawImage(commandIcons, 55 + i * 37 - (i * commandIcons.getWidth() >> 2), yPos, 20);
                    }
                }
                g.setClip(0, 0, 240, 320);
            } else {
                // Player status: face + HP/MP bars
                int yPos = 311 - (cmdPad.getHeight() + 5 >> 1);
                // Party status row, one 58-pixel column per slot; the face is centred (anchor 3)
                // and the highlighted face is drawn over it for the acting unit.
                for (int i = 0; i < playerUnits.length; i++) {
                    g.setClip(0, 0, 240, 320);
                    // Face icon
                    g.drawImage(fightIcons[playerUnits[i].id][0], i * 58 + 52, yPos, 3);
                    if (activeUnit != null && activeUnit.id == playerUnits[i].id) {
                        g.drawImage(fightIcons[playerUnits[i].id][1], i * 58 + 52, yPos, 3);
                    }

                    // HP/MP words
                    g.drawImage(hpmpWords, i * 58 + 71, 240, 20);
                    // HP bar
                    g.setClip(i * 58 + 71 + 4, 250, 5, playerUnits[i].hp * 40 / GameState.characters[playerUnits[i].id].getStatValues()[0]);
                    // The clip set just before limits the bar to 5 pixels wide and hp * 40 / max
                    // tall, so 50 of 200 HP shows the top 10 pixels of the bar image. The MP bar
                    // below uses the same rule one column to the right.
                    g.drawImage(hpBar, i * 58 + 71 + 4, 250, 20);
                    // MP bar
                    g.setClip(i * 58 + 71 + 11, 260, 5, playerUnits[i].mp * 40 / GameState.characters[playerUnits[i].id].getStatValues()[1]);
                    g.drawImage(mpBar, i * 58 + 71 + 11, 260, 20);
                    g.setClip(0, 0, 240, 320);

                    // HP/MP digits
                    GameUtil.drawFraction(g, hpDigits, gangImage, playerUnits[i].hp, GameState.characters[playerUnits[i].id].getStatValues()[0], 20 + i * 59 + 52, 286, 24, 0);
                    GameUtil.drawFraction(g, mpDigits, gangImage, playerUnits[i].mp, GameState.characters[playerUnits[i].id].getStatValues()[1], 25 + i * 59 + 52, 294, 24, 0);
                }
                g.setClip(0, 0, 240, 320);
            }
        }

        // Draw skill/item menu
        if (showMenu) {
            // The list panel is 106 x 100 and sits directly above the command pad.
            PanelDrawer.draw(g, 67, 320 - cmdPad.getHeight() - 100, 106, 100);
            commandMenu.paint(g, 72, 320 - cmdPad.getHeight() - 100 + 5);
        }

        g.setClip(0, 0, 240, 320);

        // State-specific overlays
        switch (state) {
            // Overlays drawn on top of the scene for the current state; STATE_INIT draws none.
            case STATE_INIT:
                return;
            case STATE_SELECT_ENEMY:
                // Target marker: anchor 17 (TOP | HCENTER) at the unit's x, 47 pixels above its y
                // plus the bob offset.
                if (activeUnit.state == 0 && selectedIndex < enemyUnits.length) {
                    g.drawImage(mapChooseImage, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y - 47 + bobOffset, 17);
                }
                return;
            case STATE_ANIMATING:
                if (activeUnit.state == 0) {
                    // During a plain attack only the target's damage numbers are drawn, plus the
                    // combo count for a party attacker.
                    drawDamageNumbers(g, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y, enemyUnits[selectedIndex]);
                    drawComboNumbers(g, activeUnit);
                }
                if (activeUnit.state == 1) {
                    drawDamageNumbers(g, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y, playerUnits[selectedIndex]);
                }
                return;
            case STATE_SKILL_TARGET:
                if (activeUnit.state == 0 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
                    switch (activeSkill.kind & 0xF) {
                        case 2:
                            if (selectedIndex < playerUnits.length) {
                                g.drawImage(mapChooseImage, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y - 47 + bobOffset, 17);
                            }
                            break;
                        case 4:
                            if (selectedIndex < enemyUnits.length) {
                                g.drawImage(mapChooseImage, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y - 47 + bobOffset, 17);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            // State 9 has no constant and nothing in this class assigns it; this case draws the
            // skill effect alone.
            case 9:
                drawSkillEffect(g);
                return;
            case STATE_SKILL_EFFECT: {
                drawSkillEffect(g);
                // Numbers are drawn for the same targets the effect handlers in update touch, with
                // heal digits for codes 1 to 3 and damage digits for codes 4 and 5.
                if (activeUnit.state == 0 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
                    switch (activeSkill.kind & 0xF) {
                        case 1: // self
                            drawHealNumbers(g, activeUnit.x, activeUnit.y, activeUnit);
                            break;
                        case 2: // single ally
                            drawHealNumbers(g, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y, playerUnits[selectedIndex]);
                            break;
                        case 3: // all allies
                            for (int i = 0; i < playerUnits.length; i++) {
                                drawHealNumbers(g, playerUnits[i].x, playerUnits[i].y, playerUnits[i]);
                            }
                            break;
                        case 4: // single enemy
                            drawDamageNumbers(g, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y, enemyUnits[selectedIndex]);
                            drawComboNumbers(g, activeUnit);
                            break;
                        case 5: // all enemies
                            for (int i = 0; i < enemyUnits.length; i++) {
                                drawDamageNumbers(g, enemyUnits[i].x, enemyUnits[i].y, enemyUnits[i]);
                            }
                            drawComboNumbers(g, activeUnit);
                            break;
                        default:
                            break;
                    }
                }
                if (activeUnit.state == 1 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
                    switch (activeSkill.kind & 0xF) {
                        case 1: // self
                            drawHealNumbers(g, activeUnit.x, activeUnit.y, activeUnit);
                            break;
                        case 2: // single ally of the enemy side
                            drawHealNumbers(g, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y, enemyUnits[selectedIndex]);
                            break;
                        case 3: // all of the enemy side
                            for (int i = 0; i < enemyUnits.length; i++) {
                                drawHealNumbers(g, enemyUnits[i].x, enemyUnits[i].y, enemyUnits[i]);
                            }
                            break;
                        case 4: // single player
                            drawDamageNumbers(g, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y, playerUnits[selectedIndex]);
                            break;
                        case 5: // all players
                            for (int i = 0; i < playerUnits.length; i++) {
                                drawDamageNumbers(g, playerUnits[i].x, playerUnits[i].y, playerUnits[i]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case STATE_ITEM_EFFECT: {
                if (activeUnit.state == 0 && ((selectedItem.kind & 0xF0) == 16 || (selectedItem.kind & 0xF0) == 32)) {
                    switch (selectedItem.kind & 0xF) {
                        case 1: // self
                            drawHealNumbers(g, activeUnit.x, activeUnit.y, activeUnit);
                            break;
                        case 2: // single ally
                            drawHealNumbers(g, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y, playerUnits[selectedIndex]);
                            break;
                        case 3: // all allies
                            for (int i = 0; i < playerUnits.length; i++) {
                                drawHealNumbers(g, playerUnits[i].x, playerUnits[i].y, playerUnits[i]);
                            }
                            break;
                        case 4: // single enemy
                            drawDamageNumbers(g, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y, enemyUnits[selectedIndex]);
                            drawComboNumbers(g, activeUnit);
                            break;
                        case 5: // all enemies
                            for (int i = 0; i < enemyUnits.length; i++) {
                                drawDamageNumbers(g, enemyUnits[i].x, enemyUnits[i].y, enemyUnits[i]);
                            }
                            drawComboNumbers(g, activeUnit);
                            break;
                        default:
                            break;
                    }
                }
                if (activeUnit.state == 1 && ((selectedItem.kind & 0xF0) == 16 || (selectedItem.kind & 0xF0) == 32)) {
                    switch (selectedItem.kind & 0xF) {
                        case 1:
                            drawHealNumbers(g, activeUnit.x, activeUnit.y, activeUnit);
                            break;
                        case 2:
                            drawDamageNumbers(g, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y, playerUnits[selectedIndex]);
                            break;
                        case 3:
                            for (int i = 0; i < playerUnits.length; i++) {
                                drawDamageNumbers(g, playerUnits[i].x, playerUnits[i].y, playerUnits[i]);
                            }
                            break;
                        case 4:
                            drawHealNumbers(g, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y, enemyUnits[selectedIndex]);
                            break;
                        case 5:
                            for (int i = 0; i < enemyUnits.length; i++) {
                                drawHealNumbers(g, enemyUnits[i].x, enemyUnits[i].y, enemyUnits[i]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case STATE_ITEM_TARGET:
                if (activeUnit.state == 0 && ((selectedItem.kind & 0xF0) == 16 || (selectedItem.kind & 0xF0) == 32)) {
                    switch (selectedItem.kind & 0xF) {
                        case 2:
                            if (selectedIndex < playerUnits.length) {
                                g.drawImage(mapChooseImage, playerUnits[selectedIndex].x, playerUnits[selectedIndex].y - 47 + bobOffset, 17);
                            }
                            break;
                        case 4:
                            if (selectedIndex < enemyUnits.length) {
                                g.drawImage(mapChooseImage, enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y - 47 + bobOffset, 17);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            case STATE_ESCAPE_FAILED:
                messageBox.paint(g);
                return;
            // boxY is the top of the command pad. The results panel backImage is anchored there by
            // its bottom centre (anchor 33), and each line below is placed relative to the panel's
            // top edge, boxY - backImage.getHeight().
            case STATE_RESULTS: {
                int boxY = 320 - cmdPad.getHeight();
                switch (resultStep) {
                    case 0: // experience + new skills
                        g.drawImage(backImage, 120, boxY, 33);
                        if (resultIndex < playerUnits.length) {
                            g.drawImage(fightIcons[playerUnits[resultIndex].id][1], 120, boxY - backImage.getHeight() + 20, 17);
                        }
                        switch (phase) {
                            case PHASE_EXP:
                                if (waitingKey) {
                                    // obtainWords is five equal rows stacked vertically; the clip
                                    // is one row tall and the image is raised k rows so row k
                                    // shows: row 2 on the experience line, row 3 on the level
                                    // line, row 4 on the skill page, row 0 for gold and row 1 for
                                    // drops. (240 - width) >> 1 centres it, since - binds tighter
                                    // than >>.
                                    g.setClip(240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight(), obtainWords.getWidth(), obtainWords.getHeight() / 5);
                                    g.drawImage(obtainWords, 240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() - 2 * obtainWords.getHeight() / 5, 20);
                                    GameUtil.drawNumber(g, digitImage2, expGain, 120, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() + obtainWords.getHeight() / 5 + 2, 17, 0);
                                    if (levelUpFlags[resultIndex]) {
                                        g.setClip(240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 93, obtainWords.getWidth(), obtainWords.getHeight() / 5);
                                        g.drawImage(obtainWords, 240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 93 - 3 * obtainWords.getHeight() / 5, 20);
                                        GameUtil.drawNumber(g, digitImage2, GameState.characters[playerUnits[resultIndex].id].level, 120, boxY - backImage.getHeight() + 93 + obtainWords.getHeight() / 5 + 2, 17, 0);
                                    }
                                }
                                return;
                            case PHASE_SKILLS:
                                if (waitingKey) {
                                    g.setClip(240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight(), obtainWords.getWidth(), obtainWords.getHeight() / 5);
                                    g.drawImage(obtainWords, 240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() - 4 * obtainWords.getHeight() / 5, 20);
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(8599602);
                                    g.drawString(message, 120, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() + obtainWords.getHeight() / 5 + 2, 17);
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 1: // money
                        if (waitingKey) {
                            g.drawImage(backImage, 120, boxY, 33);
                            g.setClip(240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 35, obtainWords.getWidth(), obtainWords.getHeight() / 5);
                            g.drawImage(obtainWords, 240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 35, 20);
                            GameUtil.drawNumber(g, digitImage2, moneyGain, 120, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() + obtainWords.getHeight() / 5 + 2, 17, 0);
                        }
                        return;
                    case 2: // items
                        if (waitingKey) {
                            g.drawImage(backImage, 120, boxY, 33);
                            g.setClip(240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 35, obtainWords.getWidth(), obtainWords.getHeight() / 5);
                            g.drawImage(obtainWords, 240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 35 - obtainWords.getHeight() / 5, 20);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(8599602);
                            g.drawString(message, 120, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() + obtainWords.getHeight() / 5 + 2, 17);
                        }
                        return;
                    case 3: // equipment
                        if (waitingKey) {
                            g.drawImage(backImage, 120, boxY, 33);
                            g.setClip(240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 35, obtainWords.getWidth(), obtainWords.getHeight() / 5);
                            g.drawImage(obtainWords, 240 - obtainWords.getWidth() >> 1, boxY - backImage.getHeight() + 35 - obtainWords.getHeight() / 5, 20);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(8599602);
                            g.drawString(message, 120, boxY - backImage.getHeight() + 20 + fightIcons[resultIndex][1].getHeight() + obtainWords.getHeight() / 5 + 2, 17);
                        }
                        return;
                    // Blanks the screen for the frame on which update leaves the fight.
                    case 4: // exit
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        break;
                    default:
                        break;
                }
                return;
            }
            // MP notice panel drawn over the scene until update closes it.
            case STATE_MP_INSUFFICIENT:
                PanelDrawer.draw(g, 70, 145, 100, 30);
                g.setColor(2236962);
                g.drawString("\u6cd5\u529b\u4e0d\u8db3\uff01", 120, 150, 17);
                return;
            case STATE_ESCAPED:
                messageBox.paint(g);
                return;
            // Revive notice: a filled box with three nested outlines one pixel apart and a centred
            // line of text, shown until a key restarts turns.
            case STATE_REVIVE: {
                int outerColor = 2296328;
                int middleColor = 15302770;
                int innerColor = 10368557;
                g.setColor(15525835);
                g.fillRect(75, 140, 90, 40);
                g.setColor(outerColor);
                g.drawRect(75, 140, 90, 40);
                g.setColor(middleColor);
                g.drawRect(76, 141, 88, 38);
                g.setColor(innerColor);
                g.drawRect(77, 142, 86, 36);
                g.drawString("\u5168\u4f53\u590d\u6d3b\uff01", 120, 150, 17);
                break;
            }
            default:
                break;
        }
    }

    private void drawSkillEffect(Graphics g) {
        // Draws nothing when the skill has no effect sprite. Single-target codes place the effect
        // on the target and self on the caster; group codes use the average X of the whole array,
        // fallen units included, at the caster's Y. Example: enemies at x 40, 80 and 120 put the
        // effect at x 80.
        if (effectSprite == null) return;
        if (activeUnit.state == 0 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
            switch (activeSkill.kind & 0xF) {
                case 1: // self
                    effectSprite.setPosition(activeUnit.x, activeUnit.y);
                    effectSprite.draw(g);
                    break;
                case 2: // single ally
                    effectSprite.setPosition(playerUnits[selectedIndex].x, playerUnits[selectedIndex].y);
                    effectSprite.draw(g);
                    break;
                case 3: { // all allies — average position
                    int sum = 0;
                    for (int i = 0; i < playerUnits.length; i++) {
                        sum += playerUnits[i].x;
                    }
                    effectSprite.setPosition(sum / playerUnits.length, activeUnit.y);
                    effectSprite.draw(g);
                    break;
                }
                case 4: // single enemy
                    effectSprite.setPosition(enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y);
                    effectSprite.draw(g);
                    break;
                case 5: { // all enemies — average position
                    int sum = 0;
                    for (int i = 0; i < enemyUnits.length; i++) {
                        sum += enemyUnits[i].x;
                    }
                    effectSprite.setPosition(sum / enemyUnits.length, activeUnit.y);
                    effectSprite.draw(g);
                    break;
                }
                default:
                    break;
            }
        }
        if (activeUnit.state == 1 && ((activeSkill.kind & 0xF0) == 16 || (activeSkill.kind & 0xF0) == 32)) {
            switch (activeSkill.kind & 0xF) {
                case 1: // self
                    effectSprite.setPosition(activeUnit.x, activeUnit.y);
                    effectSprite.draw(g);
                    return;
                case 2: // single ally of the enemy side
                    effectSprite.setPosition(enemyUnits[selectedIndex].x, enemyUnits[selectedIndex].y);
                    effectSprite.draw(g);
                    return;
                case 3: { // all of the enemy side — average position
                    int sum = 0;
                    for (int i = 0; i < enemyUnits.length; i++) {
                        sum += enemyUnits[i].x;
                    }
                    effectSprite.setPosition(sum / enemyUnits.length, activeUnit.y);
                    effectSprite.draw(g);
                    return;
                }
                case 4: // single player
                    effectSprite.setPosition(playerUnits[selectedIndex].x, playerUnits[selectedIndex].y);
                    effectSprite.draw(g);
                    return;
                case 5: { // all players — average position
                    int sum = 0;
                    for (int i = 0; i < playerUnits.length; i++) {
                        sum += playerUnits[i].x;
                    }
                    effectSprite.setPosition(sum / playerUnits.length, activeUnit.y);
                    effectSprite.draw(g);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // =========================================================================
    //  Floating numbers
    // =========================================================================

    private void drawDamageNumbers(Graphics g, int x, int y, Monster unit) {
        // Each entry rises with its age: it is drawn centred (anchor 3) at y - age - 30, so a
        // number climbs from about 30 to 50 pixels above the unit before it expires.
        for (int i = 0; i < unit.damageNumbers.size(); i++) {
            int[] entry = (int[]) unit.damageNumbers.get(i);
            GameUtil.drawNumber(g, digitImage2, entry[1], x, y - entry[0] - 30, 3, 0);
        }
    }

    private void drawComboNumbers(Graphics g, Monster unit) {
        // Every combo entry is drawn at the same point (180, 40): the digits end there (anchor 10,
        // VCENTER | RIGHT) and the word image starts there (anchor 6, VCENTER | LEFT), so later
        // entries draw over earlier ones and the newest count stays on top.
        for (int i = 0; i < unit.comboNumbers.size(); i++) {
            int[] entry = (int[]) unit.comboNumbers.get(i);
            GameUtil.drawNumber(g, digitImage8, entry[1], 180, 40, 10, 0);
            g.drawImage(combatWords, 180, 40, 6);
        }
    }

    private void drawHealNumbers(Graphics g, int x, int y, Monster unit) {
        // Same motion as drawDamageNumbers, with the heal digit strip.
        for (int i = 0; i < unit.healNumbers.size(); i++) {
            int[] entry = (int[]) unit.healNumbers.get(i);
            GameUtil.drawNumber(g, digitImage3, entry[1], x, y - entry[0] - 30, 3, 0);
        }
    }

    // =========================================================================
    //  State notice
    // =========================================================================

    public final void setState(int newState) {
    }

    // =========================================================================
    //  Loading
    // =========================================================================

    public final void initialize() {
        // Runs the whole load in one call; levelData must already be set. The garbage collector is
        // asked to run first to make room for the images.
        System.gc();
        loadProgress = 0;
        selectedIndex = 0;

        // Units from level data
        playerUnits = new Monster[levelData.partyIndices.length];
        // Party unit ids come from levelData.partyIndices and index GameState.characters; enemy
        // ids come from levelData.enemyIds and index GameDatabase.enemies.
        enemyUnits = new Monster[levelData.enemyIds.length];
        for (int i = 0; i < playerUnits.length; i++) {
            playerUnits[i] = new Monster();
            playerUnits[i].id = levelData.partyIndices[i];
        }
        for (int i = 0; i < enemyUnits.length; i++) {
            enemyUnits[i] = new Monster();
            enemyUnits[i].id = levelData.enemyIds[i];
        }

        mapIndex = levelData.background;
        escapeAllowed = levelData.allowEscape;
        sceneCtl = levelData.returnInterpreter;

        // Fight layout from binary file
        try {
            // The resource is a run of big-endian ints read with DataInputStream: a count and that
            // many mapData values; a party count, that many animation ids and eight layout ints
            // for each; the same for enemies; startX and startY; then three (x, y) offset pairs.
            // An IOException stops the reading and leaves later arrays as they were.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/fights/d_d_fight_240_320"));
            mapData = new int[stream.readInt()];
            for (int i = 0; i < mapData.length; i++) {
                mapData[i] = stream.readInt();
            }

            loadProgress = 15;
            int playerCount = stream.readInt();
            playerAnimIds = new int[playerCount];
            for (int i = 0; i < playerAnimIds.length; i++) {
                playerAnimIds[i] = stream.readInt();
            }

            loadProgress = 20;
            playerLayouts = new int[playerCount][8];
            for (int i = 0; i < playerLayouts.length; i++) {
                for (int j = 0; j < 8; j++) {
                    playerLayouts[i][j] = stream.readInt();
                }
            }

            loadProgress = 25;
            int enemyCount = stream.readInt();
            enemyAnimIds = new int[enemyCount];
            for (int i = 0; i < enemyAnimIds.length; i++) {
                enemyAnimIds[i] = stream.readInt();
            }

            enemyLayouts = new int[enemyCount][8];
            for (int i = 0; i < enemyLayouts.length; i++) {
                for (int j = 0; j < 8; j++) {
                    enemyLayouts[i][j] = stream.readInt();
                }
            }

            loadProgress = 30;
            startX = stream.readInt();
            startY = stream.readInt();
            for (int i = 0; i < 3; i++) {
                playerOffsetX[i] = stream.readInt();
                playerOffsetY[i] = stream.readInt();
            }
            stream.close();
        } catch (IOException e) {
        }

        // UI resources
        loadProgress = 10;
        panel = new PanelDrawer();
        mapChooseImage = GameUtil.loadImage("/fight/map_choose.png");
        digitImage3 = GameUtil.loadImage("/common/num03.png");
        digitImage2 = GameUtil.loadImage("/common/num02.png");
        GameUtil.loadImage("/common/num06.png");

        loadProgress = 20;
        // Three face pairs, fight0 to fight2 with their fightselect counterparts, so party unit
        // ids must be below 3 for the status strip and results to draw.
        fightIcons = new Image[3][2];
        for (int i = 0; i < fightIcons.length; i++) {
            fightIcons[i][0] = GameUtil.loadImage(new StringBuffer().append("/common/fight").append(i).append(".png").toString());
            fightIcons[i][1] = GameUtil.loadImage(new StringBuffer().append("/common/fightselect").append(i).append(".png").toString());
        }

        loadProgress = 25;
        cmdPad = GameUtil.loadImage("/fight/cmdpad.png");
        mpBar = GameUtil.loadImage("/common/mpbar.png");
        hpBar = GameUtil.loadImage("/common/hpbar.png");
        commandIcons = GameUtil.loadImage("/fight/commond.png");
        commandBg = GameUtil.loadImage("/fight/commondbg.png");
        obtainWords = GameUtil.loadImage("/fight/obtainwords.png");
        backImage = GameUtil.loadImage("/fight/back.png");
        hpmpWords = GameUtil.loadImage("/common/hpmpwords.png");
        digitImage8 = GameUtil.loadImage("/common/num08.png");
        combatWords = GameUtil.loadImage("/common/combalwords.png");

        loadProgress = 35;
        hpDigits = GameUtil.loadImage("/common/num09.png");
        mpDigits = GameUtil.loadImage("/common/num10.png");
        gangImage = GameUtil.loadImage("/fight/gang.png");
        // Per-slot results state, sized to the party.
        levelUpFlags = new boolean[playerUnits.length];
        newSkills = new Vector[playerUnits.length];

        // Place party members
        loadProgress = 40;
        // Party slots are filled in partyMembers order, with hitCounter as the next free slot. The
        // screen offset comes from the partyMembers index i, while actions, sprite and stats come
        // from the unit's own id taken from partyIndices.
        for (int i = 0; i < GameState.partyMembers.length; i++) {
            if (GameState.partyMembers[i]) {
                playerUnits[hitCounter].x = startX + playerOffsetX[i];
                playerUnits[hitCounter].y = startY + playerOffsetY[i];
                playerUnits[hitCounter].actions = playerLayouts[playerUnits[hitCounter].id];
                playerUnits[hitCounter].sprite = new AnimatedMenu(GameDatabase.animations[playerAnimIds[playerUnits[hitCounter].id]]);
                levelData.loadedSheets[GameDatabase.animations[playerAnimIds[playerUnits[hitCounter].id]].sheetId] = true;
                playerUnits[hitCounter].idle();
                // Party units start from the character's battle stats and take state 0; enemies
                // start from their database baseStats and take state 1, which the rest of the
                // class uses to tell the sides apart.
                playerUnits[hitCounter].setStats(GameState.characters[playerUnits[hitCounter].id].getBattleStats());
                playerUnits[hitCounter].state = 0;
                cacheSkillSprites(playerUnits[hitCounter]);
                hitCounter++;
            }
            // Progress runs from 30 toward 70 across the party loop and from 70 toward 100 across
            // the enemies.
            loadProgress = 30 + i * 40 / GameState.partyMembers.length;
        }

        // Place enemy units (mirrored)
        for (int i = 0; i < enemyUnits.length; i++) {
            // Enemy slot i mirrors offset pair i across startX, so at most three enemies fit the
            // offset arrays.
            enemyUnits[i].x = startX - playerOffsetX[i];
            enemyUnits[i].y = startY + playerOffsetY[i];
            enemyUnits[i].actions = enemyLayouts[enemyUnits[i].id];
            enemyUnits[i].sprite = new AnimatedMenu(GameDatabase.animations[enemyAnimIds[enemyUnits[i].id]]);
            levelData.loadedSheets[GameDatabase.animations[enemyAnimIds[enemyUnits[i].id]].sheetId] = true;
            enemyUnits[i].idle();
            enemyUnits[i].setStats(GameDatabase.enemies[enemyUnits[i].id].baseStats);
            enemyUnits[i].state = 1;
            cacheSkillSprites(enemyUnits[i]);
            // kind decides the enemy's choice in STATE_TURN and whether its skills cost MP in
            // handleSkillTarget.
            enemyUnits[i].kind = GameDatabase.enemies[enemyUnits[i].id].kind;
            loadProgress = 70 + i * 30 / enemyUnits.length;
        }

        loadProgress = 100;
        hud = new Hud();

        // Background image
        bgImage = GameUtil.loadImage(new StringBuffer().append("/BGimg/").append(mapIndex).append(".png").toString());

        // Both orders are computed from the same starting values; STATE_RESET then starts slot 0
        // of turnOrder after its pause.
        sortTurnOrder(turnOrder, unitIsPlayer);
        sortTurnOrder(previewOrder, previewIsPlayer);

        state = STATE_RESET;
    }

    /** Loading progress 0-100 */
    public final int getLoadProgress() {
        return loadProgress;
    }
}
