/*
 * Holds a sequence of EventCommand items in a public array.
 */
package unnamed;

public final class CommonEvent
{
    public EventCommand[] commands;
}
