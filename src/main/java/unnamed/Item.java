package unnamed;

public final class Item {
    public int[] intValues;
    boolean[] boolValues;
    public byte[] byteValues;
    public String title;
    public String label;
    public int level;
    public boolean enabled;
    public int rank;
    public byte kind;
}
