import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the layout files /data/ui/*.bin that ScreenManager.loadFromResource reads, for a 176x220
 * screen: title bar above y 25, soft keys below y 199.
 *
 * Run from the project root: java tools/LayoutWriter.java [output dir]
 *
 * File: short clipX, clipY, clipWidth, clipHeight; byte currentId; byte (unused); short
 * contentHeight (from clipY); short visibleStart; byte count; then per widget byte type, the base
 * record (byte id; short x, y, width, height; byte up, down, left, right ids; boolean enabled) and
 * the type's body. Colours are indices into Palette.colors.
 */
public class LayoutWriter {

    /**
     * These are indices into Palette.colors, not RGB values.
     */
    static final int TEXT = 0;
    static final int HIGHLIGHT = 3;
    static final int FIELD_BG = 4;
    static final int BORDER = 14;
    static final int FILL = 6;

    /**
     * The clip runs from y 26 to 26 + 172 = 198, between the title bar and the soft keys.
     */
    static final int CLIP_X = 0, CLIP_Y = 26, CLIP_W = 176, CLIP_H = 172;

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    /**
     * This counts widgets as base() writes them; save() puts the count before the widget bytes, so
     * every widget has to be added before save.
     */
    int count;

    /**
     * Neighbour ids of -1 are written as 0xFF.
     */
    void base(int type, int id, int x, int y, int w, int h, int up, int down, int left, int right, boolean enabled) throws IOException {
        count++;
        out.writeByte(type);
        out.writeByte(id);
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(w);
        out.writeShort(h);
        out.writeByte(up);
        out.writeByte(down);
        out.writeByte(left);
        out.writeByte(right);
        out.writeBoolean(enabled);
    }

    /** Type 1, kind 0: a text button, filled and framed while focused. */
    void button(int id, int y, int up, int down) throws IOException {
        // x 6 with width 160 leaves the right edge at 166, inside the 176 px screen.
        base(1, id, 6, y, 160, 16, up, down, -1, -1, true);
        out.writeByte(0);
        out.writeByte(-1);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeByte(TEXT);
        out.writeByte(HIGHLIGHT);
        out.writeByte(FILL);
        out.writeByte(BORDER);
    }

    /** Type 2: lock state, mask mode, keyboard mode, border, background, text, active text. */
    void field(int id, int y, int up, int down, int lockState, int maskMode) throws IOException {
        base(2, id, 6, y, 160, 16, up, down, -1, -1, true);
        out.writeByte(lockState);
        out.writeByte(maskMode);
        out.writeByte(0);
        out.writeByte(BORDER);
        out.writeByte(FIELD_BG);
        out.writeByte(TEXT);
        out.writeByte(HIGHLIGHT);
    }

    /** Type 3 without corner image, fill or borders: a label that takes no focus. Its text is drawn 7 px below y. */
    void label(int id, int y) throws IOException {
        // A label is disabled and has no neighbours, so focus moves skip it.
        base(3, id, 6, y, 160, 18, -1, -1, -1, -1, false);
        out.writeByte(-1);
        out.writeByte(-1);
        out.writeByte(TEXT);
        out.writeByte(0);
        out.writeByte(0);
    }

    /** Type 5: text, focused text and box colours. */
    void checkBox(int id, int y, int up, int down) throws IOException {
        base(5, id, 6, y, 160, 16, up, down, -1, -1, true);
        out.writeByte(TEXT);
        out.writeByte(HIGHLIGHT);
        out.writeByte(HIGHLIGHT); // not BORDER, which is dark like the panel and hides the box
    }

    /** Type 6: an amount of copper as gold, silver and copper with their icons (mode 0), in gold. */
    void money(int id, int y) throws IOException {
        base(6, id, 60, y, 110, 16, -1, -1, -1, -1, false);
        out.writeByte(0);
        out.writeByte(2);
        out.writeByte(0);
    }

    /** Type 8 at id 0 filling the view, with a 20 px header and the given column widths. */
    void table(short[] widths) throws IOException {
        // The table ends at 28 + 168 = 196, inside the clip bottom of 198; its width of 172 is
        // what the column widths must sum to.
        base(8, 0, 2, 28, 172, 168, -1, -1, -1, -1, true);
        out.writeShort(18);
        out.writeByte(0);
        out.writeByte(FILL);
        out.writeByte(0);
        out.writeShort(20);
        out.writeByte(widths.length);
        for (int i = 0; i < widths.length; i++) {
            out.writeShort(widths[i]);
        }
    }

