import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetsTest {

    private ScreenManager form;

    @BeforeClass
    public static void startDevice() throws Exception {
        HoldersTest.startDevice();
    }

    /** Loads the login form as GameScreen does for its login screen. */
    @Before
    public void loadLogin() {
        GameMIDlet.session = new GameCore();
        form = new ScreenManager();
        form.loadFromResource("/data/ui/login.bin");
        form.focusGroupA = 2;
        ((BarObject) form.getObject((byte) 2)).setItems(new String[] {"Remember"}, null);
    }

    @Test
    public void focusWalksFromAccountToFirstButtonAndBack() {
        assertEquals(0, form.currentId);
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
        assertEquals(2, password.maskMode);
        password.onTextInput("abcdefghijklmnopqrst");
        Graphics g = Image.createImage(176, 220).getGraphics();
        for (int i = 0; i < 41; i++) // the newest letter shown, then all masked
            password.paint(g, (short) 0);
    }

    @Test
    public void scrolledBoxCutsItsCornersFromTheImagesTop() throws Exception {
        // Base record (id 20 at 6,40, 160x40, no neighbours), corner image 1, no fill, text colour 0, no borders.
        byte[] layout = {20, 0, 6, 0, 40, 0, (byte) 160, 0, 40, -1, -1, -1, -1, 0, 1, -1, 0, 0, 0};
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
        screen.getRGB(pixel, 0, 176, 6, 10, 1, 1); // the top left corner, 30 px up
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }
}
