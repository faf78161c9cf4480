/*
 * Drives the main menu as a state machine kept in the byte state. update advances the shared
 * animation, reads keys through KeyState and changes state or scene, while render draws the
 * animation and then the overlay for the current state. initialize must run first, because it
 * creates the animation, images and text pages and starts the menu music that both calls use.
 * selected, recordIndex and soundOn carry choices between ticks, and leaving for another scene
 * stops and closes the sound before GameCanvas.setScene.
 */
package unnamed;

import cn.com.miremi.GameCanvas;
import cn.com.miremi.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单场景。
 *
 * <p>动画菜单 + 菜单选择 + 读取记录 + 声音开关 + 游戏帮助/关于 + 退出确认。</p>
 */
public final class MenuScreen2 implements Screen {
    /** 动画菜单 */
    private AnimatedMenu menu;
    /** 选中的菜单项（1-8） */
    private int selected = 1;
    /**
     * 菜单显示状态：0=入场动画, 1=菜单选择, 2=读取记录, 3=声音设置,
     * 4=帮助, 5=关于, 6=退出确认, 7=正在读取, 8=无记录。
     */
    private byte state;
    /** 菜单框图片 */
    private Image wheelImage;
    /** 菜单项帧图 */
    private Image wheelFrames;
    /** 上下箭头图 */
    private Image arrowImage;
    /** 闪烁计时器 ("请按任意键继续" 提示) */
    private int blinkTimer;
    /** 面板背景 */
    private PanelDrawer background;
    /** 存档选择索引 */
    private int recordIndex;
    /** semi 字符图形 */
    private Image semiImage;
    /** 冒号字符图形 */
    private Image colonImage;
    /** 数字字符图形 */
    private Image digitImage;
    /** "无记录" 提示的停留计时 */
    private int idleTimer;
    /** 游戏帮助面板 */
    private TextPage helpPanel;
    /** 关于面板 */
    private TextPage aboutPanel;
    /** 是否播放入场动画 */
    private boolean showIntro;
    /** 声音开关状态 */
    private boolean soundOn;
    /** 箭头动画进度 */
    private byte arrowOffset;

    /**
     * @param showIntro 是否显示入场动画
     */
    public MenuScreen2(boolean showIntro) {
        // When false, initialize starts directly in state 1 with animation action 1, skipping the
        // press-any-key stage.
        this.showIntro = showIntro;
        this.arrowOffset = 0;
    }

