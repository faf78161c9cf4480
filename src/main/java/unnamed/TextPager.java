/*
 * Breaks text into lines that fit width in Fonts.font and paints the visible ones with a pixel
 * scroll offset that key hits move. paginate fills lines; paint and the down-scroll do nothing
 * until it has run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
	private int width;
	private int height;

	private String[] lines;
	private int scrollOffset;
	private int lineHeight;
	private int visibleLines;
	private Vector lineList;//string

	public TextPager(int width, int height) {
		this.width = width;
		this.height = height;
		lineHeight = Fonts.font.getHeight();
		// Two extra rows cover lines that are only partly visible at the top and bottom: height
		// 270 with 18-pixel lines gives 17.
		visibleLines = height / lineHeight + 2;
	}

	public final void paginate(String text) {
		lineList = new Vector();
		
		char[] chars = new char[text.length()];
		int len = 0;
		int start = 0;
		text.getChars(0, chars.length, chars, 0);
		for (int i = 0; i < chars.length; i++) {
			len++;
			if (chars[i] == '\n') {
				//a line break ends the line and is not drawn
				lineList.addElement(new String(chars, start, len - 1));
				start = i + 1;
				len = 0;
			} else if (Fonts.font.charsWidth(chars, start, len) >= width) {
				//the last char no longer fits, it starts the next line
				String line = new String(chars, start, len - 1);
				start += len - 1;
				len = 0;//0 for start of next line
				lineList.addElement(line);
				i--;//check again
			}
		}
		// Adds the text after the last break; empty text gives no lines, and text ending in a
		// break gives an empty last line.
		if (chars.length > 0) {
			String line = new String(chars, start, len);
			lineList.addElement(line);
		}
		
		lines = new String[lineList.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) lineList.elementAt(i);
		}
	}
	

	public final void paint(Graphics graphics,int x,int y) {
		if (lines != null) {
			graphics.setColor(0xFFFFFF);
			graphics.setClip(5, 210, width, height);
			int first = scrollOffset / lineHeight;
			for (int row = 0; row < visibleLines; row++) {
				if (row + first < lines.length) {
					graphics.drawString(lines[row + first], 5,
							210 - (scrollOffset - first * lineHeight)
									+ row * lineHeight, Graphics.TOP
									| Graphics.LEFT);
				}
			}
			// Restores the full 240x320 screen clip.
			graphics.setClip(0, 0, 240, 320);
		}
	}

	public final void scroll() {
		if (KeyState.wasHit(1028)) {
			scrollOffset-=5;
			if (scrollOffset <= 0) {
				scrollOffset = 0;
			}
		}
		if (lines != null && KeyState.wasHit(2304)) {
			scrollOffset+=5;
			// The largest offset is the text height minus the view height: 30 lines of 10 pixels
			// in 270 allow 30; text that fits keeps the offset at 0.
			if (lines.length * lineHeight - height > 0) {
				if (scrollOffset > lines.length * lineHeight - height) {
					scrollOffset = lines.length * lineHeight - height;
				}
			} else {
				scrollOffset = 0;
			}
		}
	}
}
