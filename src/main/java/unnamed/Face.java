/*
 * Holds a frame array with its animation id, an index and the offset it is drawn at.
 */
package unnamed;

public final class Face
{
    public int anuId;
    public int[] frames;
    public int index;

    public int offsetX;
    public int offsetY;
}
