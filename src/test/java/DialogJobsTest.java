/*
 * Drives the game MIDlet's world-menu dialogs as a guest player through MidletRunner, checking
 * both what the canvas and session show and what the StandInServer recorded. Setup starts the
 * server with one extra account, launches the MIDlet and enters the world once, so JUnit's name
 * order (t1 to t8) makes each test pick up where the previous one left the shared canvas. Helpers
 * open a menu entry, wait for the InputForm, fill text fields or pick popup entries, fire commands
 * read reflectively from the form's fields, and read and dismiss the session's message box.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game dialogs against the stand-in, opened from the world menu as a player does: chat, friends, mail, auction. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogJobsTest
{
	/**
	 * The canvas returned by enterWorldAsGuest, shared by every test because the world is entered
	 * only once per class.
	 */
	static Object canvas;

	@BeforeClass
	public static void enterWorldAsGuest()
	{
		MidletRunner.startServer();
		// Added before start() so the account exists when the first test runs; t2 and t3 send a
		// friend request and a mail to its role by name.
		MidletRunner.server.addAccount("palacct", "secret1"); // its role "old_palacct" is the other player
		MidletRunner.start();
		MidletRunner.toMainMenu();
		canvas = MidletRunner.enterWorldAsGuest();
	}

	/**
	 * Read anew on each call instead of being cached, so every wait sees the canvas's current game
	 * object.
	 */
	static Object session()
	{
		return MidletRunner.get(canvas, "game");
	}

	/** Left soft key, then down to the world menu's entry with this label and fire. */
	static void menuEntry(String label)
	{
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		// The labels are read at run time and matched by suffix, and the first match wins; no
		// match runs past the array and throws. The DOWN count equals the index, so the menu is
		// expected to open on its first entry.
		String[] items = (String[]) MidletRunner.get(MidletRunner.get(canvas, "menu"), "items");
		int i = 0;
		while (!items[i].endsWith(label))
			i++;
		MidletRunner.keys(MidletRunner.DOWN, i);
		MidletRunner.key(MidletRunner.FIRE);
	}

	/** The mailbox from the world menu, then its left soft key: the mail form. */
	static void writeMail()
	{
		menuEntry("Почта");
		// Checked before the left soft key so that key is taken by the mailbox; t2 expects the
		// same value when it leaves the mail form.
		assertEquals(99, MidletRunner.intOf(canvas, "current"));
		MidletRunner.key(MidletRunner.LEFT_SOFT);
	}

	/** The form the canvas opened. */
	static Form form()
	{
		// Compares the class by name because the MIDlet's classes come from MicroEmulator's
		// loader; an Alert or other Form keeps the wait going.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current().getClass().getName().equals("InputForm"); } });
		return (Form) MidletRunner.current();
	}

	/**
	 * Items are addressed by their index on the form; a non-TextField item throws
	 * ClassCastException.
	 */
	static void type(Form form, int item, String text)
	{
		((TextField) form.get(item)).setString(text);
	}

	/** Picks an entry of a popup on the form, which tells the form's listener as the phone does. */
	static void choose(Form form, int item, int index)
	{
		ChoiceGroup group = (ChoiceGroup) form.get(item);
		group.setSelectedIndex(index, true);
		// setSelectedIndex alone does not call the ItemStateListener in MIDP, so the notification
		// is raised here; without it a form that refills a later popup from this pick would not
		// react.
		group.notifyStateChanged();
	}

	static void command(Displayable form, String name)
	{
		// Runs the command held in the named field directly through the display; the field must
		// exist on the form's class or a superclass, or get throws IllegalArgumentException.
		MidletRunner.display().commandAction((Command) MidletRunner.get(form, name), form);
	}

	/** Waits for the session's message box, returns its text and closes it. */
	static String answer()
	{
		// Both conditions are needed: a message may be set while a form is still current, and FIRE
		// would then go to that form instead of closing the box.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.get(session(), "message") != null && MidletRunner.current() == canvas; } });
		String text = (String) MidletRunner.get(session(), "message");
		// The text is read before FIRE, so it is kept whatever closing the box does to the field.
		MidletRunner.key(MidletRunner.FIRE);
		return text;
	}

	@Test
	public void t1_worldChatComesBack()
	{
		menuEntry("Чат");
		MidletRunner.keys(MidletRunner.DOWN, 3); // [Мир]
		MidletRunner.key(MidletRunner.FIRE);
		Form chat = form();
		type(chat, 0, "Всем привет!");
		command(chat, "sendCommand");
		// Polls the world's popup blocks for one whose plain text ends with the sent line; the
		// suffix match allows the sender's name before the colon.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			Vector blocks = (Vector) MidletRunner.get(MidletRunner.get(MidletRunner.get(session(), "world"), "popups"), "blocks");
			for (int i = 0; i < blocks.size(); i++)
				if (((String) MidletRunner.get(blocks.elementAt(i), "plainText")).endsWith(": Всем привет!"))
					return true;
			return false;
		} });
		MidletRunner.key(MidletRunner.FIRE); // closes the line
	}

	@Test
	public void t2_addedFriendIsOnTheMailFormsFriendList()
	{
		menuEntry("Друзья");
		Form friend = form();
		type(friend, 0, "old_palacct");
		command(friend, "sendCommand");
		// answer() blocks until the confirmation and closes it, so the menu keys that follow reach
		// the world.
		assertTrue(answer().contains("old_palacct"));
		writeMail();
		command(form(), "selectFriendsCommand");
		// selectFriendsCommand leaves the form for the canvas's friend picker, awaited by its
		// current value before the menu's items are read.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(canvas, "current") == 51; } });
		String[] items = (String[]) MidletRunner.get(MidletRunner.get(canvas, "menu"), "items");
		assertEquals("1.old_palacct", items[0]);
		// FIRE on the first friend goes back to a mail form with the recipient, item 1, filled in.
		MidletRunner.key(MidletRunner.FIRE);
		Form mail = form();
		assertEquals("old_palacct", ((TextField) mail.get(1)).getString());
		command(mail, "backCommand");
		assertEquals(99, MidletRunner.intOf(canvas, "current")); // the mailbox
		// Leaves the mailbox for the world so the next test can open the world menu.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
	}

	@Test
	public void t3_mailIsStoredForItsRecipient()
	{
		writeMail();
		Form mail = form();
		type(mail, 0, "Встреча");
		type(mail, 1, "old_palacct");
		type(mail, 2, "Жду у старика");
		command(mail, "sendCommand");
		assertTrue(answer().contains("old_palacct"));
		// The first stored mail's element 1 must match the title typed into item 0.
		assertEquals("Встреча", MidletRunner.server.mailFor("old_palacct").get(0)[1]);
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
	}

	@Test
	public void t4_auctionSearchByLevelRangeFindsTheLot()
	{
		menuEntry("Поиск аукциона");
		Form search = form();
		// Order matters: each pick fills the next popup, so the category comes first, then the
		// kind, and only then is item 7's list checked.
		choose(search, 5, 1); // Оборудование
		choose(search, 6, 1); // Оружие: the weapon list
		assertEquals("Нож", ((ChoiceGroup) search.get(7)).getString(1));
		type(search, 1, "10");
		type(search, 2, "15");
		command(search, "sendCommand");
		String found = answer();
		// found is also the assertion's message, so a failure prints the whole answer.
		assertTrue(found, found.startsWith("Найдено лотов: 1;") && found.contains("Меч воина"));
	}

	@Test
	public void t5_buyoutBelowStartPriceIsRefusedByTheForm()
	{
		menuEntry("Продажа аукциона");
		assertEquals(52, MidletRunner.intOf(canvas, "current"));
		MidletRunner.key(MidletRunner.FIRE);
		final Form sale = form();
		// Item 0 gets 2 and item 3 gets 1, a buyout below the start price, so sendCommand shows an
		// Alert.
		type(sale, 0, "2");
		type(sale, 3, "1");
		command(sale, "sendCommand");
		assertTrue(((Alert) MidletRunner.current()).getString().startsWith("Цена не меньше"));
		Object buyout = ((java.util.Hashtable) MidletRunner.get(MidletRunner.get(canvas, "screen"), "objects")).get("4");
		// amount is compared with 0L because it holds a long; a plain 0 would box to Integer and
		// never equal it.
		assertEquals(0L, MidletRunner.get(buyout, "amount"));
		// Commands are fired only once the Alert has given way to the form again.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current() == sale; } });
		command(sale, "backCommand");
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(10, MidletRunner.intOf(canvas, "current"));
	}

	@Test
	public void t6_mailboxListsTheRolesMailAndReadingMarksItRead()
	{
		final String me = (String) MidletRunner.get(MidletRunner.get(session(), "player"), "charName");
		menuEntry("Почта"); // empty: the arrows and fire do nothing
		// The keys are sent only after phase leaves 1, so they act on the loaded, empty list.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(session(), "phase") != 1; } });
		MidletRunner.keys(MidletRunner.DOWN, 1);
		MidletRunner.key(MidletRunner.FIRE);
		assertNull(MidletRunner.get(session(), "message"));
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		Form mail = form();
		type(mail, 0, "Отчет");
		// The mail goes to the player's own role, so it comes back into this mailbox.
		type(mail, 1, me);
		type(mail, 2, "Старик ждет");
		command(mail, "sendCommand");
		answer();
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		menuEntry("Почта");
		final Object box = MidletRunner.get(canvas, "mailbox");
		// box is captured once; the wait polls its items until the one sent mail has arrived.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return ((Vector) MidletRunner.get(box, "items")).size() == 1; } });
		Object row = ((Vector) MidletRunner.get(box, "items")).elementAt(0);
		assertEquals("Отчет", MidletRunner.get(row, "titleText"));
		assertEquals(Boolean.TRUE, MidletRunner.get(row, "unread"));
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(me + ": Старик ждет", answer());
		// row is the same object read before FIRE, so its unread flag turning false shows the row
		// was updated in place.
		assertEquals(Boolean.FALSE, MidletRunner.get(row, "unread"));
		// The read mark reaches the StandInServer asynchronously, so it is awaited rather than
		// asserted at once.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.server.mailFor(me).get(0)[3].equals("1"); } });
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(10, MidletRunner.intOf(canvas, "current"));
	}

	@Test
	public void t7_eventPasswordWrongThenRight()
	{
		// The whole dialog runs twice, wrong password first, so the menu entry must work again
		// after an answer.
		for (String password : new String[] { "lion", "tiger7" })
		{
			menuEntry("Пароль события");
			// This dialog is a PasswordForm, not an InputForm, so form() would never return it.
			MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current().getClass().getName().equals("PasswordForm"); } });
			Form event = (Form) MidletRunner.current();
			type(event, 1, password);
			command(event, "okCommand");
			assertEquals(password.equals("lion") ? "Неверный пароль" : "Пароль верный: вы в игре \"Ночь шпионов\"", answer());
		}
	}

	@Test
	public void t8_convertedGuestsRoleHasTheNameTheStandInHoldsAndSetsItsAdvancedPassword()
	{
		menuEntry("Регистрация");
		Form form = form();
		// Item 1 takes the account, items 2 and 3 the password twice, item 4 the role name.
		type(form, 1, "ivanacct");
		type(form, 2, "secret1");
		type(form, 3, "secret1");
		type(form, 4, "ivan");
		command(form, "sendCommand");
		assertEquals("Аккаунт ivanacct зарегистрирован", answer());
		// The account holds only the role ivan and the session's player carries that name, so the
		// guest's role was renamed and no second role was made.
		assertEquals("[ivan]", MidletRunner.server.roleNames("ivanacct").toString());
		assertEquals("ivan", MidletRunner.get(MidletRunner.get(session(), "player"), "charName")); // the title's name
		menuEntry("Расширенный пароль"); // on the converted account's link
		Form advanced = form();
		type(advanced, 1, "adv12345");
		type(advanced, 2, "adv12345");
		command(advanced, "sendCommand");
		assertEquals("Пароль высокого уровня установлен", answer());
	}
}
