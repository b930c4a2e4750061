/*
 * Runs the character-selection flow of a MIDP game. It covers a four-slot list of the account's
 * roles, a creation wizard (class, then side, then name and faction), a typed delete confirmation,
 * and the waiting and result screens between requests. handleKey and paint both branch on the byte
 * screen (7 list, 8 creation, 9 waiting/result, 11 message, 12 typed confirm) and on sub-modes;
 * setScreen switches screens and zeroes status. Requests go out through the shared writer and
 * connection as types 16, 18, 20 and 22. handleResponse reads each reply from reader, fills roles
 * or slots and sets status, and the next paint or key press on screen 9 turns that status into a
 * message or a screen change. Entering the game copies the chosen role into GameConfig.roleParams
 * and hands control back to the host through resetState.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * One instance holds all the state of the role screens, and handleKey and paint read the same
 * fields. A mode or status changed by one is therefore what the next call of the other acts on.
 */
public final class RoleScreen implements InputHandler {

    /**
     * Result of the last request: 0 while waiting, and afterwards a code set by handleResponse
     * whose meaning depends on prevScreen. It is volatile, so a write made on another thread is
     * visible to the next paint or handleKey.
     */
    private volatile int status;
    private Graphics graphics;
    private OptionMenu menu;
    /**
     * Last key code passed to handleKey; -1000 marks that no key has arrived yet.
     */
    private volatile int keyCode = -1000;
    /**
     * Counts paint calls from 0 to 10 and wraps. The caret in drawHint is drawn only when it
     * equals 2, so it blinks on one frame in eleven.
     */
    private byte frameCounter = 0;
    
    /**
     * Creation form values as strings: [0] faction index, [1] side index (0 left, otherwise
     * right), [2] typed role name. The create request parses [0] and [1] with Byte.parseByte, so
     * they must always hold numeric text.
     */
    public String[] values;
    /**
     * Labels of the two rows of the name/faction form; its length bounds cursor on that form.
     */
    private String[] fieldLabels;
    private Vector pendingList;

    /**
     * Incremented on each successful create and decremented on each delete.
     */
    private int roleCount;

    /**
     * Current screen code: 7 role list, 8 creation, 9 waiting/result, 11 message box, 12 typed
     * delete confirmation.
     */
    private byte screen;
    /**
     * Screen that led to the current one. Screens 9, 11 and 12 use it to decide which messages
     * apply and where OK or back returns.
     */
    private byte prevScreen;

    /**
     * Row of the name/faction form under the cursor. onTextInput also uses it to choose the
     * GameConfig.fieldValues entry to fill.
     */
    private int cursor;
    /**
     * Faction index on the name form, stepped with wrap over 3 values and copied into values[0] by
     * paint.
     */
    private int choice;
    /**
     * Side chosen when the side step was confirmed (0 left, 1 right). paint uses it to show the
     * matching portrait on the name form.
     */
    private int savedChoice;
    private DataBuffer reader;
    private DataBuffer writer;
    private SocketClient connection;
    GameSession host;
    /**
     * Creation candidates from the type 18 reply, two per class: slots[2*c] is the left and
     * slots[2*c+1] the right figure of class c. It stays null until that reply succeeds.
     */
    private RoleEntry[] slots;
    /**
     * Set to 1 when the typed confirmation is wrong. drawHint then shows a warning banner for a
     * few frames and resets it to 0.
     */
    private int hintState;
    /**
     * Id of the role chosen for deletion, kept while the user types the confirmation.
     */
    private int roleId;
    /**
     * Cleared just before the midlet quits, so paint stops drawing.
     */
    private boolean visible;
    private String message;
    private int offsetX;
    /**
     * Creation step: 0 picks class and side, 1 shows the name/faction form.
     */
    private byte subState;
    /**
     * Class index 0..3 of the highlighted creation icon; it selects the pair of entries in slots.
     */
    private byte selectedIcon;
    /**
     * Candidate pair of the class confirmed at the side step. After a successful create reply, one
     * of them becomes the new role and the other is released.
     */
    private RoleEntry leftRole;
    private RoleEntry rightRole;
    /**
     * Within creation step 0: 0 picks the class, 1 picks the side between the two figures.
     */
    private byte editMode;
    /**
     * Highlighted side in editMode 1, toggled between 0 and 1.
     */
    private byte sideIndex;
    /**
     * One description per class, shown under the icons and indexed by selectedIcon.
     */
    private String[] descriptions;
    /**
     * Vertical text offset in pixels for the description or story box, 0 or negative. Up and down
     * keys change it in steps of 5.
     */
    private int scrollY;
    /**
     * Line count of the last text drawn by drawTextBox. handleKey uses it to limit scrolling, so
     * the limit reflects the most recent paint.
     */
    private int lineCount;
    /**
     * Cycles 0..9 on each paint of the name form; animTick / 5 * 3 makes the faction arrows jump 3
     * pixels every five frames.
     */
    private byte animTick;
    private static String title = "\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0435\u0439";
    /**
     * Role list. After a successful list reply it always holds exactly four entries, with null for
     * an empty slot.
     */
    private Vector roles;
    /**
     * Index of the highlighted list row, 0..3.
     */
    private byte selectedIndex;
    /**
     * State of the list screen: 0 browsing, 1 action menu open, 2 and 3 a message box painted over
     * the menu.
     */
    private byte mode;
    private String[] headers;
    /**
     * Menu shown for a role that is not editable: enter, delete, create.
     */
    private String[] roleActions;
    /**
     * Menu shown for an editable role. Its first entry is rename, so enter, delete and create sit
     * one index later than in roleActions.
     */
    private String[] renameActions;
    /**
     * Set after any successful create reply and never cleared in this class.
     */
    static boolean created;
    /**
     * Frames the wrong-input banner has been shown; it resets at 8.
     */
    private byte hintTicks;
    /**
     * Text typed on the delete confirmation screen, delivered through onTextInput.
     */
    private String inputText;
    /**
     * Instruction text wrapped into the top of the delete confirmation box.
     */
    private String errorText;
    /**
     * Last name-entry form shown; a new one replaces it each time.
     */
    private RoleNameForm textBox;
    /**
     * Created on the first showAlert call and reused afterwards.
     */
    private Alert alert;

