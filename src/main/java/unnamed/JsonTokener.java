/*
 * Walks the string with one cursor. nextValue skips white space and picks a reader by the first
 * character: a quote starts a string, a bracket starts a nested JsonArray, and anything else is
 * gathered as a bare word. A bare word becomes a Boolean, a NullValue, an Integer or a String.
 * Reading past the end yields 0 but still moves the cursor, so back() after that returns the
 * cursor to the end.
 */
package unnamed;

// Reads JSON values out of a string for JsonArray.
public final class JsonTokener {
	private String source;
	private int index;

	public JsonTokener(final String source) {
		this.source = source;
	}

	private char next() {
		final char c = index < source.length() ? source.charAt(index) : 0;
		index++;
		return c;
	}

	// the next character that is not white space; 0 at the end
	public final char nextNonSpace() {
		char c;
		do {
			c = next();
		} while (c != 0 && c <= ' ');
		return c;
	}

	public final void back() {
		if (index > 0) {
			index--;
		}
	}

	// a String, an array, a Boolean, an Integer, or a NullValue for null; other words stay Strings
	public final Object nextValue() {
		char c = nextNonSpace();
		if (c == '"' || c == '\'') {
			return nextString(c);
		}
		if (c == '[') {
			// The bracket is pushed back before this tokener is handed to JsonArray.
			back();
			return new JsonArray(this);
		}
		final StringBuffer sb = new StringBuffer();
		// A bare word stops at a control character, at 0 (the end of input) or at any delimiter in
		// this set. For example, in [1;2] the word 1 stops at ';'.
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		back();
		final String s = sb.toString().trim();
		if (s.length() == 0) {
			throw syntaxError("Missing value");
		}
		if (s.equals("true")) {
			return new Boolean(true);
		}
		if (s.equals("false")) {
			return new Boolean(false);
		}
		if (s.equals("null")) {
			return new NullValue();
		}
		try {
			// Text that is not a whole int, such as 1.5 or word, is returned as the trimmed text.
			return new Integer(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return s;
		}
	}

	private String nextString(final char quote) {
		final StringBuffer sb = new StringBuffer();
		while (true) {
			char c = next();
			// A quoted string must close on its own line. The end of input or a line break throws.
			if (c == 0 || c == '\n' || c == '\r') {
				throw syntaxError("Unterminated string");
			}
			if (c == quote) {
				return sb.toString();
			}
			if (c == '\\') {
				c = next();
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 't':
					c = '\t';
					break;
				case 'r':
					c = '\r';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case 'u':
					c = (char) Integer.parseInt(source.substring(index, index + 4), 16);
					index += 4;
					break;
				default:
					break;
				}
			}
			sb.append(c);
		}
	}

	public final RuntimeException syntaxError(final String message) {
		return new RuntimeException(message + " at character " + index);
	}
}
