import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wrapped text in a box above the soft-key bar, scrolled a line at a time with up and down. An
 * icon and a title, when given, sit above the text.
 */
public final class TextViewer {

	private final Image icon;

	private final String[] lines;

	private final int colour;

	private final String title;

	/** 0 left, 1 right, 2 centred lines. */
	private final byte align;

	private int firstLine;

	TextViewer(Image icon, String text, int colour, String title, byte align) {
		this.icon = icon;
		// Wrapped to 160 pixels, which fits between the left edge 8 and the right edge 168 that
		// paint uses.
		this.lines = GameUiUtils.wrapText(text, 160, GameConfig.defaultFont);
		this.colour = colour;
		this.title = title;
		this.align = align;
	}

	final void handleKey(int key) {
		// -1 scrolls up and -2 scrolls down.
		if (key == -1 && firstLine > 0) {
			firstLine--;
		} else if (key == -2 && firstLine < lines.length - visibleLines()) {
			firstLine++;
		}
	}

	final void paint(Graphics g) {
		g.setFont(GameConfig.defaultFont);
		int y = 8;
		if (icon != null) {
			g.drawImage(icon, 88, y, Graphics.TOP | Graphics.HCENTER);
			y += icon.getHeight() + 4;
		}
		g.setColor(colour);
		if (title != null) {
			g.drawString(title, 88, y, Graphics.TOP | Graphics.HCENTER);
			y += GameConfig.fontHeight + 4;
		}
		// Any align value other than 1 or 2 is drawn left-aligned.
		int x = align == 2 ? 88 : align == 1 ? 168 : 8;
		int anchor = Graphics.TOP | (align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT);
		int shown = visibleLines();
		for (int i = firstLine; i < lines.length && i < firstLine + shown; i++) {
			g.drawString(lines[i], x, y + (i - firstLine) * GameConfig.fontHeight, anchor);
		}
	}

	/** Lines that fit between the top of the text and the soft-key bar. */
	private int visibleLines() {
		// This must repeat paint's top offset, or the scroll limit will not match what is drawn.
		int top = 8;
		if (icon != null) {
			top += icon.getHeight() + 4;
		}
		if (title != null) {
			top += GameConfig.fontHeight + 4;
		}
		// 195 is the bottom of the text area: with no icon or title and fontHeight 16, (195 - 8) /
		// 16 gives 11 lines.
		return (195 - top) / GameConfig.fontHeight;
	}
}
