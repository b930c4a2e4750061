import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The in-game session: the socket, the read and write buffers, the player record, and the routing
 * of every received packet to the screen that parses it. A reply carries the type of its request.
 *
 * Socket packet types the tree does not show (the stand-in server follows this table). c = client
 * to server, s = server to client; str = u16 length + UTF-8; body only (SocketClient adds the
 * frame and the i16 type).
 *
 *   2   HELLO          c: i32 userId, str account          (sent once the socket is open; no reply)
 *   11  MOVE           c: i16 x, i16 y, u8 direction         (own unit stopped or turned; no reply)
 *   12  ENTER_WORLD    c: i32 roleId
 *                      s: i8 st; st=1: i32 bandId, str bandName, str bandSymbol, u8 bandRank,
 *                         i32 contribution (bandId -1 = no gang)
 *   108 GANG_REFRESH   s: i32 bandId, str bandName, str bandSymbol, u8 bandRank, i32 contribution
 *   110 BUTTON_BAR     s: str title, str left, str right, u8 flags, i16 targetId, u8 n, n bytes
 *   111 LIST_MENU      s: str text, u8 n, n x str item, str ok, str back, u8 flags,
 *                         i16 callbackId, u8 k, k bytes
 *   112 MENU_SCREEN    s: i32 pageId, i32 cursor, u8 n, n bytes, then MenuScreen.load's layout
 *                         (its u8 page counts from 0; its second u8 is the last page's index)
 *   113 CONFIG_FORM    s: str title, then ConfigForm.readForm's layout
 *   114 MESSAGE        s: str text
 *   115 BILLING        s: u8 kind (0 HttpAuthTask, 1 AuthRedirectTask), str host, str path
 *                         (starts that operator check: a GET to host + path)
 *   116-119            c: the replies of the stand-in's dialogs, to the type each definition names
 *                         (116 MenuScreen, 117 ListMenu, 118 ButtonBar, 119 ConfigForm; layouts as
 *                         those classes write them); the stand-in answers each with a 114 MESSAGE, and
 *                         116's paging with the 112 of that page
 *   120 CHAT           c: u8 channel, str text, str recipient, i32 replyTo (channel 1 private to
 *                         recipient, 2 team, 3 gang, 4 world, 5 national, 6 regional)
 *                      s: u8 channel, str sender, str text  (a line of the channel, the own ones
 *                         echoed; shown over the world); a refused line gets a 114 MESSAGE
 *   121 MAIL           c: str recipient, str title, str text
 *   137 MAIL_LIST      c: (empty)                            (the mailbox opened)
 *                      s: u8 n, n x (str sender, str title, str text, bool read)  (the role's mails)
 *   138 MAIL_READ      c: i32 index                          (a mail of the list was read; no reply)
 *   122 FRIEND_ADD     c: bool add, str name
 *   123 BLACKLIST_ADD  c: bool add, str name
 *   124 FRIEND_LIST    c: u8 page, u8 count
 *                      s: u8 n, n x str name             (the page; opens the list for the mail form)
 *   125 TEAM_INVITE    c: str name
 *                      s: u8 ok, str name, str text      (ok: the name joins the team)
 *   126 AUCTION_SEARCH c: 8 x str criteria (name, min level, max level, quality, category,
 *                         subcategory, item, variant; "" or "-1" = any), bool usableOnly,
 *                         5 x u8 choice indices (category, subcategory, item, variant, quality)
 *                      s: u8 n, n x (str name, i16 level, i32 startPrice, i32 buyoutPrice)
 *   127 REGISTER       c: str account, str password, str roleName, str referrer, str phone
 *                         (accepted: the role in the world is named roleName)
 *   128 ADV_PASSWORD   c: str password, str oldPassword
 *   129 CALENDAR_SAVE  c: i32 gameId, str password, i32 gameType
 *   121-123, 127-129, 134  s: u8 ok, str text            (the server's answer, shown in the message box)
 *   134 AUCTION_SELL   c: i32 startPrice, i32 buyoutPrice, i32 seconds   (copper; buyout 0 = none)
 *   135 CALENDAR       c: (empty)
 *                      s: i32 gameId, i32 gameType, str name, str description  (the event of the
 *                         day; opens its password form)
 *   130 DETAIL         c: i16 id, i16 kind
 *                      s: u8 n, n x (str line, i32 colour)   (opens the detail popup)
 *   131 SHORT_ITEM     c: u8 kind, i16 id
 *   132 SKILL_LEVELS   c: u8 kind, u8 n, n x i16 id, bool flag
 *   136 INTERACT       c: i32 targetId                       (own unit reached its target, or fire
 *                         next to a marker: talk to it)
 *                      s: a marker that talks answers with a server dialog (110-113)
 *   140 SCENE          c: (empty)                            (asked once ENTER_WORLD succeeded)
 *                      s: i16 sceneId (scn resource), own unit, u8 n, n x (u8 objectType, i32 id,
 *                         str name, i16 x, i16 y, u8 direction, i16 body, then for objectType 3
 *                         (unit) u8 look, for objectType 2 (marker) u8 triggerMode, str message,
 *                         u8 k, k data bytes); own unit = i32 id, str name, i16 x, i16 y,
 *                         u8 direction, i16 body, u8 look. x, y: feet pixel on the scene; body:
 *                         obj id; look: class (Unit.setDirection); direction 0 N, 1 E, 2 S, 3 W
 *   160 ZONE           c: u8 kind                            (own unit entered a zone)
 *                      s: as SCENE: the scene and place the zone leads to
 *   133 RESOURCE       c: u8 type, str key                 (ResourceCache's missing resource)
 *                      s: u8 type, str key, i16 n, n bytes   (n <= 0: not available)
 *   303 RENAME         c: str name, i32 roleId               (reply as RoleScreen parses it)
 * The role packets 16, 18, 20, 22 and the gang packets 96-107, 225-228, 252, 254, 276, 296 are
 * the ones RoleScreen and GangScreen write and read (the stand-in's table gives their layouts). The
 * success reply of 228 (learn a gang skill: u8 1, u8 flag, i64 time) ends with the state block
 * readWorldState reads: i32 the role's gang contribution left.
 */
public class GameSession {

    /**
     * Wire packet types; a reply comes back with the type of its request. These must match the
     * server's table.
     */
    public static final int HELLO = 2;
    public static final int MOVE = 11;
    public static final int INTERACT = 136;
    public static final int ZONE = 160;
    public static final int SCENE = 140;
    public static final int ENTER_WORLD = 12;
    public static final int GANG_REFRESH = 108;
    public static final int BUTTON_BAR = 110;
    public static final int LIST_MENU = 111;
    public static final int MENU_SCREEN = 112;
    public static final int CONFIG_FORM = 113;
    public static final int MESSAGE = 114;
    public static final int BILLING = 115;
    public static final int CHAT = 120;
    public static final int MAIL = 121;
    public static final int MAIL_LIST = 137;
    public static final int MAIL_READ = 138;
    public static final int FRIEND_ADD = 122;
    public static final int BLACKLIST_ADD = 123;
    public static final int FRIEND_LIST = 124;
    public static final int TEAM_INVITE = 125;
    public static final int AUCTION_SEARCH = 126;
    public static final int REGISTER = 127;
    public static final int ADV_PASSWORD = 128;
    public static final int CALENDAR_SAVE = 129;
    public static final int AUCTION_SELL = 134;
    public static final int CALENDAR = 135;
    public static final int DETAIL = 130;
    public static final int SHORT_ITEM = 131;
    public static final int SKILL_LEVELS = 132;
    public static final int RESOURCE = 133;
    public static final int RENAME = 303;

    /** Phases: 0 idle, MODE_SEND a request is out and the UI waits, MODE_REPLY a reply came. */
    public static final byte MODE_SEND = 1;
    public static final byte MODE_REPLY = 2;
    public byte phase;

    /** Screens of goToScreen/switchScreen: -11 back to login, 9 role list, 10 and 16/21 the world. */
    public static final byte SCREEN_LOGIN = -11;
    public static final byte SCREEN_ROLES = 9;
    public static final byte SCREEN_WORLD = 10;

    GameScreen2 display;
    GameMIDlet midlet;
    SocketClient connection;
    /**
     * update parses reader after connection.flushBuffer. outBuffer is shared by every send: each
     * sender rewinds it and takes toByteArray before the next one rewinds it again.
     */
    DataBuffer reader = new DataBuffer();
    DataBuffer outBuffer = new DataBuffer();
    Player player;
    /**
     * Images keyed by an id written in decimal: items and skill icons.
     */
    Hashtable attributes = new Hashtable();
    ItemBag itemBag = new ItemBag();
    RoleScreen roleScreen;
    /** The name of the last rename sent (303). */
    String renameTo;
    GangScreen gangScreen;
    /** The server dialogs; each flag says its dialog is showing. */
    ButtonBar buttonBar;
    boolean badgeActive;
    ListMenu listMenu;
    boolean bubbleActive;
    MenuScreen menuScreen;
    boolean menuActive;
    int lastLevel;
    /** The marker the own unit stands next to (ProximityMarker's range), or null: fire talks to it. */
    ProximityMarker nearMarker;

    /** Detail popup: lines and their colours, scrolled by GameScreen2.detailScroll. */
    boolean detailShown;
    Vector detailLines = new Vector();
    Vector detailColours = new Vector();
    int detailValue;
    int defaultLevel;
    String selectedSkillKey;
    String selectedSkillName;
    int battleMode;

    /** Last request type sent (SocketClient) and the time the last packet arrived (UpdateThread). */
    int lastRequestType;
    long lastPacketTime;
    boolean locked;

    /** Values the InputForm forms fill in or start from. */
    int inputState;
    Vector teamMembers = new Vector();
    /** The friend list page the mail form asked for. */
    Vector friends = new Vector();
    /** "sender: text" of each mail of the mailbox, in the order of its rows. */
    Vector mailTexts = new Vector();
    String channelSource = "";
    String registerAccount = "";
    String registerPassword = "";
    String registerRoleName = "";
    String[] searchCriteria = new String[8];
    byte[] searchChoices = new byte[5];
    boolean usableOnly;
    String[] saleValues = new String[8];

    /** Event calendar that PasswordForm reads; [row][column][3] is an entry's description. */
    String[][][] calendarData;
    Calendar calendar = new Calendar();
    int gameId;
    int gameType;

    /** The scene the own unit walks (world.player); the canvas runs it once it is loaded. */
    ActionDispatcher world;
    /** World state the player's Unit reads and sets (ActionDispatcher.session). */
    boolean busy;
    boolean dirty;
    int menuState;
    private boolean acquired;

    /** In-canvas message (showError/showStatus) or confirm question (showConfirm). */
    String message;
    int confirmCode;
    short noticeId;
    /**
     * Also marks the lost-link question as shown, so update asks only once.
     */
    private static final int LINK_LOST = -1;

    /** The player record of the role that entered the world. */
    static final class Player {
        String playerId = "";
        String charName = "";
        short level;
        int bandId = -1;
        String bandName = "";
        String bandSymbol = "";
        int bandLevel;
        byte bandRank;
        long lastTime;
    }

    /** Selected cell of the event calendar. */
    static final class Calendar {
        int selectedRow;
        int selectedColumn;
    }

    public GameSession(GameScreen2 display, GameMIDlet midlet) {
        this.display = display;
        this.midlet = midlet;
        // ResourceCache's misses now come to saveRecord on this link.
        ResourceCache.storageListener = this;
        connection = new SocketClient(this);
        outBuffer.rewind();
        // HELLO goes out first. A non-numeric userId is sent as 0.
        outBuffer.writeInt(GameUiUtils.parseIntOrZero(GameConfig.fieldValues[2]));
        outBuffer.writeString(GameConfig.fieldValues[0]);
        connection.send(HELLO, outBuffer.toByteArray());
        gangScreen = new GangScreen(this);
        GameConfig.loadJobIcon(true);
        roleScreen = new RoleScreen(this);
        roleScreen.sendRoleRequest(false);
        roleScreen.setScreen((byte) 9, (byte) 6);
        // Set directly, because the role list builds no menu in changeScreen.
        display.current = SCREEN_ROLES;
    }

    /** Receive loop, once per canvas tick: reads every packet that arrived and routes it. */
    public final void update() {
        // A link that failed to open or dropped is told once; OK on it goes back to the login.
        if (connection.status != SocketClient.STATE_CONNECTED && confirmCode != LINK_LOST) {
            // If another message replaces the question before it is answered, confirmCode is no
            // longer LINK_LOST and the next tick asks again.
            showConfirm("Соединение с сервером потеряно", LINK_LOST);
        }
        connection.flushBuffer();
        // Each packet is an i16 type plus its body. Every case must read exactly its body, or the
        // next type is taken from the middle of it.
        while (reader.getPosition() < reader.len) {
            if (!dispatch(reader.readShort())) {
                // Packets are appended without boundaries, so the rest of this batch is lost.
                System.out.println("unknown packet type, batch dropped");
                break;
            }
        }
    }

    private boolean dispatch(int type) {
        switch (type) {
            case 16:
            case 18:
            case 20:
            case 22:
            case 303:
                roleScreen.handleResponse(type);
                return true;
            case ENTER_WORLD:
                // On 1, onBandRefresh reads the gang fields that follow, as it does for 108. The
                // failure body is the status byte alone. The scene is asked for only after a
                // success.
                if (reader.readByte() == 1) {
                    gangScreen.onBandRefresh();
                    connection.send(SCENE, new byte[0]);
                    display.changeScreen(SCREEN_WORLD, true);
                } else {
                    showError("Не удалось войти в игру");
                }
                return true;
            case GANG_REFRESH: gangScreen.onBandRefresh(); return true;
            case 96: gangScreen.onCreateResponse(); return true;
            case 97: gangScreen.onInviteResponse(); return true;
            case 98: gangScreen.onInfoResponse(); return true;
            case 99: gangScreen.onMemberListResponse(); return true;
            case 100: gangScreen.onMemberStatResponse(); return true;
            case 101: gangScreen.onDemoteResponse(); return true;
            case 102: gangScreen.onPromoteResponse(); return true;
            case 276: gangScreen.onRemoveResponse(); return true;
            case 296: gangScreen.onWarFlagResponse(); return true;
            case 103: gangScreen.onBandResponse(); return true;
            case 105: gangScreen.onQuitResponse(); return true;
            case 252: gangScreen.onBandInfo(); return true;
            case 107: gangScreen.onMemberInfo(); return true;
            case 225: gangScreen.onSkillListResponse2(); return true;
            case 226: gangScreen.onUpdateResponse(); return true;
            case 227: gangScreen.onSkillListResponse(); return true;
            case 228: gangScreen.onLearnResponse(); return true;
            case 106: gangScreen.onSkillLevelResponse(); return true;
            case 254: gangScreen.onMessageResponse(); return true;
            case BUTTON_BAR:
                // Fields are read in wire order; an empty label becomes null.
                buttonBar = new ButtonBar(reader.readString(), this);
                buttonBar.leftLabel = emptyToNull(reader.readString());
                buttonBar.rightLabel = emptyToNull(reader.readString());
                buttonBar.flags = reader.readByte();
                buttonBar.targetId = reader.readShort();
                buttonBar.payload = readBytes();
                badgeActive = true;
                return true;
            case LIST_MENU: {
                String text = reader.readString();
                // The count is a u8, so up to 255 items.
                String[] items = new String[reader.readUnsignedByte()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = reader.readString();
                }
                listMenu = new ListMenu(text, this, items);
                listMenu.okLabel = emptyToNull(reader.readString());
                listMenu.backLabel = emptyToNull(reader.readString());
                listMenu.flags = reader.readByte();
                listMenu.callbackId = reader.readShort();
                listMenu.choiceData = readBytes();
                bubbleActive = true;
                return true;
            }
            case MENU_SCREEN:
                menuScreen = new MenuScreen(this);
                menuScreen.pageId = reader.readInt();
                menuScreen.cursor = reader.readInt();
                menuScreen.payload = readBytes();
                menuScreen.load(reader);
                menuActive = true;
                // The page a paging key asked for has come (sendNavigation set MODE_SEND).
                setPhase(MODE_REPLY);
                return true;
            case CONFIG_FORM:
                // Java evaluates arguments left to right, so the title is read before the form
                // reads the rest of the packet.
                Display.getDisplay(midlet).setCurrent(new ConfigForm(reader.readString(), reader, this));
                return true;
            case RESOURCE:
                readResource();
                return true;
            case SCENE:
            case ZONE:
                readScene();
                return true;
            case MESSAGE:
                showError(reader.readString());
                return true;
            case CHAT:
                if (world != null) {
                    // style takes the channel and text the sender, so the line shown is "sender:
                    // text".
                    TextBlock block = new TextBlock();
                    block.style = reader.readByte();
                    block.text = reader.readString();
                    block.allocate(0);
                    block.layout(new StringBuffer(block.text).append(": ").append(reader.readString()).toString());
                    world.popups.add(block.style, block);
                } else {
                    // Without a scene the line is read and dropped, which keeps the batch aligned.
                    reader.readByte();
                    reader.readString();
                    reader.readString();
                }
                return true;
            case MAIL:
                // The mail form stays open until the answer: sent closes it, a refusal keeps the draft.
                if (reader.readBoolean()) {
                    display.resumeGame();
                    showError(reader.readString());
                } else {
                    display.showAlert(reader.readString(), 2000);
                }
                return true;
            case MAIL_LIST: {
                // Each mail is a row of the mailbox (title, sender, unread icon); the first is selected.
                ItemList box = display.mailbox;
                // Requires the mailbox built by changeScreen(MAILBOX).
                box.items.removeAllElements();
                mailTexts.removeAllElements();
                for (int n = reader.readUnsignedByte(); n > 0; n--) {
                    ItemRow row = new ItemRow();
                    String sender = reader.readString();
                    row.titleText = reader.readString();
                    // mailTexts stays parallel to the rows: index i belongs to row i.
                    mailTexts.addElement(new StringBuffer(sender).append(": ").append(reader.readString()).toString());
                    row.countText = sender;
                    row.showBadge = false;
                    row.unread = !reader.readBoolean();
                    row.status = row.unread ? 4 : -1;
                    row.selected = box.items.isEmpty() ? 1 : 0;
                    box.items.addElement(row);
                }
                // Ends the wait that requestMails started.
                setPhase((byte) 0);
                return true;
            }
            // readBoolean comes first in the test below, so the ok byte is read for every type
            // here, not only REGISTER.
            case FRIEND_ADD:
            case BLACKLIST_ADD:
            case REGISTER:
            case ADV_PASSWORD:
            case CALENDAR_SAVE:
            case AUCTION_SELL:
                // A guest's conversion accepted: the role now has the name the form sent.
                if (reader.readBoolean() && type == REGISTER) {
                    player.charName = registerRoleName;
                }
                showError(reader.readString());
                return true;
            case TEAM_INVITE: {
                boolean ok = reader.readBoolean();
                String name = reader.readString();
                // A name already in teamMembers is not added twice.
                if (ok && !teamMembers.contains(name)) {
                    teamMembers.addElement(name);
                }
                showError(reader.readString());
                return true;
            }
            case FRIEND_LIST:
                friends.removeAllElements();
                for (int n = reader.readUnsignedByte(); n > 0; n--) {
                    friends.addElement(reader.readString());
                }
                // The list opens only after friends is filled, since changeScreen copies it.
                display.changeScreen(GameScreen2.FRIENDS, true);
                return true;
            case AUCTION_SEARCH: {
                int n = reader.readUnsignedByte();
                StringBuffer text = new StringBuffer("Найдено лотов: ").append(n);
                for (; n > 0; n--) {
                    // The appends run left to right, so the reads follow wire order: name, level,
                    // start, buyout. One lot of level 5 at 15000 with buyout 0 shows "... (ур. 5)
                    // 1з 50с 0м / 0з 0с 0м".
                    text.append("; ").append(reader.readString()).append(" (ур. ").append(reader.readShort()).append(") ")
                            .append(money(reader.readInt())).append(" / ").append(money(reader.readInt()));
                }
                showError(text.toString());
                return true;
            }
            case CALENDAR:
                gameId = reader.readInt();
                gameType = reader.readInt();
                // The single event sits at row 0, column 0, with the name at [0] and the
                // description at [3], where PasswordForm reads them.
                calendarData = new String[][][] { { { reader.readString(), "", "", reader.readString() } } };
                calendar.selectedRow = 0;
                calendar.selectedColumn = 0;
                Display.getDisplay(midlet).setCurrent(new PasswordForm(display, ""));
                return true;
            case BILLING: {
                byte kind = reader.readByte();
                String host = reader.readString();
                String path = reader.readString();
                // Any kind other than 0 starts AuthRedirectTask.
                if (kind == 0) {
                    new HttpAuthTask(this, host, path);
                } else {
                    new AuthRedirectTask(this, host, path);
                }
                return true;
            }
            case DETAIL: {
                detailLines.removeAllElements();
                detailColours.removeAllElements();
                int n = reader.readUnsignedByte();
                for (int i = 0; i < n; i++) {
                    addColoredLine(reader.readString(), reader.readInt());
                }
                // A new popup starts at its first line.
                GameScreen2.detailScroll = 0;
                detailShown = true;
                return true;
            }
        }
        // For an unknown type, update drops the rest of the batch.
        return false;
    }

    private static String emptyToNull(String s) {
        return s.equals("") ? null : s;
    }

    private byte[] readBytes() {
        // A u8 length, then that many bytes (0 to 255).
        return reader.readBytes((short) reader.readUnsignedByte());
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
    }

    /** In-canvas message, dismissed with a soft key. */
    public final void showError(String text) {
        // Replaces any message or question on screen. confirmCode 0 makes it a plain message.
        message = text;
        confirmCode = 0;
    }

    public final void showStatus(String text) {
        showError(text);
    }

    /** In-canvas question; OK calls back into GangScreen by code. */
    public final void showConfirm(String text, int code) {
        message = text;
        confirmCode = code;
    }

    /** Shown while the request that announced it is out. */
    public final void showNotice(short id) {
        noticeId = id;
        setPhase(MODE_SEND);
    }

    /** Answer of the message or confirm box. */
    final void closeMessage(boolean ok) {
        // Cleared before acting, so a callback can show its own message. LINK_LOST and 98 act on
        // both answers, the other codes only on OK, and code 0 does nothing.
        int code = confirmCode;
        message = null;
        confirmCode = 0;
        if (code == LINK_LOST) {
            goToScreen(SCREEN_LOGIN);
        } else if (code == 98) {
            gangScreen.answerInvite((byte) (ok ? 1 : 0));
        } else if (!ok) {
            return;
        } else if (code == 105) {
            gangScreen.requestExit();
        } else if (code == 102) {
            gangScreen.sendRemoveMember(gangScreen.selectedRow);
        } else if (code == 276) {
            gangScreen.sendTransferLeader(gangScreen.selectedRow);
        } else if (code == 103) {
            gangScreen.requestMemberAction((byte) 1);
        } else if (code == 226) {
            gangScreen.requestUpdate((byte) 1);
        } else if (code == 227) {
            gangScreen.requestLearn(gangScreen.selectedSkillId, (byte) 1);
        } else if (code == 228) {
            gangScreen.requestSkillUpgrade(gangScreen.selectedSkillId, (byte) 1);
        }
    }

    public final void switchScreen(byte screen) {
        display.changeScreen(screen, true);
    }

    /**
     * -11 closes the link and goes back to the login UI, which logs in again by itself; 16 (and 21
     * for a guest) enters the world with the role in GameConfig.roleParams.
     */
    public final void goToScreen(byte screen) {
        if (screen == SCREEN_LOGIN) {
            // Scene resources are released first, then the link. The storage listener is dropped
            // so no resource request goes out on the closed link. game is set to null so the
            // canvas stops using this session and builds a new one when shown again.
            leaveScene();
            connection.close();
            ResourceCache.storageListener = null;
            display.game = null;
            GameConfig.loggedIn = true;
            midlet.showGameScreen();
            return;
        }
        // Any other screen value enters the world with a player record built from roleParams. A
        // non-numeric id is sent as 0. MODE_SEND lasts until readScene.
        player = new Player();
        player.playerId = GameConfig.roleParams[GameConfig.paramId];
        player.charName = GameConfig.roleParams[GameConfig.paramName];
        player.level = (short) GameUiUtils.parseIntOrZero(GameConfig.roleParams[GameConfig.paramLevel]);
        outBuffer.rewind();
        outBuffer.writeInt(GameUiUtils.parseIntOrZero(player.playerId));
        connection.send(ENTER_WORLD, outBuffer.toByteArray());
        setPhase(MODE_SEND);
    }

    /** The role list is left; the role screen is dropped. */
    public final void exitGame() {
        roleScreen = null;
    }

    /** Rename of a role flagged for it (reply 303); the name is kept for the role once confirmed. */
    public final void createRole(String name, int roleId) {
        // Kept for RoleScreen's handling of the 303 reply.
        renameTo = name;
        outBuffer.rewind();
        outBuffer.writeString(name);
        outBuffer.writeInt(roleId);
        connection.send(RENAME, outBuffer.toByteArray());
    }

    public final boolean queuePacket(int type, byte[] data) {
        return connection.send(type, data);
    }

    public final boolean sendPacket(int type, byte[] data) {
        return queuePacket(type, data);
    }

    public final void inviteToTeam(String name) {
        outBuffer.rewind();
        outBuffer.writeString(name);
        connection.send(TEAM_INVITE, outBuffer.toByteArray());
    }

    public final void sendChat(byte channel, String text, String recipient, int replyTo) {
        outBuffer.rewind();
        outBuffer.writeByte(channel);
        outBuffer.writeString(text);
        // A null recipient goes out as "".
        outBuffer.writeString(recipient == null ? "" : recipient);
        outBuffer.writeInt(replyTo);
        connection.send(CHAT, outBuffer.toByteArray());
    }

    public final void sendMail(String title, String recipient, String text) {
        outBuffer.rewind();
        // The wire order is recipient, title, text, not the parameter order.
        outBuffer.writeString(recipient);
        outBuffer.writeString(title);
        outBuffer.writeString(text);
        connection.send(MAIL, outBuffer.toByteArray());
    }

    /** Asks for the role's mails; the reply fills the mailbox. */
    public final void requestMails() {
        // MODE_SEND hides the empty-mailbox text until the list arrives.
        setPhase(MODE_SEND);
        connection.send(MAIL_LIST, new byte[0]);
    }

    public final void markMailRead(int index) {
        outBuffer.rewind();
        outBuffer.writeInt(index);
        connection.send(MAIL_READ, outBuffer.toByteArray());
    }

    public final void addFriend(boolean add, String name) {
        sendNamed(FRIEND_ADD, add, name);
    }

    public final void addToBlacklist(boolean add, String name) {
        sendNamed(BLACKLIST_ADD, add, name);
    }

    private void sendNamed(int type, boolean add, String name) {
        outBuffer.rewind();
        outBuffer.writeBoolean(add);
        outBuffer.writeString(name);
        connection.send(type, outBuffer.toByteArray());
    }

    public final void requestFriendList(byte page, byte count) {
        outBuffer.rewind();
        outBuffer.writeByte(page);
        outBuffer.writeByte(count);
        connection.send(FRIEND_LIST, outBuffer.toByteArray());
    }

    public final void submitSearch() {
        outBuffer.rewind();
        // Fixed layout: 8 strings (null sent as "", meaning any), the flag, then 5 choice bytes.
        for (int i = 0; i < searchCriteria.length; i++) {
            outBuffer.writeString(searchCriteria[i] == null ? "" : searchCriteria[i]);
        }
        outBuffer.writeBoolean(usableOnly);
        for (int i = 0; i < searchChoices.length; i++) {
            outBuffer.writeByte(searchChoices[i]);
        }
        connection.send(AUCTION_SEARCH, outBuffer.toByteArray());
    }

    /** A guest's conversion (InputForm mode 16); the role name is kept (the form's start value) for the answer. */
    public final void register(String account, String password, String roleName, String referrer, String phone) {
        // Kept so an accepted REGISTER reply renames the player.
        registerRoleName = roleName;
        outBuffer.rewind();
        outBuffer.writeString(account);
        outBuffer.writeString(password);
        outBuffer.writeString(roleName);
        outBuffer.writeString(referrer);
        outBuffer.writeString(phone);
        connection.send(REGISTER, outBuffer.toByteArray());
    }

    public final void setAdvancedPassword(String password, String oldPassword) {
        outBuffer.rewind();
        outBuffer.writeString(password);
        outBuffer.writeString(oldPassword);
        connection.send(ADV_PASSWORD, outBuffer.toByteArray());
    }

    /** A lot for sale at these prices (copper) for this many seconds. */
    public final void sellLot(int startPrice, int buyoutPrice, int seconds) {
        outBuffer.rewind();
        outBuffer.writeInt(startPrice);
        outBuffer.writeInt(buyoutPrice);
        outBuffer.writeInt(seconds);
        connection.send(AUCTION_SELL, outBuffer.toByteArray());
    }

    /** Asks for the event of the day; the answer opens its password form. */
    public final void requestCalendar() {
        connection.send(CALENDAR, new byte[0]);
    }

    /** Copper as gold, silver and copper: 15000 is "1з 50с 0м". */
    static String money(int copper) {
        // Example: 1234567 gives "123з 45с 67м".
        return new StringBuffer().append(copper / 10000).append("з ").append(copper % 10000 / 100).append("с ")
                .append(copper % 100).append("м").toString();
    }

    public final void requestCalendarSave(int gameId, String password, int gameType) {
        outBuffer.rewind();
        outBuffer.writeInt(gameId);
        outBuffer.writeString(password);
        outBuffer.writeInt(gameType);
        connection.send(CALENDAR_SAVE, outBuffer.toByteArray());
    }

    /** Asks for the detail lines of an id; the reply opens the detail popup. */
    public final void sendPair(short id, short kind) {
        outBuffer.rewind();
        outBuffer.writeShort(id);
        outBuffer.writeShort(kind);
        connection.send(DETAIL, outBuffer.toByteArray());
    }

    public final void sendShortItem(byte kind, short id) {
        outBuffer.rewind();
        outBuffer.writeByte(kind);
        outBuffer.writeShort(id);
        connection.send(SHORT_ITEM, outBuffer.toByteArray());
    }

    public final void sendSkillLevels(byte kind, short[] ids, boolean flag) {
        outBuffer.rewind();
        outBuffer.writeByte(kind);
        // The count goes out in one byte.
        outBuffer.writeByte((byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            outBuffer.writeShort(ids[i]);
        }
        outBuffer.writeBoolean(flag);
        connection.send(SKILL_LEVELS, outBuffer.toByteArray());
    }

    /** ConfigForm's answer; lockFlag 1 makes the UI wait for the reply. */
    public final void submitForm(short type, byte[] body, int lockFlag) {
        // Only lockFlag 1 shows the wait; otherwise phase is left as it is.
        if (lockFlag == 1) {
            setPhase(MODE_SEND);
        }
        connection.send(type, body);
    }

    public final void addColoredLine(String line, int colour) {
        detailLines.addElement(line);
        detailColours.addElement(new Integer(colour));
    }

    /** State block after learning a gang skill: the contribution left. */
    public final void readWorldState(DataBuffer in) {
        player.bandLevel = in.readInt();
    }

    /** ResourceCache's listener: asks the server for a resource that is neither bundled nor stored. */
    public final void saveRecord(DataRecord record) {
        // recordState is 1 while requested. readResource then sets 2 (not available) or 3
        // (arrived).
        record.recordState = 1;
        outBuffer.rewind();
        outBuffer.writeByte(record.getDataType());
        outBuffer.writeString(record.dataId);
        connection.send(RESOURCE, outBuffer.toByteArray());
    }

    /** The requested resource: kept in the record store and handed to the waiting item. */
    private void readResource() {
        byte type = reader.readByte();
        String key = reader.readString();
        // An i16 size, so at most 32767 bytes. With a size of 0 or less, no bytes follow.
        short size = reader.readShort();
        DataRecord record = ResourceCache.loadRecordEntry(type, key);
        if (size <= 0) {
            record.recordState = 2;
            return;
        }
        record.payload = reader.readBytes(size);
        record.dataSize = size;
        record.recordState = 3;
        // An item already waiting for this resource loads now; the record is queued for saving
        // either way.
        ItemEntry item = ResourceCache.getCached(type, key);
        if (item != null) {
            ResourceCache.loadResource(item);
        }
        ResourceCache.queueSave(record);
    }

    /** SCENE/ZONE: the scene, the own unit on it, then the markers and other units. */
    private void readScene() {
        // Images load once, on the first scene.
        if (!GameConfig.imagesLoaded) {
            GameConfig.loadRewardImages();
        }
        // The previous scene is released before the new one is acquired.
        leaveScene();
        // The i16 scene id, written in decimal, is the resource key.
        world = (ActionDispatcher) ResourceCache.acquireResource(ResourceCache.TYPE_SCN, String.valueOf(reader.readShort()), false);
        world.session = this;
        // The own unit is always object type 3 and is the one the keys control.
        world.player = (Unit) readActor((byte) 3);
        world.player.controlled = true;
        for (int n = reader.readUnsignedByte(); n > 0; n--) {
            readActor(reader.readByte());
        }
        setPhase((byte) 0);
    }

    /** Drops the scene and everything on it. */
    private void leaveScene() {
        // nearMarker belonged to the old scene.
        nearMarker = null;
        if (world != null) {
            // The own unit goes back to the pool before the scene is released.
            ResourceCache.recycle(world.player);
            ResourceCache.releaseResource(world);
            world = null;
        }
    }

    private Actor readActor(byte objectType) {
        // Pooled by object type. Every type except 3 is read with the marker fields.
        Actor actor = (Actor) ResourceCache.allocatePooled(objectType);
        actor.playerId = reader.readInt();
        actor.name = reader.readString();
        actor.posX = reader.readShort();
        actor.posY = reader.readShort();
        // pixelX and pixelY hold the position times 16: pos 100 gives 1600.
        actor.pixelX = actor.posX << 4;
        actor.pixelY = actor.posY << 4;
        actor.direction = reader.readByte();
        actor.setBody(reader.readShort());
        actor.active = true;
        if (objectType == 3) {
            ((Unit) actor).setDirection(reader.readByte());
        } else {
            ProximityMarker marker = (ProximityMarker) actor;
            marker.triggerMode = reader.readByte();
            marker.message = reader.readString();
            marker.setData(readBytes());
            marker.phase = 1;
        }
        world.addObject(actor);
        return actor;
    }

    /** Reports where the own unit stands and faces. */
    public final void register(Unit unit) {
        outBuffer.rewind();
        outBuffer.writeShort(unit.posX);
        outBuffer.writeShort(unit.posY);
        outBuffer.writeByte(unit.direction);
        connection.send(MOVE, outBuffer.toByteArray());
    }

    /** The own unit started following: the view must be brought up to date. */
    public final void refresh() {
        dirty = true;
    }

    /** Takes (true) or releases (false) the stop of the own unit; a stop already taken is refused. */
    public final boolean tryAcquire(boolean take) {
        // A second take fails until a release; a release always succeeds.
        if (take && acquired) {
            return false;
        }
        acquired = take;
        return true;
    }

    /** As tryAcquire, and taking it tells the server the target was reached. */
    public final boolean tryAcquire(int target, boolean take) {
        if (!tryAcquire(take)) {
            return false;
        }
        // INTERACT is sent only when the stop is taken, never on release.
        if (take) {
            outBuffer.rewind();
            outBuffer.writeInt(target);
            connection.send(INTERACT, outBuffer.toByteArray());
        }
        return true;
    }

    /** Fire next to a marker: talks to it; the server answers with its dialog. */
    public final void talk() {
        outBuffer.rewind();
        // Needs nearMarker set; handleKey checks it before calling.
        outBuffer.writeInt(nearMarker.playerId);
        connection.send(INTERACT, outBuffer.toByteArray());
    }

    /** The own unit entered a zone of this kind; the server answers with what it opens. */
    public final void openZone(byte kind) {
        outBuffer.rewind();
        outBuffer.writeByte(kind);
        connection.send(ZONE, outBuffer.toByteArray());
    }

    /** Opens the world menu; menuState keeps which one, 40 holds zone dialogs back. */
    public final void openMenu(byte id) {
        menuState = id;
        display.changeScreen(GameScreen2.MENU, true);
    }
}
