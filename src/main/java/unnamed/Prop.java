/*
 * Plain data holder: public fields only, with no constructor logic or methods.
 */
package unnamed;

public final class Prop {

    public int icon;

    public String name;

    public String description;

    public boolean[] propertyFlags;

    public int price;

    public int count;

    public boolean[] stateFlags;

    public int[] values;
}