    /**
     * Starts on the waiting screen (9 from 9) with the list empty. It borrows the host's
     * connection and its shared reader and output buffers, so any request written here uses the
     * same buffer as the host.
     */
    public RoleScreen(GameSession host) {
        values = new String[] {
            "0", "0", ""
        };
        fieldLabels = new String[] {
            "\u0418\u043c\u044f", "\u041d\u0430\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439"
        };
        // Not filled in this class; the list reply only empties it.
        pendingList = new Vector<>(3);
        roleCount = 0;
        screen = (byte) 9;
        prevScreen = (byte) 9;
        cursor = 0;
        choice = 0;
        savedChoice = 0;
        hintState = 0;
        roleId = 0;
        visible = true;
        message = "";
        offsetX = 20;
        subState = 0;
        selectedIcon = 0;
        editMode = 0;
        sideIndex = 0;
        descriptions = new String[] {
            "\u041b\u044e\u043a\u0441 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u0431\u043b\u0438\u0436\u043d\u0438\u0439 \u0431\u043e\u0439 \u043e\u0440\u0438\u0435\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u044b\u0445 \u0440\u0430\u0431\u043e\u0447\u0438\u0445 \u043c\u0435\u0441\u0442. \u041e\u043d\u0438 \u0431\u044b\u043b\u0438 \u043e\u0434\u0435\u0442\u044b \u0432 \u0442\u044f\u0436\u0435\u043b\u0443\u044e, \u0432\u043b\u0430\u0434\u0435\u044e\u0442 \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u0432\u0438\u0434\u044b \u043e\u0440\u0443\u0436\u0438\u044f \u0438 \u0442\u0430\u043a\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0445 \u043d\u0430\u0432\u044b\u043a\u043e\u0432, \u0432\u043b\u0430\u0434\u0435\u043d\u0438\u044f \u0438 \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u0441\u0432\u044f\u0437\u0430\u043d\u043d\u044b\u0435 \u0441 \u0431\u043e\u0435\u0432\u044b\u043c\u0438 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f\u043c\u0438 \u0441\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0445 \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u043e\u0441\u0442\u0435\u0439. \u041b\u044e\u043a\u0441 \u0431\u043e\u0440\u0435\u0442\u0441\u044f \u0433\u0438\u0433\u0438\u0435\u043d\u044b",
            "\u041a\u0432\u0430\u043b\u0438\u0444\u0438\u0446\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f \u0432 \u0430\u0442\u0430\u043a\u0443 \u0438\u0437 \u0443\u0431\u0438\u0439\u0446 \u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f \u043d\u0430\u0438\u0431\u043e\u043b\u0435\u0435 ADEPT \u043d\u0430 \u0431\u043e\u0440\u044c\u0431\u0443 \u0441 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435\u043c \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0445 \u044f\u0434\u043e\u0432, \u0430 \u0437\u0430\u0442\u0435\u043c \u0431\u043e\u0440\u044c\u0431\u0430 \u0441 \u0443\u0431\u0438\u0439\u0446\u0430\u043c\u0438 \u0438\u043c\u0435\u044e\u0442 \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u043e\u043f\u044b\u0442 \u043f\u043e\u0437\u0432\u043e\u043b\u044f\u0435\u0442 \u0438\u043c \u043a\u0430\u0436\u0434\u044b\u0439 \u0431\u043e\u0439 \u0431\u0435\u0437 \u043d\u0435\u0433\u0430\u0442\u0438\u0432\u043d\u044b\u0445.",
            "\u041e\u0434\u0435\u0442\u044b\u0435 \u0432 \u043e\u0434\u0435\u0436\u0434\u0430\u0445 \u0432\u044b\u0437\u043e\u0432\u0430 \u043c\u0430\u0441\u0442\u0435\u0440\u0430 \u0420\u044d\u044f, \u043f\u0440\u0438\u0437\u044b\u0432 \u0432 \u043b\u044e\u0431\u043e\u0435 \u0432\u0440\u0435\u043c\u044f \u0438\u0437 \u0432\u043e\u0437\u0434\u0443\u0445\u0430, \u0433\u0440\u043e\u043c \u0438 \u043c\u043e\u043b\u043d\u0438\u0438 \u043d\u0430 \u0440\u0430\u0431\u043e\u0442\u0443 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0435 \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u0438\u043a\u0430 \u0438 \u0432\u044b\u0441\u043e\u043a\u0438\u0439 \u0443\u0449\u0435\u0440\u0431 \u0441\u043e\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u0442 \u0432\u044b\u0437\u043e\u0432\u0430 \u041b\u0435\u0439 \u0413\u0430\u043e \u0432\u0441\u043f\u044b\u0448\u043a\u0430 \u043c\u0430\u0441\u0442\u0435\u0440\u043e\u0432 Xianjie \u0442\u0430\u043a\u0436\u0435 \u0441\u0442\u0430\u043b \u0448\u0438\u0440\u043e\u043a\u043e \u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439.",
            "\u0411\u0435\u0441\u0441\u0442\u0440\u0430\u0448\u043d\u044b\u0439 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043e\u0434\u0435\u0440\u0436\u0438\u043c\u044b\u043c \u043c\u0435\u0447 Xiuxian \u0445\u0438\u0440\u0443\u0440\u0433\u0438\u0438 Feijian, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0441\u0430\u043c \u043f\u043e \u0441\u0435\u0431\u0435 \u043e\u0447\u0435\u043d\u044c \u0432\u044b\u0441\u043e\u043a\u0438\u0439 \u0444\u0438\u0437\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0443\u0449\u0435\u0440\u0431, \u043d\u043e, \u043f\u043e\u0441\u043a\u043e\u043b\u044c\u043a\u0443 \u0432\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u041d\u0435\u0431\u0435\u0441\u043d\u044b\u0439 \u041c\u0430\u0441\u0442\u0435\u0440 \u0434\u0430\u043e\u0441\u0438\u0437\u043c\u0430 \u0441\u0430\u043c\u0430 \u0441\u0442\u0430\u043b\u0430 \u0435\u0449\u0435 \u0431\u043e\u043b\u0435\u0435 \u0442\u0435\u0440\u0440\u043e\u0440\u0430. \u0427\u0435\u043b\u043e\u0432\u0435\u043a \u043c\u0435\u0447\u0430 \u0435\u0434\u0438\u043d\u0441\u0442\u0432\u043e, \u043f\u043e\u0434\u0440\u0430\u0436\u0430\u043d\u0438\u0435 \u043f\u0440\u0438\u0440\u043e\u0434\u0435."
        };
        animTick = 0;
        roles = new Vector<>();
        selectedIndex = 0;
        mode = 0;
        headers = new String[] {         /* Имя       Уровень     Национальный */
            "\u0418\u043c\u044f", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c", "\u041d\u0430\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439" 
        };
        roleActions = new String[] {      /* Войти в игру Удалить роли Создание роли */
            "\u0412\u043e\u0439\u0442\u0438 \u0432 \u0438\u0433\u0440\u0443", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u043e\u043b\u0438", "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u043e\u043b\u0438"
        };
        renameActions = new String[] {     /* Изменить имя  Войти в игру  Удалить роли Создание роли */
            "\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0438\u043c\u044f", "\u0412\u043e\u0439\u0442\u0438 \u0432 \u0438\u0433\u0440\u0443", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u043e\u043b\u0438", "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u043e\u043b\u0438"
        };
        hintTicks = 0;
        inputText = "";
        errorText = "";
        textBox = null;
        alert = null;
        // The network objects must come from host before any request is sent. requestCreate,
        // requestDelete and sendRoleRequest use them without a null check.
        this.host = host;
        connection = host.connection;
        reader = host.reader;
        writer = host.outBuffer;
    }

    /**
     * Leaves the role screens to enter the game. It releases every role and every creation
     * candidate, empties the list, and clears shared loading images and the host's player. Then it
     * asks the host for screen 16 or 21 depending on GameConfig.initialized and reloads the job
     * icon. Callers must fill GameConfig.roleParams first, because this discards the RoleEntry
     * objects the values came from.
     */
    private void resetState() {
        byte index = 0;
        RoleEntry entry = null;

        // Each non-null entry is released before removeAllElements drops the references, so their
        // resources are freed rather than just dropped.
        while (index < roles.size()) {
            if ((entry = (RoleEntry) roles.elementAt(index)) != null) {
                entry.release();
            }
            index++;
        }

        roles.removeAllElements();

        if (slots != null) {
            for (index = 0; index < slots.length; index++) {
                if (slots[index] != null) {
                    slots[index].release();
                }
                slots[index] = null;
            }
        }

        slots = null;
        // exitGame is called before the screen switch, so the host has left its current game state
        // before goToScreen runs.
        host.exitGame();
        GameUiUtils.loadingImage1 = null;
        GameUiUtils.loadingImage2 = null;
        host.player = null;

        if (!GameConfig.initialized) {
            host.goToScreen((byte) 16);
        } else {
            host.goToScreen((byte) 21);
        }

        GameConfig.loadJobIcon(false);
    }

    /**
     * Switches to targetScreen and records fromScreen as the way back. It also clears cursor, the
     * shared loading progress and status, which makes screen 9 show the loading view until a reply
     * sets status again. Because status is zeroed here, handlers that read a reply must call this
     * before they set status.
     */
    public final void setScreen(byte targetScreen, byte fromScreen) {
        screen = targetScreen;
        prevScreen = fromScreen;
        cursor = 0;
        GameUiUtils.loadingProgress = 0;
        status = 0;

        switch (targetScreen) {
            // Leaving for the list drops the creation candidates, except the two figures of the
            // confirmed pair. One of those may now be stored in roles as the newly created role,
            // so releasing it would free a role still in use.
            case 7:
                if (slots != null) {
                    for (byte index = 0; index < slots.length; index++) {
                        if (slots[index] != null && slots[index] != leftRole && slots[index] != rightRole) {
                            slots[index].release();
                        }
                        slots[index] = null;
                    }
                    slots = null;
                }
                break;
            case 8:
                // Coming back to the name form puts the cursor on the faction row (1).
                if (subState == 1) {
                    cursor = 1;
                    return;
                }
                break;
            case 9:
                // Restarting the frame counter makes the loading animation and caret start from
                // the same phase each time.
                frameCounter = 0;
                return;
            case 12:
                // The delete prompt reuses the session's text-input machinery. active and
                // handler route the typed text back through onTextInput.
                GameMIDlet.session.active = true;
                GameMIDlet.session.handler = this;
                GameMIDlet.session.setText(inputText);
                GameMIDlet.session.setMode(6);
                return;
        }
    }

