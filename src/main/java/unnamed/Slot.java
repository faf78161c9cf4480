/*
 * A plain holder pairing an index with a visible flag.
 */
package unnamed;

public final class Slot {
	public int index;
	public boolean visible;
}
