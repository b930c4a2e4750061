import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts GameMIDlet in MicroEmulator (headless, in-memory record stores) inside the test's JVM, the
 * way the README's start command does, and drives it as a player does: keys go to the current screen
 * through the emulator's display. The MIDlet's classes are loaded by MicroEmulator's own class
 * loader, so the test reads their state by name. MicroEmulator keeps its state in statics, so each
 * test class runs in a JVM of its own (pom).
 */
final class MidletRunner
{
	/**
	 * Arrows, fire and the soft keys are negative key codes, while digit keys and '#' are passed
	 * as their characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static MIDlet midlet;
	static StandInServer server;

	/**
	 * Starts the stand-in server on free ports and points the JVM's HTTP proxy at it, as the README's
	 * start command does, so the MIDlet's login requests reach it; the server list it sends names
	 * its socket port. Call before start().
	 */
	static StandInServer startServer()
	{
		try
		{
			// Port 0 lets the system pick free ports.
			server = new StandInServer(0, 0);
			server.start();
		}
		catch (java.io.IOException e)
		{
			// Rethrown unchecked so callers need no throws clause and the test still fails.
			throw new AssertionError(e);
		}
		// These must be set before start() so the MIDlet's first requests already go to the
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
		System.setProperty("standin.port", String.valueOf(server.httpPort()));
		return server;
	}

	/** From the start through the sound prompt (on) and the network choice (right soft key) to the main menu. */
	static void toMainMenu()
	{
		waitFor("screen", 17);
		key(LEFT_SOFT);
		waitFor("screen", 16);
		key(RIGHT_SOFT);
		waitFor("screen", 1);
	}

