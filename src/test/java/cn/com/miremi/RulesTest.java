/*
 * JUnit tests that call the game's rules directly: key masks, message tags, stat limits, saving
 * and loading, record stores, JSON parsing, event commands, movement, shaking and number drawing.
 * Most tests start a new game and then set the canvas scene to null before changing and reading
 * GameState. run feeds EventCommands to an EventInterpreter one execute call at a time, with a cap
 * of 100 calls. cmd builds each command from a code and boxed parameters.
 */
package cn.com.miremi;

import static cn.com.miremi.Play.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Character;
import unnamed.EventCommand;
import unnamed.EventHost;
import unnamed.EventInterpreter;
import unnamed.GameState;
import unnamed.GameUtil;
import unnamed.JsonArray;
import unnamed.KeyState;
import unnamed.Loading;
import unnamed.MessageBox;
import unnamed.Npc;
import unnamed.Scene;
import unnamed.TextPager;
import unnamed.ViewState;

/** The rules the jobs rest on, called as the game calls them, with the game loop parked. */
public class RulesTest {
	/** A new game's data and state, then no screen, so the game loop leaves them alone. */
	private static void parkedGame() {
		newGame();
		GameCanvas.setScene(null);
		// The pause lets any frame already in progress finish before the keys are cleared.
		pause(200);
		KeyState.clearKeys();
	}

	/**
	 * Each parameter keeps the boxed type it is passed with; for example, (byte) 3 stays a Byte.
	 */
	private static EventCommand cmd(int code, Object... params) {
		EventCommand c = new EventCommand();
		c.code = code;
		c.params = params;
		return c;
	}

	/** Runs the commands as an event's script, as the map does each frame, until it ends. */
	private static void run(EventCommand... script) {
		EventHost host = new EventHost();
		host.commands = script;
		host.interpreter = new EventInterpreter();
		host.interpreter.begin(host);
		// If the script is still running after 100 calls, the assertion below fails instead of
		// looping forever.
		for (int i = 0; i < 100 && host.interpreter.isRunning(); i++) {
			host.interpreter.execute();
		}
		assertFalse("the script ends", host.interpreter.isRunning());
	}

	@Test
	public void keyCodesMapToMasks() {
		toTitle();
		GameCanvas.setScene(null);
		// Code 53 maps to 0x20, 50 to 0x4, the soft keys -6 and -7 to 0x8000 and 0x10000, and 35
		// to 0x80000. An unmapped 99 gives 0.
		assertEquals(0x20, KeyState.keyToMask(53));
		assertEquals(0x4, KeyState.keyToMask(50));
		assertEquals(0x8000, KeyState.keyToMask(-6));
		assertEquals(0x10000, KeyState.keyToMask(-7));
		assertEquals(0x80000, KeyState.keyToMask(35));
		assertEquals(0, KeyState.keyToMask(99));
		// game actions UP, DOWN, LEFT, RIGHT, FIRE
		assertEquals(0x400, KeyState.keyToMask(1));
		assertEquals(0x800, KeyState.keyToMask(6));
		assertEquals(0x1000, KeyState.keyToMask(2));
		assertEquals(0x2000, KeyState.keyToMask(5));
		assertEquals(0x4000, KeyState.keyToMask(8));

		KeyState.clearKeys();
		// The select key -5 sets only the FIRE bit 0x4000.
		GameMIDlet.canvas.keyPressed(FIRE);
		assertEquals("the select key is FIRE", 0x4000, KeyState.pressedKeys);
		// 49184 is 0xC020, made of 0x20, 0x4000 and 0x8000. wasHit answers true for a held key
		// even after its press has been taken, and consumePressed then finds no press left.
		assertTrue("FIRE is part of OK", KeyState.wasHit(49184));
		assertTrue("a held key still counts", KeyState.wasHit(49184));
		assertFalse("the press was taken", KeyState.consumePressed(16384));
		GameMIDlet.canvas.keyReleased(FIRE);
		assertFalse(KeyState.wasHit(16384));
		GameMIDlet.canvas.keyPressed(FIRE);
		// A fresh press is taken by consumePressed, and after that wasHit ignores the key even
		// though it is still held.
		assertTrue(KeyState.consumePressed(16384));
		assertFalse("consumed, held too", KeyState.wasHit(16384));
		GameMIDlet.canvas.keyReleased(FIRE);
		GameMIDlet.canvas.keyPressed(OK);
		// Code 53 sets 0x20, not FIRE's 0x4000.
		assertFalse("'5' is no FIRE", KeyState.consumePressed(16384));
		GameMIDlet.canvas.keyReleased(OK);
		KeyState.clearKeys();
		assertEquals(0, KeyState.heldKeys | KeyState.pressedKeys);
	}

