/*
 * A plain record of one item's values, flags, text, icon, consumability, price and kind.
 */
package unnamed;

public final class Item {
    public int[] values;
    boolean[] propertyFlags;
    public byte[] stateValues;
    public String name;
    public String description;
    public int icon;
    public boolean consumable;
    public int price;
    public byte kind;
}
