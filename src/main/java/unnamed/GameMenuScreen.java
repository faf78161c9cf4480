/*
 * In-game menu, opened from the map (right soft key) or by event commands 40 (save page) and 41.
 * Page 0 is the main list (status, items, equipment, skills, save) beside a party summary. Pages
 * 1-4 show one party member on the left (left/right picks the member) and a ScrollList2 on the
 * right; page 5 picks a prop for the equipment position chosen on page 3; page 6 is the save
 * page with the four slots of GameState.saveSlots. Back returns to page 0, or to the parent screen
 * from page 0 and from a save page that was opened directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.miremi.GameCanvas;

public final class GameMenuScreen implements Screen {
    private static final String[] MENU_ITEMS = { "状态", "物品", "装备", "技能", "存档" };

    /**
     * Play time: the moment the current game started, moved back by the time a loaded save had
     * already been played. saveGame stores the minutes since then in the slot's summary.
     */
    private static long startTime;
    /**
     * A new game and a load both build a new GameState.characters array, so a change of this
     * array tells loadAssets that a new game has begun.
     */
    private static Character[] lastCharacters;

    private Screen parent;
    private byte startPage;
    private byte page;
    private int cursor;
    private int member;
    private int position;
    private int slot;
    /** Indexes into GameState.characters of the party members, read by refresh. */
    private int[] members;
    private ScrollList2 list;
    /** Per list row: the goods, position, prop (-1 = take off) or skill id it stands for. */
    private IntArrayList ids;
    private Image tableBg;

    public GameMenuScreen(Screen parent) {
        this(parent, (byte) 0);
    }

    public GameMenuScreen(Screen parent, byte page) {
        this.parent = parent;
        this.startPage = page;
    }

    /**
     * Loads the highlight image once per scene and starts the play time and step count when a
     * new game or a load has just happened.
     */
    public final void loadAssets() {
        tableBg = GameUtil.loadImage("/gamemenu/table_bg.png");
        if (lastCharacters != GameState.characters) {
            lastCharacters = GameState.characters;
            startTime = System.currentTimeMillis();
            GameState.stepCount = 0;
            // The Loading that holds this menu says whether a save is being loaded.
            if (((Loading) parent).fromSave) {
                ViewState v = GameState.saveSlots[GameState.selectedSlot];
                startTime -= (v.playHours * 60 + v.playMinutes) * 60000L;
                GameState.stepCount = v.steps;
            }
        }
    }

    /** Re-reads the party before the menu is shown and goes back to the first page. */
    public final void refresh() {
        int count = 0;
        for (int i = 0; i < GameState.partyMembers.length; i++) {
            if (GameState.partyMembers[i]) {
                count++;
            }
        }
        members = new int[count];
        count = 0;
        for (int i = 0; i < GameState.partyMembers.length; i++) {
            if (GameState.partyMembers[i]) {
                members[count++] = i;
            }
        }
        member = 0;
        slot = 0;
        openPage(startPage);
    }

    public final void initialize() {
        loadAssets();
        refresh();
    }

    public final int getLoadProgress() {
        return 101;
    }

    public final void setState(int state) {
    }

    /** Builds the list of a page from the current data. */
    private void openPage(int p) {
        page = (byte) p;
        list = new ScrollList2(110, 242, 22, new int[] { 0, 0 },
                p == 3 ? new int[] { 36, 74 } : new int[] { 80, 30 }, new int[] { 36, 40 });
        ids = new IntArrayList();
        if (p == 0 || p == 6) {
            return;
        }
        int index = members[member];
        Character c = GameState.characters[index];
        switch (p) {
            case 1: // 状态：HP、MP 在左侧，其余能力列在这里
                int[] values = c.getStatValues();
                for (int j = 2; j < GameDatabase.abilityNames.length; j++) {
                    addRow(GameDatabase.abilityNames[j], "" + values[j], j);
                }
                break;
            case 2: // 物品
                for (int i = 0; i < GameState.itemCounts.length; i++) {
                    if (GameState.itemCounts[i] > 0) {
                        addRow(GameDatabase.goods[i].name, "" + GameState.itemCounts[i], i);
                    }
                }
                break;
            case 3: // 装备：每个部位和身上的道具
                for (int j = 0; j < GameDatabase.propPositions.length; j++) {
                    int id = c.equipment[j];
                    addRow(GameDatabase.propPositions[j], id >= 0 ? GameDatabase.props[id].name : "无", j);
                }
                break;
            case 4: // 技能：名称和耗费的 MP
                for (int j = 0; j < c.skills.size(); j++) {
                    int id = ((Integer) c.skills.get(j)).intValue();
                    addRow(GameDatabase.skills[id].name, "" + GameDatabase.skills[id].values[1], id);
                }
                break;
            case 5: // 可换上的道具：持有的、该职业在这个部位可用的
                if (c.equipment[position] >= 0) {
                    addRow("卸下", "", -1);
                }
                IntArrayList table = GameDatabase.works[GameDatabase.roles[index].classId].table;
                int[] allowed = (int[]) table.get(position);
                for (int j = 0; j < allowed.length; j++) {
                    int id = allowed[j];
                    if (GameState.equipCounts[id] > 0) {
                        addRow(GameDatabase.props[id].name, "" + GameState.equipCounts[id], id);
                    }
                }
                break;
        }
    }

    private void addRow(String name, String value, int id) {
        ImageSlots row = new ImageSlots(list.columnCount);
        row.set(0, name);
        row.set(1, value);
        list.addItem(row);
        ids.addFirst(new Integer(id));
    }

    /** Rebuilds the current page after a change and keeps the selected row where it can. */
    private void reopen() {
        int keep = list.selectedIndex;
        openPage(page);
        for (int i = 0; i < keep; i++) {
            list.selectNext();
        }
    }

    /** Back from the prop list to the equipment page, on the position that was chosen. */
    private void openPositions() {
        openPage(3);
        for (int i = 0; i < position; i++) {
            list.selectNext();
        }
    }

    private static void showMessage(String text) {
        GameState.messageVisible = true;
        GameState.messageBox = new MessageBox(text);
    }

    public final void update() {
        if (GameState.musicOn) {
            GameState.sound.setVolume(GameState.sound.volume);
        } else {
            GameState.sound.stop();
        }

        if (GameState.messageVisible) {
            GameState.messageBox.update();
            return;
        }

        if (page == 0) {
            if (KeyState.consumePressed(1028)) {
                cursor = (cursor + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
            }
            if (KeyState.consumePressed(2304)) {
                cursor = (cursor + 1) % MENU_ITEMS.length;
            }
            if (KeyState.consumePressed(65536)) {
                GameCanvas.setScene(parent);
                return;
            }
            if (KeyState.consumePressed(49184)) {
                openPage(cursor == 4 ? 6 : cursor + 1);
            }
            return;
        }

        if (KeyState.consumePressed(65536)) {
            if (page == 5) {
                openPositions();
            } else if (startPage == 6) {
                GameCanvas.setScene(parent);
            } else {
                openPage(0);
            }
            return;
        }

        if (page == 6) {
            if (KeyState.consumePressed(1028)) {
                slot = (slot + 3) % 4;
            }
            if (KeyState.consumePressed(2304)) {
                slot = (slot + 1) % 4;
            }
            if (KeyState.consumePressed(49184)) {
                save(slot);
            }
            return;
        }

        if (page != 5 && members.length > 1) {
            if (KeyState.consumePressed(4112)) {
                member = (member + members.length - 1) % members.length;
                openPage(page);
            }
            if (KeyState.consumePressed(8256)) {
                member = (member + 1) % members.length;
                openPage(page);
            }
        }
        if (KeyState.consumePressed(1028)) {
            list.selectPrevious();
        }
        if (KeyState.consumePressed(2304)) {
            list.selectNext();
        }
        if (KeyState.consumePressed(49184) && ids.size() > 0) {
            int id = ((Integer) ids.get(list.selectedIndex)).intValue();
            Character c = GameState.characters[members[member]];
            switch (page) {
                case 2:
                    useItem(id);
                    break;
                case 3:
                    if (GameDatabase.roles[members[member]].slotLocked[id]) {
                        showMessage("该部位不能更换");
                    } else {
                        position = id;
                        openPage(5);
                    }
                    break;
                case 5:
                    // The worn prop goes back into the bag, the chosen one comes out of it.
                    int worn = c.equipment[position];
                    if (worn >= 0) {
                        GameState.equipCounts[worn]++;
                    }
                    c.equipment[position] = id;
                    if (id >= 0) {
                        GameState.equipCounts[id]--;
                    }
                    c.refreshEquipment();
                    openPositions();
                    break;
            }
        }
    }

    /**
     * Uses goods outside battle by the battle's rule: the kind's high nibble 0x10 or 0x20 makes it
     * usable, the low nibble 1 (self) or 2 (one ally) aims at the shown member and 3 at the whole
     * party; values[0] and values[1] are added to HP and MP up to the maxima, and a consumable
     * item is used up by one.
     */
    private void useItem(int id) {
        Item item = GameDatabase.goods[id];
        int scope = item.kind & 0xF;
        if (((item.kind & 0xF0) != 16 && (item.kind & 0xF0) != 32) || scope < 1 || scope > 3) {
            showMessage("这里不能使用" + item.name);
            return;
        }
        for (int i = 0; i < members.length; i++) {
            if (scope == 3 || i == member) {
                Character c = GameState.characters[members[i]];
                int[] max = c.getStatValues();
                c.stats[0] = Math.min(c.stats[0] + item.values[0], max[0]);
                c.stats[1] = Math.min(c.stats[1] + item.values[1], max[1]);
            }
        }
        if (item.consumable) {
            GameState.itemCounts[id]--;
        }
        reopen();
    }

    /** Writes the slot's summary, the slot table and the whole game. */
    private void save(int index) {
        ViewState v = GameState.saveSlots[index];
        int minutes = (int) ((System.currentTimeMillis() - startTime) / 60000);
        v.exists = true;
        v.level = GameState.characters[members[0]].level;
        v.gold = GameState.gold;
        v.steps = GameState.stepCount;
        v.playHours = minutes / 60;
        v.playMinutes = minutes % 60;
        GameState.storeSaveSlots();
        showMessage(GameState.saveGame(index) ? "存档成功" : "存档失败");
    }

    public final void render(Graphics g) {
        int h = Fonts.font.getHeight() + 2;
        if (page == 6) {
            // the save page leaves the map around its panel in view
            parent.render(g);
            g.setFont(Fonts.font);
            PanelDrawer.draw(g, 40, 40, 160, 220);
            GameUtil.drawText(g, "存档", 47, 45, 20, 0xAA, 0xFFFFFF);
            g.setColor(0x3366);
            g.fillRect(45, 65 + slot * 47, 150, 47);
            for (int i = 0; i < 4; i++) {
                ViewState v = GameState.saveSlots[i];
                int y = 67 + i * 47;
                g.setColor(i == slot ? 0xFFFFFF : 0);
                g.drawString("记录" + (i + 1), 48, y, 20);
                if (!v.exists) {
                    g.drawString("空记录", 100, y, 20);
                } else {
                    g.drawString("等级 " + v.level + "  金钱 " + v.gold, 48, y + h, 20);
                    g.drawString("步数 " + v.steps + "  时间 " + v.playHours + ":"
                            + (v.playMinutes < 10 ? "0" : "") + v.playMinutes, 48, y + 2 * h, 20);
                }
            }
        } else {
            g.setFont(Fonts.font);
            PanelDrawer.draw(g, 0, 0, 120, 295);
            PanelDrawer.draw(g, 120, 0, 120, 295);
            if (page == 0) {
                // 左边主菜单，右边队伍一览
                if (tableBg != null) {
                    g.setClip(3, 0, 114, 295);
                    g.drawImage(tableBg, 3, 10 + cursor * 23, 20);
                    g.setClip(0, 0, 240, 320);
                }
                g.setColor(0);
                for (int i = 0; i < MENU_ITEMS.length; i++) {
                    g.drawString(MENU_ITEMS[i], 7, 11 + i * 23, 20);
                }
                g.drawString("金钱 " + GameState.gold, 7, 140, 20);
                g.drawString("步数 " + GameState.stepCount, 7, 140 + h, 20);
                for (int i = 0; i < members.length; i++) {
                    drawStats(g, members[i], 126, 8 + i * (3 * h + 6), false, h);
                }
            } else {
                drawStats(g, members[member], 6, 8, true, h);
                if (members.length > 1 && page != 5) {
                    g.drawString("左右键切换", 6, 8 + 5 * h, 20);
                }
                String title = page == 5 ? GameDatabase.propPositions[position] : MENU_ITEMS[page - 1];
                GameUtil.drawText(g, title, 126, 6, 20, 0xAA, 0xFFFFFF);
                list.paint(g, 124, 28);
            }
        }

        PanelDrawer.draw(g, -5, 295, 250, 25);
        Colors.drawLabels(g, "确定", "返回", 0);

        if (GameState.messageVisible) {
            GameState.messageBox.paint(g);
        }
    }

    /** Name and level, the exp line when full, then HP and MP as current/maximum. */
    private static void drawStats(Graphics g, int index, int x, int y, boolean full, int h) {
        Character c = GameState.characters[index];
        int[] max = c.getStatValues();
        GameUtil.drawText(g, c.name + " 等级" + c.level, x, y, 20, 0xAA, 0xFFFFFF);
        g.setColor(0);
        if (full) {
            y += h;
            Role role = GameDatabase.roles[index];
            g.drawString("经验 " + c.exp + (c.level < role.maxLevel ? "/" + role.expTable[c.level - 1] : ""), x, y, 20);
        }
        g.drawString(GameDatabase.abilityNames[0] + " " + c.stats[0] + "/" + max[0], x, y + h, 20);
        g.drawString(GameDatabase.abilityNames[1] + " " + c.stats[1] + "/" + max[1], x, y + 2 * h, 20);
    }
}
