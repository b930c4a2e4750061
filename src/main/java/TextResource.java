import javax.microedition.lcdui.Graphics;

/** World object kept in ResourceCache pool 1; it draws nothing of its own. */
public final class TextResource extends GameObject
{
    public TextResource()
    {
        layer = 1;
    }

    /**
     * The empty paint methods keep the object in the world without drawing anything.
     */
    public final void paintBack(Graphics g) {}

    public final void paintMain(Graphics g) {}

    public final void paintFront(Graphics g) {}
}
