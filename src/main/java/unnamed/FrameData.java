/*
 * Public mutable fields with no methods; any code may fill them in and read them back.
 */
package unnamed;

public final class FrameData {
	public int moveSpeed;
	public int walkSpeed;
	public int defaultCharDelay;
	public int initialGold;
	public int[] goodsIds;
	public int[] propIds;
	public int[] partyIds;
	public int startScene;
	public int startX;
	public int startY;
	public int startDir;
}
