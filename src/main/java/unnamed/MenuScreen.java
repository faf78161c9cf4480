/*
 * Overlays a shop menu of five items on the previous screen and asks Purchases for the chosen item
 * before applying its effect to the game state. initialize loads the highlight image, checks which
 * features are already active, and checks whether any party member can still level up. render uses
 * these results to grey out items. update reads input only while no message box is open, and the
 * back key returns to the saved screen.
 */
package unnamed;

import cn.com.miremi.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {
    private Screen previous;

    private String[] menuItems = { "快速升级", "购买金钱", "三倍经验",
                             "三倍金钱", "超值大礼包" };

     private Image tableBg;
    private int selectedIndex;
    private int pending = 0;
    /**
     * Set only in initialize: true while at least one active party member is below its role's
     * maximum level.
     */
    private boolean enabled = true;

    public MenuScreen(Screen previous) {
        this.previous = previous;
    }

    @Override
    public final void update() {
        if (GameState.musicOn) {
            GameState.sound.setVolume(GameState.sound.volume);
        } else {
            GameState.sound.stop();
        }

        // An open message box takes all input until it closes, leaving the menu keys untouched.
        if (GameState.messageVisible) {
            GameState.messageBox.update();
            return;
        }

        // 1028 is the UP action plus the '2' key, and 2304 is DOWN plus '8'; the selection wraps
        // at both ends.
        if (KeyState.consumePressed(1028)) {
            --selectedIndex;
            if (selectedIndex < 0)
                selectedIndex = menuItems.length - 1;
        }

        if (KeyState.consumePressed(2304)) {
            ++selectedIndex;
            if (selectedIndex > menuItems.length - 1)
                selectedIndex = 0;
        }
        if (KeyState.consumePressed(65536)) {
        	GameCanvas.setScene(previous);
                }
    
        // 49184 combines the FIRE action, the '5' key and the mask for key code -6.
        if (KeyState.consumePressed(49184)) {
            switch (selectedIndex) {
                case 0:
                    // The purchase is tried only when enabled is set; once it succeeds, each
                    // active party member gets five single-level steps.
                    if (enabled && Purchases.purchase((byte) 1)) {

                        // 升5级
                        for (int ii = 0; ii < 5; ii++) {
                            for (int i = 0; i < GameState.partyMembers.length; i++) {
                                if (GameState.partyMembers[i]) {
                                    Character character = GameState.characters[i];

                                    // 每次升1级
                                    character.level++;

                                    // A level past the role's maximum is pulled back and nothing
                                    // else changes, so the remaining steps do nothing for that
                                    // member.
                                    if (character.level > GameDatabase.roles[i].maxLevel) {
                                        character.level = GameDatabase.roles[i].maxLevel;
                                    } else {

                                        // 更新特征值
                                        for (int j = 0; j < character.stats.length; j++) {
                                            // Stats come from column level - 1 of the role's
                                            // table, so level 1 reads index 0.
                                            character.stats[j] = (GameDatabase.roles[i].statTable[j][character.level - 1]);
                                            character.recoverAll();
                                        }

                                        // 更新经验值
                                        if (character.level > 1)
                                            character.exp = (GameDatabase.roles[i].expTable[character.level - 2]);
                                        else
                                            character.exp = (0);

                                        // 更新技能
                                        int[] skillLevels = GameDatabase.roles[i].skillLevels;
                                        // Each skill whose unlock level is at or below the new
                                        // level goes to addUnique, which ignores skills already
                                        // known.
                                        for (int j = 0; j < skillLevels.length; j++) {
                                            if (skillLevels[j] <= character.level) {
                                                MenuScreen.addUnique(character,
                                                        GameDatabase.roles[i].skillIds[j]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                 

                    break;
                case 1:
                	GameCanvas.addMessage("购买金币操作");
                    if (Purchases.purchase((byte) 2)) {
                    	GameCanvas.addMessage("金币+8000");
                        GameState.gold += 8000;
                        return;
                    }
                    break;
                case 2:
                    // If the feature is already active, no purchase is attempted.
                    if (Purchases.isAvailable((byte) 4) || Purchases.purchase((byte) 4)) {
                        menuItems[2] = "三倍经验";
                        return;
                    }
                    break;
                case 3:
                    if (Purchases.isAvailable((byte) 5) || Purchases.purchase((byte) 5)) {
                        menuItems[3] = "三倍金钱";
                        return;
                    }
                    break;
                case 4:
                    if (Purchases.isPurchased((byte) 6) || Purchases.purchase((byte) 6)) {
                        menuItems[2] = "三倍经验";
                        menuItems[3] = "三倍金钱";
                        menuItems[4] = "超值大礼包";
                    }
                    break;
            }
        }

    }

    @Override
    public final void render(Graphics g) {
        g.setFont(Fonts.font);
        previous.render(g);

        // 绘制菜单
        int left = 0;
        // With five items, top is 320 - 110 - 5 = 205 and frameTop is 200. The panel runs from y
        // 199 to the bottom, and the title box sits 23 pixels above it.
        int top = 320 - menuItems.length * 22 - 5;

        int right = 120;
        int bottom = 320;
        int frameTop = top - 5;

        g.setColor(0xF9F1E7);
        g.fillRect(left, frameTop - 1, right, bottom - frameTop);
        g.setColor(0x734A37);
        g.drawRect(left, frameTop - 1, right, bottom - frameTop);

 
        g.setColor(0xF9F1E7);
        g.fillRect(left, frameTop - 23, 120, 23);
        g.setColor(0x734A37);
        g.drawRect(left, frameTop - 23, 120, 22);

        int titleX = right / 2;
        int titleY = frameTop - 22;
        g.drawString("游戏秘籍", titleX, titleY, 17);

        if (tableBg != null) {
            // The highlight moves 23 pixels per row, matching the item spacing below.
            int tableY = top + selectedIndex * 23;
            g.drawImage(tableBg, 3, tableY, 20);
        }

        for (int i = 0; i < menuItems.length; i++) {
            g.setColor(0x000000);
            // Items are greyed when levelling is unavailable or the feature is already active or
            // bought, but they stay selectable.
            if (i == 0 && !enabled) {
                g.setColor(0x999999);
            }
            if (i == 2 && Purchases.isAvailable((byte) 4)) {
                g.setColor(0x999999);
            }
            if (i == 3 && Purchases.isAvailable((byte) 5)) {
                g.setColor(0x999999);
            }

            if (i == 4 && Purchases.isPurchased((byte) 6)) {
                g.setColor(0x999999);
            }

            int itemY = top + 1 + i * 23;
            g.drawString(menuItems[i], 7, itemY, 20);
        }
        GameUtil.drawText(g, "返回", 240, 320, 40, 0xFFFFFFF, 0);

    }

    @Override
    public final void setState(int keys) {
    }

    /**
     * 加载
     */
    @Override
    public final void initialize() {
        // 加载表格图片
        tableBg = GameUtil.loadImage("/gamemenu/table_bg.png");

        // 判断三倍经验是否开通
        if (Purchases.isAvailable((byte) 4)) {
            menuItems[2] = "三倍经验";
        }

        // 判断三倍金币是否开通
        if (Purchases.isAvailable((byte) 5)) {
            menuItems[3] = "三倍金钱";
        }

        // 判断团队是否处于激活状态，以及当前级别是否小于最大级别
        this.enabled = false;
        for (int i = 0; i < GameState.partyMembers.length; i++) {
            if (GameState.partyMembers[i] && GameState.characters[i].level < GameDatabase.roles[i].maxLevel) {
                this.enabled = true;
                break;
            }
        }
    }

    @Override
    public final int getLoadProgress() {
        // Returning 101 makes LoadingScreen show no progress bar.
        return 101;
    }

    /**
     * Scans the boxed skill ids one by one and adds the id only when no equal one is found, so
     * repeated level-ups leave no duplicates.
     */
    private static void addUnique(Character character, int skillId) {
        boolean found = false;
        for (int j = 0; j < character.skills.size(); j++) {
            int knownId = ((Integer) character.skills.get(j)).intValue();
            if (knownId == skillId) {
                found = true;
            }
        }
        if (!found) {
            character.skills.add(new Integer(skillId));
        }
    }
}
