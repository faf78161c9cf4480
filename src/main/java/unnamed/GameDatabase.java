/*
 * Loads the game's fixed data tables from binary resources under /database into public static
 * arrays, then seeds the runtime GameState from them. Constructing a GameDatabase runs one reader
 * per resource in a set order, because later readers size their per-record arrays from the lengths
 * of tables read earlier, such as the name lists and states. Each reader opens a DataInputStream,
 * reads an int count and then that many records field by field, so the read order must match the
 * file layout exactly. initGameState turns the loaded tables into starting inventory, characters
 * and party, and releaseTables drops every table reference.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Every table is a static field, so the data is shared by all code in the process. An instance is
 * used only to run the loaders in its constructor and to reach the resources through
 * getClass().getResourceAsStream.
 */
public final class GameDatabase {

    /**
     * Start-up settings from d_d_init. readHeader fills it last, and initGameState reads its gold,
     * starting goods, equipment ids and party ids.
     */
    public static FrameData header;
    /**
     * One entry per map record, kept in file order.
     */
    public static MapCell[] mapCells;
    /**
     * Indexed by record position; readAnimations also copies that position into each entry's
     * sheetId.
     */
    public static Position[] animations;
    public static Face[] faces;
    /**
     * The lengths of the four name lists, more than their text, shape later tables. abilityNames
     * sets the width of stat arrays, paraNames the width of skill and goods values, and
     * propPositions the number of equipment slots.
     */
    public static String[] abilityNames;
    public static String[] paraNames;
    public static String[] propPositions;
    /**
     * Private, unlike the other name lists; here only its length is used, to size the property
     * flag and value arrays of later records.
     */
    private static String[] propertyNames;
    /**
     * Each state stores one byte per state, so with n states this table holds an n by n byte grid.
     */
    public static State[] states;
    /**
     * initGameState sizes GameState.equipCounts by this table's length, so starting equipment ids
     * index into it.
     */
    public static Prop[] props;
    public static Skill[] skills;
    /**
     * initGameState sizes GameState.itemCounts by this table's length, so starting goods ids index
     * into it.
     */
    public static Item[] goods;
    public static SceneData[] works;
    /**
     * initGameState builds one Character per entry, and that entry's index is passed to the
     * Character constructor.
     */
    public static Role[] roles;
    public static Enemy[] enemies;
    public static CommonEvent[] commonEvents;

    /**
     * The call order is required: the name lists must be loaded before readStates, and states
     * before skills, goods, props, works and enemies, since those readers take array widths from
     * the earlier tables. Moving a call earlier would make it read a null table's length.
     */
    public GameDatabase() {
        readMapCells();
        readAnimations();
        readFaces();
        // readPropertyNames comes before readAbilityNames here; neither uses the other, so only
        // their position before readStates matters.
        readPropertyNames();
        readAbilityNames();
        readParaNames();
        readPropPositions();
        // readStates needs abilityNames and propertyNames, both loaded by the calls above.
        readStates();
        readSkills();
        readGoods();
        readProps();
        readWorks();
        readEnemies();
        readRoles();
        readCommonEvents();
        // Runs last; it also resizes GameState.switches and GameState.variables.
        readHeader();
    }

    /**
     * Must run after a GameDatabase has been constructed and before releaseTables, because it
     * reads header, goods, props and roles. Each call rebuilds the counts, characters and party
     * flags from scratch, replacing any earlier arrays.
     */
    public static void initGameState() {
        GameState.gold = header.initialGold;
        // Start counts are tallied, not just flagged: goodsIds {2, 2, 5} gives itemCounts[2] = 2
        // and itemCounts[5] = 1. Every id must be below goods.length.
        GameState.itemCounts = new int[goods.length];
        for (int i = 0; i < header.goodsIds.length; i++)
            GameState.itemCounts[header.goodsIds[i]]++;
        // Same tally for equipment: each occurrence of an id in propIds adds one to that slot, and
        // each id must be below props.length.
        GameState.equipCounts = new int[props.length];
        for (int i = 0; i < header.propIds.length; i++)
            GameState.equipCounts[header.propIds[i]]++;
        GameState.characters = null;
        // characters and partyMembers are both indexed by role position, so entry i of each refers
        // to roles[i].
        GameState.characters = new Character[roles.length];
        GameState.partyMembers = new boolean[roles.length];
        for (int i = 0; i < roles.length; i++) {
            // Each Character is constructed with its role index and then init() is called on it,
            // before the next one is created.
            GameState.characters[i] = new Character(i);
            GameState.characters[i].init();
        }
        // Party membership is a flag per role. A repeated id just sets the same flag again, and
        // roles not listed keep the default false.
        for (int i = 0; i < header.partyIds.length; i++)
            GameState.partyMembers[header.partyIds[i]] = true;
    }

