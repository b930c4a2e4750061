import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game canvas. It creates the session, runs the tick (receive, keys, repaint) every 100 ms,
 * and paints and sends keys to the current in-game screen: the role list first, then the world,
 * its menu (left soft key) and the gang panels. Server dialogs and the session's message box are
 * drawn over it and take the keys first.
 */
public class GameScreen2 extends Canvas implements Runnable {

    /** Screens of changeScreen. 9 role list, 10 world, 17 world menu, 18 world map, 30-33 gang panels. */
    static final byte ROLES = 9;
    static final byte WORLD = 10;
    static final byte MENU = 17;
    static final byte WORLD_MAP = 18;
    static final byte GANG_MEMBERS = 30;
    static final byte GANG_SKILLS = 31;
    static final byte GANG_BUILD = 32;
    static final byte GANG_CREATE = 33;
    /** The chat channel choice, the friend list of the mail form, the auction sale panel. */
    static final byte CHAT_CHANNELS = 50;
    static final byte FRIENDS = 51;
    static final byte SALE = 52;
    /** The mailbox, the screen the mail form goes back to. */
    static final byte MAILBOX = 99;

    /** Scroll line of the detail popup. */
    static int detailScroll;
    /** Movement speed in percent. */
    static int speedPercent = 100;
    /** Display mode; below 2 lifts the name row of markers by one line. */
    static byte DEFAULT_MODE = 2;

    /**
     * Menu row 0 opens the world map here. Row n above 0 reaches openMenuItem as n - 1, so "Банда"
     * is item 0 and "Выход" is item 14. Keep both in the same order.
     */
    private static final String[] MENU_ITEMS = {
        "Карта мира", "Банда", "Строительство банда", "Чат", "Команда", "Друзья", "Черный список", "Почта",
        "Поиск аукциона", "Регистрация", "Расширенный пароль", "Навыки банда", "Продажа аукциона", "Пароль события",
        "Пригласить в банду", "Выход"
    };

    /**
     * This is null between going back to the login and the next showNotify. run and paint copy it
     * to a local first.
     */
    GameSession game;
    private GameMIDlet midlet;
    /**
     * Holds one of the screen constants above; paint and handleKey switch on it.
     */
    byte current;
    ScreenManager screen;
    OptionMenu menu;
    byte pendingAction;
    byte subMode;
    boolean dirty;
    String mailTitle = "";
    String mailRecipient = "";
    String mailText = "";
    /** Animation frame, one step per tick. */
    int cursor;
    byte overlayMode;
    /**
     * Counts ticks since the last key press; handleKey resets it.
     */
    private int hintTicks;
    /**
     * -1000 means no key. These are written on the UI event thread and taken by the tick thread,
     * hence volatile. A new press replaces one the tick has not taken yet, so each tick handles at
     * most one press and one release.
     */
    private volatile int keyCode = -1000;
    private volatile int releasedKey = -1000;
    /** The world map while it is open; the arrows follow its links: up, down, left, right. */
    TileMap worldMap;
    /**
     * Indexed by -1 - key for the arrow codes -1 to -4. Key -3 gives index 2, so link 3.
     */
    private static final byte[] MAP_LINKS = { 0, 2, 3, 1 };
    /** The role's mails while the mailbox is open, the selected row's selected set to 1. */
    ItemList mailbox;

    /**
     * The session is built before the tick thread starts, so the first tick already finds it. Its
     * constructor sets current to the role list.
     */
    public GameScreen2(GameMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        game = new GameSession(this, midlet);
        new Thread(this).start();
    }

    /** Shown again after going back to the login: a new session on the server chosen there. */
    protected void showNotify() {
        // On the first show the constructor's session is still there. Only a show after
        // goToScreen(SCREEN_LOGIN) has cleared game builds a new one.
        if (game == null) {
            game = new GameSession(this, midlet);
        }
    }

    protected void keyPressed(int code) {
        keyCode = code;
    }

    protected void keyReleased(int code) {
        releasedKey = code;
    }

