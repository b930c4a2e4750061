/**
 * Item data holder; equipSlot starts at -1 until a slot is set.
 */
public final class ItemRecord
{

    public int itemId;
    public String itemName;
    public byte category;
    public byte quality;
    public byte equipSlot;

    public ItemRecord()
    {
        equipSlot = -1;
    }
}
