/*
 * Runs event scripts: an EventInterpreter steps through an array of EventCommand objects and
 * switches on each command's code to change game state, open windows, move actors, or start
 * battles, shops and menus. execute() is called over and over, and each call runs commands until
 * one has to wait. It returns early while a flash, shake, shop, message window, camera move, busy
 * host or wait counter is active. Branches, loops and common events run in a child interpreter
 * built from a slice of the current list; the parent parks its index at the block's end and
 * forwards each call to the child until the child's list is cleared. Commands that depend on
 * player input, a battle or a purchase run in two phases on the same command: a setup phase that
 * sets pending, and a resolve phase on a later call. begin() or enter() must run before execute(),
 * because only reset() creates the child interpreter.
 */
package unnamed;

import cn.com.miremi.GameCanvas;
import cn.com.miremi.GameMIDlet;

// ================================================================
// 事件解释器
// ================================================================
public final class EventInterpreter {
    /**
     * Absolute index of commands[0] in the list that the block ranges refer to. Every range stored
     * in params is absolute, so a local index is the absolute value minus baseIndex. Example: a
     * child made from range {14, 17} has baseIndex 14, so a nested range starting at 15 maps to
     * local index 1. reset() sets it to 0, and branch setup overrides it right after enter().
     */
    private int          baseIndex;    // 所属命令列表的起始索引偏移
    /**
     * Null means idle. isRunning() tests it, a finished list that is not looping sets it to null,
     * and command 7, command 9 and enter(owner, null) clear it to stop an interpreter.
     */
    private EventCommand[] commands;   // 当前执行的命令列表
    /**
     * Counts down by one on each execute() call before any command runs. Only command 45 sets it,
     * and only when it is not already positive.
     */
    private int          waitCounter;  // 等待计数器
    /**
     * Null until reset() runs. Every begin() or enter() replaces it with a fresh interpreter, so
     * any nested run still in progress is dropped. While it is running, execute() does nothing
     * except forward to it.
     */
    private EventInterpreter childInterpreter; // 子解释器
    private int          instructionIndex; // 当前指令索引
    /**
     * Two-phase flag for the branch commands. The index stays on the same command between phases,
     * so the next call sees the flag, takes the resolve path and clears it. The flag is public and
     * shared by all such commands of this interpreter.
     */
    public  boolean      pending;      // 是否暂停等待
    private EventHost    owner;        // 事件拥有者
    /**
     * One row per branch, each an inclusive absolute [start, end] pair. The row picked by the
     * choice, condition or result is copied into the child's list.
     */
    private int[][]      blockRanges;  // 分支块范围（处理分支命令）[start, end]
    /**
     * Local index the parent jumps to once a branch is handed to the child. It is the end of the
     * last block, so the parent sits there until the child finishes.
     */
    private int          resumeIndex;  // 分支处理完毕后继续执行的指令索引
    /**
     * Only beginLoop sets this, and only on the child. A looping list restarts at 0 instead of
     * ending, and command 7 searches the parent chain for this flag.
     */
    private boolean      looping;      // 是否处于循环状态
    /**
     * Null for the top interpreter. reset() sets it on the child, which lets command 7 walk
     * upward.
     */
    private EventInterpreter parent;   // 执行本解释器的上级解释器

    /**
     * Clears the branch and loop state left by the previous run and gives this interpreter a new
     * child linked back to it. The child's own child is created only when that child is itself
     * entered.
     */
    private void reset() {
        blockRanges = null;
        baseIndex = 0;
        resumeIndex = 0;
        looping = false;
        // Creating the child here is what lets execute() call childInterpreter.isRunning() without
        // a null check. An interpreter that never passed through begin() or enter() has no child.
        childInterpreter = new EventInterpreter();
        childInterpreter.parent = this;
    }

    /** 从命令列表开始执行 */
    public final void begin(EventHost host) {
        // Resets before storing the host, so the fresh child and the cleared ranges belong to this
        // run. The script is the host's own command list, read from the start with baseIndex 0.
        reset();
        owner = host;
        commands = host.commands;
        instructionIndex = 0;
    }

    /** 从指定命令列表开始执行 */
    private void enter(EventHost host, EventCommand[] cmds) {
        // Used for children. The caller sets baseIndex after this call, because reset() zeroes it.
        // cmds may be null, which leaves the child idle with isRunning() false.
        reset();
        owner = host;
        commands = cmds;
        instructionIndex = 0;
    }

    /** 判断解释器是否正在运行 */
    public final boolean isRunning() {
        // A looping interpreter keeps returning true here until command 7 clears its list.
        return commands != null;
    }

