/*
 * Keeps the key state as two bit sets, and keyToMask turns each key into one bit, so callers can
 * OR several keys into one mask and test them together.
 */
package unnamed;

public final class KeyState {
    public static int heldKeys = 0;
    public static int pressedKeys = 0;

    /**
     * 48 to 57 are the MIDP codes for the '0' to '9' keys, 35 is '#' and 42 is '*'. 1, 2, 5, 6 and
     * 8 are the Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE. An unmapped code gives 0,
     * which no test matches.
     */
    public static int keyToMask(int key) {
        switch (key) {
        case -6:
            return 0x8000;
        case 2:
            return 0x1000;
        case 8:
            return 0x4000;
        case 6:
            return 0x0800;
        case -7:
            return 0x010000;
        case 49:
            return 0x2;
        case 50:
            return 0x4;
        case 51:
            return 0x8;
        case 52:
            return 0x10;
        case 53:
            return 0x20;
        case 54:
            return 0x40;
        case 55:
            return 0x80;
        case 56:
            return 0x100;
        case 57:
            return 0x200;
        case 48:
            return 0x1;
        case 35:
            return 0x080000;
        case 42:
            return 0x040000;

        case 11:
            return 0x200000;
        case 10:
            return 0x100000;
        case 1:
            return 0x0400;
        case 5:
            return 0x02000;
        default:
            return 0x000;
        }
    }

    /**
     * A fresh press is consumed, but the held bit stays set, so this keeps returning true while
     * the key is held.
     */
    public static boolean wasHit(int mask) {
        if ((pressedKeys & mask) != 0) {
            pressedKeys &= ~mask;
            return true;
        } else if ((heldKeys & mask) != 0) {
            return true;
        } else
            return false;
    }

    /**
     * Clears both bits, so a held key counts once and fires again only after a new press sets
     * pressedKeys.
     */
    public static boolean consumePressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            pressedKeys &= ~mask;
            heldKeys &= ~mask;
            return true;
        } else
            return false;
    }

    public static final void clearKeys() {
        pressedKeys = 0;
        heldKeys = 0;
    }
}