	@Test
	public void messageTagsInsertNamesAndValuesAndMarkColoursAndDelays() {
		parkedGame();
		GameState.variables[2] = 7;
		// The expected text shows each tag replaced by a name, an enemy or a variable value, while
		// /C, /T and /X leave no characters behind.
		MessageBox box = new MessageBox("/N[0]和/N[1]遇到/E[1]，第/V[2]次/C[FF0000]红/T[5]字/X");
		assertEquals("阿明和小青遇到狼妖，第7次红字", new String((char[]) field(box, "chars")));
		int[][] colours = (int[][]) field(box, "colorMarks");
		assertEquals(1, colours.length);
		// The substituted text before 红 is 13 characters long, so the colour mark sits at index 13
		// and the delay mark at the next character, 14.
		assertArrayEquals(new int[] { 13, 0xFF0000 }, colours[0]);
		assertArrayEquals(new int[] { 14, 5 }, ((int[][]) field(box, "delayMarks"))[0]);
	}

	@Test
	public void hpAndMpStayWithinTheMaximaThatLevelPropsAndBonusesGive() {
		parkedGame();
		Character hero = GameState.characters[0];
		// refreshEquipment brings HP 500 down to the maximum of 80 and leaves MP 5, which is under
		// 20, as it is.
		assertArrayEquals("level 1 plus the iron sword", new int[] { 80, 20, 17, 4, 6, 1 }, hero.getStatValues());
		hero.stats[0] = 500;
		hero.stats[1] = 5;
		hero.refreshEquipment();
		assertEquals(80, hero.stats[0]);
		assertEquals(5, hero.stats[1]);
		// With no sword, stat 2 drops from 17 to 12. With abilities[0] at 20, the HP maximum
		// becomes 100, which recoverAll then fills.
		hero.equipment[0] = -1;
		hero.abilities[0] = 20;
		assertEquals(12, hero.getStat(2));
		hero.recoverAll();
		assertEquals(100, hero.stats[0]);
		assertEquals(20, hero.stats[1]);
		hero.stats[0] = 3;
		// getBattleStats starts from the current HP of 3, while getStatValues still reports the
		// maximum of 100.
		assertEquals("a battle starts from the current HP", 3, hero.getBattleStats()[0]);
		assertEquals(100, hero.getStatValues()[0]);
	}

	@Test
	public void aSavedGameLoadsBackAsItWas() {
		parkedGame();
		GameState.gold = 77;
		GameState.itemCounts[1] = 5;
		GameState.equipCounts[0] = 3;
		GameState.switches[3] = true;
		GameState.variables[4] = 9;
		GameState.partyMembers[1] = true;
		GameState.characters[0].exp = 15;
		GameState.characters[0].stats[0] = 42;
		GameState.characters[1].name = "阿青";
		GameState.player.setPosition(4, 6);
		GameState.player.direction = 1;
		// The disabled flag of a map event must survive the save as well.
		Loading.scene.npcs[4].disabled = true;
		GameState.saveGame(2);

		// The values are cleared before loading, so each assertion below shows the load restoring
		// that value.
		GameState.gold = 0;
		GameState.itemCounts[1] = 0;
		GameState.equipCounts[0] = 0;
		GameState.switches[3] = false;
		GameState.variables[4] = 0;
		GameState.partyMembers[1] = false;
		GameState.loadGame(2);
		assertEquals(100, Loading.loadProgress);
		assertEquals(77, GameState.gold);
		// Item slot 0 keeps the new game's 2, and slot 1 gets the saved 5.
		assertArrayEquals(new int[] { 2, 5 }, GameState.itemCounts);
		assertArrayEquals(new int[] { 3, 1 }, GameState.equipCounts);
		assertTrue(GameState.switches[3]);
		assertEquals(9, GameState.variables[4]);
		assertTrue(GameState.partyMembers[1]);
		assertEquals(15, GameState.characters[0].exp);
		assertEquals(42, GameState.characters[0].stats[0]);
		assertEquals(0, GameState.characters[0].equipment[0]);
		assertEquals("阿青", GameState.characters[1].name);
		assertEquals(1, GameState.characters[1].id);
		assertEquals(4, GameState.player.tileX);
		assertEquals(6, GameState.player.tileY);
		assertEquals(1, GameState.player.direction);
		assertTrue(Loading.scene.npcs[4].disabled);
		assertFalse(Loading.scene.npcs[3].disabled);

		GameState.gold = 5;
		// Loading an empty record stops at progress 10 and leaves the gold untouched.
		GameState.loadGame(9); // no such record
		assertEquals(10, Loading.loadProgress);
		assertEquals(5, GameState.gold);
	}

