import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Layout widget of type 5: a column of check boxes, one per item. A state of -1 is unchecked and
 * 1 is checked; fire toggles the box under the cursor.
 */
public final class BarObject extends Widget {

    String[] items;
    byte[] states;
    private byte cursor = 0;
    private byte textColor;
    private byte focusColor;
    private byte boxColor;
    private boolean focused = false;

    public BarObject(ScreenManager manager) {
        super(manager);
        type = 5;
    }

    /**
     * Body after the base record: text colour, focused text colour and box colour indices.
     */
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        textColor = in.readByte();
        focusColor = in.readByte();
        boxColor = in.readByte();
    }

    /**
     * Without initial states every box starts unchecked.
     */
    public final void setItems(String[] items, byte[] initialStates) {
        this.items = items;
        states = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            // When given, initialStates must be at least as long as items.
            states[i] = initialStates != null ? initialStates[i] : (byte) -1;
        }
        // The cursor goes back to the first item whenever the items change.
        cursor = 0;
    }

    public final void paint(Graphics g, short scrollY) {
        for (int i = 0; i < items.length; i++) {
            // Rows are one font height apart and move with the scroll.
            int top = y - scrollY + i * GameConfig.fontHeight;
            g.setColor(Palette.colors[boxColor]);
            g.drawRect(x, top + 2, 9, 9);
            // Any state other than -1 draws as checked.
            if (states[i] != -1) {
                g.fillRect(x + 2, top + 4, 6, 6);
            }
            GameUiUtils.drawTextWithShadow(items[i], x + 14, top, GameConfig.anchor, -1,
                    Palette.colors[focused && i == cursor ? focusColor : textColor], g);
        }
    }

    /**
     * Up and down move the cursor and hand focus on past the first and last item; left and right
     * always hand it on.
     */
    public final void handleKey(int key) {
        // Both -5 and -6 toggle the box.
        if (key == -5 || key == -6) {
            states[cursor] = states[cursor] == -1 ? (byte) 1 : (byte) -1;
        } else if (key == -1 && cursor > 0) {
            cursor--;
        } else if (key == -2 && cursor < items.length - 1) {
            cursor++;
        } else if (key >= -4 && key <= -1) {
            manager.selectWithCommand(id, key);
        }
    }

    public final void dispose() {
        items = null;
        states = null;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }
}
