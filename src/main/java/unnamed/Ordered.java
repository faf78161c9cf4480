/*
 * Ordering test: isBefore tells whether this object sorts ahead of another.
 */
package unnamed;

public interface Ordered {
    boolean isBefore(Object other);
}