	@Test
	public void recordStoresHoldOneRecordAndTheSlotTableKeepsItsLayout() {
		toTitle();
		GameCanvas.setScene(null);
		// Reading a store that was never written returns null.
		assertNull(GameUtil.readWriteRecord(true, null, "RulesTestNone"));
		GameUtil.readWriteRecord(false, new byte[] { 1, 2, 3 }, "RulesTest");
		assertArrayEquals(new byte[] { 1, 2, 3 }, GameUtil.readWriteRecord(true, null, "RulesTest"));
		GameUtil.readWriteRecord(false, new byte[] { 4 }, "RulesTest");
		// Writing null returns null and keeps {4}, which had replaced {1, 2, 3}.
		assertNull("a write of nothing", GameUtil.readWriteRecord(false, null, "RulesTest"));
		assertArrayEquals(new byte[] { 4 }, GameUtil.readWriteRecord(true, null, "RulesTest"));

		ViewState[] kept = GameState.saveSlots;
		try {
			// Four empty slots stand in for the live table. The finally block restores the table
			// and stores it again, so the game's save list is kept.
			GameState.saveSlots = new ViewState[] { new ViewState(), new ViewState(), new ViewState(), new ViewState() };
			ViewState v = GameState.saveSlots[2];
			v.exists = true;
			v.level = 3;
			v.gold = 450;
			v.steps = 1234;
			v.playHours = 1;
			v.playMinutes = 59;
			GameState.storeSaveSlots();
			// The table of four slots, of which only slot 2 exists, is 24 bytes. Its steps of 1234
			// and 59 minutes must come back unchanged from that layout.
			assertEquals("1 + 1 + 20 + 1 + 1 bytes", 24, GameUtil.readWriteRecord(true, null, "RPGRecord").length);
			GameState.loadSaveSlots();
			assertFalse(GameState.saveSlots[0].exists);
			v = GameState.saveSlots[2];
			assertTrue(v.exists);
			assertEquals(3, v.level);
			assertEquals(450, v.gold);
			assertEquals(1234, v.steps);
			assertEquals(1, v.playHours);
			assertEquals(59, v.playMinutes);
		} finally {
			GameState.saveSlots = kept;
			GameState.storeSaveSlots();
		}
	}

