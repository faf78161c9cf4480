package unnamed;

public final class ViewState{
	public boolean active;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public int depth;

	public ViewState() {
	}
}
