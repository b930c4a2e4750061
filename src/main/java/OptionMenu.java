/*
 * Numbered pop-up menu. The constructors lay out a box either at given bounds or sized to the
 * widest label and centred on (88, 110). buildItems prefixes each label with the key that picks it
 * and appends a fixed last entry with prefix 0. handleKey turns key codes into selection moves or
 * into a result held in pendingKey, which the caller collects with takeResult. paint draws the
 * frame, any header lines, a scrolled window of items and, when the items overflow, a scrollbar.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionMenu
{
    private int posX;
    private int posY;
    private int width;
    private int height;
    /**
     * Displayed labels with key prefixes; the last slot holds the fixed 0 entry, so itemCount is
     * the caller's count plus one.
     */
    String[] items;
    private String[] extraItems = null;
    /**
     * When set, each entry indexes GameConfig.rankColors and replaces the marked and unmarked
     * colours in paint.
     */
    private byte[] itemStates = null;
    byte selected;
    private byte itemCount;
    private byte extraCount = 0;
    byte mode = 1;
    private byte highlightColor = 4;
    private byte titleColor = 5;
    private byte fontIndex = 6;
    private byte itemColor = 2;
    private byte visibleRows;
    /**
     * Item indexes to mark: they are drawn in Palette.colors[10], and confirming one yields no
     * result.
     */
    byte[] itemColorIndexes = null;
    /**
     * Result waiting for takeResult: -1 for none, -2 for the fixed entry or cancel, otherwise the
     * chosen index.
     */
    private byte pendingKey = -1;

    public OptionMenu(int x, int y, int width, int height, String[] items)
    {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        buildItems(items);
        // Rows that fit after 10 pixels of padding: height 110 with fontHeight 20 gives 5.
        this.visibleRows = (byte)((this.height - 10) / GameConfig.fontHeight);
    }

    public OptionMenu(String[] items)
    {
        buildItems(items);
        int maxWidth = 0;
        for(int i = 0; i < this.itemCount; i++)
        {
            int width = GameUiUtils.textWidth(this.items[i]);
            if(width > maxWidth)
                maxWidth = width;
        }

        // Width is measured on the prefixed labels, plus two font heights of margin.
        this.width = maxWidth + (GameConfig.fontHeight << 1);
        // Height is capped at 220: with fontHeight 16, fourteen entries need 234 and get 220,
        // which leaves 13 visible rows.
        this.height = (this.itemCount * GameConfig.fontHeight) + 10 > 220 ? 220 : (this.itemCount * GameConfig.fontHeight) + 10;
        // Centres the box on the point (88, 110).
        this.posX = 88 - (this.width >> 1);
        this.posY = 110 - (this.height >> 1);
        this.visibleRows = (byte)((this.height - 10) / GameConfig.fontHeight);
    }

    public OptionMenu(String[] items, String[] extraItems)
    {
        // Must be set before buildItems, which reads extraItems to set extraCount.
        this.extraItems = extraItems;
        buildItems(items);
        int maxWidth = 0;
        for(int i = 0; i < this.itemCount; i++)
        {
            int width = GameUiUtils.textWidth(this.items[i]);
            if(width > maxWidth)
                maxWidth = width;

        }

        for(int i = 0; i < extraItems.length; i++)
        {
            int width = GameUiUtils.textWidth(extraItems[i]);
            if(width > maxWidth)
                maxWidth = width;
        }

        this.width = maxWidth + (GameConfig.fontHeight << 1);
        this.height = ((this.itemCount + extraItems.length) * GameConfig.fontHeight) + 10 > 220 ? 220 : ((this.itemCount + extraItems.length) * GameConfig.fontHeight) + 10;
        this.posX = 88 - (this.width >> 1);
        this.posY = 110 - (this.height >> 1);
        this.visibleRows = (byte)((this.height - 10) / GameConfig.fontHeight);
    }

    private void buildItems(String[] items)
    {
        int i = 0;
        if(this.extraItems != null)
        {
            extraCount = (byte)extraItems.length;
        }
        // One extra slot for the fixed 0 entry added at the end.
        itemCount = (byte)(items.length + 1);
        this.items = new String[itemCount];
        for(i = 0; i < items.length; i++)
        {
            // Prefixes match the keys handleKey accepts: entries 0 to 8 get 1. to 9., entry 9 gets
            // #., entry 10 gets *. Later entries get none and can only be reached by moving.
            if(i <= 8)
            {
                this.items[i] = (new StringBuffer()).append(i + 1).append(".").append(items[i]).toString();
                continue;
            }
            if(i == 9)
            {
                this.items[i] = (new StringBuffer()).append("#.").append(items[i]).toString();
                continue;
            }
            if(i == 10)
            {
                this.items[i] = (new StringBuffer()).append("*.").append(items[i]).toString();
            } else
            {
                this.items[i] = items[i];
            }
        }

        this.items[this.itemCount - 1] = "0.\u041dазад";
        // Rebuilding drops any states, since their count was tied to the old items.
        this.itemStates = null;
    }

    public final void setItemStates(byte[] states)
    {
        // One extra state, 0, covers the fixed last entry so that paint can index every row.
        this.itemStates = new byte[states.length + 1];
        byte i;
        for(i = 0; i < states.length; i++)
        {
            this.itemStates[i] = states[i];
        }

        this.itemStates[states.length] = 0;
    }

    public final byte takeResult()
    {
        // Reading consumes the result, so each choice is reported once.
        byte result = pendingKey;
        pendingKey = -1;
        return result;
    }

    public final void clearResult()
    {
        pendingKey = -1;
    }

    public final void handleKey(int r)
    {
        byte lastItem = (byte)(itemCount - 1);
        // Codes 49 to 57 pick entries 0 to 8 and confirm at once. With three items (lastItem 3),
        // 51 picks and confirms entry 2, while 52 is ignored because it would reach the fixed
        // entry.
        if(r >= 49 && r <= 57)
        {
            if(r - 49 <= lastItem - 1)
            {
                selected = (byte)(r - 49);
                r = -5;
            }
        } else
        if(r == 35)
        {
            // The # and * keys pick entries 9 and 10 only when that many items exist.
            if(9 <= lastItem - 1)
            {
                selected = 9;
                r = -5;
            }
        } else
        if(r == 42)
        {
            if(10 <= lastItem - 1)
            {
                selected = 10;
                r = -5;
            }
        } else
        if(r == 48)
        {
            // Key 48 is turned into the cancel code handled below.
            r = -7;
        }
        // Moving up from the first entry or down from the last wraps around.
        if(r == -1)
        {
            if(selected == 0)
                selected = lastItem;
            else
                selected--;
        } else
        if(r == -2)
        {
            if(selected == lastItem)
                selected = 0;
            else
                selected++;
        } else
        if(r == -5 || r == -6)
        {
            // Confirming the fixed last entry reports -2, a marked entry reports -1, and any other
            // entry reports its index.
            if(selected <= lastItem)
            {
                if(selected == lastItem)
                    pendingKey = -2;
                else
                    pendingKey = isItemMarked(selected) ? (byte)-1 : selected;
            } else
            {
                pendingKey = -1;
            }
        } else
        if(r == -7)
        {
            pendingKey = -2;
        }
    }

    private boolean isItemMarked(byte item)
    {
        if(itemColorIndexes != null)
        {
            for(byte i = 0; i < itemColorIndexes.length; i++)
                if(item == itemColorIndexes[i])
                    return true;

        }
        return false;
    }

    public final void paint(Graphics g)
    {
        if(mode == 0)
            GameUiUtils.drawRoundFrame(posX, posY, width, height, -2, g);
        else
        if(mode == 1)
            GameUiUtils.drawSmallFrame(posX, posY, width, height, 0, g);
        // Header lines from extraItems are drawn left-aligned above the items and never scroll.
        for(int i = 0; i < extraCount; i++)
            GameUiUtils.drawTextWithShadow(extraItems[i], posX + 5, (posY + 5) + i * GameConfig.fontHeight, GameConfig.anchor, Palette.colors[fontIndex], Palette.colors[titleColor], g);

        int r = (posY + extraCount * GameConfig.fontHeight);
        byte rowsAvailable = (byte)(visibleRows - extraCount);
        byte firstRow;
        byte endRow;
        // Scroll the list so that the selected row stays visible
        if(itemCount > rowsAvailable)
        {
            // Once the selection passes the window, the window ends on it: 5 rows with selected 7
            // show entries 3 to 7.
            if(selected + 1 > rowsAvailable)
            {
                firstRow = (byte)((selected + 1) - rowsAvailable);
                endRow = (byte)(firstRow + rowsAvailable);
            } else
            {
                firstRow = 0;
                endRow = rowsAvailable;
            }
        } else
        {
            firstRow = 0;
            endRow = itemCount;
        }
        // itemStates decides the second colour when set. Otherwise marked entries use colour 10,
        // the highlighted row uses titleColor and the rest use itemColor.
        for(byte i = firstRow; i < endRow; i++)
            if(selected == i)
            {
                g.setColor(Palette.colors[highlightColor]);
                g.fillRect(posX + 5, (r + 5) + (i - firstRow) * GameConfig.fontHeight, width - 10, GameConfig.fontHeight);

            GameUiUtils.drawTextWithShadow(items[i], 88, (r + 5) + (i - firstRow) * GameConfig.fontHeight, GameConfig.anchorTopCenter, Palette.colors[fontIndex], itemStates == null ? (isItemMarked(i) ? Palette.colors[10] : Palette.colors[titleColor]) : GameConfig.rankColors[itemStates[i]], g);
            } else
            GameUiUtils.drawTextWithShadow(items[i], 88, (r + 5) + (i - firstRow) * GameConfig.fontHeight, GameConfig.anchorTopCenter, Palette.colors[fontIndex], itemStates == null ? (isItemMarked(i) ? Palette.colors[10] : Palette.colors[itemColor]) : GameConfig.rankColors[itemStates[i]], g);
        if(itemCount > rowsAvailable)
        {
            // The track runs the box height minus the header lines.
            int i = height - extraCount * GameConfig.fontHeight;
            g.setColor(8021322);
            g.drawRect(posX + width - 4, r, 4, i);
            g.setColor(16375552);
            // The thumb gets one step per scroll position: a 100-pixel track with 8 items and 5
            // rows has 4 positions and a 25-pixel thumb.
            int s = i / (itemCount - rowsAvailable + 1);
            // The thumb sits firstRow steps down; the last entry pins it to the bottom so that
            // rounding in s leaves no gap.
            if(selected > rowsAvailable - 1)
            {
                if(selected == itemCount - 1)
                    g.fillRect(posX + width - 3, (r + i) - s, 2, s);
                else
                    g.fillRect(posX + width - 3, r + (selected - rowsAvailable + 1) * s, 2, s);
            } else
            {
                g.fillRect(posX + width - 3, r, 2, s);
            }
        }
    }
}
