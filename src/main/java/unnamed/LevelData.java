/*
 * Holds arrays sized from GameDatabase.skills and GameDatabase.animations when an instance is
 * created. clearMarked drops the cached ImageBank.anuAnimations entry for every index marked in
 * cleared.
 */
package unnamed;

public final class LevelData {

    public int[] indices;

    public int[] ids;

    public int count;

    public AnimatedMenu[] entries = new AnimatedMenu[GameDatabase.skills.length];

    public boolean[] cleared = new boolean[GameDatabase.animations.length];

    public EventInterpreter owner;

    public boolean dirty;

    public final void clearMarked() {
        for (int i = 0; i < cleared.length; ++i) {
            if (cleared[i]) {
                ImageBank.anuAnimations[i] = null;
            }
        }
    }
}
