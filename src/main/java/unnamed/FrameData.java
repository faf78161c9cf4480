package unnamed;

public final class FrameData {
	public int x;
	public int y;
	public int width;
	public int height;
	public int[] xs;
	public int[] ys;
	public int[] ids;
	public int frameId;
	public int delay;
	public int layer;
	public int tag;
}
