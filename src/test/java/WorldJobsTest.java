import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world against the stand-in, from the keys: enter with a role, walk, bump a blocked cell, browse the world map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest
{
	/**
	 * Shared by the tests, which run in name order on one MIDlet.
	 */
	static Object canvas;
	static Object world;
	static Object unit;

	@BeforeClass
	public static void enterWorldAsGuest()
	{
		MidletRunner.startServer();
		MidletRunner.start();
		MidletRunner.toMainMenu();
		canvas = MidletRunner.enterWorldAsGuest();
		world = MidletRunner.get(MidletRunner.get(canvas, "game"), "world");
		unit = MidletRunner.get(world, "player");
	}

	/**
	 * Index 0 is the location cell; 1 and 2 are the pixel x and y the server holds.
	 */
	static int[] standIn()
	{
		return MidletRunner.server.worldPosition(MidletRunner.intOf(unit, "playerId"));
	}

	/** Holds an arrow until the check holds, then lets it go. */
	static void hold(int key, MidletRunner.Check until)
	{
		MidletRunner.display().keyPressed(key);
		MidletRunner.waitFor(until);
		MidletRunner.display().keyReleased(key);
		// Waits for the step to finish, so positions are not read in the middle of a tile.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(unit, "moveStatus") == 0; } });
	}

	@Test
	public void t1_enteringPutsTheUnitWhereTheStandInSent()
	{
		assertEquals(10, MidletRunner.intOf(canvas, "current"));
		assertEquals(standIn()[1], MidletRunner.intOf(unit, "posX"));
		assertEquals(standIn()[2], MidletRunner.intOf(unit, "posY"));
	}

	@Test
	public void t2_arrowMovesOneTileAndTheStandInSeesIt()
	{
		final int x = MidletRunner.intOf(unit, "posX"), y = MidletRunner.intOf(unit, "posY");
		hold(MidletRunner.RIGHT, new MidletRunner.Check() { public boolean ok() { return MidletRunner.intOf(unit, "posX") >= x + 16; } });
		// Steps are 16 px; exactly one tile means the key was released before a second step began.
		assertEquals(1, (MidletRunner.intOf(unit, "posX") - x) / 16);
		assertEquals(y, MidletRunner.intOf(unit, "posY"));
		// The server learns the move later, so this polls.
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return standIn()[1] == MidletRunner.intOf(unit, "posX"); } });
		assertEquals(y, standIn()[2]);
	}

	@Test
	public void t3_blockedCellStopsTheUnit()
	{
		// West along the row to the blocked border column 0.
		hold(MidletRunner.LEFT, new MidletRunner.Check() { public boolean ok() {
			int x = MidletRunner.intOf(unit, "posX");
			MidletRunner.sleep(500);
			// Stopped once x stays the same across half a second.
			return x == MidletRunner.intOf(unit, "posX");
		} });
		// Column 1, next to the blocked column 0.
		assertEquals(1, MidletRunner.intOf(unit, "posX") / 16);
	}

	@Test
	public void t4_worldMapOpensOnThePlayersLocationAndFollowsALink()
	{
		MidletRunner.key(MidletRunner.LEFT_SOFT); // the in-game menu; its first entry is the world map
		MidletRunner.key(MidletRunner.FIRE);
		// 18 is the world map; 10 is the world.
		assertEquals(18, MidletRunner.intOf(canvas, "current"));
		Object map = MidletRunner.get(canvas, "worldMap");
		// The location of the scene the stand-in put the unit on (not the map's first node).
		assertEquals(standIn()[0], MidletRunner.intOf(MidletRunner.get(map, "selected"), "cellX"));
		assertEquals("Юго-запад", MidletRunner.get(MidletRunner.get(map, "selected"), "name"));
		// RIGHT follows the link to the neighbouring location.
		MidletRunner.key(MidletRunner.RIGHT);
		assertEquals("Юго-восток", MidletRunner.get(MidletRunner.get(map, "selected"), "name"));
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(10, MidletRunner.intOf(canvas, "current"));
	}

	@Test
	public void t5_walkingIntoTheZoneMovesThePlayerToItsScene()
	{
		// East along row 8 to the zone on the east edge; it leads to the start of scene 1.
		final Object session = MidletRunner.get(canvas, "game");
		MidletRunner.display().keyPressed(MidletRunner.RIGHT);
		MidletRunner.waitFor(new MidletRunner.Check() { public boolean ok() { return "Переход: сцена 1".equals(MidletRunner.get(session, "message")); } });
		MidletRunner.display().keyReleased(MidletRunner.RIGHT);
		// Read again, because the move to the new scene gives the session a new world.
		Object scene = MidletRunner.get(session, "world");
		assertEquals("1", MidletRunner.get(scene, "key"));
		assertEquals(56, MidletRunner.intOf(MidletRunner.get(scene, "player"), "posX"));
		assertEquals(136, MidletRunner.intOf(MidletRunner.get(scene, "player"), "posY"));
		// Closes the move message.
		MidletRunner.key(MidletRunner.FIRE);
	}
}
