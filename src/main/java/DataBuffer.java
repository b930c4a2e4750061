import java.io.UnsupportedEncodingException;

public final class DataBuffer
{

	/**
	 * Current read/write position in the buffer.
	 */
	private int pos = 0;

	/** Bytes for short and int. */
	private byte [] sArr, iArr;

	/**
	 * Temporary buffer for UTF encoding/decoding.
	 */
	private byte bins[];

	/**
	 * Actual length of the buffer in bytes
	 */
	public int len;

	private byte lastByte;
	private int lastInt;
	private String lastString;
	private short lastShort;
	private long lastLong;
	private byte [] buffer;
   /**
	 * Constructor. Initializes the buffer and temporary array sizes.
	 */
   public DataBuffer()
   {
		iArr	=	new byte [4];
		sArr	=	new byte [2];
		// Writes use this fixed 1024-byte buffer with no bounds growth, so a write past its end
		// throws.
		buffer	=	new byte [1024];
		pos = 0;
	}

	/**
	 * Resets the buffer and sets it with new data.
	 * 
	 * @param bs
	 *            New byte buffer
	 * @param length
	 *            Length of data in the buffer
	 */
	public final void wrap(byte[] bs, int length)
	{
		this.len = length;
		pos = 0;

		// The data is copied, so later changes to bs do not affect the buffer. setBuffer, by
		// contrast, shares the caller's array.
		buffer = new byte[length];
		System.arraycopy(bs, 0, buffer, 0, length);
	}

	/**
	 * Sets the buffer directly without copying data.
	 * 
	 * @param buffer2
	 *            New buffer
	 */
	public final void setBuffer(byte[] buffer2)
	{
		pos = 0;
		buffer = buffer2;
	}

	/**
	 * Resets the buffer position and clears data.
	 */
	public final void reset()
	{
		pos = 0;
		len = 0;
		// After reset the buffer is null, and any read or write fails until wrap or setBuffer is
		// called.
		buffer = null;
	}

	/**
	 * Rewinds the buffer to the beginning.
	 */
	public final void rewind()
	{
		this.pos = 0;
	}

	/**
	 * Returns current position in buffer.
	 * 
	 * @return Current buffer position
	 */
	public final int getPosition()
	{
		return pos;
	}

	/**
	 * Writes an int to buffer.
	 * 
	 * @param d
	 */
	public final void writeInt(int d)
	{
		// Integers are written big-endian, most significant byte first, matching readInt and
		// readShort.
		iArr[3] = (byte) (0xFF & d);
		iArr[2] = (byte) ((0xFF00 & d) >> 8);
		iArr[1] = (byte) ((0xFF0000 & d) >> 16);
		iArr[0] = (byte) ((0xFF000000 & d) >> 24);
		System.arraycopy(iArr, 0, buffer, pos, 4);
		pos += 4;
	}

	/**
	 * Writes a short to buffer.
	 * 
	 * @param d
	 */
	public final void writeShort(short d)
	{
		sArr[1] = (byte) (0xFF & d);
		sArr[0] = (byte) ((0xFF00 & d) >> 8);
		System.arraycopy(sArr, 0, buffer, pos, 2);
		pos += 2;
	}

	/**
	 * Writes one byte to buffer.
	 * 
	 * @param b
	 */
	public final void writeByte(byte b)
	{
		buffer[pos] = b;
		pos++;
	}

	/**
	 * Writes a boolean to buffer.
	 * 
	 * @param b
	 */
	public final void writeBoolean(boolean b)
	{
		if (b)	this.writeByte((byte) 1);
		else
			this.writeByte((byte) 0);
	}

