import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every layout widget. ScreenManager keeps each one under its id and moves focus along
 * the four neighbour ids (-1 = no neighbour).
 */
public abstract class Widget {

    ScreenManager manager;
    byte type;
    byte id;
    short x;
    short y;
    short width;
    short height;
    /**
     * A widget built without load has no neighbours.
     */
    byte upId = -1;
    byte downId = -1;
    byte leftId = -1;
    byte rightId = -1;
    boolean enabled;

    public Widget(ScreenManager manager) {
        this.manager = manager;
    }

    /**
     * Base record: id, x, y, width, height, up, down, left and right ids, enabled.
     */
    public void load(DataInputStream in) throws IOException {
        // Fields must be read in the file's exact byte order. Neighbour ids are signed bytes, so a
        // stored -1 means no neighbour.
        id = in.readByte();
        x = in.readShort();
        y = in.readShort();
        width = in.readShort();
        height = in.readShort();
        upId = in.readByte();
        downId = in.readByte();
        leftId = in.readByte();
        rightId = in.readByte();
        enabled = in.readBoolean();
    }

    public abstract void paint(Graphics g, short scrollY);

    public abstract void handleKey(int key);

    public abstract void dispose();

    public abstract void setFocused(boolean focused);
}
