package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
	private int width;
	private int height;

	private String[] pages;
	private int scrollOffset;
	private int lineHeight;
	private int visibleLines;
	private Vector lines;//string

	public TextPager(int width, int height) {
		this.width = width;
		this.height = height;
		lineHeight = Fonts.font.getHeight();
		visibleLines = height / lineHeight + 2;
	}

	public final void paginate(String text) {
		lines = new Vector();
		
		char[] chars = new char[text.length()];
		int len = 0;
		int start = 0;
		text.getChars(0, chars.length, chars, 0);
		for (int kx = 0; kx < chars.length; kx++) {
			len++;
			if (chars[kx] == '\n') {
				//a line break ends the line and is not drawn
				lines.addElement(new String(chars, start, len - 1));
				start = kx + 1;
				len = 0;
			} else if (Fonts.font.charsWidth(chars, start, len) >= width) {
				//the last char no longer fits, it starts the next line
				String line = new String(chars, start, len - 1);
				start += len - 1;
				len = 0;//0 for start of next line
				lines.addElement(line);
				kx--;//check again
			}
		}
		if (chars.length > 0) {
			String line = new String(chars, start, len);
			lines.addElement(line);
		}
		
		pages = new String[lines.size()];
		for (int kx = 0; kx < pages.length; kx++) {
			pages[kx] = (String) lines.elementAt(kx);
		}
	}
	

	public final void paint(Graphics graphics,int x,int y) {
		if (pages != null) {
			graphics.setColor(0xFFFFFF);
			graphics.setClip(5, 210, width, height);
			int first = scrollOffset / lineHeight;
			for (int row = 0; row < visibleLines; row++) {
				if (row + first < pages.length) {
					graphics.drawString(pages[row + first], 5,
							210 - (scrollOffset - first * lineHeight)
									+ row * lineHeight, Graphics.TOP
									| Graphics.LEFT);
				}
			}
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
		if (pages != null && KeyState.wasHit(2304)) {
			scrollOffset+=5;
			if (pages.length * lineHeight - height > 0) {
				if (scrollOffset > pages.length * lineHeight - height) {
					scrollOffset = pages.length * lineHeight - height;
				}
			} else {
				scrollOffset = 0;
			}
		}
	}
}
