package unnamed;

// One event-script command with its parameter list.
public final class EventCommand {
	public int code;
	public Object[] params;
}
