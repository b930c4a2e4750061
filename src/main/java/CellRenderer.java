/*
 * Contract for supplying grid cells and drawing one cell at a given position, size, row and
 * column.
 */
import javax.microedition.lcdui.Graphics;

public interface CellRenderer {

    Cell[] getCells();

    void drawCell(Graphics graphics, Cell cell, int x, int y, int width, int height, int row, int col, byte flags);
}
