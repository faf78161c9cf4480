package unnamed;

public final class State {
	int[] tileIds;
	boolean[] walkable;
	byte[] tileKinds;
}
