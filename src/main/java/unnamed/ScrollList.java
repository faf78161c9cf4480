package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List component implementing a vertically scrolling viewport over
 * an ImageSlots collection.
 *
 * <p>
 * Tracks a cursor and a scroll offset and draws a highlight bar at the
 * cursor row. Each row renders one ImageSlots entry drawn with per-column
 * alignment.
 * </p>
 */
public final class ScrollList {
	/** Data source for displayed item entries. */
	public IntArrayList items = new IntArrayList();

	/** Pixel height of the viewport area. */
	private int viewHeight;

	/** Sum of all column widths. */
	private int totalWidth;
	/** Number of columns per item row. */
	private int columnCount;
	/** Per-column value types (0 text, 1 image, 2 number) passed to each item when it is drawn. */
	private int[] columnTypes;
	/** Column widths in pixels. */
	private int[] columnWidths;
	/** Alignment flags per column. */
	private int[] columnFlags;

	/** Pixel height of each item row. */
	public int rowHeight;
	/** Currently selected row index. */
	public int cursor;
	/** Viewport scroll offset from the top. */
	public int scrollOffset;
	/** Maximum visible rows before scrolling is needed. */
	public int pageSize;
	/**
	 * Constructs a scroll list with the given viewport dimensions.
	 *
	 * @param width  Viewport width in pixels (unused).
	 * @param height Viewport height in pixels (used for page size calculation).
	 */
	public ScrollList(final int width, final int height) {
		this.viewHeight = height;
	}

	/**
	 * Sets the per-column types passed to each item when drawn; the array
	 * length sets the column count.
	 *
	 * @param types Array of types per column.
	 */
	public final void setColumnTypes(final int[] types) {
		this.columnTypes = types;
		this.columnCount = types.length;
	}

	/**
	 * Sets the widths for each column.
	 * <p>
	 * The sum of the widths is stored as well.
	 * </p>
	 *
	 * @param widths Array of widths per column.
	 */
	public final void setItemWidths(final int[] widths) {
		this.columnWidths = widths;
		int widthSum = 0;

		for (int i = 0; i < this.columnWidths.length; ++i) {
			widthSum += this.columnWidths[i];
		}

		this.totalWidth = widthSum;
	}

	/**
	 * Sets the alignment direction flags for each column.
	 *
	 * @param flags Array of alignment direction bits per column.
	 */
	public final void setItemFlags(final int[] flags) {
		this.columnFlags = flags;
	}

	/**
	 * Sets the pixel height of each data row.
	 * <p>
	 * Automatically recalculates {@link #pageSize} based on the
	 * viewport height.
	 * </p>
	 *
	 * @param height Row height in pixels.
	 */
	public final void setRowHeight(final int height) {
		this.rowHeight = height;
		this.pageSize = this.viewHeight / this.rowHeight;
	}

	/**
	 * Appends an ImageSlots item to the end of the list.
	 *
	 * @param item Item to add.
	 */
	public final void addItem(final ImageSlots item) {
		this.items.add(item);
	}

	/** Moves the cursor up by one row, auto-scrolling if needed. */
	public final void scrollUp() {
		this.cursor -= this.cursor > 0 ? 1 : 0;
		this.scrollOffset = this.cursor < this.scrollOffset ? this.cursor : this.scrollOffset;
	}

	/** Moves the cursor down by one row, auto-scrolling if needed. */
	public final void scrollDown() {
		this.cursor += this.cursor < this.items.size() - 1 ? 1 : 0;
		this.scrollOffset = this.cursor > this.scrollOffset + this.pageSize - 1 ? this.cursor - this.pageSize + 1 : this.scrollOffset;
	}

	/**
	 * Renders the visible portion of the list with highlight.
	 *
	 * <p>
	 * Only items from scrollOffset to scrollOffset + pageSize
	 * are drawn. The highlight bar tracks the cursor position.
	 * </p>
	 *
	 * @param g          Graphics context for drawing.
	 * @param x          Left edge of the list area (currently unused).
	 * @param y          Top offset added to each item row.
	 * @param background Image used for the row highlight bar.
	 */
	public final void render(final Graphics g, final int x, final int y, final Image background) {
		int drawCount = this.items.size() < this.pageSize ? this.items.size() : this.pageSize;
		if (drawCount <= 0) {
			return;
		}

		drawBackground(g, 110, y + 5 + (this.cursor - this.scrollOffset) * this.rowHeight, background);
		g.setColor(0);

		for (int i = 0; i < drawCount; ++i) {
			this.drawItems(g, (ImageSlots) this.items.get(i + this.scrollOffset), 110, y + this.rowHeight * i);
		}

	}

	/**
	 * Draws all columns for a single ImageSlots item.
	 *
	 * <p>
	 * Columns are laid out left to right by their widths. Each column is
	 * aligned within its cell using the given flags.
	 * </p>
	 *
	 * @param g    Graphics context for drawing.
	 * @param item Item to render.
	 * @param startX Horizontal start position of the full row.
	 * @param startY Vertical start position of this row.
	 */
	public final void drawItems(final Graphics g, final ImageSlots item, int startX, final int startY) {
		for (int i = 0; i < this.columnCount; ++i) {
			int columnWidth = this.columnWidths[i];

			int alignDir;
			int drawX;
			int drawY;
			if ((alignDir = this.columnFlags[i] & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == Graphics.HCENTER) {
				drawX = startX + columnWidth / 2;
			} else if (alignDir == Graphics.RIGHT) {
				drawX = startX + columnWidth;
			} else {
				drawX = startX;
			}

			if ((alignDir = this.columnFlags[i] & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) == Graphics.VCENTER) {
				drawY = startY + this.rowHeight / 2;
			} else if (alignDir == Graphics.BOTTOM) {
				drawY = startY + this.rowHeight;
			} else {
				drawY = startY;
			}

			startX += this.columnWidths[i];
			item.draw(g, i, this.columnTypes[i], drawX, drawY, this.columnFlags[i]);
		}

	}

	/** Draws the row highlight background image. */
	private static void drawBackground(final Graphics g, final int x, final int y, final Image background) {
		g.drawImage(background, x, y, 20);
	}

	/**
	 * Draws only the highlight bar at the cursor row, measured from a fixed
	 * top of 209.
	 *
	 * @param g          Graphics context for drawing.
	 * @param x          Unused horizontal start of the list.
	 * @param y          Unused vertical start of the list.
	 * @param background Highlight image.
	 * @return The number of items currently visible.
	 */
	public final int drawScrollHint(final Graphics g, final int x, final int y, final Image background) {
		int drawCount = this.items.size() < this.pageSize ? this.items.size() : this.pageSize;
		if (drawCount <= 0) {
			return 0;
		}

		drawBackground(g, 110, 209 + (this.cursor - this.scrollOffset) * this.rowHeight, background);
		return drawCount;
	}

}
