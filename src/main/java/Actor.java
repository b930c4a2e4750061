import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Moving world figure (Unit, ProximityMarker). Positions are posX/posY in pixels and pixelX/pixelY
 * in 1/16 pixel; the body is an ImageResource drawn part by part through this CellRenderer, with
 * per-part override Cells in slotTable[0].
 */
public abstract class Actor extends GameObject implements CellRenderer
{
    /** Directions: 0 is north (GameUiUtils.directionCode), then clockwise; 4..7 are the diagonals. */
    public static final byte DIR_EAST = 1;
    /**
     * Direction 0 (north) has no constant here; the tables use the literal 0 for it.
     */
    public static final byte FACE_SOUTH = 2;
    public static final byte DIR_WEST = 3;
    public static final byte DIR_NORTHEAST = 4;
    public static final byte DIR_SOUTHEAST = 5;
    public static final byte DIR_SOUTHWEST = 6;
    public static final byte DIR_NORTHWEST = 7;

    /** The opposite of each direction: pressing against the facing stops a busy move. */
    public static byte[] oppositeDirs = { 2, 3, 0, 1, 6, 7, 4, 5 };

    /**
     * Step candidates per direction for Unit.tick: straight first; the odd entries (tried only while
     * the last step went straight) are the neighbouring diagonals or cardinals that let the unit
     * slip round a corner; the even entries retry straight, so a flat wall stops it.
     */
    public static byte[][] dirTable = {
        { 0, DIR_NORTHEAST, 0, DIR_NORTHWEST, 0 },
        { DIR_EAST, DIR_NORTHEAST, DIR_EAST, DIR_SOUTHEAST, DIR_EAST },
        { FACE_SOUTH, DIR_SOUTHEAST, FACE_SOUTH, DIR_SOUTHWEST, FACE_SOUTH },
        { DIR_WEST, DIR_SOUTHWEST, DIR_WEST, DIR_NORTHWEST, DIR_WEST },
        { DIR_NORTHEAST, 0, DIR_NORTHEAST, DIR_EAST, DIR_NORTHEAST },
        { DIR_SOUTHEAST, DIR_EAST, DIR_SOUTHEAST, FACE_SOUTH, DIR_SOUTHEAST },
        { DIR_SOUTHWEST, FACE_SOUTH, DIR_SOUTHWEST, DIR_WEST, DIR_SOUTHWEST },
        { DIR_NORTHWEST, DIR_WEST, DIR_NORTHWEST, 0, DIR_NORTHWEST },
    };

    public int playerId;
    public String name = "";

    /** 0 idle, 1 moving. */
    public byte moveStatus = 0;
    /** Current action (0 stand, 3 walk, 5 locked) and facing. */
    public byte actionState = 0;
    public byte direction = 0;
    public boolean moving = false;
    /** Follow-up once a move ends: 3 reached leader, 4 perform(target), 5 back at anchor, 6 cooldown. */
    public byte stage = 0;
    public int target;
    public int frame;
    public int cooldown;
    public byte turn;
    public boolean[] blockFlags = new boolean[7];

    /**
     * In 1/16 pixel, so pixelX >> 4 is posX; pixel 100 is 1600.
     */
    public int pixelX;
    public int pixelY;
    public int deltaX;
    public int deltaY;
    /** Cardinal step in 1/16 pixel per tick. */
    public int stepSize = 32;
    /** Base step for the diagonals (scaled 9/10 and 18/10 by Unit). */
    public int diagonalStep = 32;
    public boolean blocked = false;
    public int moveTicks;
    public int waitTicks;
    public int pendingTarget = -1;
    private int destX;
    private int destY;

    public Vector messages = new Vector();
    public Vector pathList = new Vector();
    public short[] routePath;

    /** Body figure, its part list and per-part override Cells. */
    public ImageResource body;
    public short[] slotDefs;
    public Cell[][] slotTable;
    public Cell doomCell;
    public boolean editable = true;
    public byte slotMode = 0;
    public byte[] palette;
    private int animFrame;

    public int effectX;
    public int effectY;
    public boolean effectTriggered;
    public int drawOffset;
    /** Sprite top relative to the feet (negative is up). */
    public int height = -32;

    public void setMoveState(byte s)
    {
        moveStatus = s;
    }

    public void setAction(byte action, byte dir)
    {
        // The frame counter restarts only on a new action; repeating the same action keeps
        // counting.
        if (action != actionState)
            frame = 0;
        actionState = action;
        direction = dir;
    }

    /** Runs the queued action id. */
    public void perform(int id, boolean force, boolean queued)
    {
        setAction((byte) id, direction);
    }

    public void stopAction()
    {
        setAction((byte) 0, direction);
    }

    /** Walks to pixel x, y playing animation anim. */
    public void moveTo(int x, int y, byte anim)
    {
        destX = x;
        destY = y;
        moving = true;
        setMoveState((byte) 1);
        byte d = direction;
        // When the target is the current position, the old facing is kept, since there is no
        // vector to turn to.
        if (x != posX || y != posY)
            d = GameUiUtils.directionCode(x - posX, y - posY);
        setAction(anim, d);
    }

    /** One step toward the moveTo destination; clears moving on arrival. */
    public void updateMotion()
    {
        int tx = destX << 4;
        int ty = destY << 4;
        // Each axis moves up to stepSize on its own. From (0,0) to (10,40) pixels at 32, x arrives
        // after 5 ticks and y after 20, so the last 15 ticks go straight down.
        pixelX += clampStep(tx - pixelX);
        pixelY += clampStep(ty - pixelY);
        // clampStep returns the remaining distance once it is within stepSize, so the target is
        // hit exactly and never overshot.
        moving = pixelX != tx || pixelY != ty;
        updateCamera(pixelX >> 4, pixelY >> 4);
    }

