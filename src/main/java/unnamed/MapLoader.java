/*
 * Reads a fixed sequence of tables from a binary stream into a new MapData, then works out one
 * bounding box per cell group from the cell and part tables. The stream is read strictly in order
 * and is closed whether reading succeeds or fails. The boxes are computed afterwards from the
 * local arrays. Any exception, checked or not, leaves load through sneakyThrow, so a caller never
 * receives a partly filled MapData.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 数据加载器：从 DataInputStream 读取各数据表（读完即关闭流），并计算每组的包围盒。
 */
public final class MapLoader {
    /**
     * tileImages is indexed by every image number read from the stream, so it must hold at least
     * that many entries; null entries are skipped and the rest are collected into cache.
     */
    public static MapData load(DataInputStream data, Image[] tileImages) {
        try {
            IntArrayList images = new IntArrayList();
            MapData map = new MapData();
            short[] cellData;
            short[] groupIndex;
            short[] partData;
            try {
                // The leading short and string are read only to advance the stream and are not
                // kept.
                data.readShort();
                data.readUTF();

                // 锚点
                byte anchorCount = data.readByte();
                // Each anchor is two shorts, so the array holds twice the byte count; a negative
                // count makes the allocation throw.
                short[] anchors = new short[anchorCount << 1];
                for (int i = 0; i < anchorCount; i++) {
                    anchors[i * 2] = data.readShort();
                    anchors[i * 2 + 1] = data.readShort();
                }
                map.anchors = anchors;

                // Sprite 数据
                short spriteCount = data.readShort();
                // Four entries per sprite; the second is read as a single byte and widened to
                // short.
                short[] sprites = new short[spriteCount << 2];
                for (int i = 0; i < spriteCount; i++) {
                    sprites[i * 4] = data.readShort();
                    sprites[i * 4 + 1] = data.readByte();
                    sprites[i * 4 + 2] = data.readShort();
                    sprites[i * 4 + 3] = data.readShort();
                }
                map.sprites = sprites;
                // CELL 数据
                short cellCount = data.readShort();
                int cellIdx = 0;
                // cellCount is a total entry count, not a group or frame count: each frame writes
                // four entries, so it must equal four times the frames of all groups, or the
                // writes run past the array.
                cellData = new short[cellCount];
                short groupCount = data.readShort();
                short cellOffset = 0;
                groupIndex = new short[groupCount << 1];
                for (int gi = 0; gi < groupCount; gi++) {
                    // Per group, groupRanges keeps the first cell entry and the last one
                    // inclusive; a group with no frames gets an end one below its start, which the
                    // box pass treats as empty.
                    groupIndex[gi * 2] = cellOffset;
                    short frameCount = data.readShort();
                    for (int fi = 0; fi < frameCount; fi++) {
                        // The index juggling writes entries cellOffset to cellOffset+3 in order
                        // (part index, x, y, then a flag byte) and leaves cellOffset at the next
                        // frame's start.
                        cellIdx = cellOffset + 1;
                        cellData[cellOffset] = data.readShort();
                        int next = cellIdx + 1;
                        cellData[cellIdx] = data.readShort();
                        cellIdx = next + 1;
                        cellData[next] = data.readShort();
                        cellOffset = (short) (cellIdx + 1);
                        cellData[cellIdx] = data.readByte();
                    }
                    groupIndex[gi * 2 + 1] = (short) (cellOffset - 1);
                }
                map.groupRanges = groupIndex;
                map.cells = cellData;

                // Parts 数据
                short partCount = data.readShort();
                byte imageCount = data.readByte();
                // Parts use the same four-short layout as cells, and partCount is the total over
                // all images, read before the per-image counts.
                partData = new short[partCount << 2];
                cellOffset = 0;
                short[] imageOffsets = new short[imageCount];
                short partTotal = 0;
                for (int ii = 0; ii < imageCount; ii++) {
                    imageOffsets[ii] = partTotal;
                    short partsInImage = data.readShort();
                    // Entries 2 and 3 of each part are later added to a cell's x and y as its
                    // width and height.
                    for (int pi = 0; pi < partsInImage; pi++) {
                        cellIdx = cellOffset + 1;
                        partData[cellOffset] = data.readShort();
                        int next = cellIdx + 1;
                        partData[cellIdx] = data.readShort();
                        cellIdx = next + 1;
                        partData[next] = data.readShort();
                        cellOffset = (short) (cellIdx + 1);
                        partData[cellIdx] = data.readShort();
                    }
                    partTotal += partsInImage;
                    // Only non-null images are collected, so cache can be shorter than the image
                    // count and its positions need not match image numbers.
                    if (tileImages[ii] != null) {
                        images.addFirst(tileImages[ii]);
                    }
                }
                map.parts = partData;

                // 碰撞盒
                short hitCount = data.readShort();
                int[] hits = new int[hitCount * 5];
                for (int i = 0; i < hitCount; i++) {
                    hits[i * 5] = data.readShort();
                    hits[i * 5 + 1] = data.readShort();
                    hits[i * 5 + 2] = data.readShort();
                    hits[i * 5 + 3] = data.readShort();
                    hits[i * 5 + 4] = data.readInt();
                }
                map.hitBoxes = hits;

                // 连接
                short linkCount = data.readShort();
                int[] links = new int[linkCount * 3];
                for (int i = 0; i < linkCount; i++) {
                    links[i * 3] = data.readShort();
                    links[i * 3 + 1] = data.readShort();
                    links[i * 3 + 2] = data.readInt();
                }
                map.links = links;

                // 触发
                short trigCount = data.readShort();
                int[] trigs = new int[trigCount * 3];
                for (int i = 0; i < trigCount; i++) {
                    trigs[i * 3] = data.readShort();
                    trigs[i * 3 + 1] = data.readShort();
                    trigs[i * 3 + 2] = data.readInt();
                }
                map.triggers = trigs;

                // 事件
                short evtCount = data.readShort();
                int[] evts = new int[evtCount * 5];
                for (int i = 0; i < evtCount; i++) {
                    evts[i * 5] = data.readShort();
                    evts[i * 5 + 1] = data.readShort();
                    evts[i * 5 + 2] = data.readShort();
                    evts[i * 5 + 3] = data.readShort();
                    evts[i * 5 + 4] = data.readInt();
                }
                map.events = evts;

                // 点位
                short ptCount = data.readShort();
                short[] ptsArr = new short[ptCount << 1];
                for (int i = 0; i < ptCount; i++) {
                    ptsArr[i * 2] = data.readShort();
                    ptsArr[i * 2 + 1] = data.readShort();
                }
                map.points = ptsArr;
            } catch (Exception e) {
                throw e;
            } finally {
                // The finally block releases the stream on both success and failure; the box pass
                // below needs only the arrays already read.
                data.close();
            }

            // 计算每组的包围盒（跳过标志位 1 置位的 cell）
            int groupTotal = groupIndex.length >> 1;
            short[] boxes = new short[groupTotal << 2];
            for (int i = 0; i < groupTotal; i++) {
                boolean first = true;
                short minX = 0, minY = 0, maxX = 0, maxY = 0;
                short start = groupIndex[i << 1];
                short end = groupIndex[(i << 1) + 1];
                if (end > start) {
                    // End minus start plus one is the entry count, and shifting right by two gives
                    // frames: a group with start 8 and end 15 has 8 entries, so 2 frames.
                    int frameCount = end - start + 1 >> 2;
                    for (int fi = 0; fi < frameCount; fi++) {
                        // Frames whose flag byte has bit 0 set are left out; if every frame is
                        // flagged, first stays true and the box is stored as 0,0,0,0.
                        if ((cellData[(fi << 2) + start + 3] & 1) == 0) {
                            int pIdx = cellData[(fi << 2) + start];
                            int cx = cellData[(fi << 2) + start + 1];
                            int cy = cellData[(fi << 2) + start + 2];
                            // Right and bottom are truncated to 16 bits. Example: a cell at
                            // (10,20) with a 30x40 part and one at (-5,0) with a 10x10 part give
                            // min (-5,0) and max (40,60), stored as [-5,0,45,60].
                            int right = (short) (cx + partData[(pIdx << 2) + 2]);
                            int bottom = (short) (cy + partData[(pIdx << 2) + 3]);
                            if (first) {
                                minX = (short) cx;
                                minY = (short) cy;
                                maxX = (short) right;
                                maxY = (short) bottom;
                                first = false;
                            } else {
                                if (cx < minX) minX = (short) cx;
                                if (cy < minY) minY = (short) cy;
                                if (right > maxX) maxX = (short) right;
                                if (bottom > maxY) maxY = (short) bottom;
                            }
                        }
                    }
                    int offset = i << 2;
                    boxes[offset] = minX;
                    boxes[offset + 1] = minY;
                    boxes[offset + 2] = (short) (maxX - minX);
                    boxes[offset + 3] = (short) (maxY - minY);
                } else {
                    // Empty groups keep x and y at zero and get width and height -1, which sets
                    // them apart from a zero-size box.
                    boxes[(i << 2) + 2] = -1;
                    boxes[(i << 2) + 3] = -1;
                }
            }
            map.cache = images.toArray();
            map.bounds = boxes;
            return map;
        } catch (Throwable thrown) {
            // The throw before the call only lets the method end without a return; sneakyThrow
            // itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    /** 不声明地重新抛出受检异常 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at run time, and the original throwable,
        // checked or not, propagates unchanged and unwrapped.
        throw (T) thrown;
    }
}
