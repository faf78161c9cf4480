/*
 * Holds the game's shared static state and saves it to MIDP record stores through
 * GameUtil.readWriteRecord. storeSaveSlots and loadSaveSlots keep a four-entry slot table in the
 * store "RPGRecord". saveGame(n) and loadGame(n) write and read a whole game in the store
 * "RPGRecord" followed by the slot number. loadGame must read fields in exactly the order saveGame
 * writes them. It relies on variables and switches already being allocated, and it calls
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
	public static int gold;
	public static int sceneType;
	//变量值
	public static int[] variables;
	//开关值
	public static boolean[] switches;
	//地图
	public static int pendingScene;
	//当前地图
	public static int currentScene;
	//商店是否打开
	public static boolean shopOpen;
	//步数
	public static int stepCount;
	// 是否正在显示消息框
	public static boolean messageVisible;
	public static Character[] characters;
	public static boolean[] partyMembers;
	public static MessageBox messageBox;
	public static boolean choiceMode;
	public static boolean softkeyMode;
	public static boolean inBattle;
	public static boolean eventBlocking;
	public static int battleResult;
	//背包类物品容器 物品数量
	public static int[] itemCounts;
	//装备数量
	public static int[] equipCounts;
	public static IntArrayList actors = new IntArrayList();
	public static int startX;
	public static int startY;
	public static int startDirection;
	public static int startFlip;
	//存档列表
	public static ViewState[] saveSlots;
	public static boolean controlsEnabled = true;
	public static Player player;
	public static MapTileset map;
	public static ResourceManager sound;
	public static int selectedSlot;
	public static int offsetX;
	public static int offsetY;
	public static int shakeAmount;
	
	//本帧主角能否移动
	public static boolean moveAllowed = true;
	//画面是否正在卷动
	public static boolean cameraMoving;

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
				dataOutputStream.writeBoolean(saveSlots[i].exists);
				if (saveSlots[i].exists) {
					dataOutputStream.writeInt(saveSlots[i].level);
					dataOutputStream.writeInt(saveSlots[i].gold);
					dataOutputStream.writeInt(saveSlots[i].steps);
					dataOutputStream.writeInt(saveSlots[i].playHours);
					dataOutputStream.writeInt(saveSlots[i].playMinutes);
				}
			}
			// 存储。
			// readWriteRecord第一个参数为false表示写入  第二个参数的buffer就是要写入的内容
			GameUtil.readWriteRecord(false, byteArrayOutputStream.toByteArray(), "RPGRecord");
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

		byte[] dataBuffer = GameUtil.readWriteRecord(true, null, "RPGRecord");
		// If the record is too short, the IOException ends the loop and the remaining slots stay
		// at their defaults.
		try {
			if (dataBuffer != null) {
				// 有存档记录:
				ByteArrayInputStream bis = new ByteArrayInputStream(dataBuffer);
				DataInputStream dis = new DataInputStream(bis);
				for (int i = 0; i < 4; ++i) {
					saveSlots[i].exists = dis.readBoolean();
					if (saveSlots[i].exists) {
						saveSlots[i].level = dis.readInt();
						saveSlots[i].gold = dis.readInt();
						saveSlots[i].steps = dis.readInt();
						saveSlots[i].playHours = dis.readInt();
						saveSlots[i].playMinutes = dis.readInt();
					}
				}
				dis.close();
			}
		} catch (IOException error) {
			error.printStackTrace();
		}
	}

	/**
	 * If slot has no record, only loadProgress changes, to 10. Any exception prints a
	 * message and returns, leaving whatever was already read in place, so the state can end up
	 * partly overwritten.
	 */
	public static void loadGame(int slot) {
		// 读取存档中的信息。
		byte[] dataBuffer = GameUtil.readWriteRecord(true, null, "RPGRecord" + slot);
		Loading.loadProgress = 10;
		try {
			if (dataBuffer != null) {
				// 有存档记录:
				ByteArrayInputStream bis = new ByteArrayInputStream(dataBuffer);
				DataInputStream dis = new DataInputStream(bis);
				// 读取角色数据。
				characters = null;
				// Both arrays are sized from GameDatabase.roles.length, not from the record, so
				// the role count at save time must equal the database's current count.
				characters = new Character[GameDatabase.roles.length]; // 角色信息集合。
				partyMembers = null;
				partyMembers = new boolean[GameDatabase.roles.length];
				for (int i = 0; i < characters.length; ++i) {
					partyMembers[i] = dis.readBoolean();
					// 为每个角色创建数据空间:
					characters[i] = new Character(0);
					// 现在开始读取有用的数据。
					characters[i].name = dis.readUTF();
					characters[i].id = dis.readInt();
					// Every per-role array is preceded by its length, in the same order saveGame
					// writes them.
					int len = dis.readInt();

					characters[i].stateFlags = new boolean[len];
					for (int j = 0; j < len; ++j) {
						characters[i].stateFlags[j] = dis.readBoolean();
					}
					len = dis.readInt();
					characters[i].skills = new IntArrayList();
					for (int j = 0; j < len; ++j) {
						characters[i].skills.addFirst(new Integer(dis.readInt()));
					}
					Loading.loadProgress = 10 + i * 60 / characters.length + 30 / characters.length;
					characters[i].exp = dis.readInt();
					characters[i].level = dis.readInt();
					len = dis.readInt();
					characters[i].abilities = new int[len];
					for (int j = 0; j < len; ++j) {
						characters[i].abilities[j] = dis.readInt();
					}
					len = dis.readInt();
					characters[i].equipment = new int[len];
					for (int j = 0; j < len; ++j) {
						characters[i].equipment[j] = dis.readInt();
					}
					len = dis.readInt();
					characters[i].stats = new int[len];
					for (int j = 0; j < len; ++j) {
						characters[i].stats[j] = dis.readInt();
					}
					characters[i].spriteIndex = dis.readInt();
					characters[i].id = dis.readInt();
					Loading.loadProgress = 10 + (i + 1) * 60 / characters.length;
				}
				// Progress is set to 70 once all role records have been read.
				Loading.loadProgress = 70;
				// 读取switch和variables。
				itemCounts = new int[dis.readInt()];
				for (int i = 0; i < itemCounts.length; ++i) {
					itemCounts[i] = dis.readInt();
				}
				equipCounts = new int[dis.readInt()];
				for (int i = 0; i < equipCounts.length; ++i) {
					equipCounts[i] = dis.readInt();
				}
				Loading.loadProgress = 75;
				gold = dis.readInt();
				// variables and switches have no length prefix, so their current lengths decide
				// how many values are read. They must therefore be allocated and match the lengths
				// in use when the game was saved.
				for (int i = 0; i < variables.length; ++i) {
					variables[i] = dis.readInt();
				}
				for (int i = 0; i < switches.length; ++i) {
					switches[i] = dis.readBoolean();
				}

				Loading.loadProgress = 80;
				// 现在开始读取地图的信息。
				currentScene = dis.readInt();
				pendingScene = dis.readInt();
				// The hero's tile, direction and flip go into startX, startY, startDirection and
				// startFlip, from which loadScene builds the player.
				startX = dis.readInt();
				startY = dis.readInt();
				startDirection = dis.readInt();
				startFlip = dis.readInt();

				// The scene is loaded before the unit loop because Loading.scene.npcs decides how
				// many unit records follow.
				Loading.loadScene(pendingScene);
				Loading.loadProgress = 90;
				// The unit count comes from the loaded scene, not from the record, so the scene's
				// unit count must be the same as at save time.
				for (int i = 0; i < Loading.scene.npcs.length; ++i) {
					Loading.scene.npcs[i].disabled = dis.readBoolean();
					Loading.scene.npcs[i].hasSprite = dis.readBoolean();
					Loading.scene.npcs[i].pixelX = dis.readInt();
					Loading.scene.npcs[i].pixelY = dis.readInt();
					Loading.scene.npcs[i].targetX = dis.readInt();
					Loading.scene.npcs[i].targetY = dis.readInt();
					Loading.scene.npcs[i].tileX = dis.readInt();
					Loading.scene.npcs[i].tileY = dis.readInt();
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
	 * Serializes every field in the order loadGame reads them: per role, the party flag,
	 * name, id, the length-prefixed stateFlags and skills, exp, level, the
	 * length-prefixed abilities, equipment and stats, then spriteIndex and the id again. After the
	 * roles come itemCounts, equipCounts, gold, variables, switches, currentScene, pendingScene, the
	 * player's tile, direction and flip, the unit states and MessageBox.defaultRows.
	 */
	public static boolean saveGame (int slot) {

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// 写入角色数据。

			for (int i = 0; i < characters.length; ++i) {
				// 直接写入的内容是角色状态的完整数据。
				dataOutputStream.writeBoolean(partyMembers[i]);
				dataOutputStream.writeUTF(characters[i].name);
				dataOutputStream.writeInt(characters[i].id);
				dataOutputStream.writeInt(characters[i].stateFlags.length);
				for (int j = 0; j < characters[i].stateFlags.length; ++j) {
					dataOutputStream.writeBoolean(characters[i].stateFlags[j]);
				}
				dataOutputStream.writeInt(characters[i].skills.size());
				for (int j = 0; j < characters[i].skills.size(); ++j) {
					// The entries of skills are cast to Integer and unboxed, so each stored
					// element must be an Integer.
					dataOutputStream.writeInt((Integer) characters[i].skills.get(j));
				}
				dataOutputStream.writeInt(characters[i].exp);
				dataOutputStream.writeInt(characters[i].level);
				dataOutputStream.writeInt(characters[i].abilities.length);
				for (int j = 0; j < characters[i].abilities.length; ++j) {
					dataOutputStream.writeInt(characters[i].abilities[j]);
				}
				dataOutputStream.writeInt(characters[i].equipment.length);
				for (int j = 0; j < characters[i].equipment.length; ++j) {
					dataOutputStream.writeInt(characters[i].equipment[j]);
				}
				dataOutputStream.writeInt(characters[i].stats.length);
				for (int j = 0; j < characters[i].stats.length; ++j) {
					dataOutputStream.writeInt(characters[i].stats[j]);
				}
				dataOutputStream.writeInt(characters[i].spriteIndex);
				dataOutputStream.writeInt(characters[i].id);
			}
			// 写入switch和variables 和背包。
			dataOutputStream.writeInt(itemCounts.length);
			for (int i = 0; i < itemCounts.length; ++i) {
				dataOutputStream.writeInt(itemCounts[i]);
			}
			dataOutputStream.writeInt(equipCounts.length);
			for (int i = 0; i < equipCounts.length; ++i) {
				dataOutputStream.writeInt(equipCounts[i]);
			}
			dataOutputStream.writeInt(gold);
			for (int i = 0; i < variables.length; ++i) {
				dataOutputStream.writeInt(variables[i]);
			}
			for (int i = 0; i < switches.length; ++i) {
				dataOutputStream.writeBoolean(switches[i]);
			}

			// 现在开始写入地图的信息。
			dataOutputStream.writeInt(currentScene);
			dataOutputStream.writeInt(pendingScene);

			dataOutputStream.writeInt(player.tileX);
			dataOutputStream.writeInt(player.tileY);
			dataOutputStream.writeInt(player.direction);
			dataOutputStream.writeInt(player.flip);


			for (int i = 0; i < Loading.scene.npcs.length; ++i) {
				// 写入地图上各单位的状态。
				dataOutputStream.writeBoolean(Loading.scene.npcs[i].disabled);
				dataOutputStream.writeBoolean(Loading.scene.npcs[i].hasSprite);
				dataOutputStream.writeInt(Loading.scene.npcs[i].pixelX);
				dataOutputStream.writeInt(Loading.scene.npcs[i].pixelY);
				dataOutputStream.writeInt(Loading.scene.npcs[i].targetX);
				dataOutputStream.writeInt(Loading.scene.npcs[i].targetY);
				dataOutputStream.writeInt(Loading.scene.npcs[i].tileX);
				dataOutputStream.writeInt(Loading.scene.npcs[i].tileY);
			}
			// 消息框的默认行数。
			dataOutputStream.writeInt(MessageBox.defaultRows);
			// 存储本局游戏信息到RMS中。
			boolean stored = GameUtil.readWriteRecord(false, byteArrayOutputStream.toByteArray(), "RPGRecord" + slot) != null;
			dataOutputStream.close();
			return stored;
		} catch (Exception error) {
			System.out.println("meicuncheng");
			return false;
		}
	}
}