	static MIDlet start()
	{
		org.microemu.app.Headless.main(new String[] {"GameMIDlet"});
		// Keys need both the game MIDlet and a shown screen.
		waitFor(new Check() { public boolean ok() { return isGame(MIDletBridge.getCurrentMIDlet()) && current() != null; } });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	static boolean isGame(MIDlet m)
	{
		return m != null && m.getClass().getName().equals("GameMIDlet");
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current()
	{
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		// Null once the MIDlet has ended, or before it has a display.
		return m == null || MIDletBridge.getMIDletAccess(m).getDisplayAccess() == null ? null : MIDletBridge.getMIDletAccess(m).getDisplayAccess().getCurrent();
	}

	/**
	 * Presses and releases one key, and returns once the screen that had it has taken both. The
	 * display hands on its events, screen changes among them, in order: a screen change asked for
	 * before the key (a dialog's OK) is made first, and the key goes to the screen it shows. The game
	 * canvases' loops clear keyCode (and releasedKey) when they take a key, so a key is neither lost
	 * on a slow frame nor early.
	 */
	static void key(int code)
	{
		// Pending events are handled first, so the target read next is the screen the key will
		// reach.
		taken(null);
		Displayable target = current();
		display().keyPressed(code);
		taken(target);
		if (MIDletBridge.getMIDletContext(midlet) != null) // a key may end the MIDlet
		{
			display().keyReleased(code);
			taken(target);
		}
	}

	/** Waits for the display's events so far, then for the target canvas (if any) to take its key. */
	private static void taken(final Displayable target)
	{
		final boolean[] delivered = new boolean[1];
		// callSerially runs after the events queued so far, so the flag marks that they are
		// through.
		javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(new Runnable() { public void run() { delivered[0] = true; } });
		waitFor(new Check() { public boolean ok() {
			// An ended MIDlet counts as done, so a key that closes it does not wait 60 s.
			return MIDletBridge.getMIDletContext(midlet) == null
					|| delivered[0] && (target == null || cleared(target, "keyCode") && cleared(target, "releasedKey"));
		} });
	}

	private static boolean cleared(Object target, String field)
	{
		try
		{
			// -1000 is the value the canvases set once they take a key.
			return intOf(target, field) == -1000;
		}
		catch (IllegalArgumentException e) // not a game canvas
		{
			return true;
		}
	}

	static void keys(int code, int times)
	{
		for (int i = 0; i < times; i++)
			key(code);
	}

	/** A field of an object of the MIDlet, or of a class when target is its name: "GameConfig". */
	static Object get(Object target, String name)
	{
		try
		{
			// A String names a class loaded by the MIDlet's loader, and its static field is read
			// with a null target.
			Class c = target instanceof String ? midlet.getClass().getClassLoader().loadClass((String) target) : target.getClass();
			// Walks up the superclasses, since getDeclaredField sees only the class's own fields.
			for (; c != null; c = c.getSuperclass())
				try
				{
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target instanceof String ? null : target);
				}
				catch (NoSuchFieldException e)
				{
				}
			throw new IllegalArgumentException(name);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	static int intOf(Object target, String name)
	{
		// Read through Number, so byte, short, int and long fields all work.
		return ((Number) get(target, name)).intValue();
	}

	/** Waits until the current screen's field has this value. */
	static void waitFor(final String field, final int value)
	{
		// This throws while no screen is shown or the screen lacks the field, and waitFor treats
		// that as not yet.
		waitFor(new Check() { public boolean ok() { return intOf(current(), field) == value; } });
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	/** Waits up to 60 s for a condition, failing the test when it never holds: room for a busy machine. */
	static void waitFor(Check check)
	{
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				if (check.ok())
					return;
			}
			catch (Exception e)
			{
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 60 s on " + shown());
			sleep(50);
		}
	}

	/** What is shown, for a failed wait: the screen's class and its screen and subMode, where it has them. */
	private static String shown()
	{
		Object shown = current();
		StringBuffer text = new StringBuffer(String.valueOf(shown == null ? null : shown.getClass().getName()));
		for (String field : new String[] { "screen", "subMode", "current" })
			try
			{
				text.append(' ').append(field).append('=').append(get(shown, field));
			}
			catch (RuntimeException e)
			{
			}
		return text.toString();
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * From the main menu (screen 1, first row selected), logs in through the login form as a player
	 * does and enters the first server: row 1 opens the form (screen 3); fire on the account field
	 * opens the login dialog, whose two fields take account and password (6-16 of a-z, 0-9); its OK
	 * moves the focus to "Войти", fire sends the login; on the server list (screen 6) fire picks the
	 * first server (the one without a notice). Returns once the in-game canvas (GameScreen2) is shown.
	 * The account must exist on the stand-in (StandInServer.addAccount, or a registration).
	 */
	static void loginAndPickServer(String account, String password)
	{
		login(account, password);
		waitFor("screen", 6);
		key(FIRE);
		waitFor(new Check() { public boolean ok() { return current().getClass().getName().equals("GameScreen2"); } });
	}

	/** From the main menu, the login form's dialog, then "Войти": the login request is out. */
	static void login(String account, String password)
	{
		key(DOWN);
		key(FIRE);
		waitFor("screen", 3);
		key(FIRE);
		waitFor(new Check() { public boolean ok() { return current() instanceof javax.microedition.lcdui.Form; } });
		javax.microedition.lcdui.Form dialog = (javax.microedition.lcdui.Form) current();
		((javax.microedition.lcdui.TextField) dialog.get(0)).setString(account);
		((javax.microedition.lcdui.TextField) dialog.get(1)).setString(password);
		display().commandAction((javax.microedition.lcdui.Command) get(dialog, "okCommand"), dialog);
		// The OK returns to the login form (screen 3) with the focus now on "Войти".
		waitFor("screen", 3);
		key(FIRE);
	}

	/**
	 * From the main menu, plays as a guest (row 2): the stand-in makes a guest account with one role;
	 * the role list enters the world with it. Returns the in-game canvas once the scene ticks.
	 */
	static Object enterWorldAsGuest()
	{
		waitFor("screen", 1);
		keys(DOWN, 2);
		key(FIRE);
		return enterWithFirstRole();
	}

	/** On the role list: fire opens the first role's menu, and fire on its first row enters the world. */
	static Object enterWithFirstRole()
	{
		waitFor(new Check() { public boolean ok() { return current().getClass().getName().equals("GameScreen2"); } });
		final Object canvas = current();
		final Object roles = get(get(canvas, "game"), "roleScreen");
		// Fire needs the role list (screen 7) shown with at least one role loaded.
		waitFor(new Check() { public boolean ok() { return intOf(roles, "screen") == 7 && ((java.util.Vector) get(roles, "roles")).size() > 0; } });
		key(FIRE);
		waitFor(new Check() { public boolean ok() { return intOf(roles, "mode") == 1; } });
		key(FIRE);
		// Returns only once the world has ticked, so keys reach a running scene.
		waitFor(new Check() { public boolean ok() { return intOf(get(get(canvas, "game"), "world"), "tickCount") > 0; } });
		return canvas;
	}
}
