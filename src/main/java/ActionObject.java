import javax.microedition.lcdui.Graphics;

/**
 * Layout widget of type 9: draws nothing and only passes keys on to its manager.
 */
public final class ActionObject extends Widget {

    public ActionObject(ScreenManager manager) {
        super(manager);
        type = 9;
    }

    public final void paint(Graphics g, short scrollY) {
    }

    /**
     * Every key, fire included, goes to the manager with this widget's id.
     */
    public final void handleKey(int key) {
        manager.selectWithCommand(id, key);
    }

    public final void dispose() {
    }

    public final void setFocused(boolean focused) {
    }
}
