import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The server's dialogs against the stand-in: fire next to the marker "Старик" opens, in turn, the
 * shop table, the list, the box and the form; each answer comes back as the stand-in's message.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerDialogsTest
{
	/**
	 * Shared by the tests, which run in name order against one MIDlet and one world.
	 */
	static Object canvas;
	static Object session;

	@BeforeClass
	public static void enterWorldNextToTheMarker()
	{
		MidletRunner.startServer();
		MidletRunner.start();
		MidletRunner.toMainMenu();
		canvas = MidletRunner.enterWorldAsGuest();
		session = MidletRunner.get(canvas, "game");
		// East to 32 px from the marker (it pulses 8 px about its place, its range is 60 px), then its greetings are closed.
		final Object unit = MidletRunner.get(MidletRunner.get(session, "world"), "player");
		MidletRunner.display().keyPressed(MidletRunner.RIGHT);
		// Even with the marker pulsing, the unit is at most 32 + 8 = 40 px away, inside the 60 px
		// range.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(unit, "posX") >= 104; } });
		MidletRunner.display().keyReleased(MidletRunner.RIGHT);
		// Lets the greetings arrive before the loop closes whatever popups are shown.
		MidletRunner.sleep(500);
		while (!((Vector) MidletRunner.get(MidletRunner.get(MidletRunner.get(session, "world"), "popups"), "blocks")).isEmpty())
			MidletRunner.key(MidletRunner.FIRE);
		// Without a marker nearby, FIRE in talk() would open no dialog.
		assertNotNull(MidletRunner.get(session, "nearMarker"));
	}

	/** Fire next to the marker opens its next dialog; waits until the flag says it shows. */
	static void talk(final String flag)
	{
		MidletRunner.key(MidletRunner.FIRE);
		// The flag names a Boolean field of the session.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return ((Boolean) MidletRunner.get(session, flag)).booleanValue(); } });
	}

	/** Waits for the stand-in's answer in the message box, then closes it. */
	static void answer(final String text)
	{
		// text.equals is used, so a null message just keeps waiting.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return text.equals(MidletRunner.get(session, "message")); } });
		MidletRunner.key(MidletRunner.FIRE);
	}

	@Test
	public void t1_menuNextPageRowSubmenuItemReachesTheStandIn()
	{
		talk("menuActive");
		MidletRunner.key(MidletRunner.RIGHT); // next page: the stand-in sends page 1
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			// Both must hold: the second page arrived and the menu is still open.
			return MidletRunner.intOf(MidletRunner.get(session, "menuScreen"), "pageIndex") == 1 && ((Boolean) MidletRunner.get(session, "menuActive")).booleanValue();
		} });
		MidletRunner.key(MidletRunner.DOWN); // "Стрелы"
		MidletRunner.key(MidletRunner.FIRE); // its submenu
		MidletRunner.key(MidletRunner.FIRE); // "Купить"
		answer("Куплено: Стрелы");
		assertFalse(((Boolean) MidletRunner.get(session, "menuActive")).booleanValue());
	}

	@Test
	public void t2_listDigitReachesTheStandIn()
	{
		talk("bubbleActive");
		// The digit key picks an entry without moving the cursor.
		MidletRunner.key('3');
		answer("Выбрано: Пещера");
		assertFalse(((Boolean) MidletRunner.get(session, "bubbleActive")).booleanValue());
	}

	@Test
	public void t3_boxOkReachesTheStandIn()
	{
		talk("badgeActive");
		MidletRunner.key(MidletRunner.FIRE);
		answer("Старик: подписку проверяет оператор");
		assertFalse(((Boolean) MidletRunner.get(session, "badgeActive")).booleanValue());
	}

	@Test
	public void t4_formTextReachesTheStandIn()
	{
		// A plain FIRE: the form replaces the canvas, so no session flag is set.
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current().getClass().getName().equals("ConfigForm"); } });
		Form form = (Form) MidletRunner.current();
		((TextField) form.get(1)).setString("Вася");
		MidletRunner.display().commandAction((Command) MidletRunner.get(form, "okCommand"), form);
		answer("Имя: Вася, награда: Золото, пожелания: -");
		assertSame(canvas, MidletRunner.current());
	}

	@Test
	public void t5_billingChecksGoWhereThePacketSaysAndAreRefused()
	{
		// The box's OK (t3) made the stand-in ask for both checks at its host and paths; it refuses
		// them (HttpAuthTask tries twice), so no user id or key is taken.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			return Collections.frequency(MidletRunner.server.billingChecks(), "http://203.0.113.10:8088/billing/auth") == 2
					&& MidletRunner.server.billingChecks().contains("http://203.0.113.10:8088/billing/redirect");
		} });
		// Lets any late handling of the refusals finish before the fields are read.
		MidletRunner.sleep(500);
		for (String field : new String[] { "channelId", "gameId" })
		{
			Object value = MidletRunner.get("GameConfig", field);
			// Each field must still be unset or "1", since the refused checks gave nothing.
			assertTrue(field + " " + value, value == null || value.equals("1"));
		}
	}

	@Test
	public void t6_formCancelledWithItsTextEmptyReachesTheStandIn()
	{
		// The marker's dialogs come in a cycle of four, so t1 to t3 are replayed to reach the form
		// again.
		t1_menuNextPageRowSubmenuItemReachesTheStandIn(); // the marker's dialogs come round to the form again
		t2_listDigitReachesTheStandIn();
		t3_boxOkReachesTheStandIn();
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current().getClass().getName().equals("ConfigForm"); } });
		Form form = (Form) MidletRunner.current();
		MidletRunner.display().commandAction((Command) MidletRunner.get(form, "cancelCommand"), form);
		answer("Старик: письмо не отправлено"); // the stand-in reads as many fields as the count says
	}
}
