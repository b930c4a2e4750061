/*
 * Draws one row of a list on a 176-pixel-wide screen: an optional highlight bar, a read or unread
 * icon, an optional badge, the title cut to seven characters, and a right-aligned count. The
 * static block cuts the four 8x8 icons once from a single shared sheet, and every row uses them.
 * Callers set the package-visible fields and then call paint. paint picks the icon and text colour
 * from those fields on each call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemRow {
    private int bgColor;
    private int rowWidth;
    int selected;
    /**
     * A status of 4 selects the highlight text colour and 5 selects the error colour; any other
     * value, including the default -1, gives the normal colour.
     */
    int status;
    String titleText;
    String countText;
    boolean showBadge;
    boolean unread;
    private Image badgeImage;
    private Image statusIcon;
    static Image badgeIcon;
    private static Image unreadIcon;
    private static Image readIcon;
    static Image icon3;
    private int textColor;
    private static int highlightColor;
    private static int errorColor;
    private static int normalColor;

    static {
        Image icons;
        // Cuts the sheet's top strip into four 8x8 tiles at x = 0, 8, 16 and 24, so the sheet must
        // be at least 32 by 8 pixels or createImage throws.
        unreadIcon = Image.createImage(icons = GameUiUtils.loadImage("/ui/email_icon.png"), 0, 0, 8, 8, 0);
        readIcon = Image.createImage(icons, 8, 0, 8, 8, 0);
        badgeIcon = Image.createImage(icons, 16, 0, 8, 8, 0);
        icon3 = Image.createImage(icons, 24, 0, 8, 8, 0);
        highlightColor = 16776960;
        errorColor = -1;
        normalColor = 16777215;
    }

    ItemRow() {
        // The highlight bar colour, 0x764E00 in hex. The row width matches the 176-pixel
        // full-screen clip that paint restores.
        this.bgColor = 7753216;
        this.rowWidth = 176;
        this.selected = 0;
        this.status = -1;
        this.titleText = "[Департамент] Нет информации";
        this.countText = "00/00";
        this.showBadge = true;
        this.unread = false;
        this.textColor = 0;
    }

    /**
     * The icons and the count are placed from rowWidth and never from x, so they sit at fixed
     * screen columns whatever x is. Only the highlight bar and the title move with x.
     */
    final void paint(Graphics graphics, int x, int y, boolean highlight) {
        if (highlight) {
            graphics.setColor(this.bgColor);
            // The bar is inset 5 pixels on each side (x + 5, width 166) and is one font line tall.
            graphics.fillRect(x + 5, y, this.rowWidth - 10, GameConfig.fontHeight);
        }
        int rowY = y;
        int rowX = x;
        final Graphics canvas = graphics;
        final ItemRow item = this;
        if (item.unread) {
            item.statusIcon = ItemRow.unreadIcon;
        } else {
            item.statusIcon = ItemRow.readIcon;
        }
        // With the 8-pixel icons, the left edge is 176 - 8 - 7 = 161.
        canvas.drawImage(item.statusIcon, item.rowWidth - item.statusIcon.getWidth() - 7, rowY, 0);
        if (item.showBadge) {
            item.badgeImage = ItemRow.badgeIcon;
            // The badge is anchored by its top-right corner at x = 174, 5 pixels below the row
            // top.
            canvas.drawImage(item.badgeImage, item.rowWidth - 2, rowY + 5, GameConfig.anchorTopRight);
        }
        if (item.status == 4) {
            item.textColor = ItemRow.highlightColor;
        } else if (item.status == 5) {
            item.textColor = ItemRow.errorColor;
        } else {
            item.textColor = ItemRow.normalColor;
        }
        // Clips the title to a 158x23 box. The next drawing resets the clip to the full 176x220
        // screen so the count and later drawing are not cut off.
        canvas.setClip(rowX, rowY, 158, 23);
        // Long titles keep their first seven characters plus "..". A 10-character title becomes 9
        // characters; a title of exactly 7 is drawn whole.
        if (item.titleText.length() > 7) {
            GameUiUtils.drawTextWithShadow(new StringBuffer(String.valueOf(item.titleText.substring(0, 7))).append("..").toString(), rowX + 3, rowY, 0, -1, item.textColor, canvas);
        } else {
            GameUiUtils.drawTextWithShadow(item.titleText, rowX + 3, rowY, 0, -1, item.textColor, canvas);
        }
        canvas.setClip(0, 0, 176, 220);
        // The count's right edge is 3 pixels left of the status icon: 176 - 8 - 10 = 158.
        GameUiUtils.drawTextWithShadow(item.countText, item.rowWidth - item.statusIcon.getWidth() - 10, rowY, GameConfig.anchorTopRight, -1, item.textColor, canvas);
    }
}
