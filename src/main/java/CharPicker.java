/*
 * Draws a ten-by-three grid of 25 punctuation symbols and lets key codes move a cursor cell, with
 * wraparound, and pick the symbol under it. draw sizes the cells from the current font. On its
 * first call after construction or resetLayout, draw also fixes the origin and cursor that
 * pickChar and moveCursor work in. Those methods divide and compare by the cell size, so draw must
 * run before them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Symbol grid of ten columns and three rows drawn near the bottom of a 176x220 screen; pending
 * stays true until a symbol is picked or the picker is cancelled.
 */
final class CharPicker {

	public boolean pending;

	private boolean initialized;

	private int originX;

	private int originY;

	private int cursorX;

	private int cursorY;

	private int cellHeight;

	private int cellWidth;

	private char[] symbols;

	private GameCore owner;

	public CharPicker(GameCore core) {
		owner = core;
		pending = false;
		
		initialized = false;

		symbols = new char[] { ',', '.', '!', '?', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-', '+', '{', '}', '[', ']', ':', ';', 39, '<', '>', '/' };
	}

	public final void draw(Graphics g) {
		// Cells are square: one font height plus 2 pixels each way.
		cellHeight = g.getFont().getHeight();
		cellWidth = cellHeight;
		cellHeight += 2;
		cellWidth += 2;
		// Centers the ten-column grid horizontally; with a 14-pixel font, cells are 16 wide and
		// the grid starts at (176 - 160) / 2 = 8.
		int originX = (176 - cellWidth * 10) / 2;
		// Leaves one cell height plus 2 pixels below the three rows; with 16-pixel cells the grid
		// spans y = 220 - 64 - 2 = 154 down to 202.
		int originY = 220 - (cellHeight << 2) - 2;
		
		// Only this first pass sets the fields. Later draws recompute the origin locally, but the
		// cursor and the origins used by pickChar stay fixed until resetLayout.
		if (!initialized) {
			cursorX = originX;
			cursorY = originY;
			this.originX = cursorX;
			this.originY = cursorY;
			initialized = true;
		}
		
		g.setColor(200, 200, 200);
		g.fillRect(originX, originY, cellWidth * 10, cellHeight * 3);
		g.setColor(0x000000);
		g.drawRect(originX, originY, cellWidth * 10, cellHeight * 3);
		
		for (int i = 1; i < 10; i++) {
			g.drawLine(originX + i * cellWidth, originY, originX + i * cellWidth, originY + cellHeight * 3);
		}
		for (int i = 1; i < 3; i++) {
			g.drawLine(originX, originY + i * cellHeight, originX + cellWidth * 10, originY + i * cellHeight);
		}

		g.setColor(16711680);
		g.drawRect(cursorX, cursorY, cellWidth, cellHeight);
		
		g.setColor(0x000000);
	
		int count = symbols.length;
		int textX = originX + 4;
		int textY = originY + 1;
		int idx = 0;
		
		for (idx = 0; idx < 10; idx++) {
			g.drawChar(symbols[idx], textX + idx * cellWidth, textY, GameConfig.anchor);
		}
		textY += cellHeight;
		
		for (idx = 10; idx < 20; idx++) {
			g.drawChar(symbols[idx], textX + (idx - 10) * cellWidth, textY, GameConfig.anchor);
		}
		textY += cellHeight;
		
		// The third row holds only symbols 20 to 24, so its last five cells stay empty.
		for (idx = 20; idx < count; idx++) {
			g.drawChar(symbols[idx], textX + (idx - 20) * cellWidth, textY, GameConfig.anchor);
		}
	}

	public final char pickChar(int keyCode) {
		// 'a' is also returned on cancel and on any other key, so the return value alone does not
		// show that a pick happened.
		char result = 'a';
		
		if (keyCode == -5) {
			// Converts the cursor back to a cell; e.g. a cursor at origin + (48, 32) with 16-pixel
			// cells gives column 3, row 2, index 23, which is '<'.
			int col = (cursorX - originX) / cellWidth;
			int row = (cursorY - originY) / cellHeight;
			int index = row * 10 + col;
			
			// Empty cells (index 25 to 29) pick nothing, leaving pending true and the result 'a'.
			if (index < symbols.length) {
				result = symbols[index];
				pending = false;
			}
		}
		else if (keyCode == -7) {
			pending = false;
			owner.pickerCancelled = true;
		}
		
		return result;
	}

	public final void moveCursor(int keyCode) {
		switch (keyCode) {
		// Right wraps from column 9 back to column 0; the up and down cases wrap the same way
		// across rows 0 to 2.
		case -4:
			if (cursorX == originX + cellWidth * 9) {
				cursorX = originX;
			} else {
				cursorX += cellWidth;
			}
			break;
		case -1:
			if (cursorY == originY) {
				cursorY += cellHeight << 1;
			} else {
				cursorY -= cellHeight;
			}
			break;
		case -2:
			if (cursorY == originY + (cellHeight << 1)) {
				cursorY = originY;
			} else {
				cursorY += cellHeight;
			}
			break;
		case -3:
			if (cursorX == originX) {
				cursorX = originX + cellWidth * 9;
			} else {
				cursorX -= cellWidth;
			}
			break;
		}
	}

	/** Makes the next draw place the grid and the cursor anew. */
	static void resetLayout(CharPicker picker, boolean flag) {
		picker.initialized = false;
	}

}
