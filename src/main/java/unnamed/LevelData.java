/*
 * Holds arrays sized from GameDatabase.skills and GameDatabase.animations when an instance is
 * created. release drops the cached ImageBank.anuAnimations entry for every index marked in
 * loadedSheets.
 */
package unnamed;

public final class LevelData {

    public int[] partyIndices;

    public int[] enemyIds;

    public int background;

    public AnimatedMenu[] spriteCache = new AnimatedMenu[GameDatabase.skills.length];

    public boolean[] loadedSheets = new boolean[GameDatabase.animations.length];

    public EventInterpreter returnInterpreter;

    public boolean allowEscape;

    public final void release() {
        for (int i = 0; i < loadedSheets.length; ++i) {
            if (loadedSheets[i]) {
                ImageBank.anuAnimations[i] = null;
            }
        }
    }
}
