/*
 * Loads a tile scene from its binary stream, answers cell queries (blocked cells, zones), and
 * scrolls a clamped view over it. It also ticks and paints the world objects and three overlay
 * lanes. load must run before isBlocked, zoneAt or paint, since they use the arrays it fills;
 * scrollTo sets the visible cell window that paint walks. tick and paint share the objects vector
 * and the overlays lists. reset releases pooled objects, overlays and the tileset but keeps the
 * player object out of the pool.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scene ("scn"): tile layers, blocked cells, zones, animated tiles, the world objects and the
 * particle overlays. File layout (big-endian, strings as short length + UTF-8):
 * UTF name; byte enabled; byte cellWidth; byte cellHeight; short cols; short rows; int backColor;
 * rows*cols cells as in "wmp" (code byte, then one byte per plane);
 * rows*cols bytes blocked (0 = free);
 * byte zoneCount, zone records (MapZone.readFrom);
 * byte animCount; per animated tile: byte x, byte y, byte frameCount, 3*frameCount bytes (TileDrawer);
 * short tileset img id.
 */
public final class ActionDispatcher extends GridView
{
    /**
     * Per plane p, the bit in flags that flips its tile horizontally (A) or vertically (B); bits
     * 6..7 of the same byte hold the plane count.
     */
    private static final byte[] planeMaskA = { 1, 4, 16 };
    private static final byte[] planeMaskB = { 2, 8, 32 };

    public int tickCount;
    public Unit player;
    /** The in-game session the units report their moves to. */
    public GameSession session;
    public int pathOwner;
    public byte pathPriority;
    /** Selected actor (follow target). */
    public Actor selectedActor;
    public PopupQueue popups = new PopupQueue();

    private byte[] blockedCells;
    private MapZone[] zones;
    private TileDrawer[] anims;
    private final Vector objects = new Vector();
    /**
     * Heads of three singly linked particle lists chained through MapResource.next, one per paint
     * lane.
     */
    private final MapResource[] overlays = new MapResource[3];

    public ActionDispatcher()
    {
        type = ResourceCache.TYPE_SCN;
        layer = 11;
    }

    public final boolean load(InputStream in) throws IOException
    {
        DataInputStream din = new DataInputStream(in);
        // The scene name is read only to advance the stream.
        din.readUTF();
        enabled = (short) din.read();
        setCellSize(din.read(), din.read());
        mapColumns = din.readShort();
        mapRows = din.readShort();
        mapWidth = mapColumns * cellWidth;
        mapHeight = mapRows * cellHeight;
        backColor = din.readInt();
        // Four bytes per cell (code byte plus up to three plane bytes); the multiplication binds
        // before the shift, so 20 columns by 15 rows gives 1200 bytes.
        buffer = new byte[mapRows * mapColumns << 2];
        for (int off = 0; off < buffer.length; off += 4)
        {
            int code = din.read();
            // A zero code means an empty cell with no plane bytes in the stream, so its four slots
            // stay zero.
            if (code != 0)
            {
                buffer[off] = (byte) code;
                // The top two bits of the code give the plane count 0..3; code 0x85 reads two
                // plane bytes, leaving the fourth slot zero.
                din.readFully(buffer, off + 1, (code & 0xFF) >> 6);
            }
        }
        blockedCells = new byte[mapRows * mapColumns];
        din.readFully(blockedCells);
        zones = new MapZone[din.read()];
        for (int i = 0; i < zones.length; i++)
        {
            zones[i] = new MapZone(this);
            zones[i].readFrom(din);
        }
        anims = new TileDrawer[din.read()];
        for (int i = 0; i < anims.length; i++)
        {
            TileDrawer t = new TileDrawer();
            t.owner = this;
            t.cursorX = din.readByte();
            t.cursorY = din.readByte();
            t.frameCount = din.readByte();
            t.tiles = new byte[3 * t.frameCount];
            din.readFully(t.tiles);
            anims[i] = t;
        }
        // The tileset image is cached under the decimal string of its short id.
        scene = (Cell) ResourceCache.acquireResource(ResourceCache.TYPE_IMG, String.valueOf(din.readShort()), false);
        firstColumn = firstRow = -1;
        scrollTo(0, 0);
        return true;
    }

    public final boolean isBlocked(int cellX, int cellY)
    {
        // Cells outside the map count as blocked, so movement tests need no separate bounds check.
        if (cellX < 0 || cellY < 0 || cellX >= mapColumns || cellY >= mapRows)
            return true;
        return blockedCells[cellY * mapColumns + cellX] != 0;
    }

    public final MapZone zoneAt(int cellX, int cellY)
    {
        // Zones are scanned in file order, so where zones overlap the earliest one read wins; null
        // means no zone holds the cell.
        for (int i = 0; i < zones.length; i++)
            if (zones[i].containsCell(cellX, cellY))
                return zones[i];
        return null;
    }

    public final Actor currentActor()
    {
        return selectedActor;
    }

    /** Puts the view's top-left at px, py, kept inside the map. */
    public final void scrollTo(int px, int py)
    {
        // The upper clamps run before the lower ones, so on a map narrower than the view px first
        // turns negative and is then pinned to 0; with mapWidth 640 and width 176 the largest px
        // is 463.
        if (px >= mapWidth - width)
            px = mapWidth - width - 1;
        if (py >= mapHeight - height)
            py = mapHeight - height - 1;
        if (px < 0)
            px = 0;
        if (py < 0)
            py = 0;
        viewX = px;
        viewY = py;
        // marginX and marginY turn world pixels into screen pixels; paint subtracts them from
        // every world position.
        marginX = viewX - left;
        marginY = viewY - top;
        firstColumn = viewX / cellWidth;
        firstRow = viewY / cellHeight;
        // The end indexes may pass the map edge; paint bounds them by mapColumns and mapRows.
        endColumn = firstColumn + columnsVisible;
        endRow = firstRow + rowsVisible;
    }

