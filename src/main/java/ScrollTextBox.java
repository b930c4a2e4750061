import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text box that either scrolls line by line (scrollsByLine) or pages through fixed groups of rows
 * with a page counter.
 */
public final class ScrollTextBox extends Widget
{
    private String lines[];
    private byte iconIndex, bgColorIndex, textColorIndex;
    private byte borderColors[];
    private byte borderInsets[];
    private byte textMargin;
    private short leftPad;
    private short topPad;
    boolean scrollsByLine;
    private boolean focused;
    private byte scrollTop = 0, currentPage = 1, visibleRows, pageCount;

    public ScrollTextBox(ScreenManager manager) {
        super(manager);
        type = 3;
    }

    /**
     * Stream layout after the base fields: icon, background and text colour indices, a border
     * count, then one colour/inset pair per border, and one byte that is read and skipped.
     */
    public final void load(DataInputStream stream)
    {
        try
        {
            super.load(stream);
            iconIndex = stream.readByte();
            bgColorIndex = stream.readByte();
            textColorIndex = stream.readByte();
            int i = stream.readByte();
            borderColors = new byte[i];
            borderInsets = new byte[i];
            for(int j = 0; j < i; j++)
            {
                borderColors[j] = stream.readByte();
                borderInsets[j] = stream.readByte();
            }

            stream.readByte();
            textMargin = 7;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // The corner image size sets the padding; with no image, borders give 18x13 padding and no
        // borders give none.
        if(iconIndex != -1 && Palette.images[iconIndex] != null)
        {
            leftPad |= Palette.images[iconIndex].getWidth();
            topPad |= Palette.images[iconIndex].getHeight();
        } else
        if(borderColors.length == 0)
        {
            leftPad = 0;
            topPad = 0;
        } else
        {
            leftPad = 18;
            topPad = 13;
        }
    }

    public final void paint(Graphics g, short scrollY)
    {
        if(bgColorIndex > -1)
        {
            g.setColor(Palette.colors[bgColorIndex]);
            g.fillRect(x, y - scrollY, width, height);
        }
        for(int i = 0; i < borderColors.length; i++)
            if(borderColors[i] > -1)
            {
                g.setColor(Palette.colors[borderColors[i]]);
                g.drawRect(x + borderInsets[i], (y - scrollY) + borderInsets[i] + 3, width - borderInsets[i] * 2, height - borderInsets[i] * 2);
            }

        if(iconIndex != -1 && Palette.images[iconIndex] != null)
        {
            // The same corner image is drawn four times with transforms 0..3 to fill the corners.
            SpriteRenderer.drawRegion(g, Palette.images[iconIndex], 0, 0, leftPad, topPad, 0, x, y - scrollY, GameConfig.anchor);
            SpriteRenderer.drawRegion(g, Palette.images[iconIndex], 0, 0, leftPad, topPad, 2, (x - leftPad) + width, y - scrollY, GameConfig.anchor);
            SpriteRenderer.drawRegion(g, Palette.images[iconIndex], 0, 0, leftPad, topPad, 1, x, (y - scrollY) + height - topPad, GameConfig.anchor);
            SpriteRenderer.drawRegion(g, Palette.images[iconIndex], 0, 0, leftPad, topPad, 3, (x - leftPad) + width, (y - scrollY) + height - topPad, GameConfig.anchor);
        }
        if(scrollsByLine)
        {
            int j = 0;
            do
            {
                // Draws up to visibleRows + 1 lines from scrollTop and stops after the last line.
                if(j >= visibleRows + 1)
                    break;
                if(focused)
                {
                    GameUiUtils.drawTextWithShadow(lines[scrollTop + j], x + leftPad, (y - scrollY) + j * GameConfig.fontHeight + textMargin, GameConfig.anchor, -1, Palette.colors[17], g);
                    if(scrollTop + j + 1 >= lines.length)
                        break;
                } else
                {
                    GameUiUtils.drawTextWithShadow(lines[scrollTop + j], x + leftPad, (y - scrollY) + j * GameConfig.fontHeight + textMargin, GameConfig.anchor, -1, Palette.colors[textColorIndex], g);
                    if(scrollTop + j + 1 >= lines.length)
                        break;
                }
                j++;
            } while(true);
            int lastLine = lines.length - 1;
            int rows = visibleRows;
            int lastShown = (visibleRows + scrollTop) - 1;
            int barX = x + width;
            int barY = (y - scrollY) + topPad;
            int barHeight = height - topPad * 2;
            if(lastLine > rows)
            {
                g.setColor(0x7a654a);
                g.drawRect(barX - 4, barY, 4, barHeight);
                g.setColor(0xf9df00);
                barX -= 3;
                // The track is split into one step per scroll position; scrolled to the end, the
                // thumb is pinned to the bottom of the track.
                barHeight /= (lastLine - rows) + 1;
                barY += barHeight * (lastShown - rows + 1);
                if(lastShown > rows - 1)
                    if(lastShown == lastLine - 1)
                    {
                        barY = (y - scrollY) + height - topPad - barHeight;
                        g.fillRect(barX, barY, 2, barHeight);
                    } else
                    {
                        g.fillRect(barX, barY, 2, barHeight);
                    }
                else
                    g.fillRect(barX, barY, 2, barHeight);
            }
        } else
        {
            for(int l = 0; l < visibleRows; l++)
            {
                if(focused)
                {
                    // Page mode shows rows (currentPage-1)*visibleRows onward; currentPage counts
                    // from 1.
                    GameUiUtils.drawTextWithShadow(lines[(currentPage - 1) * visibleRows + l], x + leftPad, (y - scrollY) + l * GameConfig.fontHeight + textMargin, GameConfig.anchor, -1, Palette.colors[17], g);
                    if((currentPage - 1) * visibleRows + l + 1 >= lines.length)
                        break;
                } else
                {
                    GameUiUtils.drawTextWithShadow(lines[(currentPage - 1) * visibleRows + l], x + leftPad, (y - scrollY) + l * GameConfig.fontHeight + textMargin, GameConfig.anchor, -1, Palette.colors[textColorIndex], g);
                    if((currentPage - 1) * visibleRows + l + 1 >= lines.length)
                        break;
                }
            }

            int centerX = x + (width >>> 1);
            int pageY = ((y - scrollY) + height) - textMargin;
            GameUiUtils.drawNumber(centerX - 10, pageY, currentPage, g);
            GameUiUtils.drawNumber(centerX + 10, pageY, pageCount, g);
            g.setColor(Palette.colors[textColorIndex]);
            // A short slash is drawn between the page number and the page count.
            g.drawLine(centerX + 0, pageY + 5, centerX + 5, pageY + 0);
        }
    }

    public final void handleKey(int i)
    {
        if(!focused)
            return;
        if(!scrollsByLine)
        {
            switch(i)
            {
            // Up or Down past the first or last line or page is passed to dispatchKey; other keys
            // apart from -3 and -4 are ignored.
            case -1:
                if(currentPage > 1)
                {
                    currentPage--;
                    return;
                }
                break;

            case -2:
                if(currentPage < pageCount)
                {
                    currentPage++;
                    return;
                }
                break;

            case -3:
            case -4:
                manager.selectWithCommand(id, i);
                return;

            default:
                return;
            }
            manager.selectWithCommand(id, i);
            return;
        }
        switch(i)
        {
        case -1:
            if(scrollTop > 0)
            {
                scrollTop--;
                return;
            }
            break;

        case -2:
            if(lines.length - scrollTop > visibleRows + 1)
            {
                scrollTop++;
                return;
            }
            break;

        case -3:
        case -4:
            manager.selectWithCommand(id, i);
            return;

        default:
            return;
        }
        manager.selectWithCommand(id, i);
    }

    public final void dispose()
    {
        lines = null;
    }

    public final void setFocused(boolean flag)
    {
        focused = flag;
    }

    public final void setText(String s)
    {
        // Splits on the literal four characters "/r/n", then wraps each part to the width left
        // inside the padding.
        String parts[] = GameUiUtils.splitString(s, "/r/n");
        Vector vector = new Vector();
        for(byte i = 0; i < parts.length; i++)
        {
            String wrapped[] = GameUiUtils.wrapText(parts[i], width - leftPad * 2, GameConfig.defaultFont);
            for(byte j = 0; j < wrapped.length; j++)
                vector.addElement(wrapped[j]);

        }

        int i = vector.size();
        lines = new String[i];
        for(int j = 0; j < i; j++)
            lines[j] = (String)vector.elementAt(j);

        // Rows are capped at the line count, so short text gives no scrolling; with zero rows
        // pageCount is forced to 1 to avoid dividing by zero. 10 lines with 4 rows gives 3 pages.
        visibleRows = (byte)((height - textMargin * 2) / GameConfig.fontHeight);
        if(visibleRows > lines.length)
            visibleRows = (byte)lines.length;
        if(visibleRows == 0)
            pageCount = 1;
        else
            pageCount = (byte)(lines.length / visibleRows + (lines.length % visibleRows > 0 ? 1 : 0));
        if(visibleRows < lines.length)
            enabled = true;
        else
            enabled = false;
        // New text always starts at the top and on page 1.
        scrollTop = 0;
        currentPage = 1;
    }
}
