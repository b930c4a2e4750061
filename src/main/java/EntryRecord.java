/**
 * Plain record of index, kind, target, label and level; target starts at -1.
 */
public final class EntryRecord
{
    int index;
    byte kind;
    byte target;
    String label;
    byte level;

    public EntryRecord()
    {
        kind = 0;
        target = -1;
        label = null;
    }
}
