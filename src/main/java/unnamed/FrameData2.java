/*
 * Shop stock that event command 39 fills and FadeScene reads through FadeScene.config: the sell
 * percentage and, per entry, its kind (0 goods, 1 props), its goods or props id and its price.
 * image is the map snapshot that Loading takes before the shop opens and the shop draws behind
 * itself.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameData2 {
    public static Image image;
    /**
     * Percentage of the base price paid for a sold item.
     */
    public int sellPercent;
    public byte[] kinds;
    public int[] itemIds;
    public int[] prices;
}
