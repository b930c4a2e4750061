/*
 * Keeps the rows of a list on the owning screen, with a default row count of 2 and an item height
 * of 30. getItem casts the row at a position and throws if the index is out of range.
 */
import java.util.Vector;

final class ItemList {
    Vector items;
    public byte kind;
    int rowCount;
    int itemHeight;
    final GameScreen2 owner;

    ItemList(GameScreen2 owner) {
        super();
        this.owner = owner;
        this.items = new Vector();
        this.kind = 0;
        this.rowCount = 2;
        this.itemHeight = 30;
    }

    public final ItemRow getItem(int index) {
        return (ItemRow) this.items.elementAt(index);
    }
}
