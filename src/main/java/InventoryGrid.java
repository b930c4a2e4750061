/*
 * A scrolling grid widget that shows Skill items in rows of a fixed column count, moves a cursor
 * over them by key code and hands focus back to its ScreenManager at the edges. load reads the row
 * and column counts after the base widget data; items and renderer must be set before paint or
 * handleKey run. paint draws only a window of visibleRows rows chosen so that the cursor row stays
 * on screen, then the cursor marks and, for a short time after each key press or focus gain, a
 * detail frame for the item under the cursor. blinkTimer ties these together: handleKey and
 * setFocused zero it, paint counts it up to 42, and paintCursorItem shows the frame only while it
 * is in 1..40.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class InventoryGrid extends Widget {

	Skill[]			items			= null;
	/**
	 * When set, a true entry makes paint treat that cell as empty even if it holds an item, and
	 * paint sets the entry for every null item.
	 */
	boolean[]		revealed		= null;
	boolean			selected		= false;
	/**
	 * -1 means no pick is in progress; otherwise selectedCell gets the blinking yellow box and
	 * edge keys skip the manager call.
	 */
	byte			selectedIndex	= -1;
	byte			selectedCell;

	private int		scrollY;

	private byte	cellSize		= 16;

	boolean			showEmpty		= false;

	private byte	cursorCol;
	private byte	cursorRow;
	private byte	visibleRows;
	byte			rows;
	private byte	columns;
	boolean			showLabels		= false;
	String[]		labels;
	byte[]			colors;

	GameScreen2		renderer		= null;

	/**
	 * Indexed by column, not by cell, into GameConfig.elementColors.
	 */
	byte[]			borderColors;

	private byte	blinkTimer		= 0;

	public InventoryGrid(ScreenManager manager) {
		super(manager);

		type = 12;
	}

	public final void load(DataInputStream i) {
		try {
			super.load(i);

			rows = i.readByte();
			columns = i.readByte();

			// A height of 48 with 16-pixel cells gives 3 visible rows.
			visibleRows = (byte) (height / cellSize);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void paint(Graphics g, short offsY) {
		scrollY = offsY;
		if (blinkTimer < 42) {
			blinkTimer++;
		}

		// draw available items

		byte cellIndex;
		// count is the number of item rows; colMin and colCount are the first visible row and the
		// row after the last. Example: with 5 rows and 3 visible, cursorRow 4 shows rows 2..4,
		// while cursorRow 1 shows rows 0..2.
		final byte count = (byte) GameUiUtils.ceilDivide(items.length, columns);
		byte colMin = 0;
		byte colCount = count;
		if (colCount > visibleRows) {
			if (cursorRow + 1 > visibleRows) {
				colMin = (byte) (cursorRow + 1 - visibleRows);
				colCount = (byte) (colMin + visibleRows);
			} else {
				colCount = visibleRows;
			}
		}
		for (byte row = colMin; row < colCount; row++) {
			for (byte col = 0; col < columns; col++) {
				if ((cellIndex = (byte) (row * columns + col)) < items.length) {

					boolean isNotEmpty = false;

					// Without revealed, only null items are empty; with it, the cached flag
					// decides, and a null item is marked so that it stays empty.
					if (revealed == null) {
						if (items[cellIndex] != null) {
							isNotEmpty = true;
						}
					} else {

						if (items[cellIndex] == null) {
							revealed[cellIndex] = true;
						}

						// Use cached info

						if (!revealed[cellIndex]) {
							isNotEmpty = true;
						}
					}

					if (isNotEmpty) {
						// Subtracting offsY and colMin places the first visible row at the
						// widget's top edge.
						renderer.drawItem(x + col * cellSize + 2, y - offsY + (row - colMin) * cellSize + 2, g, items[cellIndex]);
						
						// ITEM BORDER
						if (borderColors != null) {
							g.setColor(GameConfig.elementColors[borderColors[col]]);
							g.drawRect(x + col * cellSize + 1, y - offsY + (row - colMin) * cellSize + 1, cellSize - 3, cellSize - 3);
						}
					} else {
						renderer.drawEmptyCell(x + col * cellSize, y - offsY + (row - colMin) * cellSize, g);

						if (showLabels) {
							GameScreen2.drawColorIndex(x + col * cellSize + 2, y - offsY + (row - colMin) * cellSize + 2, colors[cellIndex], g);
						}
						
						// ITEM BORDER
						if (borderColors != null) {
							g.setColor(GameConfig.elementColors[borderColors[col]]);
							g.drawRect(x + col * cellSize + 2, y - offsY + (row - colMin) * cellSize + 2, cellSize - 4, cellSize - 4);
							g.drawRect(x + col * cellSize + 1, y - offsY + (row - colMin) * cellSize + 1, cellSize - 4, cellSize - 4);
						}
					}

					if (selectedIndex != -1) {
						if (selectedCell == cellIndex) {
							g.setColor(0xFF_FF_00);

							// The selected cell's box switches between two sizes every two frames.
							if (manager.frameCounter % 4 < 2) {
								g.drawRect(x + col * cellSize, y - offsY + (row - colMin) * cellSize, 18, 18);
							} else {
								g.drawRect(x + col * cellSize - 2, y - offsY + (row - colMin) * cellSize - 2, 22, 22);
							}
						}
					}
				} else if (showEmpty) {
					renderer.drawFilledCell(x + col * cellSize, y - offsY + (row - colMin) * cellSize, g);
				}
			}
		}

		if (selected) {
			// cursor
			int boxX = x + cursorCol * cellSize;
			// Cursor y is relative to colMin so that it lines up with the scrolled rows.
			int boxY = (cursorRow - colMin) * cellSize + y - offsY;
			g.setColor(255, 255, 0);
			if (manager.frameCounter % 6 < 3) {
				GameUiUtils.drawCornerMarks(boxX, boxY, cellSize - 1, cellSize - 1, g);
				GameUiUtils.drawCornerMarks(boxX - 1, boxY - 1, cellSize + 1, cellSize + 1, g);
			} else {
				GameUiUtils.drawCornerMarks(boxX + 2, boxY + 2, cellSize - 5, cellSize - 5, g);
				GameUiUtils.drawCornerMarks(boxX + 1, boxY + 1, cellSize - 3, cellSize - 3, g);
			}
		}

		// Selected data
		if (cursorRow * columns + cursorCol < items.length) {
			boolean isNotEmpty = false;

			// Unlike the grid loop, without revealed the cursor cell counts as filled even when
			// its item is null, so the frame is still drawn.
			if (revealed == null) {
				isNotEmpty = true;
			} else {

				if (items[cursorRow * columns + cursorCol] == null) {
					revealed[cursorRow * columns + cursorCol] = true;
				}

				// Use cached info

				if (!revealed[cursorRow * columns + cursorCol]) {
					isNotEmpty = true;
				}
			}

			if (isNotEmpty) {
				paintCursorItem(g, colMin);
			}
		}
	}

	public final void paintCursorItem(Graphics g, int colMin) {
		// paint raises blinkTimer before calling this, so the frame shows on the first 40 paints
		// after a reset and then stays hidden until the next key press or focus gain.
		if (blinkTimer >= 1 && blinkTimer <= 40) {
			if (selected) {
				renderer.drawItemFrame(items[cursorRow * columns + cursorCol], x + cursorCol * cellSize + cellSize, (cursorRow - colMin + 1) * cellSize + y - scrollY, g);
				// For an empty cell with labels on, that cell's label is drawn in a box as well.
				if (items[cursorRow * columns + cursorCol] == null && showLabels) {
					GameScreen2.drawIconBox(labels[cursorRow * columns + cursorCol], x + cursorCol * cellSize + cellSize, (cursorRow - colMin + 1) * cellSize + y - scrollY, g, 0xFF_C7_00);
				}
			}
		}
	}

	/**
	 * Codes -1 to -4 are up, down, left and right. At an edge focus passes to the manager, and a
	 * pendingCommand of -1000 blocks wrapping to the next row.
	 */
	public final void handleKey(int code) {
		final int rowCount = GameUiUtils.ceilDivide(items.length, columns);
		final int len = items.length;

		switch (code) {

		case -1: {
			blinkTimer = 0;
			if (cursorRow != 0) {
				cursorRow--;
				return;
			} else if (selectedIndex == -1) {
				manager.selectWithCommand(id, code);
				return;
			}
			break;
		}

		case -2: {
			blinkTimer = 0;

			// On the last row, down passes focus to the manager unless a pick is in progress.
			if (cursorRow == rowCount - 1) {
				if (selectedIndex == -1) {
					manager.selectWithCommand(id, code);
					return;
				}
			} else {
				// If the next row is too short to hold this column, the cursor jumps to that row's
				// first cell. Example: with 7 items in 3 columns and the cursor on index 5, index
				// 8 does not exist, so the cursor moves to index 6.
				if (cursorCol + (cursorRow + 1) * columns >= len) {
					cursorCol = 0;
					cursorRow++;
					return;
				}

				if (cursorCol + (cursorRow + 1) * columns < len) {
					cursorRow++;
					return;
				}
			}

			break;
		}

		case -3: {
			blinkTimer = 0;
			if (cursorCol != 0) {
				cursorCol--;
				return;
			} else {
				if (selectedIndex == -1) {
					manager.selectWithCommand(id, code);
				}

				// Wrapping to the previous row's last column is checked after the manager call and
				// reads pendingCommand as it stands at that moment.
				if (manager.pendingCommand != -1000) {
					if (cursorRow > 0) {
						cursorRow--;
						cursorCol = (byte) (columns - 1);
						return;
					}
				}
			}
			break;
		}

		case -4: {
			blinkTimer = 0;
			// The right edge is either the last column or the last item of a short final row.
			if (cursorCol == columns - 1 || cursorIndex() == len - 1) {
				if (selectedIndex == -1) {
					manager.selectWithCommand(id, code);
				}

				if (manager.pendingCommand != -1000) {
					if ((cursorRow + 1) * columns < len) {
						cursorRow++;
						cursorCol = 0;
						return;
					}
				}
			} else {
				// Otherwise the cursor moves right only when that cell exists.
				if (cursorCol + 1 + cursorRow * columns < len) {
					cursorCol++;
				}
			}
			break;
		}
		}
	}

	public final byte cursorIndex() {
		// The flat index is row times columns plus column, the same layout paint uses.
		return (byte) (cursorRow * columns + cursorCol);
	}

	public final Skill selectedItem() {
		return items[cursorRow * columns + cursorCol];
	}

	public final void dispose() {
		// items must be set again before paint or handleKey run, since both read items.length.
		items = null;
	}

	public final void setFocused(boolean v) {
		selected = v;
		
		// Gaining focus restarts the detail frame's 40-frame window.
		if (selected) {
			blinkTimer = 0;

		}
	}

}
