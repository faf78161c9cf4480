/*
 * Holds an array of EventCommand items with enabled and visible flags.
 */
package unnamed;

public final class MoveRoute {
    public EventCommand[] items;
    public boolean enabled;
    public boolean visible;
}
