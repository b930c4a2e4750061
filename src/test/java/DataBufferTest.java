import static org.junit.Assert.*;

import org.junit.Test;

/** The big-endian packet layout the login and socket packets are written and read in. */
public class DataBufferTest
{
	@Test
	public void packetRoundTripsBigEndian()
	{
		DataBuffer out = new DataBuffer();
		out.writeByte((byte) 1);
		out.writeShort((short) 0x1234);
		out.writeInt(0x01020304);
		out.writeString("Логин");
		out.writeString("");
		out.writeBoolean(true);
		byte[] bytes = out.toByteArray();
		// Numbers go high byte first: the short 0x1234 is written as 0x12, 0x34.
		assertArrayEquals(new byte[] {1, 0x12, 0x34, 1, 2, 3, 4}, java.util.Arrays.copyOf(bytes, 7));
		assertEquals(10, bytes[8]); // UTF-8 length of five Cyrillic letters

		DataBuffer in = new DataBuffer();
		in.wrap(bytes, bytes.length);
		assertEquals(1, in.readByte());
		assertEquals(0x1234, in.readShort());
		assertEquals(0x01020304, in.readInt());
		assertEquals("Логин", in.readString());
		assertEquals("", in.readString());
		assertTrue(in.readBoolean());
		// The reads end exactly where the writes ended, so every length prefix has the width the
		// writer used.
		assertEquals(bytes.length, in.getPosition());
	}
}
