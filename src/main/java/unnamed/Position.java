package unnamed;

public final class Position {
	public int originX;
	public int originY;
	public int[] cells;
}