    /**
     * Handles a key code for the current screen; mode, subState and editMode pick the behaviour
     * within a screen. OK is -6 or -5 and back is -7 throughout. -1/-2 move up and down, and -3/-4
     * move left and right where used. Screen 12 also passes every key to the session's text input
     * after its own handling.
     */
    public final void handleKey(int action) {
        keyCode = action;

        switch (screen) {
            case 7: /* '\007' */
                if (mode == 0) {
                    switch (action) {
                        // Back on the list leaves for screen -11 and turns on
                        // GameConfig.debugMode, but only while GameConfig.initialized is false;
                        // otherwise back does nothing here.
                        case -7:
                            if (!GameConfig.initialized) {
                                host.goToScreen((byte) -11);
                                GameConfig.debugMode = true;
                            }
                            break;
                        case -6:
                        case -5:
                            RoleEntry entry;
                            // OK on a filled slot opens the action menu that matches the role's
                            // editable flag. On an empty slot, and only while not initialized, it
                            // asks the server for creation candidates and waits with 8 as the
                            // return screen, so a successful status lands on creation.
                            if ((entry = (RoleEntry) roles.elementAt(selectedIndex)) != null) {
                                if (entry.editable) {
                                    menu = new OptionMenu(renameActions);
                                } else {
                                    menu = new OptionMenu(roleActions);
                                }
                                mode = 1;
                            } else if (!GameConfig.initialized) {
                                requestCreate();
                                setScreen((byte) 9, (byte) 8);
                            }
                            break;
                        case -2:
                        case -1:
                            // Up and down step selectedIndex over the four slots using
                            // GameUiUtils.stepListIndex.
                            selectedIndex = (byte) GameUiUtils.stepListIndex(selectedIndex, 4, action);
                            break;
                    }
                } else {
                    if (mode == 1) {
                        RoleEntry item;
                        int curIndex;
                        RoleEntry entry;
                        byte selection;

                        curIndex = selectedIndex;
                        item = (RoleEntry) roles.elementAt(curIndex);
                        // The menu consumes the key first; takeResult then gives -1 for no choice
                        // yet, -2 for cancel, or the chosen index. Indexes differ between the two
                        // menus, hence the split on item.editable.
                        menu.handleKey(action);

                        if ((selection = menu.takeResult()) != -1) {
                            if (selection == -2) {
                                menu = null;
                                mode = 0;
                            } else if (item.editable) {
                                if (selection == 0) {
                                    // Rename opens the name form in its rename setting; the reply
                                    // arrives as type 303.
                                    showTextBox(null, true);
                                } else if (selection == 1) {
                                    // Entering the game with an editable role does not proceed.
                                    // Mode 3 paints a message box over the menu until OK or back
                                    // returns to mode 1.
                                    mode = 3;
                                } else if (selection == 2) {
                                    if (item != null) {
                                        // Delete: remember the role id, reset the session's text
                                        // input and open the typed confirmation screen with 7 as
                                        // the return screen. errorText is set after setScreen, and
                                        // the screen reads it only when painting.
                                        roleId = item.id;
                                        GameMIDlet.session.clearInput();
                                        resetMidletState();
                                        inputText = "";
                                        setScreen((byte) 12, (byte) 7);
                                        errorText = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u043e\u043b\u044c \u043d\u0435 \u0441\u043c\u043e\u0433\u0443\u0442 \u043d\u0430\u0439\u0442\u0438, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 delete \u0441\u043d\u043e\u0432\u0430 \u0434\u043b\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f.";
                                    }
                                } else if (selection == 3) {
                                    // Create looks for the first empty slot. If all four are
                                    // taken, this editable-role branch changes nothing and the
                                    // menu stays open.
                                    for (int slot = 0; slot < roles.size(); slot++) {
                                        if ((entry = (RoleEntry) roles.elementAt(slot)) == null) {
                                            requestCreate();
                                            setScreen((byte) 8, (byte) 7);
                                            // Random starting class: nextInt() % 4 lies in -3..3
                                            // and the sign is dropped, e.g. -7 % 4 = -3 gives icon
                                            // 3, 6 % 4 = 2 gives 2.
                                            int rnd = GameConfig.random.nextInt() % 4;
                                            selectedIcon = (byte) (rnd > 0 ? rnd : -rnd);
                                            values[2] = "";
                                            subState = 0;
                                            return;
                                        }
                                    }
                                }
                            } else if (selection == 0) {
                                if (item != null) {
                                    // Enter game: copy id, name, job, gender, faction and level as
                                    // strings into GameConfig.roleParams before resetState
                                    // releases the role objects.
                                    GameConfig.roleParams[GameConfig.paramId] = Integer.toString(item.id);
                                    GameConfig.roleParams[GameConfig.paramName] = item.name;
                                    GameConfig.roleParams[GameConfig.paramJob] = String.valueOf(item.jobIndex);
                                    GameConfig.roleParams[GameConfig.paramGender] = String.valueOf(item.gender);
                                    GameConfig.roleParams[GameConfig.paramFaction] = String.valueOf(item.faction);
                                    GameConfig.roleParams[GameConfig.paramLevel] = String.valueOf(item.level);
                                    mode = 0;
                                    resetState();
                                }
                            } else if (selection == 1 && !GameConfig.initialized) {
                                if (item != null) {
                                    roleId = item.id;
                                    GameMIDlet.session.clearInput();
                                    resetMidletState();
                                    inputText = "";
                                    setScreen((byte) 12, (byte) 7);
                                    errorText = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u043e\u043b\u044c \u043d\u0435 \u0441\u043c\u043e\u0433\u0443\u0442 \u043d\u0430\u0439\u0442\u0438, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 delete \u0441\u043d\u043e\u0432\u0430 \u0434\u043b\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f.";
                                }
                            } else if (selection == 2 && !GameConfig.initialized) {
                                // Create for a non-editable role follows the editable branch, but
                                // when no slot is empty it falls through to mode 2, which shows
                                // the full-list message.
                                for (int slot = 0; slot < roles.size(); slot++) {
                                    if ((entry = (RoleEntry) roles.elementAt(slot)) == null) {
                                        requestCreate();
                                        setScreen((byte) 8, (byte) 7);
                                        int rnd = GameConfig.random.nextInt() % 4;
                                        selectedIcon = (byte) (rnd > 0 ? rnd : -rnd);
                                        values[2] = "";
                                        subState = 0;
                                        return;
                                    }
                                }
                                mode = 2;
                            }
                        }

                        if (menu != null) {
                            // Clearing the result after each key keeps the same choice from being
                            // handled again on the next key.
                            menu.clearResult();
                        }
                    } else if (mode == 2) {
                        // Modes 2 and 3 only show a message; OK or back returns to the open menu.
                        if (action == -6 || action == -5 || action == -7) {
                            mode = 1;
                        }
                    } else if (mode == 3 && (action == -6 || action == -5 || action == -7)) {
                        mode = 1;
                    }
                }
                break;
            case 8: /* '\b' */
                // Screen 8 shows nothing to choose until the candidate reply sets slots.
                if (slots == null) {
                    // No candidates: still asked for, or refused (status 2), whose OK or back
                    // returns to the list.
                    if (status == 2 && (action == -6 || action == -5 || action == -7)) {
                        setScreen((byte) 7, (byte) 8);
                    }
                } else if (subState == 0) {
                    if (editMode == 0) {
                        switch (action) {
                            case -7:
                                // Back from class picking resets the scroll and returns to the
                                // list; setScreen(7) also releases the candidates.
                                scrollY = 0;
                                setScreen((byte) 7, (byte) 8);
                                break;
                            case -6:
                            case -5:
                                scrollY = 0;
                                // Confirming a class moves to side selection and clears any name
                                // typed earlier.
                                editMode = 1;
                                values[2] = "";
                                break;
                            case -4:
                            case -3:
                                scrollY = 0;
                                // Left and right wrap the class icon over 0..3, and scrollY
                                // restarts for the new description.
                                selectedIcon = (byte) GameUiUtils.stepIndexWrapped(selectedIcon, 4, action);
                                break;
                            case -2:
                                // Scroll stops once the text has moved up by all but three lines.
                                // With 7 lines and a font height of 12 the limit is -48: from -45
                                // one more step reaches -50, and further presses do nothing.
                                if (scrollY > -(lineCount - 3) * GameConfig.fontHeight) {
                                    scrollY -= 5;
                                }
                                break;
                            case -1:
                                if (scrollY < 0) {
                                    scrollY += 5;
                                }
                                break;
                        }
                    } else if (editMode == 1) {
                        switch (action) {
                            case -7:
                                editMode = 0;
                                break;
                            case -6:
                            case -5:
                                // Confirming a side fixes the candidate pair for that class and
                                // switches to the name form. The side goes both into savedChoice
                                // for painting and into values[1] for the request.
                                leftRole = slots[selectedIcon << 1];
                                rightRole = slots[(selectedIcon << 1) + 1];
                                subState = 1;
                                editMode = 0;
                                savedChoice = sideIndex;
                                values[1] = String.valueOf(sideIndex);
                                break;
                            case -4:
                            case -3:
                                // Left and right toggle between the two figures.
                                sideIndex = (byte) (sideIndex == 0 ? 1 : 0);
                                break;
                            case -2:
                                if (scrollY > -(lineCount - 3) * GameConfig.fontHeight) {
                                    scrollY -= 5;
                                }
                                break;
                            case -1:
                                if (scrollY < 0) {
                                    scrollY += 5;
                                }
                                break;
                        }
                    }
                } else if (subState == 1) {
                    switch (action) {
                        case -7:
                            subState = 0;
                            scrollY = 0;
                            break;
                        case -6:
                        case -5:
                            // With a name entered, OK builds the create request in the shared
                            // writer: an int parsed from GameConfig.fieldValues[2], the name, the
                            // chosen figure's job index, then side and faction as bytes. It sends
                            // it as type 16 and waits with 8 as the return screen. Both values[0]
                            // and values[1] must parse as bytes or parseByte throws.
                            if (!values[2].equals("")) {
                                status = 0;
                                writer.rewind();
                                writer.writeInt(Integer.parseInt(GameConfig.fieldValues[2]));
                                writer.writeString(values[2]);
                                // A side of 0 sends the left figure's job. Otherwise the right
                                // figure's job is sent only when the side equals
                                // GameConfig.stateOn, and no job int is written at all for any
                                // other value.
                                if (Byte.parseByte(values[1]) == 0) {
                                    writer.writeInt(leftRole.jobIndex);
                                } else if (Byte.parseByte(values[1]) == GameConfig.stateOn) {
                                    writer.writeInt(rightRole.jobIndex);
                                }
                                writer.writeByte(Byte.parseByte(values[1]));
                                writer.writeByte(Byte.parseByte(values[0]));
                                connection.send(16, writer.toByteArray());
                                setScreen((byte) 9, (byte) 8);
                                // Kept at 1 so a return to screen 8 after a failed create shows
                                // the name form again with cursor on the faction row.
                                subState = 1;
                                mode = 0;
                            } else {
                                // no name entered yet: open the name form instead
                                showTextBox(values[2], false);
                            }
                            break;
                        case -4:
                        case -3:
                            // Left and right cycle the faction over three values; paint copies it
                            // into values[0].
                            choice = GameUiUtils.stepIndexWrapped(choice, 3, action);
                            break;
                        case -2:
                            // The story box keeps two lines visible, so this limit allows one more
                            // line of travel than the description box. The same key also moves
                            // cursor between the two form rows.
                            if (scrollY > -(lineCount - 2) * GameConfig.fontHeight) {
                                scrollY -= 5;
                            }
                            cursor = GameUiUtils.stepListIndex(cursor, fieldLabels.length, action);
                            break;
                        case -1:
                            if (scrollY < 0) {
                                scrollY += 5;
                            }
                            cursor = GameUiUtils.stepListIndex(cursor, fieldLabels.length, action);
                            break;
                        // Key code 35 is the MIDP pound key; it opens the name form with the
                        // current name.
                        case 35:
                            showTextBox(values[2], false);
                            break;
                    }
                }
                break;
            case 9: /* '\t' */
                // Keys are ignored while status is 0 or negative, so the loading view and the
                // status -1 screen cannot be left from here.
                if (status > 0) {
                    if (action != -6 && action != -5) {
                        // Back after a list-screen request: name errors 3, 4 and 5 return to the
                        // list. After a successful rename (6), the list is requested again with
                        // false and the waiting screen records 6 as its origin, so the next list
                        // reply with status 1 reopens the list.
                        if (action == -7 && prevScreen == 7) {
                            if (status == 3 || status == 4 || status == 5) {
                                setScreen(prevScreen, (byte) 9);
                            } else if (status == 6) {
                                mode = 0;
                                slots = null;
                                sendRoleRequest(false);
                                setScreen((byte) 9, (byte) 6);
                            }
                        }
                    } else {
                        // OK after a list request from screen 6 quits the midlet; paint shows the
                        // messages that can appear in that case.
                        if (prevScreen == 6) {
                            visible = false;
                            host.midlet.quit();
                        } else if (prevScreen == 7) {
                            // OK after a successful rename enters the game with the selected role,
                            // copying its fields in the same order as the menu's enter action.
                            if (status == 6) {
                                RoleEntry r;
                                if ((r = getSelectedRole()) != null) {
                                    GameConfig.roleParams[GameConfig.paramId] = Integer.toString(r.id);
                                    GameConfig.roleParams[GameConfig.paramName] = r.name;
                                    GameConfig.roleParams[GameConfig.paramJob] = String.valueOf(r.jobIndex);
                                    GameConfig.roleParams[GameConfig.paramGender] = String.valueOf(r.gender);
                                    GameConfig.roleParams[GameConfig.paramFaction] = String.valueOf(r.faction);
                                    GameConfig.roleParams[GameConfig.paramLevel] = String.valueOf(r.level);
                                    mode = 0;
                                    resetState();
                                }
                            } else if (status == 3 || status == 4 || status == 5) {
                                // OK on a name error reopens the rename form so the user can try
                                // another name.
                                showTextBox(null, true);
                            }
                        } else {
                            // For any other origin, OK returns to the screen that started the
                            // request.
                            setScreen(prevScreen, (byte) 9);
                        }
                    }
                }
                break;
            case 11: /* '\013' */
                // Screen 11 is a message with OK and back. From the list, OK deletes roleId and
                // back returns to the list; from creation, both keys go back to screen 8.
                if (action == -6 || action == -5) {
                    if (prevScreen == 7) {
                        requestDelete(roleId);
                        setScreen((byte) 9, (byte) 7);
                    } else if (prevScreen == 8) {
                        setScreen((byte) 8, (byte) 11);
                    }
                } else if (action == -7) {
                    if (prevScreen == 7) {
                        setScreen(prevScreen, (byte) 11);
                    } else if (prevScreen == 8) {
                        setScreen((byte) 8, (byte) 11);
                    }
                }
                break;
            case 12: /* '\f' */
                // OK and back are handled only while the session reports inputReady. The key is
                // still passed to the session below either way, so typing keeps working.
                if (GameMIDlet.session.inputReady) {
                    if (action == -6 || action == -5) {
                        if (prevScreen == 7) {
                            // The typed text must equal "delete" exactly (case-sensitive).
                            // Anything else sets hintState, and drawHint then shows a brief
                            // warning.
                            if (inputText.equals("delete")) {
                                requestDelete(roleId);
                                setScreen((byte) 9, (byte) 7);
                                resetMidletState();
                                inputText = "";
                                mode = 0;
                            } else {
                                hintState = 1;
                            }
                        }
                    } else if (action == -7 && prevScreen == 7) {
                        setScreen(prevScreen, (byte) 12);
                        resetMidletState();
                        inputText = "";
                    }
                }
                GameMIDlet.session.handleKey(action);
                break;
        }
    }

