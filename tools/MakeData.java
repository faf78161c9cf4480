// Writes the game's data files, placeholder pictures and silent music under src/main/resources.
// Run from the project folder: java tools/MakeData.java
// Layouts follow the readers: GameDatabase (/database), Loading/MapScene/IntroScene (/screen),
// MapLoader (.anu), FightScene.initialize (fight layout), ImageBank (/img, /media packs).
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class MakeData {
	static final String OUT = "src/main/resources";

	// ---- byte writers ----
	static class W {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		// Integer -> int, Boolean -> boolean, Byte -> byte, Short -> short, String -> UTF
		W put(Object... values) throws IOException {
			for (Object v : values) {
				if (v instanceof Integer) out.writeInt((Integer) v);
				else if (v instanceof Boolean) out.writeBoolean((Boolean) v);
				else if (v instanceof Byte) out.writeByte((Byte) v);
				else if (v instanceof Short) out.writeShort((Short) v);
				else if (v instanceof String) out.writeUTF((String) v);
				else if (v instanceof int[]) for (int i : (int[]) v) out.writeInt(i);
				else throw new IllegalArgumentException("" + v);
			}
			return this;
		}

		W names(String... names) throws IOException {
			put(names.length);
			return put((Object[]) names);
		}

		// count, then each command: code and its parameters in GameDatabase.readEventParams order
		W cmds(Object[]... cmds) throws IOException {
			put(cmds.length);
			for (Object[] c : cmds) put(c);
			return this;
		}

		byte[] bytes() { return bytes.toByteArray(); }

		void save(String path) throws IOException { write(path, bytes()); }
	}

	static Object[] c(Object... codeAndParams) { return codeAndParams; }

	static Byte b(int v) { return (byte) v; }

	static void write(String path, byte[] data) throws IOException {
		Path p = Paths.get(OUT + path);
		Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	// ImageBank.readMediaData pack: int count, then count x {int length, bytes}
	static void pack(String path, byte[]... entries) throws IOException {
		W w = new W().put(entries.length);
		for (byte[] e : entries) { w.put(e.length); w.out.write(e); }
		w.save(path);
	}

	// A placeholder picture: cells of cw x ch, each a flat fill (-1 = transparent) with an optional edge.
	static void png(String path, int w, int h, int cw, int ch, int edge, int... fills) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = img.createGraphics();
		int i = 0;
		for (int y = 0; y + ch <= h; y += ch)
			for (int x = 0; x + cw <= w; x += cw, i++) {
				int f = fills[i % fills.length];
				if (f >= 0) { g.setColor(new java.awt.Color(f)); g.fillRect(x, y, cw, ch); }
				if (edge >= 0) { g.setColor(new java.awt.Color(edge)); g.drawRect(x, y, cw - 1, ch - 1); }
			}
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		write(path, b.toByteArray());
	}

	static void png(String path, int w, int h, int edge, int fill) throws IOException { png(path, w, h, w, h, edge, fill); }

	// A short silent MIDI file: format 0, one track holding a tempo and, a bar later, the end.
	static byte[] midi() {
		int[] m = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12,
				0, 0xFF, 0x51, 3, 7, 0xA1, 0x20, 0x83, 0x00, 0xFF, 0x2F, 0 };
		byte[] r = new byte[m.length];
		for (int i = 0; i < m.length; i++) r[i] = (byte) m[i];
		return r;
	}

	// ---- .anu animations (MapLoader), drawn with the sprite player's own shapes ----
	static class Anu {
		List<List<int[]>> groups = new ArrayList<>();
		List<int[]> frames = new ArrayList<>(), actions = new ArrayList<>(), parts = new ArrayList<>(),
				rects = new ArrayList<>(), lines = new ArrayList<>(), points = new ArrayList<>();
		List<int[]> cur;

		Anu g() { cur = new ArrayList<>(); groups.add(cur); return this; }

		int group() { return groups.size() - 1; }

		Anu fill(int x, int y, int w, int h, int rgb) { rects.add(new int[] { w, h, rgb }); cur.add(new int[] { rects.size() - 1, x, y, 9 }); return this; }

		Anu edge(int x, int y, int w, int h, int rgb) { rects.add(new int[] { w, h, rgb }); cur.add(new int[] { rects.size() - 1, x, y, 7 }); return this; }

		Anu box(int x, int y, int w, int h, int rgb) { return fill(x, y, w, h, rgb).edge(x, y, w, h, 0x202020); }

		Anu line(int x1, int y1, int x2, int y2, int rgb) { lines.add(new int[] { x2, y2, rgb }); cur.add(new int[] { lines.size() - 1, x1, y1, 5 }); return this; }

		// part of image 0
		Anu img(int x, int y, int sx, int sy, int w, int h) { parts.add(new int[] { sx, sy, w, h }); cur.add(new int[] { parts.size() - 1, x, y, 0 }); return this; }

		// hit marker read by FightScene: power x10 (10 = once), shake in pixels
		Anu mark(int power, int shake) { points.add(new int[] { 10 + power, 10 + shake }); cur.add(new int[] { points.size() - 1, 0, 0, 15 }); return this; }

		// one action: pairs of group, delay
		Anu act(int... groupDelay) {
			actions.add(new int[] { frames.size(), frames.size() + groupDelay.length / 2 - 1 });
			for (int i = 0; i < groupDelay.length; i += 2) frames.add(new int[] { groupDelay[i], groupDelay[i + 1] });
			return this;
		}

		void save(String path) throws IOException {
			W w = new W().put((short) 1, "");
			w.put(b(actions.size()));
			for (int[] a : actions) w.put((short) a[0], (short) a[1]);
			w.put((short) frames.size());
			for (int[] f : frames) w.put((short) f[0], b(f[1]), (short) 0, (short) 0);
			int cells = 0;
			for (List<int[]> g : groups) cells += g.size();
			w.put((short) (cells * 4), (short) groups.size());
			for (List<int[]> g : groups) {
				w.put((short) g.size());
				for (int[] c : g) w.put((short) c[0], (short) c[1], (short) c[2], b(c[3]));
			}
			w.put((short) parts.size(), b(parts.isEmpty() ? 0 : 1));
			if (!parts.isEmpty()) w.put((short) parts.size());
			for (int[] p : parts) w.put((short) p[0], (short) p[1], (short) p[2], (short) p[3]);
			w.put((short) 0); // arcs
			w.put((short) lines.size());
			for (int[] l : lines) w.put((short) l[0], (short) l[1], l[2]);
			w.put((short) rects.size());
			for (int[] r : rects) w.put((short) r[0], (short) r[1], r[2]);
			w.put((short) 0); // round rects
			w.put((short) points.size());
			for (int[] p : points) w.put((short) p[0], (short) p[1]);
			w.save(path);
		}
	}

	// A person as a coloured box with a white mark on the side it faces.
	// Map actions 0-7 (frame << 1 | flip, twice over), battle actions 8 idle, 9 attack (hit marker),
	// 10 cast, 11 item, 12 hurt.
	static void person(String path, int rgb) throws IOException {
		Anu a = new Anu();
		int[] g = new int[8];
		for (int i = 0; i < 4; i++) { // map: left/right, standing/stepping
			int dx = (i & 2) == 0 ? -6 : 3, up = i & 1;
			g[i] = a.g().box(-6, -14 - up, 12, 18, rgb).fill(dx, -11 - up, 3, 3, 0xFFFFFF).group();
		}
		for (int i = 0; i < 2; i++) // battle: standing, breathing
			g[4 + i] = a.g().box(-12, -36 + i, 24, 36 - i, rgb).fill(-12, -30, 6, 6, 0xFFFFFF).group();
		g[6] = a.g().box(-18, -36, 24, 36, rgb).fill(-18, -30, 6, 6, 0xFFFFFF).line(-20, -40, -36, -8, 0xFFFFFF).mark(10, 2).group();
		g[7] = a.g().box(-12, -36, 24, 36, 0xFFFFFF).group();
		for (int i = 0; i < 2; i++)
			a.act(g[0], 5).act(g[2], 5).act(g[0], 3, g[1], 3).act(g[2], 3, g[3], 3);
		a.act(g[4], 6, g[5], 6).act(g[4], 2, g[6], 0, g[4], 3).act(g[5], 3, g[4], 3).act(g[5], 2, g[4], 2).act(g[7], 2, g[4], 2);
		a.save(path);
	}

	// A skill effect: action 0 grows a burst over the target; its middle frame holds the hit marker.
	static void effect(String path, int rgb) throws IOException {
		Anu a = new Anu();
		int s = a.g().fill(-6, -24, 12, 12, rgb).group();
		int m = a.g().fill(-16, -34, 32, 32, rgb).edge(-16, -34, 32, 32, 0xFFFFFF).mark(10, 2).group();
		int e = a.g().edge(-20, -38, 40, 40, rgb).group();
		a.act(s, 2, m, 0, e, 3).save(path);
	}

	public static void main(String[] args) throws IOException {
		// ---- /database ----
		String[] abilities = { "最大HP", "最大MP", "力量", "防御", "敏捷", "等级" };
		new W().names(abilities).save("/database/d_d_v_ability");
		new W().names("HP", "MP", "威力").save("/database/d_d_v_para");
		new W().names("武器", "衣服").save("/database/d_d_v_propPosi");
		new W().names("火").save("/database/d_d_v_property");
		// state: name, 3 bytes, 2 booleans, 1 byte, ability values, property flags, one byte per state
		new W().put(1, "中毒", b(0), b(0), b(0), false, false, b(0), new int[6], false, b(0)).save("/database/d_d_state");
		// map records: map data (m_d_map entry), tile sheet, overlay picture (-1 none), cols, rows, tile size
		new W().put(1, 0, 0, -1, 15, 20, 16, 16).save("/database/d_d_map");
		// animations: anu id, (unused), image ids. 0 hero, 1 companion, 2 villager, 3-4 enemies,
		// 5-6 skill effects, 7 object, 8-9 loading-screen walkers
		int[] anu = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 1 };
		W ani = new W().put(anu.length);
		for (int id : anu) ani.put(id, 0, 0);
		ani.save("/database/d_d_ani");
		// faces (balloons): offset x, y, anu id, image ids
		new W().put(2, -8, -34, 8, 0, -8, -34, 8, 0).save("/database/d_d_face");
		// skills: name, description, (unused), animation, kind, HP/MP/power, property, state
		new W().put(2, "火球", "对一个敌人造成伤害", 0, 5, b(0x14), new int[] { 0, 5, 20 }, false, b(0),
				"治疗", "恢复一名同伴的体力", 0, 6, b(0x12), new int[] { 40, 4, 0 }, false, b(0)).save("/database/d_d_skill");
		// goods: name, description, icon, consumable, price, 2 x (unused), kind, HP/MP/power, property, state
		new W().put(2, "回复药", "恢复30点体力", 0, true, 10, 0, 0, b(0x12), new int[] { 30, 0, 0 }, false, b(0),
				"灵气丹", "恢复20点法力", 1, true, 15, 0, 0, b(0x12), new int[] { 0, 20, 0 }, false, b(0)).save("/database/d_d_goods");
		// props: name, description, icon, price, position, ability bonuses, property, state
		new W().put(2, "铁剑", "力量+5", 2, 50, 0, new int[] { 0, 0, 5, 0, 0, 0 }, false, false,
				"布衣", "防御+3", 3, 40, 1, new int[] { 0, 0, 0, 3, 0, 0 }, false, false).save("/database/d_d_prop");
		// class: name, prop ids per position, property bytes, state bytes
		new W().put(1, "剑客", 1, 0, 1, 1, b(0), b(0)).save("/database/d_d_work");
		// enemies: name, exp, money, goods drops, prop drops, abilities, kind, skills, property, state
		new W().put(2, "青蛙怪", 12, 15, 1, 0, true, 0, new int[] { 30, 0, 8, 2, 5, 1 }, b(0), 0, b(0), b(0),
				"狼妖", 20, 25, 0, 1, 1, true, new int[] { 45, 20, 10, 3, 4, 2 }, b(0), 1, 0, b(0), b(0)).save("/database/d_d_enemy");
		// roles: name, class, level, animation, max level, exp table, ability x level table,
		// equipment per position (prop id, fixed), learnt skills (id, level)
		new W().put(2, "阿明", 0, 1, 0, 5, new int[] { 20, 50, 100, 200, 9999 },
				new int[] { 80, 95, 110, 125, 140, 20, 25, 30, 35, 40, 12, 14, 16, 18, 20, 4, 5, 6, 7, 8, 6, 7, 8, 9, 10, 1, 2, 3, 4, 5 },
				0, false, -1, false, 2, 0, 1, 1, 2,
				"小青", 0, 1, 1, 5, new int[] { 20, 50, 100, 200, 9999 },
				new int[] { 60, 70, 80, 90, 100, 30, 36, 42, 48, 54, 8, 9, 10, 11, 12, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2, 3, 4, 5 },
				-1, false, -1, false, 1, 1, 1).save("/database/d_d_role");
		// common events: 2 x (unused), commands
		new W().put(1, 0, 0).cmds(c(4, false, false, "", 0, false, 0, b(0), "石碑上刻着：勇者之路，始于足下。"), c(100))
				.save("/database/d_d_commonEvent");
		// header: switches, variables, hero speed, walker speed, text delay, gold, goods, props,
		// party, start scene, x, y, direction, 3 x (unused)
		new W().put(10, 10, 4, 2, 1, 100, 2, 0, 0, 1, 1, 1, 0, 0, 7, 17, 2, 0, 0, 0).save("/database/d_d_init");
		// battle layout: (unused), hero animation and 8 poses per role, the same per enemy,
		// field origin, 3 slot offsets
		int[] poses = { 8, 9, 10, 11, 8, 12, 8, 8 };
		new W().put(0, 2, 0, 1, poses, poses, 2, 3, 4, poses, poses, 120, 190, 60, 10, 85, -35, 40, 45)
				.save("/database/fights/d_d_fight_240_320");

		// ---- scene 0: a map with one event for each job ----
		W s = new W().put(true, 0, 60, b(0), 0); // music track 0 at 60, map scene, map record 0
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 15; x++) s.put(b(x == 0 || y == 0 || x == 14 || y == 19 ? 1 : 0));
		s.put(13);
		// talk with name, face, balloon and a list choice
		ev(s, 1, 2, 3, 2, 0, false, false, c(14, -1, 0),
				c(4, true, true, "村长", 0, true, 0, b(0), "/N[0]，欢迎来到新手村！"),
				c(2, 3, "打听消息", 3, 4, "要点盘缠", 5, 7, "告辞", 8, 8),
				c(4, true, true, "村长", 0, false, 0, b(0), "东边的武师很厉害，小心。"), c(100),
				c(18, true, true, 10), c(4, false, false, "", 0, false, 0, b(0), "得到10两银子。"), c(100),
				c(100), c(100));
		// soft-key choice
		ev(s, 2, 5, 3, 7, 0, false, true, c(3, "喝一口泉水吗？", "喝", 1, 3, "不喝", 4, 5),
				c(32, -1), c(4, false, false, "", 0, false, 0, b(0), "体力和法力都恢复了。"), c(100),
				c(4, false, false, "", 0, false, 0, b(0), "还是算了。"), c(100), c(100));
		// switch, variable, condition, common event
		ev(s, 3, 8, 3, 7, 0, false, true, c(16, 0, true), c(17, 0, 1, 0, 1),
				c(5, 1, true, 3, 4, 5, 6, 0, 3, b(3)),
				c(4, false, false, "", 0, false, 0, b(0), "石碑又亮了，这是第/V[0]次。"), c(100),
				c(4, false, false, "", 0, false, 0, b(0), "石碑亮了起来（第/V[0]次）。"), c(100),
				c(8, 0), c(100));
		// gift of gold, goods and props
		ev(s, 4, 11, 3, 7, 0, false, true, c(18, true, true, 100), c(19, 0, true, true, 2), c(19, 1, true, true, 1),
				c(20, 0, true, true, 1), c(20, 1, true, true, 1),
				c(4, false, false, "", 0, false, 0, b(0), "得到100两、回复药×2、灵气丹×1、铁剑、布衣。"), c(100));
		// the companion joins, then leaves the map
		ev(s, 5, 2, 7, 1, 0, false, false, c(4, true, false, "", 1, true, 1, b(0), "我是/N[1]，带我一起走吧！"),
				c(21, 1, true, true), c(4, false, false, "", 0, false, 0, b(0), "/N[1]加入了队伍。"), c(15), c(100), c(100));
		// shop
		ev(s, 6, 5, 7, 2, 0, false, false, c(4, true, true, "商人", 0, false, 0, b(0), "看看我的货吧。"),
				c(39, 50, 4, b(0), 0, 0, b(0), 1, 0, b(1), 0, 0, b(1), 1, 0), c(100));
		// battle with win, lose and escape branches
		ev(s, 7, 8, 7, 3, 0, false, false, c(4, true, true, "武师", 0, false, 0, b(0), "来较量一下吧！"),
				c(38, true, false, 2, 0, 1, 0, 2, 3, 4, 6, 7, 8),
				c(4, false, false, "", 0, false, 0, b(0), "你赢了！"), c(100),
				c(32, -1), c(4, false, false, "", 0, false, 0, b(0), "你输了，先休息一下吧。"), c(100),
				c(4, false, false, "", 0, false, 0, b(0), "你逃走了。"), c(100), c(100));
		// save point, menu
		ev(s, 8, 11, 7, 7, 0, false, true, c(40), c(100));
		ev(s, 9, 2, 11, 7, 0, false, true, c(41), c(100));
		// a walker: move route up 2 and back (steps skip when blocked), then wait for it
		ev(s, 10, 5, 11, 2, 0, false, false, c(4, true, true, "巡逻兵", 0, false, 0, b(0), "我去巡逻一圈。"),
				c(36, -1, false, true, 2, 6), c(73), c(73), c(71), c(71), c(100), c(37),
				c(4, true, true, "巡逻兵", 0, false, 0, b(0), "一切正常。"), c(100));
		// pay gate
		ev(s, 11, 8, 11, 2, 0, false, false, c(4, true, true, "仙人", 0, false, 0, b(0), "要开启全部剧情吗？"),
				c(46, 0, "开启剧情", "", "", 0, true, 2, 3, 4, 5),
				c(4, false, false, "", 0, false, 0, b(0), "仙人点了点头。"), c(100),
				c(4, false, false, "", 0, false, 0, b(0), "仙人摇了摇头。"), c(100), c(100));
		// back to the title
		ev(s, 12, 11, 11, 2, 0, false, false, c(3, "回到标题画面吗？", "是", 1, 2, "否", 3, 3), c(43), c(100), c(100), c(100));
		// a door on the floor (hero touch, pass-through) to scene 1
		ev(s, 13, 7, 1, 7, 1, true, true, c(33, true, 7, 2, 1, b(0)), c(100));
		s.save("/screen/s_d_screen0");

		// ---- scene 1: a cut scene with a picture, a message and the way back ----
		new W().put(false, -1, 0, b(1), b(1), 0).cmds(c(45, 20),
				c(4, false, false, "", 0, false, 0, b(0), "门外是一片荒野……还是先回村子吧。"),
				c(33, true, 7, 2, 0, b(0)), c(100)).save("/screen/s_d_screen1");

		// ---- map data, music ----
		W map = new W().put(15, 20, 16, 16);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 15; x++) map.put((short) (x == 0 || y == 0 || x == 14 || y == 19 ? 2 : 1));
		pack("/media/m_d_map", map.bytes());
		pack("/media/m_d_bgm", midi());
		write("/menu.mid", midi());
		write("/fight/fight.mid", midi());

		// ---- texts (line 1 = number of lines) ----
		write("/menu/help.txt", ("4\n方向键或2468键行走，5键或左软键调查、对话。\n右软键打开菜单，左软键打开秘籍商店。\n"
				+ "战斗中按5键打开指令盘，左右选择攻击、技能、物品、逃跑。\n走到记录点可以保存进度。\n").getBytes("UTF-8"));
		write("/menu/about.txt", "3\n一个小小的角色扮演游戏。\n画面和数据均为占位内容。\n祝你玩得开心！\n".getBytes("UTF-8"));

		// ---- animations ----
		int[] colours = { 0x3060E0, 0x30B050, 0xE0C040, 0xD03030, 0x9040C0 };
		for (int i = 0; i < colours.length; i++) person("/ani/" + i + ".anu", colours[i]);
		effect("/ani/5.anu", 0xFF8000);
		effect("/ani/6.anu", 0x80FF80);
		Anu thing = new Anu(); // chest, crystal, shelf, door
		thing.act(thing.g().box(-7, -7, 14, 14, 0xA08060).group(), 10);
		for (int i = 1; i < 13; i++) thing.act(0, 10);
		thing.save("/ani/7.anu");
		Anu balloon = new Anu();
		balloon.act(balloon.g().box(0, 0, 16, 12, 0xFFFFFF).line(8, 2, 8, 7, 0xFF0000).group(), 8, 0, 8);
		balloon.save("/ani/8.anu");
		Anu pad = new Anu(); // battle command pad over /fight/cmdpad.png
		int full = pad.g().img(-100, -50, 0, 0, 200, 50).group(), half = pad.g().img(-100, -25, 0, 0, 200, 25).group();
		pad.act(full, 1, pad.g().group(), 0).act(half, 1, full, 1).save("/fight/cmdpad.anu");
		Anu die = new Anu(); // fading over /fight/die.png
		int d0 = die.g().img(-16, -32, 0, 0, 32, 32).group(), d1 = die.g().box(-8, -16, 16, 16, 0x606060).group();
		die.act(d0, 3, d1, 3, die.g().group(), 0).save("/fight/die.anu");
		Anu menu = new Anu(); // title backdrop over /menu/00menu.png
		int back = menu.g().img(-120, -160, 0, 0, 240, 320).group();
		int title = menu.g().img(-120, -160, 0, 0, 240, 320).box(-80, -120, 160, 40, 0xC08040).group();
		menu.act(back, 10, title, 10).act(title, 10).save("/menu/menu.anu");

		// ---- pictures ----
		png("/startup.png", 120, 60, 0x000000, 0x4080C0);
		png("/logo/logo_1.png", 120, 60, 0x000000, 0xFFFFFF);
		for (int i = 0; i < 7; i++) png("/menu/0" + i + "menu.png", 240, 320, -1, 0x203040);
		png("/menu/07menu.png", 168, 78, 42, 39, 0x000000, 0xE06060, 0x60E060, 0x6060E0, 0xE0E060, 0x60E0E0, 0xE060E0, 0xC0C0C0, 0x808080);
		png("/menu/08menu.png", 48, 45, 0xFFFFFF, 0x404040);
		png("/menu/09menu.png", 16, 16, 0x000000, 0xFFFF00);
		png("/common/semi.png", 8, 10, -1, 0xFFFFFF);
		png("/common/maohao.png", 8, 10, -1, 0xFFFFFF);
		for (String n : new String[] { "00", "01", "06" }) png("/common/num" + n + ".png", 80, 10, -1, 0xFFFFFF);
		for (String n : new String[] { "02", "03", "08" }) png("/common/num" + n + ".png", 100, 14, -1, n.equals("03") ? 0x40FF40 : 0xFFFF40);
		png("/common/num09.png", 60, 8, -1, 0xFF8080);
		png("/common/num10.png", 60, 8, -1, 0x8080FF);
		png("/common/goldfont.png", 40, 12, -1, 0xFFD700);
		png("/common/hpbar.png", 5, 40, -1, 0xE02020);
		png("/common/mpbar.png", 5, 40, -1, 0x2040E0);
		png("/common/hpmpwords.png", 6, 20, -1, 0xFFFFFF);
		png("/common/combalwords.png", 40, 14, -1, 0xFFFF40);
		for (int i = 0; i < 3; i++) {
			png("/common/fight" + i + ".png", 32, 32, 0x000000, colours[i]);
			png("/common/fightselect" + i + ".png", 32, 32, 0xFFFF00, -1);
		}
		png("/shop/buy.png", 50, 20, 0x000000, 0xE0C080);
		png("/shop/sell.png", 50, 20, 0x000000, 0x80C0E0);
		png("/gamemenu/table_bg.png", 234, 22, -1, 0xF0E0A0);
		png("/fight/map_choose.png", 16, 16, 0x000000, 0xFFFF00);
		png("/fight/cmdpad.png", 200, 50, 0xFFFFFF, 0x604020);
		png("/fight/commond.png", 128, 32, 32, 32, 0x000000, 0xE04040, 0x4040E0, 0x40C040, 0xC0C0C0);
		png("/fight/commondbg.png", 32, 32, 0xFFFFFF, -1);
		png("/fight/obtainwords.png", 80, 80, 80, 16, -1, 0xFFD700, 0xFFFFFF, 0x80FF80, 0xFF8080, 0x80C0FF);
		png("/fight/back.png", 200, 120, 0xFFFFFF, 0x302010);
		png("/fight/gang.png", 6, 8, -1, 0xFFFFFF);
		png("/fight/die.png", 32, 32, 0x000000, 0x808080);
		png("/BGimg/0.png", 240, 190, -1, 0x406030);
		// ImageBank kinds: 1 pictures, 3 faces, 4 item icons, 5 tile sheets
		png("/img/1/0.png", 240, 320, -1, 0x102030);
		png("/img/3/0.png", 48, 48, 0x000000, 0xE0C040);
		png("/img/3/1.png", 48, 48, 0x000000, colours[1]);
		int[] icons = { 0xFF4040, 0x4040FF, 0xC0C0C0, 0xA08060 };
		for (int i = 0; i < icons.length; i++) png("/img/4/" + i + ".png", 16, 16, 0x000000, icons[i]);
		png("/img/5/0.png", 32, 16, 16, 16, -1, 0x60A040, 0x707070);
	}

	// One map event: id, tile, animation, trigger, pass-through, no turning, then its commands.
	// No switch or variable conditions, not solid/passable-flagged, no own move route.
	static void ev(W s, int id, int x, int y, int anim, int trigger, boolean frozen, boolean dormant, Object[]... cmds)
			throws IOException {
		s.put(id, x, y, false, false, false, false, false, true, anim, 0, trigger, false, true, frozen, dormant);
		s.cmds(cmds);
	}
}
