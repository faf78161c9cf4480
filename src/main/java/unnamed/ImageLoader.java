/*
 * Loads an image either directly from the application's resources or from a pack archive. The
 * loading method is chosen once, from an application property, and kept in a static field.
 * loadImage routes excluded names straight to the plain loader and otherwise asks loadFromPack for
 * the pack file that the mode implies. It falls back to the plain resource whenever no pack exists
 * or the pack yields nothing.
 */
package unnamed;

import cn.com.miremi.GameMIDlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片加载器
  */
public final class ImageLoader extends Hashtable {
    private static final String modeKey = new String(new byte[]{80, 75, 71, 77, 79, 68, 69});
    private static final String imageDir = new String(new byte[]{105, 109, 103});
    private static final String packExtension = new String(new byte[]{46, 112, 107, 103});
    /**
     * 0 means not yet resolved, 1 means plain loading, and 2 to 4 name the pack layout used by
     * loadFromPack.
     */
    private static byte packMode = 0;

    public static Image loadImage(String path) {
        Image img = null;
        if (packMode == 0) {
            String mode = GameMIDlet.instance.getAppProperty(modeKey);
            if (mode == null) {

                packMode = 1;
            } else {
                switch (mode.charAt(0)) {
                case 72:

                    packMode = 4;
                    break;
                case 70:

                    packMode = 2;
                    break;
                case 65:

                    packMode = 3;
                    break;
                }
            }
        }
        String name = path;
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash >= 0)
            name = name.substring(lastSlash + 1);
        // A file whose name, taken after the last slash, starts with one of these prefixes is
        // never looked up in a pack.
        String[] prefixes = new String[]{"qqlogo", "dontpackagethisfile"};
        boolean exclude = false;
        for (int i = 0; i < prefixes.length; ++i) {

            if (name.startsWith(prefixes[i])) {
                exclude = true;
                break;
            }
        }
        if (exclude) {
            img = loadPlain(path);
        } else {

            switch (packMode) {
            case 1:

                img = loadPlain(path);
                break;
            case 2:

                img = loadFromPack(path, (byte) 2);
                // A null here means the pack was missing or had no such image, so the plain
                // resource is tried next.
                if (img == null) {
                    img = loadPlain(path);
                }
                break;
            case 3:

                img = loadFromPack(path, (byte) 3);
                if (img == null) {
                    img = loadPlain(path);
                }
                break;
            case 4:

                img = loadFromPack(path, (byte) 4);
                if (img == null) {
                    img = loadPlain(path);
                }
                break;
            }
        }
        return img;
    }

    private static Image loadPlain(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // A missing or unreadable resource is reported and becomes a null image instead of an
            // exception.
            e.printStackTrace();
            return null;
        }
    }

    private static Image loadFromPack(String path, byte mode) {
        int slash = path.lastIndexOf('/');
        // The path must have a dot after its last slash, or dot is -1 and substring throws. For
        // "/ui/btn.png", slash is 3 and dot is 7, giving imgName "btn" and dir "/ui/".
        int dot = path.indexOf('.', slash);
        String imgName;
        String packName;
        String dir;
        if (slash >= 0) {
            imgName = path.substring(slash + 1, dot);
            dir = path.substring(0, slash + 1);
        } else {
            imgName = path.substring(0, dot);
            dir = "";
        }
        // Mode 2 keeps one pack per image, mode 3 one pack per directory, and mode 4 one pack per
        // directory and first letter. So "/ui/btn.png" in mode 4 looks in dir + imageDir + 'b' +
        // packExtension.
        switch (mode) {
        case 2:
            packName = dir + imgName + packExtension;
            break;
        case 3:
            packName = dir + imageDir + packExtension;
            break;
        case 4:
            packName = dir + imageDir + imgName.charAt(0) + packExtension;
            break;
        default:
            return null;
        }
        if (PackArchive.resourceExists(packName)) {
            PackArchive pack = new PackArchive(packName);
            return pack.loadImage(imgName);
        }
        return null;
    }
}
