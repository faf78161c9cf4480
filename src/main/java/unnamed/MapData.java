package unnamed;

/**
 * 由 MapLoader 读入的各数据表。
 */
public final class MapData {
    public short[] anchors;
    public short[] sprites;
    public short[] cells;
    public short[] parts;
    public int[] hitBoxes;
    public int[] links;
    public int[] triggers;
    public int[] events;
    public short[] points;
    /** 组范围：[起始下标, 结束下标]（cells 中），按组索引访问 */
    short[] groupRanges;
    /** 组包围盒：[x, y, w, h]，按组索引访问；空组的 w、h 为 -1 */
    short[] bounds;
    /** 加载时传入的非空图片 */
    Object[] cache;

    protected MapData() {}
}