    void save(String dir, String name, int currentId, int contentHeight, int visibleStart) throws IOException {
        // The output directory must already exist; nothing here creates it.
        DataOutputStream file = new DataOutputStream(new FileOutputStream(dir + "/" + name));
        file.writeShort(CLIP_X);
        file.writeShort(CLIP_Y);
        file.writeShort(CLIP_W);
        file.writeShort(CLIP_H);
        file.writeByte(currentId);
        file.writeByte(0);
        // contentHeight is measured from clipY, so every caller subtracts CLIP_Y.
        file.writeShort(contentHeight);
        file.writeShort(visibleStart);
        file.writeByte(count);
        file.write(bytes.toByteArray());
        file.close();
    }

    /** ids 0-1 account and password, 2 "remember" check box, 3-4 their labels, 5-12 buttons. */
    static void login(String dir) throws IOException {
        LayoutWriter w = new LayoutWriter();
        w.label(3, 23);
        w.field(0, 47, -1, 1, 1, 1);
        w.label(4, 60);
        w.field(1, 84, 0, 2, 1, 2);
        w.checkBox(2, 104, 1, 5);
        for (int id = 5; id <= 12; id++) {
            // Buttons stack 18 px apart from y 124 to 250; button 5 goes up to the check box, 12
            // has no down link, and the rest link to their neighbours.
            w.button(id, 124 + (id - 5) * 18, id == 5 ? 2 : id - 1, id == 12 ? -1 : id + 1);
        }
        // contentHeight is the bottom of the last button, 250 + 16 - 26 = 240; visibleStart is 37,
        // the bottom of field 0.
        w.save(dir, "login.bin", 0, 124 + 7 * 18 + 16 - CLIP_Y, 47 + 16 - CLIP_Y);
    }

    /** ids 0-4 account, password, repeat, phone, referrer; 5-10 labels. */
    static void register(String dir) throws IOException {
        LayoutWriter w = new LayoutWriter();
        for (int id = 0; id <= 4; id++) {
            w.label(id + 5, 23 + id * 36);
            // Fields sit 36 px apart, each 24 px below its label; mask mode 2 is used only for the
            // password and repeat fields.
            w.field(id, 47 + id * 36, id == 0 ? -1 : id - 1, id == 4 ? -1 : id + 1, 0, id == 1 || id == 2 ? 2 : 1);
        }
        w.label(10, 23 + 5 * 36);
        // contentHeight ends at the bottom of label 10: 203 + 18 - 26 = 195.
        w.save(dir, "register.bin", 0, 23 + 5 * 36 + 18 - CLIP_Y, 47 + 16 - CLIP_Y);
    }

    /** Auction sale panel: the start and buyout prices, MoneyDisplay 3-4 (InputForm mode 15 fills them; the canvas draws their captions). */
    static void auction(String dir) throws IOException {
        LayoutWriter w = new LayoutWriter();
        w.money(3, 40);
        w.money(4, 60);
        // currentId -1 with no content height: nothing here takes focus or scrolls.
        w.save(dir, "auction.bin", -1, 0, 0);
    }

    /** A table at id 0 with the given columns, focused on load. */
    static void table(String dir, String name, short[] widths) throws IOException {
        LayoutWriter w = new LayoutWriter();
        w.table(widths);
        // Both values are the table's bottom, 196 - 26 = 170.
        w.save(dir, name, 0, 28 + 168 - CLIP_Y, 28 + 168 - CLIP_Y);
    }

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/resources/data/ui";
        login(dir);
        register(dir);
        auction(dir);
        // Server list: name, roles, state.
        table(dir, "SNP_List.bin", new short[] {80, 40, 52});
        // MenuScreen loads commList<N>.bin for N columns; the widths add up to the table's 172.
        for (int n = 1; n <= 4; n++) {
            short[] widths = new short[n];
            for (int i = 0; i < n; i++) {
                // The remainder goes to the first columns: n = 3 gives 58, 57, 57, which sums to
                // 172.
                widths[i] = (short) (172 / n + (i < 172 % n ? 1 : 0));
            }
            table(dir, "commList" + n + ".bin", widths);
        }
        // Gang member list (GangScreen): name with grade, rank, gang-war flag.
        table(dir, "gangList.bin", new short[] {76, 70, 26});
    }
}
