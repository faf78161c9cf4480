/*
 * Shows a text box that types its text one character at a time into an offscreen image and splits
 * it into pages when the box is full. The constructor reads the public static settings (rows,
 * alignment, custom bounds, icon, label) once to lay out the frame, then parseText strips the
 * markup into chars plus colour and delay marks. update runs each tick to advance the character
 * index through wrapLine and to read keys, while paint draws the current character into the buffer
 * and copies the buffer to the screen. GameState.softkeyMode and GameState.choiceMode switch the box
 * into a two-choice mode or a row-selection mode, and resetResources ends it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {
    /**
     * Row count for boxes built with the one-argument constructor; the content height is rows
     * times the font height.
     */
    public static int defaultRows;
    public static int savedCount;
    /**
     * Vertical placement for the default layout: 0 is top, 1 is centred, 2 is bottom; any other
     * value leaves boxY at 0.
     */
    public static byte defaultAlignment;
    public static byte savedAlignment;
    public static boolean drawFrame;
    /**
     * When set, the next box uses customX and customY as the top-left of its content area and
     * customWidth and customHeight as its size, and the frame grows by the padding on every side.
     */
    public static boolean useCustomBounds;
    public static int customX;
    public static int customY;
    public static int customWidth;
    public static int customHeight;
    /**
     * Label and icon are shared by all boxes: they are read when a box is built and when it
     * paints, and resetResources sets them back to null.
     */
    public static String label;
    public static Image icon;
    /**
     * 0, 1 or 2 places both the icon and the label at the left, centre or right of the box.
     */
    public static byte iconAlign;
    /**
     * Ticks since the last character was advanced; update compares it with charDelay.
     */
    private int tickCounter;
    /**
     * Index into chars of the character being typed; wrapLine treats charIndex - 1 as the
     * character just placed.
     */
    private int charIndex;
    private char[] chars;
    /**
     * Rows of {position in chars, RGB colour}, in ascending position because parseText appends
     * them in text order.
     */
    private int[][] colorMarks;
    private int textColor;
    /**
     * Same layout as colorMarks, but each row holds a tick delay for its position.
     */
    private int[][] delayMarks;
    private int charDelay;
    /**
     * Width of one fixed character; wrapLine uses it as the room the next character needs.
     */
    private int charWidth;
    private int lineHeight;
    /**
     * Pen position in pixels inside the buffer, not on the screen.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Offscreen image the size of the content area; text builds up here across frames, so each
     * paint only has to draw the newest character.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private int padding;
    private int alignment;
    private boolean customLayout;
    private int rows;
    private int boxX;
    private int boxY;
    private int contentWidth;
    private int contentHeight;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Set when the buffer is full or the text has ended; typing stops until the confirm key is
     * pressed.
     */
    private boolean pageDone;
    /**
     * Tells the next paint to wipe the buffer before drawing the new page.
     */
    private boolean needsClear;
    /**
     * When set, paint draws every remaining character of the page in one call instead of one
     * character per frame.
     */
    private boolean revealing;
    /**
     * Set once the last character has been laid out; the next confirm press then closes the box.
     */
    private boolean finished;
    /**
     * False until the first update, so the box reads no input and draws no text on the frame in
     * which it appears.
     */
    private boolean started;
    private int iconX;
    private int iconY;
    private int iconAnchor;
    private int labelX;
    private int labelY;
    private int labelWidth;
    private int labelHeight;
    /**
     * While GameState.choiceMode is set, this is the highlighted row, kept between 0 and rows - 1;
     * while paused, it holds the choice: 0 for the left soft key, 1 for the right.
     */
    public int selected;
    /**
     * Soft-key captions, drawn only while GameState.softkeyMode is set.
     */
    public String leftSoftKey;
    public String rightSoftKey;
    private int borderOuterColor;
    private int borderMidColor;
    private int borderInnerColor;
    private int backgroundColor;
    private String text;
    /**
     * Gets pending set when a row is confirmed in dialog mode; only the two-argument
     * constructor sets it.
     */
    private EventInterpreter listener;
    
    /**
     * Defaults: four rows anchored to the bottom of the screen, with the frame drawn and no custom
     * bounds.
     */
    static 
    {
        defaultRows = 4;
        defaultAlignment = 2;
        drawFrame = true;
        useCustomBounds = false;
        customX = 0;
        customY = 0;
        customWidth = 0;
        customHeight = 0;
        iconAlign = 0;
    }
    
    /**
     * Same as the one-argument constructor, plus the listener that dialog mode needs to report a
     * close.
     */
    public MessageBox(final String text, final EventInterpreter listener) {
        this(text);
        this.listener = listener;
    }
    
    /**
     * Lays the box out on a 240 by 320 screen. Example with rows 4 and a 16-pixel font in bottom
     * alignment: the content is 224 by 64, boxY = 320 - 64 - 8 = 248, and the frame runs from y
     * 240 to 320 across the full width.
     */
    public MessageBox(final String text) {
        this.padding = 8;
        this.charDelay = 0;
        this.iconX = this.frameX;
        this.iconY = this.frameY;
        this.iconAnchor = 36;
        this.borderOuterColor = 2296328;
        this.borderMidColor = 15302770;
        this.borderInnerColor = 10368557;
        this.backgroundColor = 15525835;
        this.text = text;
        this.lineHeight = Fonts.font.getHeight();
        this.charWidth = Fonts.font.charWidth('\u658c');
        this.rows = MessageBox.defaultRows;
        this.alignment = MessageBox.defaultAlignment;
        this.customLayout = MessageBox.useCustomBounds;
        if (this.customLayout) {
            this.boxX = MessageBox.customX;
            this.boxY = MessageBox.customY;
            this.contentWidth = MessageBox.customWidth;
            this.contentHeight = MessageBox.customHeight;
            // The frame surrounds the custom content rectangle by padding on every side, so it
            // reaches 8 pixels past the given bounds.
            this.frameX = this.boxX - this.padding;
            this.frameY = this.boxY - this.padding;
            this.frameWidth = this.contentWidth + (this.padding << 1);
            this.frameHeight = this.contentHeight + (this.padding << 1);
        }
        else {
            // The default layout spans the full width; padding 8 on each side leaves 224 pixels
            // for text.
            this.contentWidth = 240 - (this.padding << 1);
            this.contentHeight = this.rows * this.lineHeight;
            this.boxX = this.padding;
            this.frameX = 0;
            this.frameWidth = 240;
            this.frameHeight = this.rows * this.lineHeight + (this.padding << 1);
            switch (this.alignment) {
                case 0: {
                    this.boxY = this.padding;
                    break;
                }
                case 1: {
                    this.boxY = (320 - this.contentHeight) / 2;
                    break;
                }
                case 2: {
                    this.boxY = 320 - this.contentHeight - this.padding;
                    break;
                }
            }
            this.frameY = this.boxY - this.padding;
        }
        // The icon anchors are Graphics BOTTOM combined with LEFT (36), HCENTER (33) or RIGHT
        // (40). The icon therefore sits on the frame's top edge, at the chosen corner or at the
        // centre.
        if (MessageBox.icon != null) {
            this.iconY = this.frameY;
            switch (MessageBox.iconAlign) {
                case 0: {
                    this.iconX = this.frameX;
                    this.iconAnchor = 36;
                    break;
                }
                case 1: {
                    this.iconX = this.frameX + this.frameWidth / 2;
                    this.iconAnchor = 33;
                    break;
                }
                case 2: {
                    this.iconX = this.frameX + this.frameWidth;
                    this.iconAnchor = 40;
                    break;
                }
            }
        }
        // The label tab ends at the top of the content area and rises lineHeight + 4 above it, so
        // it overlaps the frame's top border. Its width adds 8 pixels, so the text, drawn 4 pixels
        // in, has equal margins on both sides.
        if (MessageBox.label != null) {
            this.labelHeight = this.lineHeight + 4;
            this.labelWidth = Fonts.font.stringWidth(MessageBox.label) + 8;
            this.labelY = this.boxY - this.labelHeight;
            switch (MessageBox.iconAlign) {
                case 0: {
                    this.labelX = this.boxX;
                    break;
                }
                case 1: {
                    this.labelX = this.boxX + (this.contentWidth - this.labelWidth) / 2;
                    break;
                }
                case 2: {
                    this.labelX = this.boxX + this.contentWidth - this.labelWidth;
                    break;
                }
            }
        }
        // The buffer starts filled with the background colour so that typed characters match the
        // frame fill.
        this.buffer = GameUtil.createImage(this.contentWidth, this.contentHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setFont(Fonts.font);
        this.bufferGraphics.setColor(this.backgroundColor);
        this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        this.started = false;
        // Initial delay and colour are the defaults. parseText must run before updateColor and
        // updateDelay, which then apply any mark at position 0.
        this.charDelay = GameDatabase.header.defaultCharDelay;
        this.textColor = 3287308;
        this.parseText();
        System.gc();
        this.selected = 0;
        this.updateColor();
        this.updateDelay();
    }
    
    /**
     * Builds a single-row box of exactly width by height content pixels, centred on the screen, and
     * does not compute icon or label positions. Example: width 200 and height 40 give boxX 20, boxY
     * 140, and a frame at 12,132 that is 216 by 56.
     */
    public MessageBox(final String text, final int width, final int height) {
        this.padding = 8;
        this.charDelay = 0;
        this.iconX = this.frameX;
        this.iconY = this.frameY;
        this.iconAnchor = 36;
        this.borderOuterColor = 2296328;
        this.borderMidColor = 15302770;
        this.borderInnerColor = 10368557;
        this.backgroundColor = 15525835;
        this.text = text;
        this.lineHeight = Fonts.font.getHeight();
        this.charWidth = Fonts.font.charWidth('\u658c');
        this.rows = 1;
        this.alignment = MessageBox.defaultAlignment;
        this.customLayout = MessageBox.useCustomBounds;
        this.boxX = (240 - width) / 2;
        this.boxY = (320 - height) / 2;
        this.contentWidth = width;
        this.contentHeight = height;
        this.frameX = this.boxX - this.padding;
        this.frameY = this.boxY - this.padding;
        this.frameWidth = this.contentWidth + (this.padding << 1);
        this.frameHeight = this.contentHeight + (this.padding << 1);
        this.buffer = GameUtil.createImage(this.contentWidth, this.contentHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setFont(Fonts.font);
        this.bufferGraphics.setColor(this.backgroundColor);
        this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        this.started = false;
        this.charDelay = GameDatabase.header.defaultCharDelay;
        this.textColor = 3287308;
        this.parseText();
        System.gc();
        this.selected = 0;
        this.updateColor();
        this.updateDelay();
    }
    
    /**
     * Ends the box. It clears the three GameState mode flags and the shared icon and label so the
     * next box starts plain, and it releases the buffer.
     */
    private void resetResources() {
        GameState.messageVisible = false;
        GameState.choiceMode = false;
        GameState.softkeyMode = false;
        MessageBox.icon = null;
        MessageBox.label = null;
        this.buffer = null;
        this.bufferGraphics = null;
    }
    
    /**
     * Called once per tick and synchronized on the box. In paused mode the two soft keys pick a
     * choice and close the box. In dialog mode a confirm key closes the box and notifies the
     * listener, and the direction keys move the highlight. Otherwise it types the text and turns
     * pages.
     */
    public final synchronized void update() {
        if (this.started) {
            if (GameState.softkeyMode) {
                if (KeyState.consumePressed(32768)) {
                    this.selected = 0;
                    this.resetResources();
                }
                else if (KeyState.consumePressed(65536)) {
                    this.selected = 1;
                    this.resetResources();
                }
            }
            else if (GameState.choiceMode) {
                if (KeyState.consumePressed(49184)) {
                    this.resetResources();
                    // listener must be non-null here, so dialog mode needs the two-argument
                    // constructor.
                    this.listener.pending = true;
                }
                if (KeyState.consumePressed(2304)) {
                    // Clamped at the last row: with rows 4, selected 3 stays 3.
                    this.selected = ((this.selected + 1 == this.rows) ? (this.rows - 1) : (this.selected + 1));
                }
                else if (KeyState.consumePressed(1028)) {
                    this.selected = ((this.selected - 1 < 0) ? 0 : (this.selected - 1));
                }
            }
            else {
                if (!this.pageDone) {
                    this.updateDelay();
                    // A character is advanced every charDelay ticks. With charDelay 3 the counter
                    // runs 1, 2, 3 and the third tick advances; with 0 or 1, every tick advances.
                    ++this.tickCounter;
                    if (this.tickCounter >= this.charDelay) {
                        ++this.charIndex;
                        this.wrapLine();
                        this.tickCounter = 0;
                    }
                    // The colour follows the new index, so paint draws the next character in the
                    // colour of the mark that covers it.
                    this.updateColor();
                }
                // finished is tested first, so this branch consumes the key press only once the
                // text is done. Otherwise the short-circuit leaves the press for the branch below.
                if (this.finished && KeyState.consumePressed(49184)) {
                    this.resetResources();
                }
                if (!this.finished && KeyState.consumePressed(49184)) {
                    // A press while typing reveals the rest of the page at once; a press on a full
                    // page starts the next page on a cleared buffer.
                    if (!this.revealing && !this.pageDone) {
                        this.revealing = true;
                    }
                    if (this.pageDone) {
                        this.pageDone = false;
                        this.needsClear = true;
                        this.revealing = false;
                    }
                }
            }
        }
        else {
            this.started = true;
        }
    }
    
    /**
     * Draws the frame, the text buffer, any mode overlays, the icon and the label, in that order,
     * so later parts cover earlier ones.
     */
    public final void paint(final Graphics graphics) {
        if (MessageBox.drawFrame) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
            graphics.setColor(this.borderOuterColor);
            // drawRect covers width + 1 pixels, so the three borders nest one pixel apart around
            // the filled frame.
            graphics.drawRect(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
            graphics.setColor(this.borderMidColor);
            graphics.drawRect(this.frameX + 1, this.frameY + 1, this.frameWidth - 2, this.frameHeight - 2);
            graphics.setColor(this.borderInnerColor);
            graphics.drawRect(this.frameX + 2, this.frameY + 2, this.frameWidth - 4, this.frameHeight - 4);
        }
        if (this.started) {
            // Dialog and paused modes need the whole text at once, so they force the page to
            // flush.
            if (GameState.choiceMode || GameState.softkeyMode) {
                this.revealing = true;
            }
            if (this.needsClear) {
                this.bufferGraphics.setColor(this.backgroundColor);
                this.bufferGraphics.fillRect(0, 0, this.contentWidth, this.contentHeight);
                this.needsClear = false;
            }
            if (!this.pageDone) {
                if (!this.revealing) {
                    this.bufferGraphics.setColor(this.textColor);
                    // The current character is drawn on every frame until update advances the
                    // index. A newline gets no glyph; wrapLine moves the pen for it instead.
                    if (this.chars[this.charIndex] != '\n') {
                        this.bufferGraphics.drawChar(this.chars[this.charIndex], this.cursorX, this.cursorY, 20);
                    }
                }
                else {
                    // Draws and advances through the page in one call, updating the delay and
                    // colour for each character just as update does, until wrapLine marks the page
                    // or the text done.
                    while (!this.pageDone && this.revealing) {
                        this.bufferGraphics.setColor(this.textColor);
                        if (this.chars[this.charIndex] != '\n') {
                            this.bufferGraphics.drawChar(this.chars[this.charIndex], this.cursorX, this.cursorY, 20);
                        }
                        this.updateDelay();
                        ++this.charIndex;
                        this.wrapLine();
                        this.updateColor();
                    }
                }
            }
            graphics.drawImage(this.buffer, this.boxX, this.boxY, 20);
        }
        if (GameState.choiceMode) {
            graphics.setColor(7612703);
            // Outline around the selected row, starting one pixel left of and above the content.
            graphics.drawRect(this.boxX - 1, this.boxY - 1 + this.selected * this.lineHeight, this.contentWidth, this.lineHeight);
        }
        if (GameState.softkeyMode) {
            graphics.setFont(Fonts.font);
            graphics.setColor(0);
            // Black bars behind the soft-key captions in the bottom corners, each 8 pixels wider
            // and 4 taller than its text. Anchors 36 and 40 place the captions bottom-left and
            // bottom-right.
            graphics.fillRect(0, 320 - this.lineHeight - 4, Fonts.font.stringWidth(this.leftSoftKey) + 8, this.lineHeight + 4);
            graphics.fillRect(240 - Fonts.font.stringWidth(this.rightSoftKey) - 8, 320 - this.lineHeight - 4, Fonts.font.stringWidth(this.rightSoftKey) + 8, this.lineHeight + 4);
            graphics.setColor(16777215);
            graphics.drawString(this.leftSoftKey, 2, 318, 36);
            graphics.drawString(this.rightSoftKey, 238, 318, 40);
        }
        if (MessageBox.icon != null) {
            graphics.drawImage(MessageBox.icon, this.iconX, this.iconY, this.iconAnchor);
        }
        if (MessageBox.label != null) {
            graphics.setFont(Fonts.font);
            graphics.setColor(7612703);
            graphics.fillRect(this.labelX, this.labelY, this.labelWidth, this.labelHeight);
            graphics.setColor(0);
            graphics.drawRect(this.labelX, this.labelY, this.labelWidth - 1, this.labelHeight - 1);
            graphics.setColor(15525835);
            graphics.drawString(MessageBox.label, this.labelX + 4, this.labelY + 2, 20);
        }
    }
    
    /**
     * Called right after charIndex is incremented, so charIndex - 1 is the character just placed.
     * It moves the pen past that character and ends the text when the index reaches the array
     * length. Otherwise it starts a new line after a newline, or when a charWidth-wide character
     * would pass contentWidth: with 224 and 16, a pen at 208 still fits (208 + 16 = 224), but at
     * 209 it wraps.
     */
    private void wrapLine() {
        if (this.charIndex > 0) {
            this.cursorX += Fonts.font.charWidth(this.chars[this.charIndex - 1]);
            if (this.charIndex == this.chars.length) {
                this.finished = true;
                this.pageDone = true;
                return;
            }
        }
        if (this.chars[this.charIndex - 1] == '\n' || this.cursorX + this.charWidth > this.contentWidth) {
            this.cursorY += this.lineHeight;
            this.cursorX = 0;
            // With contentHeight 64 and lineHeight 16 the pen goes 0, 16, 32, 48. The next line at
            // 64 would need room to 80, so the pen returns to the top and the page is full.
            if (this.cursorY + this.lineHeight > this.contentHeight) {
                this.cursorY = 0;
                this.pageDone = true;
            }
        }
    }
    
    // Markup tags have the form /X[...]: C = colour (hex), T = delay, N = role name, E = enemy name, V = value
    private void parseText() {
        // Copies text into stripped, dropping each tag. C and T add a mark at the current length of
        // stripped, so a mark always points past any name already inserted. N, E and V append a role
        // name, an enemy name or an event variable, looked up by the decimal index. Example:
        // "Hi /C[FF0000]Bob" yields "Hi Bob" with one colour mark {3, 0xFF0000}.
        String stripped = "";
        for (int i = 0; i < this.text.length(); ++i) {
            switch (this.text.charAt(i)) {
                case '/': {
                    ++i;
                    switch (this.text.charAt(i)) {
                        case 'C': {
                            // Skips the tag letter and the opening bracket. 93 is ']', and setting
                            // i to its index lets the loop's ++i resume after the tag. Every tag
                            // must be closed; otherwise indexOf returns -1 and substring throws.
                            i += 2;
                            final int end = this.text.indexOf(93, i);
                            final String value = this.text.substring(i, end);
                            i = end;
                            // The array grows by one row per mark, copying the old rows, so marks
                            // stay in text order.
                            if (this.colorMarks == null) {
                                (this.colorMarks = new int[1][2])[0][0] = stripped.length();
                                this.colorMarks[0][1] = Integer.parseInt(value, 16);
                                break;
                            }
                            final int[][] grown = new int[this.colorMarks.length + 1][2];
                            System.arraycopy(this.colorMarks, 0, grown, 0, this.colorMarks.length);
                            grown[this.colorMarks.length][0] = stripped.length();
                            grown[this.colorMarks.length][1] = Integer.parseInt(value, 16);
                            this.colorMarks = grown;
                            break;
                        }
                        case 'T': {
                            i += 2;
                            final int end = this.text.indexOf(93, i);
                            final String value = this.text.substring(i, end);
                            i = end;
                            if (this.delayMarks == null) {
                                (this.delayMarks = new int[1][2])[0][0] = stripped.length();
                                this.delayMarks[0][1] = Integer.parseInt(value);
                                break;
                            }
                            final int[][] grown = new int[this.delayMarks.length + 1][2];
                            System.arraycopy(this.delayMarks, 0, grown, 0, this.delayMarks.length);
                            grown[this.delayMarks.length][0] = stripped.length();
                            grown[this.delayMarks.length][1] = Integer.parseInt(value);
                            this.delayMarks = grown;
                            break;
                        }
                        case 'N': {
                            i += 2;
                            final int end = this.text.indexOf(93, i);
                            final String value = this.text.substring(i, end);
                            i = end;
                            stripped = new StringBuffer().append(stripped).append(GameDatabase.roles[Integer.parseInt(value)].name).toString();
                            break;
                        }
                        case 'E': {
                            i += 2;
                            final int end = this.text.indexOf(93, i);
                            final String value = this.text.substring(i, end);
                            i = end;
                            stripped = new StringBuffer().append(stripped).append(GameDatabase.enemies[Integer.parseInt(value)].name).toString();
                            break;
                        }
                        case 'V': {
                            i += 2;
                            final int end = this.text.indexOf(93, i);
                            final String value = this.text.substring(i, end);
                            i = end;
                            stripped = new StringBuffer().append(stripped).append(GameState.variables[Integer.parseInt(value)]).toString();
                            break;
                        }
                    }
                    // A tag letter not listed above drops both the slash and the letter and keeps
                    // whatever follows.
                    break;
                }
                default: {
                    stripped = new StringBuffer().append(stripped).append(this.text.charAt(i)).toString();
                    break;
                }
            }
        }
        this.chars = stripped.toCharArray();
    }
    
    /**
     * Sets textColor from the last colour mark at or before charIndex, or the default colour
     * before the first mark. Example with marks at 3 and 6: index 2 gives the default, 4 gives the
     * first mark's colour, and 7 gives the second's. With no marks the colour is left unchanged.
     */
    private void updateColor() {
        if (this.colorMarks != null) {
            for (int i = 0; i < this.colorMarks.length; ++i) {
                if (this.charIndex < this.colorMarks[i][0]) {
                    if (i == 0) {
                        this.textColor = 3287308;
                        return;
                    }
                    this.textColor = this.colorMarks[i - 1][1];
                    return;
                }
                else {
                    if (this.charIndex >= this.colorMarks[i][0] && i == this.colorMarks.length - 1) {
                        this.textColor = this.colorMarks[i][1];
                        return;
                    }
                    continue;
                }
            }
        }
    }
    
    /**
     * Picks charDelay the same way from delayMarks, falling back to the header default before the
     * first mark.
     */
    private void updateDelay() {
        if (this.delayMarks != null) {
            for (int i = 0; i < this.delayMarks.length; ++i) {
                if (this.charIndex < this.delayMarks[i][0]) {
                    if (i == 0) {
                        this.charDelay = GameDatabase.header.defaultCharDelay;
                        return;
                    }
                    this.charDelay = this.delayMarks[i - 1][1];
                    return;
                }
                else {
                    if (this.charIndex >= this.delayMarks[i][0] && i == this.delayMarks.length - 1) {
                        this.charDelay = this.delayMarks[i][1];
                        return;
                    }
                    continue;
                }
            }
        }
    }
    
    /**
     * True once wrapLine has laid out the last character; the box stays up until a confirm press
     * calls resetResources.
     */
    public final boolean isFinished() {
        return this.finished;
    }
}
