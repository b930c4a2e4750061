/**
 * Skill with category 4, plus a slot index, a flag and a byte payload.
 */
public final class ByteRecord extends Skill {

    public short slotIndex = -1;
    public boolean locked2 = false;
    public byte[] payload = null;

    public ByteRecord() {
        category = 4;
    }
}
