/*
 * Unit tests for the UI widgets that run them directly, without the MIDlet's key loop. Before each
 * test a login form is loaded into a ScreenManager, and a fresh GameCore is put into
 * GameMIDlet.session. The tests feed key codes to handleInput or handleKey and check focus ids,
 * check-box states, table row positions and the grid cursor. Other tests paint into off-screen
 * 176x220 images and read pixels back. Some widgets are built from byte layouts written by hand,
 * and static art that a test swaps out (Palette.images) is put back after painting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetsTest {

    private ScreenManager form;

    @BeforeClass
    public static void startDevice() throws Exception {
        // Starts the emulated device once for the class, through HoldersTest's setup, before any
        // Image or Graphics is made.
        HoldersTest.startDevice();
    }

    /** Loads the login form as GameScreen does for its login screen. */
    @Before
    public void loadLogin() {
        // A new session for each test, so state that one test leaves in the static field does not
        // reach the next.
        GameMIDlet.session = new GameCore();
        form = new ScreenManager();
        form.loadFromResource("/data/ui/login.bin");
        form.focusGroupA = 2;
        ((BarObject) form.getObject((byte) 2)).setItems(new String[] {"Remember"}, null);
    }

    @Test
    public void focusWalksFromAccountToFirstButtonAndBack() {
        assertEquals(0, form.currentId);
        // Down (-2) from the account field, id 0, visits ids 1, 2 and then 5, so ids 3 and 4 are
        // never reached this way; up (-1) goes back 2, 1, 0. The checks are made after clearFocus.
        byte[] down = {1, 2, 5};
        for (int i = 0; i < down.length; i++) {
            form.handleInput(-2);
            form.clearFocus();
            assertEquals(down[i], form.currentId);
        }
        byte[] up = {2, 1, 0};
        for (int i = 0; i < up.length; i++) {
            form.handleInput(-1);
            form.clearFocus();
            assertEquals(up[i], form.currentId);
        }
    }

    @Test
    public void checkBoxTogglesOnFire() {
        form.switchTo((byte) 2);
        BarObject box = (BarObject) form.getObject(form.currentId);
        // The box starts unchecked (-1). Fire (-5) sets any other value, makes id 2 the focused
        // object and sets focusGroupB to 0. After clearFocus, a second fire sets it back to -1.
        assertEquals(-1, box.states[0]);
        form.handleInput(-5);
        assertEquals(0, form.focusGroupB);
        assertEquals(2, form.focused.id);
        assertTrue(box.states[0] != -1);
        form.clearFocus();
        form.handleInput(-5);
        assertEquals(-1, box.states[0]);
    }

    @Test
    public void longPasswordIsMaskedOnEveryFrame() {
        form = new ScreenManager();
        form.loadFromResource("/data/ui/register.bin");
        TextInputField password = (TextInputField) form.getObject((byte) 1);
        // In the register layout the password field is object 1, with mask mode 2.
        assertEquals(2, password.maskMode);
        password.onTextInput("abcdefghijklmnopqrst");
        Graphics g = Image.createImage(176, 220).getGraphics();
        // No assertion here: the test passes as long as each of the 41 paints of the 20-letter
        // text returns without throwing.
        for (int i = 0; i < 41; i++) // the newest letter shown, then all masked
            password.paint(g, (short) 0);
    }

    @Test
    public void scrolledBoxCutsItsCornersFromTheImagesTop() throws Exception {
        // Base record (id 20 at 6,40, 160x40, no neighbours), corner image 1, no fill, text colour 0, no borders.
        byte[] layout = {20, 0, 6, 0, 40, 0, (byte) 160, 0, 40, -1, -1, -1, -1, 0, 1, -1, 0, 0, 0};
        // Swaps corner image 1 for a solid red copy, and puts the old one back before the
        // assertion, so later tests paint with the real art.
        Image corner = Palette.images[1];
        Image red = Image.createImage(6, 6);
        Graphics g = red.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 6, 6);
        Palette.images[1] = Image.createImage(red);
        ScrollTextBox box = new ScrollTextBox(form);
        box.load(new DataInputStream(new ByteArrayInputStream(layout)));
        box.setText("Text");
        Image screen = Image.createImage(176, 220);
        box.paint(screen.getGraphics(), (short) 30);
        Palette.images[1] = corner;
        int[] pixel = new int[1];
        // The box top is y 40 and it is painted with offset 30, so its top-left corner is at (6,
        // 40 - 30) = (6, 10). Red there means the corner was cut from the top of the image.
        screen.getRGB(pixel, 0, 176, 6, 10, 1, 1); // the top left corner, 30 px up
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    /** A one-column table 176 x 64 at (0, 0) with 16 px rows and no header, as its layout reads. */
    private TableView table() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeShort(0); out.writeShort(0); out.writeShort(176); out.writeShort(64);
        out.write(new byte[] {-1, -1, -1, -1, 1});
        out.writeShort(16); out.write(new byte[] {0, 7, 0}); out.writeShort(0);
        out.writeByte(1); out.writeShort(176);
        TableView table = new TableView(new ScreenManager());
        table.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return table;
    }

    /** A row whose cell opens a panel of the given "$#"-separated parts, or none for null. */
    private static ListItem[] row(String parts) {
        ListItem cell = new ListItem();
        // The parts string is the cell's panel lines; null leaves the row with no panel.
        cell.setup(null, new int[] {0}, new String[] {"row"}, parts, -1, -1, null, false);
        return new ListItem[] {cell};
    }

    @Test
    public void tableRowWithoutPartsBesideExpandableRows() throws IOException {
        TableView table = table();
        table.addRow(row("a"));
        table.addRow(row(null));
        table.setFocused(true);
        // Down from row 0, which has a panel, still selects row 1, which has none. The later
        // insertRow at index 0 puts the plain row first.
        table.handleKey(-2);
        assertEquals(1, table.getSelectedRow());
        ListItem[] plain = row(null);
        table.insertRow(plain, (short) 0);
        assertSame(plain, table.getRow(0));
    }

    @Test
    public void tablePanelTextFollowsTheRowsItScrolls() throws IOException {
        // Five panel lines do not fit under row 1 of a 64 px table: the rows move up until the
        // panel ends 4 px above the bottom, so its first line is at 64 - 5 * 16 - 2.
        TableView table = table();
        table.addRow(row("a$#b$#c$#d$#e"));
        table.addRow(row(null));
        table.setFocused(true);
        assertEquals(-18, ((short[]) table.getRow(0)[0].plainPositions.elementAt(0))[1]);
        // The same -18 must come out when the panel row becomes the last row, after the selected
        // row 2 is removed.
        table = table();
        table.addRow(row(null));
        table.addRow(row("a$#b$#c$#d$#e"));
        table.addRow(row(null));
        table.selectedRow = 2;
        table.removeRow((short) 2);
        assertEquals(-18, ((short[]) table.getRow(1)[0].plainPositions.elementAt(0))[1]);
    }

    @Test
    public void tableKeepsItsColumnsWhenTheWidthsAreRefused() throws IOException {
        TableView table = table();
        // Two widths summing to 138 are given for a one-column table 176 wide. The table keeps its
        // single column, so a one-cell row can still be added.
        table.setColumnWidths(new short[] {88, 50}, (short) 176);
        table.addRow(row(null));
        assertNotNull(table.getRow(0));
    }

    @Test
    public void gridRightMovesOneCellAlongTheFirstRow() throws IOException {
        // Layout: clip, current id 0, content height, one type-12 grid of 3 rows by 4 columns.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0); out.writeShort(0); out.writeShort(176); out.writeShort(220);
        out.write(new byte[] {0, 0}); out.writeShort(0); out.writeShort(0);
        out.write(new byte[] {1, 12, 0});
        out.writeShort(0); out.writeShort(0); out.writeShort(64); out.writeShort(48);
        out.write(new byte[] {-1, -1, -1, -1, 1, 3, 4});
        ScreenManager screen = new ScreenManager();
        screen.loadFromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        InventoryGrid grid = (InventoryGrid) screen.getObject((byte) 0);
        // Twelve empty items fill the 3-by-4 grid, so the cursor has cells to move to.
        grid.items = new Skill[12];
        for (int i = 1; i <= 3; i++) {
            // Each right press (-4) moves the cursor one cell, 1, 2, 3, all within the first row
            // of four.
            grid.handleKey(-4);
            assertEquals(i, grid.cursorIndex());
        }
    }

    @Test
    public void menuHighlightAndSlotPortraitPaint() {
        GameConfig.smallBoxTop = Image.createImage(6, 6); // the frames' corner art
        Image screen = Image.createImage(176, 220);
        new OptionMenu(10, 10, 156, 110, new String[] {"A"}).paint(screen.getGraphics());
        int[] pixel = new int[1];
        // The point (16, 16) lies inside the menu's first row, which is painted in
        // Palette.colors[4].
        screen.getRGB(pixel, 0, 1, 16, 16, 1, 1);
        assertEquals(Palette.colors[4], pixel[0] & 0xffffff);
        ItemSlot slot = new ItemSlot((short) -1);
        slot.maxHp = 1;
        slot.maxMp = 1;
        // No assertion: drawing the slot's portrait with max HP and MP of 1 must just return.
        slot.drawLarge(0, 20, screen.getGraphics());
    }
}
