/*
 * Holds a frame array with its count, a current index and a top-left position.
 */
package unnamed;

public final class Face
{
    public int count;
    public int[] frames;
    public int index;

    public int left;
    public int top;
}
