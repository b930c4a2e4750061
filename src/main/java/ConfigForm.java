/*
 * Builds an LCDUI form from a serialized description and, on OK or cancel, serializes the entries
 * back for GameSession. readForm consumes, in order, a menu id short, a flag byte, the OK and
 * cancel labels, an item count with typed items, and a trailing byte block. Each input component
 * is kept in one of three hashtables under the decimal string of its field id. commandAction
 * rewinds a reused output buffer and writes a command byte, a typed record for each field and the
 * trailing block. It then submits the reply if the flag bit for that command is set, and resumes
 * the game.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** Configuration form that renders choice groups and text fields from a customizable data stream. */
public final class ConfigForm extends Form implements CommandListener {

    int rowIndex;

    int colIndex;

    /** Menu item identifier. */
    private short menuId = 0;

    /** Trailing bytes that are written back when the form is closed. */
    private byte[] defaults;

    /** Bit flags: bit 2 sends the form on OK with bit 0 as argument, bit 3 sends it on cancel with bit 1 as argument. */
    private byte flags;

    private Command okCommand;

    private Command cancelCommand;

    private StringItem label;

    /**
     * Keys are String.valueOf(fieldId); commandAction parses them back with Integer.parseInt to
     * write the id.
     */
    private Hashtable textFields = new Hashtable();

    private Hashtable multiChoices = new Hashtable();

    private Hashtable singleChoices = new Hashtable();

    /**
     * Output buffer reused on every command press and rewound before each write.
     */
    private DataBuffer reader = new DataBuffer();

    private GameSession listener;

    private String okLabel;

    private String cancelLabel;

    public ConfigForm(String title, DataBuffer data, GameSession session) {
        super(title);
        this.listener = session;
        this.readForm(data);

        // readForm must run first because it sets the labels and builds both commands; an empty
        // label leaves that command off the form.
        if (!this.okLabel.equals("")) {
            this.addCommand(this.okCommand);
        }

        if (!this.cancelLabel.equals("")) {
            this.addCommand(this.cancelCommand);
        }

        this.setCommandListener(this);
    }

