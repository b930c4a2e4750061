import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** The PNG pieces image groups are rebuilt with, and text wrapping at the screens' width. */
public class HoldersTest
{
	@BeforeClass
	public static void startDevice() throws Exception
	{
		EmulatorContext context = new EmulatorContext() {
			final DeviceDisplay display = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();
			final InputMethod input = new J2SEInputMethod();
			public DisplayComponent getDisplayComponent() { return null; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return HoldersTest.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		DeviceImpl device = DeviceImpl.create(context, HoldersTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class);
		DeviceFactory.setDevice(device);
	}

	/** The shipped icon group: ImageGroupData rebuilds each PNG from its stored chunks with SpriteRenderer's pieces. */
	@Test
	public void imageGroupChunksDecodeToTheirSize() throws Exception
	{
		ImageGroupData group = new ImageGroupData();
		group.key = "1";
		assertTrue(group.load(HoldersTest.class.getResourceAsStream("/pgg/1.pgg")));
		java.util.Hashtable images = group.loadImages(new short[] {1000, 1007}, null);
		for (int id = 1000; id <= 1007; id += 7)
		{
			Image icon = (Image) images.get(String.valueOf(id));
			assertEquals(16, icon.getWidth());
			assertEquals(16, icon.getHeight());
		}
	}

	@Test
	public void russianLineWrapsAtTheScreenWidth()
	{
		String text = "Добро пожаловать к Богу, чтобы наказать мир, мы будем случайным образом распределены роли для вас";
		Font font = Font.getFont(0, 0, 8);
		String[] lines = GameUiUtils.wrapText(text, 146, font);
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
		{
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 146);
			if (i < lines.length - 1)
				assertTrue(font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 146);
			joined.append(lines[i]);
		}
		assertEquals(text, joined.toString());
	}
}
