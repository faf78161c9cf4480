/*
 * Plain data holder: public fields only, with no constructor logic or methods.
 */
package unnamed;

public final class Prop {

    public int rank;

    public String title;

    public String description;

    public boolean[] checked;

    public int price;

    public int count;

    public boolean[] flags;

    public int[] values;
}
