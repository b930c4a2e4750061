/*
 * Builds one of seven account forms on a MIDP Form, chosen by a mode byte from 3 to 9, and checks
 * and sends its input when OK is pressed. The constructor creates only the text fields its mode
 * uses and prefills them from the owning GameScreen (its login fields or enteredCredentials) or
 * from GameConfig.fieldValues; fields a mode does not use stay null. commandAction branches on the
 * same mode value, so each branch reads only the fields its constructor case created. Valid input
 * is stored in GameScreen state, passed to GameScreen helpers such as sendBind and retryLogin, or
 * written through the shared out-writer and submitted to owner.network. After that the owner moves
 * to another screen, while any failed check shows a two-second alert and leaves the form open.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Registers itself as its own CommandListener in every mode case. The constructor dereferences
 * owner in each case, so owner must already be fully set up when the form is built.
 */
final class PasswordForm2 extends Form implements CommandListener, ItemStateListener {
    /**
     * A new OK command is created in each mode case with type 4 (Command.OK). It stays null for a
     * mode outside 3 to 9, and commandAction only compares commands by reference.
     */
    private Command okCommand;
    /**
     * Created once for every mode with type 3, which MIDP defines as Command.CANCEL, but it is
     * only added to the form inside a mode case.
     */
    private Command backCommand;

    /**
     * The role of these four fields depends on the mode: in modes 5 and 9 confirmField holds the
     * new password and recoveryField its repetition, in mode 7 they hold the advanced password and
     * its repetition, and in mode 8 confirmField is the phone number.
     */
    private TextField accountField;
    private TextField passwordField;
    private TextField confirmField;
    private TextField recoveryField;
    private StringItem descriptionItem;

    /**
     * Drives both the layout built in the constructor and the branch taken in commandAction. The
     * two switches must stay in step, or a branch will read a field that was never created.
     */
    private byte mode;
    /**
     * Thirty-six one-character strings, a to z and then 0 to 9, that isAllowed compares against.
     * Upper-case input passes only because every caller lowercases the string first.
     */
    private String[] allowedChars;
    private GameScreen owner;

