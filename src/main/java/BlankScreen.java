/*
 * A game object whose three paint stages draw nothing; the constructor only sets its width, layer
 * and zone fields.
 */
import javax.microedition.lcdui.Graphics;

public final class BlankScreen extends GameObject {
    public BlankScreen() {
        widthCells = 5;
        layer2 = 1;
        zone = 1;
        layer = 6;
    }

    public final void paintBack(Graphics graphics) {}

    public final void paintMain(Graphics graphics) {}

    public final void paintFront(Graphics graphics) {}
}
