import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The role jobs against the stand-in, from the keys, through the RoleScreen the session shows after
 * the server list. One MIDlet runs them in name order, each starting on the role list; entering the
 * world leaves it, so that job comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleJobsTest
{
	static final String ACCOUNT = "roles01";

	@BeforeClass
	public static void loginToRoleList()
	{
		// The account must exist on the test server before the MIDlet logs in with it.
		MidletRunner.startServer().addAccount(ACCOUNT, "secret1");
		MidletRunner.start();
		MidletRunner.toMainMenu();
		MidletRunner.loginAndPickServer(ACCOUNT, "secret1");
		// Screen 7 is the role list; every test starts and, except the last two, ends on it.
		waitRoleScreen(7);
	}

	@Test
	public void a_createdRoleIsListedAfterLoggingInAgain()
	{
		MidletRunner.key(MidletRunner.DOWN); // the free second slot
		create("anya");
		waitRoleScreen(7);
		// The list is fetched again on the second login, so name(1) reads what the server stored,
		// not what the phone kept.
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // back to the login, which logs in again by itself
		MidletRunner.waitFor("screen", 6);
		MidletRunner.key(MidletRunner.FIRE);
		waitRoleScreen(7);
		assertEquals("anya", name(1));
	}

	@Test
	public void b_takenNameIsRefused()
	{
		// The cursor is still on slot 1 from a_, so two more rows down is slot 2, another free
		// slot.
		MidletRunner.keys(MidletRunner.DOWN, 2);
		create("anya");
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(roleScreen(), "status") == 2; } });
		// Still two roles on the server, the flagged one and "anya": the refused name added
		// nothing.
		assertEquals(2, MidletRunner.server.roleNames(ACCOUNT).size());
		MidletRunner.key(MidletRunner.FIRE); // OK: back to the form
		// Two presses back out of the creation screens to the list.
		MidletRunner.keys(MidletRunner.RIGHT_SOFT, 2);
		waitRoleScreen(7);
	}

	@Test
	public void c_flaggedRoleIsRenamed()
	{
		// b_ left the cursor on slot 2; two rows up is slot 0, so these tests depend on running in
		// name order.
		MidletRunner.keys(MidletRunner.UP, 2); // the stand-in's flagged role
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.key(MidletRunner.FIRE); // "Изменить имя"
		typeName("boris");
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(roleScreen(), "status") == 6; } });
		assertTrue(MidletRunner.server.roleNames(ACCOUNT).contains("boris"));
		// Already renamed in the list before it is reloaded.
		assertEquals("boris", name(0)); // the name OK would enter with
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // back to a fresh list
		waitRoleScreen(7);
		assertEquals("boris", name(0));
	}

	@Test
	public void d_deleteTakesTheTypedWord()
	{
		// The fresh list from c_ starts on slot 0, so this selects "anya" in slot 1.
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE); // "Удалить роли"
		waitRoleScreen(12);
		// Multi-tap presses, one string per letter; one letter short of the word, so the next FIRE
		// must leave screen 12 open.
		type("3", "33", "555", "33", "8"); // "delet"
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(12, MidletRunner.intOf(roleScreen(), "screen"));
		type("33"); // "delete"
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return name(1) == null; } });
		assertEquals("[boris]", MidletRunner.server.roleNames(ACCOUNT).toString());
		MidletRunner.key(MidletRunner.FIRE); // OK on "Удалено успешно"
	}

	/**
	 * The three roles added on the server fill the list, while this phone still shows slot 1 as
	 * free.
	 */
	@Test
	public void dd_candidatesRefusedForAFullListShowTheFailure()
	{
		waitRoleScreen(7);
		for (String name : new String[] { "vera", "gleb", "zoya" })
			MidletRunner.server.addRole(ACCOUNT, name); // the list filled from another phone
		MidletRunner.key(MidletRunner.DOWN); // free on this phone
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(roleScreen(), "status") == 2; } });
		// The failure is shown on screen 8 itself, not on the list.
		assertEquals(8, MidletRunner.intOf(roleScreen(), "screen"));
		MidletRunner.key(MidletRunner.FIRE); // OK on the failure: the list
		waitRoleScreen(7);
		// Puts the cursor back on slot 0 for e_.
		MidletRunner.key(MidletRunner.UP);
	}

	@Test
	public void e_enteringReachesTheWorldWithTheRole()
	{
		waitRoleScreen(7);
		// Read before entering, because the role screen is left behind.
		int id = MidletRunner.intOf(role(0), "id");
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.key(MidletRunner.FIRE); // "Войти в игру"
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(MidletRunner.current(), "current") == 10; } });
		String[] params = (String[]) MidletRunner.get("GameConfig", "roleParams");
		assertEquals("boris", params[MidletRunner.intOf("GameConfig", "paramName")]);
		// Slot 0 of the role parameters is the role id as a string; the name sits at the index
		// GameConfig.paramName gives.
		assertEquals(String.valueOf(id), params[0]);
	}

	@Test
	public void f_worldMenuLeadsBackToTheLoginAndTheServerList()
	{
		MidletRunner.key(MidletRunner.LEFT_SOFT); // the world menu
		MidletRunner.keys(MidletRunner.UP, 2); // past "Назад" to the last row, "Выход"
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current().getClass().getName().equals("GameScreen"); } });
		MidletRunner.waitFor("screen", 6); // logged in again by itself
	}

	static Object roleScreen()
	{
		// Looked up through the current screen on every call, because the current screen changes
		// between steps.
		return MidletRunner.get(MidletRunner.get(MidletRunner.current(), "game"), "roleScreen");
	}

	static void waitRoleScreen(final int screen)
	{
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(roleScreen(), "screen") == screen; } });
	}

	/** The role in a slot of the role list, or null for a free slot. */
	static Object role(int slot)
	{
		// elementAt throws for a slot past the end of the list.
		return ((Vector) MidletRunner.get(roleScreen(), "roles")).elementAt(slot);
	}

	static String name(int slot)
	{
		return role(slot) == null ? null : (String) MidletRunner.get(role(slot), "name");
	}

	/** On a free slot: candidates, first class and body, the name form ('#'), then "Создать". */
	static void create(String name)
	{
		MidletRunner.key(MidletRunner.FIRE);
		waitRoleScreen(8);
		// The candidates come from the server; without this wait the FIREs below would land before
		// they are there.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.get(roleScreen(), "slots") != null; } });
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.key(MidletRunner.FIRE);
		// Key code 35 is the '#' key.
		MidletRunner.key(35);
		typeName(name);
		// Waits for GameScreen2 after the name form; its left soft key is "Создать".
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current().getClass().getName().equals("GameScreen2"); } });
		MidletRunner.key(MidletRunner.LEFT_SOFT);
	}

	/** Fills the role name form (RoleNameForm) and presses its OK. */
	static void typeName(String name)
	{
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current() instanceof Form; } });
		Form form = (Form) MidletRunner.current();
		((TextField) form.get(0)).setString(name);
		// Sent through the display as if the user chose OK.
		MidletRunner.display().commandAction((Command) MidletRunner.get(form, "okCommand"), form);
	}

	/** Types letters with the keypad's multi-tap: each string is one letter's presses of one key. */
	static void type(String... letters)
	{
		for (String presses : letters)
		{
			for (int i = 0; i < presses.length(); i++)
				MidletRunner.key(presses.charAt(i));
			// The pause lets each letter commit. "3" followed at once by "33" would count as one
			// letter on key 3, not two.
			MidletRunner.sleep(1100);
		}
	}
}
