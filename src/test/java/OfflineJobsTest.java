import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs that need no server, run from the keys: sound prompt, main menu, help, about, repair, exit. */
public class OfflineJobsTest
{
	/**
	 * Runs once for the class, so every test starts on the main menu that this method reaches.
	 */
	@BeforeClass
	public static void startToMainMenu()
	{
		MidletRunner.start();
		assertEquals("GameScreen", MidletRunner.current().getClass().getName());
		MidletRunner.waitFor("screen", 17); // sound prompt
		// The left soft key answers the sound prompt with "on", which the next line reads back
		// from MusicPlayer.enabled.
		MidletRunner.key(MidletRunner.LEFT_SOFT); // sound on
		assertEquals(Boolean.TRUE, MidletRunner.get("MusicPlayer", "enabled"));
		MidletRunner.waitFor("screen", 16); // network choice
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		// The right soft key on the network choice must leave loginState at 2 before the main menu
		// shows.
		assertEquals(2, MidletRunner.intOf("GameConfig", "loginState"));
		MidletRunner.waitFor("screen", 1); // main menu
	}

	@Test
	public void helpPagesThenAboutThenRepairWipesStoresThenExitEnds() throws ReflectiveOperationException
	{
		MidletRunner.display().keyPressed(MidletRunner.DOWN); // a tap released within the frame it was pressed in
		MidletRunner.display().keyReleased(MidletRunner.DOWN);
		// Pressed and released directly, not through key(): reaching row 1 proves a tap that never
		// spans a frame still moves the menu.
		MidletRunner.waitFor("menuIndex", 1);
		// Row 1 plus two more is row 3, the help entry that opens screen 4.
		MidletRunner.keys(MidletRunner.DOWN, 2);
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("screen", 4);
		// More than one page is needed, or the DOWN below could not reach page 1.
		assertTrue(MidletRunner.intOf(MidletRunner.current(), "helpPageCount") > 1);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.waitFor("helpPage", 1);
		MidletRunner.key(MidletRunner.UP);
		MidletRunner.waitFor("helpPage", 0);
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		MidletRunner.waitFor("screen", 1); // back on the first row

		// Order matters: each helper starts and ends on the main menu's first row, and the exit
		// comes last because it ends the MIDlet.
		aboutShowsTheVersionAndTheBuildStampHeld();
		repairWipesTheStores();
		introPaintsItsTitleScreenFirst();
		exitEndsTheMidlet();
	}

	/** The intro canvas has its first screen's images when it is first painted. */
	private void introPaintsItsTitleScreenFirst() throws ReflectiveOperationException
	{
		// Loaded through the MIDlet's own class loader, so it is the IntroCanvas class the running
		// MIDlet uses.
		Object intro = MidletRunner.midlet.getClass().getClassLoader().loadClass("IntroCanvas").newInstance();
		// No assertion: the test fails only if paint throws, which invoke rethrows wrapped as a
		// ReflectiveOperationException.
		intro.getClass().getMethod("paint", Graphics.class).invoke(intro, Image.createImage(176, 220).getGraphics());
	}

	/** Page 2 of the about screen (row 4) names the version and the stamp GameMIDlet set after the screen was built. */
	private void aboutShowsTheVersionAndTheBuildStampHeld()
	{
		// From the first row, four rows down is row 4, the about entry.
		MidletRunner.keys(MidletRunner.DOWN, 4);
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("screen", 5);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.waitFor("infoPage", 1);
		String[] page = ((String[][]) MidletRunner.get(MidletRunner.current(), "infoPages"))[1];
		try
		{
			java.lang.reflect.Method version = MidletRunner.midlet.getClass().getClassLoader().loadClass("GameConfig").getDeclaredMethod("getVersion");
			// The declared method is called whatever its access; invoke(null) works only because
			// getVersion is static.
			version.setAccessible(true);
			assertEquals("Номер версии:" + version.invoke(null), page[2]);
		}
		catch (ReflectiveOperationException e)
		{
			// The helper declares no checked exception, so a reflection failure becomes a test
			// failure.
			throw new AssertionError(e);
		}
		assertEquals("2009-12-18-00", MidletRunner.get("GameConfig", "buildDate"));
		assertEquals("2009-12-18-00", page[4]);
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		MidletRunner.waitFor("screen", 1);
	}

	private void repairWipesTheStores()
	{
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("screen", 3); // login form
		try
		{
			// Created if absent and given a 3-byte record, so the wipe shows as the count dropping
			// from above 0 to 0.
			RecordStore store = RecordStore.openRecordStore("img", true);
			store.addRecord(new byte[] {1, 2, 3}, 0, 3);
			assertTrue(store.getNumRecords() > 0);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		MidletRunner.keys(MidletRunner.DOWN, 8); // account, password, remember, then the buttons to "repair"
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("subMode", 7); // "the game was repaired"
		// Polled, and opened with create true, so a store already deleted reopens empty instead of
		// throwing.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() throws Exception { return RecordStore.openRecordStore("img", true).getNumRecords() == 0; } });
		MidletRunner.waitFor("subMode", 0); // the message times out
		// Pressed only once the message has timed out; exitEndsTheMidlet then waits for the main
		// menu.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
	}

	private void exitEndsTheMidlet()
	{
		MidletRunner.waitFor("screen", 1);
		MidletRunner.keys(MidletRunner.DOWN, 5); // the last row
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("screen", 13); // exit?
		// The left soft key confirms the exit; the right soft key then answers the WAP prompt.
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		MidletRunner.waitFor("screen", 14); // WAP prompt
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		// Done once the emulator's current MIDlet is no longer the game.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return !MidletRunner.isGame(MIDletBridge.getCurrentMIDlet()); } });
	}
}
