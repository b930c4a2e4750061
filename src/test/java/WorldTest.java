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

/** The resource cache: pool recycling, a full record store, image groups. */
public class WorldTest
{
	static boolean full;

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
		ResourceCache.openStores();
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

	@Test
	public void writeToAFullStoreFails()
	{
		DataRecord record = ResourceCache.loadRecordEntry(ResourceCache.TYPE_ONE, "77");
		record.payload = new byte[] { 1 };
		full = true;
		try
		{
			assertFalse(ResourceCache.writeQueuedEntry(record));
		}
		finally
		{
			full = false;
		}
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
		for (int call = 0; call < 3; call++)
			images = group.loadNextImage(images);
		assertNull(group.loadNextImage(images));
		assertEquals(3, ((Image) images.get("7001")).getHeight());
		assertFalse(images.containsKey("7000"));
	}
}
