/*
 * Steps through one animation held in MapData and draws its current sprite. setFrame picks the
 * animation, advance counts ticks on each step and moves on, looping back to loopStart or calling
 * onLoopEnd, and draw, getCoords, countMarkers and getTransform all read the sprite of the current
 * step. Subclasses supply the screen position and the flip through the abstract getters. setFrame
 * should run first, so that frameLength and frameIndex match the chosen animation.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays animations from parsed map data.
 */
public abstract class SpritePlayer {
	private MapData data;
	/**
	 * Animation index; its first and last step numbers sit at anchors[frame*2] and
	 * anchors[frame*2+1].
	 */
	private int frame;
	/**
	 * Step within the animation, from 0 to frameLength-1.
	 */
	private int offset;
	private int frameLength;
	/**
	 * Negative means stop at the last step and call onLoopEnd; otherwise the step after the last
	 * is loopStart.
	 */
	private int loopStart;
	/**
	 * Ticks spent on the current step, compared with the step's duration in sprites.
	 */
	private int tick;
	/**
	 * Sprite index of the current step, cached by seek and getCoords; it selects the entries in
	 * bounds and groupRanges.
	 */
	private int frameIndex;
	/**
	 * Reused and returned by getTransform, so the next call overwrites what an earlier caller
	 * holds.
	 */
	private int flipParams[] = new int[4]; //x,y,cx,cy
	/**
	 * Reused and returned by getCoords in the same way.
	 */
	private int outCoords[] = new int[4]; //x,y,w,h    temp

	public SpritePlayer(MapData data) {
		this.data = data;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
		int idx = frame << 1;
		// The anchors pair is inclusive: first 10 and last 13 give 4 steps.
		frameLength = data.anchors[idx + 1] - data.anchors[idx] + 1;
		seek(0);
	}

	public final int getFrame() {
		return frame;
	}

	protected abstract int getX();

	protected abstract int getY();

	protected abstract byte getFlip();

	protected abstract void onLoopEnd(); //called when the animation has ended

	public final int[] getCoords() {
		int anchor = data.anchors[frame << 1] + offset;
		// Each step takes 4 ints in sprites: the sprite index comes first and the duration second.
		frameIndex = data.sprites[anchor << 2]; //sprite index
		for (int k = 0; k < 4; k++) {
			// bounds holds 4 ints per sprite.
			outCoords[k] = data.bounds[(frameIndex << 2) + k]; //x,y,w,h
		}
		return outCoords;
	}

	private void seek(int offset) {
		this.offset = offset;
		// Resetting tick makes the new step count its duration from zero.
		tick = 0;
		int anchor = data.anchors[frame << 1] + offset;
		frameIndex = data.sprites[anchor << 2]; //sprite index
	}

	public final void setLoop(int loopStart) {
		this.loopStart = loopStart;
	}

	public final int countMarkers() {
		int count = 0;
		// groupRanges gives a start (inclusive) and end (exclusive) into cells, and each element
		// there takes 4 ints: part, x, y, type.
		int k = data.groupRanges[frameIndex << 1];
		int end = data.groupRanges[(frameIndex << 1) + 1];
		while (k < end) {
			k++; //part
			k++; //x
			k++; //y
			// Only the type byte matters here; 0x0f marks an element that is a marker.
			int valtype = (byte) data.cells[k++];
			if (valtype == 0x0f) {
				count++;
			}
		}
		return count;
	}

	//x,y,cx,cy of the marker with the given index, or null if there is none
	public final int[] getTransform(int index) {
		// Markers are counted zero-based, in the order they appear in cells.
		int found = -1;
		int k = data.groupRanges[frameIndex << 1];
		int end = data.groupRanges[(frameIndex << 1) + 1];
		while (k < end) {
			int part = data.cells[k++];
			int x = data.cells[k++];
			int y = data.cells[k++];
			int valtype = (byte) data.cells[k++];
			if (valtype == 0x0f) {
				found++;
				if (found == index) {
					//cx,cy
					flipParams[2] = data.points[part << 1];
					flipParams[3] = data.points[(part << 1) + 1];
					byte flip = getFlip();
					if (flip == 1) {
						// Mirrors around the sprite origin: x 5 with width 10 becomes -15.
						// Vertical flip does the same with y and the height.
						x = -x - flipParams[2];
					} else if (flip == 2) {
						y = -y - flipParams[3];
					}
					flipParams[0] = x;
					flipParams[1] = y;
					return flipParams;
				}
			}
		}
		return null;
	}

