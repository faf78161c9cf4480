/*
 * Data record for a skill with price, levels, unlocked and owned arrays.
 */
package unnamed;

public final class Skill {
    public int id;
    public String name;
    public String description;
    public byte type;
    public int price;
    public int[] levels;
    
    boolean[] unlocked;
    byte[] owned;
}
