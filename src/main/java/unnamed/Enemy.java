package unnamed;

public final class Enemy {
	byte[] tileBytes;
	byte[] attrBytes;
	public String title;
	public int width;
	public int height;
	public int[] spawnIds;
	public int[] tileIds;
	public boolean[] solid;
	public int[] hitIds;
	public boolean[] visible;
	public byte mode;
	public int[] extraIds;
}
