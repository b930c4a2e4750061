/*
 * Shows a copper amount split into gold, silver and copper parts, or into another split chosen by
 * mode, next to small coin icons from a shared image strip. The constructor lays out with the
 * default mode 0. load then reads the real mode and colour and sets needsLayout, and the next
 * paint redoes the layout before drawing. updateLayout uses font widths to decide whether the
 * parts fit on one row or need two, and paint follows that choice. Keys reach ScreenManager only
 * while the widget has focus.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoneyDisplay extends Widget {

    /**
     * Read by load. 0 shows gold, silver and copper each with an icon, and 1 shows text lines with
     * unit names. 2 and 3 show total silver plus copper and differ only in icon cells. 4 shows the
     * raw amount with one icon.
     */
    byte mode;
    /**
     * Index into Palette.colors, used for all text this widget draws.
     */
    private byte colorIndex;
    // Stored in copper: 100 copper make a silver, 100 silver make a gold
    long amount;
    /**
     * Set by load so that the next paint recomputes the layout with the loaded mode.
     */
    boolean needsLayout;
    /**
     * Filled and drawn only in mode 1. It holds one line, or two when the full text does not fit.
     */
    private String[] lines = new String[1];
    /**
     * 1 draws all parts on one row, and 2 moves the parts after the first onto a second row. Mode
     * 1 and unknown modes leave it unchanged.
     */
    private byte layoutType;
    /**
     * Strip of 12 by 12 icon cells read at x offsets 0, 12 and 24 (mode 0), 36 and 48 (mode 2), 60
     * and 72 (mode 3), and 84 (mode 4).
     */
    private Image coinIcons;

    public MoneyDisplay(ScreenManager manager) {
        super(manager);
        type = 6;
        GameConfig.loadCoinIcon(true);
        coinIcons = GameConfig.coinIcon;
        updateLayout();
    }

    /**
     * Compares the width of the digit text plus 12 px per icon against width minus 2. Mode 0 adds
     * 36 for three icons, and modes 2 and 3 add 24 for two. Width is read at call time, so the
     * layout deferred to paint uses the size loaded by load.
     */
    private void updateLayout() {
        switch (mode) {
            case 0:
                if (GameConfig.defaultFont.stringWidth(
                        new StringBuffer(String.valueOf(getGoldText())).append(getSilverText()).append(getCopperText()).toString()) + 36 >= width - 2) {
                    layoutType = 2;
                } else {
                    layoutType = 1;
                }
                break;

            case 1:
                if (GameConfig.defaultFont.stringWidth(
                        new StringBuffer(String.valueOf(getGoldText())).append("Золото").append(getSilverText()).append("Серебро").append(getCopperText()).append("Медные").toString()) < width - 2) {
                    lines = GameUiUtils.setOrAppend(lines, 0, new StringBuffer(String.valueOf(getGoldText())).append("Золото").append(getSilverText()).append("Серебро").append(getCopperText()).append("Медные").toString());
                } else {
                    lines = GameUiUtils.setOrAppend(lines, 0, new StringBuffer(String.valueOf(getGoldText())).append("Золото").toString());
                    lines = GameUiUtils.setOrAppend(lines, 1, new StringBuffer(String.valueOf(getSilverText())).append("Серебро").append(getCopperText()).append("Медные").toString());
                }
                break;

            case 2:
                if (GameConfig.defaultFont.stringWidth(
                        new StringBuffer(String.valueOf(getTotalSilverText())).append(getCopperText()).toString()) + 24 >= width - 2) {
                    layoutType = 2;
                } else {
                    layoutType = 1;
                }
                break;

            case 3:
                if (GameConfig.defaultFont.stringWidth(
                        new StringBuffer(String.valueOf(getTotalSilverText())).append(getCopperText()).toString()) + 24 >= width - 2) {
                    layoutType = 2;
                } else {
                    layoutType = 1;
                }
                break;

            case 4:
                layoutType = 1;
                break;
        }
    }

    /**
     * Reads mode, colorIndex and one ignored byte after the base fields. An IOException is
     * printed, leaves the later fields as they were and skips setting needsLayout.
     */
    @Override
    public final void load(DataInputStream data) {
        try {
            super.load(data);
            mode = data.readByte();
            colorIndex = data.readByte();
            data.readByte();
            needsLayout = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gold is amount / 10000, so 1234567 copper gives 123.
     */
    private String getGoldText() {
        return Long.toString(amount / 10000L);
    }

    /**
     * Silver is the remainder below one gold divided by 100: 1234567 % 10000 = 4567, and 4567 /
     * 100 = 45.
     */
    private String getSilverText() {
        return Long.toString(amount % 10000L / 100L);
    }

    /**
     * Copper is the last two digits: 1234567 % 100 = 67.
     */
    private String getCopperText() {
        return Long.toString(amount % 100L);
    }

    /**
     * Gold folded into silver, used by modes 2 and 3: 1234567 / 100 = 12345.
     */
    private String getTotalSilverText() {
        return Long.toString(amount / 100L);
    }

    /**
     * offset is the screen's scroll offset and moves the widget up. Each part draws its text,
     * advances x by the text width, draws a 12 px icon 3 px lower, then advances x by 12 more.
     */
    @Override
    public final void paint(Graphics g, short offset) {
        if (needsLayout) {
            updateLayout();
            needsLayout = false;
        }
        int x = this.x;
        int y = this.y - offset;
        switch (mode) {
            case 0:
                if (layoutType == 1) {
                    GameUiUtils.drawTextWithShadow(getGoldText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getGoldText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 0, 0, 12, 12, g);
                    x = x + 12;
                    GameUiUtils.drawTextWithShadow(getSilverText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getSilverText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 12, 0, 12, 12, g);
                    x = x + 12;
                    GameUiUtils.drawTextWithShadow(getCopperText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getCopperText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 24, 0, 12, 12, g);
                } else {
                    GameUiUtils.drawTextWithShadow(getGoldText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getGoldText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 0, 0, 12, 12, g);
                    // Layout 2: gold stays alone on the first row, and the rest restarts at x
                    // one font height lower.
                    y += GameConfig.fontHeight;
                    x = this.x;
                    GameUiUtils.drawTextWithShadow(getSilverText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getSilverText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 12, 0, 12, 12, g);
                    x = x + 12;
                    GameUiUtils.drawTextWithShadow(getCopperText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getCopperText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 24, 0, 12, 12, g);
                }
                break;

            case 1:
                // Each stored line is drawn one font height below the previous one.
                for (int idx = 0; idx < lines.length; ++idx) {
                    int lineY = y + idx * GameConfig.fontHeight;
                    GameUiUtils.drawTextWithShadow(lines[idx], x, lineY, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                }
                break;

            case 2:
                if (layoutType == 1) {
                    GameUiUtils.drawTextWithShadow(getTotalSilverText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getTotalSilverText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 36, 0, 12, 12, g);
                    x = x + 12;
                    GameUiUtils.drawTextWithShadow(getCopperText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getCopperText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 48, 0, 12, 12, g);
                } else {
                    GameUiUtils.drawTextWithShadow(getTotalSilverText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getTotalSilverText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 36, 0, 12, 12, g);
                    y += GameConfig.fontHeight;
                    x = this.x;
                    GameUiUtils.drawTextWithShadow(getCopperText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getCopperText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 48, 0, 12, 12, g);
                }
                break;

            case 3:
                if (layoutType == 1) {
                    GameUiUtils.drawTextWithShadow(getTotalSilverText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getTotalSilverText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 60, 0, 12, 12, g);
                    x = x + 12;
                    GameUiUtils.drawTextWithShadow(getCopperText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getCopperText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 72, 0, 12, 12, g);
                } else {
                    GameUiUtils.drawTextWithShadow(getTotalSilverText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getTotalSilverText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 60, 0, 12, 12, g);
                    y += GameConfig.fontHeight;
                    x = this.x;
                    GameUiUtils.drawTextWithShadow(getCopperText(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                    x = x + GameConfig.defaultFont.stringWidth(getCopperText());
                    GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 72, 0, 12, 12, g);
                }
                break;

            case 4:
                // No unit split: the whole copper amount, such as 1234567, is followed by the icon
                // at offset 84.
                GameUiUtils.drawTextWithShadow(new StringBuffer(String.valueOf(amount)).toString(), x, y, GameConfig.anchor, -1, Palette.colors[colorIndex], g);
                x = x + GameConfig.defaultFont.stringWidth(new StringBuffer(String.valueOf(amount)).toString());
                GameUiUtils.drawImageClipped(coinIcons, x, y + 3, 84, 0, 12, 12, g);
                break;
        }
    }

    /**
     * Forwards the key to the manager only while focused, so the manager can move focus along this
     * widget's neighbour ids.
     */
    @Override
    public final void handleKey(int command) {
        if (enabled) {
            manager.selectWithCommand(id, command);
        }
    }

    /**
     * Drops this widget's references to its lines and icon. ScreenManager.disposeAll calls this
     * for every widget before it clears its table.
     */
    @Override
    public final void dispose() {
        lines = null;
        coinIcons = null;
    }

    /**
     * Focus is stored in enabled, which gates handleKey.
     */
    @Override
    public final void setFocused(boolean selected) {
        enabled = selected;
    }
}