    public PasswordForm2(GameScreen owner, byte mode, String title) {
        super(title);
        this.owner = owner;
        backCommand = new Command("Назад", 3, 1);
        allowedChars = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        this.mode = mode;

        // Each case adds its own OK and back commands and registers the listener. A mode outside 3
        // to 9 leaves an empty form with no commands, so no action can fire.
        switch (this.mode) {
            case 3:
                okCommand = new Command("OK", 4, 1);
                // Mode 3 prefills from the owner's first two login fields, which its OK handler
                // later updates through setTextSync.
                accountField = new TextField("Ваш аккаунт:", GameScreen.getLoginFieldAt(this.owner, 0).text, 16, 0);
                passwordField = new TextField("Пожалуйста, введите Ваш пароль:", GameScreen.getLoginFieldAt(this.owner, 1).text, 16, 0);

                this.append(accountField);
                this.append(passwordField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;

            case 4:
                okCommand = new Command("OK", 4, 1);
                // Mode 4 prefills from enteredCredentials. The confirmation field gets the same
                // stored password, so an unchanged password already passes the match check.
                accountField = new TextField("Ваш аккаунт:", this.owner.enteredCredentials[0], 16, 0);
                passwordField = new TextField("Пожалуйста, введите Ваш пароль:", this.owner.enteredCredentials[1], 16, 0);
                confirmField = new TextField("Пожалуйста, подтвердите свой пароль", this.owner.enteredCredentials[1], 16, 0);
                // Starts empty and is never validated in mode 4; it is stored as given, even when
                // empty.
                recoveryField = new TextField("Пожалуйста, введите Рекомендуемая (необязательно):", "", 16, 0);
                descriptionItem = new StringItem("Описание:", "Пожалуйста, подтвердите свой аккаунт и пароль, и только от 6 до 16 цифр или букв");

                this.append(descriptionItem);
                this.append(accountField);

                this.append(passwordField);
                this.append(confirmField);
                this.append(recoveryField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;

            case 5:
                okCommand = new Command("OK", 4, 1);
                // Modes 5, 6, 7 and 9 take the account from GameConfig.fieldValues[0], while modes
                // 3 and 8 read it from the owner's login field.
                accountField = new TextField("Ваш аккаунт:", GameConfig.fieldValues[0], 16, 0);
                passwordField = new TextField("Введите старый пароль:", "", 16, 0);
                confirmField = new TextField("Введите новый пароль", "", 16, 0);
                recoveryField = new TextField("Пожалуйста, подтвердите новый пароль", "", 16, 0);
                descriptionItem = new StringItem("Описание:", "Пожалуйста, подтвердите свой аккаунт и пароль, и только от 6 до 16 цифр или букв");

                this.append(descriptionItem);
                this.append(accountField);

                this.append(passwordField);
                this.append(confirmField);
                this.append(recoveryField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;

            case 6:
                okCommand = new Command("OK", 4, 1);
                // With networkIndex 2 no account field is created or shown, so accountField stays
                // null. The OK handler therefore tests networkIndex before it touches
                // accountField.
                if (this.owner.networkIndex != 2)
                    accountField = new TextField("Ваш аккаунт:", GameConfig.fieldValues[0], 16, 0);

                if (this.owner.networkIndex == 2)
                    passwordField = new TextField("Введите новый пароль:", "", 16, 0);
                else
                    passwordField = new TextField("Введите пароль:", "", 16, 0);

                if (this.owner.networkIndex != 2)
                    this.append(accountField);

                this.append(passwordField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;

            case 7:
                okCommand = new Command("OK", 4, 1);
                // In mode 7 confirmField holds the advanced password and recoveryField its
                // repetition.
                accountField = new TextField("Номер счета (обязательно):", GameConfig.fieldValues[0], 16, 0);
                passwordField = new TextField("Game Пароль (обязательно):", "", 16, 0);
                confirmField = new TextField("Advanced Password (обязательно):", "", 16, 0);
                recoveryField = new TextField("Подтвердил, что на высоком уровне Пароль (обязательно):", "", 16, 0);
                descriptionItem = new StringItem("Описание:", "Advanced Password используется, чтобы заморозить счета, получить пароль, сброс числа привязки телефона и так далее. Пожалуйста, имейте в виду их высокого уровня пароль, если забыли, не могут быть восстановлены.");

                this.append(descriptionItem);
                this.append(accountField);

                this.append(passwordField);
                this.append(confirmField);
                this.append(recoveryField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;

            case 8:
                okCommand = new Command("OK", 4, 1);
                // Mode 8 shows three fields and no description item; recoveryField stays null.
                accountField = new TextField("Ваш аккаунт:", GameScreen.getLoginFieldAt(this.owner, 0).text, 16, 0);
                passwordField = new TextField("Пожалуйста, введите высокого уровня Пароль:", "", 16, 0);
                // Phone field prefilled with "13", 11 characters max, constraint 3
                // (TextField.PHONENUMBER); the OK handler requires exactly 11 characters.
                confirmField = new TextField("Номер телефона (обязательно):", "13", 11, 3);

                this.append(accountField);

                this.append(passwordField);
                this.append(confirmField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;

            case 9:
                okCommand = new Command("OK", 4, 1);
                // Mode 9 uses the same layout and checks as mode 5, applied to the advanced
                // password instead.
                accountField = new TextField("Ваш аккаунт:", GameConfig.fieldValues[0], 16, 0);
                passwordField = new TextField("Введите старый высокого уровня Пароль:", "", 16, 0);
                confirmField = new TextField("Введите новое высокого уровня паролей", "", 16, 0);
                recoveryField = new TextField("Пожалуйста, подтвердите новый высокого уровня паролей", "", 16, 0);
                descriptionItem = new StringItem("Описание:", "Пожалуйста, подтвердите свой аккаунт и пароль, и только от 6 до 16 цифр или букв. Имейте в виду, что вы измените нового высокого уровня пароля, как только потеряли не могут быть восстановлены. Помнить!");

                this.append(descriptionItem);
                this.append(accountField);

                this.append(passwordField);
                this.append(confirmField);
                this.append(recoveryField);

                this.addCommand(okCommand);
                this.addCommand(backCommand);
                this.setCommandListener(this);
                break;
        }
    }

    /**
     * Dispatches first by Command reference, then by mode. Every failed check returns straight
     * after showAlert. The OK branches for modes 3, 4, 5, 7, 8 and 9 and the back path fall
     * through to the final showCanvas, while mode 6 returns on its own.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == okCommand) {
            if (mode == 3) {
                // Emptiness is tested on trimmed text, but the character and length checks use the
                // untrimmed string. So " abc123" passes here and is then rejected by isAllowed at
                // the space.
                if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("")) {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                // isAllowed returns true for an empty string, so this check depends on the
                // emptiness test above having run first.
                if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                        !this.isAllowed(passwordField.getString().toLowerCase())) {
                    this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                    return;
                } else if (accountField.getString().length() < 6 || passwordField.getString().length() < 6) {
                    this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                    return;
                } else {
                    // true also loads the account into the shared keypad editor (GameMIDlet.session);
                    // the password is only stored in its field.
                    GameScreen.getLoginFieldAt(this.owner, 0).setTextSync(accountField.getString(), true);
                    GameScreen.getLoginFieldAt(this.owner, 1).setTextSync(passwordField.getString(), false);
                    // Switches the owner's uiForm to state 5; the shared showCanvas at the end of
                    // the method then runs.
                    this.owner.uiForm.switchTo((byte) 5);
                }
            } else if (mode == 4) {
                // The optional recovery field is not part of the emptiness test.
                if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("") || confirmField.getString().trim().equals("")) {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                // Exact, case-sensitive comparison made before any lowercasing. "Abc123" and
                // "abc123" fail this check, even though both would pass isAllowed.
                if (!passwordField.getString().equals(confirmField.getString())) {
                    this.owner.showAlert("Пароли не совпадают", 2000);
                    return;
                }
                if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                        !this.isAllowed(passwordField.getString().toLowerCase())) {
                    this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                    return;
                } else if (accountField.getString().length() < 6 || passwordField.getString().length() < 6) {
                    this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                    return;
                }

                // Writes all four values, in order account, password, confirmation, recovery, into
                // the array returned by getInputFields. The recovery entry may be an empty string.
                GameScreen.getInputFields(this.owner)[0] = accountField.getString();
                GameScreen.getInputFields(this.owner)[1] = passwordField.getString();

                GameScreen.getInputFields(this.owner)[2] = confirmField.getString();
                GameScreen.getInputFields(this.owner)[3] = recoveryField.getString();

                // Runs only after the array is filled, so it sees the new values. The owner then
                // goes to screen 9, passing its current screen as the second argument.
                GameScreen.retryLogin(this.owner, false);
                this.owner.setScreen((byte) 9, GameScreen.getScreen(this.owner));
            } else if (mode == 5) {
                // Mode 5 requires all four fields: account, old password, new password and its
                // repetition.
                if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("") || confirmField.getString().trim().equals("") || recoveryField.getString().trim().equals("")) {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                // The repeated new password is compared before the character checks. Its length is
                // not tested on its own, since it must equal confirmField, whose length is tested.
                if (!confirmField.getString().equals(recoveryField.getString())) {
                    this.owner.showAlert("Новые пароли не совпадают!", 2000);
                    return;
                }
                if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                        !this.isAllowed(passwordField.getString().toLowerCase()) ||
                        !this.isAllowed(confirmField.getString().toLowerCase()) ||
                        !this.isAllowed(recoveryField.getString().toLowerCase())) {
                    this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                    return;
                } else if (accountField.getString().length() < 6 || confirmField.getString().length() < 6 || passwordField.getString().length() < 6) {
                    this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                    return;
                }
                // The repetition is not sent. The flag 0 here, against 1 in mode 9, is the only
                // difference between the two sendBind calls.
                GameScreen.sendBind(this.owner, accountField.getString(), passwordField.getString(), confirmField.getString(), (byte) 0);
                this.owner.setScreen((byte) 9, (byte) 3);
            } else if (mode == 6) {
                // A valid input resets subMode to 1 and moves to screen 1; an alert keeps the form
                // open, as in the other modes.
                if (this.owner.networkIndex == 2) {
                    // This path checks only emptiness and characters, with no minimum length, and
                    // stores just the password in enteredCredentials[1].
                    if (passwordField.getString().trim().equals("")) {
                        this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                        return;
                    } else {
                        if (!this.isAllowed(passwordField.getString().toLowerCase())) {
                            this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                            return;
                        } else {
                            this.owner.showCanvas();
                            this.owner.enteredCredentials[1] = passwordField.getString();
                        }
                    }
                } else if (!accountField.getString().trim().equals("") && !passwordField.getString().trim().equals("")) {
                    if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                            !this.isAllowed(passwordField.getString().toLowerCase())) {
                        this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                        return;
                    } else if (accountField.getString().length() < 6 || passwordField.getString().length() < 6) {
                        this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                        return;
                    } else {
                        this.owner.showCanvas();
                        this.owner.enteredCredentials[0] = accountField.getString();
                        this.owner.enteredCredentials[1] = passwordField.getString();
                    }
                } else {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                this.owner.subMode = 1;
                this.owner.setScreen((byte) 1, GameScreen.getScreen(this.owner));
                // Returning here skips the shared showCanvas at the end, which this branch has
                // already called.
                return;

            } else if (mode == 7) {
                // Mode 7 requires all four fields, and each one must pass isAllowed and be at
                // least 6 characters long.
                if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("") || confirmField.getString().trim().equals("") || recoveryField.getString().trim().equals("")) {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                        !this.isAllowed(passwordField.getString().toLowerCase()) ||
                        !this.isAllowed(confirmField.getString().toLowerCase()) ||
                        !this.isAllowed(recoveryField.getString().toLowerCase())) {
                    this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                    return;
                } else if (accountField.getString().length() < 6 || passwordField.getString().length() < 6 || confirmField.getString().length() < 6 || recoveryField.getString().length() < 6) {
                    this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                    return;
                } else if (!confirmField.getString().equals(recoveryField.getString())) {
                    this.owner.showAlert("Введите две высокого уровня пароли не совпадают", 2000);
                    return;
                } else if (passwordField.getString().equals(recoveryField.getString())) {
                    this.owner.showAlert("Game пароли и передовые пароль не может быть таким же, как", 2000);
                    return;
                }

                // The shared out-writer is rewound so the message starts fresh. Four header bytes
                // follow, then the account, the game password, the advanced password and an empty
                // string, and submit(20) sends it.
                GameScreen.getOutWriter(this.owner).rewind();
                GameScreen.getOutWriter(this.owner).writeByte((byte) 1);
                GameScreen.getOutWriter(this.owner).writeByte((byte) 1);
                GameScreen.getOutWriter(this.owner).writeByte((byte) 4);
                GameScreen.getOutWriter(this.owner).writeByte((byte) 20);
                GameScreen.getOutWriter(this.owner).writeString(accountField.getString());
                GameScreen.getOutWriter(this.owner).writeString(passwordField.getString());
                GameScreen.getOutWriter(this.owner).writeString(confirmField.getString());
                GameScreen.getOutWriter(this.owner).writeString("");
                this.owner.network.submit((byte) 20);
                this.owner.setScreen((byte) 9, (byte) 19);

            } else if (mode == 8) {
                if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("")) {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                        !this.isAllowed(passwordField.getString().toLowerCase())) {
                    this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                    return;
                } else if (accountField.getString().length() < 6 || passwordField.getString().length() < 6) {
                    this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                    return;
                } else if (confirmField.getString().length() < 11 || confirmField.getString().length() > 11) {
                    this.owner.showAlert("Пожалуйста, введите правильный номер телефона 11", 2000);
                    return;
                }
                // showCanvas runs here, before the message is built, and runs again at the end of
                // the method.
                this.owner.showCanvas();
                // Uses the same four header bytes as mode 7, but writes only three strings
                // (account, advanced password, phone) and submits with code 21.
                GameScreen.getOutWriter(this.owner).rewind();
                GameScreen.getOutWriter(this.owner).writeByte((byte) 1);
                GameScreen.getOutWriter(this.owner).writeByte((byte) 1);
                GameScreen.getOutWriter(this.owner).writeByte((byte) 4);
                GameScreen.getOutWriter(this.owner).writeByte((byte) 20);
                GameScreen.getOutWriter(this.owner).writeString(accountField.getString());
                GameScreen.getOutWriter(this.owner).writeString(passwordField.getString());
                GameScreen.getOutWriter(this.owner).writeString(confirmField.getString());
                this.owner.network.submit((byte) 21);
                this.owner.setScreen((byte) 9, (byte) 19);

            } else if (mode == 9) {
                if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("") || confirmField.getString().trim().equals("") || recoveryField.getString().trim().equals("")) {
                    this.owner.showAlert("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                // The repeated new advanced password must match exactly before the character
                // checks run.
                if (!confirmField.getString().equals(recoveryField.getString())) {
                    this.owner.showAlert("Новые пароли не совпадают!", 2000);
                    return;
                }
                if (!this.isAllowed(accountField.getString().toLowerCase()) ||
                        !this.isAllowed(passwordField.getString().toLowerCase()) ||
                        !this.isAllowed(confirmField.getString().toLowerCase()) ||
                        !this.isAllowed(recoveryField.getString().toLowerCase())) {
                    this.owner.showAlert("Недопустимые символы, имя пользователя и пароль можно только комбинация цифр и английском языках.", 2000);
                    return;
                } else if (accountField.getString().length() < 6 || confirmField.getString().length() < 6 || passwordField.getString().length() < 6) {
                    this.owner.showAlert("Имя пользователя и пароль длиной от 6 \n 16", 2000);
                    return;
                }
                // Same call as mode 5 with flag 1. The repetition is not sent, and the next screen
                // pair is (9, 19) rather than (9, 3).
                GameScreen.sendBind(this.owner, accountField.getString(), passwordField.getString(), confirmField.getString(), (byte) 1);
                this.owner.setScreen((byte) 9, (byte) 19);
            } else {
                // An unrecognised mode returns without calling showCanvas.
                return;
            }
        } else if (cmd == backCommand) {
            // Back always resets subMode to 0. Only when the owner's current screen is 9 is it
            // moved to screen 6, passing 9 as the second argument, before the canvas is shown.
            this.owner.subMode = 0;
            if (GameScreen.getScreen(this.owner) == 9) {
                this.owner.setScreen((byte) 6, (byte) 9);
            }
        } else {
            // Any other command is ignored and the form stays on display.
            return;
        }
        this.owner.showCanvas();
    }

    public final void itemStateChanged(Item item) {
    }

    // True when every character is a lowercase Latin letter or a digit.
    private boolean isAllowed(String str) {
        // Starts true, so an empty string passes. The loop does not stop at the first bad
        // character, but once the flag is set false it stays false. Example: "ab-1" turns false at
        // "-" and returns false; "abc123" returns true.
        boolean soil = true;

        for (int i = 0; i < str.length(); ++i) {
            // Each character is taken as a one-character substring, so it can be compared by
            // equals with the String entries of allowedChars.
            String indx = str.substring(i, i + 1);
            boolean found = false;

            for (int k = 0; k < allowedChars.length; ++k)
                if (indx.equals(allowedChars[k])) {
                    found = true;
                    break;
                }

            if (!found) soil = false;
        }
        return soil;
    }
}
