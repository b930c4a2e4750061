import javax.microedition.lcdui.Graphics;

/**
 * One role (character) of the account, or one creation candidate. Read by RoleListReader; the
 * portrait is a figure in the gender's colour with the class icon on its chest.
 */
public final class RoleEntry {

	int id;

	String name = "";

	/** Class 0..3, the column of GameConfig.jobIcon. */
	int jobIndex;

	/** 0 or 1, the side chosen at creation. */
	byte gender;

	/** Index into GameConfig.factionNames. */
	byte faction;

	short level;

	String location = "";

	/** The name has to be changed before the role can enter the game. */
	boolean editable;

	/**
	 * Draws the figure with its bottom centre at (x, y), 12 * scale wide and 20 * scale high. Type
	 * 3 is the chosen one and gets a gold outline; type 0 is drawn plain.
	 */
	final void drawPortrait(Graphics g, int x, int y, int scale, byte type) {
		int w = 12 * scale;
		int h = 20 * scale;
		int left = x - w / 2;
		int top = y - h;
		// Gender 0 gets the blue colour and any other value the red one.
		g.setColor(gender == 0 ? 0x3a5a8c : 0x8c3a4a);
		// With scale 2, w is 24 and h is 40: the head is a 12-pixel circle at left + 6, and the
		// body is 24x28 below it.
		g.fillArc(left + w / 4, top, w / 2, w / 2, 0, 360);
		g.fillRect(left, top + w / 2, w, h - w / 2);
		if (type == 3) {
			g.setColor(0xffc700);
			g.drawArc(left + w / 4, top, w / 2, w / 2, 0, 360);
			g.drawRect(left, top + w / 2, w, h - w / 2);
		}
		if (GameConfig.jobIcon != null) {
			// The icon is a fixed 12x12 cell at column jobIndex * 12 and is not scaled; x - 6
			// centres it.
			GameUiUtils.drawImageClipped(GameConfig.jobIcon, x - 6, top + w / 2 + 2, jobIndex * 12, 0, 12, 12, g);
		}
	}

	/** Draws the small figure of a list row into the 20x20 box at (x, y). */
	final void drawSummary(Graphics g, int x, int y) {
		drawPortrait(g, x + 10, y + 20, 1, (byte) 0);
	}

	/** A role holds no images of its own, so there is nothing to free. */
	final void release() {
	}
}
