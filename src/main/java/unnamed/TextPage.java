/*
 * Word-wraps text into lines under 125 px wide and draws a 150 px high scrolling window of them,
 * with a scroll bar when the text overflows. The constructor reads a line count and then that many
 * lines through TextReader, wrapping each one into lines. handleKeys moves scrollOffset in pixels,
 * and paint draws from that offset.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPage{

	private int textWidth = 125;
	private int viewHeight = 150;
	private String[] lines;
	private int scrollOffset;
	private int lineHeight = Fonts.font.getHeight();
	/**
	 * The two extra lines cover the partly visible lines at the top and bottom.
	 */
	private int visibleLines = viewHeight / lineHeight + 2;
	private TextReader reader;
	private Vector lineList;

	public TextPage(final int x, final int y, final String string) {
		reader = new TextReader(string);
		loadLines();
	}

	private void loadLines() {
		lineList = new Vector();
		try {
			int lineCount = Integer.parseInt(reader.readLine());
			while (lineCount > 0) {
				wrapLine(reader.readLine());
				--lineCount;
			}
			lines = new String[lineList.size()];
			for (int i = 0; i < lines.length; ++i) {
				lines[i] = (String) lineList.elementAt(i);
			}
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

	private void wrapLine(final String text) {
		final char[] buffer = new char[text.length()];
		int start;
		int length;
		start = length = 0;
		String line = "";
		text.getChars(0, buffer.length, buffer, 0);
		for (int i = 0; i < buffer.length; ++i) {
			// The current line grows one char at a time. Once its width reaches textWidth, the
			// last char is dropped, the rest is emitted, and i steps back so that char starts the
			// next line.
			if (Fonts.font.charsWidth(buffer, start, ++length) >= textWidth) {
				line = new String(buffer, start, length - 1);
				start += (length - 1);
				length = 0;
				lineList.addElement(line);
				--i;
			} else if (start + length < buffer.length
					&& buffer[start + length] == '\n') {
				line = new String(buffer, start, length);
				if (start + length == buffer.length) {
					break;
				}
				// the break itself is skipped, not carried to the next line
				start += length + 1;
				++i;
				length = 0;
				lineList.addElement(line);
			}
		}
		// The remainder is always added, so each input line yields at least one entry.
		line = new String(buffer, start, length);
		lineList.addElement(line);
	}

	public final void paint(final Graphics g, final int x, final int y) {
		if (lines.length * lineHeight - viewHeight > 0) {
			g.setColor(0x3366);
			g.fillRect((80 + textWidth + 4) - 27, 80, 2, viewHeight);
			g.setColor(0x5AF6F6);
			// Thumb height is viewHeight squared over the content height, and its top moves over
			// the remaining track. Example: 20 lines of 15 px give content 300 and a thumb of 75;
			// scrollOffset 75 puts the top at 80 + 75*75/150 = 117.
			g.fillRect((80 + textWidth + 3) - 27, 80 + (scrollOffset
					* (viewHeight - (viewHeight * viewHeight)
							/ (lines.length * lineHeight)))
					/ (lines.length * lineHeight - viewHeight), 4,
					(viewHeight * viewHeight) / (lines.length * lineHeight));
		}
		g.setColor(0);
		g.setClip(80 - 27, 80, textWidth, viewHeight);
		// Drawing starts at the first partly visible line, shifted up by the offset's remainder
		// within a line.
		final int firstLine = scrollOffset / lineHeight;
		for (int i = 0; i < visibleLines; ++i)
			if (i + firstLine < lines.length) {
				g.drawString(lines[i + firstLine], 80 - 27, 80
						- (scrollOffset - (firstLine * lineHeight)) + (i * lineHeight),
						Graphics.LEFT | Graphics.TOP);
			}
		// Restores a full-screen clip for later drawing.
		g.setClip(0, 0, 240, 320);
	}

	public final void handleKeys() {
		if (KeyState.wasHit(1028)) {
			scrollOffset -= 5;
			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}
		}
		if (KeyState.wasHit(2304)) {
			scrollOffset += 5;
			// Scrolling is clamped to the content height minus the view height, or held at 0 when
			// the text fits.
			if (lines.length * lineHeight - viewHeight > 0) {
				if (scrollOffset > lines.length * lineHeight - viewHeight) {
					scrollOffset = lines.length * lineHeight - viewHeight;
				}
			} else {
				scrollOffset = 0;
			}
		}
	}
}
