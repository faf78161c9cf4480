/*
 * Plain data record for one enemy: name, experience and money rewards, base stats, item and
 * equipment drops, skills and raw byte values.
 */
package unnamed;

public final class Enemy {
	byte[] propertyValues;
	byte[] stateValues;
	public String name;
	public int baseExp;
	public int money;
	public int[] itemDropIds;
	public int[] baseStats;
	public boolean[] itemDropEnabled;
	public int[] equipDropIds;
	public boolean[] equipDropEnabled;
	public byte kind;
	public int[] skillIds;
}
