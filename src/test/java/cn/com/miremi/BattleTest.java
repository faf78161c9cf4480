package cn.com.miremi;

import static cn.com.miremi.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Character;
import unnamed.FightScene;
import unnamed.GameState;

/** The battle event (8,7) against both enemies: won, lost and escaped. */
public class BattleTest {
	/**
	 * Starts the battle and plays it through the canvas: on each of the hero's turns the pad
	 * command given (0 attack, 1 skill, 2 item, 3 escape; the last one repeats), first target.
	 */
	private static void fight(int... commands) {
		standBelow(8, 7);
		key(OK);
		waitForMessage("来较量一下吧！");
		closeMessage();
		waitForScreen(FightScene.class);
		int turn = 0;
		long end = System.currentTimeMillis() + 90000;
		while (GameCanvas.scene instanceof FightScene) {
			assertTrue("the battle does not end", System.currentTimeMillis() < end);
			Object fight = GameCanvas.scene;
			int state = ((Number) field(fight, "state")).intValue();
			Object unit = field(fight, "activeUnit");
			boolean hero = unit != null && ((Number) field(unit, "state")).intValue() == 0;
			if (!hero && state != 17) {
				pause(30);
			} else if (state == 20) {
				for (int i = commands[Math.min(turn, commands.length - 1)]; i > 0; i--) {
					key(RIGHT);
				}
				turn++;
				key(OK);
			} else if (state == 8) {
				key(FIRE); // a single-target skill takes FIRE only
			} else if (state == 1 || state == 2 || state == 3 || state == 4 || state == 17) {
				key(OK);
			} else {
				pause(30);
			}
		}
		waitForScreen(unnamed.Loading.class);
	}

	@Test
	public void winsWithSkillAndAttackAndLevelsUp() {
		newGame();
		Character hero = GameState.characters[0];
		hero.abilities[2] = 300;
		hero.abilities[0] = 1000;
		hero.recalculate();
		fight(1, 0);
		assertEquals(0, GameState.battleResult);
		waitForMessage("你赢了！");
		assertEquals("12 + 20 exp, both enemies at or above the hero's level", 32, hero.exp);
		assertEquals("20 exp reaches level 2, 50 would reach 3", 2, hero.level);
		assertEquals("治疗 is learnt at level 2", 2, hero.skills.size());
		assertTrue(new Integer(1).equals(hero.skills.get(0)) || new Integer(1).equals(hero.skills.get(1)));
		assertEquals("15 + 25 money, no paid bonus", 140, GameState.gold);
		closeMessage();
	}

	@Test
	public void losesAndIsRecoveredByTheEvent() {
		newGame();
		Character hero = GameState.characters[0];
		hero.abilities[3] = -1000;
		hero.stats[0] = 1;
		fight(0);
		assertEquals(1, GameState.battleResult);
		waitForMessage("你输了，先休息一下吧。");
		assertEquals(80, hero.stats[0]);
		assertEquals(100, GameState.gold);
		closeMessage();
	}

	@Test
	public void usesAnItemThenEscapes() {
		newGame();
		Character hero = GameState.characters[0];
		hero.abilities[0] = 1000;
		hero.recalculate();
		fight(2, 3);
		assertEquals(2, GameState.battleResult);
		waitForMessage("你逃走了。");
		assertEquals("回复药 2 - 1", 1, GameState.itemCounts[0]);
		assertEquals(1, hero.level);
		closeMessage();
	}
}
