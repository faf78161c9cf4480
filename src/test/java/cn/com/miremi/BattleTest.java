/*
 * JUnit tests that play the battle at event (8,7) through the headless emulator's keys. Before
 * each fight a test changes the hero's abilities, a skill, an item or an enemy, and it puts the
 * shared database entries back in finally blocks. fight drives the battle by reading the fight
 * scene's private fields on each pass and pressing keys according to the state it finds. It also
 * records the enemies' highest HP and whether any enemy was healed, in static fields that the heal
 * test checks afterwards.
 */
package cn.com.miremi;

import static cn.com.miremi.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Character;
import unnamed.Enemy;
import unnamed.FightScene;
import unnamed.GameDatabase;
import unnamed.GameState;
import unnamed.IntArrayList;
import unnamed.Item;
import unnamed.Skill;

/** The battle event (8,7) against both enemies: won, lost and escaped. */
public class BattleTest {
	/** The highest HP an enemy had during the last fight, and whether one was healed. */
	private static int highestEnemyHp;
	private static boolean enemyHealed;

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
		highestEnemyHp = 0;
		enemyHealed = false;
		// The 90-second limit turns a stuck battle into a failed assertion instead of a hang.
		long end = System.currentTimeMillis() + 90000;
		while (GameCanvas.scene instanceof FightScene) {
			assertTrue("the battle does not end", System.currentTimeMillis() < end);
			Object fight = GameCanvas.scene;
			for (Object enemy : (Object[]) field(fight, "enemyUnits")) {
				highestEnemyHp = Math.max(highestEnemyHp, ((Number) field(enemy, "hp")).intValue());
				enemyHealed |= ((IntArrayList) field(enemy, "healNumbers")).size() > 0;
			}
			int state = ((Number) field(fight, "state")).intValue();
			Object unit = field(fight, "activeUnit");
			// Only a unit whose state field is 0 counts as the hero's turn.
			boolean hero = unit != null && ((Number) field(unit, "state")).intValue() == 0;
			// While an enemy acts the loop only waits. State 17 is the exception: it falls through
			// to the branch below, which presses OK.
			if (!hero && state != 17) {
				pause(30);
			} else if (state == 20) {
				// Turns beyond the list reuse its last command. For example, fight(2, 3) presses
				// RIGHT twice (item) on turn 0 and three times (escape) on every later turn.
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
		// The battle hands control back to the map through Loading.
		waitForScreen(unnamed.Loading.class);
	}

	@Test
	public void winsWithSkillAndAttackAndLevelsUp() {
		newGame();
		Character hero = GameState.characters[0];
		hero.abilities[2] = 300;
		hero.abilities[0] = 1000;
		hero.recoverAll();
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
		hero.recoverAll();
		fight(2, 3);
		assertEquals(2, GameState.battleResult);
		waitForMessage("你逃走了。");
		assertEquals("回复药 2 - 1", 1, GameState.itemCounts[0]);
		assertEquals(1, hero.level);
		closeMessage();
	}

	@Test
	public void theSkillMenuCastsTheSkillItShowsAndSkipsOnesWithoutAnimation() {
		newGame();
		Character hero = GameState.characters[0];
		hero.abilities[2] = 300;
		hero.abilities[0] = 1000;
		hero.recoverAll();
		Skill heal = GameDatabase.skills[1];
		byte kind = heal.kind;
		int animation = heal.animIndex;
		heal.kind = 0x02; // a map skill, left out of the battle's menu
		heal.animIndex = -1; // with no battle animation
		hero.skills.add(new Integer(1)); // known before 火球
		try {
			// Skill 1 is hidden from the battle menu and known first, so the first menu entry must
			// be the other skill for the fight to be won.
			fight(1, 0);
			assertEquals(0, GameState.battleResult);
			waitForMessage("你赢了！");
			closeMessage();
		} finally {
			heal.kind = kind;
			heal.animIndex = animation;
		}
	}

	@Test
	public void anItemThatHitsAllEnemiesEndsTheBattle() {
		newGame();
		Item potion = GameDatabase.goods[0];
		byte kind = potion.kind;
		int[] values = potion.values;
		// The potion gets kind 0x15 and values {1000, 0, 0}, and the test expects a single use of
		// it to win.
		potion.kind = 0x15;
		potion.values = new int[] { 1000, 0, 0 };
		try {
			fight(2);
			assertEquals(0, GameState.battleResult);
			waitForMessage("你赢了！");
			closeMessage();
		} finally {
			potion.kind = kind;
			potion.values = values;
		}
	}

	@Test
	public void anEnemyHealsAnAllyNoHigherThanTheAllysHp() {
		newGame();
		Character hero = GameState.characters[0];
		hero.abilities[2] = -1000; // no one is hurt
		hero.abilities[3] = 1000;
		hero.recoverAll();
		Enemy wolf = GameDatabase.enemies[1];
		int[] skills = wolf.skillIds;
		byte kind = wolf.kind;
		wolf.skillIds = new int[] { 1 }; // 治疗, on every turn
		wolf.kind = 1;
		try {
			// The hero deals no damage for four turns, which leaves the enemies turns to heal.
			// From the fifth turn on, the hero escapes.
			fight(0, 0, 0, 0, 3);
			assertEquals(2, GameState.battleResult);
			assertTrue(enemyHealed);
			// If a heal pushed an enemy past its starting HP, the recorded peak would rise above
			// 45.
			assertEquals("青蛙怪 30 HP, 狼妖 45", 45, highestEnemyHp);
			waitForMessage("你逃走了。");
			closeMessage();
		} finally {
			wolf.skillIds = skills;
			wolf.kind = kind;
		}
	}
}
