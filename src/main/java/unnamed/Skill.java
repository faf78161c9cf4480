/*
 * Data record for a skill with its animation index, kind, values, property flags and state values.
 */
package unnamed;

public final class Skill {
    public int id;
    public String name;
    public String description;
    public byte kind;
    public int animIndex;
    public int[] values;
    
    boolean[] propertyFlags;
    byte[] stateValues;
}
