import javax.microedition.lcdui.Image;

/**
 * The shared tables the screen layouts (/data/ui/*.bin) refer to by index: colours, images and
 * the soft-key labels of icon widgets.
 */
public final class Palette
{
    /** Layout colours; a layout stores the index. */
    public static final int[] colors = {
        0xffffff, // 0 white
        0x000000, // 1 black
        0xffc700, // 2 gold (titles, numbers)
        0xf9df00, // 3 yellow (selected text)
        0x7a654a, // 4 frame brown
        0xffffff, // 5 title and selected text of option menus
        0x2b2825, // 6 title bar
        0x764e00, // 7 selection bar
        0xff0000, // 8 red
        0x00ff00, // 9 green
        0x888888, // 10 grey (marked items)
        0x0000ff, // 11 blue
        0x262321, // 12 dark field
        0x100976, // 13 dark blue
        0x2c2512, // 14 dark brown
        0xd4a700, // 15 dark gold
        0xa335ee, // 16 purple
        0xffffff  // 17 text of text boxes
    };

    /** Layout images: 0 the icon strip sprite elements cut from, the rest box corners and marks. */
    public static final Image[] images = {
        GameUiUtils.loadImage("/ui/faceImage.png"),
        GameUiUtils.loadImage("/ui/smallBoxTop.png"),
        GameUiUtils.loadImage("/ui/newTop.png"),
        GameUiUtils.loadImage("/ui/selectDown.png"),
        GameUiUtils.loadImage("/ui/coin.png")
    };

    /** Soft-key labels of icon widgets. */
    public static final String[] labels = {
        "OK", "Назад", "Меню", "Выбор", "Операция"
    };
}
