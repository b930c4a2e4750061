/*
 * Holds one world map location: its rectangle, name, label anchor and up to four neighbours.
 * readLinks resolves neighbour ids through world.findObject. render draws a blinking corner-mark
 * highlight and a framed name label, converting both to screen space by subtracting the world
 * margins.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/** A location node in the world map graph. */
public final class MapNode {

    public short id;

    public short areaId;

    public String name = "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430"; // "Неизвестна"

    public byte kind = 0;

    public short x = 0;

    public short y = 0;

    public short width = 0;

    public short height = 0;

    /** Links to adjacent nodes (up to 4), read from the stream. */
    public MapNode[] links = new MapNode[4];

    public short cellX, cellY;

    /** State, -1 by default. */
    public byte state = -1;

    /** Label draw position. */
    public short labelX, labelY;

    /** Current blink animation tick. */
    private int blinkTick = 0;

    public TileMap world;

    public MapNode(TileMap world) {
        this.world = world;
    }

    public final void readLinks(InputStream stream) throws IOException {
        byte b;

        // Reads exactly four bytes; a 0xFF byte and end of stream both read as -1 after the cast
        // and leave that link null.
        for (int idx = 0; idx < 4; idx++) {
            if ((b = (byte) stream.read()) == -1) {
                this.links[idx] = null;
            } else {
                this.links[idx] = this.world.findObject(b);
            }
        }
    }

    public final void render(Graphics g) {
        short w = this.width;
        short h = this.height;
        int x = this.x - this.world.marginX;
        int y = this.y - this.world.marginY;

        // Draw blinking highlight box.
        g.setColor(0xFFFF00); // Yellow

        this.blinkTick++;
        // The phase flips every two calls: ticks 1, 4, 5 draw the inner marks, and ticks 2, 3, 6,
        // 7 draw the outer ones.
        if ((this.blinkTick >> 1 & 1) == 0) {
            GameUiUtils.drawCornerMarks(x, y, w, h, g);
            GameUiUtils.drawCornerMarks(x - 1, y - 1, w + 2, h + 2, g);
        } else {
            GameUiUtils.drawCornerMarks(x - 2, y - 2, w + 4, h + 4, g);
            GameUiUtils.drawCornerMarks(x - 3, y - 3, w + 6, h + 6, g);
        }
        // Draw location name label.
        String label = this.name;
        int boxHeight = 4 + GameConfig.fontHeight;
        x = this.labelX - this.world.marginX;
        // Centres the label below the box; with h 20 and a 12-pixel font, y = labelY + 10 + 4 + 8
        // = labelY + 22 before the margin.
        y = this.labelY + h / 2 + 4 + boxHeight / 2 - this.world.marginY;

        // The frame is 16 pixels wider than the text and centred on labelX.
        int boxWidth = GameConfig.defaultFont.stringWidth(label) + 16;
        GameUiUtils.drawInsetFrame(x - boxWidth / 2, y - GameConfig.fontHeight / 2, boxWidth, GameConfig.fontHeight, 2828325, g);
        GameUiUtils.drawTextWithShadow(label, x, y - GameConfig.fontHeight / 2, GameConfig.anchorTopCenter, -1, 16762624, g);
    }
}
