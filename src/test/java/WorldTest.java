import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** The resource cache: pool recycling, a full record store, image groups; the world's effects and pieces on plain input. */
public class WorldTest
{
	/**
	 * Read by the record store manager set up below; while true it reports no space left, so
	 * writes fail. Tests that set it must clear it again, because the stores are shared by every
	 * test in the class.
	 */
	static boolean full;

	@BeforeClass
	public static void openStores() throws Exception
	{
		// The display is made after the context, yet the context has to hand it out, so the proxy
		// reads it through this one-slot array.
		final org.microemu.device.DeviceDisplay[] display = new org.microemu.device.DeviceDisplay[1];
		final org.microemu.device.FontManager fonts = new org.microemu.device.j2se.J2SEFontManager();
		// Only these two methods are answered; every other call returns null. A method with a
		// primitive return type would throw NullPointerException on that null.
		org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) Proxy.newProxyInstance(WorldTest.class.getClassLoader(),
				new Class[] { org.microemu.EmulatorContext.class },
				(proxy, method, args) -> method.getName().equals("getDeviceFontManager") ? fonts
						: method.getName().equals("getDeviceDisplay") ? display[0] : null);
		display[0] = new org.microemu.device.j2se.J2SEDeviceDisplay(context);
		org.microemu.device.DeviceFactory.setDevice(org.microemu.device.impl.DeviceImpl.create(context, WorldTest.class.getClassLoader(),
				org.microemu.device.impl.DeviceImpl.DEFAULT_LOCATION, org.microemu.device.j2se.J2SEDevice.class));
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager() {
			public int getSizeAvailable(RecordStoreImpl store) { return full ? 0 : super.getSizeAvailable(store); }
		};
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(WorldTest.class.getClassLoader(),
				new Class[] { MicroEmulator.class },
				(proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? rms : null));
		// pgg 3 lies in the RMS: body record 1 of store "pgg" (format 1, one image of length 0),
		// index record: id 3, version 0, date 0, size 5, type 3, offset 1, state 3.
		RecordStore.openRecordStore("pgg", true).addRecord(new byte[] { 1, 0, 1, 0, 0 }, 0, 5);
		byte[] index = { 0, 3, 0, 0, 0, 0, 0, 0, 0, 5, 3, 0, 0, 0, 1, 3 };
		RecordStore.openRecordStore("index", true).addRecord(index, 0, index.length);
		// This runs after both records are added, so the stores already hold them when they are
		// opened.
		ResourceCache.openStores();
	}

	@Test
	public void releasedResourceGoesBackToItsPool()
	{
		// Acquiring twice gives the same object, so it takes two releases before it goes back to
		// its pool.
		ItemEntry group = ResourceCache.acquireResource(ResourceCache.TYPE_PGG, "3", false);
		assertTrue(group instanceof ImageGroupData);
		assertTrue(group.isLoaded());
		assertSame(group, ResourceCache.acquireResource(ResourceCache.TYPE_PGG, "3", false));
		ResourceCache.releaseCached(ResourceCache.TYPE_PGG, "3");
		assertNotSame(group, ResourceCache.allocatePooled((byte) 9)); // still referenced once
		// This second release matches the second acquire. Only now is the group back in the pool
		// of its layer, with its key cleared.
		ResourceCache.releaseCached(ResourceCache.TYPE_PGG, "3");
		assertSame(group, ResourceCache.allocatePooled((byte) group.layer));
		assertNull(group.key);
	}

	@Test
	public void writeToAFullStoreFails()
	{
		DataRecord record = ResourceCache.loadRecordEntry(ResourceCache.TYPE_OBJ, "77");
		record.payload = new byte[] { 1 };
		full = true;
		try
		{
			assertFalse(ResourceCache.writeQueuedEntry(record));
		}
		finally
		{
			// Cleared in finally, so a failed assertion cannot leave the store full for later
			// tests.
			full = false;
		}
		// After the failed write the record keeps offset -1.
		assertEquals(-1, record.offset);
	}

	/** Group 7 of format 1 holds whole PNGs, images 7000 and 7001; the request's 7000 lies behind 7001, 9000 outside. */
	@Test
	public void wholePngGroupLoadsAndItsRequestEnds() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Format 1, image count 2, each image's length as i16, then the image bytes in the same
		// order. The same PNG is written twice, so both lengths are equal.
		out.writeByte(1);
		out.writeShort(2);
		out.writeShort(png.size());
		out.writeShort(png.size());
		png.writeTo(out);
		png.writeTo(out);
		ImageGroupData group = new ImageGroupData();
		group.key = "7";
		assertTrue(group.load(new ByteArrayInputStream(bytes.toByteArray())));
		group.setRequest(new short[] { 7001, 7000, 9000 }, (byte) 0);
		Hashtable images = null;
		// Each call takes the next requested id. After three calls the request has ended, so a
		// fourth call returns null.
		for (int call = 0; call < 3; call++)
			images = group.loadNextImage(images);
		assertNull(group.loadNextImage(images));
		assertEquals(3, ((Image) images.get("7001")).getHeight());
		assertFalse(images.containsKey("7000"));
	}

	/** A session with only the tables the world's pieces use, without its connection. */
	static GameSession bareSession() throws Exception
	{
		// allocateInstance runs no constructor and no field initialiser, so every field stays null
		// or zero except the two tables set here.
		Class unsafe = Class.forName("sun.misc.Unsafe");
		java.lang.reflect.Field f = unsafe.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		GameSession s = (GameSession) unsafe.getMethod("allocateInstance", Class.class).invoke(f.get(null), GameSession.class);
		s.attributes = new java.util.Hashtable();
		s.itemBag = new ItemBag();
		return s;
	}

	@Test
	public void effectSlotsFreeASkillWithoutImageAndWorkAfterReset() throws Exception
	{
		EffectSlots slots = new EffectSlots(bareSession());
		assertTrue(slots.tryAddActive(new PlayerRecord(), (byte) 1));
		slots.removeActive((byte) 0);
		assertNull(slots.activeSlots[0]);
		slots.reset();
		assertTrue(slots.tryAddActive(new PlayerRecord(), (byte) 1));
	}

	@Test
	public void flowersOf500FallInFourFullWaves() throws Exception
	{
		FlowerEffect flowers = new FlowerEffect();
		flowers.start(1, 500, false);
		java.lang.reflect.Field active = FlowerEffect.class.getDeclaredField("active");
		active.setAccessible(true);
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 220).getGraphics();
		int ticks = 0;
		// The cap of 2000 ticks ends the loop even if the effect never turns inactive.
		while (active.getBoolean(flowers) && ticks < 2000) {
			flowers.paint(g);
			ticks++;
		}
		// A wave lasts 250 ticks and the next starts at its tick 125: the fourth starts at 374 and falls to 623.
		assertEquals(623, ticks);
	}

	@Test
	public void worldPiecesTakeTheirEdgeCases() throws Exception
	{
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 220).getGraphics();
		// A highlighted hero cell no world has been given to.
		HeroSprite hero = new HeroSprite(new ScreenManager());
		hero.setFocused(true);
		hero.paint(g, (short) 0);
		// An unused worker slot.
		Worker worker = new Worker();
		worker.slotCount = 1;
		worker.allocate((byte) 1);
		worker.usageTypes[0] = -1;
		worker.drawUsageList(0, 0, g, (byte) 0);
		// A key other than the arrows while the session is busy leaves the unit as it was.
		Unit unit = new Unit();
		unit.world = new ActionDispatcher();
		unit.world.session = bareSession();
		unit.world.session.busy = true;
		unit.handleCommand(-7, true);
		assertTrue(unit.world.session.busy);
		// A counted emitter plays its frames for its ticks.
		GameState script = new GameState();
		script.frameCount = 1;
		script.frames = new byte[][][] { {} };
		script.frameFlags = new byte[1];
		Emitter emitter = new Emitter();
		emitter.attach(unit, script, null, 0);
		emitter.playMode = 1;
		// With remaining 2, the first two ticks return 1 and the third returns 0.
		emitter.remaining = 2;
		assertEquals(1, emitter.tick());
		assertEquals(1, emitter.tick());
		assertEquals(0, emitter.tick());
		// A map without objects: header, no cells, object count 0.
		TileMap map = new TileMap();
		assertTrue(map.load(new java.io.ByteArrayInputStream(new byte[16])));
		assertNull(map.findObject(1));
	}
}