	@Test
	public void jsonArraysParse() {
		JsonArray a = new JsonArray("[1, \"a,b\", true, null, [2, 3], 'x\\u0041\\f', word]");
		assertEquals(7, a.size());
		assertEquals(new Integer(1), a.get(0));
		assertEquals("a,b", a.get(1));
		assertEquals(Boolean.TRUE, a.get(2));
		assertEquals("unnamed.NullValue", a.get(3).getClass().getName());
		assertEquals(2, ((JsonArray) a.get(4)).size());
		assertEquals(new Integer(3), ((JsonArray) a.get(4)).get(1));
		assertEquals("xA\f", a.get(5));
		assertEquals("word", a.get(6));
		// An index outside 0 to size minus 1 gives null at either end.
		assertNull(a.get(7));
		assertNull(a.get(-1));
		assertEquals(0, new JsonArray("[]").size());
		// A trailing comma adds no element, a leading comma gives a null first element, and ';'
		// separates values just as ',' does.
		assertEquals(1, new JsonArray("[1,]").size());
		assertNull(new JsonArray("[,1]").get(0));
		assertEquals(2, new JsonArray("[1;2]").size());
		// A missing opening bracket, a colon as separator and an unterminated string each throw a
		// RuntimeException.
		for (String bad : new String[] { "1]", "[1:2]", "[\"open]" }) {
			try {
				new JsonArray(bad);
				fail(bad);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void eventCommandsKeepLevelsInRangeCompareNewNamesAndBreakLoopsFromBranches() {
		parkedGame();
		Character hero = GameState.characters[0];
		// Command 25 sets the level. The first run stays at level 1, the second climbs to 5 with
		// 200 exp and an HP maximum of 140, and the third drops back to 1 and HP 80.
		run(cmd(25, 0, false, true, 3), cmd(100));
		assertEquals("level 1 is the lowest", 1, hero.level);
		run(cmd(25, -1, true, true, 9), cmd(100));
		assertEquals("the role's maximum is the highest", 5, hero.level);
		assertEquals("and it is applied", 200, hero.exp);
		assertEquals(140, hero.stats[0]);
		assertEquals("治疗 learnt on the way", 2, hero.skills.size());
		run(cmd(25, -1, false, true, 9), cmd(100));
		assertEquals(1, hero.level);
		assertEquals(80, hero.stats[0]);

		// Command 29 renames character 1, command 5 compares the name, and command 17 sets
		// variable 5 to 7 only when the names match.
		run(cmd(29, 1, "阿青"), cmd(5, 4, false, 2, 3, 4, 4, 1, "阿青"), cmd(17, 5, 0, 0, 7), cmd(100), cmd(100));
		assertEquals("the new name matches", 7, GameState.variables[5]);

		// loop { v6 += 1; if (v6 >= 3) break; } then if (!s9) v7 += 1
		run(cmd(6, 1, 5), cmd(17, 6, 1, 0, 1), cmd(5, 1, false, 3, 4, 5, 5, 6, 3, (byte) 3), cmd(7), cmd(100),
				cmd(100), cmd(5, 0, false, 7, 8, 9, 9, 9, false), cmd(17, 7, 1, 0, 1), cmd(100), cmd(100));
		assertEquals("the break in the branch ends the loop", 3, GameState.variables[6]);
		assertEquals("the branch after the loop runs once", 1, GameState.variables[7]);
	}

	@Test
	public void aStepBackChecksTheTileBehindAndEachShakeEndsWhereItBegan() {
		parkedGame();
		Npc npc = Loading.scene.npcs[0];
		npc.script.skipOnFail = false;
		npc.setPosition(1, 1);
		npc.direction = 0; // facing south, the wall at y 0 behind it
		int y = npc.targetY;
		npc.moveUp(false); // command 77's step back
		assertEquals("the wall behind stops the step", y, npc.targetY);

		Scene scene = Loading.scene;
		Graphics g = Image.createImage(240, 320).getGraphics();
		// The shake runs twice in a row. Each must undo its own translation, so both end at 0,0.
		for (int shake = 0; shake < 2; shake++) {
			scene.shaking = true;
			scene.shakeAmplitude = 5;
			scene.shakeTimer = 20;
			// shake is called until it clears the shaking flag itself.
			while (scene.shaking) {
				scene.shake(g);
			}
			assertArrayEquals(new int[] { 0, 0 }, new int[] { g.getTranslateX(), g.getTranslateY() });
		}
	}

	@Test
	public void numbersArePaddedToTheirDigitCountAndAnEmptyPagerScrolls() {
		toTitle();
		GameCanvas.setScene(null);
		Image strip = Image.createImage(100, 10); // ten 10-pixel digits, each in its own colour
		Graphics sg = strip.getGraphics();
		for (int d = 0; d < 10; d++) {
			// Each digit cell gets its own colour: digit d is d times 0x100000 plus 0x10, so 7 is
			// 0x700010 and 0 is 0x10.
			sg.setColor(0x100000 * d + 0x10);
			sg.fillRect(d * 10, 0, 10, 10);
		}
		Image target = Image.createImage(30, 10);
		// The digit count of 3 pads 7 to three 10-pixel digits, 0 0 7, across the 30-pixel target.
		GameUtil.drawNumber(target.getGraphics(), strip, 7, 0, 0, Graphics.TOP | Graphics.LEFT, 3);
		int[] row = new int[30];
		// Pixels are sampled on row 5 at x 5, 15 and 25, the middle of each cell, and the mask
		// drops the alpha byte.
		target.getRGB(row, 0, 30, 0, 5, 30, 1);
		assertArrayEquals("0 0 7", new int[] { 0x10, 0x10, 0x700010 },
				new int[] { row[5] & 0xFFFFFF, row[15] & 0xFFFFFF, row[25] & 0xFFFFFF });

		KeyState.clearKeys();
		// DOWN is held while an empty pager scrolls. The test passes if scroll returns without
		// throwing.
		GameMIDlet.canvas.keyPressed(DOWN);
		new TextPager(220, 270).scroll(); // the upload screen's first frame, before any text
		GameMIDlet.canvas.keyReleased(DOWN);
		KeyState.clearKeys();
	}
}
