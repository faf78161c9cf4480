/*
 * Stand-in for the billing SDK's start-up call (its banner/tool page). There is no SDK service here,
 * so start only records the mode the tool page is opened in.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class Progress {
	public static int startMode;

	public static void start(MIDlet midlet, Displayable back, String appId, String name, String version,
			int width, int height, int leftSoftKey, int rightSoftKey) {
	}
}
