import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers shared by the engine: region drawing, big-endian number and string reading and
 * writing for the data files and the record index, and the fixed PNG pieces that ImageGroupData
 * puts around the bare chunks of an image group.
 */
public final class SpriteRenderer
{
    /** Prefix of the resources bundled in the jar: basePath + type + "/" + id + "." + type. */
    public static String basePath = "/";

    /** PNG signature followed by the length (13) and type of the IHDR chunk. */
    public static final byte[] pngHeader = {
        (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A,
        0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52
    };

    /** Complete PLTE chunk (16 colours) for the indexed images of a group. */
    public static final byte[] paletteChunk = {
        0x00, 0x00, 0x00, 0x30, 0x50, 0x4C, 0x54, 0x45,
        0x00, 0x00, 0x00, (byte)0x80, 0x00, 0x00, 0x00, (byte)0x80, 0x00, (byte)0x80, (byte)0x80, 0x00,
        0x00, 0x00, (byte)0x80, (byte)0x80, 0x00, (byte)0x80, 0x00, (byte)0x80, (byte)0x80, (byte)0xC0,
        (byte)0xC0, (byte)0xC0, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0xFF, 0x00, 0x00, 0x00, (byte)0xFF,
        0x00, (byte)0xFF, (byte)0xFF, 0x00, 0x00, 0x00, (byte)0xFF, (byte)0xFF, 0x00, (byte)0xFF,
        0x00, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
        0x4F, 0x13, 0x26, 0x49
    };

    /** The IEND chunk: zero length, type and CRC. */
    public static final byte[] pngTrailer = {
        0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82
    };

    /** Bytes a rebuilt PNG needs besides the group header and the IDAT chunk. */
    public static final int pngExtraSize = pngHeader.length + paletteChunk.length + pngTrailer.length;

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public static short readShort(byte[] b, int off)
    {
        // The masks stop sign extension before the shift; bytes FF FE give -2.
        return (short)((b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF));
    }

    public static int readInt(byte[] b, int off)
    {
        // Big-endian: bytes 00 00 01 02 give 258.
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    public static void writeShort(byte[] b, int off, int v)
    {
        // Only the low 16 bits are written; higher bits are dropped.
        b[off] = (byte)(v >> 8);
        b[off + 1] = (byte)v;
    }

    public static void writeInt(byte[] b, int off, int v)
    {
        b[off] = (byte)(v >> 24);
        b[off + 1] = (byte)(v >> 16);
        b[off + 2] = (byte)(v >> 8);
        b[off + 3] = (byte)v;
    }

    public static short readShort(InputStream in) throws IOException
    {
        // read() returns -1 at end of stream, and & 0xFF turns it into 0xFF, so an empty stream
        // gives -1 instead of throwing.
        return (short)((in.read() & 0xFF) << 8 | (in.read() & 0xFF));
    }

    public static int readInt(InputStream in) throws IOException
    {
        return (in.read() & 0xFF) << 24 | (in.read() & 0xFF) << 16 | (in.read() & 0xFF) << 8 | (in.read() & 0xFF);
    }

    public static boolean readBoolean(InputStream in) throws IOException
    {
        // Any nonzero byte is true, and so is end of stream (-1).
        return in.read() != 0;
    }

    /** A length of up to 255, stored in one unsigned byte. */
    public static int readLength(InputStream in) throws IOException
    {
        // End of stream reads as 255.
        return in.read() & 0xFF;
    }

    /** A short byte count followed by that many bytes of UTF-8, as DataBuffer writes strings. */
    public static String readString(InputStream in) throws IOException
    {
        // The length is a signed short: above 32767 it is negative and gives "", and so does end
        // of stream.
        int len = readShort(in);
        if (len <= 0)
            return "";
        byte[] bytes = new byte[len];
        int done = 0;
        while (done < len)
        {
            int n = in.read(bytes, done, len - done);
            // A stream that ends early yields the bytes read so far instead of throwing.
            if (n < 0)
                break;
            done += n;
        }
        return new String(bytes, 0, done, "UTF-8");
    }

    public static int random(int n)
    {
        return GameUiUtils.randomInt(n);
    }

    /** value with the last digits after a point: (1234, 2) gives "12.34", (5, 2) gives "0.05". */
    public static String formatFixedPoint(int value, int digits)
    {
        int scale = 1;
        // digits 0 gives scale 1, so 1234 formats as "1234." with a trailing point.
        for (int i = 0; i < digits; i++)
            scale *= 10;
        int abs = value < 0 ? -value : value;
        // Adding scale pads with leading zeros: 5 with scale 100 gives "105", which becomes "05".
        String fraction = String.valueOf(scale + abs % scale).substring(1);
        // The sign is added separately, so (-5, 2) gives "-0.05".
        return (value < 0 ? "-" : "") + abs / scale + "." + fraction;
    }
}
