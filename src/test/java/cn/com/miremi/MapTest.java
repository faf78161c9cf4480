/*
 * JUnit tests of the map on scene 0. Each test starts a new game through Play, then walks, talks
 * or opens menus with key presses and checks GameState. The hero is moved either by setting its
 * tile directly or by holding a direction until a condition holds. Messages and screens are
 * awaited with timeouts instead of fixed delays. still builds a condition that holds once the
 * hero's pixel position has stayed the same for a given time, which shows that a held key has been
 * stopped by a wall or an event.
 */
package cn.com.miremi;

import static cn.com.miremi.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Character;
import unnamed.FadeScene;
import unnamed.GameMenuScreen;
import unnamed.GameState;
import unnamed.IntroScene;
import unnamed.Loading;
import unnamed.MapScene;
import unnamed.MenuScreen;
import unnamed.MenuScreen2;
import unnamed.Npc;
import unnamed.Purchases;

/** The map's jobs on scene 0 of the shipped data, each from a new game. */
public class MapTest {
	private static Condition still(final int ms) {
		return new Condition() {
			// Each condition keeps its own last position and time, so every use needs a fresh
			// still(). The starting -1 makes the first poll count as a move.
			long since = System.currentTimeMillis();
			int x = -1, y = -1;

			public boolean holds() {
				int px = GameState.player.pixelX, py = GameState.player.pixelY;
				if (px != x || py != y) {
					x = px;
					y = py;
					since = System.currentTimeMillis();
				}
				// For example, with ms at 400 the condition holds only once the polls have seen
				// the same pixels for over 400 ms.
				return System.currentTimeMillis() - since > ms;
			}
		};
	}

	@Test
	public void walksAndStopsAtWallsAndEvents() {
		newGame();
		assertEquals(7, GameState.player.tileX);
		assertEquals(17, GameState.player.tileY);
		// Holding LEFT from x 7 stops at x 1, six tiles of walking.
		holdUntil(LEFT, "the west wall", still(400));
		assertEquals("the wall at x 0 stops the hero", 1, GameState.player.tileX);
		assertEquals(1, GameState.player.direction);
		// RIGHT is held only until x 2, which puts the hero in the column below the event at
		// (2,11).
		holdUntil(RIGHT, "x 2", new Condition() {
			public boolean holds() {
				return GameState.player.tileX == 2;
			}
		});
		holdUntil(UP, "the menu event", still(400));
		assertEquals("the event at (2,11) stops the hero", 12, GameState.player.tileY);
		assertEquals(2, GameState.player.tileX);
		// The check is a lower bound, since the walk covers six tiles left, one right and five up.
		assertTrue(GameState.stepCount >= 6);
	}

	@Test
	public void talksWithAListChoiceAndASoftKeyChoice() {
		newGame();
		standBelow(2, 3);
		key(OK);
		waitForMessage("阿明，欢迎来到新手村！");
		closeMessage();
		waitFor("the list of three", new Condition() {
			public boolean holds() {
				return GameState.choiceMode;
			}
		});
		// The choice lines are joined by newlines. DOWN then OK picks the second line, which adds
		// 10 to the starting 100 gold.
		assertEquals("打听消息\n要点盘缠\n告辞", message());
		key(DOWN);
		key(OK);
		waitForMessage("得到10两银子。");
		assertEquals(110, GameState.gold);
		closeMessage();

		// HP is set to 10 so that refusing (HP stays 10) and drinking (HP becomes 80) can be told
		// apart.
		GameState.characters[0].stats[0] = 10;
		standBelow(5, 3);
		key(OK);
		waitForMessage("喝一口泉水吗？");
		assertTrue(GameState.softkeyMode);
		key(RIGHT_SOFT);
		waitForMessage("还是算了。");
		assertEquals(10, GameState.characters[0].stats[0]);
		closeMessage();
		// The hero still faces the spring, so OK talks to it again.
		key(OK);
		waitForMessage("喝一口泉水吗？");
		key(LEFT_SOFT);
		waitForMessage("体力和法力都恢复了。");
		assertEquals(80, GameState.characters[0].stats[0]);
		closeMessage();
	}

	@Test
	public void setsSwitchesAndVariablesAndBranchesOnThem() {
		newGame();
		assertFalse(GameState.switches[0]);
		for (int i = 1; i <= 3; i++) {
			standBelow(8, 3);
			key(OK);
			// The third visit shows a different text, so the event branches once variable 0
			// reaches 3.
			waitForMessage(i < 3 ? "石碑亮了起来（第" + i + "次）。" : "石碑又亮了，这是第3次。");
			assertTrue(GameState.switches[0]);
			assertEquals(i, GameState.variables[0]);
			closeMessage();
			waitForMessage("石碑上刻着：勇者之路，始于足下。");
			closeMessage();
		}
	}

