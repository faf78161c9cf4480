/*
 * Shop screen that lets the player buy the items listed in FadeScene.config and sell owned goods
 * and props, paying from or into GameState.gold. initialize loads images, builds the sell
 * side through populateItems and the buy side from config. Each frame, update reads keys, changes
 * money and counts, rebuilds the sell side and repaints the list into an off-screen panel image
 * through drawPanel. render composes the background, tabs, panel, gold total, a scrolling
 * description and any open MessageBox. Shared GameState flags decide whether input goes to the
 * shop or to the message box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.miremi.GameCanvas;

public final class FadeScene implements Screen {
    /**
     * Percentage applied to the base prices of owned items; a config.sellPercent of 50 turns a price of
     * 200 into 100.
     */
    private int priceScale;
    public static FrameData2 config;
    
    private Screen host;
    private Image digitFont;
    
    private ScrollList2 buyMenu;
    private ScrollList2 sellMenu;
    private ScrollList2 currentMenu;
    private int mode;  // 0=购买(shopItems), 1=出售(ownedItems)
    
    private IntArrayList ownedItems;  // 玩家持有、可出售的物品
    private IntArrayList shopItems;   // 商店出售的物品
    private IntArrayList activeItems; // 当前活动列表
    
    // 列配置
    private int[] buyColumnTypes = {1, 0, 2};
    /**
     * Column layouts: the buy side has three columns (icon, name, price) and the sell side four
     * (icon, count, name, price), matching the ImageSlots indexes filled below.
     */
    private int[] buyColumnWidths = {20, 80, 50};
    private int[] buyAnchors = {3, 36, 10};
    private int[] sellColumnTypes = {1, 2, 0, 2};
    private int[] sellColumnWidths = {20, 0, 80, 50};
    private int[] sellAnchors = {3, 40, 36, 10};
    
    private Image countFont;
    private Image buyIcon;
    private Image sellIcon;
    private Image panelImage;
    /**
     * Graphics of panelImage; drawPanel paints the list here so render only has to blit one image.
     */
    private Graphics panelGraphics;
    private PanelDrawer panel;
    private String description;
    /**
     * Goes down by 2 each frame in update and is read by render to scroll long descriptions.
     */
    private int scrollOffset;
    private Image goldFont;

    public FadeScene(Screen host) {
        this.description = "";
        this.host = host;
    }

    public final void initialize() {
        digitFont = GameUtil.loadImage("/common/num00.png");
        countFont = GameUtil.loadImage("/common/num01.png");
        buyIcon = GameUtil.loadImage("/shop/buy.png");
        sellIcon = GameUtil.loadImage("/shop/sell.png");
        // Set before populateItems runs because the sell prices computed there use this scale;
        // while the field is still 0, every sell price would be 0.
        priceScale = config.sellPercent;
        
        // 填充物品列表
        populateItems();
        
        shopItems = new IntArrayList();
        
        // 创建购买菜单
        buyMenu = new ScrollList2(150, 120, 22, buyColumnTypes, buyColumnWidths, buyAnchors);
        
        // 创建面板图像
        panelImage = Image.createImage(160, 126);
        panelGraphics = panelImage.getGraphics();
        goldFont = GameUtil.loadImage("/common/goldfont.png");
        panel = new PanelDrawer();
        
        // 填充商店商品列表 shopItems
        for (int i = 0; i < config.prices.length; i++) {
            // Each config index i describes one shop entry: kinds gives the type, indices the
            // goods or props id and prices the buy price, and the loop length follows prices.
            byte type = config.kinds[i];
            int id = config.itemIds[i];
            int price = config.prices[i];
            
            // update fetches entries from this list by the menu's selected row index, so list
            // entries and menu rows are added together in one pass.
            shopItems.addFirst(new MenuEntry(type, id, price));
            
            // 添加到购买菜单
            ImageSlots slots;
            switch (type) {
                case 0:  // 商品
                    slots = new ImageSlots(buyMenu.columnCount);
                    Image itemImg = ImageBank.getImage(4, GameDatabase.goods[id].icon);
                    String itemName = GameDatabase.goods[id].name;
                    slots.set(0, itemImg);
                    slots.set(1, itemName);
                    slots.setWithImage(2, new Integer(price), digitFont);
                    buyMenu.addItem(slots);
                    break;
                    
                case 1:  // 道具
                    slots = new ImageSlots(buyMenu.columnCount);
                    itemImg = ImageBank.getImage(4, GameDatabase.props[id].icon);
                    itemName = GameDatabase.props[id].name;
                    slots.set(0, itemImg);
                    slots.set(1, itemName);
                    slots.setWithImage(2, new Integer(price), digitFont);
                    buyMenu.addItem(slots);
                    break;
            }
        }
        
        // 初始化当前列表
        this.mode = 0;  // 默认显示购买列表
        // Mode 0 pairs the shop's list with buyMenu; mode 1 pairs the player's items with
        // sellMenu.
        this.activeItems = this.mode == 0 ? this.shopItems : this.ownedItems;
        this.currentMenu = this.mode == 0 ? this.buyMenu : this.sellMenu;
        
        // drawPanel also sets activeItems and currentMenu from mode before the selected entry is
        // read.
        drawPanel(panelGraphics);
        MenuEntry entry = (MenuEntry) activeItems.get(currentMenu.selectedIndex);
        description = describe(entry.id, entry.type);
    }

    public final int getLoadProgress() {
        return 101;
    }
    
    // 填充物品列表
    private void populateItems() {
        // 出售列表：玩家持有的物品
        ownedItems = new IntArrayList();
        
        // 创建出售菜单
        sellMenu = new ScrollList2(150, 120, 22, sellColumnTypes, sellColumnWidths, sellAnchors);
        
        // 检查 itemCounts（goods）
        for (int i = 0; i < GameState.itemCounts.length; i++) {
            // populateItems rebuilds the player's sellable list and its menu from scratch on each
            // call. It keeps only entries with a positive count and a positive base price: type 0
            // checks itemCounts against goods, and type 1 checks equipCounts against props. Both types
            // use the scaled price.
            if (GameState.itemCounts[i] > 0 && GameDatabase.goods[i].price > 0) {
                // Integer division truncates: a base price of 3 at scale 50 gives 1, and that same
                // value is shown in the price column.
                ownedItems.addFirst(new MenuEntry((byte) 0, i, GameDatabase.goods[i].price * priceScale / 100));
                
                ImageSlots slots = new ImageSlots(sellMenu.columnCount);
                Image itemImg = ImageBank.getImage(4, GameDatabase.goods[i].icon);
                String itemName = GameDatabase.goods[i].name;
                int price = GameDatabase.goods[i].price * priceScale / 100;
                
                slots.set(0, itemImg);
                slots.setWithImage(1, new Integer(GameState.itemCounts[i]), countFont);
                slots.set(2, itemName);
                slots.setWithImage(3, new Integer(price), digitFont);
                sellMenu.addItem(slots);
            }
        }
        
        // 检查 equipCounts（props）
        for (int i = 0; i < GameState.equipCounts.length; i++) {
            if (GameState.equipCounts[i] > 0 && GameDatabase.props[i].price > 0) {
                ownedItems.addFirst(new MenuEntry((byte) 1, i, GameDatabase.props[i].price * priceScale / 100));
                
                ImageSlots slots = new ImageSlots(sellMenu.columnCount);
                Image itemImg = ImageBank.getImage(4, GameDatabase.props[i].icon);
                String itemName = GameDatabase.props[i].name;
                int price = GameDatabase.props[i].price * priceScale / 100;
                
                slots.set(0, itemImg);
                slots.setWithImage(1, new Integer(GameState.equipCounts[i]), countFont);
                slots.set(2, itemName);
                slots.setWithImage(3, new Integer(price), digitFont);
                sellMenu.addItem(slots);
            }
        }
    }

    public final void setState(int state) {
    }

    public final void update() {
        // 背景音乐
        if (GameState.musicOn) {
            GameState.sound.setVolume(GameState.sound.volume);
        } else {
            GameState.sound.stop();
        }
        
        // While a message box is open it receives the update, and the shop ignores keys.
        if (GameState.messageVisible) {
            GameState.messageBox.update();
        } else {
            this.scrollOffset -= 2;
            
            // 退出
            if (KeyState.consumePressed(65536)) {
                // Clears the map flag and the shared background image, then hands control back to
                // the host screen; the return skips every later key check this frame.
                GameState.shopOpen = false;
                FrameData2.image = null;
                GameCanvas.setScene(this.host);
                return;
            }
            
            // 切换到购买模式
            if (KeyState.consumePressed(4112)) {
                // mode changes first so that the following drawPanel call swaps activeItems and
                // currentMenu to the chosen side before its entry is read.
                this.mode = 0;
                this.currentMenu.reset();
                drawPanel(panelGraphics);
                
                // An empty side shows a fixed notice instead of a description and returns before
                // the remaining keys are checked.
                if (activeItems.size() <= 0) {
                    this.description = "无道具";
                    return;
                }
                
                MenuEntry entry = (MenuEntry) activeItems.get(this.currentMenu.selectedIndex);
                this.description = describe(entry.id, entry.type);
            }
            
            // 切换到出售模式
            if (KeyState.consumePressed(8256)) {
                this.mode = 1;
                this.currentMenu.reset();
                drawPanel(panelGraphics);
                
                if (activeItems.size() <= 0) {
                    this.description = "无道具";
                    return;
                }
                
                MenuEntry entry = (MenuEntry) activeItems.get(this.currentMenu.selectedIndex);
                this.description = describe(entry.id, entry.type);
            }
            
            // 确认操作
            if (KeyState.consumePressed(49184)) {
                drawPanel(panelGraphics);
                
                if (activeItems.size() <= 0) {
                    this.description = "无道具";
                    return;
                }
                
                MenuEntry entry = (MenuEntry) activeItems.get(this.currentMenu.selectedIndex);
                byte type = entry.type;
                int id = entry.id;
                int price = entry.price;
                // Only buying checks money; selling always succeeds and adds the price, so 500
                // gold plus a sale at 100 gives 600.
                boolean isBuying = (this.mode == 0);
                
                // 判断金钱是否足够
                if (isBuying && GameState.gold < price) {
                    // Not having enough money opens a message box and still rebuilds and repaints
                    // the sell side, leaving money and counts unchanged.
                    GameState.messageVisible = true;
                    GameState.messageBox = new MessageBox("你没有足够的金钱");
                    populateItems();
                    drawPanel(panelGraphics);
                    // 继续执行，不return
                } else {
                    // 修改金钱
                    GameState.gold += isBuying ? -price : price;
                    
                    // 修改物品数量
                    switch (type) {
                        case 0:  // itemCounts（商品）
                            // Counts change by one per confirm, so buying a goods item with count
                            // 0 makes it 1 and lets populateItems list it for sale.
                            GameState.itemCounts[id] += isBuying ? 1 : -1;
                            break;
                        case 1:  // equipCounts（道具）
                            GameState.equipCounts[id] += isBuying ? 1 : -1;
                            break;
                    }
                    
                    // 显示提示
                    GameState.messageVisible = true;
                    // Setting messageVisible makes later frames send input to this message box instead
                    // of the shop.
                    GameState.messageBox = new MessageBox("你" + (isBuying ? "购买" : "卖出") + 
                            "了/C[00FF00]" + (type == 0 ? GameDatabase.goods[id].name : GameDatabase.props[id].name));
                    
                    // 重新填充物品列表
                    populateItems();
                    // Repainting after populateItems shows the new counts and rows, since the sell
                    // menu object was just replaced.
                    drawPanel(panelGraphics);
                }
            }
            
            // 上一项
            if (KeyState.consumePressed(1028)) {
                drawPanel(panelGraphics);
                
                if (activeItems.size() <= 0) {
                    return;
                }
                
                this.currentMenu.selectPrevious();
                MenuEntry entry = (MenuEntry) activeItems.get(this.currentMenu.selectedIndex);
                this.description = describe(entry.id, entry.type);
                drawPanel(panelGraphics);
            }
            
            // 下一项
            if (KeyState.consumePressed(2304)) {
                if (activeItems.size() <= 0) {
                    return;
                }
                
                // Moving changes currentMenu.selectedIndex, so the entry and its description are
                // read again afterwards.
                this.currentMenu.selectNext();
                MenuEntry entry = (MenuEntry) activeItems.get(this.currentMenu.selectedIndex);
                this.description = describe(entry.id, entry.type);
                drawPanel(panelGraphics);
            }
        }
    }
    
    // 获取描述信息
    private static String describe(int id, byte type) {
        // Types 0 and 1 read the goods and props tables; any other type gives an empty string.
        switch (type) {
            case 0:
                return GameDatabase.goods[id].description;
            case 1:
                return GameDatabase.props[id].description;
            default:
                return "";
        }
    }

    /**
     * Draws back to front; drawPanel must already have painted panelImage, because render only
     * blits it.
     */
    public final void render(Graphics g) {
        g.setFont(Fonts.font);
        g.drawImage(FrameData2.image, 0, 0, 20);
        
        // 绘制金钱图标和数字
        g.setColor(6103808);
        g.fillRect(120, 0, 120, 20);
        PanelDrawer.draw(g, -5, 295, 250, 25);
        
        if (this.mode == 1) {
            // Shift binds after subtraction, so with the 160 by 126 panel this is x 40 and y 97 +
            // 3 = 100. The inactive tab icon is drawn before the panel and 3 pixels low, so the
            // panel overlaps its bottom edge.
            g.drawImage(buyIcon, 240 - panelImage.getWidth() >> 1,
                    (320 - panelImage.getHeight() >> 1) + 3, 36);
        } else {
            g.drawImage(sellIcon, (240 - panelImage.getWidth() >> 1) + 160,
                    (320 - panelImage.getHeight() >> 1) + 3, 40);
        }
        
        g.drawImage(panelImage, 240 - panelImage.getWidth() >> 1,
                320 - panelImage.getHeight() >> 1, 20);
        
        // The active tab icon is drawn after the panel and 2 pixels higher, so it sits on top; the
        // sell icon uses x 200 with a bottom-right anchor.
        if (this.mode == 0) {
            g.drawImage(buyIcon, 240 - panelImage.getWidth() >> 1,
                    (320 - panelImage.getHeight() >> 1) + 1, 36);
        } else {
            g.drawImage(sellIcon, (240 - panelImage.getWidth() >> 1) + 160,
                    (320 - panelImage.getHeight() >> 1) + 1, 40);
        }
        
        g.setColor(16777215);
        g.drawImage(goldFont, 124, 6, 20);
        g.drawString("" + GameState.gold, 236, 18, 40);
        
        String desc = this.description;
        int strWidth = Fonts.font.charsWidth(desc.toCharArray(), 0, desc.length());
        
        if (strWidth <= 240) {
            g.setColor(0);
            g.drawString(desc, 4, 300, 20);
        } else {
            // Wraps the marquee once the first copy has moved past its width plus the 20-pixel
            // gap; a 300-pixel text resets when scrollOffset reaches -322, after 161 updates.
            if (-this.scrollOffset > strWidth + 20) {
                this.scrollOffset = 0;
            }
            
            g.setColor(16777215);
            g.drawString(desc, 4 + this.scrollOffset, 300, 20);
            // A second copy trails by the width plus 20, so the text loops without a blank
            // stretch.
            g.drawString(desc, 4 + this.scrollOffset + strWidth + 20, 300, 20);
        }
        
        if (GameState.messageVisible) {
            // The message box is painted last so it covers the shop.
            GameState.messageBox.paint(g);
        }
        
        g.setColor(16711935);
        long totalMem = Runtime.getRuntime().totalMemory();
        long freeMem = Runtime.getRuntime().freeMemory();
        // Shifting right by 10 converts bytes to kilobytes for the memory readout.
        g.drawString((freeMem >> 10) + "k/" + (totalMem >> 10) + "k[used: " + 
                (totalMem - freeMem >> 10) + "k]", 240, 0, 20);
    }

    private void drawPanel(Graphics g) {
        // Picks the list and menu from mode, so any caller that changed mode or rebuilt the menus
        // must call this before reading activeItems. It then fills the panel frame and paints the
        // rows with a 3-pixel inset.
        this.activeItems = this.mode == 0 ? this.shopItems : this.ownedItems;
        this.currentMenu = this.mode == 0 ? this.buyMenu : this.sellMenu;
        
        g.setFont(Fonts.font);
        PanelDrawer.draw(g, 0, 0, panelImage.getWidth(), panelImage.getHeight());
        this.currentMenu.paint(g, 3, 3);
    }

    /**
     * One row of either list: its kind (0 goods, 1 props), its goods or props id and the price
     * shown in the row.
     */
    private final class MenuEntry {
        private byte type;
        private int id;
        private int price;

        MenuEntry(byte type, int id, int price) {
            this.type = type;
            this.id = id;
            this.price = price;
        }
    }
}
