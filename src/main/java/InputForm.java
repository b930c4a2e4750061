/*
 * Builds one MIDP form for one of many game text-entry dialogs and turns what the player enters
 * into calls on the shared GameScreen2 manager and its game object. The integer mode is fixed at
 * construction. It decides which TextFields and ChoiceGroups are appended, and which branch of
 * commandAction validates them when the OK-type send command fires. A failed check shows a timed
 * alert and returns before the action's game call. In mode 9, itemStateChanged grows or trims a
 * chain of up to three nested ChoiceGroups under the category choice and records in depth how far
 * the player went, and commandAction later copies that chain into the game's search criteria.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Acts as its own CommandListener, and in the title-taking constructor also its own
 * ItemStateListener, so every input event for the form arrives in commandAction or
 * itemStateChanged.
 */
public final class InputForm extends Form implements CommandListener, ItemStateListener
{
    /**
     * Set once by a constructor; it picks both the items appended to the form and the branch that
     * the send and back handlers take.
     */
    private int mode = 0;  // Режим ввода

    /**
     * In modes 13 and 14 this is replaced by a differently labelled OK command before it is added,
     * and commandAction matches against whatever this field holds at that time.
     */
    private Command sendCommand;  // "Отправлять"
    private Command backCommand;  // "Назад"

    // Input fields
    private TextField inputField;
    /**
     * The numbered fields mean different things per mode. In the chat modes, secondField's text
     * becomes sendChat's second argument and inputField's its third. In mode 15 the six fields are
     * two prices split into three coin units each. In mode 9 they hold a name and two level
     * bounds. In mode 16, register reads the first, second, fourth and fifth fields.
     */
    private TextField secondField;
    private TextField thirdField;
    private TextField fourthField;
    private TextField fifthField;
    private TextField sixthField;
    /**
     * Read only by mode 15 into saleValues[7]; its text starts empty.
     */
    private TextField sumField;

    // Menu components
    private ChoiceGroup mainChoice;
    /**
     * Index 0 maps to game.usableOnly false and any other index to true.
     */
    private ChoiceGroup availabilityChoice;
    /**
     * Filled from itemTable[0] and the root of the mode 9 drill-down; it is appended last so that
     * it sits at form index 5.
     */
    private ChoiceGroup categoryChoice;
    /**
     * These three are created only by itemStateChanged and set back to null by removeItemsFrom, so
     * each is non-null only while it is shown on the form, at indices 6, 7 and 8.
     */
    private ChoiceGroup subcategoryChoice;
    private ChoiceGroup itemChoice;
    private ChoiceGroup variantChoice;

    /**
     * Every result leaves the form through this object: alerts, screen changes, resumeGame and the
     * game state reached through manager.game.
     */
    private final GameScreen2 manager;
    /**
     * Read only in mode 1: when true, both send and back also switch the manager to screen 10
     * after resuming.
     */
    private boolean returnAfter;
    /**
     * Starts at 99 in both constructors, and removeFriendsCommand sets it to -1; the mode 8 back
     * handler passes it to changeScreen unless it is -1.
     */
    private byte savedState;
    /**
     * The constructor argument cast to byte. In mode 1 it picks which field is built and which
     * chat channel sendChat gets; in modes 2 and 11 it is forwarded as sendChat's last argument.
     */
    private byte target;
    /**
     * Added to the form only in mode 8, because its handler reads all three mail fields.
     */
    private Command selectFriendsCommand;  // "Выберите из списка друзей"
    /**
     * A sparse 48-row lookup for the mode 9 drill-down. Row 0 fills categoryChoice, rows 1, 2, 3
     * and 5 are subcategory lists, rows 6 to 8 are item lists under category 1, and rows 33 to 39
     * are variant lists. Every other row stays null, and a null row means no deeper ChoiceGroup is
     * added. Each row starts with the same placeholder entry, and choosing it stops the drill-down
     * at that level.
     */
    private final String[][] itemTable;
    /**
     * Holds two entries, shown by availabilityChoice; only the selected index is used.
     */
    private final String[] accessOptions;
    /**
     * Public and paired by index with durationSeconds; mode 15 stores only the selected label, in
     * saleValues[6].
     */
    public static final String[] durationLabels = new String[]{"12小时", "24小时", "48小时"};
    /**
     * Each value is a multiple of 3600: 43200 = 12 × 3600, 86400 = 24 × 3600 and 172800 = 48 ×
     * 3600.
     */
    public static final int[] durationSeconds = new int[]{43200, 86400, 172800};
    /**
     * Holds 36 one-character strings, the lowercase ASCII letters and the digits. Callers
     * lowercase the text before checking, so uppercase letters pass as well.
     */
    private String[] allowedChars;
    /**
     * Set from secondField in modes 1, 2 and 11 just before it is passed to sendChat.
     */
    private String targetName;
    /**
     * Records how many drill-down levels below categoryChoice the player last changed. It becomes
     * 0 after a category change and 1, 2 or 3 after a subcategory, item or variant change, even
     * when no deeper choice was appended. commandAction reads that many levels.
     */
    private int depth;

