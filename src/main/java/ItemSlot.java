/*
 * Holds one unit's label, HP and MP values and icon data, and draws them as a small or a large
 * status entry. The constructor loads an image resource for the given id and sizes a cell array to
 * that image's part count. The image is drawn with this object passed as its CellRenderer, which
 * supplies those cells and draws each one with flip flags. setSlot swaps the cell at index 0 and
 * releases the old cache entry first.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemSlot implements CellRenderer {
    public int x;
    public String label;
    public int currentHp;
    public int maxHp;
    public int currentMp;
    public int maxMp;
    public short iconId;
    public byte badgeState;
    public byte frame;
    public byte level;
    private byte flag;
    private ImageResource target;
    private Cell[] slots;

    /**
     * An id of -1 loads nothing and leaves target and the cell array null. As a result, setSlot
     * returns at once and drawLarge skips the image.
     */
    public ItemSlot(short resourceId) {
        super();
        this.badgeState = 0;
        this.slots = null;
        this.flag = 0;
        if(resourceId != -1) {
            this.target = ((ImageResource) ResourceCache.acquireResource(ResourceCache.TYPE_OBJ, String.valueOf(resourceId), false));
            if(this.target != null) {
                this.slots = new Cell[this.target.parts.length];
            }
        }
    }

    /**
     * The previous cell's cache entry is released before the new one is acquired, so the slot
     * never holds two entries. An id of -1 leaves the cell empty.
     */
    public final void setSlot(short resourceId, int slot) {
        if(this.slots == null) {
            return;
        }

        if(0 >= this.slots.length) {
            return;
        }

        Cell current = this.slots[0];
        if(current != null) {
            ResourceCache.releaseCached(((byte) 0), current.key);
        }

        this.slots[0] = null;
        if(resourceId != -1) {
            this.slots[0] = ((Cell) ResourceCache.acquireResource(((byte) 0), String.valueOf(resourceId), false));
        }
    }

    public final void drawSmall(int x, int y, Graphics g) {
        g.setColor(97, 55, 41);
        g.fillRect(11, y, 32, 11);

        g.setColor(230, 0, 17);
        // Each bar is scaled to 30 pixels: currentHp 50 of maxHp 200 gives 1500 / 200 = 7 pixels.
        // maxHp and maxMp must be non-zero, or the division throws ArithmeticException.
        g.fillRect(12, y + 2, (this.currentHp * 30) / this.maxHp, 3);

        g.setColor(0, 104, 183);
        g.fillRect(12, y + 7, (this.currentMp * 30) / this.maxMp, 3);

        // The job icon strip is cut into 11-pixel frames, so frame 2 is read from x = 22.
        GameUiUtils.drawImageClipped(GameConfig.jobSmallIcon, 0, y, this.frame * 11, 0, 11, 11, g);
        GameUiUtils.drawNumber(42, y + 2, this.iconId, g);
    }

    public final void drawLarge(int x, int y, Graphics g) {
        g.setColor(97, 55, 41);
        g.fillRect(15, y + 5, 32, 11);

        g.setColor(246, 236, 167);
        g.fillRect(15, y + 6, 30, 9);

        g.setColor(54, 37, 43);
        g.fillRect(15, y + 7, 30, 7);

        g.setColor(199, 187, 127);
        g.fillRect(15, y + 10, 30, 1);

        g.setColor(246, 236, 167);
        g.fillRect(45, y + 7, 1, 7);

        g.setColor(230, 0, 17);
        g.fillRect(15, y + 7, (this.currentHp * 30) / this.maxHp, 3);

        g.setColor(0, 104, 183);
        g.fillRect(15, y + 11, (this.currentMp * 30) / this.maxMp, 3);

        GameUiUtils.drawImageClipped(GameConfig.jobSmallIcon, 47, y + 5, this.frame * 11, 0, 11, 11, g);

        g.setColor(3487540);
        g.fillRect(1, y + 1, 14, 14);

        // Clips to the 16 by 16 icon box so the image, drawn centred at (8, y + 8), cannot spill
        // over. Afterwards the clip is reset to a fixed full area so later drawing is not
        // confined.
        g.setClip(0, y, 16, 16);
        if(this.target != null) {
            this.target.draw(g, 0, 8, y + 8, false, false, this, ((byte) 0));
        }
        g.setClip(0, 0, 176, 220);

        GameUiUtils.drawSmallFrame(0, y, 16, 16, -1, g);

        GameUiUtils.drawNumber(21, y, this.iconId, g);

        // The label is drawn one font height above the entry only when getOptionState(2, 0)
        // returns true.
        if(GameConfig.getOptionState(((byte) 2), ((byte) 0))) {
            GameUiUtils.drawTextWithShadow(this.label, 0, y - GameConfig.fontHeight, GameConfig.anchor, 0, 16762624, g);
        }

        // A badgeState of 1 overlays a 9 by 7 badge cut from the job icon strip at x = 44. Any
        // other value draws no badge.
        if(this.badgeState == 1) {
            GameUiUtils.drawImageClipped(GameConfig.jobSmallIcon, 0, y, 44, 0, 9, 7, g);
        }
    }

    /**
     * Returns the array itself, which is null when no image was loaded.
     */
    public final Cell[] getCells() {
        return this.slots;
    }

    public final void drawCell(Graphics g, Cell cell, int unused, int x, int y, int anchor, int width, int height, byte flags) {
        // Bit 0 of flags is passed as the second flip argument and bit 1 as the first, so flags 3
        // sets both and flags 0 sets neither.
        boolean flipSecond = (flags & 1) != 0 ? true : false;
        cell.draw(g, x, y, anchor, (flags & 2) != 0 ? true : false, flipSecond, ((byte) 0));
    }
}