    /**
     * Returns the role in the highlighted slot, which may be null for an empty slot. It throws if
     * the list has fewer entries than selectedIndex + 1, which happens before the first list reply
     * fills four entries.
     */
    public final RoleEntry getSelectedRole() {
        return (RoleEntry) roles.elementAt(selectedIndex);
    }

    /**
     * Draws the current screen when visible. Some branches also act on state: screen 8 copies the
     * faction choice into values[0], and screen 9 calls setScreen once a success status has
     * arrived. The create request therefore relies on at least one paint of the name form.
     */
    public final void paint(Graphics graphics) {
        if (visible) {
            frameCounter++;
            if (frameCounter > 10) {
                frameCounter = 0;
            }
            graphics.setFont(GameConfig.defaultFont);
            this.graphics = graphics;
            String s;
            String s2;
            switch (screen) {
                case 7: /* '\007' */
                    // Modes 1 to 3 draw the list with the menu on top; modes 2 and 3 add a message
                    // box with both buttons.
                    if (mode == 0) {
                        drawRoleList(graphics);
                    } else if (mode == 1) {
                        drawRoleScreen(graphics);
                    } else if (mode == 2) {
                        drawRoleScreen(graphics);
                        drawMessageBox(graphics, "\u0420\u043e\u043b\u044c \u043f\u043e\u043b\u043d\u043e\u0439!", (byte) 3);
                    } else if (mode == 3) {
                        drawRoleScreen(graphics);
                        drawMessageBox(graphics, "\u0412\u0430\u0448\u0435 \u0438\u043c\u044f \u043d\u0435 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u0435 \u0438\u043c\u044f!", (byte) 3);
                    }
                    break;
                case 8: /* '\b' */
                    if (slots != null) {
                        if (subState == 0) {
                            if (editMode == 0) {
                                drawRoleCreation();
                            } else if (editMode == 1) {
                                drawRoleCreation();
                            }
                        } else if (subState == 1) {
                            GameUiUtils.drawMessageScreen("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u043e\u043b\u0438", graphics);
                            graphics.setFont(GameConfig.defaultFont);
                            RoleEntry target = null;
                            if (savedChoice == 0) {
                                target = leftRole;
                            } else if (savedChoice == 1) {
                                target = rightRole;
                            }
                            if (target != null) {
                                // The portrait of the side fixed by savedChoice is drawn with type
                                // 3, the same type used for the highlighted figure during side
                                // selection.
                                drawRoleSlot(graphics, 88, 70, target, (byte) 3);
                            }
                            animTick = (byte) (animTick + 1);
                            animTick %= 10;
                            graphics.setFont(GameConfig.defaultFont);
                            for (int i = 0; i < fieldLabels.length; i++) {
                                s = fieldLabels[i];
                                // Each label row is 20 pixels apart starting at y 77. The name box
                                // is drawn on every pass of this loop at the same y of 76, after
                                // the first label's width plus 5.
                                GameUiUtils.drawTextWithShadow(fieldLabels[i], 10, 77 + i * 20, GameConfig.anchor, -1, GameConfig.colorGold, graphics);
                                GameUiUtils.drawLabelBox(graphics, values[2], 10 + graphics.getFont().stringWidth(s) + 5, 76, graphics.getFont().stringWidth(GameConfig.factionNames[choice]) + 65, GameConfig.lineSpacing, cursor, 3);
                                if (i == 1) {
                                    s2 = GameConfig.factionNames[choice];
                                    int color = GameConfig.colorGold;
                                    int y = 66;
                                    int y_pos = y + i * 20;
                                    GameUiUtils.drawTextWithShadow(s2, offsetX + 35, y_pos + 11, GameConfig.anchor, -1, color, graphics);
                                    values[0] = String.valueOf(choice);
                                    graphics.setColor(16777215);
                                    // Two white arrows flank the faction name. animTick / 5 * 3 is
                                    // 0 for ticks 0..4 and 3 for ticks 5..9, so the left arrow
                                    // shifts 3 pixels left and the right one 3 pixels right every
                                    // five frames.
                                    graphics.fillTriangle(10 + graphics.getFont().stringWidth(s) + 10 - animTick / 5 * 3, 84 + i * 20, 10 + graphics.getFont().stringWidth(s) + 15 - animTick / 5 * 3, 79 + i * 20, 10 + graphics.getFont().stringWidth(s) + 15 - animTick / 5 * 3, 89 + i * 20);
                                    graphics.fillTriangle(10 + graphics.getFont().stringWidth(new StringBuffer(String.valueOf(s)).append(GameConfig.factionNames[choice]).toString()) + 30 + animTick / 5 * 3, 84 + i * 20, 10 + graphics.getFont().stringWidth(new StringBuffer(String.valueOf(s)).append(GameConfig.factionNames[choice]).toString()) + 25 + animTick / 5 * 3, 79 + i * 20, 10 + graphics.getFont().stringWidth(new StringBuffer(String.valueOf(s)).append(GameConfig.factionNames[choice]).toString()) + 25 + animTick / 5 * 3, 89 + i * 20);
                                }
                            }
                            
                            // The story text follows the faction choice and scrolls with scrollY.
                            String s_text = GameConfig.storyText[choice];
                            
                            drawTextBox(graphics, s_text, 10, 120, 156, 70, 2);

                            // The left soft key label changes once a name has been entered,
                            // matching the OK key's switch in handleKey between opening the form
                            // and sending the request.
                            if (values[2].equals("")) {
                                GameUiUtils.drawSoftKeys("\u0412\u0445\u043e\u0434\u043d\u043e\u0439", "\u041d\u0430\u0437\u0430\u0434", graphics);
                            } else {
                                GameUiUtils.drawSoftKeys("\u0421\u043e\u0437\u0434\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", graphics);
                            }
                            GameUiUtils.drawStatusLabel("#, \u0427\u0442\u043e\u0431\u044b \u0432\u0432\u0435\u0441\u0442\u0438 \u0438\u043c\u044f", graphics);
                        }
                    } else if (status == 2) {
                        drawMessageBox(graphics, "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c Failed", (byte) 0);
                    }
                    break;
                case 9: /* '\t' */
                    // Status 0 is the state setScreen leaves behind, so every request shows the
                    // loading view until its reply arrives.
                    if (status == 0) {
                        GameUiUtils.drawLoadingScreen(graphics);
                    } else if (status == -1) {
                        GameUiUtils.drawMessageScreen("\u0412\u0441\u0435 \u0443\u0441\u043b\u0443\u0433\u0438", graphics);
                        GameUiUtils.drawSoftKeys(null, null, graphics);
                    } else {
                        graphics.setColor(16777215);
                        String s_1 = "";
                        boolean flag = false;
                        // Status 10 gives a network error message for any origin; no other code in
                        // this class sets it.
                        if (status == 10) {
                            s_1 = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u0435\u0442\u0438";
                            flag = true;
                        }
                        switch (prevScreen) {
                            case 6: /* '\006' */
                                // A successful list reply from the initial load moves straight to
                                // the list.
                                if (status == 1) {
                                    setScreen((byte) 7, (byte) 6);
                                } else if (status == 2) {
                                    s_1 = "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c Failed";
                                    flag = true;
                                } else if (status == 3) {
                                    s_1 = "\u0412\u0435\u0440\u0441\u0438\u0438 \u0441\u043b\u0438\u0448\u043a\u043e\u043c \u043d\u0438\u0437\u043a\u043e";
                                    flag = true;
                                }
                                break;
                            case 7: /* '\007' */
                                // Results of delete and rename requests made from the list. Status
                                // 1 returns to the list at once, so its text is never shown
                                // because flag stays false. Statuses 2 to 6 set flag and are shown
                                // in a box.
                                switch (status) {
                                    case 1: /* '\001' */
                                        setScreen((byte) 7, (byte) 9);
                                        s_1 = "\u0423\u0434\u0430\u043b\u0435\u043d\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e";
                                        break;
                                    case 2: /* '\002' */
                                        s_1 = "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e";
                                        flag = true;
                                        break;
                                    case 3: /* '\003' */
                                        s_1 = "\u0420\u043e\u043b\u044c, \u043d\u0430\u0437\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u043f\u0443\u0441\u0442\u044b\u043c \u0438\u043b\u0438 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 \u0434\u043b\u0438\u043d\u0443, \u0441\u043b\u0435\u0434\u0443\u0435\u0442 \u043b\u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u043e\u043b\u044c";
                                        flag = true;
                                        break;
                                    case 4: /* '\004' */
                                        s_1 = "\u0418\u043c\u044f \u0440\u043e\u043b\u0438 \u0441\u043e\u0434\u0435\u0440\u0436\u0438\u0442 \u043d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u044b\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u044b, \u0441\u043b\u0435\u0434\u0443\u0435\u0442 \u043b\u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u043e\u043b\u044c";
                                        flag = true;
                                        break;
                                    case 5: /* '\005' */
                                        s_1 = "\u0420\u043e\u043b\u044c \u0438\u043c\u0435\u043d\u0435\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442, \u0441\u043b\u0435\u0434\u0443\u0435\u0442 \u043b\u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u043e\u043b\u044c";
                                        flag = true;
                                        break;
                                    case 6: /* '\006' */
                                        s_1 = "\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0438\u043c\u044f \u0440\u043e\u043b\u0438 \u0443\u0441\u043f\u0435\u0448\u043d\u043e, \u043d\u043e \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u0443\u0435\u0442\u0441\u044f";
                                        flag = true;
                                        break;
                                }
                                break;
                            case 8: /* '\b' */
                                // Create succeeded: go to the list, where handleResponse has
                                // already put the new role in the first empty slot and selected
                                // it.
                                if (status == 1) {
                                    setScreen((byte) 7, (byte) 8);
                                } else if (status == 2) {
                                    s_1 = "\u0420\u043e\u043b\u044c \u0438\u043c\u0435\u043d\u0435\u043c \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442";
                                    flag = true;
                                } else if (status == 3) {
                                    s_1 = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0437\u0434\u0430\u0442\u044c";
                                    flag = true;
                                } else if (status == 4) {
                                    s_1 = "\u0420\u043e\u043b\u044c \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u044f \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u044b";
                                    flag = true;
                                }
                                break;
                            default:
                                break;
                        }
                        if (flag) {
                            // Rename outcomes from the list get both OK and back, which handleKey
                            // maps to retry or leave. Every other message gets only OK.
                            if (prevScreen == 7 && (status == 6 || status == 5 || status == 4 || status == 3)) {
                                drawMessageBox(graphics, s_1, (byte) 3);
                            } else {
                                drawMessageBox(graphics, s_1, (byte) 0);
                            }
                        }
                    }
                    break;
                case 11: /* '\013' */
                    drawMessageBox(graphics, message, (byte) 3);
                    break;
                case 12: /* '\f' */
                    drawHint(graphics);
                    break;
                case 10:
                default:
                    break;
            }
        }
    }
    
