import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account jobs against the stand-in's login servlet, from the main menu as a player does them:
 * GameScreen's menu, login form and security screen, the PasswordForm2 dialogs they open, and
 * NetworkWorker's requests. One MIDlet runs them in name order on one account, each starting and
 * ending on the main menu; the freeze comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest
{
	static final int UP = MidletRunner.UP, DOWN = MidletRunner.DOWN, FIRE = MidletRunner.FIRE;
	static final int LSK = MidletRunner.LEFT_SOFT, RSK = MidletRunner.RIGHT_SOFT;

	/**
	 * One MIDlet, server and account serve every test, so each test depends on the state left by
	 * the ones before it in name order.
	 */
	@BeforeClass
	public static void startToMainMenu()
	{
		MidletRunner.startServer();
		MidletRunner.start();
		MidletRunner.toMainMenu();
	}

	@Test
	public void a_registeredAccountLogsIn()
	{
		// loginResult 1 follows a success; 2 follows a refusal that carries serverMessage.
		MidletRunner.key(FIRE); // "Регистрация": the server suggests an account first
		// The fields are account, password, repeated password and a last field left empty.
		fill("acct01", "secret1", "secret1", "");
		MidletRunner.waitFor("loginResult", 1);
		MidletRunner.key(RSK); // "Войти в игру"
		// Screen 6 lists the servers; RSK returns from it to the main menu.
		MidletRunner.waitFor("screen", 6);
		MidletRunner.key(RSK);
		login("acct01", "secret1");
		MidletRunner.waitFor("screen", 6);
		MidletRunner.key(RSK);
	}

	@Test
	public void b_wrongPasswordIsRefusedWithTheServersText()
	{
		// This depends on acct01 having been registered in the test before.
		login("acct01", "secret9");
		MidletRunner.waitFor("loginResult", 2);
		assertEquals("Неверный пароль", MidletRunner.get(MidletRunner.current(), "serverMessage"));
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 3);
		MidletRunner.key(RSK);
	}

	@Test
	public void c_changedPasswordHoldsAtTheNextLogin()
	{
		loginForm();
		// Three DOWNs from "Войти" reach "Изменение пароля".
		MidletRunner.keys(DOWN, 3); // "Изменение пароля"
		MidletRunner.key(FIRE);
		// The fields are account, old password, new password and repeated new password.
		fill("acct01", "secret1", "secret2", "secret2");
		MidletRunner.waitFor("loginResult", 2);
		assertEquals("Пароль изменен", MidletRunner.get(MidletRunner.current(), "serverMessage"));
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 3);
		MidletRunner.key(RSK);
		// Logging in with the new password shows the change held.
		login("acct01", "secret2");
		MidletRunner.waitFor("screen", 6);
		MidletRunner.key(RSK);
	}

	@Test
	public void d_smsBindSendsAccountAndPassword()
	{
		security();
		MidletRunner.key(FIRE); // "Мобильные Binding"
		fill("acct01", "secret2");
		MidletRunner.waitFor("subMode", 1); // "send an SMS to confirm"
		MidletRunner.key(LSK);
		MidletRunner.waitFor("subMode", 2); // "SMS sent"
		// The SMS text is "0:", then the account, ":" and the password.
		assertEquals("0:acct01:secret2", MidletRunner.server.lastSms());
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 19);
		// Two RSKs lead from screen 19 back to the main menu.
		MidletRunner.keys(RSK, 2);
		MidletRunner.waitFor("screen", 1);
	}

	@Test
	public void e_serverWithANoticeIsRefused()
	{
		login("acct01", "secret2");
		MidletRunner.waitFor("screen", 6);
		// The second server in the list is the one with a notice.
		MidletRunner.key(DOWN); // the server under maintenance
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("overlayState", 1); // its notice
		// A refused server keeps GameScreen current, so the game is not entered.
		assertEquals("GameScreen", MidletRunner.current().getClass().getName());
		MidletRunner.key(RSK);
	}

	@Test
	public void f_frozenAccountCannotLogIn()
	{
		security();
		MidletRunner.keys(DOWN, 3); // "Настройка Advanced Password"
		MidletRunner.key(FIRE);
		// The advanced password is set first; the freeze form then takes account, advanced
		// password and phone number.
		fill("acct01", "secret2", "adv12345", "adv12345");
		MidletRunner.waitFor("loginResult", 1);
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 19);
		MidletRunner.keys(DOWN, 2); // "Замораживание счетов"
		MidletRunner.key(FIRE);
		fill("acct01", "adv12345", "13900000000");
		MidletRunner.waitFor("loginResult", 1);
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 19);
		MidletRunner.keys(RSK, 2);
		login("acct01", "secret2");
		MidletRunner.waitFor("loginResult", 2);
		assertEquals("Счет заморожен", MidletRunner.get(MidletRunner.current(), "serverMessage"));
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 3);
		MidletRunner.key(RSK);
		MidletRunner.waitFor("screen", 1);
	}

	@Test
	public void g_takenNameRegistersUnderTheServersSuggestion()
	{
		MidletRunner.key(FIRE); // "Регистрация"
		fill("acct01", "secret3", "secret3", "");
		MidletRunner.waitFor("loginResult", 2);
		assertEquals("Аккаунт acct01 уже существует", MidletRunner.get(MidletRunner.current(), "serverMessage"));
		// FIRE on the refusal registers the server's suggested name instead.
		MidletRunner.key(FIRE); // sends the suggested name
		MidletRunner.waitFor("loginResult", 1);
		String account = ((String[]) MidletRunner.get("GameConfig", "fieldValues"))[0];
		// The suggested name extends the taken one, so it is longer than "acct01".
		assertTrue(account, account.startsWith("acct01") && account.length() > 6);
		// A new account starts with exactly one role.
		assertEquals(1, MidletRunner.server.roleNames(account).size());
		MidletRunner.key(RSK); // "Войти в игру"
		MidletRunner.waitFor("screen", 6);
		MidletRunner.key(RSK);
		MidletRunner.waitFor("screen", 1);
	}

	@Test
	public void h_bindingAfterANetworkChoiceSendsTheBindingSms()
	{
		loginForm();
		MidletRunner.keys(DOWN, 4); // "Взаимоподключение"
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("subMode", 6);
		MidletRunner.keys(DOWN, 2); // "Сеть UniNet"
		MidletRunner.key(FIRE);
		// Choosing the third network sets loginState to 2.
		assertEquals(2, MidletRunner.intOf("GameConfig", "loginState"));
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		MidletRunner.waitFor("subMode", 0);
		// Three UPs lead from the network item back to "Регистрация".
		MidletRunner.keys(UP, 3); // "Регистрация"
		MidletRunner.key(FIRE);
		fill("acct02", "secret4", "secret4", "");
		MidletRunner.waitFor("loginResult", 1);
		// After a successful registration, LSK offers binding.
		MidletRunner.key(LSK); // "Binding счета"
		MidletRunner.waitFor("screen", 1);
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("subMode", 2); // "SMS sent"
		assertEquals("0:acct02:secret4", MidletRunner.server.lastSms());
	}

	/** From the main menu to the login form, whose focus starts on "Войти" once an account is kept. */
	static void loginForm()
	{
		MidletRunner.key(DOWN);
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 3);
	}

	/** From the main menu: the login form, its dialog on the password field, then "Войти". */
	static void login(String account, String password)
	{
		loginForm();
		// Focus starts on "Войти"; two UPs reach the password field.
		MidletRunner.keys(UP, 2);
		MidletRunner.key(FIRE);
		fill(account, password);
		MidletRunner.waitFor("screen", 3); // the dialog has handed the form back
		MidletRunner.key(FIRE);
	}

	/** From the main menu to the login form's "Счет безопасности" (screen 19). */
	static void security()
	{
		loginForm();
		MidletRunner.keys(DOWN, 2);
		MidletRunner.key(FIRE);
		MidletRunner.waitFor("screen", 19);
	}

	/** Fills the text fields of the PasswordForm2 dialog now shown, in order, and presses its OK. */
	static void fill(String... values)
	{
		// The dialog is an LCDUI Form, so this waits until the current displayable is one.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current() instanceof Form; } });
		Form dialog = (Form) MidletRunner.current();
		// v counts only TextFields, so the values fill the text fields in order; more text fields
		// than values throws ArrayIndexOutOfBoundsException.
		for (int i = 0, v = 0; i < dialog.size(); i++)
			if (dialog.get(i) instanceof TextField)
				((TextField) dialog.get(i)).setString(values[v++]);
		// OK is pressed by handing the dialog's okCommand to commandAction, as a soft key would.
		MidletRunner.display().commandAction((Command) MidletRunner.get(dialog, "okCommand"), dialog);
	}
}
