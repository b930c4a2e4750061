import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** The resource cache: pool recycling. */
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