    public final void addObject(GameObject o)
    {
        o.world = this;
        objects.addElement(o);
    }

    public final void removeObject(GameObject o)
    {
        objects.removeElement(o);
    }

    /** Lanes 0 and 1 are drawn in world space around paintMain, lane 2 in screen space on top. */
    public final void addOverlay(MapResource particle, int lane)
    {
        // New particles are pushed at the head, so within a lane the newest is drawn first,
        // beneath older ones.
        particle.next = overlays[lane];
        overlays[lane] = particle;
    }

    /** One world tick: objects, then overlays; finished non-actors go back to their pool. */
    public final void tick()
    {
        // The index advances only when the object stays, because removeElementAt shifts the next
        // element into slot i.
        for (int i = 0; i < objects.size(); )
        {
            GameObject o = (GameObject) objects.elementAt(i);
            // An Actor whose tick returns 0 stays in the list; only other finished objects are
            // removed and pooled.
            if (o.tick() == 0 && !(o instanceof Actor))
            {
                objects.removeElementAt(i);
                ResourceCache.recycle(o);
            }
            else
                i++;
        }
        for (int lane = 0; lane < 3; lane++)
        {
            MapResource prev = null;
            MapResource next;
            for (MapResource p = overlays[lane]; p != null; p = next)
            {
                // next is saved before unlinking, since release and recycle may reuse p's link.
                next = p.next;
                if (!p.advance())
                {
                    if (prev == null)
                        overlays[lane] = next;
                    else
                        prev.next = next;
                    p.release();
                    ResourceCache.recycle(p);
                }
                else
                    prev = p;
            }
        }
        frameCount++;
        tickCount++;
    }

    public final void paint(Graphics g)
    {
        paintBackground(g);
        if (scene != null)
        {
            int stride = mapColumns << 2;
            // Starting at max(first, 0) skips rows left of or above the map.
            for (int j = Math.max(firstRow, 0); j < endRow && j < mapRows; j++)
            {
                for (int i = Math.max(firstColumn, 0); i < endColumn && i < mapColumns; i++)
                {
                    int off = j * stride + (i << 2);
                    int flags = buffer[off];
                    // For flags 0x45 there is one plane; plane 0 has bit 1 set (flip horizontally)
                    // and bit 2 clear (no vertical flip).
                    int planes = (flags & 255) >> 6;
                    for (int p = 0; p < planes; p++)
                    {
                        // The plane byte holds the tile column in its low nibble and the row in
                        // its high nibble.
                        int b = buffer[off + p + 1];
                        scene.drawTile(g, b & 0xF, (b & 0xF0) >> 4, i * cellWidth - marginX, j * cellHeight - marginY, (flags & planeMaskA[p]) != 0, (flags & planeMaskB[p]) != 0);
                    }
                }
            }
            for (int i = 0; i < anims.length; i++)
                anims[i].draw(g, anims[i].cursorX * cellWidth - marginX, anims[i].cursorY * cellHeight - marginY, false, false);
        }
        // The count is taken once, so all three object passes paint the same objects in the same
        // order.
        int n = objects.size();
        for (int i = 0; i < n; i++)
            ((GameObject) objects.elementAt(i)).paintBack(g);
        paintOverlay(g, 0, -marginX, -marginY);
        for (int i = 0; i < n; i++)
            ((GameObject) objects.elementAt(i)).paintMain(g);
        paintOverlay(g, 1, -marginX, -marginY);
        for (int i = 0; i < n; i++)
            ((GameObject) objects.elementAt(i)).paintFront(g);
        // Lane 2 gets no scroll offset, so it stays fixed on screen.
        paintOverlay(g, 2, 0, 0);
    }

    private void paintOverlay(Graphics g, int lane, int baseX, int baseY)
    {
        for (MapResource p = overlays[lane]; p != null; p = p.next)
            p.draw(g, baseX, baseY);
    }

    public final void reset()
    {
        super.reset();
        for (int i = 0; i < objects.size(); i++)
        {
            GameObject o = (GameObject) objects.elementAt(i);
            // The player is kept out of the pool so it can survive the reset; the list is cleared
            // in full afterwards.
            if (o != player)
                ResourceCache.recycle(o);
        }
        objects.removeAllElements();
        for (int lane = 0; lane < 3; lane++)
        {
            MapResource next;
            for (MapResource p = overlays[lane]; p != null; p = next)
            {
                next = p.next;
                p.release();
                ResourceCache.recycle(p);
            }
            overlays[lane] = null;
        }
        if (scene != null)
        {
            // The tileset is released by its cache key, pairing with the acquire in load.
            ResourceCache.releaseCached(ResourceCache.TYPE_IMG, scene.key);
            scene = null;
        }
        blockedCells = null;
        zones = null;
        anims = null;
        player = null;
        selectedActor = null;
        popups.blocks.removeAllElements();
        tickCount = 0;
    }

    /** Message boxes waiting for the screen to show them, in arrival order. */
    public static final class PopupQueue
    {
        public final Vector blocks = new Vector();

        public final void add(byte style, TextBlock block)
        {
            // The style is stamped on the block itself before it joins the queue.
            block.style = style;
            blocks.addElement(block);
        }
    }
}
