/*
 * Plain data holder whose public fields pair an EventInterpreter with a level, skills and combat
 * stats.
 */
package unnamed;

public class EventHost {

    public EventInterpreter sprite;

    public boolean alive;

    public int level;

    public EventCommand[] skills;

    public int attack;

    public int defense;

    public int speed;

    public int hp;

    public int mp;
}
