import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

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

	/** A complete PNG: 8 + 8-bit RGB or 4-bit indexed pixels of the given size, one IDAT chunk. */
	private static byte[] png(int width, int height, boolean indexed) throws Exception
	{
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		int rowBytes = indexed ? (width + 1) / 2 : width * 3;
		for (int y = 0; y < height; y++)
		{
			raw.write(0);
			for (int i = 0; i < rowBytes; i++)
				raw.write(indexed ? 0x9C : i * 7);
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat);
		z.write(raw.toByteArray());
		z.close();
		byte[] ihdr = new byte[13];
		SpriteRenderer.writeInt(ihdr, 0, width);
		SpriteRenderer.writeInt(ihdr, 4, height);
		ihdr[8] = (byte) (indexed ? 4 : 8);
		ihdr[9] = (byte) (indexed ? 3 : 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ihdr);
		if (indexed)
			chunk(out, "PLTE", new byte[] {0, 0, 0, (byte) 255, 0, 0});
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(OutputStream out, String type, byte[] data) throws Exception
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		byte[] b = new byte[4];
		SpriteRenderer.writeInt(b, 0, data.length);
		out.write(b);
		out.write(type.getBytes("ISO-8859-1"));
		out.write(data);
		SpriteRenderer.writeInt(b, 0, (int) crc.getValue());
		out.write(b);
	}

	/** Offset of the chunk of this type in a PNG. */
	private static int find(byte[] png, String type)
	{
		int at = 8;
		while (!new String(png, at + 4, 4).equals(type))
			at += 12 + SpriteRenderer.readInt(png, at);
		return at;
	}

	/**
	 * Strips a PNG down to what an image group stores (IHDR data + CRC, IDAT data + CRC) and
	 * puts it back together the way ImageGroupData.readImage does.
	 */
	private static Image rebuild(byte[] png, boolean hasPalette)
	{
		int ihdr = find(png, "IHDR");
		byte[] header = Arrays.copyOfRange(png, ihdr + 8, ihdr + 8 + 13 + 4);
		int idat = find(png, "IDAT");
		int length = SpriteRenderer.readInt(png, idat) + 4;
		byte[] stored = Arrays.copyOfRange(png, idat + 8, idat + 8 + length);

		byte[] pngData = new byte[SpriteRenderer.pngExtraSize + length + 4 + 4 + header.length];
		int dest = 0;
		System.arraycopy(SpriteRenderer.pngHeader, 0, pngData, dest, SpriteRenderer.pngHeader.length);
		dest += SpriteRenderer.pngHeader.length;
		System.arraycopy(header, 0, pngData, dest, header.length);
		dest += header.length;
		if (hasPalette)
		{
			System.arraycopy(SpriteRenderer.paletteChunk, 0, pngData, dest, SpriteRenderer.paletteChunk.length);
			dest += SpriteRenderer.paletteChunk.length;
		}
		SpriteRenderer.writeInt(pngData, dest, length - 4);
		dest += 4;
		System.arraycopy("IDAT".getBytes(), 0, pngData, dest, 4);
		dest += 4;
		System.arraycopy(stored, 0, pngData, dest, length);
		dest += length;
		System.arraycopy(SpriteRenderer.pngTrailer, 0, pngData, dest, SpriteRenderer.pngTrailer.length);
		return Image.createImage(pngData, 0, pngData.length);
	}

	@Test
	public void imageGroupChunksDecodeToTheirSize() throws Exception
	{
		Image plain = rebuild(png(13, 7, false), false);
		assertEquals(13, plain.getWidth());
		assertEquals(7, plain.getHeight());
		Image indexed = rebuild(png(9, 5, true), true);
		assertEquals(9, indexed.getWidth());
		assertEquals(5, indexed.getHeight());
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