    /**
     * Paints creation step 0: the strip of four class icons with the chosen one framed and named,
     * the two figures of the chosen class, and the class description box. In side selection
     * (editMode 1) the highlighted figure is drawn with type 3 and framed.
     */
    private void drawRoleCreation() {
        int index;
        RoleEntry left;
        RoleEntry right;
        
        Graphics gfx = graphics;
        
        GameUiUtils.drawMessageScreen("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u043e\u043b\u0438", gfx);
        gfx.setColor(0x770d0f);
        gfx.fillRect(5, 35, 166, 16);
        
        for (index = 0; index < 4; index = index + 1) {
            // Icons are 12 pixels square and cut from one strip at x = index * 12. They are placed
            // 22 pixels apart, e.g. icon 2 at x 49 + 44 + 2 = 95, with its frame starting at 92.
            GameUiUtils.drawImageClipped(GameConfig.jobIcon, 49 + index * 22 + 2, 37, index * 12, 0, 12, 12, gfx);

            if (index == selectedIcon) {
                GameUiUtils.drawSmallFrame(49 + index * 22 - 1, 34, 18, 18, -1, gfx);
                GameUiUtils.drawTextWithShadow(GameConfig.classNames[index], 88, 55, GameConfig.anchorTopCenter, -1, 0xffc700, gfx);
            }
        }
        
        // The pair for class c is slots[2c] and slots[2c+1], e.g. class 3 uses slots 6 and 7, so
        // slots must hold at least eight entries.
        left = slots[selectedIcon << 1];
        right = slots[(selectedIcon << 1) + 1];
        if (editMode == 0) {
            drawRoleSlot(gfx, 68, 112, left, (byte) 0);
            drawRoleSlot(gfx, 108, 112, right, (byte) 0);
        } else if (editMode == 1) {
            if (sideIndex == 0) {
                drawRoleSlot(gfx, 68, 112, left, (byte) 3);
                drawRoleSlot(gfx, 108, 112, right, (byte) 0);
                GameUiUtils.drawSmallFrame(46, 72, 34, 50, -1, gfx);
            } else if (sideIndex == 1) {
                drawRoleSlot(gfx, 68, 112, left, (byte) 0);
                drawRoleSlot(gfx, 108, 112, right, (byte) 3);
                GameUiUtils.drawSmallFrame(86, 72, 34, 50, -1, gfx);
            }
        }

        drawTextBox(gfx, descriptions[selectedIcon], 0, 125, 176, 60, 3);
    }

