package unnamed;

// 角色的运行时数据: one per GameDatabase.roles entry, kept in GameState.characters and saved by
// GameState.saveGame. stats holds the base values of the current level, except stats[0] and
// stats[1], which are the current HP and MP; abilities holds the bonuses added by events.
public final class Character {
	public String name;
	public int id;
	public int level;
	public int exp;
	public int spriteIndex;
	public IntArrayList skills;
	public boolean[] stateFlags;
	public int[] equipment;
	public int[] stats;
	public int[] abilities;

	public Character(int id) {
		this.id = id;
	}

	// 按数据库中的角色初始化
	public void init() {
		Role role = GameDatabase.roles[id];
		name = role.name;
		level = role.baseLevel;
		exp = level > 1 ? role.expTable[level - 2] : 0;
		spriteIndex = role.spriteIndex;
		stats = new int[GameDatabase.abilityNames.length];
		for (int j = 0; j < stats.length; j++) {
			stats[j] = role.statTable[j][level - 1];
		}
		abilities = new int[GameDatabase.abilityNames.length];
		equipment = new int[role.equipment.length];
		for (int j = 0; j < equipment.length; j++) {
			equipment[j] = role.equipment[j];
		}
		stateFlags = new boolean[GameDatabase.states.length];
		skills = new IntArrayList();
		for (int j = 0; j < role.skillLevels.length; j++) {
			if (role.skillLevels[j] <= level) {
				skills.add(new Integer(role.skillIds[j]));
			}
		}
		recoverAll();
	}

	public void reset() {
		init();
	}

	// 计算能力值: the level's base value, plus the bonuses, plus what the worn props add.
	// [0] is the maximum HP, [1] the maximum MP.
	public int[] getStatValues() {
		int[] values = new int[stats.length];
		for (int j = 0; j < values.length; j++) {
			values[j] = GameDatabase.roles[id].statTable[j][level - 1] + abilities[j];
		}
		for (int i = 0; i < equipment.length; i++) {
			if (equipment[i] >= 0) {
				for (int j = 0; j < values.length; j++) {
					values[j] += GameDatabase.props[equipment[i]].values[j];
				}
			}
		}
		return values;
	}

	public int getStat(int index) {
		return getStatValues()[index];
	}

	// 完全恢复: HP and MP back to their maximum
	public void recoverAll() {
		int[] values = getStatValues();
		stats[0] = values[0];
		stats[1] = values[1];
	}

	// 换装备后 HP and MP may not exceed the new maximum
	public void refreshEquipment() {
		int[] values = getStatValues();
		if (stats[0] > values[0]) {
			stats[0] = values[0];
		}
		if (stats[1] > values[1]) {
			stats[1] = values[1];
		}
	}

	// The values a battle unit starts from: the computed abilities with the current HP and MP.
	public int[] getBattleStats() {
		int[] values = getStatValues();
		values[0] = stats[0];
		values[1] = stats[1];
		return values;
	}
}
