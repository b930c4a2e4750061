/*
 * Plays a gang's life from the leader's MIDlet: create, invite, promote, edit the notice, learn a
 * skill and remove a member, checking the gang object's fields and the member table after each
 * step. Setup registers two players on the StandInServer, logs the leader in and enters the world,
 * then connects a raw socket as the second player whose reader thread answers every invitation,
 * which the invite in t2 needs. The tests share canvas, session and gang and run in name order,
 * each starting from the screen the previous one left; helpers wait on reflected fields, fill
 * InputForms, close messages and read table cells.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Gang jobs against the stand-in, from the keys of the leader's MIDlet; the second role is a
 * socket client of the stand-in that accepts every gang invitation (packet 98).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GangJobsTest
{
	/**
	 * Captured once in setup; gang is the session's gangScreen object, whose fields most tests
	 * poll.
	 */
	static Object canvas;
	static Object session;
	static Object gang;

	@BeforeClass
	public static void enterWorldAsLeaderWithAMemberOnline() throws IOException
	{
		StandInServer server = MidletRunner.startServer();
		server.addPlayer("leader01", "pass0001", "vozhd");
		// The returned array gives the user id at index 0 and the role id at index 1, both used
		// for the socket login.
		int[] member = server.addPlayer("member01", "pass0002", "boec");
		MidletRunner.start();
		MidletRunner.toMainMenu();
		MidletRunner.loginAndPickServer("leader01", "pass0001");
		canvas = MidletRunner.enterWithFirstRole();
		session = MidletRunner.get(canvas, "game");
		gang = MidletRunner.get(session, "gangScreen");
		// Waits for the leader's canvas to settle in the world before the second player connects.
		waitForField(canvas, "current", 10);
		// Started last so the member is online before any test sends an invitation.
		acceptInvitations(server.socketPort(), member[0], "member01", member[1]);
	}

	/** The second role: enters the world on its own connection and answers every invitation yes. */
	static void acceptInvitations(int port, int userId, String account, int roleId) throws IOException
	{
		Socket socket = new Socket("127.0.0.1", port);
		final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// DataOutputStream.writeUTF writes a two-byte length, then modified UTF-8, after the user
		// id.
		DataOutputStream data = new DataOutputStream(body);
		data.writeInt(userId);
		data.writeUTF(account);
		send(out, 2, body.toByteArray()); // HELLO
		// reset empties the buffer while data keeps writing into it, so the second body holds only
		// the role id.
		body.reset();
		data.writeInt(roleId);
		send(out, 12, body.toByteArray()); // ENTER_WORLD
		Thread reader = new Thread() { public void run() {
			try
			{
				while (true)
				{
					in.readShort();
					// The length short counts itself and everything after it, so length minus 2
					// bytes remain: an empty body gives length 9 and 7 bytes to read.
					byte[] packet = new byte[in.readShort() - 2];
					in.readFully(packet);
					DataInputStream p = new DataInputStream(new ByteArrayInputStream(packet));
					// Skipping the flag byte and the int leaves the packet type.
					p.skipBytes(5);
					if (p.readShort() == 98)
					{
						// Skips one byte of the invitation and answers type 98 with 1, the int
						// read next, and 4.
						p.readByte();
						ByteArrayOutputStream answer = new ByteArrayOutputStream();
						DataOutputStream a = new DataOutputStream(answer);
						a.writeByte(1);
						a.writeInt(p.readInt());
						a.writeInt(4);
						send(out, 98, answer.toByteArray());
					}
				}
			}
			catch (IOException e)
			{
			}
		} };
		// A daemon thread, so the endless read loop does not keep the JVM running once the tests
		// end.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Synchronized on the class so one packet's header and body are written together when more
	 * than one thread sends.
	 */
	static synchronized void send(DataOutputStream out, int type, byte[] data) throws IOException
	{
		out.writeShort(9253);
		// The length counts itself, the flag byte, the int, the type and the body: the 9-byte
		// answer body gives 18.
		out.writeShort(data.length + 9);
		out.writeByte(0);
		out.writeInt(0);
		out.writeShort(type);
		out.write(data);
		out.flush();
	}

	static void waitForField(final Object target, final String field, final int value)
	{
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(target, field) == value; } });
	}

	/** Fills the text field of the InputForm now shown and sends it. */
	static void enter(String text)
	{
		// Waits for the form before filling item 0, and for the canvas after sending, so the next
		// key reaches the canvas.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current() instanceof Form; } });
		Form form = (Form) MidletRunner.current();
		((TextField) form.get(0)).setString(text);
		MidletRunner.display().commandAction((Command) MidletRunner.get(form, "sendCommand"), form);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.current() == canvas; } });
	}

	/** Waits for the session's message box to show text containing part, then closes it. */
	static void message(final String part)
	{
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			// A null message makes indexOf throw; waitFor swallows that and polls again, so an
			// unset message just keeps the wait going.
			return ((String) MidletRunner.get(session, "message")).indexOf(part) >= 0;
		} });
		MidletRunner.key(MidletRunner.FIRE);
	}

	/** The text of a cell of the member table. */
	static String cell(int row, int column)
	{
		// The table is the object under key "0" of the canvas's screen; each row is an array of
		// cells, and a cell's first text string is returned.
		Object table = ((Hashtable) MidletRunner.get(MidletRunner.get(canvas, "screen"), "objects")).get("0");
		Object[] cells = (Object[]) ((Vector) MidletRunner.get(table, "rows")).elementAt(row);
		return ((String[]) MidletRunner.get(cells[column], "text"))[0];
	}

	/** From the world: the world menu, then its entry. */
	static void worldMenu(String entry)
	{
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		// The DOWN count is the entry's index in GameScreen2's MENU_ITEMS; an absent entry gives
		// -1, so no keys are pressed and FIRE hits the first entry.
		MidletRunner.keys(MidletRunner.DOWN, Arrays.asList((String[]) MidletRunner.get("GameScreen2", "MENU_ITEMS")).indexOf(entry));
		MidletRunner.key(MidletRunner.FIRE);
	}

	static void openMemberList(final int members)
	{
		worldMenu("Банда");
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			// Both are needed: the member count alone can match before the screen object exists to
			// read cells from.
			return ((Vector) MidletRunner.get(gang, "members")).size() == members && MidletRunner.get(canvas, "screen") != null;
		} });
	}

	@Test
	public void t1_createThenTheInfoShowsIt()
	{
		worldMenu("Банда");
		// The '#' key is sent only once the canvas has reached the create screen; each '#' opens
		// the form that enter() fills.
		waitForField(canvas, "current", 33);
		MidletRunner.key('#');
		enter("orly");
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key('#');
		enter("o");
		MidletRunner.key(MidletRunner.LEFT_SOFT); // create; the world menu shows
		message("Успешно создан");
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		openMemberList(1);
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		MidletRunner.key('5'); // gang info
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			// infoRows[0][1] holds the gang's name once the info answer has arrived.
			return "orly".equals(((String[][]) MidletRunner.get(gang, "infoRows"))[0][1]);
		} });
	}

	@Test
	public void t2_inviteThenTheMemberListHasTheInvitedRole()
	{
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // info -> member menu
		MidletRunner.key('1');
		enter("boec");
		message("boec вступил в банду");
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // member menu -> list
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // list -> world
		openMemberList(2);
		// Row 1 is the invited role, below the leader's row 0.
		assertEquals("boec(1Grade)", cell(1, 0));
	}

	@Test
	public void t3_promoteChangesTheRankColumn()
	{
		// Read before promoting so the change in column 1 is seen.
		assertEquals("Член банды", cell(1, 1));
		// DOWN selects row 1, so the member menu acts on the invited role.
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		MidletRunner.key('6'); // management
		MidletRunner.key('2'); // promote
		message("Поощрение успеха");
		assertEquals("Офицер", cell(1, 1));
	}

	@Test
	public void t4_editNoticeThenTheInfoShowsTheNewNotice() throws ReflectiveOperationException
	{
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // management -> member menu
		MidletRunner.key('5');
		waitForField(session, "phase", 2);
		MidletRunner.key(MidletRunner.LEFT_SOFT); // edit
		enter("sbor v subbotu");
		message("Сообщение успехов");
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		gang.getClass().getField("noticeText").set(gang, null); // the form kept its own copy; the info sets it again
		MidletRunner.key('5'); // the info again, from the stand-in
		// Succeeds only once the info asked for again has set the field anew.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.get(gang, "noticeText") != null; } });
		assertEquals("sbor v subbotu", MidletRunner.get(gang, "noticeText"));
	}

	@Test
	public void t5_learnASkillAfterConfirming()
	{
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // info -> member menu
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // -> list
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // -> world
		// The gang studies skill 1 first (building), asked and confirmed.
		worldMenu("Строительство банда");
		MidletRunner.key(MidletRunner.FIRE); // study skills: the tree
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.get(gang, "skillMap") != null; } });
		MidletRunner.key(MidletRunner.FIRE);
		// confirmCode is awaited so the next FIRE answers the confirmation rather than the tree
		// beneath it.
		waitForField(session, "confirmCode", 227);
		MidletRunner.key(MidletRunner.FIRE);
		message("Обновление успех");
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // tree -> building menu
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // -> world menu
		MidletRunner.key(MidletRunner.RIGHT_SOFT); // -> world
		worldMenu("Навыки банда");
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			// The node must read 0 before FIRE, so the later wait for 1 shows the change came from
			// learning it.
			return MidletRunner.intOf(((Hashtable) MidletRunner.get(gang, "skillMap")).get("1"), "type") == 0; // not learned yet
		} });
		MidletRunner.key(MidletRunner.FIRE); // learn the first node
		waitForField(session, "confirmCode", 228);
		MidletRunner.key(MidletRunner.FIRE);
		message("Успех в обучении");
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() {
			return MidletRunner.intOf(((Hashtable) MidletRunner.get(gang, "skillMap")).get("1"), "type") == 1;
		} });
		assertEquals(50, MidletRunner.intOf(MidletRunner.get(session, "player"), "bandLevel"));
	}

	@Test
	public void t6_removingTheLastRowKeepsTheSelectionOnTheList()
	{
		MidletRunner.keys(MidletRunner.RIGHT_SOFT, 2); // skills -> world menu -> world
		openMemberList(2);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.LEFT_SOFT);
		MidletRunner.key('6'); // management
		MidletRunner.key('4'); // remove
		// The removal, too, is confirmed only once its confirmCode is set.
		waitForField(session, "confirmCode", 102);
		MidletRunner.key(MidletRunner.FIRE);
		message("Удалено успешно");
		assertEquals(1, ((Vector) MidletRunner.get(gang, "members")).size());
		// Removing row 1, the last, leaves one member, and the selection falls back to row 0
		// instead of pointing past the end.
		assertEquals(0, MidletRunner.intOf(gang, "selectedRow")); // the member menu acts on the leader's row
	}
}
