/*
 * Widget that draws one region of Palette.images[0]. load reads the inherited widget data, then
 * two position bytes and an int index, all passed to SpriteRenderer.drawRegion with the widget's
 * size. paint draws the region shifted up by lineY. Keys, focus and disposal do nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteElement extends Widget
{
    private byte spriteX;
    private byte spriteY;
    private int spriteIndex;

    public SpriteElement(ScreenManager owner)
    {
        super(owner);
        type = 4;
        enabled = false;
    }

    public final void load(DataInputStream dataReader)
    {
        try
        {
            super.load(dataReader);
            // Cleared again after super.load, so the loaded data cannot leave this element
            // enabled.
            enabled = false;
            spriteX = dataReader.readByte();
            spriteY = dataReader.readByte();
            spriteIndex = dataReader.readInt();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g, short lineY)
    {
        SpriteRenderer.drawRegion(g, Palette.images[0], spriteX, spriteY, width, height, spriteIndex, x, y - lineY, GameConfig.anchor);
    }

    public final void handleKey(int key)
    {
    }

    public final void dispose()
    {
    }

    public final void setFocused(boolean value)
    {
    }
}
