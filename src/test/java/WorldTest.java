import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** The map, scene and resource cache: world overview selection, unit stepping, pool recycling. */
public class WorldTest
{
	@BeforeClass
	public static void openStores() throws Exception
	{
		final org.microemu.device.DeviceDisplay[] display = new org.microemu.device.DeviceDisplay[1];
		final org.microemu.device.FontManager fonts = new org.microemu.device.j2se.J2SEFontManager();
		org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) Proxy.newProxyInstance(WorldTest.class.getClassLoader(),
				new Class[] { org.microemu.EmulatorContext.class },
				(proxy, method, args) -> method.getName().equals("getDeviceFontManager") ? fonts
						: method.getName().equals("getDeviceDisplay") ? display[0] : null);
		display[0] = new org.microemu.device.j2se.J2SEDeviceDisplay(context);
		org.microemu.device.DeviceFactory.setDevice(org.microemu.device.impl.DeviceImpl.create(context, WorldTest.class.getClassLoader(),
				org.microemu.device.impl.DeviceImpl.DEFAULT_LOCATION, org.microemu.device.j2se.J2SEDevice.class));
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(WorldTest.class.getClassLoader(),
				new Class[] { MicroEmulator.class },
				(proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? rms : null));
		// pgg 3 lies in the RMS: body record 1 of store "pgg" (format 1, one image of length 0),
		// index record: id 3, version 0, date 0, size 5, type 3, offset 1, state 3.
		RecordStore.openRecordStore("pgg", true).addRecord(new byte[] { 1, 0, 1, 0, 0 }, 0, 5);
		byte[] index = { 0, 3, 0, 0, 0, 0, 0, 0, 0, 5, 3, 0, 0, 0, 1, 3 };
		RecordStore.openRecordStore("index", true).addRecord(index, 0, index.length);
		ResourceCache.openStores();
	}

	@Test
	public void tileMapMovesSelectionAlongLinks() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("W");
		out.write(new byte[] { 0, 0, 0, 0, 1 });
		out.writeShort(60); // cols
		out.writeShort(40); // rows
		out.writeInt(0);
		out.write(new byte[60 * 40]); // empty cells
		out.write(2);
		writeNode(out, 1, "A", 2);
		writeNode(out, 2, "B", 40);
		out.write(new byte[] { -1, 2, -1, -1 }); // A: east -> B
		out.write(new byte[] { -1, -1, -1, 1 }); // B: west -> A
		TileMap map = (TileMap) ResourceCache.allocatePooled((byte) 10);
		map.key = "5";
		map.numericId = 5;
		map.setData(bytes.toByteArray());

		assertTrue(map.isLoaded());
		assertEquals("A", map.selected.name);
		assertEquals(501, map.selected.areaId);
		assertFalse(map.focusObject(Actor.DIR_WEST));
		assertTrue(map.focusObject(Actor.DIR_EAST));
		assertEquals("B", map.selected.name);
		for (int i = 0; i < 10; i++)
			map.update();
		assertEquals(40 * 8 + 8 - map.halfWidth, map.marginX);
		assertTrue(map.focusObject(Actor.DIR_WEST));
		assertEquals("A", map.selected.name);
	}

	private static void writeNode(DataOutputStream out, int id, String name, int cellX) throws IOException
	{
		out.write(id);
		out.write(0);
		out.writeShort(id);
		out.writeUTF(name);
		out.writeShort(-1);
		out.write(0);
		out.write(new byte[] { (byte) cellX, 2, 2, 2 });
	}

	@Test
	public void unitStepsOnArrowKeyAndStopsAtBlockedCell() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("S");
		out.write(new byte[] { 1, 16, 16 });
		out.writeShort(6); // cols
		out.writeShort(3); // rows
		out.writeInt(-1);
		out.write(new byte[6 * 3]); // empty cells
		byte[] blocked = new byte[6 * 3];
		blocked[1 * 6 + 4] = 1; // cell (4, 1)
		out.write(blocked);
		out.write(0); // zones
		out.write(0); // animated tiles
		out.writeShort(1001);
		ActionDispatcher scene = new ActionDispatcher();
		scene.key = "1";
		scene.setData(bytes.toByteArray());
		assertTrue(scene.isLoaded());

		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		// a session without a connection
		scene.map = (GameSession) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, GameSession.class);
		SocketClient.autoConnect = false;
		scene.map.connection = new SocketClient(scene.map);
		scene.map.outBuffer = new DataBuffer();
		GameScreen2.ROW_LIMIT = 100;

		Unit unit = (Unit) ResourceCache.allocatePooled((byte) 3);
		unit.controlled = true;
		unit.posX = unit.posY = 24; // middle of cell (1, 1)
		unit.pixelX = unit.pixelY = 24 << 4;
		scene.addObject(unit);
		scene.player = unit;

		unit.handleCommand(-4, true); // right
		for (int i = 0; i < 8; i++)
			scene.tick();
		assertEquals(40, unit.posX); // one 16 px cell east
		assertEquals(24, unit.posY);
		for (int i = 0; i < 40; i++)
			scene.tick();
		assertEquals(62, unit.posX); // the last pixel before cell (4, 1)
		assertEquals(24, unit.posY);
	}

	@Test
	public void releasedResourceGoesBackToItsPool()
	{
		ItemEntry group = ResourceCache.acquireResource(ResourceCache.TYPE_THREE, "3", false);
		assertTrue(group instanceof ImageGroupData);
		assertTrue(group.isLoaded());
		assertSame(group, ResourceCache.acquireResource(ResourceCache.TYPE_THREE, "3", false));
		ResourceCache.releaseCached(ResourceCache.TYPE_THREE, "3");
		assertNotSame(group, ResourceCache.allocatePooled((byte) 9)); // still referenced once
		ResourceCache.releaseCached(ResourceCache.TYPE_THREE, "3");
		assertSame(group, ResourceCache.allocatePooled((byte) group.layer));
		assertNull(group.key);
	}
}