    public final void render(Graphics g) {
        menu.draw(g);
        g.setFont(Fonts.font);
        switch (state) {
            case 0: // 入场动画 — 闪烁提示
                if (menu.finished) {
                    g.setColor(0xFF0000);
                    // After the modulo, blinkTimer cycles 0 to 3, and only 1 gives a remainder of
                    // 1 by 3, so the prompt is hidden on one frame in four (0 draw, 1 hide, 2
                    // draw, 3 draw).
                    if (blinkTimer++ % 3 != 1) {
                        GameUtil.drawText(g, "请按任意键继续", 120, 270, Graphics.HCENTER | Graphics.TOP, 0xFF0000, 0xFFFFFF);
                    }
                    blinkTimer %= 4;
                }
                break;
            case 1: // 菜单选择
                // Anchor 20 is TOP|LEFT. The clip is one 42x39 cell of a sheet four cells wide,
                // shifted so the cell for selected lands in it: selected 7 gives column 2, row 1,
                // drawn at (78,163).
                g.drawImage(wheelImage, 159, 199, 20);
                g.setClip(162, 202, 42, 39);
                g.drawImage(wheelFrames, 162 - (selected - 1) % 4 * 42, 202 - (selected - 1) / 4 * 39, 20);
                // One image supplies both arrows: with anchor 17 (HCENTER|TOP) and a clip half its
                // height, its top half shows above the frame and its bottom half below, each moved
                // outward by arrowOffset/2, that is 0 to 5 pixels.
                g.setClip(159 + wheelImage.getWidth() / 2 - arrowImage.getWidth() / 2, 197 - arrowImage.getHeight() / 2 - arrowOffset / 2, arrowImage.getWidth(), arrowImage.getHeight() / 2);
                g.drawImage(arrowImage, 159 + wheelImage.getWidth() / 2, 197 - arrowImage.getHeight() / 2 - arrowOffset / 2, 17);
                g.setClip(159 + wheelImage.getWidth() / 2 - arrowImage.getWidth() / 2, 197 + wheelImage.getHeight() + 4 + arrowOffset / 2, arrowImage.getWidth(), arrowImage.getHeight() / 2);
                g.drawImage(arrowImage, 159 + wheelImage.getWidth() / 2, 197 + wheelImage.getHeight() + 4 - arrowImage.getHeight() / 2 + arrowOffset / 2, 17);
                break;
            case 2: // 读取记录
                paintRecords(g);
                break;
            case 3: // 声音开关
                PanelDrawer.draw(g, 60, 130, 120, 60);
                g.setColor(0x000000);
                g.drawString("声音开关", 120, 135, 17);
                g.setColor(0x000000);
                g.drawString("声音开关", 120, 135, 17);
                paintSoftkeys(g, "确定", "返回");
                // soundOn is a working copy: the option it names is highlighted, and
                // GameState.musicOn changes only on confirm in update.
                if (soundOn) {
                    GameUtil.drawText(g, "开启", 62, 185, 36, 0xFFFFFF, 0x00AA00);
                    g.setColor(0x999999);
                    g.drawString("关闭", 178, 185, 40);
                } else {
                    g.setColor(0x999999);
                    g.drawString("开启", 62, 185, 36);
                    GameUtil.drawText(g, "关闭", 178, 185, 40, 0xFFFFFF, 0x00AA00);
                }
                break;
            case 4: // 游戏帮助
                PanelDrawer.draw(g, 50, 60, 140, 180);
                GameUtil.drawText(g, "游戏帮助", 53, 63, 20, 0xFF0000, 0x000000);
                helpPanel.paint(g, 53, 80);
                paintSoftkeys(g, "确定", "返回");
                break;
            case 5: // 关于
                PanelDrawer.draw(g, 50, 60, 140, 180);
                GameUtil.drawText(g, "关于", 53, 63, 20, 0xFF0000, 0x000000);
                aboutPanel.paint(g, 53, 80);
                paintSoftkeys(g, "确定", "返回");
                break;
            case 6: // 退出确认
                PanelDrawer.draw(g, 60, 130, 120, 60);
                g.setColor(0x000000);
                g.drawString("退出游戏？", 120, 135, 17);
                Colors.drawTwoTexts(g, "确定", "返回", 0, 62, 188, 178, 188, 36, 40);
                break;
            case 7: // 读取中
                paintRecords(g);
                PanelDrawer.draw(g, 60, 145, 120, 30);
                g.setColor(0x000000);
                g.drawString("正在读取...", 120, 150, 17);
                break;
            case 8: // 无记录
                paintRecords(g);
                PanelDrawer.draw(g, 60, 145, 120, 30);
                g.setColor(0x000000);
                g.drawString("无记录", 120, 150, 17);
                paintSoftkeys(g, "确定", "返回");
                break;
        }
    }

    /** 绘制软键文本 */
    private static void paintSoftkeys(Graphics g, String left, String right) {
        // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two labels by their bottom edge
        // at y 318, one from x 2 and one ending at x 238.
        GameUtil.drawText(g, left, 2, 318, 36, 0x000000, 0xECE7CB);
        GameUtil.drawText(g, right, 238, 318, 40, 0x000000, 0xECE7CB);
    }