    // ----------------------------------------------------------------
    // 主执行循环
    // ----------------------------------------------------------------
    public final void execute() {
        // Each pass runs one command. When a command sets shouldAdvance, the pass moves on to the
        // next command, so a run of instant commands finishes within one call. The first command
        // that waits ends the call.
        for (;;) {
            // 如果正在子解释器中运行，先执行子解释器
            if (childInterpreter.isRunning()) {
                childInterpreter.execute();
                // Returning right after forwarding means the parent never runs its own commands in
                // a call where the child was active. The parent picks up on the first call after
                // the child's list becomes null.
                return;
            }

            // 检查各种暂停条件
            if (Loading.scene.flashing)  return;
            if (Loading.scene.shaking)   return;
            if (GameState.shopOpen)             return;

            // Works the same way for the message window of commands 2, 3 and 4, the busy flag of
            // command 37 and the camera move of command 35. Each sets its flag and advances, and
            // this check makes the rest of the script wait.
            boolean shouldWait = GameState.messageVisible || owner.busy || GameState.cameraMoving;
            if (shouldWait) return;

            // 处理等待计数器
            if (waitCounter > 0) {
                waitCounter--;
                return;
            }

            boolean shouldAdvance = false;

            if (commands != null) {
                // Reaching the end returns without advancing, even when looping. A loop body
                // therefore restarts at index 0 on the next call, not within the same call.
                if (instructionIndex >= commands.length) {
                    // 命令执行完毕：循环则重置，否则清空
                    if (looping) {
                        instructionIndex = 0;
                    } else {
                        // Nulling the list is what lets the parent resume: on its next call it
                        // sees isRunning() false and continues from its parked index.
                        commands = null;
                    }
                } else {
                    // 根据指令编码执行对应处理
                    switch (commands[instructionIndex].code) {

                        // --- 指令1：显示选项 ---
                        case 1:
                            System.out.println("********指令01* 显示选项 ****************");
                            // Stores defaults on MessageBox statics for windows built later.
                            // Nothing is shown, and the command completes at once. params[0] is
                            // the alignment, [2] the row count, [3] the frame flag, [4] the
                            // custom-bounds flag and [5] to [8] the x, y, width and height.
                            MessageBox.defaultAlignment = ((Byte)    commands[instructionIndex].params[0]).byteValue();
                            ((Byte) commands[instructionIndex].params[1]).byteValue();
                            MessageBox.defaultRows = ((Integer) commands[instructionIndex].params[2]).intValue();
                            MessageBox.drawFrame = ((Boolean) commands[instructionIndex].params[3]).booleanValue();
                            MessageBox.useCustomBounds = ((Boolean) commands[instructionIndex].params[4]).booleanValue();
                            MessageBox.customX   = ((Integer) commands[instructionIndex].params[5]).intValue();
                            MessageBox.customY   = ((Integer) commands[instructionIndex].params[6]).intValue();
                            MessageBox.customWidth = ((Integer) commands[instructionIndex].params[7]).intValue();
                            MessageBox.customHeight = ((Integer) commands[instructionIndex].params[8]).intValue();
                            shouldAdvance = true;
                            break;

                        // --- 指令2：选择项处理 ---
                        case 2:
                            System.out.println("********指令02* 选择项 ****************");
                            // Runs three ways on the same command across calls: it waits while the
                            // window is open, resolves once pending is true, and otherwise builds
                            // the window. This case does not set pending itself; it passes this
                            // interpreter to the MessageBox constructor.
                            if (GameState.messageVisible) {
                                // 选项窗口仍在显示中，暂不推进指令
                            } else if (pending) {
                                // 用户已做出选择，展开对应的分支子命令
                                int chosen = GameState.messageBox.selected;
                                // Copies the chosen block out of the current list. Example:
                                // baseIndex 10 and range {14, 17} give a four-command array taken
                                // from local indices 4 to 7.
                                EventCommand[] branch = new EventCommand[blockRanges[chosen][1] - blockRanges[chosen][0] + 1];
                                for (int i = 0; i < branch.length; i++) {
                                    branch[i] = commands[blockRanges[chosen][0] + i - baseIndex];
                                }
                                childInterpreter.enter(owner, branch);
                                // Set after enter() because reset() zeroes it. With this value the
                                // child converts the absolute ranges inside the block to its own
                                // indices.
                                childInterpreter.baseIndex = blockRanges[chosen][0];
                                // resumeIndex is the last option's end, so once the child
                                // finishes, the command at that index is the next one this
                                // interpreter runs. Returning without advancing lets the next call
                                // forward to the child.
                                instructionIndex = resumeIndex;
                                pending = false;
                                // shouldAdvance 保持 false，下次循环执行子解释器
                            } else {
                                // 第一次进入：构建选项消息框
                                GameState.messageVisible = true;
                                GameState.choiceMode  = true;
                                // Layout: params[0] is the option count, followed by three entries
                                // per option: text, block start and block end. Example with 2
                                // options: the texts are at 1 and 4, the ranges are (2,3) and
                                // (5,6), and resumeIndex comes from params[6] minus baseIndex.
                                int optionCount = ((Integer) commands[instructionIndex].params[0]).intValue();
                                // 记录每个选项的子命令范围
                                blockRanges = new int[optionCount][2];
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < optionCount; i++) {
                                    sb.append((String)  commands[instructionIndex].params[i * 3 + 1]);
                                    // Options are joined with newlines, and only the last option
                                    // sets resumeIndex.
                                    if (i < optionCount - 1) sb.append('\n');
                                    else resumeIndex = ((Integer) commands[instructionIndex].params[i * 3 + 3]).intValue() - baseIndex;
                                    blockRanges[i][0] = ((Integer) commands[instructionIndex].params[i * 3 + 2]).intValue();
                                    blockRanges[i][1] = ((Integer) commands[instructionIndex].params[i * 3 + 3]).intValue();
                                }
                                // 保存当前行数，设置为选项数量
                                MessageBox.savedCount = MessageBox.defaultRows;
                                // The row count is swapped in only while the constructor runs and
                                // is restored right after, so later windows keep the count set by
                                // command 1.
                                MessageBox.defaultRows = optionCount;
                                GameState.messageBox = new MessageBox(sb.toString(), this);
                                MessageBox.defaultRows = MessageBox.savedCount;
                            }
                            break;

                        // --- 指令3：双选项（左右键） ---
                        case 3:
                            System.out.println("********指令03* 左右软键选项 ****************");
                            // beginChoice always returns false: both the setup step and the
                            // resolve step leave the index for a later call.
                            shouldAdvance = beginChoice();
                            break;

                        // --- 指令4：显示文章 ---
                        case 4:
                            System.out.println("********指令04* 显示文章 ****************");
                            if (GameState.messageVisible) {
                                // 消息窗口忙，暂不推进
                            } else {
                                // Raising the flag before advancing makes the next pass stop at
                                // the message check, so the following commands wait until the
                                // window is dismissed.
                                GameState.messageVisible = true;
                                boolean showName = ((Boolean) commands[instructionIndex].params[0]).booleanValue();
                                // When the name or icon is not requested, MessageBox.label and
                                // MessageBox.icon keep whatever an earlier window left there.
                                if (showName) {
                                    // params[1] 为 false 时从角色库取名，否则使用自定义名称
                                    boolean customName = ((Boolean) commands[instructionIndex].params[1]).booleanValue();
                                    if (customName) {
                                        MessageBox.label = (String)  commands[instructionIndex].params[2];
                                    } else {
                                        int roleId = ((Integer) commands[instructionIndex].params[3]).intValue();
                                        MessageBox.label = GameDatabase.roles[roleId].name;
                                    }
                                }
                                // 显示头像图片
                                if (((Boolean)commands[instructionIndex].params[4]).booleanValue()) {
                                    int imgId = ((Integer) commands[instructionIndex].params[5]).intValue();
                                    MessageBox.icon = ImageBank.getImage(3, imgId);
                                }
                                // Layout: [0] show name, [1] use custom name, [2] custom name, [3]
                                // role id, [4] show icon, [5] image id, [6] icon alignment, [7]
                                // text.
                                MessageBox.iconAlign = ((Byte)   commands[instructionIndex].params[6]).byteValue();
                                String text = (String) commands[instructionIndex].params[7];
                                GameState.messageBox = new MessageBox(text);
                                shouldAdvance = true;
                            }
                            break;

                        // --- 指令5：条件分歧 ---
                        case 5:
                            System.out.println("********指令05* 条件分歧 ****************");
                            // branchIf returns false on setup, so the condition is tested on a
                            // later call. Once resolved it returns true, so the same call moves
                            // past resumeIndex and the loop top forwards to any child that was
                            // started.
                            shouldAdvance = branchIf();
                            break;

                        // --- 指令6：循环 ---
                        case 6:
                            System.out.println("********指令06* 循环 ****************");
                            shouldAdvance = beginLoop();
                            break;

                        // --- 指令7：中断循环 ---
                        case 7:
                            System.out.println("********指令07* 中断循环 ****************");
                            // Searches from this interpreter upward for the nearest list marked
                            // looping. If there is none, the search stops at the top interpreter.
                            EventInterpreter loop = this;
                            while (!loop.looping && loop.parent != null) {
                                loop = loop.parent;
                            }
                            if (loop.looping) {
                                // 分支中的中断：结束到所在循环为止的各层
                                for (EventInterpreter it = this; it != loop.parent; it = it.parent) {
                                    it.commands = null;
                                }
                                shouldAdvance = false;
                            } else {
                                // Outside any loop the command does nothing and is passed over.
                                shouldAdvance = true;
                            }
                            break;

                        // --- 指令8：公共事件 ---
                        case 8:
                            System.out.println("********指令08* 公共事件 ****************");
                            {
                                int eventId = ((Integer) commands[instructionIndex].params[0]).intValue();
                                CommonEvent ce = GameDatabase.commonEvents[eventId];
                                // A missing entry skips the event. The common event's list runs
                                // with baseIndex 0 because enter() resets it, so its ranges must
                                // be relative to its own list. Advancing first makes the next pass
                                // forward to the child.
                                if (ce != null) {
                                    childInterpreter.enter(owner, ce.commands);
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令9：中断事件处理 ---
                        case 9:
                            System.out.println("********指令09* 中断事件处理 ****************");
                            {
                                // Clears the list of the interpreter reached through
                                // owner.interpreter, which may not be this one. When it is this
                                // one, the next pass finds the list null and returns.
                                owner.interpreter.commands = null;
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令10：画面闪烁 ---
                        case 10:
                            System.out.println("********指令10* 画面闪烁 ****************");
                            // Only starts the effect: params[0] is the colour and params[1] the
                            // timer. The next pass returns at the flashing check until the flag is
                            // cleared, so the script waits for the flash to end.
                            Loading.scene.flashing = true;
                            Loading.scene.color    = ((Integer) commands[instructionIndex].params[0]).intValue();
                            Loading.scene.fadeTimer = ((Integer) commands[instructionIndex].params[1]).intValue();
                            shouldAdvance = true;
                            break;

                        // --- 指令11：画面震动 ---
                        case 11:
                            System.out.println("********指令11* 画面震动 ****************");
                            // Same pattern as command 10, with the amplitude and timer taken from
                            // params[0] and params[1].
                            Loading.scene.shaking = true;
                            Loading.scene.shakeAmplitude = ((Integer) commands[instructionIndex].params[0]).intValue();
                            Loading.scene.shakeTimer = ((Integer) commands[instructionIndex].params[1]).intValue();
                            shouldAdvance = true;
                            break;

                        // --- 指令12：设置天气 ---
                        case 12:
                            System.out.println("********指令12* 天气设置 ****************");
                            // Stores the byte in the scene's state field, with no waiting.
                            Loading.scene.state = ((Byte)commands[instructionIndex].params[0]).byteValue();
                            shouldAdvance = true;
                            break;

                        // --- 指令13：控制音效 ---
                        case 13:
                            System.out.println("********指令13* 演奏声音 ****************");
                            {
                                boolean play = ((Boolean) commands[instructionIndex].params[0]).booleanValue();
                                if (play) {
                                    int track   = ((Integer) commands[instructionIndex].params[1]).intValue();
                                    ((Integer) commands[instructionIndex].params[2]).intValue();
                                    int volume  = ((Integer) commands[instructionIndex].params[3]).intValue();
                                    // Track -1 stops and closes playback. A different track
                                    // restarts playback from scratch, and the same track only
                                    // changes volume when the volume differs. In every case the
                                    // new track and volume are recorded afterwards, and the next
                                    // comparison uses them.
                                    if (track == -1) {
                                        GameState.sound.stop();
                                        GameState.sound.close();
                                    } else if (GameState.sound.trackId != track) {
                                        GameState.sound.stop();
                                        GameState.sound.close();
                                        GameState.sound.playBgm(track, volume);
                                    } else if (GameState.sound.volume != volume) {
                                        GameState.sound.setVolume(volume);
                                    }
                                    GameState.sound.trackId  = track;
                                    GameState.sound.volume = volume;
                                } else {
                                    GameState.sound.stop();
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令14：显示表情头像 ---
                        case 14:
                            System.out.println("********指令14* 显示表情符 ****************");
                            {
                                int actorId = ((Integer) commands[instructionIndex].params[0]).intValue();
                                int faceId  = ((Integer) commands[instructionIndex].params[1]).intValue();
                                // findActor returns null for an id that matches no NPC. The face
                                // data supplies both the animation and its offset, and a loop
                                // value of -1 is passed to the animation player.
                                Npc actor = findActor(actorId);
                                actor.overlaySprite = new AnimatedMenu(GameDatabase.faces[faceId]);
                                actor.overlayOffsetX = GameDatabase.faces[faceId].offsetX;
                                actor.overlayOffsetY = GameDatabase.faces[faceId].offsetY;
                                actor.overlaySprite.player.setLoop(-1);
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令15：暂时消除事件 ---
                        case 15:
                            System.out.println("********指令15* 暂时消除事件 ****************");
                            ((Npc)owner).disabled = true;
                            instructionIndex++; // 额外跳过一条指令
                            shouldAdvance = true;
                            break;

                        // --- 指令16：开关操作 ---
                        case 16:
                            System.out.println("********指令16* 开关操作 ****************");
                            {
                                int switchId = ((Integer) commands[instructionIndex].params[0]).intValue();
                                boolean val  = ((Boolean) commands[instructionIndex].params[1]).booleanValue();
                                // The switch index comes straight from params[0], and the new
                                // value from params[1].
                                GameState.switches[switchId] = val;
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令17：变量操作 ---
                        case 17:
                            System.out.println("********指令17* 变量操作 ****************");
                            shouldAdvance = operateVariable();
                            break;

                        // --- 指令18：增减金钱 ---
                        case 18:
                            System.out.println("********指令18* 增减金钱 ****************");
                            {
                                boolean isAdd    = ((Boolean) commands[instructionIndex].params[0]).booleanValue();
                                boolean useConst = ((Boolean) commands[instructionIndex].params[1]).booleanValue();
                                int amount       = ((Integer) commands[instructionIndex].params[2]).intValue();
                                // When useConst is false, the amount is a variable index rather
                                // than a quantity. Example: isAdd false, useConst false, amount 5
                                // subtracts variables[5]; isAdd true, useConst true, amount 5 adds
                                // 5. No bound is applied to the result.
                                GameState.gold += isAdd ? (useConst ? amount : GameState.variables[amount])
                                                        : (useConst ? -amount : -GameState.variables[amount]);
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令19：增减物品 ---
                        case 19:
                            System.out.println("********指令19* 增减物品 ****************");
                            {
                                int itemId      = ((Integer) commands[instructionIndex].params[0]).intValue();
                                boolean isAdd   = ((Boolean) commands[instructionIndex].params[1]).booleanValue();
                                boolean useConst= ((Boolean) commands[instructionIndex].params[2]).booleanValue();
                                int amount      = ((Integer) commands[instructionIndex].params[3]).intValue();
                                // Same sign and operand rule as command 18, applied to
                                // itemCounts[itemId].
                                GameState.itemCounts[itemId] += isAdd ? (useConst ? amount : GameState.variables[amount])
                                                                 : (useConst ? -amount : -GameState.variables[amount]);
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令20：增减装备 ---
                        case 20:
                            System.out.println("********指令20* 增减装备 ****************");
                            {
                                int equipId     = ((Integer) commands[instructionIndex].params[0]).intValue();
                                boolean isAdd   = ((Boolean) commands[instructionIndex].params[1]).booleanValue();
                                boolean useConst= ((Boolean) commands[instructionIndex].params[2]).booleanValue();
                                int amount      = ((Integer) commands[instructionIndex].params[3]).intValue();
                                // Same sign and operand rule as command 18, applied to
                                // equipCounts[equipId].
                                GameState.equipCounts[equipId] += isAdd ? (useConst ? amount : GameState.variables[amount])
                                                                      : (useConst ? -amount : -GameState.variables[amount]);
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令21：替换队员 ---
                        case 21:
                            System.out.println("********指令21* 替换队员 ****************");
                            {
                                int memberId    = ((Integer) commands[instructionIndex].params[0]).intValue();
                                boolean isAdd   = ((Boolean) commands[instructionIndex].params[1]).booleanValue();
                                boolean resetHero = ((Boolean) commands[instructionIndex].params[2]).booleanValue();
                                // Sets membership to isAdd. The character's data is reset only
                                // when params[2] is also true.
                                GameState.partyMembers[memberId] = isAdd;
                                if (resetHero) {
                                    GameState.characters[memberId].reset();
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令22：增减参数 ---
                        case 22:
                            System.out.println("********指令22* 增减参数 ****************");
                            shouldAdvance = adjustParameter();
                            break;

                        // --- 指令23：更改状态 ---
                        case 23:
                            System.out.println("********指令23* 更改状态 ****************");
                            shouldAdvance = changeState();
                            break;

                        // --- 指令24：增减经验值 ---
                        case 24:
                            System.out.println("********指令24* 增减经验值 ****************");
                            shouldAdvance = adjustExperience();
                            break;

                        // --- 指令25：增减等级 ---
                        case 25:
                            System.out.println("********指令25* 增减等级 ****************");
                            shouldAdvance = adjustLevel();
                            break;

                        // --- 指令26：增减能力值 ---
                        case 26:
                            System.out.println("********指令26* 增减能力值 ****************");
                            shouldAdvance = adjustAbility();
                            break;

                        // --- 指令27：增减技能 ---
                        case 27:
                            System.out.println("********指令27* 增减技能 ****************");
                            shouldAdvance = adjustSkill();
                            break;

                        // --- 指令28：变更装备 ---
                        case 28:
                            System.out.println("********指令28* 变更装备 ****************");
                            {
                                int heroId   = ((Integer) commands[instructionIndex].params[0]).intValue();
                                int slotIdx  = ((Integer) commands[instructionIndex].params[1]).intValue();
                                int equipId  = ((Integer) commands[instructionIndex].params[2]).intValue();
                                // The slot is written before refreshEquipment runs on the same
                                // character.
                                GameState.characters[heroId].equipment[slotIdx] = equipId;
                                GameState.characters[heroId].refreshEquipment();
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令29：更改角色名字 ---
                        case 29:
                            System.out.println("********指令29* 更改角色名字 ****************");
                            {
                                int heroId   = ((Integer) commands[instructionIndex].params[0]).intValue();
                                String name  = (String)      commands[instructionIndex].params[1];
                                GameState.characters[heroId].name = name;
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令30：更改角色职业 ---
                        case 30:
                            System.out.println("********指令30* 更改角色职业 ****************");
                            {
                                ((Integer) commands[instructionIndex].params[0]).intValue();
                                ((Integer) commands[instructionIndex].params[1]).intValue();
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令31：更改角色动画 ---
                        case 31:
                            System.out.println("********指令31* 更改角色动画 ****************");
                            {
                                int heroId    = ((Integer) commands[instructionIndex].params[0]).intValue();
                                int animIdx   = ((Integer) commands[instructionIndex].params[1]).intValue();
                                GameState.characters[heroId].spriteIndex = animIdx;
                                // A negative index is stored, but the player's current sprite
                                // stays in place.
                                if (GameState.characters[heroId].spriteIndex >= 0) {
                                    GameState.player.sprite = new AnimatedMenu(GameDatabase.animations[GameState.characters[heroId].spriteIndex]);
                                    // Directions 1 and 3 set the flip value; any other direction
                                    // keeps the previous flip. The action is animFrame shifted
                                    // left by one, plus flip. Example: frame 2 with flip 1 gives
                                    // action 5.
                                    if (GameState.player.direction == 1)  GameState.player.flip = 0;
                                    if (GameState.player.direction == 3)  GameState.player.flip = 1;
                                    GameState.player.sprite.setAction((GameState.player.animFrame<< 1) | GameState.player.flip);
                                    GameState.player.sprite.setPosition(GameState.player.pixelX, GameState.player.pixelY);
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令32：完全恢复 ---
                        case 32:
                            System.out.println("********指令32* 完全恢复 ****************");
                            shouldAdvance = fullRestore();
                            break;

                        // --- 指令33：场景移动 ---
                        case 33:
                            System.out.println("********指令33* 场景移动 ****************");
                            {
                                boolean useConst = ((Boolean)commands[instructionIndex].params[0]).booleanValue();
                                int xOrVar    = ((Integer)commands[instructionIndex].params[1]).intValue();
                                int yOrVar    = ((Integer)commands[instructionIndex].params[2]).intValue();
                                int mapOrVar  = ((Integer)commands[instructionIndex].params[3]).intValue();
                                byte dir      = ((Byte)commands[instructionIndex].params[4]).byteValue();
                                // With useConst false, x, y and map become variable indices. A
                                // negative direction keeps the player's current facing.
                                GameState.startX   = useConst ? xOrVar   : GameState.variables[xOrVar];
                                GameState.startY   = useConst ? yOrVar   : GameState.variables[yOrVar];
                                GameState.pendingScene = useConst ? mapOrVar : GameState.variables[mapOrVar];
                                GameState.startDirection = (dir < 0) ? GameState.player.direction : dir;
                                GameState.currentScene = -1; // 同一场景也重新载入
                                shouldAdvance = false; // 场景转移后停止当前解释器
                            }
                            break;

                        // --- 指令34：设置事件位置 ---
                        case 34:
                            System.out.println("********指令34* 设置事件位置 ****************");
                            {
                                int actorId   = ((Integer)commands[instructionIndex].params[0]).intValue();
                                int mode      = ((Integer)commands[instructionIndex].params[1]).intValue();
                                // Mode 0 takes x and y as tile values, and mode 1 takes them as
                                // variable indices. Mode 2 swaps tile positions with another actor
                                // whose id is stored plus one. Any other mode changes nothing, and
                                // the command still advances.
                                switch (mode) {
                                    case 0: // 固定位置
                                    case 1: { // 变量指定位置
                                        int x  = ((Integer)commands[instructionIndex].params[2]).intValue();
                                        int y  = ((Integer)commands[instructionIndex].params[3]).intValue();
                                        byte dir = ((Byte)   commands[instructionIndex].params[4]).byteValue();
                                        findActor(actorId).setPosition(mode == 0 ? x : GameState.variables[x], mode == 0 ? y : GameState.variables[y]);
                                        findActor(actorId).direction = dir < 0 ? findActor(actorId).direction : dir;
                                        break;
                                    }
                                    case 2: { // 与另一角色交换位置
                                        int otherId = ((Integer)commands[instructionIndex].params[2]).intValue() - 1;
                                        byte dir    = ((Byte)   commands[instructionIndex].params[3]).byteValue();
                                        // The other actor's tile is read before either actor
                                        // moves, so the swap never reads a position that has
                                        // already changed.
                                        int tmpX = findActor(otherId).tileX, tmpY = findActor(otherId).tileY;
                                        findActor(otherId).setPosition(findActor(actorId).tileX, findActor(actorId).tileY);
                                        findActor(actorId).setPosition(tmpX, tmpY);
                                        findActor(actorId).direction = dir < 0 ? findActor(actorId).direction : dir;
                                        break;
                                    }
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令35：画面卷动 ---
                        case 35:
                            System.out.println("********指令35* 画面卷动 ****************");
                            if (GameState.cameraMoving) {
                                // 已在卷动中，等待完成
                            } else {
                                // Following an actor advances at once without setting
                                // cameraMoving. A fixed target converts tiles to pixels, e.g. tile
                                // 5 with a tile width of 16 gives 80, and raises cameraMoving so
                                // later commands wait at the check near the loop top. Both paths
                                // require Loading.scene to be a MapScene.
                                boolean followActor = ((Boolean)commands[instructionIndex].params[0]).booleanValue();
                                if (followActor) {
                                    int actorId = ((Integer)commands[instructionIndex].params[1]).intValue();
                                    ((MapScene)Loading.scene).setTarget(findActor(actorId));
                                    shouldAdvance = true;
                                } else {
                                    int targetX = ((Integer)commands[instructionIndex].params[1]).intValue() * MapTileset.tileWidth;
                                    int targetY = ((Integer)commands[instructionIndex].params[2]).intValue() * MapTileset.tileHeight;
                                    int speed   = ((Integer)commands[instructionIndex].params[3]).intValue();
                                    ((MapScene)Loading.scene).setCamera(targetX, targetY, speed);
                                    GameState.cameraMoving = true;
                                    shouldAdvance = true;
                                }
                            }
                            break;

                        // --- 指令36：设置移动路线 ---
                        case 36:
                            System.out.println("********指令36* 设置移动路线 ****************");
                            shouldAdvance = setMoveRoute();
                            break;

                        // --- 指令37：等待移动结束 ---
                        case 37:
                            System.out.println("********指令37* 等待移动结束 ****************");
                            // Marks the host busy and advances. The next pass then returns at the
                            // busy check, so the script pauses until the flag is cleared.
                            owner.busy = true;
                            shouldAdvance = true;
                            break;

                        // --- 指令38：战斗处理 ---
                        case 38:
                            System.out.println("********指令38* 战斗处理 ****************");
                            shouldAdvance = startBattle();
                            break;

                        // --- 指令39：商店处理 ---
                        case 39:
                            System.out.println("********指令39* 商店处理 ****************");
                            // openShop returns true after raising shopOpen, so the next pass stops
                            // at the shop check.
                            shouldAdvance = openShop();
                            break;

                        // --- 指令40：显示存档画面 ---
                        case 40:
                            System.out.println("********指令40* 显示存档画面 ****************");
                            {
                                // The current scene is passed to the menu screen, which is shown
                                // through a LoadingScreen. The command advances without waiting.
                                GameCanvas.setScene(new LoadingScreen(new GameMenuScreen(GameCanvas.getScene(), (byte)6)));
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令41：显示菜单画面 ---
                        case 41:
                            System.out.println("********指令41* 显示菜单画面 ****************");
                            {
                                GameCanvas.setScene(new LoadingScreen(new GameMenuScreen(GameCanvas.getScene())));
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令42：结束游戏 ---
                        case 42:
                            System.out.println("********指令42* 结束游戏 ****************");
                            GameMIDlet.quitApp();
                            shouldAdvance = true;
                            break;

                        // --- 指令43：返回标题画面 ---
                        case 43:
                            System.out.println("********指令43* 返回标题画面 ****************");
                            ImageBank.initArrays();ImageBank.initArrays();
                            GameDatabase.releaseTables();
                            GameState.sound.stop();
                            GameState.sound.close();
                            // A trackId of -1 makes the next play command in command 13 take the
                            // restart path for any track.
                            GameState.sound.trackId = -1;
                            // The index is not advanced, and the scene reference is dropped before
                            // the title menu is loaded.
                            Loading.scene = null;
                            GameCanvas.setScene(new LoadingScreen(new MenuScreen2(false)));
                            shouldAdvance = false;
                            break;

                        // --- 指令44：控制动画 ---
                        case 44:
                            System.out.println("********指令44* 控制动画 ****************");
                            // Scene type 0 controls an actor's sprite. Type 1 controls only the
                            // intro scene's sprite, and only for actor 0. Other types do nothing.
                            // params[1] is the frame and params[2] the loop value.
                            switch (GameState.sceneType) {
                                case 0: {
                                    int actorId = ((Integer)commands[instructionIndex].params[0]).intValue();
                                    findActor(actorId).sprite.player.setFrame(((Integer)commands[instructionIndex].params[1]).intValue());
                                    findActor(actorId).sprite.player.setLoop(((Integer)commands[instructionIndex].params[2]).intValue());
                                    break;
                                }
                                case 1: {
                                    int actorId = ((Integer)commands[instructionIndex].params[0]).intValue();
                                    if (actorId == 0) {
                                        ((IntroScene)Loading.scene).sprite.player.setFrame(((Integer)commands[instructionIndex].params[1]).intValue());
                                        ((IntroScene)Loading.scene).sprite.player.setLoop(((Integer)commands[instructionIndex].params[2]).intValue());
                                    }
                                    break;
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令45：时间控制 ---
                        case 45:
                            System.out.println("********指令45*时间控制 ****************");
                            // The value is taken only when no wait is pending; a positive counter
                            // is left as it is.
                            if (waitCounter <= 0) {
                                waitCounter = ((Integer)commands[instructionIndex].params[0]).intValue();
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令46：短信指令 ---
                        case 46:
                            System.out.println("********指令46*短信指令 ****************");
                            shouldAdvance = showSms();
                            break;

                        // --- 指令47：更改事件动画 ---
                        case 47:
                            System.out.println("********指令46*更改事件动画 ****************");
                            {
                                int actorId = ((Integer)commands[instructionIndex].params[0]).intValue();
                                boolean hasSprite = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
                                int animId  = ((Integer)commands[instructionIndex].params[2]).intValue();

                                // The animation is reinitialized only when the index changes, so
                                // an unchanged index keeps the running animation. When hasSprite
                                // is false, the actor is removed from GameState.actors instead.
                                findActor(actorId).hasSprite = hasSprite;
                                if (findActor(actorId).hasSprite) {
                                    if (findActor(actorId).spriteIndex != animId) {
                                        findActor(actorId).spriteIndex = animId;
                                        findActor(actorId).initialize();
                                    }
                                } else {
                                    GameState.actors.remove(findActor(actorId));
                                }
                            }
                            shouldAdvance = true;
                            break;

                        // --- 指令100：结束 ---
                        case 100:
                            System.out.println("********指令100* 结束 ****************");
                            // Marks an end and does nothing except advance.
                            shouldAdvance = true;
                            break;

                        default:
                            // An unknown code leaves the index where it is, so every later call
                            // stops at this same command.
                            shouldAdvance = false;
                            break;
                    }
                }
            } else {
                shouldAdvance = false;
            }

            // 指令执行完毕，推进到下一条
            if (!shouldAdvance) return;
            instructionIndex++;
        }
    }

    // ----------------------------------------------------------------
    // 辅助：按角色ID查找事件主体
    // ----------------------------------------------------------------
    private Npc findActor(int id) {
        // Ids -2 and -1 stand for the player and the host. Any other id is matched against the id
        // field of the map scene's NPCs; the first match wins, and null is returned when none
        // match. Lookups that are not aliases need Loading.scene to be a MapScene.
        switch (id) {
            case -2:  return GameState.player;
            case -1:  return (Npc) owner;
            default:
                Npc[] actors = ((MapScene)Loading.scene).npcs;
                for (int i = 0; i < actors.length; i++) {
                    if (actors[i].id == id) return actors[i];
                }
                return null;
        }
    }

    // ----------------------------------------------------------------
    // 指令3：双选项（左右键）
    // 返回 true 表示当前指令完成，可推进；false 表示等待或分支
    // ----------------------------------------------------------------
    private boolean beginChoice() {
        // Waits while any message window is open, which includes the window this command opened
        // until the player picks a side.
        if (GameState.messageVisible) return false;
        // Resolve step: messageBox.selected picks row 0 or 1, and the slice copy and index
        // handling match command 2.
        if (pending) {
            // 用户已选择，展开对应分支
            int chosen = GameState.messageBox.selected;
            EventCommand[] branch = new EventCommand[blockRanges[chosen][1] - blockRanges[chosen][0] + 1];
            for (int i = 0; i < branch.length; i++) {
                branch[i] = commands[blockRanges[chosen][0] + i - baseIndex];
            }
            childInterpreter.enter(owner, branch);
            childInterpreter.baseIndex = blockRanges[chosen][0];
            instructionIndex = resumeIndex;
            pending = false;
            return false;
        }
        // 构建双选项窗口
        GameState.messageVisible = true;
        GameState.softkeyMode = true; // 左右软键模式
        // Layout: [0] prompt text, [1] left label, [2] and [3] left block, [4] right label, [5]
        // and [6] right block. resumeIndex is the right block's end; e.g. params[6] = 20 with
        // baseIndex 10 gives local index 10.
        blockRanges = new int[2][2];
        blockRanges[0][0] = ((Integer)commands[instructionIndex].params[2]).intValue();
        blockRanges[0][1] = ((Integer)commands[instructionIndex].params[3]).intValue();
        blockRanges[1][0] = ((Integer)commands[instructionIndex].params[5]).intValue();
        blockRanges[1][1] = ((Integer)commands[instructionIndex].params[6]).intValue();
        resumeIndex = blockRanges[1][1] - baseIndex;
        // 保存当前值，临时设置为选项模式
        MessageBox.savedCount = MessageBox.defaultRows;           MessageBox.savedAlignment = MessageBox.defaultAlignment;
        // One row and alignment 1 apply only to this constructor call. Both are restored right
        // after, which keeps the values set by command 1.
        MessageBox.defaultRows  = 1;
        MessageBox.defaultAlignment = 1;
        GameState.messageBox = new MessageBox(((String)commands[instructionIndex].params[0]));
        GameState.messageBox.leftSoftKey = (String)commands[instructionIndex].params[1];
        GameState.messageBox.rightSoftKey = (String)commands[instructionIndex].params[4];
        // 恢复保存的值
        MessageBox.defaultRows = MessageBox.savedCount; MessageBox.defaultAlignment = MessageBox.savedAlignment;
        // Unlike command 2, pending is set here at setup, so the next call with no window visible
        // resolves the choice.
        pending = true;
        return false;
    }

    // ----------------------------------------------------------------
    // 条件判断（指令5内部使用）
    // 返回 true 表示执行 if 分支（branch 0），false 表示 else（branch 1）
    // 条件类型：
    //   0=开关  1=变量  2=变量与变量  3=队员  4=角色名字  5=技能
    //   6=装备  7=状态  8=面朝方向    9=金钱  10=物品 11=装备  12=按键
    // ----------------------------------------------------------------
    private boolean evaluateCondition() {
        // The type comes from params[0] and the operands from params[6] onward; params[1] to
        // params[5] hold branchIf's flags and ranges.
        int type = ((Integer)commands[instructionIndex].params[0]).intValue();
        switch (type) {

            // 0: 开关
            case 0: {
                int switchId = ((Integer)commands[instructionIndex].params[6]).intValue();
                boolean expected = ((Boolean)commands[instructionIndex].params[7]).booleanValue();
                return GameState.switches[switchId] == expected;
            }

            // 1: 变量（与常量比较）
            case 1: {
                byte op = ((Byte)commands[instructionIndex].params[8]).byteValue();
                int varId = ((Integer)commands[instructionIndex].params[6]).intValue();
                int value = ((Integer)commands[instructionIndex].params[7]).intValue();
                // Op codes: 0 equal, 1 greater, 2 less, 3 at least, 4 at most, 5 not equal.
                switch (op) {
                    case 0: return GameState.variables[varId] == value;
                    case 1: return GameState.variables[varId] > value;
                    case 2: return GameState.variables[varId] < value;
                    case 3: return GameState.variables[varId] >= value;
                    case 4: return GameState.variables[varId] <= value;
                    case 5: return GameState.variables[varId] != value;
                }
                // 未知比较方式时继续按变量与变量处理
            }

            // 2: 变量与变量
            case 2: {
                byte op = ((Byte)commands[instructionIndex].params[8]).byteValue();
                int varA = ((Integer)commands[instructionIndex].params[6]).intValue();
                int varB = ((Integer)commands[instructionIndex].params[7]).intValue();
                switch (op) {
                    case 0: return GameState.variables[varA] == GameState.variables[varB];
                    case 1: return GameState.variables[varA] > GameState.variables[varB];
                    case 2: return GameState.variables[varA] < GameState.variables[varB];
                    case 3: return GameState.variables[varA] >= GameState.variables[varB];
                    case 4: return GameState.variables[varA] <= GameState.variables[varB];
                    case 5: return GameState.variables[varA] != GameState.variables[varB];
                }
                // 未知比较方式时按队员判断
            }

            // 3: 队员
            case 3:
                // The result is the membership flag itself.
                return GameState.partyMembers[((Integer)commands[instructionIndex].params[6]).intValue()];

            // 4: 角色名字
            case 4:
                // Case-sensitive String.equals of the character's name against params[7].
                return GameState.characters[((Integer)commands[instructionIndex].params[6]).intValue()].name.equals(commands[instructionIndex].params[7]);

            // 5: 技能
            case 5: {
                int heroId  = ((Integer)commands[instructionIndex].params[6]).intValue();
                IntArrayList list = GameState.characters[heroId].skills;
                // Linear search of the boxed skill ids for params[7].
                for (int i = 0; i < list.size(); i++) {
                    if (((Integer)list.get(i)).intValue() == ((Integer)commands[instructionIndex].params[7]).intValue()) return true;
                }
                return false;
            }

            // 6: 装备
            case 6: {
                int heroId  = ((Integer)commands[instructionIndex].params[6]).intValue();
                int[] equips = GameState.characters[heroId].equipment;
                for (int i = 0; i < equips.length; i++) {
                    // True when any equipment slot holds the id in params[7].
                    if (equips[i] == ((Integer)commands[instructionIndex].params[7]).intValue()) return true;
                }
                return false;
            }

            // 7: 状态
            case 7: {
                int heroId  = ((Integer)commands[instructionIndex].params[6]).intValue();
                boolean[] flags = GameState.characters[heroId].stateFlags;
                for (int i = 0; i < flags.length; i++) {
                    if (flags[((Integer)commands[instructionIndex].params[7]).intValue()]) return true;
                }
                return false;
            }

            // 8: 面朝方向
            case 8: {
                int actorId = ((Integer)commands[instructionIndex].params[6]).intValue();
                // Compares the actor's direction with the byte in params[7].
                return findActor(actorId).direction == ((Byte) commands[instructionIndex].params[7]).byteValue();
            }

            // 9: 金钱（>= 或 <=）
            case 9: {
                // params[7] selects at least (0) or at most (1), compared against the amount in
                // params[6].
                byte mode = ((Byte)commands[instructionIndex].params[7]).byteValue();
                switch (mode) {
                    case 0: return GameState.gold >= ((Integer)commands[instructionIndex].params[6]).intValue();
                    case 1: return GameState.gold <= ((Integer)commands[instructionIndex].params[6]).intValue();
                }
                // 其他方式时按拥有物品判断
            }

            // 10: 拥有物品
            case 10: {
                int[] items = GameState.itemCounts;
                for (int i = 0; i < items.length; i++) {
                    if (items[((Integer)commands[instructionIndex].params[6]).intValue()] > 0) return true;
                }
                return false;
            }

            // 11: 拥有装备
            case 11: {
                int[] equips = GameState.equipCounts;
                for (int i = 0; i < equips.length; i++) {
                    if (equips[((Integer)commands[instructionIndex].params[6]).intValue()] > 0) return true;
                }
                return false;
            }

            // 12: 按键
            case 12: {
                int key = ((Integer)commands[instructionIndex].params[6]).intValue();
                // Each of the 19 key codes maps to a single-bit mask for KeyState.wasHit; an
                // unlisted code gives false.
                switch (key) {
                    case 0:  return KeyState.wasHit(32768);
                    case 1:  return KeyState.wasHit(65536);
                    case 2:  return KeyState.wasHit(16384);
                    case 3:  return KeyState.wasHit(4096);
                    case 4:  return KeyState.wasHit(8192);
                    case 5:  return KeyState.wasHit(1024);
                    case 6:  return KeyState.wasHit(2048);
                    case 7:  return KeyState.wasHit(2);
                    case 8:  return KeyState.wasHit(4);
                    case 9:  return KeyState.wasHit(8);
                    case 10: return KeyState.wasHit(16);
                    case 11: return KeyState.wasHit(32);
                    case 12: return KeyState.wasHit(64);
                    case 13: return KeyState.wasHit(128);
                    case 14: return KeyState.wasHit(256);
                    case 15: return KeyState.wasHit(512);
                    case 16: return KeyState.wasHit(1);
                    case 17: return KeyState.wasHit(262144);
                    case 18: return KeyState.wasHit(524288);
                }
                return false;
            }

            default:
                return false;
        }
    }

    // ----------------------------------------------------------------
    // 指令5：条件分歧
    // 指令结构：[条件类型] [启用else] [if起始] [if结束] [else起始] [else结束] [条件参数...]
    // ----------------------------------------------------------------
    private boolean branchIf() {
        // Second call on this command. The condition is tested now rather than at setup, so a key
        // condition sees the keys of this later call.
        if (pending) {
            int branchIndex = 0; // 默认执行 if 分支（branch 0）
            boolean hasElse = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
            if (hasElse) {
                // With an else, the chosen row's block always goes to the child. Example:
                // baseIndex 0, if block {3, 5}, else block {7, 9}, condition false: the child gets
                // commands 7 to 9 with baseIndex 7, and the index becomes 9 before the advance to
                // 10.
                branchIndex = evaluateCondition() ? 0 : 1;
                EventCommand[] branch = new EventCommand[blockRanges[branchIndex][1] - blockRanges[branchIndex][0] + 1];
                for (int i = 0; i < branch.length; i++) {
                    branch[i] = commands[blockRanges[branchIndex][0] + i - baseIndex];
                }
                childInterpreter.enter(owner, branch);
                childInterpreter.baseIndex = blockRanges[branchIndex][0];
                instructionIndex = resumeIndex;
            } else {
                branchIndex = evaluateCondition() ? 0 : 1;
                if (branchIndex == 0) {
                    EventCommand[] branch = new EventCommand[blockRanges[0][1] - blockRanges[0][0] + 1];
                    for (int i = 0; i < branch.length; i++) {
                        branch[i] = commands[blockRanges[0][0] + i - baseIndex];
                    }
                    childInterpreter.enter(owner, branch);
                    childInterpreter.baseIndex = blockRanges[0][0];
                    instructionIndex = resumeIndex;
                } else {
                    // else 分支：空命令列表（条件不成立时跳过）
                    childInterpreter.enter(owner, null);
                    // The child stays idle, and returning true moves the index past resumeIndex
                    // within the same call.
                    childInterpreter.baseIndex = baseIndex;
                    instructionIndex = resumeIndex;
                }
            }
            pending = false;
            // Returning true makes execute advance past resumeIndex at once and then, at the loop
            // top, forward to any child that was started.
            return true;
        }
        // 建立分支范围
        blockRanges = new int[2][2];
        blockRanges[0][0] = ((Integer)commands[instructionIndex].params[2]).intValue(); // if 起始
        blockRanges[0][1] = ((Integer)commands[instructionIndex].params[3]).intValue(); // if 结束
        blockRanges[1][0] = ((Integer)commands[instructionIndex].params[4]).intValue(); // else 起始
        blockRanges[1][1] = ((Integer)commands[instructionIndex].params[5]).intValue(); // else 结束
        if (((Boolean)commands[instructionIndex].params[1]).booleanValue()) {
            resumeIndex = ((Integer)commands[instructionIndex].params[5]).intValue() - baseIndex; // else 结束后跳转
        } else {
            resumeIndex = ((Integer)commands[instructionIndex].params[3]).intValue() - baseIndex; // if 结束后跳转
        }
        // Returning false keeps the index on this command, so the next call enters the pending
        // branch above.
        pending = true;
        return false;
    }

    // ----------------------------------------------------------------
    // 指令6：循环
    // 将循环体交给子解释器循环执行
    // ----------------------------------------------------------------
    private boolean beginLoop() {
        // params[0] and params[1] are the absolute start and end of the body, which is copied
        // inclusively. Example: {12, 15} with baseIndex 10 copies local indices 2 to 5.
        EventCommand[] body = new EventCommand[((Integer)commands[instructionIndex].params[1]).intValue() - ((Integer)commands[instructionIndex].params[0]).intValue() + 1];
        for (int i = 0; i < body.length; i++) {
            body[i] = commands[((Integer)commands[instructionIndex].params[0]).intValue() + i - baseIndex];
        }
        childInterpreter.enter(owner, body);
        childInterpreter.baseIndex = ((Integer)commands[instructionIndex].params[0]).intValue();
        // Marks only the child as looping; it replays the body until command 7 clears it.
        childInterpreter.looping      = true;
        // Parks this interpreter on the body's end. When the child stops, that command is the next
        // one run here.
        instructionIndex = ((Integer)commands[instructionIndex].params[1]).intValue() - baseIndex;
        return false; // 不推进，下次执行子解释器
    }

    // ----------------------------------------------------------------
    // 指令17：变量操作
    // params: [varId, op, operandType, operand1, operand2]
    // operandType: 0/1=常量 2=随机数 3=物品 4=角色 5=事件特性 6=其他
    // op: 0=设置 1=加 2=减 3=乘 4=除 5=余
    // ----------------------------------------------------------------
    private boolean operateVariable() {
        int operandType = ((Integer)commands[instructionIndex].params[2]).intValue();
        // Stays 0 for an operand type not handled below.
        int value = 0;
        switch (operandType) {

            case 0: { // 常量
                value = ((Integer)commands[instructionIndex].params[3]).intValue();
                break;
            }
            case 1: { // 同常量
                value = ((Integer)commands[instructionIndex].params[3]).intValue();
                break;
            }
            case 2: { // 随机数
                int lo = ((Integer)commands[instructionIndex].params[3]).intValue();
                int hi = ((Integer)commands[instructionIndex].params[4]).intValue();
                // The bounds from params[3] and params[4] are passed to GameUtil.randomInt exactly
                // as given.
                value = GameUtil.randomInt(lo, hi);
                break;
            }
            case 3: { // 物品数量
                int itemId = ((Integer)commands[instructionIndex].params[3]).intValue();
                value = GameState.itemCounts[itemId];
                break;
            }
            case 4: { // 角色属性
                int charId  = ((Integer)commands[instructionIndex].params[3]).intValue();
                int prop    = ((Integer)commands[instructionIndex].params[4]).intValue();
                int idx     = ((Integer)commands[instructionIndex].params[5]).intValue();
                switch (prop) {
                    // For prop 0 the index chooses level (0) or experience (any other value). Prop
                    // 1 reads the stored stats, and prop 2 reads the values from getStatValues().
                    case 0: value = (idx == 0) ? GameState.characters[charId].level : GameState.characters[charId].exp; break;
                    case 1: value = GameState.characters[charId].stats[idx];           break;
                    case 2: value = GameState.characters[charId].getStatValues()[idx]; break;
                }
                break;
            }
            case 5: { // 事件特性（位置、方向）
                int actorId = ((Integer)commands[instructionIndex].params[3]).intValue();
                int attr    = ((Integer)commands[instructionIndex].params[4]).intValue();
                // attr 0, 1 and 2 give tile x, tile y and direction; other values leave 0.
                if (attr == 0) value = findActor(actorId).tileX;
                if (attr == 1) value = findActor(actorId).tileY;
                if (attr == 2) value = findActor(actorId).direction;
                break;
            }
            case 6: { // 其他（步数、队伍人数、金钱）
                int sub = ((Integer)commands[instructionIndex].params[3]).intValue();
                if (sub == 0) value = GameState.stepCount;
                // Party size counts the true entries. Example: members {true, false, true} gives
                // 2.
                if (sub == 1) {
                    int count = 0;
                    for (int i = 0; i < GameState.partyMembers.length; i++) {
                        if (GameState.partyMembers[i]) count++;
                    }
                    value = count;
                }
                if (sub == 2) value = GameState.gold;
                break;
            }
        }

        // 按操作类型修改用户变量
        int op = ((Integer)commands[instructionIndex].params[1]).intValue();
        // Example: params {7, 1, 2, 3, 9} adds randomInt(3, 9) to variables[7]. Ops 4 and 5 throw
        // ArithmeticException when value is 0. An unknown op leaves the variable unchanged, and
        // the command still advances.
        switch (op) {
            case 0: GameState.variables[((Integer)commands[instructionIndex].params[0]).intValue()]  = value; break;
            case 1: GameState.variables[((Integer)commands[instructionIndex].params[0]).intValue()] += value; break;
            case 2: GameState.variables[((Integer)commands[instructionIndex].params[0]).intValue()] -= value; break;
            case 3: GameState.variables[((Integer)commands[instructionIndex].params[0]).intValue()] *= value; break;
            case 4: GameState.variables[((Integer)commands[instructionIndex].params[0]).intValue()] /= value; break;
            case 5: GameState.variables[((Integer)commands[instructionIndex].params[0]).intValue()] %= value; break;
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令22：增减参数
    // params: [heroId(<0=全体), paramIdx, isAdd, useConst, operandValue]
    // ----------------------------------------------------------------
    private boolean adjustParameter() {
        int targetId = ((Integer)commands[instructionIndex].params[0]).intValue();
        int paramIdx = ((Integer)commands[instructionIndex].params[1]).intValue();
        boolean isAdd    = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
        boolean useConst = ((Boolean)commands[instructionIndex].params[3]).booleanValue();
        int amount       = ((Integer)commands[instructionIndex].params[4]).intValue();

        // A negative target applies the change to every member whose partyMembers entry is true,
        // using the character at the same index.
        if (targetId < 0) {
            // 全体队员
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    // Same sign rule as command 18: with useConst false, amount is a variable
                    // index.
                    GameState.characters[i].stats[paramIdx] += isAdd ? (useConst ? amount : GameState.variables[amount])
                                                                     : (useConst ? -amount : -GameState.variables[amount]);
                }
            }
        } else {
            GameState.characters[targetId].stats[paramIdx] += isAdd ? (useConst ? amount : GameState.variables[amount])
                                                                    : (useConst ? -amount : -GameState.variables[amount]);
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令23：更改状态
    // params: [heroId(<0=全体), stateIdx, isAdd]
    // ----------------------------------------------------------------
    private boolean changeState() {
        int targetId  = ((Integer)commands[instructionIndex].params[0]).intValue();
        // Sets the flag to params[2] rather than toggling it. A negative target means every
        // current party member.
        if (targetId < 0) {
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    int stateIdx = ((Integer)commands[instructionIndex].params[1]).intValue();
                    boolean add  = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
                    GameState.characters[i].stateFlags[stateIdx] = add;
                }
            }
        } else {
            int stateIdx = ((Integer)commands[instructionIndex].params[1]).intValue();
            boolean add  = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
            GameState.characters[targetId].stateFlags[stateIdx] = add;
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令24：增减经验值
    // ----------------------------------------------------------------
    private boolean adjustExperience() {
        int targetId  = ((Integer)commands[instructionIndex].params[0]).intValue();
        if (targetId < 0) {
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    boolean isAdd    = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
                    boolean useConst = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
                    int amount       = ((Integer)commands[instructionIndex].params[3]).intValue();
                    // Only exp changes here; level is not recomputed.
                    GameState.characters[i].exp += isAdd ? (useConst ? amount : GameState.variables[amount]) : (useConst ? -amount : -GameState.variables[amount]);
                }
            }
        } else {
            boolean isAdd    = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
            boolean useConst = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
            int amount       = ((Integer)commands[instructionIndex].params[3]).intValue();
            GameState.characters[targetId].exp += isAdd ? (useConst ? amount : GameState.variables[amount]) : (useConst ? -amount : -GameState.variables[amount]);
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令25：增减等级
    // ----------------------------------------------------------------
    private boolean adjustLevel() {
        int targetId = ((Integer)commands[instructionIndex].params[0]).intValue();
        // For each target the level is clamped to [1, maxLevel] and stats are reloaded from the
        // role's table at that level. Experience is then reset to the table value for that level,
        // and when adding, skills up to that level are learned.
        if (targetId < 0) {
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    boolean isAdd    = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
                    boolean useConst = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
                    int amount       = ((Integer)commands[instructionIndex].params[3]).intValue();
                    GameState.characters[i].level += isAdd ? (useConst ? amount : GameState.variables[amount]) : (useConst ? -amount : -GameState.variables[amount]);
                    // Character i uses GameDatabase.roles[i], so the character and role tables
                    // share indices.
                    if (GameState.characters[i].level > GameDatabase.roles[i].maxLevel) {
                        GameState.characters[i].level = GameDatabase.roles[i].maxLevel;
                    }
                    if (GameState.characters[i].level < 1) {
                        GameState.characters[i].level = 1;
                    }
                    // 应用对应等级的属性值
                    for (int j = 0; j < GameState.characters[i].stats.length; j++) {
                        // Reads column level-1, so level 1 reads column 0. recoverAll runs on each
                        // pass of this loop.
                        GameState.characters[i].stats[j] = GameDatabase.roles[i].statTable[j][GameState.characters[i].level - 1];
                        GameState.characters[i].recoverAll();
                    }
                    if (GameState.characters[i].level > 1) {
                        // Example: level 3 takes expTable[1], and level 1 sets exp to 0.
                        GameState.characters[i].exp = GameDatabase.roles[i].expTable[GameState.characters[i].level - 2];
                    } else {
                        GameState.characters[i].exp = 0;
                    }
                    // 学习对应等级的技能
                    if (isAdd) {
                        int[] skillLevels = GameDatabase.roles[i].skillLevels;
                        for (int j = 0; j < skillLevels.length; j++) {
                            // Every skill whose required level is at most the new level is added,
                            // not only those gained by this change; addUniqueValue skips the ones
                            // already known.
                            if (skillLevels[j] <= GameState.characters[i].level) {
                                addUniqueValue(GameState.characters[i], GameDatabase.roles[i].skillIds[j]);
                            }
                        }
                    }
                }
            }
        } else {
            boolean isAdd    = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
            boolean useConst = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
            int amount       = ((Integer)commands[instructionIndex].params[3]).intValue();
            // Same steps as the party loop above, applied to one character.
            GameState.characters[targetId].level += isAdd ? (useConst ? amount : GameState.variables[amount]) : (useConst ? -amount : -GameState.variables[amount]);
            if (GameState.characters[targetId].level > GameDatabase.roles[targetId].maxLevel) {
                GameState.characters[targetId].level = GameDatabase.roles[targetId].maxLevel;
            }
            if (GameState.characters[targetId].level < 1) {
                GameState.characters[targetId].level = 1;
            }
            for (int i = 0; i < GameState.characters[targetId].stats.length; i++) {
                GameState.characters[targetId].stats[i] = GameDatabase.roles[targetId].statTable[i][GameState.characters[targetId].level - 1];
                GameState.characters[targetId].recoverAll();
            }
            if (GameState.characters[targetId].level > 1) {
                GameState.characters[targetId].exp = GameDatabase.roles[targetId].expTable[GameState.characters[targetId].level - 2];
            } else {
                GameState.characters[targetId].exp = 0;
            }
            if (isAdd) {
                int[] skillLevels = GameDatabase.roles[targetId].skillLevels;
                for (int i = 0; i < skillLevels.length; i++) {
                    if (skillLevels[i] <= GameState.characters[targetId].level) {
                        addUniqueValue(GameState.characters[targetId], GameDatabase.roles[targetId].skillIds[i]);
                    }
                }
            }
        }
        return true;
    }

    // 内部工具：不重复添加技能
    private static void addUniqueValue(Character hero, int skillId) {
        // Linear scan over the boxed ids. The new id is boxed before adding, which matches how
        // adjustSkill and evaluateCondition read the list as Integer.
        boolean exists = false;
        for (int i = 0; i < hero.skills.size(); i++) {
            int existing = ((Integer)hero.skills.get(i)).intValue();
            if (existing == skillId) exists = true;
        }
        if (!exists) hero.skills.add(new Integer(skillId));
    }

    // ----------------------------------------------------------------
    // 指令26：增减能力值
    // ----------------------------------------------------------------
    private boolean adjustAbility() {
        int targetId = ((Integer)commands[instructionIndex].params[0]).intValue();
        if (targetId < 0) {
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    int abilityId = ((Integer)commands[instructionIndex].params[1]).intValue();
                    boolean isAdd    = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
                    boolean useConst = ((Boolean)commands[instructionIndex].params[3]).booleanValue();
                    int amount       = ((Integer)commands[instructionIndex].params[4]).intValue();
                    // Same operand rule as command 18, applied to abilities[abilityId].
                    GameState.characters[i].abilities[abilityId] += isAdd ? (useConst ? amount : GameState.variables[amount]) : (useConst ? -amount : -GameState.variables[amount]);
                }
            }
        } else {
            int abilityId = ((Integer)commands[instructionIndex].params[1]).intValue();
            boolean isAdd    = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
            boolean useConst = ((Boolean)commands[instructionIndex].params[3]).booleanValue();
            int amount       = ((Integer)commands[instructionIndex].params[4]).intValue();
            GameState.characters[targetId].abilities[abilityId] += isAdd ? (useConst ? amount : GameState.variables[amount]) : (useConst ? -amount : -GameState.variables[amount]);
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令27：增减技能
    // ----------------------------------------------------------------
    private boolean adjustSkill() {
        int heroId  = ((Integer)commands[instructionIndex].params[0]).intValue();
        // Layout: [0] hero, [1] skill id, [2] add flag.
        boolean isAdd = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
        int skillId = ((Integer)commands[instructionIndex].params[1]).intValue();
        boolean exists = false;
        if (isAdd) {
            for (int i = 0; i < GameState.characters[heroId].skills.size(); i++) {
                int existing = ((Integer)GameState.characters[heroId].skills.get(i)).intValue();
                if (existing == skillId) exists = true;
            }
            if (!exists) {
                // Adds the boxed parameter object itself when the id is absent, so a duplicate id
                // is ignored.
                GameState.characters[heroId].skills.add(commands[instructionIndex].params[1]);
            }
        } else {
            // Removal passes the same boxed parameter to the list's remove.
            GameState.characters[heroId].skills.remove(commands[instructionIndex].params[1]);
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令32：完全恢复
    // ----------------------------------------------------------------
    private boolean fullRestore() {
        int targetId = ((Integer)commands[instructionIndex].params[0]).intValue();
        // Only -1 selects the whole party; any other value indexes the characters directly.
        if (targetId == -1) {
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    GameState.characters[i].recoverAll();
                }
            }
        } else {
            GameState.characters[targetId].recoverAll();
        }
        return true;
    }

    // ----------------------------------------------------------------
    // 指令36：设置移动路线
    // ----------------------------------------------------------------
    private boolean setMoveRoute() {
        MoveRoute script = new MoveRoute();
        // params: [actorId, repeat, skipOnFail, stepsStart, stepsEnd]
        int actorId    = ((Integer)commands[instructionIndex].params[0]).intValue();
        boolean repeat    = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
        boolean skipFail  = ((Boolean)commands[instructionIndex].params[2]).booleanValue();
        int stepStart     = ((Integer)commands[instructionIndex].params[3]).intValue();
        int stepEnd       = ((Integer)commands[instructionIndex].params[4]).intValue();

        // 复制子命令（步骤列表）
        EventCommand[] steps = new EventCommand[stepEnd - stepStart + 1];
        // The route steps are commands stepStart to stepEnd of this list, converted to local
        // indices with baseIndex.
        for (int i = 0; i < steps.length; i++) {
            steps[i] = commands[stepStart + i - baseIndex];
        }
        script.repeat     = repeat;
        script.skipOnFail = skipFail;
        script.commands   = steps;
        // 将移动脚本设置到目标事件
        Npc npc = findActor(actorId);
        // The NPC's previous script is saved only when no saved one exists, so setting a second
        // route before the first finishes keeps the earlier original.
        if (npc.savedScript == null) {
            npc.savedScript    = npc.script;
            npc.savedScriptPos = npc.scriptPos;
        }
        npc.script    = script;
        npc.scriptPos = 0;
        npc.hasSavedScript = true;
        // routeOwner links the route to this host, and scriptPos 0 with waitTicks 0 starts the
        // route fresh.
        npc.routeOwner = owner;
        // Snaps the NPC to the tile under its pixel position by integer division; e.g. pixelX 37
        // with a tile width of 16 gives tile 2.
        npc.setPosition(npc.pixelX / MapTileset.tileWidth, npc.pixelY / MapTileset.tileHeight);
        npc.waitTicks = 0;
        // Jumping to stepEnd and returning true leaves the index at stepEnd plus one, so this
        // interpreter never runs the step commands.
        instructionIndex = stepEnd - baseIndex;
        return true;
    }

    // ----------------------------------------------------------------
    // 指令38：战斗处理
    // ----------------------------------------------------------------
    private boolean startBattle() {
        // Resolve step: GameState.battleResult picks one of three result blocks, which is copied
        // and handed to the child the same way as a choice.
        if (pending) {
            // 战斗结束，根据结果执行相应分支
            int result = GameState.battleResult;
            EventCommand[] branch = new EventCommand[blockRanges[result][1] - blockRanges[result][0] + 1];
            for (int i = 0; i < branch.length; i++) {
                branch[i] = commands[blockRanges[result][0] + i - baseIndex];
            }
            childInterpreter.enter(owner, branch);
            childInterpreter.baseIndex = blockRanges[result][0];
            instructionIndex = resumeIndex;
            pending = false;
            return false;
        }
        // 构建战斗关卡数据
        FightScene.levelData = new LevelData();
        // Layout: [0] allow escape, [1] specify party, [2] party count, then that many party
        // indices, then the enemy count, enemy ids, background, and three start/end block pairs.
        FightScene.levelData.allowEscape = ((Boolean)commands[instructionIndex].params[0]).booleanValue();
        int partyCount = 0;
        boolean specifyParty = ((Boolean)commands[instructionIndex].params[1]).booleanValue();
        if (specifyParty) {
            partyCount = ((Integer)commands[instructionIndex].params[2]).intValue();
            FightScene.levelData.partyIndices = new int[partyCount];
            for (int i = 0; i < FightScene.levelData.partyIndices.length; i++) {
                FightScene.levelData.partyIndices[i] = ((Integer)commands[instructionIndex].params[i + 3]).intValue();
            }
        } else {
            // 使用当前队伍中的全部成员
            int memberCount = 0;
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) memberCount++;
            }
            FightScene.levelData.partyIndices = new int[memberCount];
            int idx = 0;
            for (int i = 0; i < GameState.partyMembers.length; i++) {
                if (GameState.partyMembers[i]) {
                    FightScene.levelData.partyIndices[idx++] = i;
                }
            }
        }
        // Offsets shift by the party count. Example with 2 party members and 3 enemies: the enemy
        // count is at params[5], ids at 6 to 8, background at 9 and blocks at 10 to 15. Without a
        // specified party, partyCount stays 0, so the enemy count is at params[3].
        int enemyCount = ((Integer)commands[instructionIndex].params[partyCount + 3]).intValue();
        FightScene.levelData.enemyIds = new int[enemyCount];
        for (int i = 0; i < FightScene.levelData.enemyIds.length; i++) {
            FightScene.levelData.enemyIds[i] = ((Integer)commands[instructionIndex].params[i + partyCount + 4]).intValue();
        }
        int afterEnemies = partyCount + enemyCount;
        FightScene.levelData.background = ((Integer)commands[instructionIndex].params[afterEnemies + 4]).intValue();
        // This interpreter is stored in the fight scene's level data alongside the battle setup.
        FightScene.levelData.returnInterpreter = this;
        GameState.inBattle = true;
        // 切换战斗BGM
        GameState.sound.stop();
        GameState.sound.close();
        GameState.sound.playResource("/fight/fight.mid", GameState.sound.volume);
        // 记录结果分支范围
        blockRanges = new int[3][2];
        blockRanges[0][0] = ((Integer)commands[instructionIndex].params[afterEnemies + 5]).intValue();
        blockRanges[0][1] = ((Integer)commands[instructionIndex].params[afterEnemies + 6]).intValue();
        blockRanges[1][0] = ((Integer)commands[instructionIndex].params[afterEnemies + 7]).intValue();
        blockRanges[1][1] = ((Integer)commands[instructionIndex].params[afterEnemies + 8]).intValue();
        blockRanges[2][0] = ((Integer)commands[instructionIndex].params[afterEnemies + 9]).intValue();
        blockRanges[2][1] = ((Integer)commands[instructionIndex].params[afterEnemies + 10]).intValue();
        // With escape allowed, resumeIndex is the third block's end; otherwise it is the second
        // block's end.
        if (FightScene.levelData.allowEscape) {
            resumeIndex = ((Integer)commands[instructionIndex].params[afterEnemies + 10]).intValue() - baseIndex;
        } else {
            resumeIndex = ((Integer)commands[instructionIndex].params[afterEnemies + 8]).intValue() - baseIndex;
        }
        // Returning false keeps the index here, and a later call with pending true resolves the
        // result.
        pending = true;
        return false;
    }

    // ----------------------------------------------------------------
    // 指令39：打开商店
    // ----------------------------------------------------------------
    private boolean openShop() {
        // Layout: [0] sell percent, [1] goods count, then three entries per good starting at
        // params[2], of which the kind byte and the id are read.
        FadeScene.config = new FrameData2();
        FadeScene.config.sellPercent = ((Integer)commands[instructionIndex].params[0]).intValue();
        int itemCount = ((Integer)commands[instructionIndex].params[1]).intValue();
        FadeScene.config.kinds   = new byte[itemCount];
        FadeScene.config.itemIds = new int[itemCount];
        FadeScene.config.prices  = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            FadeScene.config.kinds[i]   = ((Byte)   commands[instructionIndex].params[i * 3 + 2]).byteValue();
            FadeScene.config.itemIds[i] = ((Integer)commands[instructionIndex].params[i * 3 + 3]).intValue();
            // 获取商品价格
            byte kind = FadeScene.config.kinds[i];
            int  idx = FadeScene.config.itemIds[i];
            // Kind 0 is priced from GameDatabase.goods, kind 1 from GameDatabase.props, and other
            // kinds cost 0.
            switch (kind) {
                case 0: FadeScene.config.prices[i] = GameDatabase.goods[idx].price; break;
                case 1: FadeScene.config.prices[i] = GameDatabase.props[idx].price; break;
                default: FadeScene.config.prices[i] = 0; break;
            }
        }
        // Returning true after raising shopOpen makes the next pass stop at the shop check until
        // the flag is cleared.
        GameState.shopOpen = true;
        return true;
    }

    // ----------------------------------------------------------------
    // 指令46：短信指令
    // ----------------------------------------------------------------
    private boolean showSms() {
        if (pending) {
            // 短信发送后，根据结果执行相应分支（0 已付费，1 未付费）
            int result = GameState.battleResult;
            EventCommand[] branch = new EventCommand[blockRanges[result][1] - blockRanges[result][0] + 1];
            for (int i = 0; i < branch.length; i++) {
                branch[i] = commands[blockRanges[result][0] + i - baseIndex];
            }
            childInterpreter.enter(owner, branch);
            childInterpreter.baseIndex = blockRanges[result][0];
            instructionIndex = resumeIndex;
            pending = false;
            return false;
        }
        // 构建短信游戏数据
        UploadScreen.game = new Slot();
        // params[0] is the slot index, params[5] its visible flag, and params[6] to [9] the two
        // branch blocks.
        UploadScreen.game.index = ((Integer)commands[instructionIndex].params[0]).intValue();
        commands[instructionIndex].params[1].toString();
        commands[instructionIndex].params[2].toString();
        commands[instructionIndex].params[3].toString();
        ((Integer)commands[instructionIndex].params[4]).intValue();
        UploadScreen.game.visible = ((Boolean)commands[instructionIndex].params[5]).booleanValue();
        // 记录分支范围
        blockRanges = new int[2][2];
        blockRanges[0][0] = ((Integer)commands[instructionIndex].params[6]).intValue();
        blockRanges[0][1] = ((Integer)commands[instructionIndex].params[7]).intValue();
        blockRanges[1][0] = ((Integer)commands[instructionIndex].params[8]).intValue();
        blockRanges[1][1] = ((Integer)commands[instructionIndex].params[9]).intValue();
        resumeIndex = ((Integer)commands[instructionIndex].params[9]).intValue() - baseIndex;
        pending = true;
        // The result defaults to 1; only the purchased case below sets 0, without opening a
        // screen.
        GameState.battleResult = 1;
        // 已解锁则直接继续，否则打开短信界面
        KeyState.clearKeys();
        if (UploadScreen.game.visible) {
            // The slot index is narrowed to a byte for the purchase lookup.
            boolean unlocked = Purchases.isPurchased((byte)UploadScreen.game.index);
            if (unlocked) {
                pending = true;
                GameState.battleResult = 0;
            } else {
                GameCanvas.setScene(new LoadingScreen(new UploadScreen(GameCanvas.getScene())));
            }
        } else {
            GameCanvas.setScene(new LoadingScreen(new UploadScreen(GameCanvas.getScene())));
        }
        // Always false, so the branch is resolved on a later call once the pause checks pass. In
        // the purchased case that happens without any screen being shown.
        return false;
    }

}
