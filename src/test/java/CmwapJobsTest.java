import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The jobs of a player on the CMWAP network (the left soft key on the network screen): the phone
 * number the operator gateway's page gives prefills the registration; a login with a client older
 * than the stand-in's latest version offers the update and goes on, one below its minimum offers
 * only the download.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CmwapJobsTest
{
	/**
	 * Runs once for the class: the tests share one MIDlet and run in name order, each starting on
	 * the screen the one before left.
	 */
	@BeforeClass
	public static void startOnCmwap() throws ReflectiveOperationException
	{
		// The account must exist before b_ and c_ log in with it.
		MidletRunner.startServer().addAccount("upd001", "secret1");
		MidletRunner.start();
		MidletRunner.waitFor("screen", 17);
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		MidletRunner.waitFor("screen", 16);
		// The gateway host the status query's answer (after the phone page) names again.
		MidletRunner.midlet.getClass().getClassLoader().loadClass("GameConfig").getField("paymentHost").set(null, "old.example:80");
		MidletRunner.key(MidletRunner.LEFT_SOFT); // CMWAP
		assertEquals(0, MidletRunner.intOf("GameConfig", "loginState"));
	}

	@Test
	public void a_phoneNumberFromTheGatewayPrefillsTheRegistration()
	{
		MidletRunner.waitFor("screen", 1);
		assertEquals("13912345670", MidletRunner.get("GameConfig", "userName"));
		assertEquals("203.0.113.10:8088", MidletRunner.get("GameConfig", "paymentHost"));
		MidletRunner.key(MidletRunner.FIRE); // "Регистрация"
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current() instanceof Form; } });
		Form dialog = (Form) MidletRunner.current();
		int field = 0;
		while (!(dialog.get(field) instanceof TextField))
			field++;
		assertEquals("13912345670", ((TextField) dialog.get(field)).getString()); // the account
		MidletRunner.display().commandAction((Command) MidletRunner.get(dialog, "backCommand"), dialog);
	}

	@Test
	public void b_optionalUpdateLeadsOnToTheServerList()
	{
		MidletRunner.server.setVersions("1.1.4.21", "1.1.4.20");
		MidletRunner.waitFor("screen", 1);
		MidletRunner.login("upd001", "secret1");
		MidletRunner.waitFor("loginResult", 20);
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // later
		MidletRunner.waitFor("screen", 6);
		// Leaves the server list for the main menu that c_ waits for.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
	}

	@Test
	public void c_forcedUpdateOffersOnlyTheDownload()
	{
		MidletRunner.server.setVersions("1.1.4.21", "1.1.4.21");
		MidletRunner.waitFor("screen", 1);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("screen", 3); // the account is kept: the focus is on "Войти"
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("loginResult", 21);
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // no way round it
		// The right soft key leaves the forced update on screen 9 rather than going on.
		assertEquals(9, MidletRunner.intOf(MidletRunner.current(), "screen"));
		MidletRunner.key(MidletRunner.FIRE); // the download: the MIDlet opens the link and ends
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return !MidletRunner.isGame(MIDletBridge.getCurrentMIDlet()); } });
	}
}