    /** 绘制存档记录面板 */
    private void paintRecords(Graphics g) {
        PanelDrawer.draw(g, 70, 60, 100, 180);
        GameUtil.drawText(g, "读取记录", 77, 65, 20, 0xAA, 0xFFFFFF);
        g.setColor(0x3366);
        // The highlight bar is as tall as the 35-pixel row spacing, so it sits under the row of
        // recordIndex.
        g.fillRect(75, 85 + recordIndex * 35, 90, 35);
        for (int i = 0; i < GameState.saveSlots.length; i++) {
            g.setColor(0x000000);
            if (!GameState.saveSlots[i].exists) {
                g.drawString("空记录", 76, 86 + i * 35, 20);
            } else {
                // Existing slots show two lines of glyph-drawn numbers taken from the slot fields;
                // empty slots show a text placeholder.
                GameUtil.drawTriple(g, digitImage, semiImage, GameState.saveSlots[i].level, GameState.saveSlots[i].gold, GameState.saveSlots[i].steps, 96, 91 + i * 35, 20, 0);
                GameUtil.drawPair(g, digitImage, colonImage, GameState.saveSlots[i].playHours, GameState.saveSlots[i].playMinutes, 96, 107 + i * 35, 20, 0);
            }
        }
        paintSoftkeys(g, "确定", "返回");
    }

    public final void initialize() {
        Image[] frames = new Image[7];
        for (int i = 0; i < frames.length; i++) {
            // Builds the paths /menu/00menu.png to /menu/06menu.png; 07 to 09 are loaded
            // separately below as single images.
            frames[i] = GameUtil.loadImage("/menu/0" + i + "menu.png");
        }
        menu = new AnimatedMenu("/menu/menu.anu", frames);
        menu.setPosition(120, 160);
        menu.setAction(0);
        menu.player.setLoop(-1);
        // With the intro, state stays 0 and the animation stays on action 0 until update sees it
        // finished.
        if (showIntro) {
            menu.setAction(0);
        } else {
            state = 1;
            menu.setAction(1);
        }
        wheelFrames = GameUtil.loadImage("/menu/07menu.png");
        wheelImage = GameUtil.loadImage("/menu/08menu.png");
        arrowImage = GameUtil.loadImage("/menu/09menu.png");
        background = new PanelDrawer();
        semiImage = GameUtil.loadImage("/common/semi.png");
        colonImage = GameUtil.loadImage("/common/maohao.png");
        digitImage = GameUtil.loadImage("/common/num00.png");
        helpPanel = new TextPage(125, 150, "/menu/help.txt");
        aboutPanel = new TextPage(125, 150, "/menu/about.txt");
        // loopCount is set before playResource so the menu tune starts with that loop setting.
        GameState.sound.loopCount = -1;
        GameState.sound.playResource("/menu.mid", 50);
    }

    /**
     * The argument is ignored; state changes happen only inside update.
     */
    public final void setState(int state) {
    }

