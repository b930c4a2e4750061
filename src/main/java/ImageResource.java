import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * "obj" resource: an animated figure built from the frames of its part Cells. File layout
 * (big-endian):
 * byte partCount; partCount x short imgId;
 * byte animCount; per animation: byte kind, byte set, byte dir, byte frameCount;
 *     per frame: byte pieceCount; per piece: byte part, short cellFrame, short dx, short dy, byte flags;
 * byte effectCount; effectCount x GameState (see GameState.read).
 */
public final class ImageResource extends ItemEntry
{
    /** Img ids of the parts. */
    public short[] parts;
    private Cell[] partCells;
    private byte[][] animKeys;
    /** [animation][frame][piece] = {part, cellFrame, dx, dy, flags}. */
    private short[][][][] frames;
    private GameState[] effects;
    private byte[] palette;

    public ImageResource()
    {
        type = ResourceCache.TYPE_OBJ;
        layer = 8;
    }

    public final boolean load(InputStream in) throws IOException
    {
        DataInputStream din = new DataInputStream(in);
        // The part count is one unsigned byte (0..255), and partCells is sized to match before any
        // Cell is acquired.
        parts = new short[din.readUnsignedByte()];
        partCells = new Cell[parts.length];
        for (int i = 0; i < parts.length; i++)
            parts[i] = din.readShort();
        int animCount = din.readUnsignedByte();
        // Each key is the three bytes kind, set and dir, read in one readFully in that order.
        animKeys = new byte[animCount][3];
        frames = new short[animCount][][][];
        for (int a = 0; a < animCount; a++)
        {
            din.readFully(animKeys[a]);
            frames[a] = new short[din.readUnsignedByte()][][];
            for (int f = 0; f < frames[a].length; f++)
            {
                short[][] pieces = new short[din.readUnsignedByte()][];
                for (int p = 0; p < pieces.length; p++)
                    pieces[p] = new short[] { (short) din.readUnsignedByte(), din.readShort(), din.readShort(), din.readShort(), (short) din.readUnsignedByte() };
                frames[a][f] = pieces;
            }
        }
        // The effect block is optional: when no bytes remain after the animations, the resource
        // has no effects and getEffect returns null.
        effects = new GameState[din.available() > 0 ? din.readUnsignedByte() : 0];
        for (int i = 0; i < effects.length; i++)
            effects[i] = GameState.read(din);
        // Cells are acquired only after the whole body has parsed, so a body that throws earlier
        // acquires none; reset releases each one by its key.
        for (int i = 0; i < parts.length; i++)
            partCells[i] = (Cell) ResourceCache.acquireResource(ResourceCache.TYPE_IMG, String.valueOf(parts[i]), false);
        return true;
    }

    /** Index of the animation with this kind, set and direction, or -1. */
    public final byte findAnimation(int kind, byte set, byte dir)
    {
        for (int a = 0; a < animKeys.length; a++)
            if (animKeys[a][0] == kind && animKeys[a][1] == set && animKeys[a][2] == dir)
                return (byte) a;
        return -1;
    }

    public final byte getFrameCount(byte anim)
    {
        return (byte) frames[anim].length;
    }

    public final GameState getEffect(int index)
    {
        return index >= 0 && index < effects.length ? effects[index] : null;
    }

    public final void draw(Graphics g, int anim, int x, int y, boolean flipH, boolean flipV, CellRenderer renderer, byte mode)
    {
        drawFrame(g, anim, 0, x, y, flipH, flipV, renderer, mode);
    }

    /**
     * Draws every piece of one frame; a piece takes the renderer's override Cell of its part when
     * there is one, else the part's own Cell.
     */
    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flipH, boolean flipV, CellRenderer renderer, byte mode)
    {
        // The frame index wraps, so a running counter loops the animation: frame 7 of a 5-frame
        // animation draws frame 2.
        short[][] pieces = frames[anim][frame % frames[anim].length];
        Cell[] overrides = renderer == null ? null : renderer.getCells();
        for (int i = 0; i < pieces.length; i++)
        {
            short[] pc = pieces[i];
            int part = pc[0];
            // The overrides array is indexed by part number, so it must be at least as long as the
            // highest part a piece uses.
            Cell cell = overrides != null && overrides[part] != null ? overrides[part] : partCells[part];
            if (cell == null)
                continue;
            // Mirroring negates the offset about the anchor point (x, y).
            int dx = flipH ? -pc[2] : pc[2];
            int dy = flipV ? -pc[3] : pc[3];
            // Bit 1 flips horizontally and bit 0 vertically. XOR undoes a flip the piece already
            // has: flags 2 drawn with flipH gives 0.
            byte flags = (byte) (pc[4] ^ (flipH ? 2 : 0) ^ (flipV ? 1 : 0));
            if (renderer != null)
                renderer.drawCell(g, cell, part, pc[1], x + dx, y + dy, dx, dy, flags);
            else
                cell.draw(g, pc[1], x + dx, y + dy, (flags & 2) != 0, (flags & 1) != 0, mode);
        }
    }

    /** Palette swap for the next draws (a PLTE chunk); kept until resetPalette. */
    public final void setPalette(byte[] p)
    {
        palette = p;
    }

    public final void resetPalette()
    {
        palette = null;
    }

    public final void reset()
    {
        super.reset();
        // partCells is null when load never ran; each Cell found is released once to balance its
        // acquire in load.
        if (partCells != null)
            for (int i = 0; i < partCells.length; i++)
                if (partCells[i] != null)
                    ResourceCache.releaseCached(ResourceCache.TYPE_IMG, partCells[i].key);
        parts = null;
        partCells = null;
        animKeys = null;
        frames = null;
        effects = null;
        palette = null;
    }
}