	@Test
	public void givesGoldItemsPropsAndAJoiningCompanion() {
		newGame();
		standBelow(11, 3);
		key(OK);
		waitForMessage("得到100两");
		assertEquals(200, GameState.gold);
		assertArrayEquals(new int[] { 4, 1 }, GameState.itemCounts);
		assertArrayEquals(new int[] { 1, 2 }, GameState.equipCounts);
		closeMessage();

		assertFalse(GameState.partyMembers[1]);
		standBelow(2, 7);
		key(OK);
		waitForMessage("我是小青，带我一起走吧！");
		closeMessage();
		waitForMessage("小青加入了队伍。");
		assertTrue(GameState.partyMembers[1]);
		closeMessage();
		// The pause lets the map remove the companion's event before npcs[4] is read.
		pause(300);
		assertTrue("the companion's event is gone from the map", ((MapScene) Loading.scene).npcs[4].disabled);
	}

	@Test
	public void goesThroughTheDoorToTheCutSceneAndBack() {
		newGame();
		standBelow(7, 2);
		// The hero starts below (7,2). Holding UP steps onto the door and switches to scene 1, an
		// IntroScene.
		holdUntil(UP, "the cut scene", new Condition() {
			public boolean holds() {
				return Loading.scene instanceof IntroScene;
			}
		});
		assertEquals(1, GameState.currentScene);
		waitForMessage("门外是一片荒野……还是先回村子吧。");
		closeMessage();
		// The return counts only when the canvas shows Loading again over a map scene 0. The hero
		// comes back on (7,2).
		waitFor("scene 0 again", new Condition() {
			public boolean holds() {
				return Loading.scene instanceof MapScene && GameState.currentScene == 0
						&& GameCanvas.scene instanceof Loading;
			}
		});
		pause(200);
		assertEquals(7, GameState.player.tileX);
		assertEquals(2, GameState.player.tileY);
	}

	@Test
	public void buysAndSellsInTheShop() {
		newGame();
		standBelow(5, 7);
		key(OK);
		waitForMessage("看看我的货吧。");
		closeMessage();
		// The shop runs on a FadeScene. The first entry is bought with OK: 100 gold minus 10
		// leaves 90, and the item count goes from 2 to 3.
		waitForScreen(FadeScene.class);
		key(OK);
		waitForMessage("你购买了回复药");
		assertEquals(90, GameState.gold);
		assertEquals(3, GameState.itemCounts[0]);
		closeMessage();
		// The third entry costs 50, which leaves 40 gold. A second purchase of it is refused
		// because 40 is not enough.
		key(DOWN);
		key(DOWN);
		key(OK);
		waitForMessage("你购买了铁剑");
		assertEquals(40, GameState.gold);
		assertEquals(1, GameState.equipCounts[0]);
		closeMessage();
		key(OK);
		waitForMessage("你没有足够的金钱");
		assertEquals(40, GameState.gold);
		closeMessage();

		// RIGHT switches to selling. The item bought for 10 sells for 5, so gold goes from 40 to
		// 45.
		key(RIGHT);
		key(OK);
		waitForMessage("你卖出了回复药");
		assertEquals("half the price", 45, GameState.gold);
		assertEquals(2, GameState.itemCounts[0]);
		closeMessage();
		// Leaving the shop must also clear GameState.shopOpen.
		key(RIGHT_SOFT);
		waitForScreen(Loading.class);
		assertFalse(GameState.shopOpen);
	}

	@Test
	public void usesAnItemAndWearsAPropInTheMenuAndSaves() {
		newGame();
		Character hero = GameState.characters[0];
		// At 70 of 80 HP, the potion can only bring the hero back to the maximum.
		hero.stats[0] = 70;
		key(RIGHT_SOFT);
		waitForScreen(GameMenuScreen.class);
		key(DOWN);
		key(OK); // 物品
		key(OK); // 回复药
		assertEquals("healing stops at the maximum", 80, hero.stats[0]);
		assertEquals(1, GameState.itemCounts[0]);
		key(RIGHT_SOFT);
		key(DOWN);
		key(OK); // 装备
		key(DOWN);
		key(OK); // 衣服
		key(OK); // 布衣
		assertEquals(1, hero.equipment[1]);
		assertEquals(0, GameState.equipCounts[1]);
		// The hero's stat 3 of 4 rises by the cloth's 3.
		assertEquals(4 + 3, hero.getStatValues()[3]);
		key(RIGHT_SOFT);
		key(DOWN);
		key(DOWN);
		key(OK); // 存档
		key(DOWN);
		key(OK); // 记录2
		waitForMessage("存档成功");
		assertTrue(GameState.saveSlots[1].exists);
		// The slot records the gold at save time, still the starting 100.
		assertEquals(100, GameState.saveSlots[1].gold);
		closeMessage();
		key(RIGHT_SOFT);
		key(RIGHT_SOFT);
		waitForScreen(Loading.class);
	}