    public final void update() {
        // Checked every tick, so a musicOn change confirmed in state 3 takes effect on the next
        // update.
        if (GameState.musicOn) {
            GameState.sound.setVolume(GameState.sound.volume);
        } else {
            GameState.sound.stop();
        }
        menu.player.advance();
        switch (state) {
            case 0: // 入场动画
                // Keys are cleared after the switch so the same press is not read again as a menu
                // choice in state 1.
                if (menu.finished && KeyState.heldKeys != 0) {
                    menu.setAction(1);
                    KeyState.clearKeys();
                    state = 1;
                }
                break;
            case 1: // 菜单选择
                // arrowOffset steps 0, 2, 4, 6, 8, 10, then back to 0, one step per update while
                // in this state.
                if (arrowOffset < 10) {
                    arrowOffset += 2;
                } else {
                    arrowOffset = 0;
                }
                // Mask 2304 moves forward through 1 to 8 and skips 6: from 5 it lands on 7, from 8
                // it wraps to 1. Mask 1028 mirrors it: from 7 to 5, from 1 to 8. So case 6 below
                // is never reached.
                if (KeyState.consumePressed(2304)) {
                    selected++;
                    if (selected == 9) {
                        selected = 1;
                    }
                    if (selected == 6) {
                        selected = 7;
                    }
                }
                if (KeyState.consumePressed(1028)) {
                    selected--;
                    if (selected == 0) {
                        selected = 8;
                    }
                    if (selected == 6) {
                        selected = 5;
                    }
                }
                if (KeyState.consumePressed(49184)) {
                    switch (selected) {
                        case 1: // 新游戏
                            // Sound is stopped and closed before handing over to the loading
                            // scene; loading a save below does the same.
                            GameState.sound.stop();
                            GameState.sound.close();
                            GameCanvas.setScene(new LoadingScreen(new Loading(true, false)));
                            break;
                        case 2: // 读存档
                            state = 2;
                            break;
                        case 3: // 声音
                            // Copying the current setting lets backing out of state 3 leave
                            // musicOn unchanged.
                            soundOn = GameState.musicOn;
                            state = 3;
                            break;
                        case 4: // 帮助
                            state = 4;
                            break;
                        case 5: // 关于
                            state = 5;
                            break;
                        case 6: // 不会被选中
                            break;
                        case 7:
                            Progress.startMode = 0;
                            Save.runTool();
                            break;
                        case 8: // 退出
                            state = 6;
                            break;
                    }
                }
                break;
            case 2: // 读取记录
                if (KeyState.consumePressed(2304)) {
                    recordIndex++;
                    // recordIndex wraps within 0 to 3 in both directions.
                    if (recordIndex > 3) {
                        recordIndex = 0;
                    }
                }
                if (KeyState.consumePressed(1028)) {
                    recordIndex--;
                    if (recordIndex < 0) {
                        recordIndex = 3;
                    }
                }
                if (KeyState.consumePressed(49184)) {
                    // Only an existing slot is loaded, after recordIndex is stored in
                    // GameState.selectedSlot; an empty one switches to state 8.
                    if (GameState.saveSlots[recordIndex].exists) {
                        GameState.sound.stop();
                        GameState.sound.close();
                        GameState.selectedSlot = recordIndex;
                        GameCanvas.setScene(new LoadingScreen(new Loading(true, true)));
                    } else {
                        state = 8;
                    }
                }
                if (KeyState.consumePressed(65536)) {
                    state = 1;
                }
                break;
            case 3: // 声音开关
                if (KeyState.wasHit(4112)) {
                    soundOn = true;
                }
                if (KeyState.wasHit(8256)) {
                    soundOn = false;
                }
                // Back is tested before confirm, so if both are hit in one tick the confirm still
                // writes soundOn to musicOn.
                if (KeyState.wasHit(65536)) {
                    state = 1;
                }
                if (KeyState.wasHit(49184)) {
                    GameState.musicOn = soundOn;
                    state = 1;
                }
                break;
            case 4:
                helpPanel.handleKeys();
                // The text page handles keys first, then either back or confirm closes it.
                if (KeyState.wasHit(65536) || KeyState.wasHit(49184)) {
                    state = 1;
                }
                break;
            case 5:
                aboutPanel.handleKeys();
                if (KeyState.wasHit(65536) || KeyState.wasHit(49184)) {
                    state = 1;
                }
                break;
            case 6:
                // Confirm sets Progress.startMode to 1 and runs Save.runTool before quitting the
                // application; menu choice 7 runs the same tool with startMode 0.
                if (KeyState.consumePressed(49184)) {
                    Progress.startMode = 1;
                    Save.runTool();
                    GameMIDlet.quitApp();
                }
                if (KeyState.consumePressed(65536)) {
                    state = 1;
                }
                break;
            case 8: // 无记录 — 超时或按键返回
                // idleTimer is compared before it is incremented, so without a key the panel
                // returns to state 2 on the 22nd update (when it compares 21); the || skips the
                // key checks once the timer expires.
                if (idleTimer++ > 20 || KeyState.consumePressed(65536) || KeyState.consumePressed(49184)) {
                    idleTimer = 0;
                    state = 2;
                }
                break;
        }
    }

    public final int getLoadProgress() {
        // Returns the fixed value 101 regardless of what initialize has done.
        return 101;
    }
}
