import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameCoreTest {

	private String received;

	private void tap(GameCore core, char key, int times) {
		for (int i = 0; i < times; i++) {
			core.handleKey(key);
		}
	}

	/** RoleScreen's delete prompt needs the typed word "delete" handed back. */
	@Test
	public void multiTapTypesDelete() throws InterruptedException {
		GameCore core = new GameCore();
		core.handler = new InputHandler() {
			public void onTextInput(String text) {
				received = text;
			}
		};
		core.active = true;
		core.setMode(6);
		core.setText("");

		tap(core, '3', 1);
		Thread.sleep(1200); // 'e' is on the same key as 'd': wait for the letter to be fixed
		// A different key fixes the pending letter at once, so only neighbours on the same key, d
		// then e, need the pause.
		tap(core, '3', 2);
		tap(core, '5', 3);
		tap(core, '3', 2);
		tap(core, '8', 1);
		tap(core, '3', 2);

		assertEquals("delete", received);
		// Six letters leave the cursor after the last one.
		assertEquals(6, core.getCursor());
	}
}
