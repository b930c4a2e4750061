import javax.microedition.lcdui.Graphics;

/**
 * Modal numbered list drawn in a framed box with a wrapped header above the items; a choice is
 * sent through the host connection.
 */
public final class ListMenu
{
    int anchorX;
    int anchorY;
    String okLabel = "OK";
    String backLabel = "Назад";
    byte flags = (byte)0;
    int callbackId = 0;
    private String headerLines[];
    private String items[] = null;
    byte choiceData[];
    private GameSession host;
    private int left = 30; /* menu X position */
    private int visibleRows;
    private int selected = 0;
    private int itemCount;
    private int headerCount = 0;
    private int boxHeight;
    private int firstVisible;
    private int lastVisible;

    public ListMenu(String text, GameSession host, String aMenuItems[])
    {
        this.host         = host;
        this.items        = aMenuItems;
        this.itemCount    = aMenuItems.length;
        this.headerLines  = GameUiUtils.wrapText(text, 106, GameConfig.defaultFont);
        this.headerCount  = this.headerLines.length;
        // Header lines use up page rows, but at least one item row stays.
        this.visibleRows  = Math.max(1, GameConfig.itemsPerPage - this.headerCount);
        // The box shrinks to fit when header and items are shorter than one page, otherwise it is
        // one full page high.
        boolean flag      = itemCount + headerCount < GameConfig.itemsPerPage;

        if (flag)
            boxHeight = (itemCount + headerCount) * GameConfig.fontHeight;
        else
            boxHeight = GameConfig.itemsPerPage * GameConfig.fontHeight;
    }

    public final void handleKey(int key)
    {
        /* NUMBER KEYS 1-9 */
        if ((key >= 49) && (key <= 57))
        {
            // Key codes 49..57 are the characters '1'..'9', so j is 0..8 and maps to a row on the
            // current page.
            int j = key - 49;

            if ((j < itemCount) && (j < visibleRows))
            {
                // The digit counts from the first row shown, so it is offset by firstVisible; key
                // becomes -5 so the code below handles it as a confirm.
                selected = j + firstVisible;
                key      = -5;
            }
        }

        if (key == -1)
        {
            // Up wraps from the first item to the last; Down below wraps the other way.
            if (selected > 0)
                selected--;
            else
                selected = itemCount - 1;

            return;
        }

        if (key == -2)
        {
            if (selected < itemCount - 1)
                selected++;
            else
                selected = 0;

            return;
        }

        if (key != -6 && key != -5)
        {
            if (key == -7)
            {
                if (backLabel != null)
                {
                    // Flag bits: 5 and 4 clear the host bubble on back and on OK, 3 and 2 make
                    // back and OK send, 1 and 0 pick the closeMenu argument for back and OK.
                    if (((flags >> 5) & 1) == 1)
                    {
                        host.bubbleActive = false;
                        ++host.lastLevel;
                    }

                    if (((flags >> 3) & 1) == 1)
                        submit(false, ((flags >> 1) & 1) == 1);

                    return;
                }
            }

        } else
        if (okLabel != null)
        {
            if (((flags >> 4) & 1) == 1)
            {
                host.bubbleActive = false;
                ++host.lastLevel;
            }

            if (((flags >> 2) & 1) == 1)
            {
                submit(true, (flags & 1) == 1);
                return;
            }
        }
    }

    public final void paint(Graphics graphics)
    {
        // firstVisible and lastVisible are only worked out here, so digit keys use the page from
        // the last paint.
        boolean flag = itemCount > visibleRows;

        if (flag) {

            if (selected + 1 > visibleRows)
            {
                // The selection is kept on the bottom row: with 4 rows and selected 6, the rows
                // shown are items 3..6.
                firstVisible = (byte)(selected + 1 - visibleRows);
                lastVisible  = (byte)(firstVisible + visibleRows);

            } else
            {
                firstVisible = 0;
                lastVisible = visibleRows;
            }

        } else
        {
            /* all items fit, no scrolling */
            firstVisible = 0;
            lastVisible = itemCount;
        }

        // The box is centred on a 220 px tall screen.
        int top  = (220 - boxHeight) / 2;

        GameUiUtils.drawRaisedFrame(left, top, 106 + 10, boxHeight + 5 + 5, 0x121212, graphics);

        for (int j = 0; j < headerLines.length; j++)
            GameUiUtils.drawTextWithShadow(headerLines[j], left + 5, top + 5 + j * GameConfig.fontHeight, GameConfig.anchor, 0x000000, 0xffc700, graphics);


        for (int k = firstVisible; k < lastVisible; k++)
        {
            /* draw selected option */
            if (selected == k)
            {
                graphics.setColor(0x764e00);
                graphics.fillRect(left + 5, top + 5 + (k - firstVisible + headerCount) * GameConfig.fontHeight, 106, GameConfig.fontHeight);
                // Rows are numbered from 1 on each page, matching the digit keys.
                final String s = (new StringBuffer(String.valueOf(k - firstVisible + 1))).append(".").append(items[k]).toString();
                GameUiUtils.drawTextWithShadow(s, left + 5, top + 5 + (k - firstVisible + headerCount) * GameConfig.fontHeight, GameConfig.anchor, 0x000000, 0xf9df00, graphics);

            } else {
                final String s1 = (new StringBuffer(String.valueOf(k - firstVisible + 1))).append(".").append(items[k]).toString();
                GameUiUtils.drawTextWithShadow(s1, left + 5, top + 5 + (k - firstVisible + headerCount) * GameConfig.fontHeight, GameConfig.anchor, 0x000000, 0xffffff, graphics);

            }
        }

        GameUiUtils.drawSoftKeys(okLabel, backLabel, graphics);
    }

    /**
     * Packet layout: pass byte (1 or 0), selected index, choiceData length, then choiceData bytes;
     * selected and length are cut to a byte.
     */
    private boolean submit(boolean alwaysPass, boolean closeMenu)
    {
        if (closeMenu)
            host.setPhase(GameSession.MODE_SEND);

        // Rewinding first means each send holds only this packet.
        host.outBuffer.rewind();

        if (alwaysPass)
            host.outBuffer.writeByte((byte) 1);
        else
            host.outBuffer.writeByte((byte) 0);

        host.outBuffer.writeByte((byte) selected);
        host.outBuffer.writeByte((byte) choiceData.length);

        for (byte byte1 = 0; byte1 < choiceData.length; byte1++)
            host.outBuffer.writeByte(choiceData[byte1]);

        return host.connection.send(callbackId, host.outBuffer.toByteArray());
    }
}
