/*
 * Holds one block of parsed data as parallel arrays next to a lookup cache. reset clears the cache
 * and drops every array so the block can be filled again. cache must already be set, because
 * nothing here creates it.
 */
import java.util.Hashtable;

public final class DataBlock {
    public byte kind;
    public String[] texts;
    public byte[] typeCodes;
    public byte[] flags;
    public short[] ids;
    public short[][] pairs;
    public short[] values;
    public Hashtable cache;

    public final void reset() {
        this.cache.clear();
        this.texts = null;
        this.typeCodes = null;
        this.flags = null;
        this.ids = null;
        this.pairs = null;
        this.values = null;
    }
}
