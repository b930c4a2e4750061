import javax.microedition.lcdui.Graphics;

/**
 * Base abstract class for world objects.
 */
public abstract class GameObject extends Component {
    public byte widthCells;
    public byte layer2 = 0;
    public byte zone = 0;
    public boolean collidable = false;
    public boolean solid = false;
    public short prevX;
    public short prevY;
    public short posX; //Object's world position (X/Y)
    public short posY;
    public ActionDispatcher world; //Reference to the game world
    public GameObject linkLeft = null;
    public GameObject linkRight = null;
    public GameObject linkUp = null;
    public GameObject linkDown = null;
    public short boundLeft;
    public short boundTop;
    public short boundRight;
    public short boundBottom;
    public boolean active = false; //Active flag
    public boolean visible = true;
    public int worldTime; //World tick of the last update
    public byte state = 0;
    public static byte STATE_NONE = 0;
    public static byte STATE_READY = 1;
    public static byte STATE_DONE = 4;

    /**
     * Base class for world objects; the four link fields point to neighbours in each direction.
     */
    public GameObject() {
        visible = true;
    }

    /** Called every game tick to update logic. */
    public byte tick()
    {
        // Records the world tick of this update; subclasses call this through super.tick().
        worldTime = world.tickCount;

        return 1;
    }

    public abstract void paintBack(Graphics g);

    public abstract void paintMain(Graphics g);

    public abstract void paintFront(Graphics g);

    /* Reset internal state. */
    public void reset() {
        posY = 0;
        posX = 0;

        prevY        = 0;
        prevX        = 0;

        linkDown     = null;
        linkUp       = null;
        linkLeft     = null;
        linkRight    = null;

        active = false;
        state  = 0;
    }
}