	/**
	 * Writes a string in UTF encoding to buffer.
	 * 
	 * @param target
	 */
	public final void writeString(String target)
	{
		// An empty string is written as a length of 0 alone. The length prefix is a short, so
		// encodings over 32767 bytes do not round-trip.
		if (target.equals(""))
		{
			this.writeShort((short) 0);
			return;
		}

		try
		{
			bins = target.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		short l = (short) bins.length;

		this.writeShort(l);
		System.arraycopy(bins, 0, buffer, pos, l);

		pos += l;
	}

	/**
	 * Returns the buffer as a byte array of exact size.
	 * 
	 * @return Byte array of buffer data
	 */
	public final byte[] toByteArray()
	{
		byte[] b = new byte[pos];
		System.arraycopy(buffer, 0, b, 0, pos);
		return b;
	}

	/**
	 * Reads one byte from buffer.
	 * 
	 * @return Read byte
	 */
	public final byte readByte()
	{
		lastByte = buffer[pos];
		pos++;
		return lastByte;
	}

	/**
	 * Reads an unsigned byte from buffer.
	 * 
	 * @return Read unsigned byte value
	 */
	public final int readUnsignedByte()
	{
		lastInt = buffer[pos] & 0xFF;
		pos++;
		return lastInt;
	}

	/**
	 * Reads a boolean from buffer.
	 * 
	 * @return True if byte is not 0, otherwise false
	 */
	public final boolean readBoolean()
	{
		byte i;

		i = this.readByte();;
		if (i == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Reads an int from buffer.
	 * 
	 * @return Read int value
	 */
	public final int readInt()
	{
		lastInt = (0xFF & buffer[pos]) << 24 | (0xFF & buffer[pos + 1]) << 16
			| (0xFF & buffer[pos + 2]) << 8 | (0xFF & buffer[pos + 3]);
		pos += 4;
		return lastInt;
	}

	/**
	 * Reads a long from buffer.
	 * 
	 * @return Read long value
	 */
	public final long readLong()
	{
		lastLong = (long) (buffer[pos] & 0xff) << 56
			| (long) (buffer[pos + 1] & 0xff) << 48 | (long) (buffer[pos + 2] & 0xff) << 40
			| (long) (buffer[pos + 3] & 0xff) << 32 | (long) (buffer[pos + 4] & 0xff) << 24
			| (long) (buffer[pos + 5] & 0xff) << 16 | (long) (buffer[pos + 6] & 0xff) << 8
			| (long) (buffer[pos + 7] & 0xff);
		pos += 8;
		return lastLong;
	}

	/**
	 * Reads a short from buffer.
	 * 
	 * @return Read short value
	 */
	public final short readShort()
	{
		lastShort = (short) ((0xFF & buffer[pos]) << 8 | (0xFF & buffer[pos + 1]));
		pos += 2;
		return lastShort;
	}

	/**
	 * Reads a string in UTF-8 encoding from buffer.
	 * 
	 * @return Read string
	 */
	public final String readString()
	{
		short stringLength	= this.readShort();
		// A zero or negative length yields "" without advancing past any bytes. If decoding
		// throws, the previous lastString is returned.
		if (stringLength > 0)
		{
			try
			{
				lastString	=	new String(this.buffer, pos, stringLength, "UTF-8");
			}
			catch (Exception e) {		}

			pos	+=	stringLength;
			return lastString;
		}

		return "";
	}

	/**
	 * Reads a specified number of bytes from buffer.
	 * 
	 * @param len
	 *            Number of bytes to read
	 * @return Read byte array
	 */
	public final byte[] readBytes(short len)
	{
		byte [] b	= new byte[len];

		System.arraycopy(this.buffer, pos, b, 0, len);
		pos	+= len;
		return b;
	}

	/**
	 * Reads bytes into target array.
	 * 
	 * @param dst
	 *            Target byte array
	 * @param dstOffset
	 *            Offset in target array
	 * @param len
	 *            Number of bytes to read
	 * @return Target array with read bytes
	 */
	public final byte[] readBytesInto(byte[] dst, int dstOffset, short len)
	{
		System.arraycopy(this.buffer, pos, dst, dstOffset, len);
		pos	+=	len;
		return dst;
	}
}
