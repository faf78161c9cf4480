/*
 * Plain data: ability values, property flags and raw state bytes.
 */
package unnamed;

public final class State {
	int[] abilityValues;
	boolean[] propertyFlags;
	byte[] stateValues;
}
