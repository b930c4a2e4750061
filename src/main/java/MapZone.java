/*
 * Reads one zone of map cells from a stream and answers whether a given cell belongs to it.
 * readFrom must run before containsCell, because it fills the cell list and the bounding box that
 * containsCell checks. While reading, it also records which map edges the zone touches and the
 * pixel centre of its box, using the dispatcher's grid size and cell size.
 */
import java.io.IOException;
import java.io.InputStream;

public final class MapZone {
    public byte kind;
    public String name;
    private short id;
    public short[][] cells;
    private byte mode;
    private ActionDispatcher world;
    /**
     * The bounds start inverted (1000 and -1) so the first cell read sets both the minimum and the
     * maximum.
     */
    private short minX;
    private short minY;
    private short maxX;
    private short maxY;
    public short offsetX;
    public short offsetY;
    /**
     * Stays -1 until a border cell is read. It becomes 3 for column 0 and 1 for the last column,
     * while the row flag uses 0 for row 0 and 2 for the last row.
     */
    public byte edgeFlagsX;
    public byte edgeFlagsY;

    public MapZone(ActionDispatcher dispatcher) {
        super();
        this.kind = -1;
        this.name = "Неизвестна";
        this.id = -1;
        this.minX = 1000;
        this.minY = 1000;
        this.maxX = -1;
        this.maxY = -1;
        this.offsetX = -1;
        this.offsetY = -1;
        this.edgeFlagsX = -1;
        this.edgeFlagsY = -1;
        this.world = dispatcher;
    }

    /**
     * Stream layout: a kind byte and a mode byte. For mode 0 come a short id and, when it is not
     * -1, a string plus one byte that is read and discarded. Then comes a cell count byte,
     * followed by that many pairs of row byte and column byte.
     */
    public final void readFrom(InputStream stream) throws IOException {
        this.kind = ((byte) stream.read());
        this.mode = ((byte) stream.read());

        if (this.mode == 0) {
            this.id = SpriteRenderer.readShort(stream);
            if (this.id != -1) {
                // The name read from the stream is appended to a fixed prefix. Without it, the
                // default name from the constructor remains.
                StringBuffer nameBuffer = new StringBuffer("Доступ");
                nameBuffer.append(SpriteRenderer.readString(stream));
                this.name = nameBuffer.toString();
                stream.read();
            }
        }

        // A count of 0 gives an empty zone whose box stays inverted, so containsCell always
        // returns false. End of stream yields -1, and the array allocation then throws
        // NegativeArraySizeException.
        int count = stream.read();
        this.cells = new short[count][];

        int i = 0;
        while (i < count) {
            short cellY = ((short) stream.read());
            short cellX = ((short) stream.read());

            this.cells[i] = new short[2];
            // Each cell is stored as [column, row], the reverse of the order in which the bytes
            // are read.
            this.cells[i][1] = cellY;
            this.cells[i][0] = cellX;

            // When several cells lie on a border, the last one read decides the flag.
            if (cellX == 0) {
                this.edgeFlagsX = 3;
            } else if (cellX == this.world.mapColumns - 1) {
                this.edgeFlagsX = 1;
            }

            if (cellY == 0) {
                this.edgeFlagsY = 0;
            } else if (cellY == this.world.mapRows - 1) {
                this.edgeFlagsY = 2;
            }

            if (this.minX > cellX) {
                this.minX = cellX;
            }

            if (this.maxX < cellX) {
                this.maxX = cellX;
            }

            if (this.minY > cellY) {
                this.minY = cellY;
            }

            if (this.maxY < cellY) {
                this.maxY = cellY;
            }
            ++i;
        }
        // Centre of the zone's bounding box in pixels
        this.offsetX = ((short) (((this.maxX + this.minX + 1) * this.world.cellWidth) >> 1));
        this.offsetY = ((short) (((this.maxY + this.minY + 1) * this.world.cellHeight) >> 1));
    }

    /**
     * Rejects points outside the bounding box cheaply first, then scans the cell list linearly for
     * an exact column and row match.
     */
    public final boolean containsCell(int cellX, int cellY) {
        if ((cellX >= this.minX) && (cellX <= this.maxX) && (cellY >= this.minY) && (cellY <= this.maxY)) {
            int count = this.cells.length;
            int i = 0;

            while (i < count) {
                if ((cellX == this.cells[i][0]) && (cellY == this.cells[i][1])) {
                    return true;
                }

                ++i;
            }

            return false;
        }

        return false;
    }
}
