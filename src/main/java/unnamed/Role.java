/*
 * Plain data for one playable character: class, levels, growth tables, equipment and skills.
 */
package unnamed;

public final class Role {
	public String name;
	public int classId;
	public int baseLevel;
	public int spriteIndex;
	public int maxLevel;
	public int[] expTable;
	public int[][] statTable;
	public int[] equipment;
	public boolean[] slotLocked;
	public int[] skillIds;
	public int[] skillLevels;
}
