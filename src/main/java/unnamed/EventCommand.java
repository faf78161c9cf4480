package unnamed;

// One event-script command with its item list.
public final class EventCommand {
	public int size;
	public Object[] items;
}
