/*
 * Wraps PaymentHelper purchases for seven entries, indexed in parallel across descriptions, item
 * ids, codes, prices and enabled flags. A purchase of entry 6 makes isAvailable true for every
 * index.
 */
package unnamed;

import cn.com.miremi.GameMIDlet;

public final class Purchases {
	private static boolean[] enabled = new boolean[] { true, false, false, false, true,
			true, true };
	private static String[] descriptions = new String[] { "惜昭已经加入了队伍，楚云从此踏上了真正的江湖之旅，点击确定激活所有剧情。",
			"人物升级太慢？现在就可以让队伍内所有人物连升5级！（请注意最高级为50级）。",
			"突然发现钱不够花？现在即可获得8000两银子！",
			"一时大意，不幸落败。大喊一声春鸽！全体满状态原地复活！",
			"居家旅行、杀怪必备！战斗后获得的经验永久变为3倍！",
			"杀怪钱太少？不用怕！战斗获得的金钱永久变为3倍！",
			"购买超值大礼包，开启所有增值功能。三倍经验，三倍金钱，战斗无限免费复活。超值享受，令游戏体验更加爽快。" };
	private static String[] itemIds = new String[] { "0", "1", "2", "3", "4", "5",
			"7" };
	private static String[] itemCodes = new String[] { "0", "1", "2", "3", "4", "5",
			"7" };
	private static int[] prices = new int[] { 200, 200, 200, 200, 200, 200, 800 };

	public static final boolean purchase(final byte index) {
		boolean point = false;
		// Items not marked as enabled are reset after a successful payment.
		if ((point = PaymentHelper.pay(GameMIDlet.instance, GameMIDlet.canvas,
				descriptions[index], "YOUR_APP_ID", itemIds[index], itemCodes[index],
				prices[index], false)) & !enabled[index]) {
			PaymentHelper.setState(itemIds[index], 0);
		}

		return point;
	}

	public static final boolean isPurchased(final byte index) {
		return PaymentHelper.isPaid(itemIds[index], prices[index]);
	}

	public static final boolean isAvailable(final byte index) {
		// Entry 6 is checked first, so when it is paid, the other entries' payment state is not
		// consulted.
		if (isPurchased((byte) 6)) {
			return true;
		} else {
			return isPurchased(index);
		}
	}

	public static final void showBanner() {
		Progress.start(GameMIDlet.instance, GameMIDlet.canvas, "YOUR_APP_ID", "楚云传", "10", 240,
				320, -6, -7);
	}
}
