/*
 * Holds an array of EventCommand steps with repeat and skip-on-fail flags.
 */
package unnamed;

public final class MoveRoute {
    public EventCommand[] commands;
    public boolean repeat;
    public boolean skipOnFail;
}
