/*
 * Checks GameUiUtils' wrapping, line drawing, highlighting and array appending, RichTextLayout's
 * tags and links, GameConfig's feature bits and ItemBag's lookup, calling them directly rather
 * than through a running MIDlet. Setup installs a MicroEmulator J2SE device once so Font and
 * Graphics can be used; Recorder captures each drawn string for comparison.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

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

/** Text wrapping at the screens' width, highlighted and tagged text, the help pages' lines, the feature bits, the item lists. */
public class HoldersTest
{
	@BeforeClass
	public static void startDevice() throws Exception
	{
		// The context has no display component, refuses platformRequest and loads resources from
		// the test's class path.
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
		// Installed before the tests so Font and Graphics calls find a device.
		DeviceFactory.setDevice(device);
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
			// Each line fits 146 pixels while adding the next line's first character would not, so
			// every break is as late as possible; the joined lines must equal the text, so nothing
			// is dropped or added.
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 146);
			if (i < lines.length - 1)
				assertTrue(font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 146);
			joined.append(lines[i]);
		}
		assertEquals(text, joined.toString());
	}

	@Test
	public void featureTurnsOffAgain()
	{
		GameConfig.setFeature(2, true);
		assertTrue(GameConfig.hasFeature(2, (short) 1));
		GameConfig.setFeature(2, false);
		assertFalse(GameConfig.hasFeature(2, (short) 1));
	}

	@Test
	public void typeTwoItemIsFoundInItsList()
	{
		ItemBag bag = new ItemBag();
		DefaultTile tile = new DefaultTile();
		tile.cost = 5;
		bag.putItem(tile, (byte) 0);
		// The tile is put under type 0 yet found under type 2 with its cost 5, and the very same
		// object comes back.
		assertSame(tile, bag.findByType((byte) 2, 5));
	}

	/** Records the strings drawn, one per line. */
	static class Recorder extends Graphics
	{
		final StringBuffer drawn = new StringBuffer();
		/**
		 * Each drawn string gets its own line, so the output shows the lines in draw order.
		 */
		public void drawString(String s, int x, int y, int anchor) { drawn.append(s).append('\n'); }
		public void setColor(int rgb) { }
		public int getColor() { return 0; }
	}

	@Test
	public void helpLinesKeepTheTextsLastCharacter()
	{
		Recorder g = new Recorder();
		// "ab|cd" splits at '|' into two lines, and the final d must still be drawn.
		assertEquals(2, GameUiUtils.drawWrappedLines(g, "ab|cd", 5, 32, 0, 0, -1));
		assertEquals("ab\ncd\n", g.drawn.toString());
	}

	@Test(timeout = 10000)
	public void highlightedWordsSplitFromThePlainText()
	{
		// One word at the line's start, and an empty word (not the literal "") that matches anywhere.
		String[] words = { "abc", new String("") };
		// The timeout fails the test rather than hanging if the empty word keeps matching at one
		// position.
		java.util.Vector[] v = GameUiUtils.splitHighlighted(0, 0, 146, 12, "abc def", words);
		// v[0] holds the highlighted word, v[2] the plain text after it with its leading space.
		assertEquals("[abc]", v[0].toString());
		assertEquals("[ def]", v[2].toString());
	}

	@Test(timeout = 10000)
	public void taggedTextLaysOutLinksAndUnclosedTags()
	{
		// The link's target after '@' lands in linkTargets, and only the tag's inner text is
		// drawn.
		RichTextLayout link = new RichTextLayout("<#|a=5@shop|$>go</#>", 0, (short) 146);
		assertEquals("shop", ((String[]) link.linkTargets.elementAt(0))[0]);
		Recorder g = new Recorder();
		link.draw(0, 0, 0, 9, g, -1);
		assertEquals("go\n", g.drawn.toString());
		g = new Recorder();
		new RichTextLayout("ab <#|c=1|$>cd", 0, (short) 146).draw(0, 0, 0, 9, g, -1);
		// A tag with no closing </#> is drawn as literal text; joining the recorded lines compares
		// the characters whatever the wrapping.
		assertEquals("ab <#|c=1|$>cd", g.drawn.toString().replace("\n", ""));
	}

	@Test
	public void appendedLineKeepsTheLinesBefore()
	{
		// Index 1 is one past the end, so the result is a longer array with the old entry kept
		// first.
		assertArrayEquals(new String[] { "gold", "silver" }, GameUiUtils.setOrAppend(new String[] { "gold" }, 1, "silver"));
	}
}