    private int clampStep(int d)
    {
        return d > stepSize ? stepSize : d < -stepSize ? -stepSize : d;
    }

    /** Commits a new pixel position. */
    protected void updateCamera(int x, int y)
    {
        prevX = posX;
        prevY = posY;
        posX = (short) x;
        posY = (short) y;
    }

    /** Collision test for pixel x, y: 0 free, 1 blocked (try the next candidate). */
    protected int onTileEntered(int x, int y)
    {
        // Division truncates toward zero, so x from -1 down to -(cellWidth - 1) maps to column 0
        // rather than off the map.
        return world.isBlocked(x / world.cellWidth, y / world.cellHeight) ? 1 : 0;
    }

    /** Server event on this actor (code, target, amount). */
    public void onEvent(short code, short target, short amount)
    {
    }

    public void clearPath()
    {
        pathList.removeAllElements();
    }

    public void setBody(short resId)
    {
        // The old body is released before the new one is acquired; -1 leaves no body, no parts and
        // no slot table.
        if (body != null)
            ResourceCache.releaseResource(body);
        body = resId == -1 ? null : (ImageResource) ResourceCache.acquireResource(ResourceCache.TYPE_OBJ, String.valueOf(resId), false);
        slotDefs = body == null ? null : body.parts;
        slotTable = body == null ? null : new Cell[1][slotDefs.length];
    }

    /** Puts img resId on part index (-1 clears it), releasing the Cell it replaces. */
    public void applySlot(short resId, int index)
    {
        // Needs a body set through setBody, and index must be below the body's part count.
        Cell old = slotTable[0][index];
        // doomCell is never released through a slot.
        if (old != null && old != doomCell)
            ResourceCache.releaseCached(ResourceCache.TYPE_IMG, old.key);
        slotTable[0][index] = resId == -1 ? null : (Cell) ResourceCache.acquireResource(ResourceCache.TYPE_IMG, String.valueOf(resId), false);
    }

    /** Starts effect number effect of obj res on this actor after delay ticks, offset by x, y. */
    public Emitter spawnEmitter(short res, short effect, int delay, int x, int y)
    {
        // A cached copy is used first and is only acquired when missing. While it is still
        // loading, or the effect is unknown, no emitter is made and null is returned.
        ImageResource r = (ImageResource) ResourceCache.getCached(ResourceCache.TYPE_OBJ, String.valueOf(res));
        if (r == null)
            r = (ImageResource) ResourceCache.acquireResource(ResourceCache.TYPE_OBJ, String.valueOf(res), false);
        if (r == null || !r.isLoaded())
            return null;
        GameState s = r.getEffect(effect);
        if (s == null)
            return null;
        Emitter e = (Emitter) ResourceCache.allocatePooled((byte) 4);
        e.attach(this, s, r, delay);
        // The offset is taken from the actor's position at spawn time.
        e.posX = (short) (posX + x);
        e.posY = (short) (posY + y);
        world.addObject(e);
        return e;
    }

    public Cell[] getCells()
    {
        return slotTable == null ? null : slotTable[0];
    }

    /** Draws one body piece: (part, cellFrame) at screenX, screenY; relX, relY are relative to the actor. */
    public void drawCell(Graphics g, Cell cell, int part, int cellFrame, int screenX, int screenY, int relX, int relY, byte flags)
    {
        // Flag bit 2 flips horizontally and bit 1 vertically.
        cell.draw(g, cellFrame, screenX, screenY, (flags & 2) != 0, (flags & 1) != 0, (byte) 0);
    }

    public byte tick()
    {
        frame++;
        if (cooldown > 0)
            cooldown--;
        if (body != null && body.isLoaded())
        {
            byte a = body.findAnimation(0, actionState, direction);
            // animFrame advances only while the body has an animation for the current action and
            // facing, and wraps at its frame count.
            if (a != -1)
                animFrame = (animFrame + 1) % body.getFrameCount(a);
        }
        // The actor counts as done once its body has loaded, or at once when it has none.
        if (state != STATE_DONE && (body == null || body.isLoaded()))
            state = STATE_DONE;
        return super.tick();
    }

    public void paintBack(Graphics g)
    {
    }

    public void paintMain(Graphics g)
    {
        if (!visible || body == null || !body.isLoaded())
            return;
        byte a = body.findAnimation(0, actionState, direction);
        if (a == -1)
            return;
        body.drawFrame(g, a, animFrame, posX - world.marginX, posY - world.marginY + drawOffset, false, false, this, (byte) 0);
    }

    public void paintFront(Graphics g)
    {
    }

    public void reset()
    {
        super.reset();
        setBody((short) -1);
        doomCell = null;
        moveStatus = actionState = direction = stage = slotMode = 0;
        moving = blocked = effectTriggered = false;
        frame = cooldown = moveTicks = waitTicks = 0;
        // -1 is the starting value, restored so no target carries over into the next use from the
        // pool.
        pendingTarget = -1;
        messages.removeAllElements();
        pathList.removeAllElements();
        routePath = null;
        for (int i = 0; i < blockFlags.length; i++)
            blockFlags[i] = false;
        name = "";
        palette = null;
    }
}