    /**
     * Draws word-wrapped text in a framed box, scrolled by scrollY and clipped to the box. It
     * stores the line count for handleKey's scroll limits. The scroll bar at x 169 appears only
     * when the text is taller than h, e.g. 6 lines at font height 12 give 72 > 70.
     */
    private void drawTextBox(Graphics gfx, String str, int x, int y, int w, int h, int offset) {
        String[] lines = GameUiUtils.wrapText(str, w - 10, GameConfig.defaultFont);
        this.lineCount = lines.length;
        
        GameUiUtils.drawSmallFrame(x, y, w, h + 5, 0, gfx);
        
        if (this.lineCount * GameConfig.fontHeight > h) {
            // The scroll bar's position is the number of whole lines scrolled, -scrollY /
            // fontHeight, e.g. scrollY -25 at height 12 gives 2.
            GameScreen2.drawScrollBar(lineCount, offset, -scrollY / GameConfig.fontHeight, 169, y + 2, h, gfx);
        }

        // The caller's clip is saved and restored after the loop, so other drawing later in paint
        // is not cut to the text box.
        int clip_x = gfx.getClipX();
        int clip_y = gfx.getClipY();
        int clip_w = gfx.getClipWidth();
        int clip_h = gfx.getClipHeight();
        
        gfx.setClip(x, y + 5, w, h - 5);
        
        for (int i = 0; i < lines.length; i++) {
            GameUiUtils.drawTextWithShadow(lines[i], x + 5, y + 5 + i * GameConfig.fontHeight + scrollY, GameConfig.anchor, -1, 0xfbaf5d, gfx);
        }

        gfx.setClip(clip_x, clip_y, clip_w, clip_h);
    }

    /**
     * Draws a role's portrait at scale 2 in the given style, or nothing for a null role.
     */
    private static void drawRoleSlot(Graphics graphics, int x, int y, RoleEntry role, byte type) {
        if (role != null) {
            role.drawPortrait(graphics, x, y, 2, type);
        }
    }

    /**
     * Draws one filled list row. Name and faction go on the top line; job icon, class name, level
     * and location go 25 pixels lower. The role's faction and jobIndex must be valid indexes into
     * GameConfig's name arrays.
     */
    private static void drawRoleRow(Graphics graphics, int x, int y, RoleEntry role, int color) {
        String name = role.name;
        String faction = GameConfig.factionNames[role.faction];
        String level = new StringBuffer(String.valueOf(role.level)).append("\u041a\u043b\u0430\u0441\u0441").toString(); // "Класс"
        String classLabel = GameConfig.classNames[role.jobIndex];
        role.drawSummary(graphics, 7, y + 2);
        GameUiUtils.drawImageClipped(GameConfig.jobIcon, 7, y + 25, role.jobIndex * 12, 0, 12, 12, graphics);
        graphics.setColor(16762624);
        GameUiUtils.drawTextWithShadow(name, 30, y + 2, 0, -1, color, graphics);
        GameUiUtils.drawTextWithShadow(faction, 120, y + 2, 0, -1, color, graphics);
        GameUiUtils.drawTextWithShadow(classLabel, 30, y + 25, 0, -1, 16777215, graphics);
        GameUiUtils.drawTextWithShadow(level, 80, y + 25, 0, -1, 16777215, graphics);
        String location = role.location;
        // Locations longer than three characters are cut to their first two plus "..", e.g. "ABCD"
        // becomes "AB.."; three characters or fewer are shown whole.
        if (role.location.length() > 3) {
            location = new StringBuffer(String.valueOf(location.substring(0, 2))).append("..").toString();
        }
        GameUiUtils.drawTextWithShadow(location, 120, y + 25, 0, -1, 16777215, graphics);
    }

