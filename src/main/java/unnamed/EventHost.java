/*
 * Plain data holder whose public fields pair an EventInterpreter with an event page (commands),
 * its id, tile position, facing and trigger type.
 */
package unnamed;

public class EventHost {

    public EventInterpreter interpreter;

    public boolean busy;

    public int id;

    public EventCommand[] commands;

    public int tileX;

    public int tileY;

    public int direction;

    public int flip;

    public int triggerType;
}
