/*
 * Widget showing either a text string (kind 0) or an image from Palette.images (kind 1). load
 * reads style flags and colour indexes after the inherited widget data. paint shifts everything up
 * by scrollY and changes the look once setFocused has marked the element. handleKey passes every
 * key with the element's id to the manager's selectWithCommand, and dispose drops the text.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TextElement extends Widget
{
    private byte kind;
    private byte imageIndex;
    /**
     * Not read by load: it is set directly through this package-visible field and cleared by
     * dispose.
     */
    String text;
    private boolean hasBorder;
    private boolean hasOverlay;
    private boolean hasFill;
    private byte textColor;
    private byte overlayColor;
    private byte fillColor;
    private byte borderColor;
    private boolean focused = false;

    public TextElement(ScreenManager owner)
    {
        super(owner);
        type = 1;
    }

    public final void load(DataInputStream dataReader)
    {
        try
        {
            super.load(dataReader);
            // The reads must follow the stored layout: kind, image index, three flags, then the
            // text, overlay, fill and border colour indexes.
            kind = dataReader.readByte();
            imageIndex = dataReader.readByte();
            hasBorder = dataReader.readBoolean();
            hasOverlay = dataReader.readBoolean();
            hasFill = dataReader.readBoolean();
            textColor = dataReader.readByte();
            overlayColor = dataReader.readByte();
            fillColor = dataReader.readByte();
            borderColor = dataReader.readByte();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g, short scrollY)
    {
        // Kinds other than 0 and 1 paint nothing.
        if(kind == 0)
            if(focused)
            {
                // The fill goes first so that the border and text land on top of it.
                if(hasFill)
                {
                    g.setColor(Palette.colors[fillColor]);
                    g.fillRect(x, y - scrollY, width, height);
                }
                // With a border, the text is drawn once here and then again below at the same
                // spot.
                if(hasBorder)
                {
                    g.setColor(Palette.colors[borderColor]);
                    g.drawRect(x, y - scrollY, width, height);
                    GameUiUtils.drawTextWithShadow(text, x, y - scrollY, GameConfig.anchor, -1, Palette.colors[textColor], g);
                }
                // Drawn last, so with hasOverlay the overlay colour covers any text drawn earlier.
                if(hasOverlay)
                    GameUiUtils.drawTextWithShadow(text, x, y - scrollY, GameConfig.anchor, -1, Palette.colors[overlayColor], g);
                else
                    GameUiUtils.drawTextWithShadow(text, x, y - scrollY, GameConfig.anchor, -1, Palette.colors[textColor], g);
            } else
            {
                GameUiUtils.drawTextWithShadow(text, x, y - scrollY, GameConfig.anchor, -1, Palette.colors[textColor], g);
            }
        else
        if(kind == 1)
        {
            g.drawImage(Palette.images[imageIndex], x, y - scrollY, GameConfig.anchor);
            if(focused)
            {
                g.setColor(Palette.colors[borderColor]);
                g.drawRect(x, y - scrollY, width, height);
            }
        }
    }

    public final void handleKey(int key)
    {
        // Every key, including movement keys, is forwarded.
        manager.selectWithCommand(id, key);
    }

    public final void dispose()
    {
        text = null;
    }

    public final void setFocused(boolean value)
    {
        focused = value;
    }
}
