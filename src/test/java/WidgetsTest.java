import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class WidgetsTest {

    private ScreenManager form;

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
}