	public final void advance() {
		int anchor = data.anchors[frame << 1] + offset;
		// Step 0 right after setFrame stays for duration+1 calls, because the call that moves on
		// already counts one tick for the next step. With duration 3, step 0 lasts 4 calls and
		// each later step 3.
		if (tick < data.sprites[(anchor << 2) + 1]) {
			tick++;
		} else {
			if (offset >= frameLength - 1) {
				if (loopStart < 0) {
					// offset and tick are left as they are, so every later advance calls onLoopEnd
					// again until setFrame or setLoop changes things.
					onLoopEnd();
					return;
				}
				// One less than loopStart, so that seek(offset+1) lands exactly on loopStart;
				// loopStart 0 restarts from the first step.
				offset = loopStart - 1;
			}
			seek(offset + 1);
			tick++;
		}
	}

	public final void draw(Graphics graphics) {
		int k = data.groupRanges[frameIndex << 1];
		int end = data.groupRanges[(frameIndex << 1) + 1];
		// The clip is saved because image elements clip to their own rectangle; it is restored
		// after each element.
		int cx = graphics.getClipX();
		int cy = graphics.getClipY();
		int cw = graphics.getClipWidth();
		int ch = graphics.getClipHeight();
		while (k < end) {
			int part = data.cells[k++];
			int x = data.cells[k++];
			int y = data.cells[k++];
			byte valType = (byte) data.cells[k++];
			if ((valType & 0x01) == 0x00) { //image
				// Bits 3 to 7 pick the image in cache, and bits 1 and 2 give the element's own
				// flip. For example 0x12 gives image 2 with flip 1.
				int imgIdx = (valType & 0xf8) >> 3;
				byte flipImg = (byte) ((valType & 0x07) >> 1);
				int partIdx = part << 2;
				int sx = data.parts[partIdx++];
				int sy = data.parts[partIdx++];
				int sw = data.parts[partIdx++];
				int sh = data.parts[partIdx++];
				byte flipSprite = getFlip();
				byte flip = 0;
				// Equal flips cancel out to 0, and a zero flip takes the other one. A horizontal
				// and a vertical flip together skip the element; the clip has not been changed yet
				// at that point.
				if (flipImg != flipSprite) {
					if (flipImg != 0 && flipSprite != 0) {
						System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
						continue;
					} else {
						flip = (byte) (flipImg + flipSprite);
					}
				}
				// The position is mirrored by the sprite's flip only, using the part's width or
				// height.
				if (flipSprite == 1) {
					x = -x - sw;
				} else if (flipSprite == 2) {
					y = -y - sh;
				}
				Image image = (Image) data.cache[imgIdx];
				if (flip == 1) {
					// The platform flip mirrors the whole image, so the source rectangle is
					// mirrored too: width 100, sx 10, sw 20 gives sx 70.
					sx = image.getWidth() - sw - sx;
				} else if (flip == 2) {
					sy = image.getHeight() - sh - sy;
				}
				x += getX();
				y += getY();
				// Clipping to the part's rectangle and drawing the whole image shifted by sx,sy
				// shows just that part.
				graphics.setClip(x, y, sw, sh);
				switch (flip) {
				case 0:
					graphics.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					DirectUtils.getDirectGraphics(graphics).drawImage(image, x - sx, y - sy,
							Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					break;
				case 2:
					DirectUtils.getDirectGraphics(graphics).drawImage(image, x - sx, y - sy,
							Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
					break;
				default:
					break;
				}
			} else {
				int startAngle;
				int arcAngle;
				int color;
				int ovalWidth;
				int ovalHeight;
				int dw;
				int dh;
				int base;
				boolean fillInsteadOfOutline;
				// Odd types must match exactly. 0x01/0x03 draw an arc outline or fill from 5 ints
				// per part in hitBoxes, 0x05 a line from 3 in links, 0x07/0x09 a rectangle from 3
				// in triggers, and 0x0b/0x0d a round rectangle from 5 in events. Any other odd
				// value draws nothing.
				switch (valType) {
				case 0x01:
					base = part * 5;
					ovalWidth = (data.hitBoxes[base + 0]);
					ovalHeight = (data.hitBoxes[base + 1]);
					startAngle = (data.hitBoxes[base + 2]);
					arcAngle = (data.hitBoxes[base + 3]);
					color = (data.hitBoxes[base + 4]);
					fillInsteadOfOutline = false;

					// Mirrors the arc's bounding box the same way as image parts.
					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						//检测翻转
						x = -x - ovalWidth;
						break;
					case 2:
						y = -y - ovalHeight;
						break;
					}
					x += getX();
					y += getY();
					graphics.setColor(color);
					if (fillInsteadOfOutline) {
						graphics.fillArc(x, y, ovalWidth, ovalHeight, startAngle, arcAngle);
					} else
						graphics.drawArc(x, y, ovalWidth, ovalHeight, startAngle, arcAngle);
					break;
				case 0x03:
					base = part * 5;
					ovalWidth = (data.hitBoxes[base + 0]);
					ovalHeight = (data.hitBoxes[base + 1]);
					startAngle = (data.hitBoxes[base + 2]);
					arcAngle = (data.hitBoxes[base + 3]);
					color = (data.hitBoxes[base + 4]);
					fillInsteadOfOutline = true;

					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						//检测翻转
						x = -x - ovalWidth;
						break;
					case 2:
						y = -y - ovalHeight;
						break;
					}
					x += getX();
					y += getY();
					graphics.setColor(color);
					if (fillInsteadOfOutline) {
						graphics.fillArc(x, y, ovalWidth, ovalHeight, startAngle, arcAngle);
					} else
						graphics.drawArc(x, y, ovalWidth, ovalHeight, startAngle, arcAngle);
					break;
				case 0x05:
					base = part * 3;
					int endX = (data.links[base + 0]);
					int endY = (data.links[base + 1]);
					color = (data.links[base + 2]);
					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						//检测翻转
						x = -x;
						endX = -endX;
						break;
					case 2:
						y = -y;
						endY = -endY;
						break;
					}
					x += getX();
					endX += getX();
					y += getY();
					endY += getY();
					graphics.setColor(color);
					graphics.drawLine(x, y, endX, endY);
					break;
				case 0x07:
					base = part * 3;
					dw = (data.triggers[base + 0]);
					dh = (data.triggers[base + 1]);
					color = (data.triggers[base + 2]);
					fillInsteadOfOutline = false;

					graphics.setColor(color);
					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						x = -x - dw;
						break;
					case 2:
						y = -y - dh;
						break;
					}
					x += getX();
					y += getY();
					if (fillInsteadOfOutline) {
						graphics.fillRect(x, y, dw, dh);
					} else
						graphics.drawRect(x, y, dw, dh);
					break;
				case 0x09:
					base = part * 3;
					dw = (data.triggers[base + 0]);
					dh = (data.triggers[base + 1]);
					color = (data.triggers[base + 2]);
					fillInsteadOfOutline = true;

					graphics.setColor(color);
					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						x = -x - dw;
						break;
					case 2:
						y = -y - dh;
						break;
					}
					x += getX();
					y += getY();
					if (fillInsteadOfOutline) {
						graphics.fillRect(x, y, dw, dh);
					} else
						graphics.drawRect(x, y, dw, dh);
					break;
				case 0x0b:
					base = part * 5;
					dw = (data.events[base + 0]);
					dh = (data.events[base + 1]);
					int arcWidth = (data.events[base + 2]);
					int arcHeight = (data.events[base + 3]);
					color = (data.events[base + 4]);
					fillInsteadOfOutline = false;

					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						x = -x - dw;
						break;
					case 2:
						y = -y - dh;
						break;
					}
					x += getX();
					y += getY();
					graphics.setColor(color);
					if (fillInsteadOfOutline) {
						graphics.fillRoundRect(x, y, dw, dh, arcWidth, arcHeight);
					} else
						graphics.drawRoundRect(x, y, dw, dh, arcWidth, arcHeight);
					break;
				case 0x0d:
					base = part * 5;
					dw = (data.events[base + 0]);
					dh = (data.events[base + 1]);
					arcWidth = (data.events[base + 2]);
					arcHeight = (data.events[base + 3]);
					color = (data.events[base + 4]);
					fillInsteadOfOutline = true;

					switch (getFlip()) {
					default:
					case 0:
						break;
					case 1:
						x = -x - dw;
						break;
					case 2:
						y = -y - dh;
						break;
					}
					x += getX();
					y += getY();
					graphics.setColor(color);
					if (fillInsteadOfOutline) {
						graphics.fillRoundRect(x, y, dw, dh, arcWidth, arcHeight);
					} else
						graphics.drawRoundRect(x, y, dw, dh, arcWidth, arcHeight);
					break;
				case 0x0f:
					//marker, no drawing
					break;
				default:
					break;
				}
			}
			graphics.setClip(cx, cy, cw, ch);
		}
	}
}