    /**
     * Paints the list screen: title bar, the highlighted role's portrait, column headers, then up
     * to four 58-pixel rows starting at y 128, with a scroll bar and corner frame. The list area
     * runs from the end of the portrait panel to y 199.
     */
    private void drawRoleList(Graphics graphics) {
        int panel_y = 0;
        int panel_w = 176;
        int panel_h = GameUiUtils.boardMargin;
        GameUiUtils.drawFramedPanel(panel_y, 0, panel_w, panel_h, 0x2b2825, graphics);
        GameUiUtils.drawTextWithShadow(title, 88, 5, GameConfig.anchorTopCenter, -1, 0xffc700, graphics);
        int action_y = GameUiUtils.boardMargin;
        int action_h = 60;
        GameUiUtils.drawRaisedFrame(panel_y, action_y, panel_w, action_h, 0, graphics);
        int list_y = action_y + action_h;
        int list_h = 199 - list_y;
        GameUiUtils.drawRaisedFrame(panel_y, list_y, panel_w, list_h, 0, graphics);
        graphics.setColor(0x770d0f);
        graphics.fillRect(5, list_y + 10, 166, 25);
        // Headers are placed 61 pixels apart at x 10, 71 and 132.
        for (byte b = 0; b < headers.length; b++) {
            GameUiUtils.drawTextWithShadow(headers[b], 10 + b * 61, list_y + 11, GameConfig.anchor, 0x1e0800, 0xffc700, graphics);
        }
        GameUiUtils.drawSoftKeys("\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f", "\u041d\u0430\u0437\u0430\u0434", graphics);
        byte role_count;
        // With no entries yet (before a list reply), only the frames, headers and soft keys are
        // drawn.
        if ((role_count = (byte) roles.size()) <= 0) {
            return;
        }
        RoleEntry selected = null;
        // selectedIndex can be past the end of a short list; the exception is swallowed so the
        // portrait is simply skipped.
        try {
            selected = (RoleEntry) roles.elementAt(selectedIndex);
        } catch (Exception ignored) {
        }
        if (selected != null) {
            drawRoleSlot(graphics, 88, 70, selected, (byte) 3);
        }
        int slot_h = 58;
        int view_rows = 4;
        int selected_row = 1;
        // GameScreen2.visibleRange gives the start and end indexes of the rows to draw for the
        // current selection.
        int[] range = GameScreen2.visibleRange(view_rows, selected_row, selectedIndex);
        int start_idx = range[0];
        int end_idx = range[1];
        for (int i = start_idx; i < end_idx; i++) {
            RoleEntry role;
            role = (RoleEntry) roles.elementAt(i);
            int slot_y = 128 + slot_h * (i - start_idx);
            // The selected row gets a frame. An empty selected slot also relabels the soft keys
            // for creating a role. Empty slots, selected or not, draw the create label instead of
            // role details.
            if (selectedIndex == i) {
                GameUiUtils.drawSmallFrame(5, slot_y, 166, 50, 0, graphics);
                if (role != null) {
                    drawRoleRow(graphics, 5, slot_y, role, 0xffc700);
                    continue;
                }
                GameUiUtils.drawSoftKeys("\u0421\u043e\u0437\u0434\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", graphics); // "Создать" / "Назад"
            } else if (role != null) {
                drawRoleRow(graphics, 5, slot_y, role, 0xffc700);
                continue;
            }
            GameUiUtils.drawTextWithShadow("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u043e\u043b\u0438", 15, slot_y + (50 - GameConfig.fontHeight) / 2, 0, -1, 0xffc700, graphics); // "Создание роли"
        }
        GameScreen2.drawScrollBar(role_count, 3, selectedIndex, 176, list_y, list_h - 2, graphics);
        GameUiUtils.drawCornerFrame(0, list_y, 176, list_h, graphics);
        // The two markers at the list's bottom and top depend on selectedIndex: the bottom one
        // appears while it is below 3, the top one while it is above 0.
        if (selectedIndex < 3) {
            GameConfig.drawMm3ReflectedImage(graphics, 88, 180);
        }
        if (selectedIndex > 0) {
            GameConfig.drawMm3Image(graphics, 88, 122);
        }
    }

    /**
     * Menu modes draw the full list first so the menu appears over it.
     */
    private void drawRoleScreen(Graphics graphics) {
        drawRoleList(graphics);
        menu.paint(graphics);
    }

    /**
     * Receives text typed into the session's text input. On screen 3 it fills
     * GameConfig.fieldValues for the first two rows only; on screen 12 it holds the delete
     * confirmation text. Other screens ignore it.
     */
    public final void onTextInput(String input) {
        if (screen == 3) {
            if (cursor < 2) {
                GameConfig.fieldValues[cursor] = input;
            }
        } else if (screen == 12) {
            inputText = input;
        }
    }

    /**
     * Asks for creation candidates with an empty type 18 request; the reply opens screen 8. Unlike
     * the other requests it does not reset status itself.
     */
    private void requestCreate() {
        writer.rewind();
        connection.send(18, writer.toByteArray());
    }

    /**
     * Sends a type 22 delete request with the role id and zeroes status so the waiting view shows.
     * The reply handler removes whichever slot is selected at that moment, not this id.
     */
    private void requestDelete(int roleId) {
        status = 0;
        writer.rewind();
        writer.writeInt(roleId);
        writer.toByteArray();
        connection.send(22, writer.toByteArray());
    }

    /**
     * Sends a type 20 list request carrying one boolean and zeroes status; a successful reply
     * rebuilds the four-slot list.
     */
    final void sendRoleRequest(boolean flag) {
        status = 0;
        writer.rewind();
        writer.writeBoolean(flag);
        connection.send(20, writer.toByteArray());
    }