    /** Parses form configuration from a data stream. */
    private void readForm(DataBuffer data) {
        this.menuId = data.readShort();
        this.flags = data.readByte();

        // Read submit command button label and create a Command.
        this.okLabel = data.readString();
        // Type 4 is Command.OK with priority 0; the cancel command below uses type 3,
        // Command.CANCEL, with priority 1.
        this.okCommand = new Command(this.okLabel, 4, 0);

        // Read cancel command button label and create a Command.
        this.cancelLabel = data.readString();
        this.cancelCommand = new Command(this.cancelLabel, 3, 1);

        // Read form items.
        byte itemsRead = data.readByte();
        // The count is a signed byte, so at most 127 items are read, and a negative count reads
        // none.
        for (byte item = 0; item < itemsRead; ++item) {
            byte itemTypeId;
            // Only type ids 0 to 3 are known; any other id reads no payload, so the bytes after it
            // would be taken as the next item.
            if ((itemTypeId = data.readByte()) == 0) {
                // Info text - read text string.
                this.label = new StringItem(" ", data.readString());
                this.append(this.label);
            } else if (itemTypeId == 1) {
                // Multi-choice list.
                int fieldId = data.readInt();
                String fieldLabel = data.readString();
                String[] choices = new String[data.readByte()];
                for (int choiceI = 0; choiceI < choices.length; ++choiceI) {
                    choices[choiceI] = data.readString();
                }
                // Type 2 is Choice.MULTIPLE; the single-choice group below uses 1,
                // Choice.EXCLUSIVE.
                ChoiceGroup choiceGroup = new ChoiceGroup(fieldLabel, 2, choices, null);
                this.multiChoices.put(String.valueOf(fieldId), choiceGroup);
                this.append(choiceGroup);
            } else if (itemTypeId == 2) {
                // Single-choice list.
                int fieldId = data.readInt();
                String fieldLabel = data.readString();
                String[] choices = new String[data.readByte()];
                for (int choiceI = 0; choiceI < choices.length; ++choiceI) {
                    choices[choiceI] = data.readString();
                }
                ChoiceGroup choiceGroup = new ChoiceGroup(fieldLabel, 1, choices, null);
                this.singleChoices.put(String.valueOf(fieldId), choiceGroup);
                this.append(choiceGroup);
            } else if (itemTypeId == 3) {
                // Text field.
                int fieldId = data.readInt();
                String fieldLabel = data.readString();
                int fieldConstraint = data.readInt();
                String fieldText = data.readString();
                byte maxLength = data.readByte();
                // maxLength is a signed byte; TextField throws IllegalArgumentException when it is
                // not positive or the initial text is longer than it.
                TextField textField = new TextField(fieldLabel, fieldText, maxLength, fieldConstraint);
                this.textFields.put(String.valueOf(fieldId), textField);
                this.append(textField);
            }
        }

        // Read trailing bytes.
        byte defaultsCount = data.readByte();
        // These bytes are kept unchanged and echoed at the end of every reply.
        this.defaults = new byte[defaultsCount];
        for (byte counter = 0; counter < defaultsCount; ++counter) {
            this.defaults[counter] = data.readByte();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands other than the two built here are ignored.
        if (command == this.okCommand || command == this.cancelCommand) {
            this.reader.rewind();
            if (command == this.okCommand) {
                // First output byte: 1 for OK, 0 for cancel.
                this.reader.writeByte((byte) 1);
            } else if (command == this.cancelCommand) {
                this.reader.writeByte((byte) 0);
            }

            // The count counts every field, and every field is written.
            this.reader.writeByte((byte) (this.multiChoices.size() + this.singleChoices.size() + this.textFields.size()));
            String fieldId;

            // Write selections made in multi-choice groups.
            if (this.multiChoices.size() > 0) {
                // Hashtable enumeration order is unspecified, so records within each type come out
                // in no fixed order and must be matched by id.
                Enumeration fields = this.multiChoices.keys();
                while (fields.hasMoreElements()) {
                    fieldId = (String) fields.nextElement();
                    ChoiceGroup choiceGroup = (ChoiceGroup) this.multiChoices.get(fieldId);
                    // Record layout: type 1, id int, selected count int, then each selected index;
                    // flags {true, false, true} write 1, id, 2, 0, 2.
                    this.reader.writeByte((byte) 1);
                    this.reader.writeInt(Integer.parseInt(fieldId));
                    boolean[] flags = new boolean[choiceGroup.size()];
                    choiceGroup.getSelectedFlags(flags);
                    int selectedCount = 0;
                    for (int flagI = 0; flagI < flags.length; ++flagI) {
                        if (flags[flagI]) {
                            ++selectedCount;
                        }
                    }
                    this.reader.writeInt(selectedCount);
                    for (int flagI = 0; flagI < flags.length; ++flagI) {
                        if (flags[flagI]) {
                            this.reader.writeInt(flagI);
                        }
                    }
                }
            }

            // Write selections made in single-choice groups.
            if (this.singleChoices.size() > 0) {
                Enumeration fields = this.singleChoices.keys();
                while (fields.hasMoreElements()) {
                    fieldId = (String) fields.nextElement();
                    ChoiceGroup choiceGroup = (ChoiceGroup) this.singleChoices.get(fieldId);
                    this.reader.writeByte((byte) 2);
                    this.reader.writeInt(Integer.parseInt(fieldId));
                    // getSelectedIndex returns -1 if the group has no elements.
                    this.reader.writeInt(choiceGroup.getSelectedIndex());
                }
            }

            // Write contents of text fields.
            TextField textField;
            if (this.textFields.size() > 0) {
                Enumeration textFieldEnum = this.textFields.keys();

                while (textFieldEnum.hasMoreElements()) {
                    fieldId = (String) textFieldEnum.nextElement();
                    // OK with any empty text field shows a warning and aborts without sending or
                    // closing; cancel writes that field empty.
                    if ((textField = (TextField) this.textFields.get(fieldId)).getString().equals("")) {
                        if (command == this.okCommand) {
                            this.listener.display.showAlert("\u041f\u043e\u043b\u0435 \u0432\u0432\u043e\u0434\u0430 \u0434\u043e\u043b\u0436\u043d\u044b " +
                                    "\u0431\u044b\u0442\u044c \u0437\u0430\u043f\u043e" +
                                    "\u043b\u043d\u0435\u043d\u044b!", 2500); // "Поле ввода должны быть заполнены!"
                            return;
                        }
                    }
                    // Record layout: type 3, id int, then the field's text.
                    this.reader.writeByte((byte) 3);
                    this.reader.writeInt(Integer.parseInt(fieldId));
                    this.reader.writeString(textField.getString());
                }
            }

            // Write trailing bytes.
            this.reader.writeByte((byte) this.defaults.length);
            for (byte defaultsI = 0; defaultsI < this.defaults.length; ++defaultsI) {
                this.reader.writeByte(this.defaults[defaultsI]);
            }

            // Execute appropriate form-closing action.
            if (command == this.okCommand) {
                // With flags 5 (binary 0101), bit 2 is set, so OK submits with argument 1; bit 3
                // is clear, so cancel submits nothing.
                if ((this.flags >> 2 & 1) == 1) {
                    this.listener.submitForm(this.menuId, this.reader.toByteArray(),
                            this.flags & 1);
                }

                // The game resumes whether or not the reply was submitted.
                this.listener.display.resumeGame();
                return;
            }

            if (command == this.cancelCommand) {
                if ((this.flags >> 3 & 1) == 1) {
                    this.listener.submitForm(this.menuId, this.reader.toByteArray(),
                            this.flags >> 1 & 1);
                }

                this.listener.display.resumeGame();
            }
        }

    }
}