    /**
     * Clears every static table so the arrays can be garbage collected once nothing else holds
     * them. GameState arrays made by readHeader and initGameState are left as they are. After this
     * call the public fields read as null, and initGameState cannot run until a new GameDatabase
     * is constructed.
     */
    public static void releaseTables() {
        header = null;
        mapCells = null;
        animations = null;
        faces = null;
        abilityNames = null;
        paraNames = null;
        propPositions = null;
        propertyNames = null;
        states = null;
        props = null;
        skills = null;
        goods = null;
        works = null;
        roles = null;
        enemies = null;
        commonEvents = null;
    }

    /**
     * Fills header from d_d_init. Its first two ints are not header fields: they size
     * GameState.switches and GameState.variables, so every construction of a GameDatabase replaces
     * those arrays with new ones whose entries all start as false or 0.
     */
    private void readHeader() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_init"));
            header = new FrameData();
            GameState.switches = new boolean[stream.readInt()];
            GameState.variables = new int[stream.readInt()];
            // Four single ints follow in this fixed order: moveSpeed, walkSpeed, defaultCharDelay,
            // initialGold.
            header.moveSpeed = stream.readInt();
            header.walkSpeed = stream.readInt();
            header.defaultCharDelay = stream.readInt();
            header.initialGold = stream.readInt();
            // Three count-prefixed id lists follow, goods, equipment and party, each an int count
            // followed by that many ints. For example, the ints 3, 0, 0, 4 give goodsIds {0, 0,
            // 4}; a count of 0 gives an empty list.
            int goodsCount = stream.readInt();
            header.goodsIds = new int[goodsCount];
            for (int j = 0; j < goodsCount; j++)
                header.goodsIds[j] = stream.readInt();
            int propCount = stream.readInt();
            header.propIds = new int[propCount];
            for (int j = 0; j < propCount; j++)
                header.propIds[j] = stream.readInt();
            int partyCount = stream.readInt();
            header.partyIds = new int[partyCount];
            for (int j = 0; j < partyCount; j++)
                header.partyIds[j] = stream.readInt();
            // Starting scene, x, y and direction, which make up the initial placement.
            header.startScene = stream.readInt();
            header.startX = stream.readInt();
            header.startY = stream.readInt();
            header.startDir = stream.readInt();
            // Three trailing ints are read and not kept.
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.close();
        } catch (IOException ioexception) {
            // Each reader prints the same message with its own number when an IOException stops
            // it: 0 for maps up to 14 for common events and 15 for this header. The table keeps
            // whatever records were built before the failure.
            System.out.println("数据库读完了15");
        }
    }

    /**
     * Each d_d_map record holds seven ints in this order: map index, tile sheet index, overlay
     * index, columns, rows, tile width and tile height.
     */
    private void readMapCells() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_map"));
            int count = stream.readInt();
            mapCells = new MapCell[count];
            for (int i = 0; i < count; i++) {
                mapCells[i] = new MapCell();
                mapCells[i].mapIndex = stream.readInt();
                // A negative index marks a cell with no map: -1 gives hasMap false, while 0 gives
                // true.
                mapCells[i].hasMap = mapCells[i].mapIndex >= 0;
                mapCells[i].tileSheetIndex = stream.readInt();
                mapCells[i].overlayIndex = stream.readInt();
                // Same rule for the overlay: overlayIndex -1 gives hasOverlay false.
                mapCells[i].hasOverlay = mapCells[i].overlayIndex >= 0;
                mapCells[i].mapCols = stream.readInt();
                mapCells[i].mapRows = stream.readInt();
                mapCells[i].tileWidth = stream.readInt();
                mapCells[i].tileHeight = stream.readInt();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了0");
        }
    }

    /**
     * Each d_d_ani record is an anuId int, one int that is read and dropped, then a count-prefixed
     * list of cell ints.
     */
    private void readAnimations() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_ani"));
            int count = stream.readInt();
            animations = new Position[count];
            for (int j = 0; j < count; j++) {
                animations[j] = new Position();
                // sheetId is the record's position in the file, not a value read from it.
                animations[j].sheetId = j;
                animations[j].anuId = stream.readInt();
                // Read only to move past it, so the following count lines up.
                stream.readInt();
                int cellCount = stream.readInt();
                animations[j].cells = new int[cellCount];
                for (int l = 0; l < cellCount; l++)
                    animations[j].cells[l] = stream.readInt();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了1");
        }
    }

    /**
     * Each d_d_face record holds offsetX, offsetY and anuId, followed by a count-prefixed list of
     * frame ints; index records the record's position.
     */
    private void readFaces() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_face"));
            int count = stream.readInt();
            faces = new Face[count];
            for (int j = 0; j < count; j++) {
                faces[j] = new Face();
                faces[j].index = j;
                faces[j].offsetX = stream.readInt();
                faces[j].offsetY = stream.readInt();
                faces[j].anuId = stream.readInt();
                int frameCount = stream.readInt();
                faces[j].frames = new int[frameCount];
                for (int l = 0; l < frameCount; l++)
                    faces[j].frames[l] = stream.readInt();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了2");
        }
    }

    /**
     * Each name is read with readUTF, which expects a two-byte length followed by modified UTF-8
     * bytes.
     */
    private void readPropertyNames() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_property"));
            int count = stream.readInt();
            propertyNames = new String[count];
            for (int j = 0; j < count; j++)
                propertyNames[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了3");
        }
    }

    /**
     * Its length sets how many ability ints later readers take for states, props, enemy stats and
     * role stat rows.
     */
    private void readAbilityNames() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_ability"));
            int count = stream.readInt();
            abilityNames = new String[count];
            for (int j = 0; j < count; j++)
                abilityNames[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了4");
        }
    }

    /**
     * Its length sets how many value ints each skill and goods record carries.
     */
    private void readParaNames() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_para"));
            int count = stream.readInt();
            paraNames = new String[count];
            for (int j = 0; j < count; j++)
                paraNames[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了5");
        }
    }

    /**
     * Its length is the number of equipment slots: one int list per work record and one equipment
     * id plus lock flag per role.
     */
    private void readPropPositions() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_propPosi"));
            int count = stream.readInt();
            propPositions = new String[count];
            for (int j = 0; j < count; j++)
                propPositions[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了6");
        }
    }

    /**
     * Needs abilityNames and propertyNames already loaded. After the dropped leading fields, each
     * record holds one int per ability, one boolean per property, then one byte per state.
     */
    private void readStates() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_state"));
            int count = stream.readInt();
            states = new State[count];
            for (int j = 0; j < count; j++) {
                states[j] = new State();
                // fields not kept at runtime
                stream.readUTF();
                stream.readByte();
                stream.readByte();
                stream.readByte();
                stream.readBoolean();
                stream.readBoolean();
                stream.readByte();
                // One int per ability name, read in name order.
                states[j].abilityValues = new int[abilityNames.length];
                for (int k = 0; k < abilityNames.length; k++)
                    states[j].abilityValues[k] = stream.readInt();
                states[j].propertyFlags = new boolean[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    states[j].propertyFlags[k] = stream.readBoolean();
                // Sized by count, this table's own length, because the states array is still being
                // filled. With 4 states each record ends in 4 bytes, one of which is for the state
                // itself.
                states[j].stateValues = new byte[count];
                for (int k = 0; k < count; k++)
                    states[j].stateValues[k] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了7");
        }
    }

    /**
     * Needs paraNames, propertyNames and states already loaded. Each record holds name,
     * description, an ignored int, animIndex, a kind byte, then one int per para name, one boolean
     * per property and one byte per state.
     */
    private void readSkills() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_skill"));
            int count = stream.readInt();
            skills = new Skill[count];
            for (int j = 0; j < count; j++) {
                skills[j] = new Skill();
                // id is the record's position, so skills[k].id == k.
                skills[j].id = j;
                skills[j].name = stream.readUTF();
                skills[j].description = stream.readUTF();
                // Read and dropped; the int after it is the animation index.
                stream.readInt();
                skills[j].animIndex = stream.readInt();
                skills[j].kind = stream.readByte();
                skills[j].values = new int[paraNames.length];
                for (int k = 0; k < paraNames.length; k++)
                    skills[j].values[k] = stream.readInt();
                skills[j].propertyFlags = new boolean[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    skills[j].propertyFlags[k] = stream.readBoolean();
                // Sized by states.length, so readStates must finish before this reader runs.
                skills[j].stateValues = new byte[states.length];
                for (int k = 0; k < states.length; k++)
                    skills[j].stateValues[k] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了8");
        }
    }

    /**
     * Same tail as skills (para ints, property booleans, state bytes), after name, description,
     * icon, consumable flag, price, two ignored ints and a kind byte.
     */
    private void readGoods() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_goods"));
            int count = stream.readInt();
            goods = new Item[count];
            for (int j = 0; j < count; j++) {
                goods[j] = new Item();
                goods[j].name = stream.readUTF();
                goods[j].description = stream.readUTF();
                goods[j].icon = stream.readInt();
                goods[j].consumable = stream.readBoolean();
                goods[j].price = stream.readInt();
                // Two ints read and dropped so that kind lines up with the next byte.
                stream.readInt();
                stream.readInt();
                goods[j].kind = stream.readByte();
                goods[j].values = new int[paraNames.length];
                for (int k = 0; k < paraNames.length; k++)
                    goods[j].values[k] = stream.readInt();
                goods[j].propertyFlags = new boolean[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    goods[j].propertyFlags[k] = stream.readBoolean();
                goods[j].stateValues = new byte[states.length];
                for (int k = 0; k < states.length; k++)
                    goods[j].stateValues[k] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了9");
        }
    }

    /**
     * Differs from goods in its tail: values take one int per ability name rather than per para
     * name, and the state part is one boolean per state rather than a byte.
     */
    private void readProps() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_prop"));
            int count = stream.readInt();
            props = new Prop[count];
            for (int j = 0; j < count; j++) {
                props[j] = new Prop();
                props[j].name = stream.readUTF();
                props[j].description = stream.readUTF();
                props[j].icon = stream.readInt();
                props[j].price = stream.readInt();
                // count is read from the record, between price and the ability values.
                props[j].count = stream.readInt();
                props[j].values = new int[abilityNames.length];
                for (int k = 0; k < abilityNames.length; k++)
                    props[j].values[k] = stream.readInt();
                props[j].propertyFlags = new boolean[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    props[j].propertyFlags[k] = stream.readBoolean();
                props[j].stateFlags = new boolean[states.length];
                for (int k = 0; k < states.length; k++)
                    props[j].stateFlags[k] = stream.readBoolean();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了10");
        }
    }

    /**
     * Needs propPositions, propertyNames and states. Each record is a dropped name string, one int
     * list per equipment slot, one byte per property and one byte per state.
     */
    private void readWorks() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_work"));
            int count = stream.readInt();
            works = new SceneData[count];
            for (int j = 0; j < count; j++) {
                works[j] = new SceneData();
                // The record's leading string is read and not kept.
                stream.readUTF();
                works[j].table = new IntArrayList();
                // one int list per equipment position
                for (int l = 0; l < propPositions.length; l++) {
                    // Each list is count-prefixed: the ints 2, 7, 9 give {7, 9}, and a count of 0
                    // gives an empty array while still using up the slot.
                    int[] entries = new int[stream.readInt()];
                    for (int k = 0; k < entries.length; k++)
                        entries[k] = stream.readInt();
                    // Each slot's array is passed to addFirst in slot order, so where a slot sits
                    // in the table is up to IntArrayList, and lookups by slot must follow that
                    // order.
                    works[j].table.addFirst(entries);
                }
                works[j].propertyValues = new byte[propertyNames.length];
                for (int l = 0; l < propertyNames.length; l++)
                    works[j].propertyValues[l] = stream.readByte();
                works[j].stateValues = new byte[states.length];
                for (int l = 0; l < states.length; l++)
                    works[j].stateValues[l] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了11");
        }
    }

    /**
     * Each d_d_enemy record holds name, base experience, money, two drop lists, ability stats, a
     * kind byte, a skill id list, one byte per property and one byte per state.
     */
    private void readEnemies() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_enemy"));
            int count = stream.readInt();
            enemies = new Enemy[count];
            for (int j = 0; j < count; j++) {
                enemies[j] = new Enemy();
                enemies[j].name = stream.readUTF();
                enemies[j].baseExp = stream.readInt();
                enemies[j].money = stream.readInt();
                int size = stream.readInt();
                // The id and enabled arrays are parallel: entry k of each describes the same drop.
                // The file interleaves them as id then flag for each drop.
                enemies[j].itemDropIds = new int[size];
                enemies[j].itemDropEnabled = new boolean[size];
                for (int k = 0; k < size; k++) {
                    enemies[j].itemDropIds[k] = stream.readInt();
                    enemies[j].itemDropEnabled[k] = stream.readBoolean();
                }
                // The same size variable is reused for the equipment drop list, which keeps the
                // same id then flag layout.
                size = stream.readInt();
                enemies[j].equipDropIds = new int[size];
                enemies[j].equipDropEnabled = new boolean[size];
                for (int k = 0; k < size; k++) {
                    enemies[j].equipDropIds[k] = stream.readInt();
                    enemies[j].equipDropEnabled[k] = stream.readBoolean();
                }
                // One base stat per ability name, in name order.
                enemies[j].baseStats = new int[abilityNames.length];
                for (int k = 0; k < abilityNames.length; k++)
                    enemies[j].baseStats[k] = stream.readInt();
                enemies[j].kind = stream.readByte();
                // The skill list is a plain count-prefixed int list with no flags.
                size = stream.readInt();
                enemies[j].skillIds = new int[size];
                for (int k = 0; k < size; k++)
                    enemies[j].skillIds[k] = stream.readInt();
                enemies[j].propertyValues = new byte[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    enemies[j].propertyValues[k] = stream.readByte();
                enemies[j].stateValues = new byte[states.length];
                for (int k = 0; k < states.length; k++)
                    enemies[j].stateValues[k] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了12");
        }
    }

    /**
     * Unlike the other readers, this one catches any Exception, so a runtime error while parsing
     * also ends in the numbered message, with roles filled only up to the failing record.
     */
    private void readRoles() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_role"));
            int count = stream.readInt();
            // Prints the role count to standard output before parsing.
            System.out.println(new StringBuffer().append("角色数量").append(count).toString());
            roles = new Role[count];
            for (int j = 0; j < count; j++) {
                roles[j] = new Role();
                roles[j].name = stream.readUTF();
                roles[j].classId = stream.readInt();
                roles[j].baseLevel = stream.readInt();
                roles[j].spriteIndex = stream.readInt();
                // The level count is both maxLevel and the length of expTable, so valid level
                // indexes run from 0 to maxLevel - 1.
                int levelCount = stream.readInt();
                roles[j].maxLevel = levelCount;
                roles[j].expTable = new int[levelCount];
                for (int k = 0; k < levelCount; k++)
                    roles[j].expTable[k] = stream.readInt();

                // The stats are stored ability-major: with 2 abilities and 3 levels the file holds
                // 6 ints, filling [0][0], [0][1], [0][2] and then [1][0], [1][1], [1][2].
                roles[j].statTable = new int[abilityNames.length][levelCount];
                for (int k = 0; k < abilityNames.length; k++) {
                    for (int l = 0; l < levelCount; l++)
                        roles[j].statTable[k][l] = stream.readInt();

                }

                // Prints the slot count once for each role.
                System.out.println(new StringBuffer().append("data_Positions.length").append(propPositions.length).toString());
                roles[j].equipment = new int[propPositions.length];
                roles[j].slotLocked = new boolean[propPositions.length];
                // For each slot the file holds an equipment id followed by its lock flag, and each
                // id is printed as it is read.
                for (int k = 0; k < propPositions.length; k++) {
                    roles[j].equipment[k] = stream.readInt();
                    System.out.println(new StringBuffer().append("dataBase_Characters[i].equipment[j]").append(roles[j].equipment[k]).toString());
                    roles[j].slotLocked[k] = stream.readBoolean();
                }

                // Skills come as count-prefixed pairs, a skill id and then its level, stored in
                // two parallel arrays.
                int skillCount = stream.readInt();
                roles[j].skillIds = new int[skillCount];
                roles[j].skillLevels = new int[skillCount];
                for (int k = 0; k < skillCount; k++) {
                    roles[j].skillIds[k] = stream.readInt();
                    roles[j].skillLevels[k] = stream.readInt();
                }

            }
            stream.close();
        } catch (Exception exception) {
            System.out.println("数据库读完了13");
        }
    }

    /**
     * Each common event is two ignored ints, a command count, then that many commands, each an int
     * code followed by parameters whose layout depends on that code.
     */
    private void readCommonEvents() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_commonEvent"));
            int count = stream.readInt();
            commonEvents = new CommonEvent[count];
            for (int j = 0; j < count; j++) {
                commonEvents[j] = new CommonEvent();
                stream.readInt();
                stream.readInt();
                int commandCount = stream.readInt();
                commonEvents[j].commands = new EventCommand[commandCount];
                for (int l = 0; l < commandCount; l++) {
                    int code = stream.readInt();
                    commonEvents[j].commands[l] = new EventCommand();
                    commonEvents[j].commands[l].code = code;
                    // readEventParams must use up exactly this command's parameter bytes;
                    // otherwise the next readInt would take a wrong code and every later command
                    // would be misread.
                    commonEvents[j].commands[l].params = GameDatabase.readEventParams(stream, code);
                }
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了14");
        }
    }

    // Reads the parameters of one event command; the layout depends on the command code.
    public static Object[] readEventParams(DataInputStream stream, int code) {
        Object[] objs;
        // Remains null for codes without a case, such as 7, 9 or 15, and for the default branch;
        // those commands read nothing more from the stream. If an IOException occurs, the array
        // built so far is returned, with the slots not yet filled left null.
        objs = null;
        try {
            // Each value is boxed in the order it is read, so callers index params by position and
            // must cast to the boxed type stored there: Byte for readByte, Boolean for
            // readBoolean, Integer for readInt, String for readUTF.
            switch (code) {
                case 1:
                    // Code 1 layout: two bytes, an int, two booleans, then four ints.
                    objs = new Object[9];
                    objs[0] = new Byte(stream.readByte());
                    objs[1] = new Byte(stream.readByte());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Boolean(stream.readBoolean());
                    objs[4] = new Boolean(stream.readBoolean());
                    objs[5] = new Integer(stream.readInt());
                    objs[6] = new Integer(stream.readInt());
                    objs[7] = new Integer(stream.readInt());
                    objs[8] = new Integer(stream.readInt());
                    break;
                case 2:
                    // The option count comes first, then one triple per option (a string and two
                    // ints). For example, 2 options give 7 slots: [2, s0, a0, b0, s1, a1, b1].
                    int optionCount = stream.readInt();
                    objs = new Object[optionCount * 3 + 1];
                    objs[0] = new Integer(optionCount);
                    for (int i = 0; i < optionCount; i++) {
                        objs[i * 3 + 1] = new String(stream.readUTF());
                        objs[i * 3 + 2] = new Integer(stream.readInt());
                        objs[i * 3 + 3] = new Integer(stream.readInt());
                    }
                    break;
                case 3:
                    objs = new Object[7];
                    // Code 3 layout: two strings, two ints, a string, two ints.
                    objs[0] = new String(stream.readUTF());
                    objs[1] = new String(stream.readUTF());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new String(stream.readUTF());
                    objs[5] = new Integer(stream.readInt());
                    objs[6] = new Integer(stream.readInt());
                    break;
                case 4:
                    objs = new Object[8];
                    // Code 4 layout: two booleans, a string, an int, a boolean, an int, a byte, a
                    // string.
                    objs[0] = new Boolean(stream.readBoolean());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new String(stream.readUTF());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new Boolean(stream.readBoolean());
                    objs[5] = new Integer(stream.readInt());
                    objs[6] = new Byte(stream.readByte());
                    objs[7] = new String(stream.readUTF());
                    break;
                case 5:
                    // The condition type sets the array size before anything else is read. Then
                    // come five common fields, a boolean and four ints in slots 1 to 5, followed
                    // by a tail specific to the type.
                    int conditionType = stream.readInt();
                    switch (conditionType) {
                        case 0:
                            objs = new Object[8];
                            break;
                        case 1:
                            objs = new Object[9];
                            break;
                        case 2:
                            objs = new Object[9];
                            break;
                        case 3:
                            objs = new Object[7];
                            break;
                        case 4:
                            objs = new Object[8];
                            break;
                        case 5:
                            objs = new Object[8];
                            break;
                        case 6:
                            objs = new Object[8];
                            break;
                        case 7:
                            objs = new Object[8];
                            break;
                        case 8:
                            objs = new Object[8];
                            break;
                        case 9:
                            objs = new Object[8];
                            break;
                        case 10:
                            objs = new Object[7];
                            break;
                        case 11:
                            objs = new Object[7];
                            break;
                        case 12:
                            objs = new Object[7];
                            break;
                    }
                    // Slot 0 holds the type itself, so a consumer can tell which tail layout
                    // follows.
                    objs[0] = new Integer(conditionType);
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new Integer(stream.readInt());
                    objs[5] = new Integer(stream.readInt());
                    // Tail by type: 0 is an int and a boolean (8 slots); 1 and 2 are two ints and
                    // a byte (9); 4 is an int and a string; 5 to 7 are two ints; 8 and 9 are an
                    // int and a byte; 3 and 10 to 12 are a single int (7 slots).
                    switch (conditionType) {
                        case 0:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Boolean(stream.readBoolean());
                            break;
                        case 1:
                        case 2:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Integer(stream.readInt());
                            objs[8] = new Byte(stream.readByte());
                            break;
                        case 3:
                            objs[6] = new Integer(stream.readInt());
                            break;
                        case 4:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new String(stream.readUTF());
                            break;
                        case 5:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Integer(stream.readInt());
                            break;
                        case 6:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Integer(stream.readInt());
                            break;
                        case 7:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Integer(stream.readInt());
                            break;
                        case 8:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Byte(stream.readByte());
                            break;
                        case 9:
                            objs[6] = new Integer(stream.readInt());
                            objs[7] = new Byte(stream.readByte());
                            break;
                        case 10:
                            objs[6] = new Integer(stream.readInt());
                            break;
                        case 11:
                            objs[6] = new Integer(stream.readInt());
                            break;
                        case 12:
                            objs[6] = new Integer(stream.readInt());
                            break;
                    }
                    break;
                case 6:
                    // Codes 6, 10, 11, 14, 30 and 31 each read two ints into slots 0 and 1.
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 8:
                    // Codes 8, 32 and 45 each read a single int; code 12 reads a single byte.
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;
                case 10:
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 11:
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 12:
                    objs = new Object[1];
                    objs[0] = new Byte(stream.readByte());
                    break;
                case 13:
                    objs = new Object[4];
                    // Code 13 layout: a boolean followed by three ints.
                    objs[0] = new Boolean(stream.readBoolean());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Integer(stream.readInt());
                    break;
                case 14:
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 16:
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    break;
                case 17:
                    // Three ints are read first: variable id, operation and operand type. The
                    // operand type decides how many ints follow. Types 0, 1, 3 and 6 read one (4
                    // slots), 2 and 5 read two (5 slots), and 4 reads three (6 slots).
                    int varId = stream.readInt();
                    int operation = stream.readInt();
                    int operandType = stream.readInt();
                    switch (operandType) {
                        case 0:
                            objs = new Object[4];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            break;
                        case 1:
                            objs = new Object[4];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            break;
                        case 2:
                            objs = new Object[5];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Integer(stream.readInt());
                            break;
                        case 3:
                            objs = new Object[4];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            break;
                        case 4:
                            objs = new Object[6];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Integer(stream.readInt());
                            objs[5] = new Integer(stream.readInt());
                            break;
                        case 5:
                            objs = new Object[5];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Integer(stream.readInt());
                            break;
                        case 6:
                            objs = new Object[4];
                            objs[0] = new Integer(varId);
                            objs[1] = new Integer(operation);
                            objs[2] = new Integer(operandType);
                            objs[3] = new Integer(stream.readInt());
                            break;
                    }
                    break;
                case 18:
                    objs = new Object[3];
                    // Code 18 layout: two booleans followed by an int.
                    objs[0] = new Boolean(stream.readBoolean());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Integer(stream.readInt());
                    break;
                case 19:
                    // Codes 19, 20, 24 and 25 share one layout: an int, two booleans, an int.
                    objs = new Object[4];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    objs[3] = new Integer(stream.readInt());
                    break;
                case 20:
                    objs = new Object[4];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    objs[3] = new Integer(stream.readInt());
                    break;
                case 21:
                    objs = new Object[3];
                    // Code 21 is the same as those shown above but without the trailing int.
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    break;
                // Codes 22 and 26 share a layout: two ints, two booleans, an int.
                case 22:
                case 26:
                    objs = new Object[5];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Boolean(stream.readBoolean());
                    objs[3] = new Boolean(stream.readBoolean());
                    objs[4] = new Integer(stream.readInt());
                    break;
                case 23:
                    objs = new Object[3];
                    // Codes 23 and 27 read two ints and a boolean; code 28 reads three ints.
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Boolean(stream.readBoolean());
                    break;
                case 24:
                    objs = new Object[4];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    objs[3] = new Integer(stream.readInt());
                    break;
                case 25:
                    objs = new Object[4];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    objs[3] = new Integer(stream.readInt());
                    break;
                case 27:
                    objs = new Object[3];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Boolean(stream.readBoolean());
                    break;
                case 28:
                    objs = new Object[3];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Integer(stream.readInt());
                    break;
                case 29:
                    objs = new Object[2];
                    // Code 29 layout: an int followed by a string.
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new String(stream.readUTF());
                    break;
                case 30:
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 31:
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 32:
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;
                case 33:
                    objs = new Object[5];
                    // Code 33 layout: a boolean, three ints, then a byte.
                    objs[0] = new Boolean(stream.readBoolean());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new Byte(stream.readByte());
                    break;
                case 34:
                    // The actor id and mode are read first, and the mode sets the rest. Modes 0
                    // and 1 add two ints and a byte (5 slots), and mode 2 adds one int and a byte
                    // (4 slots).
                    int actorId = stream.readInt();
                    int mode = stream.readInt();
                    switch (mode) {
                        case 0:
                        case 1:
                            objs = new Object[5];
                            break;
                        case 2:
                            objs = new Object[4];
                            break;
                    }
                    objs[0] = new Integer(actorId);
                    objs[1] = new Integer(mode);
                    switch (mode) {
                        case 0:
                        case 1:
                            objs[2] = new Integer(stream.readInt());
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Byte(stream.readByte());
                            break;
                        case 2:
                            objs[2] = new Integer(stream.readInt());
                            objs[3] = new Byte(stream.readByte());
                            break;
                    }
                    break;
                case 35:
                    // The flag decides the size: true adds one int (2 slots), and false adds three
                    // ints (4 slots). Slot 0 stores the flag so a consumer knows which layout it
                    // has.
                    boolean followActor = stream.readBoolean();
                    if (followActor) {
                        objs = new Object[2];
                        objs[0] = new Boolean(followActor);
                        objs[1] = new Integer(stream.readInt());
                    } else {
                        objs = new Object[4];
                        objs[0] = new Boolean(followActor);
                        objs[1] = new Integer(stream.readInt());
                        objs[2] = new Integer(stream.readInt());
                        objs[3] = new Integer(stream.readInt());
                    }
                    break;
                case 36:
                    objs = new Object[5];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new Integer(stream.readInt());
                    break;
                case 38:
                    // The party list is in the stream only when specifyParty is true, and an enemy
                    // list always follows. Both lists are read into temporary arrays first,
                    // because the final array size depends on both counts.
                    boolean allowEscape = stream.readBoolean();
                    boolean specifyParty = stream.readBoolean();
                    int[] partyIds = null;
                    int partyCount = 0;
                    if (specifyParty) {
                        partyCount = stream.readInt();
                        partyIds = new int[partyCount];
                        for (int i = 0; i < partyCount; i++)
                            partyIds[i] = stream.readInt();
                    }
                    int enemyCount = stream.readInt();
                    int[] enemyIds = new int[enemyCount];
                    for (int idx = 0; idx < enemyCount; ++idx) {
                        enemyIds[idx] = stream.readInt();
                    }

                    // Layout: allowEscape, specifyParty, partyCount, the party ids, enemyCount,
                    // the enemy ids, then seven ints. With 2 party ids and 3 enemies the array has
                    // 16 slots: enemyCount at 5, enemy ids at 6 to 8, and the trailing ints at 9
                    // to 15.
                    objs = new Object[11 + partyCount + enemyCount];
                    objs[0] = new Boolean(allowEscape);
                    objs[1] = new Boolean(specifyParty);
                    objs[2] = new Integer(partyCount);
                    for (int idx = 0; idx < partyCount; idx++)
                        objs[3 + idx] = new Integer(partyIds[idx]);
                    objs[3 + partyCount] = new Integer(enemyCount);
                    for (int idx = 0; idx < enemyCount; ++idx)
                        objs[4 + partyCount + idx] = new Integer(enemyIds[idx]);

                    // The seven trailing ints come after both lists in the stream, so their slots
                    // shift by partyCount + enemyCount.
                    objs[4 + partyCount + enemyCount] = new Integer(stream.readInt());
                    objs[5 + partyCount + enemyCount] = new Integer(stream.readInt());
                    objs[6 + partyCount + enemyCount] = new Integer(stream.readInt());
                    objs[7 + partyCount + enemyCount] = new Integer(stream.readInt());
                    objs[8 + partyCount + enemyCount] = new Integer(stream.readInt());
                    objs[9 + partyCount + enemyCount] = new Integer(stream.readInt());
                    objs[10 + partyCount + enemyCount] = new Integer(stream.readInt());
                    break;

                case 39:
                    // The priceScale int and the item count come first, then one byte and two ints
                    // per item. For example, 2 items give 8 slots, with item 1 at slots 5 to 7.
                    int priceScale = stream.readInt();
                    int itemCount = stream.readInt();
                    objs = new Object[itemCount * 3 + 2];
                    objs[0] = new Integer(priceScale);
                    objs[1] = new Integer(itemCount);
                    for (int i = 0; i < itemCount; i++) {
                        objs[i * 3 + 2] = new Byte(stream.readByte());
                        objs[i * 3 + 3] = new Integer(stream.readInt());
                        objs[i * 3 + 4] = new Integer(stream.readInt());
                    }
                    break;

                case 44:
                    objs = new Object[3];
                    // Code 44 reads three ints.
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Integer(stream.readInt());
                    break;

                case 45:
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;

                case 46:
                    // Code 46 layout: an int, three strings, an int, a boolean, then four ints.
                    objs = new Object[10];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new String(stream.readUTF());
                    objs[2] = new String(stream.readUTF());
                    objs[3] = new String(stream.readUTF());
                    objs[4] = new Integer(stream.readInt());
                    objs[5] = new Boolean(stream.readBoolean());
                    objs[6] = new Integer(stream.readInt());
                    objs[7] = new Integer(stream.readInt());
                    objs[8] = new Integer(stream.readInt());
                    objs[9] = new Integer(stream.readInt());
                    break;

                case 47:
                    // Code 47 layout: an int, a boolean, an int.
                    objs = new Object[3];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Integer(stream.readInt());
                    break;

                case 78:
                    // Codes 78, 86 and 87 each read a single int into slot 0.
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;

                case 86:
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;

                case 87:
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;

                // Unlisted codes read nothing, so the caller's next readInt takes the following
                // command's code.
                default:
                    break;
            }
        } catch (IOException _ex) {
        }
        // The result is null for codes with no parameters, so consumers must check for null before
        // indexing.
        return objs;
    }
}
