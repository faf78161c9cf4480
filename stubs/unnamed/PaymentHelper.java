/*
 * Stand-in for the billing SDK's payment calls. There is no billing service here: every payment is
 * refused and nothing counts as paid.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class PaymentHelper {
	public static boolean pay(MIDlet midlet, Displayable back, String description, String appId,
			String itemId, String code, int price, boolean confirm) {
		return false;
	}

	public static boolean isPaid(String itemId, int price) {
		return false;
	}

	public static void setState(String itemId, int state) {
	}
}
