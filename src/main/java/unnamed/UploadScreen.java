/*
 * Shows one of several message states through a TextPager and handles two soft keys. The
 * constructor picks the first state from game.index. update scrolls the text and acts on keys for
 * the current state, mostly returning to parent through GameCanvas.setScene. render clears the
 * screen, paints the pager and draws the labels for that state. setState loads the state's text
 * before storing the state, so states entered through it always show their message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cn.com.miremi.GameCanvas;

/**
 * The UI screen used for score upload, login guidance, and upgrade warnings.
 */
public final class UploadScreen implements Screen {
	/**
	 * Static and read by the constructor, so it must be assigned before any UploadScreen is built.
	 */
	public static Slot game;
	/**
	 * State codes used as switch cases; they must stay distinct.
	 */
	private final int connecting = 3;
	private final int loginHint = 4;
	private final int loginConfirm = 6;
	private final int highest = 7;
	private final int fixedSend = 0;
	private final int paid = 1;
	private final int inputQq = 2;
	private final int sendFailed = 5;
	private TextPager textPager;
	private int state;
	private Screen parent;

	public UploadScreen(Screen parent) {
		this.parent = parent;
		textPager = new TextPager(220, 270);
		if (game.index == 8) {
			setState(highest);
		} else {
			// Set directly, without setState, so the pager stays empty in this state.
			state = fixedSend;
		}
		//clear all held keys
		KeyState.clearKeys();
	}

	public final void render(Graphics graphics) {
		graphics.setFont(Fonts.font);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		textPager.paint(graphics, 5, 210);
		switch (state) {
		case fixedSend:
			break;
		case paid:
			Colors.drawLabels(graphics, "免费上传", "返回游戏",
					0xFFFFFF);
			break;
		case inputQq:
			break;
		case connecting:
			break;
		case loginHint:
			Colors.drawLabels(graphics, "手游PK台", "返回",
					0xFFFFFF);
			break;
		case sendFailed:
			Colors.drawLabels(graphics, "确定", "取消",
					0xFFFFFF);
			break;
		case loginConfirm:
			Colors.drawLabels(graphics, "登陆", "返回",
					0xFFFFFF);
			break;
		case highest:
			Colors.drawLabels(graphics, "确定", "取消",
					0xFFFFFF);
			break;
		default:
			break;
		}
	}

	public final void update() {
		textPager.scroll();
		switch (state) {
		case fixedSend:
			// Leaves on the first update either way. Because of short-circuiting, isPurchased is
			// checked only when purchase returns false, and battleResult is cleared only when
			// either call reports success.
			if (!Purchases.purchase((byte) 0)&&!Purchases.isPurchased((byte) 0)) {
				GameCanvas.setScene(parent);
			} else {
				GameState.battleResult = 0;
				GameCanvas.setScene(parent);
			}
			break;
		case paid:
			// Mask 32768 is checked first and moves on; 65536 is checked only if that fails, and
			// it returns to parent.
			if (KeyState.consumePressed(32768)) {
				setState(inputQq);
			} else {
				if (KeyState.consumePressed(65536)) {
					GameCanvas.setScene(parent);
					// Clearing after the switch keeps the same press from being seen by parent.
					KeyState.clearKeys();
				}
			}
			break;
		case inputQq:
			break;
		case connecting:
			// Goes to the failure message on the very next update.
			setState(sendFailed);
			break;
		case loginHint:
			if (KeyState.consumePressed(32768)) {
				setState(loginConfirm);
			} else {
				if (KeyState.consumePressed(65536)) {
					GameCanvas.setScene(parent);
					KeyState.clearKeys();
				}
			}
			break;
		case sendFailed:
			// Both keys leave for parent.
			if (KeyState.consumePressed(32768)) {
				GameCanvas.setScene(parent);
				KeyState.clearKeys();
			} else {
				if (KeyState.consumePressed(65536)) {
					GameCanvas.setScene(parent);
					KeyState.clearKeys();
				}
			}
			break;
		case loginConfirm:
			break;
		case highest:
			if (KeyState.consumePressed(32768)) {
				GameCanvas.setScene(parent);
				KeyState.clearKeys();
			} else {
				if (KeyState.consumePressed(65536)) {
					GameCanvas.setScene(parent);
					KeyState.clearKeys();
				}
			}
			break;
		default:
			break;
		}
	}

	public final void setState(int state) {
		switch (state) {
		case connecting:
			textPager.paginate("发送中，请耐心等待。。。");
			break;
		case inputQq:
			textPager.paginate("请输入您的QQ号");
			break;
		case loginHint:
			textPager.paginate("恭喜您，积分已成功上传！\n是否登陆QQ手游PK台查询您的分数？");
			break;
		case sendFailed:
			textPager.paginate("发送失败。");
			break;
		case loginConfirm:
			textPager.paginate("是否登陆QQ手游PK台，这会使您退出游戏，请确保您已经保存游戏！");
			break;
		case highest:
			textPager.paginate("所有人物的等级都到最高级，无法再升级");
			break;
		case paid:
			// Gold divided by 600, capped at 100: 30000 gives 50, and 72000 gives 120, which is
			// cut to 100.
			int qqPoints=GameState.saveSlots[0].gold / 600;
			if (qqPoints > 100) {
				qqPoints = 100;
			}
			textPager.paginate("免费上传（不含通信费）QQ游戏积分，挑战QQ手游PK台，"
					+ " PK英雄榜，赢取大奖！" + "\n" + "累计最高分:" + (GameState.saveSlots[0].gold)
					+ "\n" + "QQ游戏积分:" + qqPoints + "\n兑换规则:"
					+ "游戏中600分对应1QQ游戏积分，游戏60000分以上为QQ满分100分" + "\n");
			break;
		default:
			break;
		}
		// Stored for any value; a code with no case keeps the pager's earlier text.
		this.state = state;
	}

	public final void initialize() {
	}

	public final int getLoadProgress() {
		return 101;
	}
}
