/**
 * Describes one stored data entry and converts it to and from a fixed 16-byte record, using
 * SpriteRenderer's short and int helpers. The typeFlags byte packs a file marker in bit 0x80 and
 * the data type in its low four bits. lastDate is stamped from the system clock.
 */
final class DataRecord
{
  public String dataId;
  private short version;
  private int lastDate;
  public short dataSize;
  public byte typeFlags = 0;

  public int offset = -1;
  public byte[] payload;
  public int infoIndex = -1;
  public byte recordState = 0;

  /**
   * Layout: id short at 0, version short at 2, lastDate int at 4, dataSize short at 8, typeFlags
   * at 10, offset int at 11 and recordState at 15, which fills exactly 16 bytes.
   */
  private static byte RECORD_SIZE = 16;

  public DataRecord()
  {
  }

  public DataRecord(String dataId, int ver, int date, int size, byte dataType, boolean file, int pos)
  {
    this.dataId = dataId;
    this.version = (short)ver;
    this.lastDate = -1;
    touchTimestamp();
    this.dataSize = (short)size;
    // A file record gets the 0x80 bit and state 3, and dataType is then added. A file of type 3
    // gives 0x83, which reads back as isFile true and getDataType 3.
    if (file)
    {
      this.typeFlags = (byte)(this.typeFlags | 0x80);

      this.recordState = 3;
    }
    this.typeFlags = (byte)(this.typeFlags + dataType);

    this.offset = -1;
  }

  public final String toString()
  {
    return "[dataType=" + (this.typeFlags & 0xF) + ",dataId=" + this.dataId + ",version=" + this.version + ",lastDate=" + this.lastDate + ",dataSize=" + this.dataSize + ",isFile=" + isFile() + ",state=" + this.recordState + ",infoIndex=" + this.infoIndex + "]";
  }

  public final void touchTimestamp()
  {
    // Seconds since the epoch, kept below 100000000; for example, 123456789 seconds stores
    // 23456789.
    this.lastDate = ((int)(System.currentTimeMillis() / 1000L) % 100000000);
  }

  public final boolean readFrom(byte[] data)
  {
    // Null or any length other than 16 is rejected. An exception from the helpers also returns
    // false, possibly after some fields were already replaced.
    if ((data == null) || (data.length != RECORD_SIZE))
      return false;
    try
    {
      this.dataId = String.valueOf(SpriteRenderer.readShort(data, 0));
      this.version = SpriteRenderer.readShort(data, 2);
      this.lastDate = SpriteRenderer.readInt(data, 4);
      this.dataSize = SpriteRenderer.readShort(data, 8);
      this.typeFlags = data[10];
      this.offset = SpriteRenderer.readInt(data, 11);
      this.recordState = data[15];
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  public final byte[] toBytes()
  {
    byte[] data;
    // dataId must parse as an integer; otherwise Integer.parseInt throws NumberFormatException out
    // of this method.
    SpriteRenderer.writeShort(data = new byte[RECORD_SIZE], 0, Integer.parseInt(this.dataId));
    SpriteRenderer.writeShort(data, 2, this.version);
    SpriteRenderer.writeInt(data, 4, this.lastDate);
    SpriteRenderer.writeShort(data, 8, this.dataSize);
    data[10] = this.typeFlags;
    SpriteRenderer.writeInt(data, 11, this.offset);
    data[15] = this.recordState;
    return data;
  }

  public final boolean isFile()
  {
    return (this.typeFlags & 0x80) != 0;
  }

  public final byte getDataType()
  {
    return (byte)(this.typeFlags & 0xF);
  }
}
