/*
 * Static helpers shared across the game: a bounded random number, single-record persistence keyed
 * by store name, outlined text, image loading, and numbers drawn from a strip image holding ten
 * digit glyphs. drawFraction, drawTriple and drawPair build on drawNumber to lay out groups of
 * numbers with separator images. isqrt gives an integer square root without floating point.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtil {

	private static Random random = new Random();

	public static int randomInt(int minimum, int maximum) {
		// Shifting left and then unsigned-right clears the sign bit, so the value is non-negative
		// before the modulus. For example, minimum 1 and maximum 6 give value % 6 + 1, which is in
		// 1..6. maximum must not be below minimum.
		return (random.nextInt() << 1 >>> 1) % (maximum - minimum + 1) + minimum;
	}

	//读写记录
	public static final byte[] readWriteRecord(boolean isRead, byte[] data, String name) {
		// Each store holds a single record, record 1. A write with null data returns at once. A
		// write first deletes the store, ignoring any failure, so reopening it with create set to
		// true gives an empty store and addRecord creates record 1. A read returns record 1, or
		// null when the store is empty. A write returns the data once it is stored. Any exception
		// is swallowed and closes the store; a failed read or write returns null.
		RecordStore recordStore = null;
		byte[] result = null;
		if (data == null && isRead == false) {
			return null;
		}
		if (isRead == false) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception error) {
			}
		}
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() == 0) {
				if (isRead == false) {
					//将Buffer内容写入到recordStore, 这一句才是写入到文件
					recordStore.addRecord(data, 0, data.length);
					result = data;
				}
			} else if (isRead == true) {
				//读取的目的地是一个Buffer, 临时存放要读取的内容，在Buffer中返回。
				result = recordStore.getRecord(1); // 读取文件的内容，每一条Record从1开始。

			} else {
				// 将Buffer内容写进回写recordStore(文件）里。
				recordStore.setRecord(1, data, 0, data.length);
				result = data;
			}
			recordStore.closeRecordStore();
		} catch (Exception error) {
			// RMS读写文件失败。
			try {
				recordStore.closeRecordStore();
			} catch (Exception closeError) {
			}
		}
		return result;

	}

	public static Image createImage(int width, int height) {
		return Image.createImage(width, height);
	}

	//绘制带描边的字符串
	public static void drawText(Graphics g, String str, int x, int y, int anchor, int textColor, int outlineColor) {
		// Draws the string in outlineColor at the eight one-pixel neighbours, then in textColor on
		// top, and finally restores the caller's color.
		int previousColor = g.getColor();
		g.setColor(outlineColor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x + 1, y + 1, anchor);
		g.drawString(str, x - 1, y - 1, anchor);
		g.drawString(str, x - 1, y + 1, anchor);
		g.drawString(str, x + 1, y - 1, anchor);
		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
		g.setColor(previousColor);
	}

	//打印数字
	public static void drawNumber(Graphics g, Image digitImage, int number,
							   int x, int y, int anchor, int limit) {
		// Each digit is drawn by clipping to one digit cell and shifting the strip left by digit *
		// digitWidth, so only that glyph shows. For example, with a 100-pixel strip (digitWidth
		// 10), 42 anchored RIGHT at x 200 starts at x 180, and the 4 is drawn at 140 and clipped
		// to 180..190. The caller's clip is saved here and restored at the end.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		String numberText = String.valueOf(number);
		int digitCount = numberText.length();
		if (digitCount <= limit) {
			digitCount = limit;
		}
		while (numberText.length() < digitCount) {
			// pad to limit digits with leading zeros
			numberText = "0" + numberText;
		}
		int digitWidth = digitImage.getWidth() / 10;
		int digitHeight = digitImage.getHeight();
		int width = digitWidth * digitCount;
		int height = digitHeight;
		int horizontalAnchor = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
		int verticalAnchor = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
		if (horizontalAnchor == Graphics.HCENTER) {
			 // Move x to the start point of the first number.
			 x = x - width / 2;
		}
		else if (horizontalAnchor == Graphics.RIGHT) {
			 // Move x to the start point of the first number.
			 x = x - width;
		}
		if (verticalAnchor == Graphics.VCENTER) {
			 // Move y to the start point of the first number.
			 y = y - height / 2;
		}
		else if (verticalAnchor == Graphics.BOTTOM) {
			 // Move y to the start point of the first number.
			 y = y - height;
		}
		for (int j = 0; j < digitCount; ++j) {
			int digit = numberText.charAt(j) - '0';
			// Set clip area.
			g.setClip(x + j * digitWidth, y, digitWidth, digitHeight);
			// Draw digital image.
			g.drawImage(digitImage, x + (j - digit) * digitWidth, y,
					Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Bit-by-bit square root: q starts at 4^14 and moves down through the powers of four, building
	 * the result in r. For example, n 10 gives 3. A negative n never passes the t <= nIn test and
	 * gives 0.
	 */
	public static int isqrt(final int n) {
		int q = 1 << 28;
		int r = 0;
		int nIn = n;
		int t;
		while (q != 0) {
			t = r + q;
			r >>= 1;
			if (t <= nIn) {
				nIn -= t;
				r += q;
			}
			q >>= 2;
		}
		return r;
	}

	// This function is used to load images.
	public static final Image loadImage(String name) {
		// Returns null if ImageLoader fails, after printing the image name, so callers must handle
		// null.
		Image image = null;
		try {
			image = ImageLoader.loadImage(name);
		} catch (Exception error) {
			System.out.println(new StringBuffer().append("Image :\"").append(
				name).append("\" load fail.").toString());
		}
		return image;
	}

	public static void drawFraction(Graphics g, Image imageDigit,
									Image imageSeparator, int current, int maximum, int x, int y, int gx,
									int gy) {
		// maximum is right-aligned at x. The separator goes one digit width left of maximum's digits,
		// and current is right-aligned to end where the separator begins, giving current, separator,
		// maximum from left to right.
		drawNumber(g, imageDigit, maximum, x, y, Graphics.TOP | Graphics.RIGHT,
				0);
		int digitCount = String.valueOf(maximum).length();
		if (digitCount <= 0) {
			digitCount = 0;
		}
		int digitWidth = imageDigit.getWidth() / 10;
		imageDigit.getHeight();
		g.drawImage(imageSeparator, x - digitWidth * (1 + digitCount), y,
				0);
		drawNumber(g, imageDigit, current, x - digitWidth * (1 + digitCount), y,
				Graphics.TOP | Graphics.RIGHT, 0);
	}

	public static void drawTriple(Graphics g, Image imageDigit, Image imageSlash,
								   int first, int second, int third, int rx, int ry, int gx,
								   int gy) {
		int firstLength = String.valueOf(first).length();
		if (firstLength <= 0) {
			firstLength = 0;
		}
		int digitWidth = imageDigit.getWidth() / 10;
		imageDigit.getHeight();
		int secondLength = String.valueOf(second).length();
		if (secondLength <= 0) {
			secondLength = 0;
		}
		// The three numbers are laid out from x 96 at row ry, each slash taking one digit width.
		// For example, 12/5/3 puts the slashes at 96 + 2w and 96 + 4w, and the 3 at 96 + 5w.
		drawNumber(g, imageDigit, first, 96, ry, Graphics.TOP
				| Graphics.LEFT, 0);
		g.drawImage(imageSlash, 96 + digitWidth * firstLength, ry,
				0);
		drawNumber(g, imageDigit, second, 96 + digitWidth
				* (1 + firstLength), ry, Graphics.TOP | Graphics.LEFT, 0);
		g.drawImage(imageSlash, 96 + digitWidth
				* (1 + secondLength + firstLength), ry, 0);
		drawNumber(g, imageDigit, third, 96 + digitWidth
				* (2 + secondLength + firstLength), ry, Graphics.TOP
				| Graphics.LEFT, 0);
	}

	public static void drawPair(Graphics g, Image imageDigit, Image imageSlash,
								 int first, int second, int rx, int ry, int gx, int gy) {
		int firstLength = String.valueOf(first).length();
		if (firstLength <= 0) {
			firstLength = 0;
		}
		int digitWidth = imageDigit.getWidth() / 10;
		imageDigit.getHeight();
		// Like drawTriple but with two numbers: the first at x 96, the slash one digit width
		// after it, then the second.
		drawNumber(g, imageDigit, first, 96, ry, Graphics.TOP
				| Graphics.LEFT, 0);
		g.drawImage(imageSlash, 96 + digitWidth * firstLength, ry,
				0);
		drawNumber(g, imageDigit, second, 96 + digitWidth
				* (1 + firstLength), ry, Graphics.TOP | Graphics.LEFT, 0);
	}
}
