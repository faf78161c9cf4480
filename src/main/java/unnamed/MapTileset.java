/*
 * Builds a map layer from a cell: it either reads a tile grid and pre-renders it into a wrapping
 * cache image, or just takes dimensions from the cell, and it can also load a full background
 * image. After construction, callers set scrollX and scrollY, call scroll() to bring the cache up
 * to date, then call paint() to draw it. The cache wraps, so map tile (c, r) always sits at cache
 * cell (c mod cacheCols, r mod cacheRows). Because of that, scroll() repaints only the columns and
 * rows that crossed into view, and paint() places up to four copies to fill the screen.
 * GameState.offsetX/offsetY and the static tile size are shared with other code.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapTileset {

	/**
	 * Drawn behind the tiles at the scrolled position; loaded only when the cell has an overlay.
	 */
	private Image background;
	/**
	 * Wrapping tile cache whose size is a whole number of tiles, which the modulo arithmetic in
	 * scroll() and paint() relies on.
	 */
	private Image mapImage;
	private int mapPixelWidth;
	private int mapPixelHeight;

	public int scrollX;
	public int scrollY;

	/**
	 * Scroll position the cache was last brought up to date for; both start at 0, matching the
	 * cache as first rendered.
	 */
	private int lastScrollX;
	private int lastScrollY;

	private boolean hasMap;
	private boolean hasOverlay;

	private Image tileSheet;
	private int tilesPerRow;

	public int mapCols;
	public int mapRows;

	/**
	 * Static, so all instances and other classes see the size of the most recently loaded map.
	 */
	public static int tileWidth;
	public static int tileHeight;

	/**
	 * Indexed [row][col]; 0 means empty, and any other value is a 1-based index into the tile
	 * sheet.
	 */
	private short[][] tiles;

	public MapTileset(final MapCell cell) {
		this.loadMap(cell);
	}

	private void loadMap(final MapCell cell) {
		hasMap = cell.hasMap;
		hasOverlay = cell.hasOverlay;

		if (hasMap) {
			tileSheet = ImageBank.getImage(5, cell.tileSheetIndex);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					ImageBank.readMediaData("/media/m_d_map", cell.mapIndex));
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Map data header: columns, rows, tile width and tile height as big-endian ints,
				// followed by rows*cols shorts in row-major order.
				mapCols = dis.readInt();
				mapRows = dis.readInt();
				tileWidth = dis.readInt();
				tileHeight = dis.readInt();

				tilesPerRow = tileSheet.getWidth() / tileWidth;
				tiles = new short[mapRows][mapCols];

				for (int row = 0; row < mapRows; ++row) {
					for (int col = 0; col < mapCols; ++col) {
						this.tiles[row][col] = dis.readShort();
					}
				}

				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// the cache image covers the whole map or the screen plus a border of tiles, whichever is smaller
			mapPixelWidth = ((mapCols * tileWidth <= 240) ? mapCols
					: Math.min(mapCols, (240 % tileWidth == 0) ? (240 / tileWidth + 1)
							: (240 / tileWidth + 2))) * tileWidth;
			// A screen-sized view at an unaligned scroll spans one extra tile. For example, 16 px
			// tiles divide 320 evenly, giving 21 rows (336 px), while 24 px tiles leave a
			// remainder, giving 13 + 2 = 15 rows (360 px).
			mapPixelHeight = ((mapRows * tileHeight <= 320) ? mapRows
					: Math.min(mapRows, (320 % tileHeight == 0) ? (320 / tileHeight + 1)
							: (320 / tileHeight + 2))) * tileHeight;

			// Cleared to black first, so empty tiles show black; only tiles inside the cache
			// extent are drawn, at their own positions, since scrolling starts at zero.
			mapImage = Image.createImage(mapPixelWidth, mapPixelHeight);
			final Graphics g2d;
			(g2d = mapImage.getGraphics()).setColor(0);
			g2d.fillRect(0, 0, mapImage.getWidth(), mapImage.getHeight());
			for (int row = 0; row < mapPixelHeight / tileHeight; ++row)
				for (int col = 0; col < mapPixelWidth / tileWidth; ++col)
					if (this.tiles[row][col] > 0)
						this.drawTile(g2d,
								this.tiles[row][col] - 1, col * tileWidth,
								row * tileHeight);
		} else {
			// Without a tile grid, the dimensions come straight from the cell; they are still
			// needed for the centring below.
			mapCols = cell.mapCols;
			mapRows = cell.mapRows;
			tileWidth = cell.tileWidth;
			tileHeight = cell.tileHeight;
		}

		// Maps smaller than the 240x320 screen are centred: 10 columns of 16 px give 160 px and
		// offsetX = (240-160)/2 = 40. Larger maps get offset 0.
		GameState.offsetX = ((mapCols * tileWidth <= 240) ? (240 - mapCols * tileWidth) / 2
				: 0);
		GameState.offsetY = ((mapRows * tileHeight <= 320) ? (320 - mapRows
				* tileHeight) >> 1 : 0);

		if (hasOverlay) {
			background = ImageBank.getImage(1, cell.overlayIndex);
		}
	}

	/** Redraws the tile columns and rows of the wrapping cache image that scrolled into view. */
	public final void scroll() {
		if (!hasMap)
			return;
		// Each tile column crossed frees a cache column, which is reused for the column cacheCols
		// further on. Example: with 16 px tiles and 16 cache columns, moving from 30 to 50 crosses
		// columns 1 and 2, so map columns 17 and 18 are drawn at cache x 16 and 32. Jumps wider
		// than the cache are clamped to cacheCols columns.
		if (scrollX > lastScrollX) {
			final Graphics g2d = mapImage.getGraphics();
			final int cacheCols = mapImage.getWidth() / tileWidth;
			final int cacheRows = mapImage.getHeight() / tileHeight;
			int tileX = lastScrollX / tileWidth;
			final int newTileX = scrollX / tileWidth;
			// Rows come from lastScrollY, which the vertical passes below have not yet updated.
			final int tileY = lastScrollY / tileHeight;

			if (newTileX - tileX > cacheCols) {
				tileX = newTileX - cacheCols;
			}
			for (int col = tileX; col < newTileX; ++col) {
				tileX = col + cacheCols;
				for (int py = 0; py < mapImage.getHeight() / tileHeight; ++py) {
					final int tileRow = tileY + py;
					if (tileRow >= 0 && tileRow < mapRows) {
						if (tileX >= 0 && tileX < mapCols) {
							if (this.tiles[tileRow][tileX] > 0) {
								this.drawTile(g2d,
										this.tiles[tileRow][tileX] - 1, tileWidth
												* (tileX % cacheCols), tileHeight
												* (tileRow % cacheRows));
							}
						}
					}
				}
			}
			lastScrollX = scrollX;
		}

		// Scrolling left redraws map columns from the old first column down to the new one,
		// inclusive, each at its wrapped cache position; wide jumps are clamped as above.
		if (scrollX < lastScrollX) {
			final Graphics g2d = mapImage.getGraphics();
			final int cacheCols = mapImage.getWidth() / tileWidth;
			final int cacheRows = mapImage.getHeight() / tileHeight;
			int tileX = lastScrollX / tileWidth;
			final int newTileX = scrollX / tileWidth;
			final int tileY = lastScrollY / tileHeight;

			if (tileX - newTileX > cacheCols) {
				tileX = newTileX + cacheCols;
			}
			for (int col = tileX; col >= newTileX; --col) {
				tileX = col;
				for (int py = 0; py < mapImage.getHeight() / tileHeight; ++py) {
					final int tileRow = tileY + py;
					if (tileRow >= 0 && tileRow < mapRows) {
						if (tileX >= 0 && tileX < mapCols) {
							if (this.tiles[tileRow][tileX] > 0) {
								this.drawTile(g2d,
										this.tiles[tileRow][tileX] - 1, tileWidth
												* (tileX % cacheCols), tileHeight
												* (tileRow % cacheRows));
							}
						}
					}
				}
			}
			lastScrollX = scrollX;
		}

		// The vertical passes run after the horizontal ones, so tileX already reflects the updated
		// lastScrollX; scrolling down draws row row + cacheRows for each row crossed.
		if (scrollY > lastScrollY) {
			final Graphics g2d = mapImage.getGraphics();
			final int cacheCols = mapImage.getWidth() / tileWidth;
			final int cacheRows = mapImage.getHeight() / tileHeight;
			int tileY = lastScrollY / tileHeight;
			final int newTileY = scrollY / tileHeight;
			final int tileX = lastScrollX / tileWidth;

			if (newTileY - tileY > cacheRows) {
				tileY = newTileY - cacheRows;
			}
			for (int row = tileY; row < newTileY; ++row) {
				for (int px = 0; px < mapImage.getWidth() / tileWidth; ++px) {
					tileY = row + cacheRows;
					int col = tileX + px;
					if (tileY >= 0 && tileY < mapRows) {
						if (col >= 0 && col < mapCols) {
							if (this.tiles[tileY][col] > 0) {
								this.drawTile(g2d,
										this.tiles[tileY][col] - 1, tileWidth
												* (col % cacheCols), tileHeight
												* (tileY % cacheRows));
							}
						}
					}
				}
			}
			lastScrollY = scrollY;
		}

		// Scrolling up redraws rows from the old first row down to the new one, inclusive.
		if (scrollY < lastScrollY) {
			final Graphics g2d = mapImage.getGraphics();
			final int cacheCols = mapImage.getWidth() / tileWidth;
			final int cacheRows = mapImage.getHeight() / tileHeight;
			int tileY = lastScrollY / tileHeight;
			final int newTileY = scrollY / tileHeight;
			final int tileX = lastScrollX / tileWidth;

			if (tileY - newTileY > cacheRows) {
				tileY = newTileY + cacheRows;
			}
			for (int row = tileY; row >= newTileY; --row) {
				for (int px = 0; px < mapImage.getWidth() / tileWidth; ++px) {
					tileY = row;
					int col = tileX + px;
					if (tileY >= 0 && tileY < mapRows) {
						if (col >= 0 && col < mapCols) {
							if (this.tiles[tileY][col] > 0) {
								this.drawTile(g2d,
										this.tiles[tileY][col] - 1, tileWidth
												* (col % cacheCols), tileHeight
												* (tileY % cacheRows));
							}
						}
					}
				}
			}
			lastScrollY = scrollY;
		}
	}

	/**
	 * Sheet tiles run row-major: with 8 tiles per row, index 11 is sheet row 1, column 3. Anchor
	 * 20 is TOP|LEFT and transform 0 is none.
	 */
	private void drawTile(final Graphics g2d,
			final int tile, final int x, final int y) {

		final int row = tile / tilesPerRow;
		final int col = tile % tilesPerRow;
		g2d.drawRegion(tileSheet, col * tileWidth, row * tileHeight, tileWidth,
				tileHeight, 0, x, y, 20);
	}

	public final void paint(Graphics g2d) {

		if (hasOverlay) {
			g2d.drawImage(background, GameState.offsetX - scrollX,
					GameState.offsetY - scrollY, 20);
		}

		if (hasMap) {
			// px is offsetX minus scrollX modulo the cache width: with a 256 px cache and scrollX
			// 300, px = offsetX - 44. The extra copies to the right, below and diagonally cover
			// any screen area the first copy leaves uncovered.
			int px = ((GameState.offsetX - scrollX) + (scrollX / mapImage
					.getWidth()) * mapImage.getWidth());
			int py = ((GameState.offsetY - scrollY) + (scrollY / mapImage
					.getHeight()) * mapImage.getHeight());

			g2d.drawImage(mapImage, px, py, 20);
			if (py + mapImage.getHeight() < 320) {
				g2d.drawImage(mapImage, px, py + mapImage.getHeight(), 20);
			}
			if (px + mapImage.getWidth() < 240) {
				g2d.drawImage(mapImage, px + mapImage.getWidth(), py, 20);
			}
			
			if((py + mapImage.getHeight() < 320) && (px + mapImage.getWidth() < 240)){
				g2d.drawImage(mapImage, (px + mapImage.getWidth()), (py + mapImage.getHeight()), 20);
			}
		}

	}
}
