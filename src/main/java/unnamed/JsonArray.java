/*
 * Parses a bracketed list from a JsonTokener into a Vector of values and gives bounds-checked
 * reads by index. The parsing constructor reads one element per loop pass and leaves each value to
 * the tokener's nextValue. Any exception raised while parsing is rethrown unchanged.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray
{
    private Vector elements;
    
    public JsonArray() {
        this.elements = new Vector();
    }
    
    public JsonArray(final JsonTokener tokener) {
        this();
        try {
            if (tokener.nextNonSpace() != '[') {
                throw tokener.syntaxError("A JSONArray text must start with '['");
            }
            // An immediate ']' leaves the array empty, so "[]" gives size 0.
            if (tokener.nextNonSpace() == ']') {
                return;
            }
            tokener.back();
            while (true) {
                // A comma where a value is expected stores null, so "[,1]" parses as null followed
                // by 1.
                if (tokener.nextNonSpace() == ',') {
                    tokener.back();
                    this.elements.addElement(null);
                }
                else {
                    tokener.back();
                    this.elements.addElement(tokener.nextValue());
                }
                switch (tokener.nextNonSpace()) {
                    case ',':
                    case ';': {
                        // A separator directly before ']' ends the list, so "[1,]" yields one
                        // element; ';' is accepted the same way as ','.
                        if (tokener.nextNonSpace() == ']') {
                            return;
                        }
                        tokener.back();
                        continue;
                    }
                    case ']': {
                        return;
                    }
                    default: {
                        throw tokener.syntaxError("Expected a ',' or ']'");
                    }
                }
            }
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    public JsonArray(final String s) {
        this(new JsonTokener(s));
    }
    
    public final int size() {
        return this.elements.size();
    }
    
    /**
     * An out-of-range index gives null, the same result as a stored null element.
     */
    public final Object get(final int index) {
        Object element = null;
        if (index >= 0 && index < this.size()) {
            element = this.elements.elementAt(index);
        }
        return element;
    }
    
    // 原样抛出异常，无需在构造方法上声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The declared RuntimeException return type lets the caller write throw, which the
        // compiler treats as ending the constructor.
        throw (T) thrown;
    }
}
