/*
 * StandInServer: a plain stand-in for the game's servers, for running and testing the MIDlet on one
 * machine. It is not a rebuild of the game server. It serves, in memory only:
 *  - the login servlet over HTTP (any POST whose path holds "PowerServlet");
 *  - the operator gateway's phone-number page (GET /dig1/br.jsp) and the billing checks of
 *    HttpAuthTask/AuthRedirectTask (any other GET), which are always answered unpaid/refused;
 *  - the SMS hand-over (POST /sms, sent by stubs/org/microemu/cldc/sms/Connection), printed and kept;
 *  - the game socket (SocketClient's framing).
 * The MIDlet reaches the HTTP part through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<http port>), so request lines come in proxy form
 * ("POST http://login.game.example:8080/LoginServer_1_01_03/PowerServlet HTTP/1.1"); plain
 * request lines are taken as well. The server list names 127.0.0.1:<socket port>.
 *
 * Run:  java StandInServer [httpPort=8080] [socketPort=1888]
 *       (-Dstandin.latest=a.b.c.d / -Dstandin.minimum=a.b.c.d: client versions below them are
 *        offered an optional / told of a forced update; both default to the client's 1.1.4.20)
 *
 * ==================================== PROTOCOL TABLE ====================================
 * Encoding: big-endian. str = i16 byte length + UTF-8 ("" is 00 00). bool/u8/i8 1 byte, i16 2,
 * i32 4, i64 8.
 *
 * --- HTTP login servlet (NetworkWorker <-> GameScreen.onPacket / PasswordForm2) ---
 * Request body: i16 N (= 1 + payload length), u8 type, payload.  Reply body: i16 M, M bytes, the
 * first of which is the reply type. Replies carry the negated request type (the client also accepts
 * -6 for -1, -7 for -2, -16 for -8, -17 for -14, -21 for -20; -5 + u8 is parsed and ignored; the
 * stand-in sends none of these extra types).
 * H = u8 loginState, u8 1, u8 1, u8 4, u8 20 (client version 1.1.4.20), str channelCode.
 * V = the four version bytes alone (1, 1, 4, 20).
 *  type | request payload                                | reply
 *  1    | H, str account, str password, str userName     | -1, u8 st: 1 ServerList | 2 str msg, str url, ServerList (optional update)
 *       |   (userName = phone number or "")              |   | 3 str msg, str url (forced update) | 0 str msg (unknown account,
 *       |                                                |   wrong password, frozen account)
 *  2    | H, str account, str password, str referrer,    | -2, u8 st: 1 ServerList | 2 str msg, str url, ServerList | 3 str msg,
 *       |   str userName, str userName                   |   str url | 4 str msg, str suggestedAccount (account taken)
 *       |                                                |   | 0 str msg, str account (client-side only; not sent here)
 *  8    | H, bool hasPhone, [i32 value, str value]       | -8, u8 st: 1 i32 serverId, str "ip:port" (a new guest account with
 *       |                                                |   one role) | 2 str msg, str url, ServerList | 3 str msg, str url
 *  9    | (empty)                                        | -9, str paymentHost, str reportPath (where the phone page is)
 *  13   | (empty)                                        | -13, u8 1, str account, str password (a free account to register)
 *       |                                                |   | u8 0, str msg (client-side only; not sent here)
 *  14   | u8 kind, str account, str old, str new         | -14, u8 ok, str msg. kind 0: game password, kind 1: advanced
 *       |                                                |   password; the new one holds from the next login/check
 *  20   | V, str account, str gamePassword,              | -20, str msg (set the advanced password; refused if the game
 *       |   str advancedPassword, str ""                 |   password is wrong or one is already set)
 *  21   | V, str account, str advancedPassword,          | -21, str msg (freeze: no login for 8 hours; refused if the
 *       |   str phone (11 digits)                        |   advanced password is wrong, or the phone is not the account's)
 * ServerList = i32 sessionKey, i32 userId, i32 count, count x (i32 id, str name, str "ip:port",
 *   u8 status 0..4, u8 roleCount, str notice). Two servers: 1 with notice "" (enterable), 2 with a
 *   notice (the client refuses to enter it).
 *
 * --- HTTP, other ---
 *  GET  /dig1/br.jsp   -> text/html, "mid:" + 11-digit phone number (NetworkWorker, loginState 0)
 *  GET  (any other)    -> billing check (HttpAuthTask/AuthRedirectTask, started by a 115 BILLING):
 *                         200, headers hRet: 1, status: 1 and no userId/key, body
 *                         "hRet=1status=1userId=1key=1" = refused; the request target is kept (billingChecks())
 *  POST /sms?to=<addr> -> body = the SMS text (UTF-8); printed and kept; reply "OK"
 *
 * --- Game socket (SocketClient) ---
 * Frame, both directions: i16 9253, i16 L = len(data) + 9, u8 header byte, i32 header int,
 * i16 type, data. The client writes GameConfig.serverId and GameConfig.sessionKey into the
 * header and stores what comes back; the stand-in echoes the header it received. It takes the
 * header int as the session key of the login reply (loadServerList stores it in sessionKey) to
 * find the account (after a guest reply, which carries no key, the guest's); otherwise the account
 * named by HELLO, then the connection's earlier one, or
 * the account of the last HTTP login/registration/guest reply. A connection whose account has a
 * role in the world stays on that account (a converted guest keeps its link).
 * Replies carry the request's type. Unknown types get no reply (an unparsed reply would break the
 * client's batch).
 * Role record (RoleListReader): i32 id, str name, u8 jobIndex 0..3, u8 gender 0|1, u8 faction,
 *   i16 level, str location, bool editable (name must be changed before entering).
 *  type | client -> server                          | server -> client
 *  20   | bool flag                                 | i8 1, u8 n (0..4), n x role  (0 fail, -1 version too low, -2 service)
 *  18   | (empty)                                   | i8 1, u8 8, 8 x role (candidate for class c, side s at 2c+s),
 *       |                                           |   u8 default faction, u8 default class  (0 fail: list full, guest)
 *  16   | i32 userId, str name, [i32 jobIndex, only | i8 1, i32 roleId, str location | 4 name taken | 5 name not
 *       |   if side is 0 or 1], u8 side, u8 faction |   allowed (empty, over 6 characters, not letters/digits) | 0 fail
 *       |                                           |   (list full, guest account)
 *  22   | i32 roleId                                | i8 1 deleted | 0 fail
 *  303  | str name, i32 roleId  (rename)            | i8 1 renamed | -1 empty/too long | -2 illegal characters
 *       |                                           |   | -3 name taken | 0 no such role
 *  2    | i32 userId, str account  (HELLO, sent     | (no reply) binds the connection to that account when the
 *       |   once the socket is open)                |   header int is no session key and the user id matches
 *  12   | i32 roleId  (ENTER_WORLD)                 | i8 1, i32 bandId (-1 no gang), str bandName, str bandSymbol,
 *       |                                           |   u8 bandRank, i32 contribution | 0 (no such role, or its name
 *       |                                           |   must be changed first)
 *  140  | (empty)  (SCENE, asked after 12)          | i16 scene, own unit, u8 n, n x object (layouts in GameSession's
 *       |                                           |   table): the entered role where it stands (a new role: scene 1,
 *       |                                           |   cell (3, 8) = pixel (56, 136), facing south; body = job + 1,
 *       |                                           |   look = job), the marker "Старик" at (136, 168), the unit
 *       |                                           |   "Стражник" at (232, 72), the other entered roles on the scene
 *  11   | i16 x, i16 y, u8 direction  (MOVE)        | (no reply) kept as the entered role's position
 *  160  | u8 kind  (ZONE)                           | as 140: every zone leads to the start of scene 1; then a 114
 *       |                                           |   MESSAGE naming the scene
 *  133  | u8 type, str key  (RESOURCE)              | u8 type, str key, i16 n, n bytes: the file <store>/<key>.<store>
 *       |                                           |   (store 0..4 = img, obj, scn, pgg, wmp) from the class path or
 *       |                                           |   target/classes; n = 0 when there is none
 *  136  | i32 targetId  (INTERACT; fire next to a   | talking to the marker "Старик" (id 1) opens, in turn: 112 MENU_SCREEN
 *       |   marker)                                 |   (the shop, page 0), 111 LIST_MENU, 110 BUTTON_BAR, 113 CONFIG_FORM,
 *       |                                           |   then again from the shop; other targets: no reply
 *  116  | as MenuScreen sends it (to its connId)    | u8 2/3 (previous/next page): the 112 of that page; u8 ok, i32 rowId,
 *       |                                           |   i32 target, u8 n, n bytes: a 114 MESSAGE on the row and item
 *  117  | as ListMenu sends it (to its callbackId)  | a 114 MESSAGE naming the chosen item (OK) or a goodbye (back)
 *  118  | as ButtonBar sends it (to its targetId)   | OK: two 115 BILLING, then a 114 MESSAGE (HttpAuthTask at
 *       |                                           |   /billing/auth, AuthRedirectTask at /billing/redirect, host
 *       |                                           |   203.0.113.10:8088); back: a 114 MESSAGE
 *  119  | as ConfigForm sends it (to its menuId)    | a 114 MESSAGE repeating the form's fields (OK) or a refusal (cancel)
 * Dialog layouts (s->c) are in GameSession's table; the stand-in's dialogs set flags 0x3C (OK and back
 * send and close, no MODE_SEND lock; submenu items 0x14), the form's flags 0x0C.
 * Gangs (the role in the world; GangScreen's packets, reply = request type unless told). Skills = u8 n,
 *   n x (i32 id, str name, i16 level, i16 gang's level, i16 cost as in band.bin); level is the gang's level of
 *   the skill (225, 252) or the role's (106). Ranks 0 leader .. 4 member (GameText.rankNames); "asks
 *   first": the request with u8 0 is answered u8 0, u8 0, str question (the client's confirm), with
 *   u8 1 it is done. Other refusals: u8 0, u8 1, str why (226-228, 103) or u8 0, str why (97, 100-102,
 *   276, 296). A new role has 500 gold; a gang starts at level 1 with 1000 funds; who joins it gets
 *   contribution 100. Skills 1-4 (role level needed 1, 1, 10, 20) are the ids of /data/band.bin.
 *  96   | str name, str code                        | u8 1, i32 bandId, str name, str code, i64 time | u8 0, str why
 *       |                                           |   (name 1-6 letters/digits, code 1 character, name free, not
 *       |                                           |   in a gang, 200 gold, which it costs)
 *  97   | str roleName  (officers: rank 0, 1)       | u8 1, and to that role (in the world, in no gang) a pushed
 *       |                                           |   98: i8 0, i32 bandId, str question, i32 rank 4, str bandName,
 *       |                                           |   str inviter | u8 0, str why
 *  98   | u8 answer, i32 bandId, i32 rank           | no reply; accepted: joins at rank 4, 108 to it; 114 to the
 *       |                                           |   inviter either way
 *  99   | u8 page                                   | i16 n (0: no gang), i32 bandId, str bandName, u8 own rank,
 *       |                                           |   u8 last page, n x (i32 id, str name, i16 level, u8 job,
 *       |                                           |   str location, str "-", i32 rank, i32 contribution,
 *       |                                           |   u8 war flag, u8 hours 0, u8 online); 5 a page
 *  100  | i32 memberId  (promote)                   | u8 1 | u8 0, str why: only over a lower rank, not to
 *  101  | i32 memberId  (demote)                    |   one's own rank or above, not below 4, not oneself;
 *  102  | i32 memberId  (remove)                    |   then 108 to the member
 *  276  | i32 memberId  (hand over; leader only)    |   the member becomes leader, the leader rank 1, 108 to both
 *  296  | i32 memberId  (gang-war flag; officers)   | u8 1, u8 flag (toggled) | u8 0, str why
 *  103  | u8 confirmed  (dissolve; leader; asks     | u8 1, u8 1 dissolved: 108 (bandId -1) to the other members
 *       |   first)                                  |
 *  105  | (empty)  (leave)                          | u8 1 left | u8 0 (no gang, or the leader with members); the
 *       |                                           |   leader alone gets 103 u8 1, u8 0 instead (asks to dissolve)
 *  252  | (empty)  (info)                           | u8 1, str name, u8 level, i16 members, i32 funds,
 *       |                                           |   i32 upkeep (50 a level), str notice, Skills | u8 0, str why
 *  107  | (empty)  (summary)                        | as 252 up to upkeep
 *  254  | i32 bandId, str notice  (officers)        | u8 1 | u8 0 (no right, over 50 characters)
 *  225  | (empty)  (the gang's skills)              | u8 1, Skills | u8 0
 *  226  | u8 confirmed  (upgrade; officers; asks)   | u8 1, u8 1: level + 1 for 500 funds a level
 *  227  | i32 skillId, u8 confirmed  (study;        | u8 1, u8 1: the gang's level of the skill + 1 (up to the
 *       |   officers; asks first)                   |   gang's level) for 100 funds
 *  228  | i32 skillId, u8 confirmed, i16 own level  | u8 1, u8 1, i64 time, then the state block
 *       |   (learn; asks first)                     |   GameSession.readWorldState reads: i32 contribution left;
 *       |                                           |   the role's level of the skill + 1 (up to the gang's) for 50
 *       |                                           |   contribution, if the role level is high enough
 *  106  | (empty)  (the role's gang skills)         | u8 1, i16 gang level, i32 contribution, Skills | u8 0
 *  130  | i16 skillId, i16 level  (DETAIL)          | u8 3, name, "Уровень: " level, "Необходимость Уровень:"
 *       |                                           |   role level needed, each str + i32 colour
 *  108  | (pushed: GANG_REFRESH)                    | i32 bandId (-1 none), str name, str code, u8 rank,
 *       |                                           |   i32 contribution; also the band part of 12's reply
 * Each account starts with one role flagged for rename, named "old_" + account (too long for
 * RoleNameForm's six characters, and '_' is refused), so the forced rename can be run.
 * In-game dialogs (the role in the world; "answer" = u8 ok, str text):
 *  120  | u8 channel, str text, str recipient,      | u8 channel, str sender, str text, to the sender (echo) and pushed
 *       |   i32 replyTo  (CHAT; 1 private, 2 team,  |   to the roles in the world on the channel: 1 the recipient, 2 the
 *       |   3 gang, 4 world, 5 national, 6 regional)|   sender's team, 3 its gang, 4-6 all; not to those who blacklisted
 *       |                                           |   the sender. A private line to an unknown role: a 114 MESSAGE only
 *  121  | str recipient, str title, str text (MAIL) | answer; kept for the recipient role (mailFor()); unknown role: refused
 *  137  | (empty)  (MAIL_LIST)                      | u8 n, n x (str sender, str title, str text, bool read): the role's mail
 *  138  | i32 index  (MAIL_READ)                    | no reply; that mail of the list is read from then on
 *  122  | bool add, str name  (FRIEND_ADD)          | answer; the role's friend list (unknown role, already there: refused)
 *  123  | bool add, str name  (BLACKLIST_ADD)       | answer; the role's blacklist, as 122
 *  124  | u8 page, u8 count  (FRIEND_LIST)          | u8 n, n x str name: that page of the role's friends
 *  125  | str name  (TEAM_INVITE)                   | u8 ok, str name, str text; a known role joins the sender's team
 *  126  | AUCTION_SEARCH (layout in GameSession)    | u8 n, n x (str name, i16 level, i32 start, i32 buyout): the lots
 *       |                                           |   matching name part, level range, quality, category and
 *       |                                           |   subcategory labels, usable-only (level <= the role's); it holds
 *       |                                           |   four lots (LOTS) and the ones put up with 134
 *  134  | i32 start, i32 buyout, i32 seconds        | answer; the lot "Товар <role>" (the role's level) is held for sale;
 *       |   (AUCTION_SELL)                          |   refused: no price, buyout not above start, not 12/24/48 h
 *  127  | str account, str password, str roleName,  | answer; a guest account becomes the account (name free), its role
 *       |   str referrer, str phone  (REGISTER)     |   in the world takes roleName (free, as 16); not a guest: refused
 *  128  | str password, str oldPassword             | answer; sets the account's advanced password (one already set and
 *       |   (ADV_PASSWORD)                          |   oldPassword not it: refused)
 *  135  | (empty)  (CALENDAR)                       | i32 gameId 1, i32 gameType 2, str name, str description (EVENT)
 *  129  | i32 gameId, str password, i32 gameType    | answer: right if it is the event's password (EVENT[2])
 *       |   (CALENDAR_SAVE)                         |
 * Types GameSession defines that the stand-in does not answer: c->s 131 SHORT_ITEM,
 * 132 SKILL_LEVELS (layouts in GameSession's comments).
 * ========================================================================================
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StandInServer {

    public static final String SMS_PATH = "/sms";
    static final String PAYMENT_HOST = "203.0.113.10:8088";
    static final String PHONE_PATH = "/dig1/br.jsp";
    static final String UPDATE_URL = "http://login.game.example:8080/update/game.jad";
    static final long FREEZE_MILLIS = 8L * 3600 * 1000;

    static final class Role {
        int id;
        String name;
        int job;
        int gender;
        int faction;
        int level = 1;
        String location = "Деревня";
        boolean editable;
        /** Where it stands in the world: scene id, feet pixel, direction (0 N, 1 E, 2 S, 3 W). */
        int scene = 1;
        int x = START_X;
        int y = START_Y;
        int dir = 2;
        /** Its gang (or null), rank there (0 leader .. 4 member), contribution and gang-war flag. */
        Gang gang;
        int rank;
        int contribution;
        int warFlag;
        /** Gold: creating a gang costs 200. */
        int gold = 500;
        /** Levels of the gang skills it learned, by skill id. */
        final Map<Integer, Integer> skills = new HashMap<>();
        /** Names on its friend list, its blacklist and in its team; mail for it ({from, title, text, read "0"/"1"}). */
        final List<String> friends = new ArrayList<>();
        final List<String> blacklist = new ArrayList<>();
        final List<String> team = new ArrayList<>();
        final List<String[]> mail = new ArrayList<>();
    }

    /** An auction lot: name, level, quality (index of the client's quality list), category and subcategory labels, prices in copper. */
    static final class Lot {
        final String name, category, subcategory;
        final int level, quality, start, buyout;

        Lot(String name, int level, int quality, String category, String subcategory, int start, int buyout) {
            this.name = name;
            this.level = level;
            this.quality = quality;
            this.category = category;
            this.subcategory = subcategory;
            this.start = start;
            this.buyout = buyout;
        }
    }

    /** The lots on sale; the labels are the auction form's own. */
    private final List<Lot> lots = new ArrayList<>(java.util.Arrays.asList(
            new Lot("Меч воина", 12, 2, "Оборудование", "Оружие", 15000, 30000),
            new Lot("Кожаная куртка", 5, 1, "Оборудование", "Armor", 800, 0),
            new Lot("Зелье жизни", 1, 1, "Наркотики", "Зелье", 50, 120),
            new Lot("Кольцо силы", 30, 4, "Оборудование", "Ювелирные изделия", 250000, 500000)));
    /** The event of the day: name, description, password. */
    static final String[] EVENT = { "Ночь шпионов", "Шпион спрятался в деревне. Назовите его пароль, чтобы вступить в игру.", "tiger7" };

    static final class Account {
        String name;
        String password;
        String advancedPassword;
        String phone = "";
        int userId;
        long frozenUntil;
        boolean guest;
        final List<Role> roles = new ArrayList<>();
        /** The role that entered the world (12), or null. */
        Role inWorld;
        /** Talks to the marker so far (which dialog comes next) and the shop page shown last. */
        int talks;
        int shopPage;
        /** Its game connection and the frame header it last sent, for packets pushed to it. */
        DataOutputStream link;
        byte linkByte;
        int linkInt;
    }

    /** Free start cell (3, 8) of scene 1, as its feet pixel. */
    static final int START_X = 56, START_Y = 136;
    /** The message sent after the reply of the packet being answered (114 MESSAGE), or null. */
    private String followMessage;
    /** Request targets of the billing checks (GETs) received. */
    private final List<String> billingChecks = new ArrayList<>();

    private final int httpPortWanted;
    private final int socketPortWanted;
    private ServerSocket httpServer;
    private ServerSocket gameServer;
    private volatile boolean running;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> sessions = new HashMap<>();
    private Account lastLogin;
    private String lastSms;
    private final String phone = "13912345670";
    private int latestVersion = 0x01010414;
    private int minimumVersion = 0x01010414;
    private int nextUserId = 10001;
    private int nextRoleId = 1001;
    private final Random random = new Random();

    /** Ports 0 pick free ones; see httpPort()/socketPort(). */
    public StandInServer(int httpPort, int socketPort) {
        this.httpPortWanted = httpPort;
        this.socketPortWanted = socketPort;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 1888);
        server.setVersions(System.getProperty("standin.latest", "1.1.4.20"),
                System.getProperty("standin.minimum", "1.1.4.20"));
        server.start();
        System.out.println("StandInServer: HTTP on 127.0.0.1:" + server.httpPort() + " (SMS at " + SMS_PATH
                + "), game socket on 127.0.0.1:" + server.socketPort());
    }

    public synchronized void start() throws IOException {
        running = true;
        httpServer = new ServerSocket(httpPortWanted);
        gameServer = new ServerSocket(socketPortWanted);
        accept(httpServer, true);
        accept(gameServer, false);
    }

    public void stop() {
        running = false;
        try {
            httpServer.close();
            gameServer.close();
        } catch (IOException e) {
        }
    }

    public int httpPort() {
        return httpServer.getLocalPort();
    }

    public int socketPort() {
        return gameServer.getLocalPort();
    }

    /** The text of the last SMS handed over, or null. */
    public synchronized String lastSms() {
        return lastSms;
    }

    /** The names of an account's roles, in list order (empty for an unknown account). */
    public synchronized List<String> roleNames(String account) {
        List<String> names = new ArrayList<>();
        Account a = accounts.get(account);
        if (a != null)
            for (Role r : a.roles)
                names.add(r.name);
        return names;
    }

    /** Creates an account as a registration does (with its role "old_" + name flagged for rename). */
    public synchronized void addAccount(String name, String password) {
        newAccount(name, password);
    }

    /** Client versions below latest get an optional update, below minimum a forced one. */
    public synchronized void setVersions(String latest, String minimum) {
        latestVersion = version(latest);
        minimumVersion = version(minimum);
    }

    private static int version(String dotted) {
        int v = 0;
        for (String part : dotted.split("\\."))
            v = (v << 8) | Integer.parseInt(part);
        return v;
    }

    private void accept(ServerSocket server, boolean http) {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> {
                        try {
                            if (http)
                                serveHttp(s);
                            else
                                serveGame(s);
                        } catch (IOException e) {
                        } finally {
                            try {
                                s.close();
                            } catch (IOException e) {
                            }
                        }
                    });
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                }
            }
        }, http ? "standin-http" : "standin-game");
        t.start(); // not a daemon: main() serves until killed, stop() ends it
    }

    // ------------------------------------------------------------------ HTTP

    private void serveHttp(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String[] request = readLine(in).split(" ");
        if (request.length < 2)
            return;
        String method = request[0];
        String target = request[1], requested = target;
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int length = 0;
        boolean chunked = false;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
            else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked"))
                chunked = true;
        }
        byte[] body = chunked ? readChunked(in) : readBytes(in, length);

        OutputStream out = s.getOutputStream();
        if (method.equals("POST") && target.contains("PowerServlet")) {
            byte[] reply = servlet(body);
            ByteArrayOutputStream framed = new ByteArrayOutputStream();
            new DataOutputStream(framed).writeShort(reply.length);
            framed.write(reply);
            respond(out, "200 OK", "application/octet-stream", "", framed.toByteArray());
        } else if (method.equals("POST") && target.startsWith(SMS_PATH)) {
            String text = new String(body, StandardCharsets.UTF_8);
            synchronized (this) {
                lastSms = text;
            }
            System.out.println("StandInServer: SMS " + target + ": " + text);
            respond(out, "200 OK", "text/plain", "", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && target.startsWith(PHONE_PATH)) {
            respond(out, "200 OK", "text/html", "",
                    ("<html><body>mid:" + phone + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET")) {
            System.out.println("StandInServer: billing check " + target + " refused");
            synchronized (this) {
                billingChecks.add(requested);
            }
            respond(out, "200 OK", "text/plain", "hRet: 1\r\nstatus: 1\r\n",
                    "hRet=1status=1userId=1key=1".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(out, "404 Not Found", "text/plain", "", new byte[0]);
        }
    }

    private static void respond(OutputStream out, String status, String type, String headers, byte[] body)
            throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n" + headers + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                b.append((char) c);
        return b.toString();
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int n;
        while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
            all.write(readBytes(in, n));
            readLine(in);
        }
        while (!readLine(in).isEmpty())
            ;
        return all.toByteArray();
    }

    /** One login-servlet request body (i16 N, u8 type, payload) to its reply (without the i16 M). */
    synchronized byte[] servlet(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        in.readShort();
        int type = in.readUnsignedByte();
        Out out = new Out();
        switch (type) {
            case 1: {
                int version = readHeader(in);
                String name = readStr(in), password = readStr(in), userName = readStr(in);
                Account a = accounts.get(name);
                String refusal = a == null ? "Аккаунт " + name + " не существует"
                        : !a.password.equals(password) ? "Неверный пароль"
                        : a.frozenUntil > System.currentTimeMillis() ? "Счет заморожен" : null;
                if (refusal != null) {
                    out.b(-1).b(0).s(refusal);
                } else {
                    if (!userName.isEmpty())
                        a.phone = userName;
                    accountReply(out, -1, a, version);
                }
                break;
            }
            case 2: {
                int version = readHeader(in);
                String name = readStr(in), password = readStr(in);
                readStr(in); // referrer
                String userName = readStr(in);
                if (accounts.containsKey(name)) {
                    out.b(-2).b(4).s("Аккаунт " + name + " уже существует").s(freeName(name));
                } else {
                    Account a = newAccount(name, password);
                    a.phone = userName;
                    accountReply(out, -2, a, version);
                }
                break;
            }
            case 8: {
                int version = readHeader(in);
                if (in.readBoolean()) {
                    in.readInt();
                    readStr(in);
                }
                Account a = newAccount(freeName("guest"), Integer.toString(100000 + random.nextInt(900000)));
                a.guest = true;
                a.roles.clear();
                Role r = new Role();
                r.id = nextRoleId++;
                r.name = "g" + r.id;
                r.job = random.nextInt(4);
                r.gender = random.nextInt(2);
                r.faction = random.nextInt(3);
                a.roles.add(r);
                if (version < latestVersion) {
                    accountReply(out, -8, a, version);
                } else {
                    lastLogin = a;
                    out.b(-8).b(1).i(1).s("127.0.0.1:" + socketPort());
                }
                break;
            }
            case 9:
                out.b(-9).s(PAYMENT_HOST).s(PHONE_PATH);
                break;
            case 13: {
                String name = freeName("player");
                out.b(-13).b(1).s(name).s(Integer.toString(100000 + random.nextInt(900000)));
                break;
            }
            case 14: {
                int kind = in.readUnsignedByte();
                String name = readStr(in), old = readStr(in), changed = readStr(in);
                Account a = accounts.get(name);
                String current = a == null ? null : kind == 0 ? a.password : a.advancedPassword;
                if (a == null) {
                    out.b(-14).b(0).s("Аккаунт " + name + " не существует");
                } else if (current == null || !current.equals(old)) {
                    out.b(-14).b(0).s(kind == 0 ? "Неверный пароль" : "Неверный пароль высокого уровня");
                } else {
                    if (kind == 0)
                        a.password = changed;
                    else
                        a.advancedPassword = changed;
                    out.b(-14).b(1).s("Пароль изменен");
                }
                break;
            }
            case 20: {
                in.readInt(); // version bytes
                String name = readStr(in), password = readStr(in), advanced = readStr(in);
                Account a = accounts.get(name);
                if (a == null || !a.password.equals(password)) {
                    out.b(-20).s("Неверное имя пользователя или пароль");
                } else if (a.advancedPassword != null) {
                    out.b(-20).s("Пароль высокого уровня уже установлен");
                } else {
                    a.advancedPassword = advanced;
                    out.b(-20).s("Пароль высокого уровня установлен");
                }
                break;
            }
            case 21: {
                in.readInt(); // version bytes
                String name = readStr(in), advanced = readStr(in), phoneNumber = readStr(in);
                Account a = accounts.get(name);
                if (a == null || a.advancedPassword == null || !a.advancedPassword.equals(advanced)) {
                    out.b(-21).s("Неверное имя пользователя или пароль высокого уровня");
                } else if (!a.phone.isEmpty() && !a.phone.equals(phoneNumber)) {
                    out.b(-21).s("Номер телефона не совпадает");
                } else {
                    a.frozenUntil = System.currentTimeMillis() + FREEZE_MILLIS;
                    out.b(-21).s("Счет заморожен на 8 часов");
                }
                break;
            }
            default:
                System.out.println("StandInServer: unknown login request type " + type);
        }
        return out.toByteArray();
    }

    /** Reads H and returns the client version as one int (1.1.4.20 = 0x01010414). */
    private static int readHeader(DataInputStream in) throws IOException {
        in.readUnsignedByte(); // loginState
        int version = in.readInt();
        readStr(in); // channelCode
        return version;
    }

    private void accountReply(Out out, int type, Account a, int version) throws IOException {
        lastLogin = a;
        if (version < minimumVersion) {
            out.b(type).b(3).s("Версия устарела, загрузите новую").s(UPDATE_URL);
        } else if (version < latestVersion) {
            out.b(type).b(2).s("Доступна новая версия").s(UPDATE_URL);
            serverList(out, a);
        } else {
            out.b(type).b(1);
            serverList(out, a);
        }
    }

    private void serverList(Out out, Account a) throws IOException {
        int key;
        do {
            key = random.nextInt();
        } while (key == 0 || sessions.containsKey(key));
        sessions.put(key, a);
        String address = "127.0.0.1:" + socketPort();
        out.i(key).i(a.userId).i(2);
        out.i(1).s("Первый").s(address).b(0).b(a.roles.size()).s("");
        out.i(2).s("Второй").s(address).b(4).b(0).s("Сервер на обслуживании до 18:00");
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.userId = nextUserId++;
        Role r = new Role();
        r.id = nextRoleId++;
        r.name = "old_" + name;
        r.editable = true;
        a.roles.add(r);
        accounts.put(name, a);
        return a;
    }

    private String freeName(String base) {
        String name;
        do {
            name = base + (100 + random.nextInt(900));
        } while (accounts.containsKey(name));
        return name;
    }

    // ------------------------------------------------------------------ game socket

    private void serveGame(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        Account account = null;
        while (running) {
            while (in.readShort() != 9253)
                ;
            int length = in.readShort();
            byte headerByte = in.readByte();
            int headerInt = in.readInt();
            int type = in.readShort();
            byte[] data = new byte[length - 9];
            in.readFully(data);
            byte[] reply;
            String message;
            DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(data));
            synchronized (this) {
                Account keyed = lastLogin != null && lastLogin.guest ? lastLogin : sessions.get(headerInt);
                if (keyed != null && (account == null || account.inWorld == null)) {
                    account = keyed;
                } else if (type == 2) { // HELLO
                    int userId = body.readInt();
                    Account named = accounts.get(readStr(body));
                    if (named != null && named.userId == userId)
                        account = named;
                }
                if (account == null)
                    account = lastLogin;
                if (account != null) {
                    account.link = out;
                    account.linkByte = headerByte;
                    account.linkInt = headerInt;
                }
                reply = gamePacket(account, type, body);
                message = followMessage;
                followMessage = null;
            }
            if (reply != null)
                frame(out, headerByte, headerInt, type, reply);
            if (message != null)
                frame(out, headerByte, headerInt, 114, new Out().s(message).toByteArray());
        }
    }

    private static void frame(DataOutputStream out, byte headerByte, int headerInt, int type, byte[] data) throws IOException {
        synchronized (out) { // packets are also pushed to a connection from another one's thread
            out.writeShort(9253);
            out.writeShort(data.length + 9);
            out.writeByte(headerByte);
            out.writeInt(headerInt);
            out.writeShort(type);
            out.write(data);
            out.flush();
        }
    }

    /** One game packet to the data of its reply (same type), or null for no reply. */
    private byte[] gamePacket(Account a, int type, DataInputStream in) throws IOException {
        if (GANG_TYPES.contains(type))
            return gangPacket(a, type, in);
        Out out = new Out();
        switch (type) {
            case 20: // role list
                if (a == null) {
                    out.b(0);
                    break;
                }
                out.b(1).b(a.roles.size());
                for (Role r : a.roles)
                    role(out, r);
                break;
            case 18: { // creation candidates
                if (a == null || a.guest || a.roles.size() >= 4) {
                    out.b(0);
                    break;
                }
                int faction = random.nextInt(3);
                out.b(1).b(8);
                for (int i = 0; i < 8; i++) {
                    Role r = new Role();
                    r.id = 0;
                    r.name = "";
                    r.job = i >> 1;
                    r.gender = i & 1;
                    r.faction = faction;
                    r.location = "";
                    role(out, r);
                }
                out.b(faction).b(random.nextInt(4));
                break;
            }
            case 16: { // create
                in.readInt(); // userId
                String name = readStr(in);
                int job = in.available() > 2 ? in.readInt() : 0;
                int side = in.readByte();
                int faction = in.readByte();
                if (a == null || a.guest || a.roles.size() >= 4) {
                    out.b(0);
                } else if (!nameAllowed(name)) {
                    out.b(5);
                } else if (nameTaken(name)) {
                    out.b(4);
                } else {
                    Role r = new Role();
                    r.id = nextRoleId++;
                    r.name = name;
                    r.job = job;
                    r.gender = side;
                    r.faction = faction;
                    a.roles.add(r);
                    out.b(1).i(r.id).s(r.location);
                }
                break;
            }
            case 22: { // delete
                Role r = findRole(a, in.readInt());
                if (r != null)
                    a.roles.remove(r);
                out.b(r != null ? 1 : 0);
                break;
            }
            case 303: { // rename
                String name = readStr(in);
                Role r = findRole(a, in.readInt());
                if (r == null) {
                    out.b(0);
                } else if (name.isEmpty() || name.length() > 6) {
                    out.b(-1);
                } else if (!nameAllowed(name)) {
                    out.b(-2);
                } else if (nameTaken(name)) {
                    out.b(-3);
                } else {
                    r.name = name;
                    r.editable = false;
                    out.b(1);
                }
                break;
            }
            case 2: // HELLO: the account was bound in serveGame
                return null;
            case 12: { // enter the world
                Role r = findRole(a, in.readInt());
                if (r == null || r.editable)
                    out.b(0);
                else
                    bandRefresh(out.b(1), r);
                if (r != null && !r.editable)
                    a.inWorld = r;
                break;
            }
            case 140: // SCENE: where the entered role stands
                if (a == null || a.inWorld == null)
                    return null;
                scene(out, a.inWorld);
                break;
            case 11: // MOVE
                if (a != null && a.inWorld != null) {
                    a.inWorld.x = in.readShort();
                    a.inWorld.y = in.readShort();
                    a.inWorld.dir = in.readByte();
                }
                return null;
            case 160: { // ZONE: every zone leads to the start of scene 1
                in.readByte();
                if (a == null || a.inWorld == null)
                    return null;
                Role r = a.inWorld;
                r.scene = 1;
                r.x = START_X;
                r.y = START_Y;
                scene(out, r);
                followMessage = "Переход: сцена " + r.scene;
                break;
            }
            case 133: { // RESOURCE
                int store = in.readUnsignedByte();
                String key = readStr(in);
                byte[] data = resource(store, key);
                out.b(store).s(key).h(data.length).write(data);
                break;
            }
            case 136: { // INTERACT: the marker "Старик" opens its dialogs in turn
                int target = in.readInt();
                if (target != 1 || a == null || a.inWorld == null)
                    return null;
                int turn = a.talks++ % 4;
                if (turn == 0)
                    push(a, 112, shop(a.shopPage = 0));
                else if (turn == 1)
                    push(a, 111, placeList());
                else if (turn == 2)
                    push(a, 110, new Out().s("Проверить подписку у оператора?").s("OK").s("Назад").b(0x3C).h(118).b(0)
                            .toByteArray());
                else
                    push(a, 113, letterForm());
                return null;
            }
            case 116: { // the shop's reply: paging or a row (and its submenu item)
                int ok = in.readUnsignedByte();
                if (a == null)
                    return null;
                if (ok == 2 || ok == 3) {
                    a.shopPage = Math.max(0, Math.min(SHOP.length / 3 - 1, a.shopPage + (ok == 2 ? -1 : 1)));
                    push(a, 112, shop(a.shopPage));
                    return null;
                }
                int rowId = in.readInt();
                int item = in.readInt();
                if (rowId == 0)
                    followMessage = "Старик: заходите ещё";
                else if (item == 1)
                    followMessage = "Куплено: " + SHOP[rowId - 11][0];
                else
                    followMessage = SHOP[rowId - 11][0] + ": цена " + SHOP[rowId - 11][1];
                return null;
            }
            case 117: { // the list's reply
                int ok = in.readUnsignedByte();
                int index = in.readUnsignedByte();
                followMessage = ok == 1 ? "Выбрано: " + PLACES[index] : "Старик: в другой раз";
                return null;
            }
            case 118: // the box's reply: OK asks for the operator's billing checks
                if (in.readUnsignedByte() == 1) {
                    followMessage = "Старик: подписку проверяет оператор";
                    push(a, 115, new Out().b(0).s(PAYMENT_HOST).s("/billing/auth").toByteArray());
                    push(a, 115, new Out().b(1).s(PAYMENT_HOST).s("/billing/redirect").toByteArray());
                } else {
                    followMessage = "Старик: как хотите";
                }
                return null;
            case 119: { // the form's reply: u8 ok, u8 count, fields by type and id, u8 0 (no trailing bytes)
                int ok = in.readUnsignedByte();
                String name = "", reward = "-", wishes = "";
                for (int count = in.readUnsignedByte(); count > 0; count--) {
                    int kind = in.readUnsignedByte();
                    in.readInt(); // field id: 1 name, 2 reward, 3 wishes (one field of each kind)
                    if (kind == 1) {
                        for (int k = in.readInt(); k > 0; k--)
                            wishes += (wishes.isEmpty() ? "" : ", ") + WISHES[in.readInt()];
                    } else if (kind == 2) {
                        int sel = in.readInt();
                        reward = sel < 0 ? "-" : REWARDS[sel];
                    } else {
                        name = readStr(in);
                    }
                }
                followMessage = ok == 1 ? "Имя: " + name + ", награда: " + reward + ", пожелания: "
                        + (wishes.isEmpty() ? "-" : wishes) : "Старик: письмо не отправлено";
                return null;
            }
            case 120: case 121: case 122: case 123: case 124: case 125: case 126: case 127: case 128: case 129:
            case 134: case 135: case 137: case 138:
                return dialogPacket(a, type, in);
            // World, gang, chat, mail and the other session packets go here, each listed in the
            // protocol table above.
            default:
                System.out.println("StandInServer: game packet " + type + " not handled");
                return null;
        }
        return out.toByteArray();
    }

    /** The in-game dialogs' packets (chat, mail, friends, team, auction, registration, passwords, event). */
    private byte[] dialogPacket(Account a, int type, DataInputStream in) throws IOException {
        if (a == null || a.inWorld == null)
            return null;
        Role me = a.inWorld;
        Out out = new Out();
        switch (type) {
            case 120: { // CHAT
                int channel = in.readUnsignedByte();
                String text = readStr(in), to = readStr(in);
                if (channel == 1 && roleNamed(to) == null) {
                    followMessage = "Игрок " + to + " не найден";
                    return null;
                }
                out.b(channel).s(me.name).s(text);
                for (Account o : accounts.values()) {
                    Role r = o.inWorld;
                    if (o != a && r != null && !r.blacklist.contains(me.name)
                            && (channel == 1 ? r.name.equals(to) : channel == 2 ? me.team.contains(r.name)
                            : channel == 3 ? me.gang != null && me.gang == r.gang : true))
                        push(o, 120, out.toByteArray());
                }
                break;
            }
            case 121: { // MAIL
                String to = readStr(in), title = readStr(in), text = readStr(in);
                Role r = roleNamed(to);
                if (r == null)
                    return answer(false, "Игрок " + to + " не найден");
                r.mail.add(new String[] { me.name, title, text, "0" });
                return answer(true, "Письмо для " + to + " отправлено");
            }
            case 137: // MAIL_LIST
                out.b(me.mail.size());
                for (String[] m : me.mail)
                    out.s(m[0]).s(m[1]).s(m[2]).b(m[3].equals("1") ? 1 : 0);
                break;
            case 138: { // MAIL_READ
                int index = in.readInt();
                if (index >= 0 && index < me.mail.size())
                    me.mail.get(index)[3] = "1";
                return null;
            }
            case 122: // FRIEND_ADD
            case 123: { // BLACKLIST_ADD
                boolean add = in.readBoolean();
                String name = readStr(in);
                List<String> list = type == 122 ? me.friends : me.blacklist;
                String what = type == 122 ? "списке друзей" : "черном списке";
                if (!add)
                    return answer(list.remove(name), name + " удален из списка");
                if (roleNamed(name) == null || name.equals(me.name))
                    return answer(false, "Игрок " + name + " не найден");
                if (list.contains(name))
                    return answer(false, name + " уже в " + what);
                list.add(name);
                return answer(true, name + " теперь в " + what);
            }
            case 124: { // FRIEND_LIST
                int page = in.readUnsignedByte(), count = in.readUnsignedByte();
                List<String> names = me.friends.subList(Math.min(page * count, me.friends.size()),
                        Math.min(page * count + count, me.friends.size()));
                out.b(names.size());
                for (String name : names)
                    out.s(name);
                break;
            }
            case 125: { // TEAM_INVITE
                String name = readStr(in);
                Role r = roleNamed(name);
                boolean ok = r != null && r != me;
                if (ok && !me.team.contains(name)) {
                    me.team.add(name);
                    r.team.add(me.name);
                }
                out.b(ok ? 1 : 0).s(name).s(ok ? name + " в вашей команде" : "Игрок " + name + " не найден");
                break;
            }
            case 126: { // AUCTION_SEARCH
                String[] criteria = new String[8];
                for (int i = 0; i < 8; i++)
                    criteria[i] = readStr(in);
                boolean usableOnly = in.readBoolean();
                byte[] choice = new byte[5];
                in.readFully(choice);
                int min = criteria[1].isEmpty() ? -1 : Integer.parseInt(criteria[1]), max = criteria[2].isEmpty() ? -1 : Integer.parseInt(criteria[2]);
                List<Lot> found = new ArrayList<>();
                for (Lot l : lots)
                    if (l.name.contains(criteria[0]) && (min < 0 || l.level >= min) && (max < 0 || l.level <= max)
                            && (choice[4] == 0 || choice[4] == l.quality) && (!usableOnly || l.level <= me.level)
                            && any(criteria[4], l.category) && any(criteria[5], l.subcategory))
                        found.add(l);
                out.b(found.size());
                for (Lot l : found)
                    out.s(l.name).h(l.level).i(l.start).i(l.buyout);
                break;
            }
            case 134: { // AUCTION_SELL
                int start = in.readInt(), buyout = in.readInt(), seconds = in.readInt();
                if (start <= 0 && buyout <= 0)
                    return answer(false, "Укажите цену");
                if (buyout != 0 && buyout <= start)
                    return answer(false, "Цена выкупа должна быть выше стартовой");
                if (seconds != 43200 && seconds != 86400 && seconds != 172800)
                    return answer(false, "Срок: 12, 24 или 48 часов");
                lots.add(new Lot("Товар " + me.name, me.level, 1, "Вещи", "", start, buyout));
                return answer(true, "Лот выставлен на " + seconds / 3600 + " ч: старт " + start + ", выкуп " + buyout + " (медь)");
            }
            case 127: { // REGISTER
                String name = readStr(in), password = readStr(in), roleName = readStr(in);
                if (!a.guest)
                    return answer(false, "Аккаунт уже зарегистрирован");
                if (accounts.containsKey(name))
                    return answer(false, "Аккаунт " + name + " уже существует");
                if (!roleName.equals(me.name) && (!nameAllowed(roleName) || nameTaken(roleName)))
                    return answer(false, "Имя роли " + roleName + " недоступно");
                accounts.remove(a.name);
                a.name = name;
                a.password = password;
                a.guest = false;
                accounts.put(name, a);
                me.name = roleName;
                return answer(true, "Аккаунт " + name + " зарегистрирован");
            }
            case 128: { // ADV_PASSWORD
                String password = readStr(in), old = readStr(in);
                if (a.advancedPassword != null && !a.advancedPassword.equals(old))
                    return answer(false, "Пароль высокого уровня уже установлен");
                a.advancedPassword = password;
                return answer(true, "Пароль высокого уровня установлен");
            }
            case 135: // CALENDAR
                out.i(1).i(2).s(EVENT[0]).s(EVENT[1]);
                break;
            case 129: { // CALENDAR_SAVE
                int id = in.readInt();
                String password = readStr(in);
                return answer(id == 1 && password.equals(EVENT[2]), id == 1 && password.equals(EVENT[2])
                        ? "Пароль верный: вы в игре \"" + EVENT[0] + "\"" : "Неверный пароль");
            }
        }
        return out.toByteArray();
    }

    /** u8 ok, str text: the answer of most dialog packets. */
    private static byte[] answer(boolean ok, String text) throws IOException {
        return new Out().b(ok ? 1 : 0).s(text).toByteArray();
    }

    /** A criterion label matches when it is empty, the form's "Открывать" (any), or the lot's own. */
    private static boolean any(String criterion, String label) {
        return criterion.isEmpty() || criterion.equals("Открывать") || criterion.equals(label);
    }

    private Role roleNamed(String name) {
        for (Account a : accounts.values())
            for (Role r : a.roles)
                if (r.name.equals(name))
                    return r;
        return null;
    }

    /** The mail kept for a role, as {from, title, text, read "0"/"1"}. */
    public synchronized List<String[]> mailFor(String roleName) {
        Role r = roleNamed(roleName);
        return r == null ? new ArrayList<>() : new ArrayList<>(r.mail);
    }

    /** SCENE's body: the scene, the role on it, a marker, a standing unit and the other roles there. */
    private void scene(Out out, Role r) throws IOException {
        out.h(r.scene);
        out.i(r.id).s(r.name).h(r.x).h(r.y).b(r.dir).h(r.job + 1).b(r.job);
        List<Role> others = new ArrayList<>();
        for (Account other : accounts.values())
            if (other.inWorld != null && other.inWorld != r && other.inWorld.scene == r.scene)
                others.add(other.inWorld);
        out.b(2 + others.size());
        out.b(2).i(1).s("Старик").h(136).h(168).b(2).h(2).b(1).s("Добро пожаловать!").b(1).b(1);
        out.b(3).i(2).s("Стражник").h(232).h(72).b(2).h(3).b(2);
        for (Role o : others)
            out.b(3).i(o.id).s(o.name).h(o.x).h(o.y).b(o.dir).h(o.job + 1).b(o.job);
    }

    /** The data file <store>/<key>.<store> from the class path or target/classes; empty when there is none. */
    private static byte[] resource(int store, String key) throws IOException {
        String[] stores = { "img", "obj", "scn", "pgg", "wmp" };
        if (store >= stores.length)
            return new byte[0];
        String path = stores[store] + "/" + key + "." + stores[store];
        InputStream in = StandInServer.class.getResourceAsStream("/" + path);
        if (in == null && new java.io.File("target/classes", path).isFile())
            in = new java.io.FileInputStream(new java.io.File("target/classes", path));
        if (in == null)
            return new byte[0];
        try (InputStream file = in) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = file.read(buf)) > 0; )
                all.write(buf, 0, n);
            return all.toByteArray();
        }
    }

    static final String[][] SHOP = { { "Зелье", "10" }, { "Меч", "120" }, { "Щит", "80" }, { "Лук", "95" },
            { "Стрелы", "5" }, { "Шлем", "60" } };
    static final String[] PLACES = { "Деревня", "Лес", "Пещера", "Замок" };
    static final String[] REWARDS = { "Золото", "Опыт" };
    static final String[] WISHES = { "Здоровья", "Удачи" };

    /** 112 MENU_SCREEN: three goods a page (row ids 11.., submenu Купить 1 / Осмотреть 2) and "Уйти" (row id 0). */
    private static byte[] shop(int page) throws IOException {
        Out o = new Out();
        o.i(page).i(0).b(0);
        o.s("Лавка").b(2).s("Товар").s("Цена").i(0x2B2825).i(0xFFC700).b(1).b(page).b(SHOP.length / 3 - 1)
                .s("OK").s("Назад").h(116).b(4);
        for (int i = page * 3; i < page * 3 + 3; i++)
            o.s(SHOP[i][0]).s(SHOP[i][1]).i(11 + i).b(0x3C).i(0xFFFFFF).s("").b(2)
                    .s("Купить").i(1).b(0x14).s("Осмотреть").i(2).b(0x14);
        o.s("Уйти").s("").i(0).b(0x3C).i(0xFFFFFF).s("").b(0);
        return o.b(0).toByteArray();
    }

    /** 111 LIST_MENU: where to go. */
    private static byte[] placeList() throws IOException {
        Out o = new Out().s("Куда отправиться?").b(PLACES.length);
        for (String p : PLACES)
            o.s(p);
        return o.s("OK").s("Назад").b(0x3C).h(117).b(0).toByteArray();
    }

    /** 113 CONFIG_FORM: a text, the name (text field 1), the reward (single choice 2), wishes (multiple choice 3). */
    private static byte[] letterForm() throws IOException {
        Out o = new Out().s("Письмо старику").h(119).b(0x0C).s("Отправить").s("Назад").b(4);
        o.b(0).s("Назовите себя и выберите награду.");
        o.b(3).i(1).s("Имя").i(0).s("").b(12);
        o.b(2).i(2).s("Награда").b(REWARDS.length).s(REWARDS[0]).s(REWARDS[1]);
        o.b(1).i(3).s("Пожелания").b(WISHES.length).s(WISHES[0]).s(WISHES[1]);
        return o.b(0).toByteArray();
    }

    /** The request targets (proxy form: host and path) of the billing checks received so far. */
    public synchronized List<String> billingChecks() {
        return new ArrayList<>(billingChecks);
    }

    /** Where an entered role stands: {scene, x, y, direction}, or null. */
    public synchronized int[] worldPosition(int roleId) {
        for (Account a : accounts.values())
            if (a.inWorld != null && a.inWorld.id == roleId)
                return new int[] { a.inWorld.scene, a.inWorld.x, a.inWorld.y, a.inWorld.dir };
        return null;
    }

    private static void role(Out out, Role r) throws IOException {
        out.i(r.id).s(r.name).b(r.job).b(r.gender).b(r.faction).h(r.level).s(r.location).b(r.editable ? 1 : 0);
    }

    private static boolean nameAllowed(String name) {
        if (name.isEmpty() || name.length() > 6)
            return false;
        for (int i = 0; i < name.length(); i++)
            if (!Character.isLetterOrDigit(name.charAt(i)))
                return false;
        return true;
    }

    private boolean nameTaken(String name) {
        for (Account a : accounts.values())
            for (Role r : a.roles)
                if (r.name.equals(name))
                    return true;
        return false;
    }

    private static Role findRole(Account a, int id) {
        if (a != null)
            for (Role r : a.roles)
                if (r.id == id)
                    return r;
        return null;
    }

    // ------------------------------------------------------------------ gangs

    static final class Gang {
        int id;
        String name;
        String symbol;
        String notice = "";
        int level = 1;
        int funds = 1000;
        /** In joining order; the leader first. */
        final List<Role> members = new ArrayList<>();
        /** Studied gang skills: id to level. */
        final Map<Integer, Integer> skills = new java.util.TreeMap<>();
    }

    static final java.util.Set<Integer> GANG_TYPES = new java.util.HashSet<>(java.util.Arrays.asList(
            96, 97, 98, 99, 100, 101, 102, 103, 105, 106, 107, 130, 225, 226, 227, 228, 252, 254, 276, 296));
    /** Gang skills by id (the ids of the client's tree, tools/BandWriter): name, role level learning needs. */
    static final String[] SKILL_NAMES = { null, "Сила", "Защита", "Ловкость", "Дух" };
    static final int[] SKILL_LEVELS = { 0, 1, 1, 10, 20 };
    /** Their costs, as the client's tree has them (GangScreen reads the fifth skill field as the cost). */
    static final int[] SKILL_COSTS = { 0, 100, 100, 200, 300 };
    static final int CREATE_COST = 200, START_CONTRIBUTION = 100, STUDY_COST = 100, LEARN_COST = 50,
            UPGRADE_COST = 500, MEMBER_RANK = 4, MEMBERS_PAGE = 5;
    static final String NO_RIGHT = "У вас нет разрешения", NO_GANG = "Вы не в банде";
    private final List<Gang> gangs = new ArrayList<>();
    /** Open invitations: the invited role to the role that invited it. */
    private final Map<Role, Role> invitedBy = new HashMap<>();
    private int nextGangId = 501;

    /** A role added to the account, as if created from another phone. */
    public synchronized void addRole(String account, String name) {
        Role r = new Role();
        r.id = nextRoleId++;
        r.name = name;
        accounts.get(account).roles.add(r);
    }

    /** An account whose one role, named role, can enter the world at once; returns {userId, roleId}. */
    public synchronized int[] addPlayer(String account, String password, String role) {
        Account a = newAccount(account, password);
        Role r = a.roles.get(0);
        r.name = role;
        r.editable = false;
        return new int[] { a.userId, r.id };
    }

    /** A gang packet of the role in the world to its reply; null for none. Layouts in the table above. */
    private byte[] gangPacket(Account a, int type, DataInputStream in) throws IOException {
        Out out = new Out();
        Role r = a == null ? null : a.inWorld;
        if (r == null)
            return null;
        Gang g = r.gang;
        switch (type) {
            case 96: { // create
                String name = readStr(in), code = readStr(in);
                if (g != null)
                    out.b(0).s("Вы уже в банде");
                else if (!nameAllowed(name))
                    out.b(0).s("Имя банды: от 1 до 6 букв или цифр");
                else if (code.length() != 1)
                    out.b(0).s("Код банды: один символ");
                else if (gangNamed(name) != null)
                    out.b(0).s("Банда " + name + " уже есть");
                else if (r.gold < CREATE_COST)
                    out.b(0).s("Не хватает золота: нужно " + CREATE_COST + ", у вас " + r.gold);
                else {
                    r.gold -= CREATE_COST;
                    g = new Gang();
                    g.id = nextGangId++;
                    g.name = name;
                    g.symbol = code;
                    gangs.add(g);
                    join(g, r, 0);
                    out.b(1).i(g.id).s(g.name).s(g.symbol).l(System.currentTimeMillis());
                }
                break;
            }
            case 97: { // invite by name: the invited role is asked with a pushed 98
                String name = readStr(in);
                Account to = onlineOwner(name);
                if (g == null || r.rank > 1)
                    out.b(0).s(NO_RIGHT);
                else if (to == null)
                    out.b(0).s("Роли " + name + " нет в игре");
                else if (to.inWorld.gang != null)
                    out.b(0).s(name + " уже в банде");
                else {
                    invitedBy.put(to.inWorld, r);
                    push(a, 97, out.b(1).toByteArray()); // before the answer's 114 can reach the inviter
                    push(to, 98, new Out().b(0).i(g.id).s(r.name + " приглашает вас в банду " + g.name + ". Вступить?")
                            .i(MEMBER_RANK).s(g.name).s(r.name).toByteArray());
                    return null;
                }
                break;
            }
            case 98: { // the invited role's answer: no reply; 108 to it, 114 to the inviter
                int answer = in.readByte(), gangId = in.readInt();
                Role by = invitedBy.remove(r);
                if (by == null || by.gang == null || by.gang.id != gangId || g != null)
                    return null;
                if (answer == 1) {
                    join(by.gang, r, MEMBER_RANK);
                    refresh(r);
                }
                push(owner(by), 114, new Out().s(r.name + (answer == 1 ? " вступил в банду" : " отказался вступить в банду")).toByteArray());
                return null;
            }
            case 99: { // member list page
                int page = in.readByte();
                if (g == null) {
                    out.h(0);
                    break;
                }
                int last = (g.members.size() - 1) / MEMBERS_PAGE;
                page = Math.max(0, Math.min(page, last));
                List<Role> rows = g.members.subList(page * MEMBERS_PAGE, Math.min(g.members.size(), (page + 1) * MEMBERS_PAGE));
                out.h(rows.size()).i(g.id).s(g.name).b(r.rank).b(last);
                for (Role m : rows) {
                    Account owner = owner(m);
                    boolean online = owner != null && owner.inWorld == m && owner.link != null;
                    out.i(m.id).s(m.name).h(m.level).b(m.job).s(m.location).s("-").i(m.rank).i(m.contribution)
                            .b(m.warFlag).b(0).b(online ? 1 : 0);
                }
                break;
            }
            case 100: // promote
            case 101: // demote
            case 102: // remove
            case 276: // hand over the leadership
            case 296: { // gang-war flag
                Role m = null;
                int id = in.readInt();
                if (g != null)
                    for (Role each : g.members)
                        if (each.id == id)
                            m = each;
                String refused = g == null ? NO_GANG : memberAction(type, r, m);
                if (refused != null)
                    out.b(0).s(refused);
                else if (type == 296)
                    out.b(1).b(m.warFlag);
                else
                    out.b(1);
                break;
            }
            case 103: { // dissolve; u8 0 asks first
                int confirmed = in.readByte();
                if (g == null || r.rank != 0)
                    out.b(0).b(1).s(NO_RIGHT);
                else if (confirmed == 0)
                    out.b(1).b(0);
                else {
                    gangs.remove(g);
                    for (Role m : new ArrayList<>(g.members)) {
                        m.gang = null;
                        if (m != r)
                            refresh(m);
                    }
                    out.b(1).b(1);
                }
                break;
            }
            case 105: // leave; the leader stays while others are in the gang, alone is asked to dissolve (103)
                if (g == null)
                    out.b(0);
                else if (r.rank == 0 && g.members.size() > 1)
                    out.b(0);
                else if (r.rank == 0) {
                    push(a, 103, new Out().b(1).b(0).toByteArray());
                    return null;
                } else {
                    g.members.remove(r);
                    r.gang = null;
                    out.b(1);
                }
                break;
            case 252: // gang info
            case 107: // gang summary
                if (g == null) {
                    out.b(0).s(NO_GANG);
                    break;
                }
                out.b(1).s(g.name).b(g.level).h(g.members.size()).i(g.funds).i(50 * g.level);
                if (type == 252) {
                    out.s(g.notice);
                    skills(out, g, null);
                }
                break;
            case 225: // the gang's skills (build screen)
                if (g == null)
                    out.b(0);
                else
                    skills(out.b(1), g, null);
                break;
            case 106: // the role's gang skills
                if (g == null)
                    out.b(0);
                else
                    skills(out.b(1).h(g.level).i(r.contribution), g, r);
                break;
            case 226: { // upgrade the gang; u8 0 asks first
                int confirmed = in.readByte(), cost = g == null ? 0 : UPGRADE_COST * g.level;
                if (g == null || r.rank > 1)
                    out.b(0).b(1).s(NO_RIGHT);
                else if (confirmed == 0)
                    out.b(0).b(0).s("Уровень " + (g.level + 1) + " стоит " + cost + " средств банды (есть " + g.funds + "). Продолжить?");
                else if (g.funds < cost)
                    out.b(0).b(1).s("Не хватает средств банды: нужно " + cost);
                else {
                    g.funds -= cost;
                    g.level++;
                    out.b(1).b(1);
                }
                break;
            }
            case 227: { // study a gang skill; u8 0 asks first
                int id = in.readInt(), confirmed = in.readByte();
                int level = g == null ? 0 : g.skills.getOrDefault(id, 0);
                if (g == null || r.rank > 1)
                    out.b(0).b(1).s(NO_RIGHT);
                else if (id < 1 || id >= SKILL_NAMES.length)
                    out.b(0).b(1).s("Нет такого навыка");
                else if (level >= g.level)
                    out.b(0).b(1).s("Навык банды не выше уровня банды (" + g.level + ")");
                else if (confirmed == 0)
                    out.b(0).b(0).s("Изучить «" + SKILL_NAMES[id] + "» за " + STUDY_COST + " средств банды (есть " + g.funds + ")?");
                else if (g.funds < STUDY_COST)
                    out.b(0).b(1).s("Не хватает средств банды: нужно " + STUDY_COST);
                else {
                    g.funds -= STUDY_COST;
                    g.skills.put(id, level + 1);
                    out.b(1).b(1);
                }
                break;
            }
            case 228: { // learn a gang skill; u8 0 asks first
                int id = in.readInt(), confirmed = in.readByte();
                in.readShort(); // the level the role has
                int gangLevel = g == null ? 0 : g.skills.getOrDefault(id, 0), own = r.skills.getOrDefault(id, 0);
                if (g == null)
                    out.b(0).b(1).s(NO_GANG);
                else if (gangLevel == 0)
                    out.b(0).b(1).s("Банда не изучила этот навык");
                else if (own >= gangLevel)
                    out.b(0).b(1).s("Навык уже на уровне банды (" + gangLevel + ")");
                else if (r.level < SKILL_LEVELS[id])
                    out.b(0).b(1).s("Нужен уровень роли " + SKILL_LEVELS[id]);
                else if (confirmed == 0)
                    out.b(0).b(0).s("Выучить «" + SKILL_NAMES[id] + "» за " + LEARN_COST + " вклада (есть " + r.contribution + ")?");
                else if (r.contribution < LEARN_COST)
                    out.b(0).b(1).s("Не хватает вклада: нужно " + LEARN_COST);
                else {
                    r.contribution -= LEARN_COST;
                    r.skills.put(id, own + 1);
                    out.b(1).b(1).l(System.currentTimeMillis()).i(r.contribution);
                }
                break;
            }
            case 254: { // notice
                in.readInt(); // band id
                String notice = readStr(in);
                if (g == null || r.rank > 1 || notice.length() > 50)
                    out.b(0);
                else {
                    g.notice = notice;
                    out.b(1);
                }
                break;
            }
            case 130: { // DETAIL of a gang skill at a level
                int id = in.readShort(), level = in.readShort();
                if (id < 1 || id >= SKILL_NAMES.length)
                    out.b(1).s("Нет сведений").i(0xFFFFFF);
                else
                    out.b(3).s(SKILL_NAMES[id]).i(0xFFFFFF).s("Уровень: " + level).i(0xFFC700)
                            .s("Необходимость Уровень:" + SKILL_LEVELS[id]).i(0xFFFFFF);
                break;
            }
            default:
                return null;
        }
        return out.toByteArray();
    }

    /** Promote (100), demote (101), remove (102), hand over (276), gang-war flag (296) of m by r: null when done, else why not. */
    private String memberAction(int type, Role r, Role m) throws IOException {
        if (m == null)
            return "Нет такого члена банды";
        if (type == 296) {
            if (r.rank > 1)
                return NO_RIGHT;
            m.warFlag ^= 1;
            return null;
        }
        if (m == r)
            return "Нельзя для самого себя";
        if (type == 276) {
            if (r.rank != 0)
                return NO_RIGHT;
            m.rank = 0;
            r.rank = 1;
            refresh(r);
        } else if (r.rank >= m.rank) {
            return NO_RIGHT; // only over a lower rank
        } else if (type == 100) {
            if (m.rank - 1 <= r.rank)
                return "Выше вашего ранга повысить нельзя";
            m.rank--;
        } else if (type == 101) {
            if (m.rank >= MEMBER_RANK)
                return "Ниже понизить нельзя";
            m.rank++;
        } else {
            m.gang.members.remove(m);
            m.gang = null;
        }
        refresh(m);
        return null;
    }

    private void join(Gang g, Role r, int rank) {
        g.members.add(r);
        r.gang = g;
        r.rank = rank;
        r.contribution = START_CONTRIBUTION;
        r.warFlag = 0;
    }

    private Gang gangNamed(String name) {
        for (Gang g : gangs)
            if (g.name.equals(name))
                return g;
        return null;
    }

    private Account owner(Role r) {
        for (Account a : accounts.values())
            if (a.roles.contains(r))
                return a;
        return null;
    }

    private Account onlineOwner(String roleName) {
        for (Account a : accounts.values())
            if (a.inWorld != null && a.inWorld.name.equals(roleName) && a.link != null)
                return a;
        return null;
    }

    /** Tells a role in the world its gang, rank and contribution (108 GANG_REFRESH). */
    private void refresh(Role r) throws IOException {
        Account a = owner(r);
        if (a != null && a.inWorld == r)
            push(a, 108, bandRefresh(new Out(), r).toByteArray());
    }

    /** i32 bandId (-1 none), str name, str symbol, u8 rank, i32 contribution. */
    private static Out bandRefresh(Out out, Role r) throws IOException {
        Gang g = r.gang;
        return g == null ? out.i(-1).s("").s("").b(0).i(0) : out.i(g.id).s(g.name).s(g.symbol).b(r.rank).i(r.contribution);
    }

    /** Skills: u8 n, n x (i32 id, str name, i16 level (the gang's, or the role's when r is given), i16 gang level, i16 cost). */
    private static void skills(Out out, Gang g, Role r) throws IOException {
        out.b(g.skills.size());
        for (Map.Entry<Integer, Integer> e : g.skills.entrySet()) {
            int id = e.getKey();
            out.i(id).s(SKILL_NAMES[id]).h(r == null ? e.getValue() : r.skills.getOrDefault(id, 0)).h(e.getValue()).h(SKILL_COSTS[id]);
        }
    }

    /** A packet to another connection (or this one, after the reply being built). */
    private static void push(Account to, int type, byte[] data) {
        if (to == null || to.link == null)
            return;
        try {
            frame(to.link, to.linkByte, to.linkInt, type, data);
        } catch (IOException e) {
            to.link = null;
        }
    }

    // ------------------------------------------------------------------ encoding

    private static String readStr(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static final class Out extends ByteArrayOutputStream {
        private final DataOutputStream data = new DataOutputStream(this);

        Out b(int v) throws IOException {
            data.writeByte(v);
            return this;
        }

        Out h(int v) throws IOException {
            data.writeShort(v);
            return this;
        }

        Out i(int v) throws IOException {
            data.writeInt(v);
            return this;
        }

        Out l(long v) throws IOException {
            data.writeLong(v);
            return this;
        }

        Out s(String v) throws IOException {
            byte[] b = v.getBytes(StandardCharsets.UTF_8);
            data.writeShort(b.length);
            data.write(b);
            return this;
        }
    }
}
