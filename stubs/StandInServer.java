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
 *  GET  (any other)    -> billing check (HttpAuthTask/AuthRedirectTask): 200, headers hRet: 1,
 *                         status: 1 and no userId/key, body "hRet=1status=1userId=1key=1" = refused
 *  POST /sms?to=<addr> -> body = the SMS text (UTF-8); printed and kept; reply "OK"
 *
 * --- Game socket (SocketClient) ---
 * Frame, both directions: i16 9253, i16 L = len(data) + 9, u8 header byte, i32 header int,
 * i16 type, data. The client writes GameConfig.menuIndex and GameConfig.frameCounter into the
 * header and stores what comes back; the stand-in echoes the header it received. It takes the
 * header int as the session key of the login reply (loadServerList stores it in frameCounter) to
 * find the account (after a guest reply, which carries no key, the guest's); otherwise the account
 * named by HELLO, then the connection's earlier one, or
 * the account of the last HTTP login/registration/guest reply.
 * Replies carry the request's type. Unknown types get no reply (an unparsed reply would break the
 * client's batch).
 * Role record (RoleListReader): i32 id, str name, u8 jobIndex 0..3, u8 gender 0|1, u8 faction,
 *   i16 level, str location, bool editable (name must be changed before entering).
 *  type | client -> server                          | server -> client
 *  20   | bool flag                                 | i8 1, u8 n (0..4), n x role  (0 fail, -1 version too low, -2 service)
 *  18   | (empty)                                   | i8 1, u8 8, 8 x role (candidate for class c, side s at 2c+s),
 *       |                                           |   u8 default faction, u8 default class  (0 fail)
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
 * Each account starts with one role flagged for rename, named "old_" + account (too long for
 * RoleNameForm's six characters, and '_' is refused), so the forced rename can be run.
 * Types GameSession defines that the stand-in does not answer yet (later issues add them to
 * gamePacket()'s switch): s->c 108 GANG_REFRESH, 110 BUTTON_BAR, 111 LIST_MENU, 112 MENU_SCREEN,
 * 113 CONFIG_FORM, 114 MESSAGE (sent only after 160); c->s 120 CHAT, 121 MAIL, 122 FRIEND_ADD, 123 BLACKLIST_ADD,
 * 124 FRIEND_LIST, 125 TEAM_INVITE, 126 AUCTION_SEARCH, 127 REGISTER, 128 ADV_PASSWORD,
 * 129 CALENDAR_SAVE, 130 DETAIL, 131 SHORT_ITEM, 132 SKILL_LEVELS, 136 INTERACT, and the gang
 * packets 96-107, 225-228, 252, 254, 276, 296 (layouts in GameSession's and GangScreen's comments,
 * gaps/session.md 4.4).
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
    }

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
    }

    /** Free start cell (3, 8) of scene 1, as its feet pixel. */
    static final int START_X = 56, START_Y = 136;
    /** The message sent after the reply of the packet being answered (114 MESSAGE), or null. */
    private String followMessage;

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
        String target = request[1];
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
                if (keyed != null) {
                    account = keyed;
                } else if (type == 2) { // HELLO
                    int userId = body.readInt();
                    Account named = accounts.get(readStr(body));
                    if (named != null && named.userId == userId)
                        account = named;
                }
                if (account == null)
                    account = lastLogin;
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
        out.writeShort(9253);
        out.writeShort(data.length + 9);
        out.writeByte(headerByte);
        out.writeInt(headerInt);
        out.writeShort(type);
        out.write(data);
        out.flush();
    }

    /** One game packet to the data of its reply (same type), or null for no reply. */
    private byte[] gamePacket(Account a, int type, DataInputStream in) throws IOException {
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
                    out.b(1).i(-1).s("").s("").b(0).i(0);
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
            // World, gang, chat, mail and the other session packets go here, each listed in the
            // protocol table above.
            default:
                System.out.println("StandInServer: game packet " + type + " not handled");
                return null;
        }
        return out.toByteArray();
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

        Out s(String v) throws IOException {
            byte[] b = v.getBytes(StandardCharsets.UTF_8);
            data.writeShort(b.length);
            data.write(b);
            return this;
        }
    }
}
