/*
 * Asks for a password on a form that also shows a description taken from the game's calendar data
 * at the calendar's selected row and column. OK with a non-blank password requests a calendar save
 * for the current game and returns to the game. OK with a blank password only shows an alert for
 * 2000 ms. Back returns to the game without saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class PasswordForm extends Form implements CommandListener {
    private Command okCommand;
    private Command backCommand;
    private TextField passwordField;
    private StringItem descriptionItem;
    private GameScreen2 owner;

    public PasswordForm(GameScreen2 owner, String initialPassword) {
        super("Пароль");
        this.owner = owner;
        this.okCommand = new Command("OK", Command.OK, 1);
        this.backCommand = new Command("Назад", Command.CANCEL, 1);

        // Element 3 of the selected calendar entry supplies the description text.
        this.descriptionItem = new StringItem("Описание", owner.game.calendarData[owner.game.calendar.selectedRow][owner.game.calendar.selectedColumn][3]);
        // Accepts up to 50 characters; constraint 0 is TextField.ANY, so any input is allowed.
        this.passwordField = new TextField("Пожалуйста, введите пароль:", initialPassword, 50, 0);
        
        this.append(this.descriptionItem);
        this.append(this.passwordField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            if (this.passwordField.getString().trim().equals("")) {
                this.owner.showAlert("Хотите быть шпионы? Что такое пароль в конце?", 2000);
            } else {
                // Blankness is checked on the trimmed text, but the untrimmed text is what gets
                // saved.
                this.owner.game.requestCalendarSave(this.owner.game.gameId, this.passwordField.getString(), this.owner.game.gameType);
                this.owner.resumeGame();
            }
        } else if (command == this.backCommand)
            this.owner.resumeGame();

    }
}
