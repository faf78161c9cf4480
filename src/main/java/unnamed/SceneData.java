package unnamed;

public final class SceneData {
	byte[] header;

	byte[] payload;

	public IntArrayList table;
}
