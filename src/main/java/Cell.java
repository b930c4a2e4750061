import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * "img" resource: one PNG sheet cut into frames. File layout (big-endian):
 * short frameCount; frameCount x 6 shorts (srcX, srcY, height, width, offX, offY);
 * int pngLength; pngLength bytes of PNG.
 */
public final class Cell extends ItemEntry
{
    /** Six values per frame: srcX, srcY, height, width, offX, offY. */
    public short[] data;
    private Image image;

    public Cell()
    {
        type = ResourceCache.TYPE_IMG;
        layer = 7;
    }

    public final boolean load(InputStream in) throws IOException
    {
        DataInputStream din = new DataInputStream(in);
        int count = din.readShort();
        // Six shorts per frame, so 3 frames read 18 shorts.
        data = new short[count * 6];
        for (int i = 0; i < data.length; i++)
            data[i] = din.readShort();
        byte[] png = new byte[din.readInt()];
        din.readFully(png);
        image = Image.createImage(png, 0, png.length);
        return true;
    }

    /** Draws tile (row << 4) | col with its top-left at x, y, without the frame offsets. */
    public final void drawTile(Graphics g, int col, int row, int x, int y, boolean flipH, boolean flipV)
    {
        // The tile index is row * 16 + col. Row 1, column 2 is frame 18, starting at data offset
        // 108.
        int f = ((row << 4) | col) * 6;
        if (image == null || f + 6 > data.length)
            return;
        // data stores height before width, hence f + 3 for width and f + 2 for height.
        g.drawRegion(image, data[f], data[f + 1], data[f + 3], data[f + 2], transform(flipH, flipV), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a frame at x, y plus its offsets; a flip mirrors the offset as Unit.drawCell does. */
    public final void draw(Graphics g, int frame, int x, int y, boolean flipH, boolean flipV, byte mode)
    {
        int f = frame * 6;
        if (image == null || f < 0 || f + 6 > data.length)
            return;
        int w = data[f + 3];
        int h = data[f + 2];
        // A flip mirrors the offset about x. With w 10 and offX 2 the frame spans x + 2 to x + 11
        // unflipped, and dx is -11 flipped, so it spans x - 11 to x - 2.
        int dx = flipH ? -(w - 1) - data[f + 4] : data[f + 4];
        int dy = flipV ? -(h - 1) - data[f + 5] : data[f + 5];
        g.drawRegion(image, data[f], data[f + 1], w, h, transform(flipH, flipV), x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }

    private static int transform(boolean flipH, boolean flipV)
    {
        if (flipH)
            return flipV ? 3 : 2; // TRANS_ROT180 : TRANS_MIRROR
        return flipV ? 1 : 0;     // TRANS_MIRROR_ROT180 : TRANS_NONE
    }

    public final void reset()
    {
        super.reset();
        data = null;
        image = null;
    }
}