    /**
     * Tests each character by a linear search through allowedChars and returns false if any one is
     * absent. An empty string has no characters and returns true, so modes 16 and 17 reject empty
     * text before calling this. Example: "abc12" gives true, while "ab_c" gives false at the
     * underscore.
     */
    private boolean hasOnlyAllowedChars(String text) {
        boolean result = true;
        for (int i = 0; i < text.length(); i++) {
            // Takes a one-character substring so that equals compares a String with a String,
            // matching how allowedChars is stored.
            String ch = text.substring(i, i + 1);
            boolean found = false;
            for (int j = 0; j < this.allowedChars.length; j++) {
                if (ch.equals(this.allowedChars[j])) {
                    found = true;
                    break;
                }
            }
            // A miss sets result to false and nothing sets it back to true, so one bad character
            // decides the outcome even though the loop still visits the rest.
            if (!found) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds mode 9 (search) or mode 15 (sale prices); any other mode gets only the two commands.
     * It is the only constructor that registers the item-state listener, which drives the mode 9
     * drill-down.
     */
    public InputForm(final String title, final GameScreen2 manager, final int mode) {
        super(title);
        // Command type 4 is Command.OK and 3 is Command.BACK; commandAction tells the commands
        // apart by reference, not by type or label.
        this.sendCommand = new Command("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0442\u044c", 4, 0);
        this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", 3, 1);
        this.selectFriendsCommand = new Command("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430 \u0434\u0440\u0443\u0437\u0435\u0439", 3, 1);
        // The table, accessOptions and allowedChars are built identically in the other
        // constructor. The drill-down depends on these row numbers, so a change to one copy must
        // be made to both.
        final String[][] table = new String[48][];
        table[0] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435", "\u041d\u0430\u0440\u043a\u043e\u0442\u0438\u043a\u0438", "\u0412\u0435\u0449\u0438", "\u0417\u0430\u0434\u0430\u0447\u0430", "\u0421\u043e\u043a\u0440\u043e\u0432\u0438\u0449\u0435" };
        table[1] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041e\u0440\u0443\u0436\u0438\u0435", "Armor", "\u042e\u0432\u0435\u043b\u0438\u0440\u043d\u044b\u0435 \u0438\u0437\u0434\u0435\u043b\u0438\u044f" };
        table[2] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0417\u0435\u043b\u044c\u0435", "\u0424\u0430\u0440\u043c\u0430\u0446\u0438\u044f" };
        table[3] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u0411\u0443\u043c\u0430\u0433\u0430", "Iron", "Wood", "\u0417\u0430\u043a\u0430\u043b\u043a\u0430 \u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b", "\u0421\u044b\u0440\u044c\u0435 \u0438 \u0434\u0440\u0430\u0433\u043e\u0446\u0435\u043d\u043d\u044b\u0445 \u043a\u0430\u043c\u043d\u0435\u0439", "\u0421\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b" };
        table[5] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0413\u043e\u0440\u044b", "Gem", "\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u0435 \u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u0442\u044c", "\u041d\u0430\u0432\u044b\u043a\u0438 \u0424\u0443", "\u041c\u043e\u0434\u0430", "\u0420\u0438\u0441\u0443\u043d\u043a\u0438", "Magic Bag", "\u041a\u0430\u043c\u0435\u043d\u044c \u043c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0445 \u043d\u0430\u0432\u044b\u043a\u043e\u0432", "\u0414\u0440\u0443\u0433\u043e\u0439" };
        table[6] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041d\u043e\u0436", "Sword", "Ax", "\u0424\u0440\u0430\u043d\u0446\u0438\u044f \u043c\u0435\u0447", "\u041b\u044e\u043f\u0438\u043d", "\u0416\u0435\u0437\u043b" };
        table[7] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0428\u043b\u044f\u043f\u0430", "\u041a\u0443\u0440\u0442\u043a\u0430", "\u0411\u0440\u044e\u043a\u0438", "\u041e\u0431\u0443\u0432\u044c", "\u041d\u0430\u0440\u0443\u0447\u0438", "\u041f\u043e\u044f\u0441", "\u041f\u043b\u0435\u0447\u043e", "\u041f\u043b\u0430\u0449" };
        table[8] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041a\u043e\u043b\u044c\u0446\u043e", "\u042e\u0432\u0435\u043b\u0438\u0440\u043d\u044b\u0435 \u0438\u0437\u0434\u0435\u043b\u0438\u044f" };
        // itemStateChanged reaches rows 33 to 39 as item index plus 33. Item index 0 is the
        // placeholder and is skipped, so indices 1 to 6 open rows 34 to 39.
        table[33] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[34] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[35] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[36] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[37] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[38] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[39] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        this.itemTable = table;
        this.accessOptions = new String[] { "\u0412\u0441\u0435", "\u0411\u044b\u0442\u044c" };
        this.allowedChars = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        this.manager = manager;
        this.mode = mode;
        this.savedState = 99;
        switch (mode) {
            case 9:
                // TextField constraint 0 is ANY and 2 is NUMERIC, so the level fields accept only
                // digits and an optional minus sign, at most 3 characters.
                this.inputField = new TextField("\u0418\u043c\u044f:", "", 7, 0);
                this.secondField = new TextField("\u041c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c", "", 3, 2);
                this.thirdField = new TextField("\u0412\u044b\u0441\u0448\u0430\u044f", "", 3, 2);
                // ChoiceGroup type 4 is POPUP. The selected quality's label becomes
                // searchCriteria[3] and its index becomes searchChoices[4].
                this.mainChoice = new ChoiceGroup("\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e", 4, GameConfig.qualityNames, null);
                this.availabilityChoice = new ChoiceGroup("\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0439", 4, this.accessOptions, null);
                // categoryChoice must be appended last, at form index 5, because itemStateChanged
                // and removeItemsFrom assume the deeper choices occupy indices 6 to 8.
                this.categoryChoice = new ChoiceGroup("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f", 4, this.itemTable[0], null);
                this.append(this.inputField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.mainChoice);
                this.append(this.availabilityChoice);
                this.append(this.categoryChoice);
                break;

            case 15:
                // Gold allows 4 digits, and silver and copper 2 digits each. The largest combined
                // price is 9999 × 10000 + 99 × 100 + 99 = 99,999,999, well inside int range, and
                // silver × 100 can never reach the next gold unit.
                this.inputField = new TextField("\u0421\u0442\u0430\u0440\u0442\u043e\u0432\u0430\u044f \u0446\u0435\u043d\u0430 (\u0437\u043e\u043b\u043e\u0442\u043e)", "", 4, 2);
                this.secondField = new TextField("\u0421\u0442\u0430\u0440\u0442\u043e\u0432\u0430\u044f \u0446\u0435\u043d\u0430 (\u0441\u0435\u0440\u0435\u0431\u0440\u043e)", "", 2, 2);
                this.thirdField = new TextField("\u0421\u0442\u0430\u0440\u0442\u043e\u0432\u0430\u044f \u0446\u0435\u043d\u0430 (\u043c\u0435\u0434\u044c)", "", 2, 2);
                this.fourthField = new TextField("\u0426\u0435\u043d\u0430 (\u0437\u043e\u043b\u043e\u0442\u043e)", "", 4, 2);
                this.fifthField = new TextField("\u0426\u0435\u043d\u0430 (\u0441\u0435\u0440\u0435\u0431\u0440\u043e)", "", 2, 2);
                this.sixthField = new TextField("\u0426\u0435\u043d\u0430 (\u043c\u0435\u0434\u044c)", "", 2, 2);
                this.sumField = new TextField("\u0421\u0443\u043c\u043c\u0430", "", 2, 2);
                // In this mode mainChoice holds the durations rather than qualities.
                this.mainChoice = new ChoiceGroup("\u0412\u0440\u0435\u043c\u044f", 4, InputForm.durationLabels, null);
                this.append(this.inputField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.fourthField);
                this.append(this.fifthField);
                this.append(this.sixthField);
                this.append(this.mainChoice);
                break;
        }

        this.addCommand(this.sendCommand);
        this.addCommand(this.backCommand);
        // The listener is registered in mode 15 too, but no mode 15 item matches a branch of
        // itemStateChanged, so changes there do nothing.
        this.setItemStateListener(this);
        this.setCommandListener(this);
    }
    
    /**
     * This constructor builds every mode except 9 and 15. target is narrowed to a byte and is used
     * by modes 1 and 2. No item-state listener is set.
     */
    public InputForm(final int mode, final boolean returnAfter, final String initial, final GameScreen2 manager, final int target) {
        super("\u0412\u0445\u043e\u0434\u043d\u043e\u0439");
        this.sendCommand = new Command("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0442\u044c", 4, 0);
        this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", 3, 1);
        this.selectFriendsCommand = new Command("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430 \u0434\u0440\u0443\u0437\u0435\u0439", 3, 1);
        final String[][] table = new String[48][];
        table[0] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435", "\u041d\u0430\u0440\u043a\u043e\u0442\u0438\u043a\u0438", "\u0412\u0435\u0449\u0438", "\u0417\u0430\u0434\u0430\u0447\u0430", "\u0421\u043e\u043a\u0440\u043e\u0432\u0438\u0449\u0435" };
        table[1] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041e\u0440\u0443\u0436\u0438\u0435", "Armor", "\u042e\u0432\u0435\u043b\u0438\u0440\u043d\u044b\u0435 \u0438\u0437\u0434\u0435\u043b\u0438\u044f" };
        table[2] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0417\u0435\u043b\u044c\u0435", "\u0424\u0430\u0440\u043c\u0430\u0446\u0438\u044f" };
        table[3] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u0411\u0443\u043c\u0430\u0433\u0430", "Iron", "Wood", "\u0417\u0430\u043a\u0430\u043b\u043a\u0430 \u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b", "\u0421\u044b\u0440\u044c\u0435 \u0438 \u0434\u0440\u0430\u0433\u043e\u0446\u0435\u043d\u043d\u044b\u0445 \u043a\u0430\u043c\u043d\u0435\u0439", "\u0421\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b" };
        table[5] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0413\u043e\u0440\u044b", "Gem", "\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u0435 \u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u0442\u044c", "\u041d\u0430\u0432\u044b\u043a\u0438 \u0424\u0443", "\u041c\u043e\u0434\u0430", "\u0420\u0438\u0441\u0443\u043d\u043a\u0438", "Magic Bag", "\u041a\u0430\u043c\u0435\u043d\u044c \u043c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0445 \u043d\u0430\u0432\u044b\u043a\u043e\u0432", "\u0414\u0440\u0443\u0433\u043e\u0439" };
        table[6] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041d\u043e\u0436", "Sword", "Ax", "\u0424\u0440\u0430\u043d\u0446\u0438\u044f \u043c\u0435\u0447", "\u041b\u044e\u043f\u0438\u043d", "\u0416\u0435\u0437\u043b" };
        table[7] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0428\u043b\u044f\u043f\u0430", "\u041a\u0443\u0440\u0442\u043a\u0430", "\u0411\u0440\u044e\u043a\u0438", "\u041e\u0431\u0443\u0432\u044c", "\u041d\u0430\u0440\u0443\u0447\u0438", "\u041f\u043e\u044f\u0441", "\u041f\u043b\u0435\u0447\u043e", "\u041f\u043b\u0430\u0449" };
        table[8] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u041a\u043e\u043b\u044c\u0446\u043e", "\u042e\u0432\u0435\u043b\u0438\u0440\u043d\u044b\u0435 \u0438\u0437\u0434\u0435\u043b\u0438\u044f" };
        table[33] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[34] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[35] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[36] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[37] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[38] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        table[39] = new String[] { "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "\u0422\u043a\u0430\u043d\u0438", "\u041a\u043e\u0436\u0430", "Armor" };
        this.itemTable = table;
        this.accessOptions = new String[] { "\u0412\u0441\u0435", "\u0411\u044b\u0442\u044c" };
        this.allowedChars = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        this.mode = mode;
        this.manager = manager;
        this.returnAfter = returnAfter;
        this.savedState = 99;
        // Narrowing keeps only the low 8 bits. The switch below still tests the int parameter
        // while commandAction tests this byte field, and the two agree for 0 to 5.
        this.target = (byte)target;
        switch (this.mode) {
            case 1: {
                // Only target 0 creates inputField; for targets 1 to 5 it stays null, and
                // commandAction reads it only when target is 0.
                if (target == 0) {
                    this.inputField = new TextField("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c:", initial, 6, 0);
                    this.secondField = new TextField("\u0412\u0445\u043e\u0434:", "", 50, 0);
                    this.append(this.inputField);
                    this.append(this.secondField);
                    break;
                }
                if (target == 1) {
                    // Targets 1 and 2 start with an empty text, while targets 3, 4 and 5 prefill
                    // it from game.channelSource.
                    this.secondField = new TextField("\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a:", "", 50, 0);
                    this.append(this.secondField);
                    break;
                }
                if (target == 2) {
                    this.secondField = new TextField("Gang \u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a:", "", 50, 0);
                    this.append(this.secondField);
                    break;
                }
                if (target == 3) {
                    this.secondField = new TextField("\u041c\u0438\u0440 \u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a:", this.manager.game.channelSource, 50, 0);
                    this.append(this.secondField);
                    break;
                }
                if (target == 4) {
                    this.secondField = new TextField("\u041d\u0430\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439 \u043a\u0430\u043d\u0430\u043b:", this.manager.game.channelSource, 50, 0);
                    this.append(this.secondField);
                    break;
                }
                if (target == 5) {
                    this.secondField = new TextField("\u0420\u0435\u0433\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0435 \u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a:", this.manager.game.channelSource, 50, 0);
                    this.append(this.secondField);
                    break;
                }
                break;
            }
            case 2: {
                // 131072 is TextField.UNEDITABLE, so the player cannot change the value passed in
                // as initial.
                this.inputField = new TextField("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c:", initial, 6, 131072);
                this.secondField = new TextField("\u0412\u0445\u043e\u0434:", "", 50, 0);
                this.append(this.inputField);
                this.append(this.secondField);
                break;
            }
            case 3: {
                // A null initial text gives an empty field, and the 12-character limit bounds the
                // name. Modes 3 to 6 share one validation branch in commandAction.
                this.inputField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u043e\u0431\u044a\u0435\u043a\u0442\u0430:", null, 12, 0);
                this.append(this.inputField);
                break;
            }
            case 4: {
                this.inputField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043e\u0431\u044a\u0435\u043a\u0442\u0430, \u043f\u043e \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u044e:", null, 12, 0);
                this.append(this.inputField);
                break;
            }
            case 5: {
                this.inputField = new TextField("\u0414\u0430\u043d\u043d\u044b\u0435, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0432\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0438\u0433\u0440\u043e\u043a\u0430\u043c \u043d\u0430 \u0438\u043c\u044f \u0434\u0440\u0443\u0433\u0430:", null, 12, 0);
                this.append(this.inputField);
                break;
            }
            case 6: {
                this.inputField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0438\u0433\u0440\u043e\u043a\u0430, \u0434\u043e\u0431\u0430\u0432\u0438\u043b\u0430 \u0432 \u0447\u0435\u0440\u043d\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a:", null, 12, 0);
                this.append(this.inputField);
                break;
            }
            case 7: {
                this.inputField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0431\u044b\u0432\u0448\u0435\u0433\u043e \u043f\u0440\u0438\u0441\u044f\u0436\u043d\u043e\u0433\u043e \u0441\u043b\u043e\u0432\u0430:", null, 2, 0);
                this.secondField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0443\u0437\u043b\u0430 \u043f\u043e\u0441\u043b\u0435 \u0441\u043c\u044b\u0441\u043b\u0435 \u0441\u043b\u043e\u0432\u0430:", null, 1, 0);
                this.append(this.inputField);
                this.append(this.secondField);
                break;
            }
            case 8: {
                this.inputField = new TextField("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435:", null, 60, 0);
                // Prefilled from manager.mailRecipient, which the select-friends handler stores
                // and the mode 8 back handler clears.
                this.secondField = new TextField("\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c:", this.manager.mailRecipient, 12, 0);
                this.thirdField = new TextField("\u0422\u0435\u043a\u0441\u0442:", null, 150, 0);
                this.append(this.inputField);
                this.append(this.secondField);
                this.append(this.thirdField);
                // This is the only mode that shows the select-friends command;
                // removeFriendsCommand takes it off again.
                this.addCommand(this.selectFriendsCommand);
                break;
            }
            case 10: {
                this.inputField = new TextField("\u0411\u0430\u043d\u0434\u044b \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435: (\u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c 50 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432)", "", 50, 0);
                this.append(this.inputField);
                break;
            }
            case 11: {
                this.inputField = new TextField("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c:", "GM", 12, 131072);
                this.secondField = new TextField("\u0412\u0445\u043e\u0434:", null, 50, 0);
                this.append(this.inputField);
                this.append(this.secondField);
                break;
            }
            case 12: {
                this.inputField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0440\u043e\u043b\u0438", "", 20, 0);
                this.append(this.inputField);
                break;
            }
            case 13: {
                this.inputField = new TextField("Gang \u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f:", "", 6, 0);
                // The command is swapped before addCommand runs after the switch, so the new
                // command is the one shown and the one commandAction compares against.
                this.sendCommand = new Command("\u0412\u0432\u0435\u0434\u0438\u0442\u0435", 4, 0);
                this.append(this.inputField);
                break;
            }
            case 14: {
                this.inputField = new TextField("\u0411\u0430\u043d\u0434\u044b \u0432\u0445\u043e\u0434\u043d\u043e\u0439 \u043a\u043e\u0434:", "", 1, 0);
                // Same swap as mode 13, done before the command is added for the same reason.
                this.sendCommand = new Command("\u0412\u0432\u0435\u0434\u0438\u0442\u0435", 4, 0);
                this.append(this.inputField);
                break;
            }
            case 16: {
                this.setTitle("\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e\u0441\u0435\u0442\u0438\u0442\u0435\u043b\u0435\u0439");
                final StringItem description = new StringItem("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435:", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0432\u043e\u044e \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u0443\u044e \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044e (\u043d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u0431\u0438\u0442\u044b 6-16 \u0446\u0438\u0444\u0440 \u0438\u043b\u0438 \u0431\u0443\u043a\u0432)");
                // Prefilled from game.registerAccount, game.registerPassword (used for both
                // password fields) and game.registerRoleName. The capacity of 16 caps the length,
                // and commandAction enforces a minimum of 6.
                this.inputField = new TextField("\u0412\u0430\u0448 \u0430\u043a\u043a\u0430\u0443\u043d\u0442:", this.manager.game.registerAccount, 16, 0);
                this.secondField = new TextField("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0412\u0430\u0448 \u043f\u0430\u0440\u043e\u043b\u044c:", this.manager.game.registerPassword, 16, 0);
                this.thirdField = new TextField("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0412\u0430\u0448 \u043f\u0430\u0440\u043e\u043b\u044c:", this.manager.game.registerPassword, 16, 0);
                this.fourthField = new TextField("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0440\u043e\u043b\u0438:", this.manager.game.registerRoleName, 16, 0);
                this.fifthField = new TextField("\u0412\u0445\u043e\u0434\u043d\u043e\u0439 \u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u0430\u044f (\u043d\u0435\u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u043e):", "", 12, 0);
                this.append(description);
                this.append(this.inputField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.fourthField);
                this.append(this.fifthField);
                break;
            }
            case 17: {
                this.setTitle("Advanced Password \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
                final StringItem description = new StringItem("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435:", "\u0414\u043b\u044f \u0437\u0430\u0449\u0438\u0442\u044b \u0432\u0430\u0448\u0435\u0439 \u0443\u0447\u0435\u0442\u043d\u043e\u0439 \u0437\u0430\u043f\u0438\u0441\u0438 \u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u0438, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u0432\u044b\u0441\u043e\u043a\u043e\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f, \u043f\u0430\u0440\u043e\u043b\u044c, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u043c\u044b\u0435 \u0434\u043b\u044f \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043f\u0430\u0440\u043e\u043b\u044f, \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c, \u0441\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f. Advanced Password \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0430, \u043d\u043e \u0437\u0430\u0431\u044b\u0432\u0430\u044e\u0442, \u0447\u0442\u043e \u0432 \u0431\u0443\u0434\u0443\u0449\u0435\u043c \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u044b \u0418\u043c\u0435\u0439\u0442\u0435 \u0432 \u0432\u0438\u0434\u0443, \u0447\u0442\u043e! !");
                this.inputField = new TextField("\u0421\u0442\u0430\u0440\u0448\u0438\u0439 \u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c:", "", 16, 0);
                this.secondField = new TextField("\u041f\u0440\u0438\u0437\u043d\u0430\u0432\u0430\u044f, \u0447\u0442\u043e \u0412\u0435\u0440\u0445\u043e\u0432\u043d\u044b\u0439 \u041f\u0430\u0440\u043e\u043b\u044c:", "", 16, 0);
                this.append(description);
                this.append(this.inputField);
                this.append(this.secondField);
                break;
            }
        }

        this.addCommand(this.sendCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }
    
    /**
     * Sets savedState to -1, which later stops the mode 8 back handler from calling changeScreen,
     * and removes the select-friends command. The test right after the assignment always passes,
     * so both effects happen on every call.
     */
    public final void removeFriendsCommand(final byte b) {
        this.savedState = -1;
        if (this.savedState == -1) {
            this.removeCommand(this.selectFriendsCommand);
        }
    }
    
    /**
     * Dispatches by comparing the command reference with the three command fields and then
     * switches on mode. A failed check calls showAlert with 1500 or 2000 and returns before the
     * action's game call. In modes 9 and 15, entries of searchCriteria or saleValues written
     * before the failing field keep their new values.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.sendCommand) {
            switch (this.mode) {
                case 1:
                    // trim is used only for the emptiness test; the untrimmed text is what gets
                    // sent.
                    this.targetName = this.secondField.getString();
                    // A message of whitespace only counts as empty. This check runs before any
                    // target-specific check, so it is reported first.
                    if (this.targetName.trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0440\u0430\u0441\u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u044f\u0442\u044c \u043a\u043e\u043d\u0442\u0435\u043d\u0442!", 2000);
                        return;
                    }
                    // The target picks the chat channel, which is target plus one: 0 sends 1 with
                    // the recipient from inputField, and 1 to 5 send 2 to 6 with no recipient.
                    // Target 1 also requires teamMembers to be non-empty before sending.
                    if (this.target == 0) {
                        if (this.inputField.getString().trim().equals("")) {
                            this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043e\u0431\u044a\u0435\u043a\u0442!", 2000);
                            return;
                        }
                        this.manager.game.sendChat((byte)1, this.targetName, this.inputField.getString(), 0);
                    }
                    else if (this.target == 1) {
                        if (this.manager.game.teamMembers.size() <= 0) {
                            this.manager.showAlert("\u0412\u044b \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0435\u0441\u044c \u043d\u0435 \u0432 \u0440\u044f\u0434\u0430\u0445 \u0440\u044f\u0434\u0430\u0445 \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f!", 2000);
                            return;
                        }
                        this.manager.game.sendChat((byte)2, this.targetName, null, 0);
                    }
                    else if (this.target == 2) {
                        this.manager.game.sendChat((byte)3, this.targetName, null, 0);
                    }
                    else if (this.target == 3) {
                        this.manager.game.sendChat((byte)4, this.targetName, null, 0);
                    }
                    else if (this.target == 4) {
                        this.manager.game.sendChat((byte)5, this.targetName, null, 0);
                    }
                    else if (this.target == 5) {
                        this.manager.game.sendChat((byte)6, this.targetName, null, 0);
                    }
                    // Runs for every target, including values outside 0 to 5, for which no chat is
                    // sent.
                    this.manager.resumeGame();
                    if (this.returnAfter) {
                        // This is the same changeScreen(10, true) call that the mode 16 back
                        // handler and the select-friends handler make.
                        this.manager.changeScreen((byte)10, true);
                        return;
                    }
                    break;

                case 2:
                case 11:
                    // Modes 2 and 11 read their two fields the same way as mode 1 with target 0,
                    // including the whitespace-only checks.
                    this.targetName = this.secondField.getString();
                    if (this.targetName.trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0440\u0430\u0441\u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u044f\u0442\u044c \u043a\u043e\u043d\u0442\u0435\u043d\u0442!", 2000);
                        return;
                    }
                    if (this.inputField.getString().trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043e\u0431\u044a\u0435\u043a\u0442!", 2000);
                        return;
                    }
                    // This is the same as mode 1 target 0, except the last argument is the
                    // target the form was opened with (2 from the gang member list) instead of 0.
                    // The recipient field is read-only here; mode 11 has the fixed recipient GM.
                    this.manager.game.sendChat((byte)1, this.targetName, this.inputField.getString(), this.target);
                    this.manager.resumeGame();
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    // The four modes share this validation; only the final game call and the
                    // message for targeting oneself differ.
                    if (this.inputField.getString().trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435!", 1500);
                        return;
                    }
                    // The player cannot target themselves
                    if (this.inputField.getString().equals(this.manager.game.player.charName)) {
                        if (this.mode == 3) {
                            this.manager.showAlert("\u041d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u044b \u0432 \u0441\u0432\u043e\u0438 \u0441\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0435 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0430\u044e\u0442", 1500);
                            return;
                        }
                        if (this.mode == 6) {
                            this.manager.showAlert("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u0435\u0431\u044f \u0432 \u0447\u0435\u0440\u043d\u043e\u043c", 1500);
                            return;
                        }
                        if (this.mode == 5) {
                            this.manager.showAlert("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u0435\u0431\u044f \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0434\u0440\u0443\u0437\u0435\u0439", 1500);
                            return;
                        }
                        if (this.mode == 4) {
                            this.manager.showAlert("\u041d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u044c \u0441\u0432\u043e\u0438\u0445 \u0441\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0445", 1500);
                            return;
                        }
                        return;
                    }
                    // Each mode calls a different game action with the raw field text.
                    if (this.mode == 3) {
                        this.manager.game.inviteToTeam(this.inputField.getString());
                    }
                    else if (this.mode == 6) {
                        this.manager.game.addToBlacklist(true, this.inputField.getString());
                    }
                    else if (this.mode == 5) {
                        this.manager.game.addFriend(true, this.inputField.getString());
                    }
                    else if (this.mode == 4) {
                        this.manager.game.gangScreen.requestInvite(this.inputField.getString());
                    }
                    // game.inputState is reset to 0 only in this branch, before resuming.
                    this.manager.game.inputState = 0;
                    this.manager.resumeGame();
                    return;

                case 8:
                    // TextField.size is the character count, so whitespace-only text passes here,
                    // unlike the trimmed checks in other modes.
                    if (this.inputField.size() == 0 || this.secondField.size() == 0 || this.thirdField.size() == 0) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435!", 1500);
                        return;
                    }
                    // sendMail takes the three fields in form order, and this branch returns
                    // without calling resumeGame.
                    this.manager.game.sendMail(this.inputField.getString(), this.secondField.getString(), this.thirdField.getString());
                    return;

                case 15:
                    // Each field follows the same pattern. An empty field stores "0", a negative
                    // value clears only that field and stops, and anything else is stored trimmed
                    // in the matching saleValues slot. Slot 6 holds the duration label and slot 7
                    // holds the sum.
                    if (!this.inputField.getString().equals("")) {
                        // parseInt runs on the trimmed text, and the NUMERIC constraint limits
                        // input to digits and a minus sign.
                        if (Integer.parseInt(this.inputField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.inputField.setString("");
                            return;
                        }
                        // The trimmed text is stored, not the parsed number, so leading zeros
                        // remain in saleValues: "05" stays "05".
                        this.manager.game.saleValues[0] = this.inputField.getString().trim();
                    }
                    else {
                        // An empty field becomes "0", so every later parseInt on saleValues gets
                        // text that already parsed.
                        this.manager.game.saleValues[0] = "0";
                    }
                    if (!this.secondField.getString().equals("")) {
                        if (Integer.parseInt(this.secondField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.secondField.setString("");
                            return;
                        }
                        this.manager.game.saleValues[1] = this.secondField.getString().trim();
                    }
                    else {
                        this.manager.game.saleValues[1] = "0";
                    }
                    if (!this.thirdField.getString().equals("")) {
                        if (Integer.parseInt(this.thirdField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.thirdField.setString("");
                            return;
                        }
                        this.manager.game.saleValues[2] = this.thirdField.getString().trim();
                    }
                    else {
                        this.manager.game.saleValues[2] = "0";
                    }
                    if (!this.fourthField.getString().equals("")) {
                        if (Integer.parseInt(this.fourthField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.fourthField.setString("");
                            return;
                        }
                        this.manager.game.saleValues[3] = this.fourthField.getString().trim();
                    }
                    else {
                        this.manager.game.saleValues[3] = "0";
                    }
                    if (!this.fifthField.getString().equals("")) {
                        if (Integer.parseInt(this.fifthField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.fifthField.setString("");
                            return;
                        }
                        this.manager.game.saleValues[4] = this.fifthField.getString().trim();
                    }
                    else {
                        this.manager.game.saleValues[4] = "0";
                    }
                    if (!this.sixthField.getString().equals("")) {
                        if (Integer.parseInt(this.sixthField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.sixthField.setString("");
                            return;
                        }
                        this.manager.game.saleValues[5] = this.sixthField.getString().trim();
                    }
                    else {
                        this.manager.game.saleValues[5] = "0";
                    }
                    // Slot 6 takes the visible label of the selected duration; durationSeconds is
                    // not read here.
                    this.manager.game.saleValues[6] = this.mainChoice.getString(this.mainChoice.getSelectedIndex());
                    if (!this.sumField.getString().equals("")) {
                        if (Integer.parseInt(this.sumField.getString().trim()) < 0) {
                            this.manager.showAlert("\u0412\u0432\u043e\u0434 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 0, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                            this.sumField.setString("");
                            return;
                        }
                        this.manager.game.saleValues[7] = this.sumField.getString().trim();
                    }
                    else {
                        this.manager.game.saleValues[7] = "0";
                    }
                    // Gold, silver and copper combined into one amount
                    final int startPrice = Integer.parseInt(this.manager.game.saleValues[0]) * 10000 + Integer.parseInt(this.manager.game.saleValues[1]) * 100 + Integer.parseInt(this.manager.game.saleValues[2]);
                    final int buyoutPrice = Integer.parseInt(this.manager.game.saleValues[3]) * 10000 + Integer.parseInt(this.manager.game.saleValues[4]) * 100 + Integer.parseInt(this.manager.game.saleValues[5]);
                    // At least one of the two prices must be non-zero.
                    if (buyoutPrice == 0 && startPrice == 0) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0446\u0435\u043d\u0443!", 2000);
                        return;
                    }
                    // A buyout of 0 is accepted with any start price; otherwise it must be
                    // strictly greater. With a start of 10203, a buyout of 10203 is rejected and
                    // 10204 passes.
                    if (buyoutPrice <= startPrice && buyoutPrice != 0) {
                        this.manager.showAlert("\u0426\u0435\u043d\u0430 \u043d\u0435 \u043c\u0435\u043d\u044c\u0448\u0435, \u0447\u0435\u043c \u0446\u0435\u043d\u0430 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0435\u043d\u0438\u044f, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                        return;
                    }
                    ((MoneyDisplay)this.manager.screen.getObject((byte)3)).amount = startPrice;
                    ((MoneyDisplay)this.manager.screen.getObject((byte)4)).amount = buyoutPrice;
                    // Reached only after both totals have been written into the MoneyDisplay
                    // objects 3 and 4 on manager.screen.
                    this.manager.resumeGame();
                    break;

                case 9:
                    // The name is stored trimmed and may be empty, since no check applies to it.
                    this.manager.game.searchCriteria[0] = this.inputField.getString().trim();
                    try {
                        // An empty bound is stored as "-1". Any exception while parsing, such as a
                        // lone minus sign, shows an alert and clears the field.
                        if (this.secondField.getString().equals("")) {
                            this.manager.game.searchCriteria[1] = "-1";
                        }
                        else {
                            // The minimum is checked only against the upper limit of 60.
                            // searchCriteria[1] is written before the maximum is validated, so a
                            // later rejection leaves the new minimum stored.
                            if (Integer.parseInt(this.secondField.getString().trim()) > 60) {
                                this.manager.showAlert("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0435 \u043a\u043b\u0430\u0441\u0441\u0435 \u0441\u043b\u0438\u0448\u043a\u043e\u043c \u0432\u0435\u043b\u0438\u043a\u0430, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                                this.secondField.setString("");
                                return;
                            }
                            this.manager.game.searchCriteria[1] = this.secondField.getString().trim();
                        }
                    }
                    catch (Exception ex) {
                        this.manager.showAlert("\u0412\u0445\u043e\u0434\u043d\u043e\u0439 \u043d\u0435\u0437\u0430\u043a\u043e\u043d\u043d\u043e, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                        this.secondField.setString("");
                        return;
                    }
                    try {
                        if (this.thirdField.getString().equals("")) {
                            this.manager.game.searchCriteria[2] = "-1";
                        }
                        else if (!this.secondField.getString().equals("")) {
                            if (Integer.parseInt(this.thirdField.getString().trim()) > 60) {
                                this.manager.showAlert("\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0432\u0445\u043e\u0434\u043d\u043e\u0433\u043e \u0441\u0438\u0433\u043d\u0430\u043b\u0430 \u0431\u0443\u0434\u0435\u0442 \u0441\u043b\u0438\u0448\u043a\u043e\u043c \u0431\u043e\u043b\u044c\u0448\u0438\u043c, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            if (Integer.parseInt(this.thirdField.getString().trim()) < Integer.parseInt(this.secondField.getString().trim())) {
                                this.manager.showAlert("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u043d\u0435 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 \u043c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            this.manager.game.searchCriteria[2] = this.thirdField.getString().trim();
                        }
                        else {
                            // Without a minimum, the maximum is checked against the range 0 to 60
                            // instead.
                            if (Integer.parseInt(this.thirdField.getString().trim()) > 60) {
                                this.manager.showAlert("\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0432\u0445\u043e\u0434\u043d\u043e\u0433\u043e \u0441\u0438\u0433\u043d\u0430\u043b\u0430 \u0431\u0443\u0434\u0435\u0442 \u0441\u043b\u0438\u0448\u043a\u043e\u043c \u0431\u043e\u043b\u044c\u0448\u0438\u043c, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            if (Integer.parseInt(this.thirdField.getString().trim()) < 0) {
                                this.manager.showAlert("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u043d\u0435\u0437\u0430\u043a\u043e\u043d\u043d\u043e\u0433\u043e, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            this.manager.game.searchCriteria[2] = this.thirdField.getString().trim();
                        }
                    }
                    catch (Exception ex) {
                        this.manager.showAlert("\u0412\u0445\u043e\u0434\u043d\u043e\u0439 \u043d\u0435\u0437\u0430\u043a\u043e\u043d\u043d\u043e, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!", 2000);
                        this.thirdField.setString("");
                        return;
                    }
                    // The quality goes to criteria slot 3 and searchChoices[4]; the category
                    // follows in slot 4 and searchChoices[0].
                    this.manager.game.searchCriteria[3] = this.mainChoice.getString(this.mainChoice.getSelectedIndex());
                    this.manager.game.searchChoices[4] = (byte)this.mainChoice.getSelectedIndex();
                    if (this.availabilityChoice.getSelectedIndex() == 0) {
                        this.manager.game.usableOnly = false;
                    }
                    else {
                        this.manager.game.usableOnly = true;
                    }
                    this.manager.game.searchCriteria[4] = this.categoryChoice.getString(this.categoryChoice.getSelectedIndex());
                    this.manager.game.searchChoices[0] = (byte)this.categoryChoice.getSelectedIndex();
                    // Each deeper level is read only when depth has reached it, and every level
                    // below that is stored as an empty string. A shallower choice therefore
                    // overwrites values left by an earlier, deeper search. searchChoices
                    // indices 1 to 3 are written only for the levels that were actually chosen.
                    if (this.depth >= 1) {
                        // subcategoryChoice is non-null here because only the subcategory branch
                        // and the deeper branches set depth to 1 or more, and a category change
                        // resets depth to 0 while it nulls the deeper choices.
                        this.manager.game.searchCriteria[5] = this.subcategoryChoice.getString(this.subcategoryChoice.getSelectedIndex());
                        this.manager.game.searchChoices[1] = (byte)this.subcategoryChoice.getSelectedIndex();
                        if (this.depth >= 2) {
                            this.manager.game.searchCriteria[6] = this.itemChoice.getString(this.itemChoice.getSelectedIndex());
                            this.manager.game.searchChoices[2] = (byte)this.itemChoice.getSelectedIndex();
                            if (this.depth >= 3) {
                                this.manager.game.searchCriteria[7] = this.variantChoice.getString(this.variantChoice.getSelectedIndex());
                                this.manager.game.searchChoices[3] = (byte)this.variantChoice.getSelectedIndex();
                            }
                            else {
                                this.manager.game.searchCriteria[7] = "";
                            }
                        }
                        else {
                            this.manager.game.searchCriteria[6] = "";
                            this.manager.game.searchCriteria[7] = "";
                        }
                    }
                    else {
                        this.manager.game.searchCriteria[5] = "";
                        this.manager.game.searchCriteria[6] = "";
                        this.manager.game.searchCriteria[7] = "";
                    }
                    // Runs only after all eight criteria and the chosen indices are stored, since
                    // submitSearch is the step that follows them.
                    this.manager.game.submitSearch();
                    this.manager.resumeGame();
                    break;

                case 10:
                    if (this.inputField.size() == 0) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435!", 1500);
                        return;
                    }
                    this.manager.game.gangScreen.noticeText = this.inputField.getString();
                    final GangScreen gang = this.manager.game.gangScreen;
                    // The packet body is the player's band id as an int followed by the notice
                    // text, sent as packet 254. The notice is stored on gangScreen before the
                    // packet is sent.
                    final DataBuffer buffer = new DataBuffer();
                    buffer.rewind();
                    buffer.writeInt(gang.host.player.bandId);
                    buffer.writeString(gang.noticeText);
                    gang.host.sendPacket(254, buffer.toByteArray());
                    this.manager.resumeGame();
                    break;

                case 12:
                    if (this.inputField.size() == 0) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435!", 1500);
                        return;
                    }
                    // Mode 12 trims the name before passing it on, while mode 4 calls the same
                    // requestInvite with the untrimmed text.
                    final String roleName = this.inputField.getString().trim();
                    this.manager.game.gangScreen.requestInvite(roleName);
                    this.manager.resumeGame();
                    break;

                case 13:
                    if (this.inputField.size() == 0) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435!", 1500);
                        return;
                    }
                    // Modes 13 and 14 only store the text on gangScreen; nothing is sent from this
                    // form.
                    this.manager.game.gangScreen.nameInput = this.inputField.getString();
                    this.manager.resumeGame();
                    break;

                case 14:
                    if (this.inputField.size() == 0) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435!", 1500);
                        return;
                    }
                    this.manager.game.gangScreen.codeInput = this.inputField.getString();
                    this.manager.resumeGame();
                    break;

                case 16:
                    // Checks run in a fixed order and the first failure wins: empty first or
                    // second field, empty fourthField, secondField differing from thirdField,
                    // characters outside allowedChars, then a length under 6.
                    if (this.inputField.getString().trim().equals("") || this.secondField.getString().trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448 \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c!", 2000);
                        return;
                    }
                    if (this.fourthField.getString().trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0440\u043e\u043b\u0438!", 2000);
                        return;
                    }
                    if (!this.secondField.getString().equals(this.thirdField.getString())) {
                        this.manager.showAlert("\u041f\u0430\u0440\u043e\u043b\u0438 \u043d\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0430\u044e\u0442!", 2000);
                        return;
                    }
                    // Both strings are lowercased before the check, so "Player1" passes as
                    // "player1", while a space or punctuation fails.
                    if (this.hasOnlyAllowedChars(this.inputField.getString().toLowerCase()) && this.hasOnlyAllowedChars(this.secondField.getString().toLowerCase())) {
                        // Any space would already have failed the character check, so the trim
                        // does not change the length here. "abc12" (5 characters) is rejected and
                        // "abc123" passes.
                        if (this.inputField.getString().trim().length() < 6 || this.secondField.getString().trim().length() < 6) {
                            this.manager.showAlert("\u041d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u0431\u043e\u043b\u044c\u0448\u0435 6", 2000);
                            return;
                        }
                        // register gets the first, second, fourth and fifth fields; the copy in
                        // thirdField served only the match check.
                        this.manager.game.register(this.inputField.getString(), this.secondField.getString(), this.fourthField.getString(), this.fifthField.getString(), "");
                        this.manager.resumeGame();
                        return;
                    }
                    else {
                        this.manager.showAlert("\u041d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u044b\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u044b! \u041d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043d\u0430 \u0430\u043d\u0433\u043b\u0438\u0439\u0441\u043a\u043e\u043c \u0438 \u0446\u0438\u0444\u0440\u044b", 2000);
                        return;
                    }

                case 17:
                    // Both fields must be non-blank and identical before the character and length
                    // checks.
                    if (this.inputField.getString().trim().equals("") || this.secondField.getString().trim().equals("")) {
                        this.manager.showAlert("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c!", 2000);
                        return;
                    }
                    if (!this.inputField.getString().equals(this.secondField.getString())) {
                        this.manager.showAlert("\u041f\u0430\u0440\u043e\u043b\u0438 \u043d\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0430\u044e\u0442!", 2000);
                        return;
                    }
                    if (this.hasOnlyAllowedChars(this.inputField.getString().toLowerCase()) && this.hasOnlyAllowedChars(this.secondField.getString().toLowerCase())) {
                        // Here the length is taken untrimmed, and the 16-character capacity bounds
                        // it from above.
                        if (this.inputField.getString().length() >= 6 && this.secondField.getString().length() >= 6) {
                            // setAdvancedPassword receives inputField's text; secondField only
                            // confirmed it.
                            this.manager.game.setAdvancedPassword(this.inputField.getString(), "");
                            this.manager.resumeGame();
                            break;
                        }
                        this.manager.showAlert("\u041f\u0430\u0440\u043e\u043b\u044c 6 \n 16", 2000);
                        return;
                    }
                    else {
                        this.manager.showAlert("\u041d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u044b\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u044b! \u041d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043d\u0430 \u0430\u043d\u0433\u043b\u0438\u0439\u0441\u043a\u043e\u043c \u0438 \u0446\u0438\u0444\u0440\u044b", 2000);
                        return;
                    }
            }
            return;
        }
        if (command == this.backCommand) {
            switch (this.mode) {
                case 1:
                    this.manager.resumeGame();
                    // Mirrors the send path of mode 1: resume first, then switch to screen 10 when
                    // returnAfter is set.
                    if (this.returnAfter) {
                        this.manager.changeScreen((byte)10, true);
                        return;
                    }
                    break;

                // These modes only resume; no field or stored value is cleared.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                    this.manager.resumeGame();
                    break;

                case 8:
                    // Clearing mailRecipient means the next mode 8 form starts with an empty
                    // recipient. changeScreen is skipped once removeFriendsCommand has set
                    // savedState to -1.
                    this.manager.mailRecipient = "";
                    if (this.savedState != -1) {
                        this.manager.changeScreen(this.savedState, true);
                    }
                    this.manager.resumeGame();
                    break;

                case 16:
                    // Unlike the other modes, mode 16 always moves on to screen 10 after resuming.
                    this.manager.resumeGame();
                    this.manager.changeScreen((byte)10, true);
                    break;
            }
            return;
        }
        // Only mode 8 adds this command, so all three mail fields exist. The handler switches to
        // screen 10 and phase 118, requests the friend list with 0 and GameConfig.itemsPerPage,
        // and then copies the title, recipient and text into manager.mailTitle, mailRecipient and
        // mailText. The mode 8 constructor reads mailRecipient back.
        if (command == this.selectFriendsCommand) {
            this.manager.resumeGame();
            this.manager.changeScreen((byte)10, true);
            this.manager.setPhase((byte)118);
            this.manager.game.requestFriendList((byte)0, GameConfig.itemsPerPage);
            this.manager.subMode = 1;
            this.manager.dirty = true;
            this.manager.mailTitle = this.inputField.getString();
            this.manager.mailRecipient = this.secondField.getString();
            this.manager.mailText = this.thirdField.getString();
        }
    }
    
    /**
     * Writes three strings into inputField, secondField and thirdField in that order. Only forms
     * whose mode built all three, such as 8, 9, 15 and 16, can take this call without a
     * NullPointerException.
     */
    public final void fillFields(final String string, final String string2, final String string3) {
        this.inputField.setString(string);
        this.secondField.setString(string2);
        this.thirdField.setString(string3);
    }
    
    /**
     * Only the four drill-down ChoiceGroups have branches here. Each branch first removes every
     * choice below the one that changed, sets depth to its level, and then appends one POPUP
     * ChoiceGroup labelled with the chosen entry when the table has a row for it. Example:
     * category 1, then subcategory 2, appends the list from row 7, labelled with that
     * subcategory's text, "Armor".
     */
    public final void itemStateChanged(final Item item) {
        if (item == this.categoryChoice) {
            final int selectedIndex = this.categoryChoice.getSelectedIndex();
            final String string = this.categoryChoice.getString(selectedIndex);
            // Deletes form indices 6 to 8 and nulls all three deeper references, so no stale
            // deeper choice can be read later.
            this.removeItemsFrom(5, 3);
            this.depth = 0;
            // Index 0 is the placeholder and row 4 is null, so choosing either leaves no
            // subcategory. Categories 2, 3 and 5 get a subcategory list that stops at the next
            // level.
            if (this.itemTable[selectedIndex] != null && !string.equals("\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c")) {
                this.subcategoryChoice = new ChoiceGroup(string, 4, this.itemTable[selectedIndex], null);
                this.append(this.subcategoryChoice);
            }
        }
        else if (item == this.subcategoryChoice) {
            final int selectedIndex2 = this.subcategoryChoice.getSelectedIndex();
            final String string2 = this.subcategoryChoice.getString(selectedIndex2);
            this.removeItemsFrom(6, 2);
            this.depth = 1;
            // Only category 1 (equipment) has rows of its own below: its subcategories 1 to 3
            // (weapons, armour, jewellery) open rows 6 to 8, which follow the category rows 1 to 5.
            // Every other subcategory, and rows left null in the constructors, stop the drill-down
            // at this level.
            final int n = 5 + selectedIndex2;
            if (this.categoryChoice.getSelectedIndex() == 1 && this.itemTable[n] != null && !string2.equals("\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c")) {
                // The new choice is labelled with the subcategory text, and the next branch tests
                // that label.
                this.itemChoice = new ChoiceGroup(string2, 4, this.itemTable[n], null);
                this.append(this.itemChoice);
            }
        }
        else if (item == this.itemChoice) {
            final int selectedIndex3 = this.itemChoice.getSelectedIndex();
            final String string3 = this.itemChoice.getString(selectedIndex3);
            this.removeItemsFrom(7, 1);
            this.depth = 2;
            // Variant lists appear only under the item list whose label is "Armor", which is the
            // one built from row 7. Item index i maps to row i + 33: index 3 opens row 36, while
            // indices 7 and 8 land on the null rows 40 and 41 and open nothing.
            if (this.itemChoice.getLabel().equals("Armor") && !string3.equals("\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c") && this.itemTable[selectedIndex3 + 33] != null) {
                this.variantChoice = new ChoiceGroup(string3, 4, this.itemTable[selectedIndex3 + 33], null);
                this.append(this.variantChoice);
            }
        }
        else if (item == this.variantChoice) {
            // The deepest level appends nothing; it only records that a variant was chosen.
            this.depth = 3;
        }
    }
    
    /**
     * Deletes form indices n + 1 to n + n2, highest first, so each delete leaves the lower indices
     * in place, and skips indices past the end. With categoryChoice at 5, the calls (5, 3), (6, 2)
     * and (7, 1) delete 8 to 6, 8 to 7, and 8. When n is at least 5, it then nulls the matching
     * references: n2 of 3 clears all three, 2 clears the item and variant choices, and 1 clears
     * only the variant.
     */
    private void removeItemsFrom(final int n, final int n2) {
        for (int i = n + n2; i > n; --i) {
            if (i < this.size()) {
                this.delete(i);
            }
        }
        if (n >= 5) {
            if (this.subcategoryChoice != null && n2 >= 3) {
                this.subcategoryChoice = null;
            }
            if (this.itemChoice != null && n2 >= 2) {
                this.itemChoice = null;
            }
            if (this.variantChoice != null && n2 >= 1) {
                this.variantChoice = null;
            }
        }
        // Only asks the runtime to collect the dropped ChoiceGroups; the request may be ignored.
        System.gc();
    }
}
