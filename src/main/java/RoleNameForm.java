import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form for entering a role name
final class RoleNameForm extends Form implements CommandListener
{
    private Command okCommand;
    private Command backCommand;
    private TextField nameField;
    private boolean createMode; // true for create, false for edit
    private RoleScreen owner;

    public RoleNameForm(RoleScreen owner, String initialName, boolean createMode) {
        super("Введите имя роли");
        this.owner = owner;

        okCommand = new Command("OK", Command.OK, 1);
        backCommand = new Command("Назад", Command.CANCEL, 1);

        this.createMode = createMode;
        // Names are capped at 6 characters.
        nameField = new TextField("Введите имя роли:", initialName, 6, TextField.ANY);

        this.append(nameField);
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // A blank or all-space name is refused with a two-second alert and the form stays
            // open.
            if (nameField.getString().trim().equals("")) {
                owner.showAlert("Пожалуйста, введите имя роли!", 2000);
                return;
            }

            if (createMode) {
                // Create a new role at host
                owner.host.createRole(nameField.getString(),
                                owner.getSelectedRole().id);
                owner.setScreen((byte)9, (byte)7);
            } else {
                owner.values[2] = nameField.getString(); // Update name in values array
            }

            // Both OK and Back return to the menu.
            owner.returnToMenu();
        } else if (c == backCommand) {
            owner.returnToMenu();
        }
    }
}
