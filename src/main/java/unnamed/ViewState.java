/*
 * Plain holder of public fields, with no behaviour beyond a no-argument constructor.
 */
package unnamed;

public final class ViewState{
	public boolean exists;
	public int level;
	public int gold;
	public int steps;
	public int playHours;
	public int playMinutes;

	public ViewState() {
	}
}
