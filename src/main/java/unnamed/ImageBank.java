package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads the game's numbered images and the entries of its media packs, and keeps the parsed
// animations of GameDatabase.animations.
public final class ImageBank {
	// .anu data by animation index (Position.sheetId); initArrays drops them all
	public static MapData[] anuAnimations;

	// kind 0 animation images, 1 pictures, 2 emotion balloons, 3 faces, 4 item icons, 5 tile sheets
	public static Image getImage(final int kind, final int id) {
		return GameUtil.loadImage("/img/" + kind + "/" + id + ".png");
	}

	// a pack holds an int count, then count entries of {int length, length bytes}
	public static byte[] readMediaData(final String pack, final int index) {
		byte[] data = null;
		try {
			final DataInputStream stream = new DataInputStream(ImageBank.class.getResourceAsStream(pack));
			stream.readInt();
			for (int i = 0; i < index; i++) {
				stream.skipBytes(stream.readInt());
			}
			data = new byte[stream.readInt()];
			stream.readFully(data);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static void initArrays() {
		anuAnimations = new MapData[GameDatabase.animations.length];
	}
}