    /**
     * Reads the reply for requestType from the shared reader and turns its leading result byte
     * into status or list changes. Each case must read its fields in the order the reply is laid
     * out, since reader is a single sequential buffer.
     */
    public final void handleResponse(int requestType) {
        byte result_status;
        switch (requestType) {
            case 16:
                result_status = reader.readByte();
                if (result_status == 1) {
                    // A new role takes the candidate figure for the chosen side, and the other
                    // figure of the pair is released. setScreen(7) later skips releasing both,
                    // which keeps the kept figure alive.
                    created = true;
                    roleCount++;
                    RoleEntry role = new RoleEntry();
                    if (Byte.parseByte(values[1]) == 0) {
                        role = leftRole;
                        rightRole.release();
                    } else if (Byte.parseByte(values[1]) == GameConfig.stateOn) {
                        role = rightRole;
                        leftRole.release();
                    }
                    // Only id and location come from the reply; faction, name and gender come from
                    // the form values sent with the request.
                    role.id = reader.readInt();
                    role.location = reader.readString();
                    role.faction = Byte.parseByte(values[0]);
                    role.name = values[2];
                    role.gender = Byte.parseByte(values[1]);
                    // The new role goes into the first empty slot and becomes the selection, so
                    // the list opens on it. If no slot is null the role is not stored.
                    for (int i = 0; i < roles.size(); i++) {
                        if (roles.elementAt(i) == null) {
                            roles.setElementAt(role, i);
                            selectedIndex = (byte) i;
                            break;
                        }
                    }
                    status = 1;
                } else if (result_status == 4) {
                    status = 2;
                } else if (result_status == 5) {
                    status = 4;
                } else {
                    status = 3;
                }
                break;

            case 18:
                // setScreen resets status, so it runs before the reply sets it.
                setScreen((byte) 8, (byte) 7);
                result_status = reader.readByte();
                // On success it reads the candidate pairs, then the server's default faction and
                // class icon. A negative faction is clamped to 0 so it stays a valid index for
                // GameConfig.factionNames.
                if (result_status == 1) {
                    RoleListReader list_reader = new RoleListReader();
                    list_reader.readSlots(reader);
                    slots = list_reader.getSlots();
                    choice = reader.readByte();
                    selectedIcon = reader.readByte();
                    if (choice < 0) {
                        choice = 0;
                    }
                    status = 1;
                } else {
                    status = 2;
                }
                // The name is cleared and the wizard restarts at step 0 whether or not the reply
                // succeeded.
                values[2] = "";
                subState = 0;
                break;

            case 20:
                result_status = reader.readByte();
                if (result_status == 1) {
                    pendingList.removeAllElements();
                    roles.removeAllElements();
                    // The list is reset to four nulls and filled from the front, so empty slots
                    // always follow filled ones. The reply may carry at most four roles, since
                    // setElementAt throws past the end.
                    for (int i = 0; i < 4; i++) {
                        roles.addElement(null);
                    }
                    RoleListReader list_reader = new RoleListReader();
                    list_reader.readRoles(reader);
                    RoleEntry[] roles_arr = list_reader.getRoles();
                    for (int i = 0; i < roles_arr.length; i++) {
                        roles.setElementAt(roles_arr[i], i);
                    }
                    status = 1;
                } else if (result_status == 0) {
                    status = 2;
                } else if (result_status == -1) {
                    status = 3;
                } else if (result_status == -2) {
                    status = -1;
                }
                break;

            case 22:
                result_status = reader.readByte();
                if (result_status == 1) {
                    // The selected role's cached data is deleted and the role released. Remaining
                    // roles are then packed to the front and the list is padded back to its old
                    // size with nulls. Example: deleting A from [A, null, C, null] gives [C, null,
                    // null, null], and the selection returns to 0.
                    ResourceCache.deleteFirstInfo(((RoleEntry) roles.elementAt(selectedIndex)).id);
                    ((RoleEntry) roles.elementAt(selectedIndex)).release();
                    roles.setElementAt(null, selectedIndex);
                    roleCount--;
                    Vector new_roles = new Vector<>();
                    int count = roles.size();
                    for (int i = 0; i < count; i++) {
                        if (roles.elementAt(i) != null) {
                            new_roles.addElement(roles.elementAt(i));
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        // elementAt throws for any index at or past the packed size, and each
                        // throw appends one null, so the padded list regains the original count.
                        try {
                            new_roles.elementAt(i);
                        } catch (Exception ex) {
                            new_roles.addElement(null);
                        }
                    }
                    roles = new_roles;
                    selectedIndex = 0;
                    host.showStatus("\u0423\u0434\u0430\u043b\u0435\u043d\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e");
                } else {
                    host.showStatus("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e");
                }
                // The list is shown again with 11 as its origin whether the delete succeeded or
                // not; the outcome goes to the host's status line instead.
                setScreen((byte) 7, (byte) 11);
                break;

            case 303:
                result_status = reader.readByte();
                System.out.println(new StringBuffer("change role name stat:").append(result_status).toString());
                // Rename success (1) becomes status 6 and the selected role takes the host's
                // pending name. -1, -2 and -3 become 3, 4 and 5, which paint shows as name errors.
                // Other codes leave status at 0.
                if (result_status == 1) {
                    status = 6;
                    getSelectedRole().name = host.renameTo;
                } else if (result_status == -1) {
                    status = 3;
                } else if (result_status == -2) {
                    status = 4;
                } else if (result_status == -3) {
                    status = 5;
                }
                break;
        }
    }

    /**
     * Closes the session's text input and marks it inactive, undoing what setScreen(12) turned on.
     */
    private void resetMidletState() {
        GameMIDlet.session.close();
        GameMIDlet.session.active = false;
    }

    /**
     * Paints the typed delete confirmation: a rounded box with the wrapped instruction text, an
     * input field showing inputText with a blinking caret, OK and back labels, and the session's
     * overlay. With a font height of 12: base_y = 110 - 24 - 50 = 36, the box is 48 + 50 = 98
     * high, and the field sits at y 36 + 12 + 3 + 40 = 91.
     */
    private void drawHint(Graphics graphics) {
        
        int base_y = 110 - (GameConfig.fontHeight << 1) - 50;
        int box_h = (GameConfig.fontHeight << 2) + 50;
        int content_y = base_y + GameConfig.fontHeight + 3 + 40;
        GameUiUtils.drawRoundFrame(20, base_y, 136, box_h, -2, graphics);
        GameUiUtils.drawOutlinedRect(30, content_y, 116, GameConfig.fontHeight + 2, 0x7a654a, graphics);
        String[] err_lines = GameUiUtils.wrapText(errorText, 116, GameConfig.defaultFont);
        for (int i = 0; i < err_lines.length; i++) {
            GameUiUtils.drawTextWithShadow(err_lines[i], 32, content_y - 55 + i * GameConfig.fontHeight, GameConfig.anchor, -1, 0xfbaf5d, graphics);
        }
        GameUiUtils.drawTextWithShadow(inputText, 32, content_y + 1, GameConfig.anchor, -1, 0x121212, graphics);
        int cursor_y = content_y + 1;
        // blinking caret after the text typed so far
        if (screen == 3) {
            if (frameCounter == 2 && cursor < 2) {
                int caret_x = graphics.getFont().stringWidth(GameConfig.fieldValues[cursor].substring(0, GameMIDlet.session.getCursor())) + 2;
                graphics.setColor(16777215);
                graphics.drawLine(caret_x + 90, cursor_y, caret_x + 90, cursor_y + GameConfig.fontHeight);
                graphics.drawLine(caret_x + 90 + 1, cursor_y, caret_x + 90 + 1, cursor_y + GameConfig.fontHeight);
            }
        } else if (screen == 12 && frameCounter == 2) {
            int caret_x = graphics.getFont().stringWidth(inputText.substring(0, GameMIDlet.session.getCursor())) + 5;
            graphics.setColor(16777215);
            graphics.drawLine(caret_x + 32, cursor_y, caret_x + 32, cursor_y + 20);
            graphics.drawLine(caret_x + 32 + 1, cursor_y, caret_x + 32 + 1, cursor_y + 20);
        }
        GameUiUtils.drawTitleBar("OK", 30, content_y + GameConfig.fontHeight + 10, graphics);
        GameUiUtils.drawTitleBar("\u041d\u0430\u0437\u0430\u0434", 156 - GameConfig.fontHeight * 3, content_y + GameConfig.fontHeight + 10, graphics);
        GameMIDlet.session.drawHud(graphics);
        if (hintState == 1) {
            String hint_text = "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 delete!";
            // hintTicks is incremented before the check, so the banner is drawn for ticks 1 to 7
            // and cleared on the eighth frame.
            hintTicks++;
            if (hintTicks < 8) {
                graphics.setColor(0x3c0008);
                graphics.fillRect(20, 90, 136, 40);
                GameUiUtils.drawTextWithShadow(hint_text, 88 - GameConfig.defaultFont.stringWidth(hint_text) / 2, 100, GameConfig.anchor, -1, 0xffffff, graphics);
            } else {
                hintTicks = 0;
                hintState = 0;
            }
        }
    }

    /**
     * Draws a centred box with wrapped text. buttonsMode 0 shows only OK, 1 only back, and 3 both.
     * Height is lines * fontHeight + 50, centred in 220 pixels: 2 lines at height 12 give a
     * 74-pixel box starting at y 73.
     */
    private static void drawMessageBox(Graphics graphics, String message, byte buttonsMode) {
        int button_y = 146; // text width
        String[] lines = GameUiUtils.wrapText(message, button_y, GameConfig.defaultFont);
        button_y = lines.length * GameConfig.fontHeight + 50;
        int box_y = (220 - button_y) >> 1;
        GameUiUtils.drawRaisedFrame(10, box_y, 156, button_y, 0x121212, graphics);
        for (int i = 0; i < lines.length; i++) {
            GameUiUtils.drawTextWithShadow(lines[i], 15, box_y + 10 + i * GameConfig.fontHeight, GameConfig.anchor, -1, 0xffffff, graphics);
        }
        if (buttonsMode == 1 || buttonsMode == 3) {
            GameUiUtils.drawTitleBar("\u041d\u0430\u0437\u0430\u0434", 156 - GameConfig.fontHeight * 3, box_y + button_y - 30, graphics);
        }
        if (buttonsMode == 0 || buttonsMode == 3) {
            GameUiUtils.drawTitleBar("OK", 20, box_y + button_y - 30, graphics);
        }
    }

    /**
     * Shows a two-second alert with the given text over the current display, reusing one Alert
     * object across calls.
     */
    public final void showAlert(String text, int type) {
        if (alert == null) {
            alert = new Alert("");
        }
        alert.setString(text);
        alert.setTimeout(2000);
        Display.getDisplay(host.midlet).setCurrent(alert);
    }

    /**
     * Opens a new name-entry form on the display, built from this screen, the initial text and the
     * flag. It replaces any earlier form.
     */
    private void showTextBox(String text, boolean flag) {
        textBox = null;
        textBox = new RoleNameForm(this, text, flag);
        Display.getDisplay(host.midlet).setCurrent(textBox);
    }

    /**
     * Puts the midlet's game view back on the display, e.g. after a name-entry form.
     */
    public final void returnToMenu() {
        Display.getDisplay(host.midlet).setCurrent(host.midlet.gameView);
    }

}
