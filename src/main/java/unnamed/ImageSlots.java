package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 多格式绘制辅助类。
 *
 * <p>存储多种类型的渲染对象（字符串、Image、Integer），
 * 提供统一的 {@link #draw} 方法根据类型分发渲染。</p>
 */
public final class ImageSlots {
    /** 多类型渲染对象数组 */
    private Object[] values;
    /** 数字用的字形图；为 null 时数字按文字绘制 */
    private Image[] images;

    /** 创建指定容量的 ImageSlots */
    public ImageSlots(int capacity) {
        this.values = new Object[capacity];
        this.images = new Image[capacity];
    }

    /** 设置渲染对象 */
    public final void set(int index, Object value) {
        this.values[index] = value;
        this.images[index] = null;
    }

    /** 设置渲染对象及关联图片 */
    public final void setWithImage(int index, Object value, Image img) {
        this.values[index] = value;
        this.images[index] = img;
    }

    /**
     * 绘制指定索引的渲染对象。
     *
     * @param g      Graphics
     * @param index  对象索引
     * @param type   0=String, 1=Image, 2=Integer (数字)
     * @param x      绘制 X 坐标
     * @param y      绘制 Y 坐标
     * @param anchor 锚点
     */
    final void draw(Graphics g, int index, int type, int x, int y, int anchor) {
        switch (type) {
            case 0:
                g.drawString((String) values[index], x, y, anchor);
                return;
            case 1:
                g.drawImage((Image) values[index], x, y, anchor);
                return;
            case 2:
                if (images[index] == null) {
                    g.drawString(String.valueOf((Integer) values[index]), x, y, anchor);
                } else {
                    GameUtil.drawNumber(g, images[index], ((Integer) values[index]).intValue(), x, y, anchor, 0);
                }
                return;
        }
    }
}
