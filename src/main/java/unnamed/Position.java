/*
 * A plain holder for a sheetId, an anuId and a cells array.
 */
package unnamed;

public final class Position {
	public int sheetId;
	public int anuId;
	public int[] cells;
}
