/*
 * Stand-in for the billing SDK's tool page (more games / exit page). There is no SDK service here,
 * so the page does not open.
 */
package unnamed;

public final class Save {
	public static void runTool() {
	}
}