	@Test
	public void savesAtTheSavePointAndLoadsFromTheTitle() {
		newGame();
		// Distinct gold and step values let the load be told apart from a new game.
		GameState.gold = 321;
		GameState.stepCount = 12;
		standBelow(11, 7);
		key(OK);
		waitForScreen(GameMenuScreen.class);
		key(UP);
		// UP from the first slot wraps round to the fourth.
		key(OK); // 记录4
		waitForMessage("存档成功");
		closeMessage();
		key(RIGHT_SOFT);
		waitForScreen(Loading.class);

		toTitle();
		// Gold is zeroed once the title is up, so only the load can bring 321 back.
		GameState.gold = 0;
		key(DOWN);
		key(OK); // 读取记录
		key(UP);
		key(OK); // 记录4
		waitFor("the saved game", new Condition() {
			public boolean holds() {
				// Row 8 is below the save point at (11,7), where the hero stood facing up when the
				// game was saved.
				return GameCanvas.scene instanceof Loading && Loading.scene instanceof MapScene
						&& GameState.player != null && GameState.player.tileY == 8;
			}
		});
		assertEquals(321, GameState.gold);
		assertEquals(11, GameState.player.tileX);
		assertEquals(2, GameState.player.direction);
		assertEquals("the load brings back its steps", 12, GameState.stepCount);
		newGame();
		assertEquals("a new game starts at 0 steps", 0, GameState.stepCount);
	}

	@Test
	public void thePaidStoreAndThePayGateAreRefused() {
		newGame();
		key(LEFT_SOFT);
		waitForScreen(MenuScreen.class);
		// The quick level-up entry is refused, so the level stays 1.
		key(OK); // 快速升级
		assertEquals(1, GameState.characters[0].level);
		key(DOWN);
		key(OK); // 购买金钱
		waitForMessage("购买金币操作");
		closeMessage();
		assertEquals(100, GameState.gold);
		key(RIGHT_SOFT);
		waitForScreen(Loading.class);

		standBelow(8, 11);
		key(OK);
		waitForMessage("要开启全部剧情吗？");
		closeMessage();
		waitForMessage("仙人");
		// Purchase 0 is still not bought, so the event takes its refusal branch.
		assertFalse(Purchases.isPurchased((byte) 0));
		assertEquals("仙人摇了摇头。", message());
		closeMessage();
	}

	@Test
	public void pausesAndResumesOnAnyKey() {
		newGame();
		// hideNotify pauses the game: the scene's state becomes 1 and stays there while time
		// passes.
		GameMIDlet.canvas.hideNotify();
		assertEquals(1, field(GameCanvas.scene, "state"));
		pause(300);
		assertEquals(1, field(GameCanvas.scene, "state"));
		// On the map, RIGHT_SOFT opens the game menu. Here it must only resume, so the canvas
		// stays on Loading.
		key(RIGHT_SOFT);
		assertTrue("the key that resumes only resumes", GameCanvas.scene instanceof Loading);
		assertEquals(0, field(GameCanvas.scene, "state"));
	}

	@Test
	public void aWalkerFollowsItsMoveRouteAndTheEventWaitsForIt() {
		newGame();
		final Npc walker = ((MapScene) Loading.scene).npcs[9];
		GameState.player.setPosition(4, 11); // beside the walker, out of its way, facing it
		GameState.player.direction = 3;
		key(OK);
		waitForMessage("我去巡逻一圈。");
		closeMessage();
		// The walker's route reaches row 9 and ends at (5,11). The second message appears only
		// after the walker is back.
		waitFor("the walker up the road", new Condition() {
			public boolean holds() {
				return walker.tileY == 9;
			}
		});
		waitForMessage("一切正常。");
		assertEquals(5, walker.tileX);
		assertEquals(11, walker.tileY);
		closeMessage();
	}

	@Test
	public void theEventLeadsBackToTheTitleAndANewGameStartsAgain() {
		newGame();
		standBelow(11, 11);
		key(OK);
		waitForMessage("回到标题画面吗？");
		// LEFT_SOFT answers yes to the soft-key question.
		key(LEFT_SOFT);
		waitForScreen(MenuScreen2.class);
		pause(200);
		// Gold is zeroed so that 100 after OK proves the new game reset it.
		GameState.gold = 0;
		key(OK);
		waitFor("a new game", new Condition() {
			public boolean holds() {
				return GameCanvas.scene instanceof Loading && Loading.scene instanceof MapScene;
			}
		});
		assertEquals(100, GameState.gold);
	}
}
