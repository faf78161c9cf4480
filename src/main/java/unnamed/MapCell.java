package unnamed;

// One d_d_map record: which map data and tile sheet a scene draws, its overlay picture, and the
// size used when there is no map data.
public final class MapCell {
	public boolean hasMap;
	public int mapIndex;
	public int tileSheetIndex;
	public boolean hasOverlay;
	public int overlayIndex;
	public int mapCols;
	public int mapRows;
	public int tileWidth;
	public int tileHeight;
}
