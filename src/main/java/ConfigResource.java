import javax.microedition.lcdui.Graphics;

/** World object kept in ResourceCache pool 12; it draws nothing of its own. */
public final class ConfigResource extends GameObject
{
    public ConfigResource()
    {
        layer = 12;
    }

    /**
     * Empty paint passes let the object sit in the world list and tick without drawing.
     */
    public final void paintBack(Graphics g) {}

    public final void paintMain(Graphics g) {}

    public final void paintFront(Graphics g) {}
}
