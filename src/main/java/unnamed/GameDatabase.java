package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameDatabase {

    public static FrameData header;
    public static MapCell[] mapCells;
    public static Position[] animations;
    public static Face[] faces;
    public static String[] abilityNames;
    public static String[] paraNames;
    public static String[] propPositions;
    private static String[] propertyNames;
    public static State[] states;
    public static Prop[] props;
    public static Skill[] skills;
    public static Item[] goods;
    public static SceneData[] works;
    public static Role[] roles;
    public static Enemy[] enemies;
    public static CommonEvent[] commonEvents;

    public GameDatabase() {
        readMapCells();
        readAnimations();
        readFaces();
        readPropertyNames();
        readAbilityNames();
        readParaNames();
        readPropPositions();
        readStates();
        readSkills();
        readGoods();
        readProps();
        readWorks();
        readEnemies();
        readRoles();
        readCommonEvents();
        readHeader();
    }

    public static void initGameState() {
        GameState.gold = header.initialGold;
        GameState.itemCounts = new int[goods.length];
        for (int i = 0; i < header.goodsIds.length; i++)
            GameState.itemCounts[header.goodsIds[i]]++;
        GameState.equipCounts = new int[props.length];
        for (int i = 0; i < header.propIds.length; i++)
            GameState.equipCounts[header.propIds[i]]++;
        GameState.characters = null;
        GameState.characters = new Character[roles.length];
        GameState.partyMembers = new boolean[roles.length];
        for (int i = 0; i < roles.length; i++) {
            GameState.characters[i] = new Character(i);
            GameState.characters[i].init();
        }
        for (int i = 0; i < header.partyIds.length; i++)
            GameState.partyMembers[header.partyIds[i]] = true;
    }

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

    private void readHeader() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_init"));
            header = new FrameData();
            GameState.switches = new boolean[stream.readInt()];
            GameState.variables = new int[stream.readInt()];
            header.moveSpeed = stream.readInt();
            header.walkSpeed = stream.readInt();
            header.defaultCharDelay = stream.readInt();
            header.initialGold = stream.readInt();
            int i = stream.readInt();
            header.goodsIds = new int[i];
            for (int j = 0; j < i; j++)
                header.goodsIds[j] = stream.readInt();
            int k = stream.readInt();
            header.propIds = new int[k];
            for (int l = 0; l < k; l++)
                header.propIds[l] = stream.readInt();
            int i1 = stream.readInt();
            header.partyIds = new int[i1];
            for (int j1 = 0; j1 < i1; j1++)
                header.partyIds[j1] = stream.readInt();
            header.startScene = stream.readInt();
            header.startX = stream.readInt();
            header.startY = stream.readInt();
            header.startDir = stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了15");
        }
    }

    private void readMapCells() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_map"));
            int count = stream.readInt();
            mapCells = new MapCell[count];
            for (int i = 0; i < count; i++) {
                mapCells[i] = new MapCell();
                mapCells[i].mapIndex = stream.readInt();
                mapCells[i].hasMap = mapCells[i].mapIndex >= 0;
                mapCells[i].tileSheetIndex = stream.readInt();
                mapCells[i].overlayIndex = stream.readInt();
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

    private void readAnimations() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_ani"));
            int i = stream.readInt();
            animations = new Position[i];
            for (int j = 0; j < i; j++) {
                animations[j] = new Position();
                animations[j].sheetId = j;
                animations[j].anuId = stream.readInt();
                stream.readInt();
                int k = stream.readInt();
                animations[j].cells = new int[k];
                for (int l = 0; l < k; l++)
                    animations[j].cells[l] = stream.readInt();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了1");
        }
    }

    private void readFaces() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_face"));
            int i = stream.readInt();
            faces = new Face[i];
            for (int j = 0; j < i; j++) {
                faces[j] = new Face();
                faces[j].index = j;
                faces[j].offsetX = stream.readInt();
                faces[j].offsetY = stream.readInt();
                faces[j].anuId = stream.readInt();
                int k = stream.readInt();
                faces[j].frames = new int[k];
                for (int l = 0; l < k; l++)
                    faces[j].frames[l] = stream.readInt();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了2");
        }
    }

    private void readPropertyNames() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_property"));
            int i = stream.readInt();
            propertyNames = new String[i];
            for (int j = 0; j < i; j++)
                propertyNames[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了3");
        }
    }

    private void readAbilityNames() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_ability"));
            int i = stream.readInt();
            abilityNames = new String[i];
            for (int j = 0; j < i; j++)
                abilityNames[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了4");
        }
    }

    private void readParaNames() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_para"));
            int i = stream.readInt();
            paraNames = new String[i];
            for (int j = 0; j < i; j++)
                paraNames[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了5");
        }
    }

    private void readPropPositions() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_v_propPosi"));
            int i = stream.readInt();
            propPositions = new String[i];
            for (int j = 0; j < i; j++)
                propPositions[j] = stream.readUTF();
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了6");
        }
    }

    private void readStates() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_state"));
            int i = stream.readInt();
            states = new State[i];
            for (int j = 0; j < i; j++) {
                states[j] = new State();
                // fields not kept at runtime
                stream.readUTF();
                stream.readByte();
                stream.readByte();
                stream.readByte();
                stream.readBoolean();
                stream.readBoolean();
                stream.readByte();
                states[j].abilityValues = new int[abilityNames.length];
                for (int k = 0; k < abilityNames.length; k++)
                    states[j].abilityValues[k] = stream.readInt();
                states[j].propertyFlags = new boolean[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    states[j].propertyFlags[k] = stream.readBoolean();
                states[j].stateValues = new byte[i];
                for (int k = 0; k < i; k++)
                    states[j].stateValues[k] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了7");
        }
    }

    private void readSkills() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_skill"));
            int i = stream.readInt();
            skills = new Skill[i];
            for (int j = 0; j < i; j++) {
                skills[j] = new Skill();
                skills[j].id = j;
                skills[j].name = stream.readUTF();
                skills[j].description = stream.readUTF();
                stream.readInt();
                skills[j].animIndex = stream.readInt();
                skills[j].kind = stream.readByte();
                skills[j].values = new int[paraNames.length];
                for (int k = 0; k < paraNames.length; k++)
                    skills[j].values[k] = stream.readInt();
                skills[j].propertyFlags = new boolean[propertyNames.length];
                for (int k = 0; k < propertyNames.length; k++)
                    skills[j].propertyFlags[k] = stream.readBoolean();
                skills[j].stateValues = new byte[states.length];
                for (int k = 0; k < states.length; k++)
                    skills[j].stateValues[k] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了8");
        }
    }

    private void readGoods() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_goods"));
            int i = stream.readInt();
            goods = new Item[i];
            for (int j = 0; j < i; j++) {
                goods[j] = new Item();
                goods[j].name = stream.readUTF();
                goods[j].description = stream.readUTF();
                goods[j].icon = stream.readInt();
                goods[j].consumable = stream.readBoolean();
                goods[j].price = stream.readInt();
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

    private void readProps() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_prop"));
            int i = stream.readInt();
            props = new Prop[i];
            for (int j = 0; j < i; j++) {
                props[j] = new Prop();
                props[j].name = stream.readUTF();
                props[j].description = stream.readUTF();
                props[j].icon = stream.readInt();
                props[j].price = stream.readInt();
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

    private void readWorks() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_work"));
            int i = stream.readInt();
            works = new SceneData[i];
            for (int j = 0; j < i; j++) {
                works[j] = new SceneData();
                stream.readUTF();
                int k = propPositions.length;
                works[j].table = new IntArrayList();
                // one int list per equipment position
                for (int l = 0; l < k; l++) {
                    int[] ai = new int[stream.readInt()];
                    for (int i1 = 0; i1 < ai.length; i1++)
                        ai[i1] = stream.readInt();
                    works[j].table.addFirst(ai);
                }
                works[j].header = new byte[propertyNames.length];
                for (int l = 0; l < propertyNames.length; l++)
                    works[j].header[l] = stream.readByte();
                works[j].payload = new byte[states.length];
                for (int l = 0; l < states.length; l++)
                    works[j].payload[l] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了11");
        }
    }

    private void readEnemies() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_enemy"));
            int i = stream.readInt();
            enemies = new Enemy[i];
            for (int j = 0; j < i; j++) {
                enemies[j] = new Enemy();
                enemies[j].name = stream.readUTF();
                enemies[j].baseExp = stream.readInt();
                enemies[j].money = stream.readInt();
                int k = stream.readInt();
                enemies[j].itemDropIds = new int[k];
                enemies[j].itemDropEnabled = new boolean[k];
                for (int l = 0; l < k; l++) {
                    enemies[j].itemDropIds[l] = stream.readInt();
                    enemies[j].itemDropEnabled[l] = stream.readBoolean();
                }
                k = stream.readInt();
                enemies[j].equipDropIds = new int[k];
                enemies[j].equipDropEnabled = new boolean[k];
                for (int i1 = 0; i1 < k; i1++) {
                    enemies[j].equipDropIds[i1] = stream.readInt();
                    enemies[j].equipDropEnabled[i1] = stream.readBoolean();
                }
                enemies[j].baseStats = new int[abilityNames.length];
                for (int j1 = 0; j1 < abilityNames.length; j1++)
                    enemies[j].baseStats[j1] = stream.readInt();
                enemies[j].kind = stream.readByte();
                k = stream.readInt();
                enemies[j].skillIds = new int[k];
                for (int k1 = 0; k1 < k; k1++)
                    enemies[j].skillIds[k1] = stream.readInt();
                enemies[j].propertyValues = new byte[propertyNames.length];
                for (int l1 = 0; l1 < propertyNames.length; l1++)
                    enemies[j].propertyValues[l1] = stream.readByte();
                enemies[j].stateValues = new byte[states.length];
                for (int i2 = 0; i2 < states.length; i2++)
                    enemies[j].stateValues[i2] = stream.readByte();
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了12");
        }
    }

    private void readRoles() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_role"));
            int i = stream.readInt();
            System.out.println(new StringBuffer().append("角色数量").append(i).toString());
            roles = new Role[i];
            for (int j = 0; j < i; j++) {
                roles[j] = new Role();
                roles[j].name = stream.readUTF();
                roles[j].classId = stream.readInt();
                roles[j].baseLevel = stream.readInt();
                roles[j].faceId = stream.readInt();
                int k = stream.readInt();
                roles[j].maxLevel = k;
                roles[j].expTable = new int[k];
                for (int i1 = 0; i1 < k; i1++)
                    roles[j].expTable[i1] = stream.readInt();

                roles[j].statTable = new int[abilityNames.length][k];
                int j1;
                for (j1 = 0; j1 < abilityNames.length; j1++) {
                    for (int k1 = 0; k1 < k; k1++)
                        roles[j].statTable[j1][k1] = stream.readInt();

                }

                System.out.println(new StringBuffer().append("data_Positions.length").append(propPositions.length).toString());
                roles[j].equipment = new int[propPositions.length];
                roles[j].slotLocked = new boolean[propPositions.length];
                for (j1 = 0; j1 < propPositions.length; j1++) {
                    roles[j].equipment[j1] = stream.readInt();
                    System.out.println(new StringBuffer().append("dataBase_Characters[i].equipment[j]").append(roles[j].equipment[j1]).toString());
                    roles[j].slotLocked[j1] = stream.readBoolean();
                }

                j1 = stream.readInt();
                roles[j].skillIds = new int[j1];
                roles[j].skillLevels = new int[j1];
                for (int l1 = 0; l1 < j1; l1++) {
                    roles[j].skillIds[l1] = stream.readInt();
                    roles[j].skillLevels[l1] = stream.readInt();
                }

            }
            stream.close();
        } catch (Exception exception) {
            System.out.println("数据库读完了13");
        }
    }

    private void readCommonEvents() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/database/d_d_commonEvent"));
            int i = stream.readInt();
            commonEvents = new CommonEvent[i];
            for (int j = 0; j < i; j++) {
                commonEvents[j] = new CommonEvent();
                stream.readInt();
                stream.readInt();
                int k = stream.readInt();
                commonEvents[j].commands = new EventCommand[k];
                for (int l = 0; l < k; l++) {
                    int i1 = stream.readInt();
                    commonEvents[j].commands[l] = new EventCommand();
                    commonEvents[j].commands[l].code = i1;
                    commonEvents[j].commands[l].params = GameDatabase.readEventParams(stream, i1);
                }
            }
            stream.close();
        } catch (IOException ioexception) {
            System.out.println("数据库读完了14");
        }
    }

    // Reads the parameters of one event command; the layout depends on the command code.
    public static Object[] readEventParams(DataInputStream stream, int i) {
        Object[] objs;
        int[] intArray;
        int j;
        boolean flag;
        int k, l0, j1;
        objs = null;
        try {
            switch (i) {
                case 1:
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
                    j = stream.readInt();
                    objs = new Object[j * 3 + 1];
                    objs[0] = new Integer(j);
                    for (int k0 = 0; k0 < j; k0++) {
                        objs[k0 * 3 + 1] = new String(stream.readUTF());
                        objs[k0 * 3 + 2] = new Integer(stream.readInt());
                        objs[k0 * 3 + 3] = new Integer(stream.readInt());
                    }
                    break;
                case 3:
                    objs = new Object[7];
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
                    int k1 = stream.readInt();
                    switch (k1) {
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
                    objs[0] = new Integer(k1);
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new Integer(stream.readInt());
                    objs[5] = new Integer(stream.readInt());
                    switch (k1) {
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
                    objs = new Object[2];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    break;
                case 8:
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
                    int i1 = stream.readInt();
                    int l = stream.readInt();
                    int j2 = stream.readInt();
                    switch (j2) {
                        case 0:
                            objs = new Object[4];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            break;
                        case 1:
                            objs = new Object[4];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            break;
                        case 2:
                            objs = new Object[5];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Integer(stream.readInt());
                            break;
                        case 3:
                            objs = new Object[4];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            break;
                        case 4:
                            objs = new Object[6];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Integer(stream.readInt());
                            objs[5] = new Integer(stream.readInt());
                            break;
                        case 5:
                            objs = new Object[5];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            objs[4] = new Integer(stream.readInt());
                            break;
                        case 6:
                            objs = new Object[4];
                            objs[0] = new Integer(i1);
                            objs[1] = new Integer(l);
                            objs[2] = new Integer(j2);
                            objs[3] = new Integer(stream.readInt());
                            break;
                    }
                    break;
                case 18:
                    objs = new Object[3];
                    objs[0] = new Boolean(stream.readBoolean());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Integer(stream.readInt());
                    break;
                case 19:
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
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Boolean(stream.readBoolean());
                    break;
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
                    objs[0] = new Boolean(stream.readBoolean());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Integer(stream.readInt());
                    objs[3] = new Integer(stream.readInt());
                    objs[4] = new Byte(stream.readByte());
                    break;
                case 34:
                    int i2 = stream.readInt();
                    int k2 = stream.readInt();
                    switch (k2) {
                        case 0:
                        case 1:
                            objs = new Object[5];
                            break;
                        case 2:
                            objs = new Object[4];
                            break;
                    }
                    objs[0] = new Integer(i2);
                    objs[1] = new Integer(k2);
                    switch (k2) {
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
                    flag = stream.readBoolean();
                    if (flag) {
                        objs = new Object[2];
                        objs[0] = new Boolean(flag);
                        objs[1] = new Integer(stream.readInt());
                    } else {
                        objs = new Object[4];
                        objs[0] = new Boolean(flag);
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
                    flag = stream.readBoolean();
                    boolean flag1 = stream.readBoolean();
                    intArray = null;
                    j1 = 0;
                    if (flag1) {
                        j1 = stream.readInt();
                        intArray = new int[j1];
                        for (int i3 = 0; i3 < j1; i3++)
                            intArray[i3] = stream.readInt();
                    }
                    int sz = stream.readInt();
                    int[] c = new int[sz];
                    for (int idx = 0; idx < sz; ++idx) {
                        c[idx] = stream.readInt();
                    }

                    objs = new Object[11 + j1 + sz];
                    objs[0] = new Boolean(flag);
                    objs[1] = new Boolean(flag1);
                    objs[2] = new Integer(j1);
                    for (int idx = 0; idx < j1; idx++)
                        objs[3 + idx] = new Integer(intArray[idx]);
                    objs[3 + j1] = new Integer(sz);
                    for (int idx = 0; idx < sz; ++idx)
                        objs[4 + j1 + idx] = new Integer(c[idx]);

                    objs[4 + j1 + sz] = new Integer(stream.readInt());
                    objs[5 + j1 + sz] = new Integer(stream.readInt());
                    objs[6 + j1 + sz] = new Integer(stream.readInt());
                    objs[7 + j1 + sz] = new Integer(stream.readInt());
                    objs[8 + j1 + sz] = new Integer(stream.readInt());
                    objs[9 + j1 + sz] = new Integer(stream.readInt());
                    objs[10 + j1 + sz] = new Integer(stream.readInt());
                    break;

                case 39:
                    j = stream.readInt();
                    k = stream.readInt();
                    objs = new Object[k * 3 + 2];
                    objs[0] = new Integer(j);
                    objs[1] = new Integer(k);
                    for (l0 = 0; l0 < k; l0++) {
                        objs[l0 * 3 + 2] = new Byte(stream.readByte());
                        objs[l0 * 3 + 3] = new Integer(stream.readInt());
                        objs[l0 * 3 + 4] = new Integer(stream.readInt());
                    }
                    break;

                case 44:
                    objs = new Object[3];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Integer(stream.readInt());
                    objs[2] = new Integer(stream.readInt());
                    break;

                case 45:
                    objs = new Object[1];
                    objs[0] = new Integer(stream.readInt());
                    break;

                case 46:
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
                    objs = new Object[3];
                    objs[0] = new Integer(stream.readInt());
                    objs[1] = new Boolean(stream.readBoolean());
                    objs[2] = new Integer(stream.readInt());
                    break;

                case 78:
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

                default:
                    break;
            }
        } catch (IOException _ex) {
        }
        return objs;
    }
}
