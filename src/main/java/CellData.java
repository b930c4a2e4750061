/**
 * Plain holder for one cell's type, style, position, size, label and text.
 */
public final class CellData {
    public byte type;
    public byte style;
    public short x;
    public short y;
    String label;
    public short width;
    public short height;
    public CellData() {
        label = "";
    }
    public String text;
}
