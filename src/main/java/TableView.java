/*
 * Draws and navigates a scrolling table of ListItem rows in which the selected row can open a
 * detail panel below it. load reads the layout from a stream, addRow and insertRow fill rows and
 * pick the column whose cells have parts, and handleKey, setFocused and the row edits scroll by
 * moving firstRowY, the screen y of row 0. The panel text is split once into each cell's plain and
 * highlight lists at absolute positions, so each change of firstRowY or selection clears those
 * lists and the text is split again before paint draws it. When the table empties or the selection
 * runs off the top or bottom, focus goes to a neighbour through the manager.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TableView extends Widget {
    /**
     * -1 means no background fill.
     */
    private int backColor;
    /**
     * Entries per row; addRow and insertRow reject rows of any other length.
     */
    private byte columnCount;
    private ListItem[] headerCells;
    private String[] headers;
    private boolean hasHeader;
    /**
     * Column whose cells carry parts, the last such column seen; -1 while none is known, which
     * turns off the panel and its text layout.
     */
    private byte selectedColumn;
    Vector rows;
    /**
     * -1 means no row is selected.
     */
    short selectedRow = -1;
    short headerHeight;
    private short rowHeight;
    private short[] columnWidths;
    /**
     * Screen y of the top of row 0; scrolling changes only this value, and it starts at the
     * header's bottom edge.
     */
    private short firstRowY;
    /**
     * Running x offset of the column being drawn, rebuilt for every row during paint.
     */
    private short columnOffset;
    /**
     * Panel height in rows: wrapped lines of parts[0] plus the remaining parts.
     */
    private byte expandedLines = 0;
    /**
     * Pixels by which rows below the open panel are pushed down; 0 above it.
     */
    private short expandOffset;
    private int headerColor;
    private int headerTextColor;
    private boolean focused = false;
    private int selectColor;
    private ListItem currentCell;

    /**
     * On focus it selects row 0 if nothing is selected, scrolls up so the selected panel fits and
     * splits its text. On losing focus it pulls short content down to the bottom edge, but never
     * below the header.
     */
    public final void setFocused(boolean isFocused) {
        focused = isFocused;
        if (focused) {  // Focused
            // Restarts the counter that paint passes to each cell's draw.
            manager.frameCounter = 0;
            if    (selectedRow == -1                  && rows.size() > 0)
                  selectedRow = 0;

            if (selectedColumn >= 0 && selectedRow >= 0) {
                ListItem _SelectedCell = ((ListItem[]) rows.elementAt(selectedRow))[selectedColumn];

                if (_SelectedCell.parts != null) {

                    // With two parts and parts[0] wrapping to 3 lines at width - 25, extraLines is
                    // 2 + 3 - 1 = 4.
                    byte extraLines = (byte)(_SelectedCell.parts.length + GameUiUtils.wrapText(_SelectedCell.parts[0], width - 25, GameConfig.defaultFont).length - 1);

                    // Bottom-aligns the panel: with y 40, scrollOffset 0 and height 100 the limit
                    // is 140; for rowHeight 12, selectedRow 3 and 2 extra lines, any firstRowY
                    // above 64 is set to 140 - 72 - 4 = 64.
                    if (firstRowY + (selectedRow + 1 + extraLines) * rowHeight + 4 > y - manager.scrollOffset + height) {
                        firstRowY = (short)(y - manager.scrollOffset + height - (selectedRow + 1 + extraLines) * rowHeight - 4);
                        // Text laid out before the move sits at the old rows, so it is split again.
                        _SelectedCell.highlightTexts.removeAllElements();
                        _SelectedCell.plainTexts.removeAllElements();
                    }

                    // Both lists are empty only before the first layout, after a key move clears
                    // them or after the move above, so the text is split at the final firstRowY.
                    if (_SelectedCell.highlightTexts.size() == 0 && _SelectedCell.plainTexts.size() == 0)
                        _SelectedCell.setVectors(GameUiUtils.splitHighlighted(x + 5, firstRowY + (selectedRow + 1) * rowHeight + 2, width - 25, rowHeight, _SelectedCell.parts[0], _SelectedCell.tags));
                }
                return;
            }
        } else {    // not focused
        ListItem cell = null;
        if (selectedColumn >= 0 && selectedRow >= 0) {
            cell = ((ListItem[]) rows.elementAt(selectedRow))[selectedColumn];
            if (cell.parts != null) {
            // For 5 rows of 12 px with firstRowY 52 and limit 140, 112 < 140 so firstRowY becomes
            // 80, then the clamp to y + headerHeight returns it to 52, keeping a short table under
            // the header.
            if (firstRowY + rows.size() * rowHeight < y - manager.scrollOffset + height) {
                firstRowY = (short)(y - manager.scrollOffset + height - (rows.size() * rowHeight));
                if (firstRowY > (y - manager.scrollOffset + headerHeight))
                    firstRowY = (short)(y - manager.scrollOffset + headerHeight);
                cell.highlightTexts.removeAllElements();
                cell.plainTexts.removeAllElements();
            }
            if (cell.highlightTexts.size() == 0 && cell.plainTexts.size() == 0)
                cell.setVectors(GameUiUtils.splitHighlighted(x + 5, firstRowY + (selectedRow + 1) * rowHeight + 2, width - 25, rowHeight, cell.parts[0], cell.tags));
        }
        }
        }
    }

    public TableView(ScreenManager manager) {
        super(manager);
        type = 8;
    }

    /**
     * Reads, in order: parent data, row height, background colour index, selection colour index,
     * one skipped byte, header height, column count, then one width per column.
     */
    public final void load(DataInputStream stream) throws IOException {
        // Stays -1 until a row with parts is added.
        selectedColumn = -1;
        rows = new Vector();
        super.load(stream);
        rowHeight = stream.readShort();
        byte colorIndex = stream.readByte();
        // A zero or negative index leaves the table without a background.
        if (colorIndex > 0)
            backColor = Palette.colors[colorIndex];
        else
            backColor = -1;
        selectColor = Palette.colors[stream.readByte()];
        // Read and discarded so the header height that follows is taken from the right place.
        stream.readByte();
        headerHeight = stream.readShort();
        columnCount = stream.readByte();
        columnWidths = new short[columnCount];
        headers = new String[columnCount];
        headerCells = new ListItem[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnWidths[i] = stream.readShort();
            headerCells[i] = new ListItem();
        }
        // Places row 0 just under the header and clears the selection.
        firstRowY = (short)(y - manager.scrollOffset + headerHeight);
        selectedRow = -1;
    }

    /**
     * Ignores the widths unless they add up exactly to the given width; the column count changes
     * only with them.
     */
    public final void setColumnWidths(short[] widths, short width) {
        if (widths == null)
            return;
        int totalWidth = 0;
        for (int i = 0; i < widths.length; i++)
            totalWidth += widths[i];
        if (totalWidth != width) {
            return;
        }
        this.width = width;
        columnCount = (byte) widths.length;
        columnWidths = widths;
    }

    public final byte getColumnCount() {
        return columnCount;
    }

    /**
     * Returns null when there is no row vector or the index is outside 0 to size - 1.
     */
    public final ListItem[] getRow(int i) {
        if (rows == null)
            return null;
        if (i < 0 || i >= rows.size()) {
            return null;
        }
        return (ListItem[]) rows.elementAt(i);
    }

    /**
     * A header shorter than 20 px is turned off and its height set to 0, and the given headers and
     * colours are ignored.
     */
    public final void setHeaders(String[] headers, int headerColor, int headerTextColor) {
        if (headerHeight < 20) {
            hasHeader = false;
            headerHeight = 0;
            return;
        }
        this.headers = headers;
        this.headerColor = headerColor;
        this.headerTextColor = headerTextColor;
        // In both branches firstRowY is reset to the header's bottom, which is the widget top when
        // headers are null.
        if (this.headers != null) {
            hasHeader = true;
            firstRowY =  (short)(y - manager.scrollOffset + headerHeight);
        } else {
            headerHeight = 0;
            hasHeader = false;
            firstRowY =  (short)(y - manager.scrollOffset + headerHeight);
        }
    }

    /**
     * Null rows and rows of the wrong length are ignored. The vector is created here if dispose
     * has cleared it.
     */
    public final void addRow(ListItem[] is) {
        if (is == null || is.length != columnCount)
            return;
        // The last column with parts wins; rows without parts leave selectedColumn unchanged.
        for (byte j = 0; j < columnCount; j++)
            if (is[j] != null && is[j].parts != null)
                selectedColumn = j;
        if (rows == null)
            rows = new Vector();
        rows.addElement(is);
    }

    /**
     * Only inserts into a table that already has rows; index size appends. The inserted row
     * becomes the selection.
     */
    public final void insertRow(ListItem[] is, short i) {
        short expandHeight;
        if (is == null || is.length != columnCount || rows == null || rows.size() == 0)
            return;
        if (i > rows.size())
            return;
        for (byte j = 0; j < columnCount; j++)
            if (is[j] != null && is[j].parts != null)
                selectedColumn = j;

        this.selectedRow = i;
        rows.insertElementAt(is, i);
        expandHeight = 0;

        if (selectedColumn >= 0) {
            ListItem _SelectedCell = ((ListItem[]) rows.elementAt(this.selectedRow))[selectedColumn];
            // Full panel height in pixels, with the 4 px padding; a row without parts opens none.
            if (_SelectedCell.parts != null)
            expandHeight = (short)((rowHeight * (GameUiUtils.wrapText(_SelectedCell.parts[0], width - 25, GameConfig.defaultFont).length + _SelectedCell.parts.length - 1)) + 4);
        }

        // A row above the header's bottom scrolls the table down by one row: with firstRowY 28,
        // header bottom 52 and index 1, 40 < 52 so firstRowY becomes 40.
        if (firstRowY + this.selectedRow * rowHeight < y - manager.scrollOffset + headerHeight) {
            firstRowY = (short)(firstRowY + rowHeight);
            return;
        }
        // A row whose bottom plus panel passes the visible bottom scrolls up by one row plus the
        // panel.
        if (firstRowY + (this.selectedRow + 1) * rowHeight + expandHeight > y - manager.scrollOffset + height)
            firstRowY = (short)(firstRowY - (rowHeight + expandHeight));
    }

    /**
     * When the last row goes, it clears the selection and hands focus on. Otherwise the selection
     * moves up by one, unless it is already row 0, and the view is adjusted as in setFocused.
     */
    public final void removeRow(short i) {
        short newY;
        if (rows == null || rows.size() == 0) {
            return;
        }
        rows.removeElementAt(i);
        if (rows.size() == 0) {
            this.selectedRow = -1;
            firstRowY = (short)(y - manager.scrollOffset + headerHeight);
            handleEmpty();
            return;
        }
        if (this.selectedRow > 0)
            this.selectedRow = (short)(this.selectedRow - 1);
        newY = 0;

        // With no parts column there is no panel to fit or lay out.
        if (selectedColumn < 0 || this.selectedRow < 0) {
            return;
        }
        ListItem _SelectedCell = ((ListItem[]) rows.elementAt(this.selectedRow))[selectedColumn];
        // Without parts only a row hidden above the header is handled, by scrolling down one row.
        if (_SelectedCell.parts == null) {
            if (firstRowY + this.selectedRow * rowHeight < y - manager.scrollOffset + headerHeight)
                firstRowY = (short)(firstRowY + rowHeight);
            return;
        }
        byte extraLines = (byte)(GameUiUtils.wrapText(_SelectedCell.parts[0], width - 25, GameConfig.defaultFont).length + _SelectedCell.parts.length - 1);

        // Same bottom alignment as setFocused: the row, its panel lines and 4 px padding must end
        // by y - scrollOffset + height.
        if (firstRowY + rowHeight * (this.selectedRow + 1 + extraLines) + 4 > y - manager.scrollOffset + height) {
            newY = (short)(y - manager.scrollOffset + height - rowHeight * (this.selectedRow + 1 + extraLines) - 4);
            firstRowY = newY;
            _SelectedCell.highlightTexts.removeAllElements();
            _SelectedCell.plainTexts.removeAllElements();
        }
        if ((_SelectedCell.highlightTexts.size() == 0) && (_SelectedCell.plainTexts.size() == 0)) {
            _SelectedCell.setVectors(GameUiUtils.splitHighlighted(x + 5, firstRowY + (this.selectedRow + 1) * rowHeight + 2, width - 25, rowHeight, _SelectedCell.parts[0], _SelectedCell.tags));
        }
    }

    /**
     * Passes focus out using the same codes as handleKey: up (-1), then down (-2), left (-3),
     * right (-4), taking the first direction with a neighbour id. With none, the table only
     * unfocuses.
     */
    private void handleEmpty() {
        if (rows == null || rows.size() == 0) {
            if (upId != -1)
                manager.selectWithCommand(id, -1);
            else if
               (downId != -1)
                manager.selectWithCommand(id, -2);
            else if
               (leftId != -1)
                manager.selectWithCommand(id, -3);
            else if
               (rightId != -1)
                manager.selectWithCommand(id, -4);
            else
               setFocused(false);
        }

    }

    public final short getSelectedRow() {
        return selectedRow;
    }

    /**
     * Also resets row 0 to the header's bottom and hands focus on, as removeRow does for the last
     * row.
     */
    public final void clearRows() {
        rows.removeAllElements();
        selectedRow = -1;
        firstRowY = (short)(y - manager.scrollOffset + headerHeight);
        handleEmpty();
    }

    /**
     * Draws background, header, rows, the selected row's panel and the scroll bar. scrollY places
     * the widget and header, while rows are placed by firstRowY.
     */
    public final void paint(Graphics graphics, short scrollY) {
        int j, i,
                _scroll, _height;

        if (backColor != -1) {
            graphics.setColor(backColor);
            graphics.fillRect(x, y - scrollY, width, height);
        }
        // Both are rebuilt each paint; expandOffset starts at 0 so rows above the selected one
        // keep their normal places.
        expandOffset = 0;
        if (selectedColumn >= 0) {

            expandedLines = 0;
        }
        if (hasHeader) {
            columnOffset = 0;
            for (j = 0; j < columnCount; j++) {
                // headerColor -1 draws only the text, but the offset still advances so the text is
                // centred in its column.
                if (headerColor == -1) {

                    if (j > 0) {
                        columnOffset += columnWidths[j - 1];
                    }
                } else {
                    graphics.setColor(headerColor);
                    if (j > 0) {
                        columnOffset += columnWidths[j - 1];
                        // The fill is 1 px narrower than the column, leaving a gap between header
                        // cells.
                        graphics.fillRect(x + columnOffset, y - scrollY, (columnWidths[j] - 1), headerHeight);
                    } else {
                        graphics.fillRect(x, y - scrollY, (columnWidths[j] - 1), headerHeight);
                    }
                }
                // Centres the text: a 60 px column with 30 px text starts 15 px in; vertically by
                // (headerHeight - fontHeight) >> 1.
                GameUiUtils.drawTextWithShadow(headers[j], ((x + columnOffset) + ((columnWidths[j] - GameConfig.defaultFont.stringWidth(headers[j])) >> 1)), ((y - scrollY) + ((headerHeight - GameConfig.fontHeight) >> 1)), GameConfig.anchor, -1, headerTextColor, graphics);
            }
        }

        if (rows == null || rows.size() == 0) {
            return;
        }

        if (focused && selectedRow != -1) {
            graphics.setColor(selectColor);
            // The bar is 5 px narrower than the table so the scroll bar strip at x + width - 4
            // stays clear.
            graphics.fillRect(x, (firstRowY + (selectedRow * rowHeight)) + expandOffset, width - 5, rowHeight);
        }

        _scroll = y - scrollY + headerHeight;
        _height = height - headerHeight;
        // Clips to the area under the header, less the scroll bar strip, so rows scrolled above
        // the header or past the bottom are cut off.
        graphics.setClip(x, _scroll, width - 5, _height);
        for (int row = 0; row < rows.size(); row++) {
                columnOffset = 0;

            for (int col = 0; col < columnCount; col++) {
                            if (col > 0) {
                                columnOffset += columnWidths[col - 1];
                            }

                currentCell = ((ListItem[]) rows.elementAt(row))[col];

                if (currentCell != null) {
                    // Narrowed to the column so cell content cannot spill into the next column.
                    graphics.setClip(x + columnOffset, y - scrollY + headerHeight, columnWidths[col], height - headerHeight);

                    // Row y adds expandOffset, so rows after the open panel move down by its
                    // height.
                    currentCell.draw(graphics, (short)(x + columnOffset), (short)(firstRowY + (row * rowHeight) + expandOffset), columnWidths[col], rowHeight, manager.frameCounter, (y - scrollY + headerHeight + (selectedRow * rowHeight)), selectedRow == row && focused);

                    // Widened again to the row area so the panel can span every column.
                    graphics.setClip(x, (y - scrollY + headerHeight), (width - 5), (height - headerHeight));

                    // The selected row's panel is drawn below it. Wrapped highlight pieces come
                    // from plainTexts and highlightTexts, with their positions in plainPositions and
                    // highlightPositions.
                    if (selectedColumn >= 0 && selectedRow == row && focused && currentCell.parts != null) {
                        // Recomputed here so the panel matches the current text; it stays non-zero
                        // for the rest of the loop.
                        expandedLines = (byte)(currentCell.parts.length + GameUiUtils.wrapText(currentCell.parts[0], width - 25, GameConfig.defaultFont).length - 1);
                        // Starts at the bottom of the selected row; its 4 px padding matches the
                        // +4 in the scroll checks.
                        GameUiUtils.drawBackdrop(x, firstRowY + ((row + 1) * rowHeight), width - 5, (expandedLines * rowHeight) + 4, 0, graphics);

                        for (i = 0; i < currentCell.plainTexts.size(); i++) {
                                    GameUiUtils.drawTextWithShadow((String) currentCell.plainTexts.elementAt(i),
                                                                   ((short[]) currentCell.plainPositions.elementAt(i))[0],
                                                                   ((short[]) currentCell.plainPositions.elementAt(i))[1],
                                                                   0,
                                                                   -1,
                                                                   currentCell.textColor,
                                                                   graphics
                                                                  );
                        }

                        if (currentCell.highlightTexts.size() > 0) {
                                for (j = 0; j < currentCell.highlightTexts.size(); j++) {
                                    GameUiUtils.drawTextWithShadow((String) currentCell.highlightTexts.elementAt(j),
                                                                    (((short[]) currentCell.highlightPositions.elementAt(j))[0]),
                                                                    (((short[]) currentCell.highlightPositions.elementAt(j))[1]),
                                                                    0,
                                                                    -1,
                                                                    currentCell.highlightColor,
                                                                    graphics
                                                                   );

                                    // highlightTexts are underlined one row below their text position.
                                    graphics.setColor(0x00ffff00);

                                    graphics.drawLine(((short[]) currentCell.highlightPositions.elementAt(j))[0],
                                                     ((short[]) currentCell.highlightPositions.elementAt(j))[1] + rowHeight,
                                                     ((short[]) currentCell.highlightPositions.elementAt(j))[0] + GameConfig.defaultFont.stringWidth((String) currentCell.highlightTexts.elementAt(j)),
                                                     ((short[]) currentCell.highlightPositions.elementAt(j))[1] + rowHeight);
                                }

                        }



                        // Extra parts follow the wrapped lines: with 3 wrapped lines and
                        // parts.length 3, expandedLines is 5, so parts[1] sits 3 rows below the
                        // selected row plus 2 px and parts[2] one row lower.
                        for (j = 1; j < currentCell.parts.length; j++)
                            GameUiUtils.drawTextWithShadow(currentCell.parts[j], x + 5, firstRowY + ((row + 1) * rowHeight) + ((expandedLines - currentCell.parts.length + 1) * rowHeight) + 2 + ((j - 1) * rowHeight), 0, -1, currentCell.textColor, graphics);
                    }

                }
            }
            // With 4 panel lines and rowHeight 12, every later row moves down 52 px.
            if (expandedLines != 0)
                expandOffset = (short)((expandedLines * rowHeight) + 4);
        }


        // Restores the manager's clip when scrolled, otherwise the full 176 x 220 screen.
        if (scrollY > 0)
            graphics.setClip(manager.clipX, manager.clipY, manager.clipWidth, manager.clipHeight);
        else
            graphics.setClip(0, 0, 176, 220);
        // A missing selection puts the thumb at the top.
        drawScrollBar(graphics, x + width - 4, y - scrollY + headerHeight, height - headerHeight, selectedRow >= 0 ? selectedRow : 0, rows.size());
    }

    // Draws the vertical scroll bar; it is only shown when the rows do not fit
    private void drawScrollBar(Graphics graphics, int x, int y, int barHeight, short selected, int count) {
        // Content height includes the panel offset from this paint. count is at least 1 here,
        // since paint returns early on an empty table.
        if (barHeight < count * rowHeight + expandOffset) {
            // With barHeight 100 and 7 rows, the thumb is 99 / 7 = 14 px.
            int thumbHeight = (barHeight - 1) / count;
            graphics.setColor(8021322);
            graphics.drawRect(x, y, 4, barHeight);
            graphics.setColor(16375552);
            if (selected == -1)
                selected = 0;
            if (selected < count - 1) {
                graphics.fillRect(x + 1, y + 1 + selected * thumbHeight, 3, thumbHeight);
                return;
            }
            // The last row adds the leftover (barHeight - 1) % count so the thumb meets the
            // bottom: row 6 of 7 starts at y + 1 + 1 + 84 = y + 86 and ends at y + 100.
            graphics.fillRect(x + 1, y + 1 + (barHeight - 1) % count + selected * thumbHeight, 3, thumbHeight);
        }
    }

    /**
     * Codes are -1 up, -2 down, -3 left and -4 right; left and right always go to the manager.
     */
    public final void handleKey(int i) {
        if (!enabled)
            return;


        if (i == -1) {
            manager.frameCounter = 0;
            // At row 0, or with no selection, up goes to the manager so focus can leave the table.
            if (selectedRow <= 0) {
                manager.selectWithCommand(id, i);
                return;
            }
            selectedRow--;
            // Only a row hidden above the header scrolls the table, by one row; reaching row 0
            // puts firstRowY back at the header's bottom.
            if (firstRowY + selectedRow * rowHeight < y - manager.scrollOffset + headerHeight) {
                firstRowY = (short)(firstRowY + rowHeight);
                if (selectedRow == 0)
                    firstRowY = (short)(y - manager.scrollOffset + headerHeight);
            }
            if (selectedColumn >= 0) {
                // Every row's lists are cleared, since all were split at the old firstRowY.
                for (int row = 0; row < rows.size(); row++) {
                    ListItem _SelectedCell = ((ListItem[]) rows.elementAt(row))[selectedColumn];
                    if (_SelectedCell.parts != null) {
                        _SelectedCell.highlightTexts.removeAllElements();
                        _SelectedCell.plainTexts.removeAllElements();
                    }
                }

            }

            if (selectedColumn >= 0)
                ensureCellLayout();
        } else if (i == -2) {
            manager.frameCounter = 0;
            // At the last row down goes to the manager; with no rows, size - 1 is -1, so it goes
            // there too.
            if (selectedRow >= rows.size() - 1) {
                manager.selectWithCommand(id, i);
                return;
            }
            selectedRow++;
            short k = 0;

            if (selectedColumn >= 0) {
                ListItem _SelectedCell = ((ListItem[]) rows.elementAt(this.selectedRow))[selectedColumn];
                // Panel height of the newly selected row; a row without parts opens no panel.
                if (_SelectedCell.parts != null)
                k = (short)((rowHeight * (GameUiUtils.wrapText(_SelectedCell.parts[0], width - 25, GameConfig.defaultFont).length + _SelectedCell.parts.length - 1)) + 4);
            }

            // Bottom-aligns the new row and its panel: limit 140, rowHeight 12, row 5 and k 40
            // give 40 + 72 + 40 = 152 > 140 for firstRowY 40, so it becomes 140 - 40 - 72 = 28.
            if (firstRowY + (selectedRow + 1) * rowHeight + k > y - manager.scrollOffset + height)
                firstRowY = (short)((y - manager.scrollOffset + height) - k - (selectedRow + 1) * rowHeight);

            if (selectedColumn >= 0) {
            for (int j = 0; j < rows.size(); j++) {
                ListItem cell = ((ListItem[]) rows.elementAt(j))[selectedColumn];
                if (cell.parts != null) {
                    cell.highlightTexts.removeAllElements();
                    cell.plainTexts.removeAllElements();
                    }
                }
            }

            if (selectedColumn >= 0)
                ensureCellLayout();
        } else if (i == -3)
            manager.selectWithCommand(id, i);
        else if (i == -4)
            manager.selectWithCommand(id, i);
    }

    /**
     * Needs selectedRow and selectedColumn of at least 0. It splits only when both lists are
     * empty, at x + 5 and 2 px below the selected row, within width - 25.
     */
    private void ensureCellLayout() {
        ListItem _SelectedCell = ((ListItem[]) rows.elementAt(selectedRow))[selectedColumn];
        if (_SelectedCell.parts != null) {
            if ((_SelectedCell.highlightTexts.size() == 0) && (_SelectedCell.plainTexts.size() == 0))
               _SelectedCell.setVectors(GameUiUtils.splitHighlighted(x + 5, firstRowY + (selectedRow + 1) * rowHeight + 2, width - 25, rowHeight, _SelectedCell.parts[0], _SelectedCell.tags));
        }
    }

    /**
     * Drops the column, header and row data and resets each header cell; load builds them again.
     */
    public final void dispose() {
        columnWidths = null;
        headers = null;
        rows = null;
        for (int i = 0; i < headerCells.length; i++) {
            headerCells[i].reset();
        }
        headerCells = null;
    }

}
