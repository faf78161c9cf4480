package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads a UTF-8 text resource line by line.
public final class TextReader {
	private InputStream stream;

	public TextReader(final String resource) {
		stream = getClass().getResourceAsStream(resource);
	}

	// the next line without its line end, or null after the last one
	public final String readLine() throws IOException {
		int b = stream.read();
		if (b < 0) {
			return null;
		}
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (b >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
			b = stream.read();
		}
		return new String(line.toByteArray(), "UTF-8");
	}
}
