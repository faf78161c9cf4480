/*
 * Holds the game's shared static state and saves it to MIDP record stores through
 * Painter.readWriteRecord. storeSaveSlots and loadSaveSlots keep a four-entry slot table in the
 * store "RPGRecord". saveGame(n) and loadGame(n) write and read a whole game in the store
 * "RPGRecord" followed by the slot number. loadGame must read fields in exactly the order saveGame
 * writes them. It relies on itemCounts, itemFlags and player already being allocated, and it calls
 * Loading.loadScene before it reads any unit state. Load progress is reported through
 * Loading.loadProgress as the data is read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//游戏状态信息
public final class GameState {
	//判断音效和音乐的开关
	public static boolean musicOn = true;
	public static int gameState;
	public static int subState;
	//背包类物品容器 物品数量
	public static int[] itemCounts;
	//物品的可用性判定
	public static boolean[] itemFlags;
	//地图
	public static int mapId;
	//游戏进度
	public static int level;
	//是否加载过地图
	public static boolean mapLoaded;
	//步数
	public static int stepCount;
	// 标识当前是否处于菜单页面
	public static boolean menuOpen;
	public static Character[] npcs;
	public static boolean[] npcVisible;
	public static MessageBox inventory;
	public static boolean dialogOpen;
	public static boolean paused;
	public static boolean battleActive;
	public static boolean inputLocked;
	public static int pendingOp;
	//开关值
	public static int[] switches;
	//变量值
	public static int[] variables;
	public static IntArrayList messages = new IntArrayList();
	public static int hp;
	public static int attack;
	public static int maxHp;
	public static int spriteIndex;
	//存档列表
	public static ViewState[] saveSlots;
	public static boolean autoSave = true;
	public static Player player;
	public static MapTileset menu;
	public static ResourceManager world;
	public static int selectedSlot;
	public static int cursorX;
	public static int cursorY;
	public static int cursorIndex;
	
	//控制闪屏效果
	public static boolean shaking;
	//控制渐变效果
	public static boolean fading;

	/**
	 * Writes one boolean per slot, followed by five ints only when that slot is active, so an
	 * inactive slot takes a single byte. For example, one active slot and three inactive ones give
	 * 1+20+3 = 24 bytes. It needs saveSlots to hold four non-null entries, as loadSaveSlots
	 * creates them.
	 */
	public static void storeSaveSlots() {
		// 存储View数据：
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			for (int i = 0; i < 4; ++i) { // 将视图的基本信息写入到dataOutputStream中。
				dataOutputStream.writeBoolean(saveSlots[i].active);
				if (saveSlots[i].active) {
					dataOutputStream.writeInt(saveSlots[i].offsetX);
					dataOutputStream.writeInt(saveSlots[i].offsetY);
					dataOutputStream.writeInt(saveSlots[i].width);
					dataOutputStream.writeInt(saveSlots[i].height);
					dataOutputStream.writeInt(saveSlots[i].depth);
				}
			}
			// 存储。
			// readWriteRecord第一个参数为false表示写入  第二个参数的buffer就是要写入的内容
			Painter.readWriteRecord(false, byteArrayOutputStream.toByteArray(), "RPGRecord");
			dataOutputStream.close();
		} catch (IOException error) {
			error.printStackTrace();
		}
	}

	/**
	 * Four fresh ViewState objects are always built first, so with no record every slot keeps its
	 * ViewState defaults. The layout read here mirrors storeSaveSlots.
	 */
	public static void loadSaveSlots() {
		saveSlots = new ViewState[4];
		for (int i = 0; i < 4; ++i) {
			saveSlots[i] = new ViewState();
		}
		// 读取View信息:

		byte[] dataBuffer = Painter.readWriteRecord(true, null, "RPGRecord");
		// If the record is too short, the IOException ends the loop and the remaining slots stay
		// at their defaults.
		try {
			if (dataBuffer != null) {
				// 有存档记录:
				ByteArrayInputStream bis = new ByteArrayInputStream(dataBuffer);
				DataInputStream dis = new DataInputStream(bis);
				for (int i = 0; i < 4; ++i) {
					saveSlots[i].active = dis.readBoolean();
					if (saveSlots[i].active) {
						saveSlots[i].offsetX = dis.readInt();
						saveSlots[i].offsetY = dis.readInt();
						saveSlots[i].width = dis.readInt();
						saveSlots[i].height = dis.readInt();
						saveSlots[i].depth = dis.readInt();
					}
				}
				dis.close();
			}
		} catch (IOException error) {
			error.printStackTrace();
		}
	}

	/**
	 * If slot index has no record, only loadProgress changes, to 10. Any exception prints a
	 * message and returns, leaving whatever was already read in place, so the state can end up
	 * partly overwritten.
	 */
	public static void loadGame(int index) {
		// Read存档中的信息。
		byte[] dataBuffer = Painter.readWriteRecord(true, null, "RPGRecord" + index);
		Loading.loadProgress = 10;
		try {
			if (dataBuffer != null) {
				// 有存档记录:
				ByteArrayInputStream bis = new ByteArrayInputStream(dataBuffer);
				DataInputStream dis = new DataInputStream(bis);
				// Read角色数据。
				npcs = null;
				// Both arrays are sized from GameDatabase.roles.length, not from the record, so
				// the role count at save time must equal the database's current count.
				npcs = new Character[GameDatabase.roles.length]; // 角色信息集合。
				npcVisible = null;
				npcVisible = new boolean[GameDatabase.roles.length];
				for (int i = 0; i < npcs.length; ++i) {
					npcVisible[i] = dis.readBoolean();
					// 为每个角色创建数据空间:
					npcs[i] = new Character(0);
					// 现在开始读取有用的数据。
					npcs[i].name = dis.readUTF();
					npcs[i].id = dis.readInt();
					// Every per-role array is preceded by its length, in the same order saveGame
					// writes them.
					int len = dis.readInt();

					npcs[i].switchOverrides = new boolean[len];
					for (int j = 0; j < len; ++j) {
						npcs[i].switchOverrides[j] = dis.readBoolean();
					}
					len = dis.readInt();
					npcs[i].skillIds = new IntArrayList();
					for (int j = 0; j < len; ++j) {
						npcs[i].skillIds.addFirst(new Integer(dis.readInt()));
					}
					Loading.loadProgress = 10 + i * 60 / npcs.length + 30 / npcs.length;
					npcs[i].exp = dis.readInt();
					npcs[i].nextExp = dis.readInt();
					len = dis.readInt();
					npcs[i].statBonuses = new int[len];
					for (int j = 0; j < len; ++j) {
						npcs[i].statBonuses[j] = dis.readInt();
					}
					len = dis.readInt();
					npcs[i].equipItems = new int[len];
					for (int j = 0; j < len; ++j) {
						npcs[i].equipItems[j] = dis.readInt();
					}
					len = dis.readInt();
					npcs[i].attrs = new int[len];
					for (int j = 0; j < len; ++j) {
						npcs[i].attrs[j] = dis.readInt();
					}
					npcs[i].hp = dis.readInt();
					npcs[i].mp = dis.readInt();
					Loading.loadProgress = 10 + i * 60 / npcs.length;
				}
				// Progress is set to 70 once all role records have been read.
				Loading.loadProgress = 70;
				// 读取switch和variables。
				switches = new int[dis.readInt()];
				for (int i = 0; i < switches.length; ++i) {
					switches[i] = dis.readInt();
				}
				variables = new int[dis.readInt()];
				for (int i = 0; i < variables.length; ++i) {
					variables[i] = dis.readInt();
				}
				Loading.loadProgress = 75;
				gameState = dis.readInt();
				// itemCounts and itemFlags have no length prefix, so their current lengths decide
				// how many values are read. They must therefore be allocated and match the lengths
				// in use when the game was saved.
				for (int i = 0; i < itemCounts.length; ++i) {
					itemCounts[i] = dis.readInt();
				}
				for (int i = 0; i < itemFlags.length; ++i) {
					itemFlags[i] = dis.readBoolean();
				}

				Loading.loadProgress = 80;
				// 现在开始读取地图的信息。
				level = dis.readInt();
				mapId = dis.readInt();

				// The scene is loaded before the unit loop because Loading.scene.units decides how
				// many unit records follow.
				Loading.loadScene(mapId);
				player.hp = dis.readInt();
				player.attack = dis.readInt();
				player.maxHp = dis.readInt();
				player.spriteIndex = dis.readInt();
				// The player's four stats are copied into the static hp, attack, maxHp and
				// spriteIndex fields.
				hp = player.hp;
				attack = player.attack;
				maxHp = player.maxHp;
				spriteIndex = player.spriteIndex;
				Loading.loadProgress = 90;
				// The unit count comes from the loaded scene, not from the record, so the scene's
				// unit count must be the same as at save time.
				for (int i = 0; i < Loading.scene.units.length; ++i) {
					Loading.scene.units[i].disabled = dis.readBoolean();
					Loading.scene.units[i].hasSprite = dis.readBoolean();
					Loading.scene.units[i].pixelX = dis.readInt();
					Loading.scene.units[i].pixelY = dis.readInt();
					Loading.scene.units[i].targetX = dis.readInt();
					Loading.scene.units[i].targetY = dis.readInt();
					Loading.scene.units[i].homeX = dis.readInt();
					Loading.scene.units[i].homeY = dis.readInt();
				}
				Loading.loadProgress = 100;
				// 消息框的默认行数。
				MessageBox.defaultRows = dis.readInt();
				dis.close();
			}
		} catch (Exception error) {
			System.out.println("读取记录失败");
			return;
		}
	}

	/**
	 * Serializes every field in the order loadGame reads them: per role, the visibility flag,
	 * name, id, the length-prefixed switchOverrides and skillIds, exp, nextExp, the
	 * length-prefixed statBonuses, equipItems and attrs, then hp and mp. After the roles come
	 * switches, variables, gameState, itemCounts, itemFlags, level, mapId, the player's four
	 * stats, the unit states and MessageBox.defaultRows.
	 */
	public static void saveGame (int slot) {

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Write角色数据。

			for (int i = 0; i < npcs.length; ++i) {
				// 直接写入的内容是角色状态的完整数据。
				dataOutputStream.writeBoolean(npcVisible[i]);
				dataOutputStream.writeUTF(npcs[i].name);
				dataOutputStream.writeInt(npcs[i].id);
				dataOutputStream.writeInt(npcs[i].switchOverrides.length);
				for (int j = 0; j < npcs[i].switchOverrides.length; ++j) {
					dataOutputStream.writeBoolean(npcs[i].switchOverrides[j]);
				}
				dataOutputStream.writeInt(npcs[i].skillIds.size());
				for (int j = 0; j < npcs[i].skillIds.size(); ++j) {
					// The entries of skillIds are cast to Integer and unboxed, so each stored
					// element must be an Integer.
					dataOutputStream.writeInt((Integer) npcs[i].skillIds.get(j));
				}
				dataOutputStream.writeInt(npcs[i].exp);
				dataOutputStream.writeInt(npcs[i].nextExp);
				dataOutputStream.writeInt(npcs[i].statBonuses.length);
				for (int j = 0; j < npcs[i].statBonuses.length; ++j) {
					dataOutputStream.writeInt(npcs[i].statBonuses[j]);
				}
				dataOutputStream.writeInt(npcs[i].equipItems.length);
				for (int j = 0; j < npcs[i].equipItems.length; ++j) {
					dataOutputStream.writeInt(npcs[i].equipItems[j]);
				}
				dataOutputStream.writeInt(npcs[i].attrs.length);
				for (int j = 0; j < npcs[i].attrs.length; ++j) {
					dataOutputStream.writeInt(npcs[i].attrs[j]);
				}
				dataOutputStream.writeInt(npcs[i].hp);
				dataOutputStream.writeInt(npcs[i].mp);
			}
			// Write switch和variables 和背包。
			dataOutputStream.writeInt(switches.length);
			for (int i = 0; i < switches.length; ++i) {
				dataOutputStream.writeInt(switches[i]);
			}
			dataOutputStream.writeInt(variables.length);
			for (int i = 0; i < variables.length; ++i) {
				dataOutputStream.writeInt(variables[i]);
			}
			dataOutputStream.writeInt(gameState);
			for (int i = 0; i < itemCounts.length; ++i) {
				dataOutputStream.writeInt(itemCounts[i]);
			}
			for (int i = 0; i < itemFlags.length; ++i) {
				dataOutputStream.writeBoolean(itemFlags[i]);
			}

			// 现在开始Write地图的信息。
			dataOutputStream.writeInt(level);
			dataOutputStream.writeInt(mapId);

			dataOutputStream.writeInt(player.hp);
			dataOutputStream.writeInt(player.attack);
			dataOutputStream.writeInt(player.maxHp);
			dataOutputStream.writeInt(player.spriteIndex);


			for (int i = 0; i < Loading.scene.units.length; ++i) {
				// Write地图上各单位的状态。
				dataOutputStream.writeBoolean(Loading.scene.units[i].disabled);
				dataOutputStream.writeBoolean(Loading.scene.units[i].hasSprite);
				dataOutputStream.writeInt(Loading.scene.units[i].pixelX);
				dataOutputStream.writeInt(Loading.scene.units[i].pixelY);
				dataOutputStream.writeInt(Loading.scene.units[i].targetX);
				dataOutputStream.writeInt(Loading.scene.units[i].targetY);
				dataOutputStream.writeInt(Loading.scene.units[i].homeX);
				dataOutputStream.writeInt(Loading.scene.units[i].homeY);
			}
			// 消息框的默认行数。
			dataOutputStream.writeInt(MessageBox.defaultRows);
			// 存储本局游戏信息到RMS中。
			Painter.readWriteRecord(false, byteArrayOutputStream.toByteArray(), "RPGRecord" + slot);
			dataOutputStream.close();
		} catch (Exception error) {
			System.out.println("meicuncheng");
			return;
		}
	}
}
