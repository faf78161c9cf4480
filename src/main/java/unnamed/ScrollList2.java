/*
 * Scrollable multi-column list of ImageSlots rows. selectPrevious and selectNext move
 * selectedIndex and adjust firstVisible so the selection stays on screen. paint draws the
 * highlight bar, a scrollbar when there are more items than visibleRows, and then asks each
 * visible item to draw every column at its aligned anchor point. The column count is
 * columnTypes.length, so colWidths and alignments must be at least that long.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList2 {

    private IntArrayList items = new IntArrayList();

    public int columnCount;

    private int height;

    private int rowHeight;

    private int contentWidth;

    private int visibleRows;

    private int[] columnTypes;

    private int[] colWidths;

    private int[] alignments;

    private int firstVisible;

    public int selectedIndex;

    public ScrollList2(int width, int height, int rowHeight, int[] columnTypes,
                int[] colWidths, int[] alignments) {
        this.height = height;

        this.rowHeight = rowHeight;

        // Integer division, so height 100 with rowHeight 18 gives 5 rows. A rowHeight of 0 throws.
        this.visibleRows = this.height / this.rowHeight;

        this.columnTypes = columnTypes;

        columnCount = this.columnTypes.length;

        this.setColumnWidths(colWidths);

        this.alignments = alignments;
    }

    /**
     * contentWidth is the total of the column widths, for example {40,30,30} gives 100. It is used
     * as the highlight width and as the x offset of the scrollbar.
     */
    private void setColumnWidths(int[] colWidths) {
        this.colWidths = colWidths;
        int widthSum = 0;
        for (int i = 0; i < this.colWidths.length; ++i) {
            widthSum += this.colWidths[i];
        }
        contentWidth = widthSum;
    }

    public final void addItem(ImageSlots item) {
        items.addFirst(item);
    }

    public final void reset() {
        firstVisible = 0;
        selectedIndex = 0;
    }

    /**
     * Stops at index 0. The window scrolls up only when the selection moves above firstVisible.
     */
    public final void selectPrevious() {
        selectedIndex -= (selectedIndex > 0) ? 1 : 0;
        firstVisible = (selectedIndex < firstVisible) ?
            selectedIndex :
            firstVisible;
    }

    /**
     * Stops at the last item. Past the first page the window is recomputed so the selection sits
     * on the bottom row; for example, visibleRows 5 and selectedIndex 7 give firstVisible 3.
     * Otherwise firstVisible goes back to 0.
     */
    public final void selectNext() {
        selectedIndex += (selectedIndex < items.size() - 1) ? 1 : 0;
        firstVisible = (selectedIndex > (visibleRows - 1)) ?
            (selectedIndex - visibleRows + 1) :
            0;
    }

    public final void paint(Graphics g, int xOff, int yOff) {
        // Draws min(item count, visibleRows) rows starting at firstVisible, and draws nothing for
        // an empty list.
        int currentItemCount = ((items.size() < visibleRows) ?
            items.size() :
            visibleRows);
        if (currentItemCount <= 0) {
            return;
        }
        int selectionY = yOff + ((selectedIndex - firstVisible) * rowHeight);
        g.setColor(0x00D66416);
        g.fillRect(xOff, selectionY, contentWidth, rowHeight);
        if (items.size() > visibleRows) {
            int scrollbarX = xOff + contentWidth; // Draw to the right of the list area.
            int scrollbarY = yOff;
            int scrollbarWidth = 4;
            int scrollbarHeight = rowHeight * visibleRows;
            g.setColor(0x00000000);
            g.fillRect(scrollbarX, scrollbarY, scrollbarWidth,
                    scrollbarHeight);
            g.setColor(0x00FFFFFF);
            g.fillRect(scrollbarX + 1, scrollbarY, scrollbarWidth - 2,
                    scrollbarHeight);
            // The thumb is proportional to the list. For example, 5 visible rows of 10 items on a
            // 90-pixel track give a 45-pixel thumb, and firstVisible 3 puts it 27 pixels down.
            int barHeight = scrollbarHeight * visibleRows / items.size();
            int barY = scrollbarY + (scrollbarHeight * firstVisible / items.size());
            g.setColor(0x00914110);
            g.fillRect(scrollbarX, barY, scrollbarWidth, barHeight);

        }
        g.setColor(0x00000000);
        for (int i = 0; i < currentItemCount; ++i) {
            ImageSlots item = (ImageSlots) items.get(i + firstVisible);
            int itemY = yOff + (rowHeight * i);
            int cellX = xOff;
            for (int j = 0; j < columnCount; ++j) {
                int cellWidth = colWidths[j];
                int halfWidth = cellWidth / 2;
                int horizontalAnchor = (alignments[j] &
                    (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER));
                // The anchor x is the cell's middle for HCENTER, its right edge for RIGHT, and its
                // left edge otherwise. The y anchor is chosen the same way below.
                int cellHorizontalAnchor = (horizontalAnchor == Graphics.HCENTER) ?
                    (cellX + halfWidth) :
                    ((horizontalAnchor == Graphics.RIGHT) ?
                        (cellX + cellWidth) :
                        cellX);
                int cellHeight = rowHeight;
                int halfHeight = cellHeight / 2;
                int verticalAnchor = (alignments[j] &
                    (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER));
                int cellVerticalAnchor = (verticalAnchor == Graphics.VCENTER) ?
                    (itemY + halfHeight) :
                    ((verticalAnchor == Graphics.BOTTOM) ?
                        (itemY + cellHeight) :
                        itemY);

                // cellX moves on before draw, but both anchors for this cell were already computed
                // from the old value.
                cellX += colWidths[j]; // Advance to the next column.
                item.draw(g, j, columnTypes[j], cellHorizontalAnchor,
                        cellVerticalAnchor, alignments[j]);
            }
        }
    }
}
