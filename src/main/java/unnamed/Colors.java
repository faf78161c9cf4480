/*
 * Static text-drawing helpers for a 240 by 320 screen, plus a two-entry color table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Colors {
    public static final int[] COLORS = {0xFFFFFF, 0xFF9000};
    
    public static void drawTwoTexts(Graphics g, String text1, String text2, int color,
            int x1, int y1, int x2, int y2, int anchor1, int anchor2) {
        g.setColor(color);
        // 绘制第一段文字
        g.drawString(text1, x1, y1, anchor1);
        // 绘制第二段文字
        g.drawString(text2, x2, y2, anchor2);
    }
    
    /**
     * Draws two labels along the bottom edge, anchored bottom-left at x 2 and bottom-right at x
     * 238.
     */
    public static void drawLabels(Graphics g, String leftLabel, String rightLabel, int color) {
        g.setColor(color);
        // 左标签（底部左侧）
        g.drawString(leftLabel, 2, 318, 36);
        // 右标签（底部右侧）
        g.drawString(rightLabel, 238, 318, 40);
    }
}
