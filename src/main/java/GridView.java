/*
 * Holds the geometry of a cell-based view: cell size with its halves and power-of-two shifts, the
 * view bounds and how many columns and rows fit in them. setCellSize and setBounds derive the
 * dependent values, so they should be called in that order when both change. Scroll, map and
 * buffer fields are public state that this class declares but does not compute.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GridView extends ItemEntry {

    public short enabled       = -1;
    public int backColor   = -1;
    public byte cellWidth     = 8;
    public byte halfCellWidth = 4;
    public byte cellHeight     = 8;
    public byte halfCellHeight = 4;
    /**
     * Base-2 logarithms of the cell size; they are only used for the default visible counts below.
     */
    private byte      cellShiftX  = 3;
    private byte      cellShiftY  = 3;
    public int    mapRows;
    public int      mapColumns;
    public int left         = 0;
    public int top        = 0;
    public int right        = 0;
    public int bottom       = 0;
    public int          width          = 176;
    public int      halfWidth      = 88;
    public int          height         = 220;
    public int      halfHeight       = 110;
    public int          marginX          = 0;
    public int     marginY         = 0;
    /**
     * Defaults give (176 >> 3) + 1 = 23 columns and (220 >> 3) + 1 = 28 rows; the extra one covers
     * a part cell when the view sits between cell edges.
     */
    public int    columnsVisible   = (width >> cellShiftX) + 1;
    public int    rowsVisible       = (height >> cellShiftY) + 1;

    public int viewX          = -1;
    public int viewY         = -1;
    public int mapWidth            = 0;
    public int viewRight      = -1;
    public int viewBottom      = -1;
    public int firstColumn;
    public int firstRow;
    public int endColumn              = 0;
    public int endRow          = 0;
    public boolean dirty        = false;
    public boolean pressed       = false;

    public int mapHeight;

    public byte[] buffer;

    public Cell scene;

    public int frameCount = 0;

    /**
     * Calls the parent reset first, then drops the buffer and clears the dirty flag.
     */
    public void reset()
    {
        super.reset();
        buffer = null;
        dirty = false;
    }

    /**
     * Half sizes round down, so a 9 px cell gets 4. The shifts change only when both sizes are 8
     * or 16; for any other size the previous shifts stay.
     */
    public final void setCellSize(int i, int j)
    {
        cellWidth = (byte)i;
        cellHeight = (byte)j;
        halfCellWidth = (byte)(cellWidth >> 1);
        halfCellHeight = (byte)(cellHeight >> 1);
        byte shiftX = sizeToShift(i);
        byte shiftY = sizeToShift(j);
        if(shiftX != -1 && shiftY != -1)
        {
            cellShiftX = shiftX;
            cellShiftY = shiftY;
        }
    }

    /**
     * Maps 8 to 3 and 16 to 4; any other size returns -1 as "no shift".
     */
    private static byte sizeToShift(int i)
    {
        if(i == 8)
            return 3;

        if(i == 16)
            return 4;
        else
            return -1;
    }

    /**
     * Visible counts use the current cell size, so call this after setCellSize. With h = 200 and 8
     * px cells: rowsVisible = 200 / 8 + 1 = 26, columnsVisible = 176 / 8 + 1 = 23.
     */
    public final void setBounds(int x, int y, int w, int h)
    {
        left = 0;
        top = y;
        width = 176;
        height = h;
        halfWidth = width / 2;
        halfHeight = h / 2;
        right = left + width;
        bottom = top + height;
        columnsVisible = width / cellWidth + 1;
        rowsVisible = height / cellHeight + 1;
    }

    public void paintBackground(Graphics g)
    {
        // A backColor of -1 means no fill, so whatever is already drawn there stays.
        if(backColor != -1)
        {
            g.setColor(backColor);
            g.fillRect(left, top, width, height);
        }
    }

}
