/*
 * A plain holder for property and state byte arrays plus an IntArrayList table.
 */
package unnamed;

public final class SceneData {
	byte[] propertyValues;

	byte[] stateValues;

	public IntArrayList table;
}