    /**
     * This loop never ends. Each tick handles received packets first, so a key already meets the
     * dialogs they opened. Then comes the press, then the release, so a press and release in one
     * tick leave the unit stopped, and then the scene. An exception is printed and the next tick
     * runs as usual.
     */
    public void run() {
        while (true) {
            try {
                // A key can end the session, since goToScreen clears game. The rest of this tick
                // keeps the local copy.
                GameSession session = game;
                if (session != null) {
                    session.update();
                    int key = keyCode;
                    keyCode = -1000;
                    if (key != -1000) {
                        handleKey(session, key);
                    }
                    key = releasedKey;
                    releasedKey = -1000;
                    // Letting an arrow go stops the own unit.
                    if (key != -1000 && current == WORLD && session.world != null && session.message == null) {
                        session.world.player.handleCommand(key, false);
                    }
                    tickWorld(session);
                }
                // cursor and hintTicks count even without a session.
                cursor++;
                hintTicks++;
                // serviceRepaints paints now, so each tick shows its own state before the 100 ms
                // sleep, about ten ticks a second.
                repaint();
                serviceRepaints();
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys go to the first of these: the message box, the server's menu screen, the list menu, the
     * button bar, then the current screen. The codes handled are -1 to -4 for the arrows, -5 fire,
     * -6 the left soft key and -7 the right soft key.
     */
    private void handleKey(GameSession session, int key) {
        resetHintTimer();
        if (session.message != null) {
            // In the message box, fire and the left soft key answer OK and the right one answers
            // back. Every other key is swallowed.
            if (key == -5 || key == -6) {
                session.closeMessage(true);
            } else if (key == -7) {
                session.closeMessage(false);
            }
            return;
        }
        if (session.menuActive) {
            session.menuScreen.handleKey(key);
            return;
        }
        if (session.bubbleActive) {
            session.listMenu.handleKey(key);
            return;
        }
        if (session.badgeActive) {
            session.buttonBar.handleKey(key);
            return;
        }
        switch (current) {
            case ROLES:
                if (session.roleScreen != null) {
                    session.roleScreen.handleKey(key);
                }
                break;
            case WORLD:
                ActionDispatcher world = session.world;
                // Fire first closes the oldest popup message. Only when none is left does it talk
                // to the marker nearby.
                if (key == -6) {
                    changeScreen(MENU, true);
                } else if (key == -5 && world != null && !world.popups.blocks.isEmpty()) {
                    world.popups.blocks.removeElementAt(0);
                } else if (key == -5 && session.nearMarker != null) {
                    session.talk();
                } else if (key <= -1 && key >= -4 && world != null) {
                    world.player.handleCommand(key, true);
                }
                break;
            case MENU:
                menu.handleKey(key);
                byte choice = menu.takeResult();
                // From takeResult, -1 leaves the menu open and -2 goes back to the world.
                if (choice == -2) {
                    changeScreen(WORLD, true);
                } else if (choice == 0) {
                    // Acquired here and released when the map is left with the right soft key; the
                    // two must stay paired.
                    worldMap = (TileMap) ResourceCache.acquireResource(ResourceCache.TYPE_WMP, "1", false);
                    // The player's location: the map's scene node (kind 0) whose cellX is the scene's id.
                    if (session.world != null) {
                        worldMap.selectByPos(0, session.world.getId());
                    }
                    changeScreen(WORLD_MAP, true);
                } else if (choice > 0) {
                    openMenuItem(session, choice - 1);
                }
                break;
            case WORLD_MAP:
                if (key == -7) {
                    changeScreen(WORLD, true);
                    ResourceCache.releaseResource(worldMap);
                    worldMap = null;
                } else if (key <= -1 && key >= -4) {
                    worldMap.focusObject(MAP_LINKS[-1 - key]);
                }
                break;
            case CHAT_CHANNELS: {
                menu.handleKey(key);
                byte channel = menu.takeResult();
                // Any result but -1 closes the channel list. Only a channel index (0 and up) opens
                // the chat form.
                if (channel != -1) {
                    changeScreen(WORLD, true);
                }
                if (channel >= 0) {
                    openChat(1, false, null, channel);
                }
                break;
            }
            case FRIENDS: {
                // A friend picked for the mail form: the form comes back with the draft and that recipient.
                menu.handleKey(key);
                byte friend = menu.takeResult();
                if (friend != -1) {
                    changeScreen(WORLD, true);
                    pendingAction = 0;
                }
                if (friend >= 0) {
                    // The menu's rows were copied from friends in this order, so the index is
                    // valid in it.
                    mailRecipient = (String) session.friends.elementAt(friend);
                    // Mode 8 is the mail form, the same one the mailbox's write key opens. The
                    // draft in mailTitle and mailText comes back with it.
                    InputForm mail = new InputForm(8, false, null, this, 0);
                    mail.fillFields(mailTitle, mailRecipient, mailText);
                    Display.getDisplay(midlet).setCurrent(mail);
                }
                break;
            }
            case SALE:
                // Fire prices the lot (the form fills MoneyDisplay 3 and 4), the left soft key puts it up.
                if (key == -5) {
                    Display.getDisplay(midlet).setCurrent(new InputForm("Продажа аукциона", this, 15));
                } else if (key == -6) {
                    int duration = 0;
                    // Finds the index of the chosen label. The loop stops at 2, so a label
                    // matching neither 0 nor 1 gives 2, and durationSeconds needs at least three
                    // entries.
                    while (duration < 2 && !InputForm.durationLabels[duration].equals(session.saleValues[6])) {
                        duration++;
                    }
                    // MoneyDisplay 3 is the start price and 4 the buyout, the order sellLot takes.
                    session.sellLot((int) ((MoneyDisplay) screen.getObject((byte) 3)).amount,
                            (int) ((MoneyDisplay) screen.getObject((byte) 4)).amount, InputForm.durationSeconds[duration]);
                }
                // Fire leaves the panel open. Both soft keys close it and free its widgets.
                if (key == -6 || key == -7) {
                    changeScreen(WORLD, true);
                    screen.disposeAll();
                    screen = null;
                }
                break;
            case GANG_MEMBERS:
                session.gangScreen.handleKey(key);
                break;
            case GANG_SKILLS:
            case GANG_BUILD:
                // The tree ignores keys while the detail popup is open; the popup scrolls and closes here.
                if (current == GANG_SKILLS) {
                    session.gangScreen.handleSkillKey(key);
                } else {
                    session.gangScreen.handleUpdateKey(key);
                }
                if (session.detailShown) {
                    if (key == -7) {
                        detailScroll = 0;
                        session.detailShown = false;
                    } else if (key == -2 && detailScroll < session.detailLines.size() - 1) {
                        detailScroll++;
                    } else if (key == -1 && detailScroll > 0) {
                        detailScroll--;
                    }
                }
                break;
            case GANG_CREATE:
                session.gangScreen.handleCreateKey(key);
                break;
            case MAILBOX: {
                // Up and down move the selection, fire reads the mail (and marks it read), the left soft key writes one.
                int selected = selectedMail();
                if (key == -7) {
                    changeScreen(WORLD, true);
                } else if (key == -6) {
                    openChat(8, false, null, 0);
                } else if (selected != -1 && (key == -1 || key == -2)) {
                    // The old row is cleared before the new one is set, so exactly one row stays
                    // selected.
                    mailbox.getItem(selected).selected = 0;
                    mailbox.getItem(GameUiUtils.stepListIndex(selected, mailbox.items.size(), key)).selected = 1;
                } else if (selected != -1 && key == -5) {
                    ItemRow row = mailbox.getItem(selected);
                    row.unread = false;
                    // status -1 removes the unread icon (status 4) the list gave the row.
                    row.status = -1;
                    session.showError((String) session.mailTexts.elementAt(selected));
                    // The row index is also the server's mail index, since MAIL_LIST fills the
                    // rows in reply order.
                    session.markMailRead(selected);
                }
                break;
            }
        }
    }

    /** The index of the mailbox's selected row, -1 when it is empty. */
    private int selectedMail() {
        for (int i = 0; i < mailbox.items.size(); i++) {
            if (mailbox.getItem(i).selected == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * item is the menu row minus one (see MENU_ITEMS).
     */
    private void openMenuItem(GameSession session, int item) {
        switch (item) {
            case 0:
                // bandId -1 means no gang, so the create panel opens instead of the member list.
                if (session.player.bandId == -1) {
                    changeScreen(GANG_CREATE, true);
                } else {
                    pendingAction = 75;
                    changeScreen(GANG_MEMBERS, true);
                    // The member table the member list reply fills (TableView at id 0).
                    screen = new ScreenManager();
                    // Loaded before the request, so the member list reply finds its table.
                    screen.loadFromResource("/data/ui/gangList.bin");
                    session.gangScreen.requestMemberList();
                }
                break;
            case 1:
                // The tree is loaded before the screen switch, so drawing never finds it missing.
                loadSkillTree(session.gangScreen);
                changeScreen(GANG_BUILD, true);
                session.gangScreen.requestSkillInfo();
                break;
            case 2:
                changeScreen(CHAT_CHANNELS, true);
                break;
            case 3:
                changeScreen(WORLD, true);
                openChat(3, false, null, 0);
                break;
            case 4:
                changeScreen(WORLD, true);
                openChat(5, false, null, 0);
                break;
            case 5:
                changeScreen(WORLD, true);
                openChat(6, false, null, 0);
                break;
            case 6:
                changeScreen(MAILBOX, true);
                break;
            case 7:
                changeScreen(WORLD, true);
                Display.getDisplay(midlet).setCurrent(new InputForm("Поиск аукциона", this, 9));
                break;
            case 8:
                changeScreen(WORLD, true);
                openChat(16, false, null, 0);
                break;
            case 9:
                changeScreen(WORLD, true);
                openChat(17, false, null, 0);
                break;
            case 10:
                loadSkillTree(session.gangScreen);
                changeScreen(GANG_SKILLS, true);
                session.gangScreen.requestSkillsRefresh();
                break;
            case 11:
                screen = new ScreenManager();
                screen.loadFromResource("/data/ui/auction.bin");
                // Starts at the first duration label, so an untouched panel sells with duration
                // index 0.
                session.saleValues[6] = InputForm.durationLabels[0];
                changeScreen(SALE, true);
                break;
            case 12:
                changeScreen(WORLD, true);
                session.requestCalendar();
                break;
            case 13:
                changeScreen(WORLD, true);
                openChat(4, false, null, 0);
                break;
            case 14:
                // Back to the login, which logs in again by itself, as the role list's right soft key does.
                session.goToScreen(GameSession.SCREEN_LOGIN);
                break;
        }
    }

    /** The gang skill tree for a skill screen, loaded afresh (GangScreen drops it on leaving), the cursor on its first node. */
    private static void loadSkillTree(GangScreen gang) {
        // skills maps each node's id string to its SkillNode, and first is one of those keys.
        gang.bandData = BandData.load("/data/band.bin");
        gang.selectedSkillId = gang.bandData.first;
        gang.selectedSkill = (SkillNode) gang.bandData.skills.get(gang.bandData.first);
    }

    /** The scene and its actors once loaded (a new one first gets its view and camera), the world map, the resource queues. */
    private void tickWorld(GameSession session) {
        // Runs every tick, with or without a scene, so requested resources keep arriving.
        ResourceCache.pumpQueues();
        ActionDispatcher world = session.world;
        if (world != null && world.isLoaded()) {
            // On the scene's first tick the view is set under the title bar, 176 pixels wide, and
            // the camera is put on the own unit. paint waits for tickCount above 0, so nothing is
            // drawn before this.
            if (world.tickCount == 0) {
                world.setBounds(0, GameUiUtils.boardMargin, 176, 174);
                world.player.updateCamera(world.player.posX, world.player.posY);
            }
            world.tick();
        }
        if (current == WORLD_MAP) {
            worldMap.update();
        }
    }

    /** Switches the in-game screen; 17 opens the world menu afresh. */
    public final void changeScreen(byte target, boolean reset) {
        // The menu or list is built before current changes, so a paint of the new screen always
        // finds it.
        if (target == MENU) {
            menu = new OptionMenu(MENU_ITEMS);
        } else if (target == CHAT_CHANNELS) {
            // Targets 0-5 of the chat form: private, team, gang, world, national, regional.
            String[] channels = new String[6];
            // Skips prefix 0 and takes entries 1 to 6, so chatPrefixes needs at least seven
            // entries.
            System.arraycopy(GameConfig.chatPrefixes, 1, channels, 0, 6);
            menu = new OptionMenu(channels);
        } else if (target == FRIENDS) {
            // A copy is taken now. The FRIEND_LIST reply fills friends before calling this.
            String[] names = new String[game.friends.size()];
            game.friends.copyInto(names);
            menu = new OptionMenu(names);
        } else if (target == MAILBOX) {
            // The new, empty list must be in place before the request, because the MAIL_LIST reply
            // fills display.mailbox.
            mailbox = new ItemList(this);
            game.requestMails();
        }
        current = target;
    }

    public final void setPhase(byte action) {
        pendingAction = action;
    }

    /**
     * The screen is drawn first, then the server dialogs and the message box over it. The "..."
     * box shows only while a request is out and no message is up.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        GameSession session = game;
        if (session == null) {
            return;
        }
        g.setFont(GameConfig.defaultFont);
        switch (current) {
            case ROLES:
                if (session.roleScreen != null) {
                    session.roleScreen.paint(g);
                }
                break;
            case WORLD:
            case MENU:
            case CHAT_CHANNELS:
            case FRIENDS:
                ActionDispatcher world = session.world;
                // Waits for the first tickWorld, which sets the view's bounds.
                if (world != null && world.isLoaded() && world.tickCount > 0) {
                    world.paint(g);
                }
                // player is null until a role enters the world.
                drawTitle(session.player == null ? "" : session.player.charName, g);
                GameUiUtils.drawSoftKeys("Меню", null, g);
                // The oldest message of the scene (a marker's greeting) above the soft keys; fire closes it.
                if (world != null && !world.popups.blocks.isEmpty()) {
                    TextBlock block = (TextBlock) world.popups.blocks.elementAt(0);
                    // The height comes from the line count. For example, 3 lines in a 14 px font
                    // give 52, so the frame spans y 147 to 199 and the text starts 5 px inside it.
                    int h = block.lineCount * GameConfig.fontHeight + 10;
                    GameUiUtils.drawRoundFrame(0, 199 - h, 176, h, 0, g);
                    block.paint(5, 204 - h, g, 0, block.lineCount);
                }
                // The world menu, channel list and friend list draw over the world.
                if (current != WORLD) {
                    menu.paint(g);
                }
                break;
            case SALE:
                drawTitle("Аукцион: продажа", g);
                screen.drawAll(g);
                GameUiUtils.drawTextWithShadow("Старт:", 6, 40, GameConfig.anchor, -1, 0xFFFFFF, g);
                GameUiUtils.drawTextWithShadow("Выкуп:", 6, 60, GameConfig.anchor, -1, 0xFFFFFF, g);
                GameUiUtils.drawTextWithShadow(new StringBuffer("Время: ").append(session.saleValues[6]).toString(), 6, 80,
                        GameConfig.anchor, -1, 0xFFFFFF, g);
                GameUiUtils.drawTextWithShadow("Центр: задать цену", 6, 110, GameConfig.anchor, -1, 0x9D9E96, g);
                GameUiUtils.drawSoftKeys("Продать", "Назад", g);
                break;
            case MAILBOX: {
                drawTitle("Почта", g);
                // While the list request is out (MODE_SEND), the empty text is not shown.
                if (mailbox.items.isEmpty() && session.phase != GameSession.MODE_SEND) {
                    GameUiUtils.drawTextWithShadow("Нет писем", 88, 60, Graphics.TOP | Graphics.HCENTER, -1, 0xFFFFFF, g);
                }
                // Counts the rows that fit below the title bar. With a margin of 20 and rows of 22
                // px, (196 - 20) / 22 = 8.
                int[] range = visibleRange(mailbox.items.size(), (196 - GameUiUtils.boardMargin) / mailbox.itemHeight, selectedMail());
                for (int i = range[0]; i < range[1]; i++) {
                    ItemRow row = mailbox.getItem(i);
                    row.paint(g, 0, GameUiUtils.boardMargin + 6 + (i - range[0]) * mailbox.itemHeight, row.selected == 1);
                }
                GameUiUtils.drawSoftKeys("Написать", "Назад", g);
                break;
            }
            case WORLD_MAP:
                worldMap.paintBackground(g);
                drawTitle("Карта мира", g);
                GameUiUtils.drawSoftKeys(null, "Назад", g);
                break;
            case GANG_MEMBERS:
                session.gangScreen.drawMembers(screen, menu, g);
                break;
            case GANG_SKILLS:
                session.gangScreen.drawSkills(g);
                break;
            case GANG_BUILD:
                session.gangScreen.drawUpdate(g);
                break;
            case GANG_CREATE:
                session.gangScreen.drawCreate(g);
                break;
        }
        if (session.menuActive) {
            session.menuScreen.paint(g);
        }
        if (session.bubbleActive) {
            session.listMenu.paint(g);
        }
        if (session.badgeActive) {
            session.buttonBar.paint(g);
        }
        if (session.message != null) {
            // A confirm question gets a back label. LINK_LOST is -1, so the lost-link box has one
            // too, and both answers lead to the login.
            GameUiUtils.drawMessageBox(g, session.message, "OK", session.confirmCode != 0 ? "Назад" : null);
        } else if (session.phase == GameSession.MODE_SEND) {
            drawIconBox("...", 80, 100, g, 0xFFC700);
        }
    }

    /** Back from a Form or Alert to the game. */
    public final void resumeGame() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void showAlert(String text, int millis) {
        Alert alert = new Alert("", text, null, AlertType.INFO);
        alert.setTimeout(millis);
        Display display = Display.getDisplay(midlet);
        // Display.setCurrent(Alert, Displayable) refuses an Alert as the next screen, so an alert
        // shown over an alert replaces it directly.
        if (display.getCurrent() instanceof Alert) {
            display.setCurrent(alert);
        } else {
            display.setCurrent(alert, display.getCurrent());
        }
    }

    /** Text input form; mode picks the form, target the chat channel. */
    public final void openChat(int mode, boolean returnAfter, String initial, int target) {
        Display.getDisplay(midlet).setCurrent(new InputForm(mode, returnAfter, initial, this, target));
    }

    /** Lets the item slots of a loaded form draw through this canvas. */
    final void attach(ScreenManager manager) {
        // Widget ids are the bytes 0 to 127; an empty id matches neither type.
        for (int id = 0; id < 128; id++) {
            Widget widget = manager.getObject((byte) id);
            if (widget instanceof InventoryGrid) {
                ((InventoryGrid) widget).renderer = this;
            } else if (widget instanceof HeroSprite) {
                ((HeroSprite) widget).world = this;
            }
        }
    }

    /** The skill-tree tooltip shows once the cursor has rested for half a second. */
    public final boolean isHintVisible() {
        // 5 ticks of 100 ms each.
        return hintTicks >= 5;
    }

    public final void resetHintTimer() {
        hintTicks = 0;
    }

    /** {first, endExclusive} of the visible rows, keeping the selected row in view. */
    static int[] visibleRange(int total, int visible, int selected) {
        // Example: total 10, visible 4, selected 9 gives first 7, clamped to 6 (total - visible),
        // so {6, 10}. A selected of -1 clamps to 0.
        if (total <= visible) {
            return new int[] { 0, total };
        }
        int first = selected - visible / 2;
        if (first < 0) {
            first = 0;
        }
        if (first > total - visible) {
            first = total - visible;
        }
        return new int[] { first, first + visible };
    }

    /** Vertical bar of h pixels ending at x: track and a thumb at the position pos of total. */
    static void drawScrollBar(int total, int visible, int pos, int x, int y, int h, Graphics g) {
        // Requiring total above 1 keeps (total - 1) from being zero below.
        if (total <= visible || total <= 1) {
            return;
        }
        g.setColor(0x7A654A);
        g.fillRect(x - 4, y, 4, h);
        // The thumb is sized in proportion, at least 4 px. With h 100, visible 5 and total 20 it
        // is 25 px, and pos 19 puts it at y + 75, the bottom.
        int thumb = h * visible / total;
        if (thumb < 4) {
            thumb = 4;
        }
        g.setColor(0xF9DF00);
        g.fillRect(x - 3, y + (h - thumb) * pos / (total - 1), 2, thumb);
    }

    /** A frame with its title centred in the top edge. */
    static void drawFrame(String title, Graphics g, int x, int y, int w, int h) {
        GameUiUtils.drawRoundFrame(x, y, w, h, 0, g);
        GameUiUtils.drawTextWithShadow(title, x + w / 2, y + 5, Graphics.TOP | Graphics.HCENTER, -1, 0xFFC700, g);
    }

    /** The page title bar at the top of the screen. */
    static void drawTitle(String title, Graphics g) {
        GameUiUtils.drawFramedPanel(0, 0, 176, GameUiUtils.boardMargin, 0x2B2825, g);
        GameUiUtils.drawTextWithShadow(title, 88, 5, Graphics.TOP | Graphics.HCENTER, -1, 0xFFC700, g);
    }

    /** A small boxed label, as the tooltip of a cell. */
    static void drawIconBox(String text, int x, int y, Graphics g, int colour) {
        if (text == null) {
            return;
        }
        int w = GameConfig.defaultFont.stringWidth(text) + 6;
        g.setColor(0x121212);
        g.fillRect(x, y, w, GameConfig.fontHeight + 4);
        g.setColor(colour);
        g.drawRect(x, y, w, GameConfig.fontHeight + 4);
        g.drawString(text, x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    /** The blinking "0" hint: key 0 opens the details of the selected row. */
    static void drawCursor(int frame, Graphics g) {
        // Shown for 3 ticks, hidden for 3.
        if (frame % 6 < 3) {
            drawIconBox("0", 82, 190, g, 0xFFC700);
        }
    }

    /** A colour mark of the palette entry idx. */
    static void drawColorIndex(int x, int y, byte idx, Graphics g) {
        // idx must lie within the palette; a negative byte throws.
        g.setColor(GameConfig.colorPalette[idx]);
        g.fillRect(x, y, 4, 4);
    }

    /** Rows of a two-column table, the selected one highlighted, with an icon when one is loaded. */
    public final void drawImageRows(Graphics g, short x, short y, byte selected, byte rows, boolean highlight,
            String[][] table, Object unused, int columnX, short[] iconIds) {
        // Each row needs two columns. iconIds, when given, has one entry per row, with -1 for
        // none.
        int[] range = visibleRange(table.length, rows, selected);
        for (int i = range[0]; i < range[1]; i++) {
            int rowY = y + (i - range[0]) * GameConfig.fontHeight;
            if (highlight && i == selected) {
                g.setColor(0x7A654A);
                g.fillRect(x + 4, rowY, 164, GameConfig.fontHeight);
            }
            GameUiUtils.drawTextWithShadow(table[i][0], x + 10, rowY, GameConfig.anchor, -1, 0xFFFFFF, g);
            GameUiUtils.drawTextWithShadow(table[i][1], x + columnX, rowY, GameConfig.anchor, -1, 0xFFC700, g);
            Image icon;
            // Icons are looked up in the session's attributes by the id written in decimal.
            if (iconIds != null && iconIds[i] != -1 && (icon = (Image) game.attributes.get(String.valueOf(iconIds[i]))) != null) {
                g.drawImage(icon, x + columnX - 2, rowY, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /** The detail popup: coloured lines from line scroll, the value below them. */
    public final void drawDetails(short x, short y, short w, short h, Vector lines, Graphics g, Vector colours,
            int scroll, int value, boolean softKeys) {
        // Counts the rows that fit in h less 60 px. The box holds them plus two lines and 20 px,
        // centred in h. For example, h 200, a 14 px font and 4 lines left from scroll give 10 rows
        // and a box of (4 + 2) * 14 + 20 = 104. colours needs one entry per line, which
        // addColoredLine keeps.
        int rows = (h - 60) / GameConfig.fontHeight;
        int boxH = (Math.min(rows, lines.size() - scroll) + 2) * GameConfig.fontHeight + 20;
        int boxY = y + (h - boxH) / 2;
        GameUiUtils.drawRoundFrame(x + 8, boxY, w - 16, boxH, 0, g);
        for (int i = scroll; i < lines.size() && i - scroll < rows; i++) {
            GameUiUtils.drawTextWithShadow((String) lines.elementAt(i), x + 16, boxY + 10 + (i - scroll) * GameConfig.fontHeight,
                    GameConfig.anchor, -1, ((Integer) colours.elementAt(i)).intValue(), g);
        }
        GameUiUtils.drawTextWithShadow(String.valueOf(value), x + 16, boxY + boxH - 10 - GameConfig.fontHeight,
                GameConfig.anchor, -1, 0xFFC700, g);
        drawScrollBar(lines.size(), rows, scroll, x + w - 10, boxY + 10, boxH - 20, g);
        if (softKeys) {
            GameUiUtils.drawSoftKeys(null, "Назад", g);
        }
    }

    /**
     * The gang skill tree: links to the neighbours, then each node, lit when learned (in cells),
     * grey when its level is above maxLevel, framed when selected.
     */
    public final void drawSkillTree(Graphics g, BandData data, Hashtable cells, String selectedId, short maxLevel) {
        if (data == null) {
            return;
        }
        // Two passes, so every link lies under the nodes. A node is a 16 px square on a 20 px grid
        // at (x*20+18, y*20+50), and links run centre to centre (+8).
        Enumeration keys = data.skills.keys();
        while (keys.hasMoreElements()) {
            String id = (String) keys.nextElement();
            SkillNode node = (SkillNode) data.skills.get(id);
            int nx = node.x * 20 + 18;
            int ny = node.y * 20 + 50;
            g.setColor(0x7A654A);
            for (int d = 1; d <= 2; d++) {
                // slots 1 and 2 hold neighbour ids, -1 for none. A neighbour missing from skills
                // draws no link.
                SkillNode next = (SkillNode) data.skills.get(String.valueOf(node.slots[d]));
                if (node.slots[d] != -1 && next != null) {
                    g.drawLine(nx + 8, ny + 8, next.x * 20 + 26, next.y * 20 + 58);
                }
            }
        }
        keys = data.skills.keys();
        while (keys.hasMoreElements()) {
            String id = (String) keys.nextElement();
            SkillNode node = (SkillNode) data.skills.get(id);
            int nx = node.x * 20 + 18;
            int ny = node.y * 20 + 50;
            Image icon = (Image) game.attributes.get(id);
            // Being above maxLevel wins over being learned.
            g.setColor(node.level > maxLevel ? 0x555555 : (cells != null && cells.get(id) != null ? 0xFFC700 : 0x9D9E96));
            g.fillRect(nx, ny, 16, 16);
            if (icon != null) {
                g.drawImage(icon, nx, ny, Graphics.TOP | Graphics.LEFT);
            }
            if (id.equals(selectedId)) {
                g.setColor(0xFFFFFF);
                // A 17 x 17 outline, one pixel outside the 16 px square.
                g.drawRect(nx - 1, ny - 1, 17, 17);
            }
        }
    }

    /** An item in its cell: its icon when loaded, otherwise its name's first letter. */
    public final void drawItem(int x, int y, Graphics g, Skill item) {
        if (item == null) {
            return;
        }
        Image icon = (Image) game.attributes.get(String.valueOf(item.id));
        if (icon != null) {
            g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (item.name != null && item.name.length() > 0) {
            g.setColor(0xFFFFFF);
            g.drawString(item.name.substring(0, 1), x + 2, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawEmptyCell(int x, int y, Graphics g) {
        // 14 px inside a 16 px cell.
        g.setColor(0x353734);
        g.fillRect(x + 1, y + 1, 14, 14);
        g.setColor(0x9D9E96);
        g.drawRect(x + 1, y + 1, 14, 14);
    }

    /** A cell that cannot hold an item. */
    public final void drawFilledCell(int x, int y, Graphics g) {
        g.setColor(0x121212);
        g.fillRect(x + 1, y + 1, 14, 14);
        g.setColor(0x353734);
        g.drawRect(x + 1, y + 1, 14, 14);
    }

    /** The selected item's name beside its cell. */
    public final void drawItemFrame(Skill item, int x, int y, Graphics g) {
        if (item != null) {
            drawIconBox(item.name, x, y, g, 0xFFC700);
        }
    }
}
