import javax.microedition.lcdui.Graphics;

/**
 * Effect particle spawned by an Emitter. Its record (one GameState particle entry) is:
 * kind, depth, x, y, animation, life (ticks; 0 = the animation's frame count).
 */
public final class MapResource extends Component
{
    public MapResource next;
    public int depth;
    public int kind;
    public int x;
    public int y;
    private ImageResource source;
    private byte anim;
    private int life;
    private int age;

    public MapResource()
    {
        layer = 5;
    }

    public final void init(Emitter emitter, ImageResource context, byte[] record)
    {
        source = context;
        // The record needs at least 6 bytes; the first five are signed, so x and y range from -128
        // to 127.
        kind = record[0];
        depth = record[1];
        x = record[2];
        y = record[3];
        anim = record[4];
        // Read unsigned, 0..255; 0 means one pass of the animation.
        life = record[5] & 0xFF;
        if (life == 0 && source != null)
            life = source.getFrameCount(anim);
        age = 0;
    }

    /** One tick; false once the particle has lived out its life. */
    public final boolean advance()
    {
        // Age increases before the test, so life 3 returns true, true, then false.
        return ++age < life;
    }

    public final void draw(Graphics g, int baseX, int baseY)
    {
        if (source != null)
            source.drawFrame(g, anim, age, baseX + x, baseY + y, false, false, null, (byte) 0);
    }

    public final void release()
    {
        source = null;
        next = null;
    }

    public final void reset()
    {
        release();
        depth = kind = x = y = life = age = 0;
    }
}
