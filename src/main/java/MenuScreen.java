/*
 * Shows a table menu described by a DataBuffer. load reads the title, column headers, paging info,
 * soft-key labels and per-row cells, flags and optional submenu items, then fills the TableView
 * inside pageView. handleKey works in two states: in state 0 it browses the table and acts on the
 * selected row, and in state 1 it routes keys to an OptionMenu built from that row's items. Chosen
 * actions and page turns are written into the owner's outBuffer and sent on connId. They may also
 * switch the owner to MODE_SEND and clear its menuActive flag.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    
    int pageId;
    int cursor;
    
    ScreenManager pageView = new ScreenManager();
    String title;
    
    private byte state = (byte)0;
    boolean pagingEnabled;
    byte pageIndex;
    byte pageCount;
    /**
     * Holds the number of columns in each row; it sizes headers and cells and picks the layout
     * resource.
     */
    byte rowCount;
    String leftLabel = "OK";
    String rightLabel = "Назад";
    /**
     * Per-row bits for rows without submenu items. The left keys use bits 4 (clear menuActive), 2
     * (send) and 0 (switch to MODE_SEND), and the right key uses bits 5, 3 and 1 the same way.
     */
    byte[] rowFlags = null;
    String[][] rowItems = null;
    private int activeRow = 0;
    /**
     * Per-row, per-item flags for submenu choices: bit 4 clears menuActive, bit 2 sends and bit 1
     * switches the owner to MODE_SEND.
     */
    byte[][] rowActions = null;
    int[][] rowTargets = null;
    private String subLeftLabel = "OK";
    private String subRightLabel = "Назад";
    private OptionMenu submenu = null;
    int[] rowIds = null;
    int connId = 0;
    byte[] payload;
    private GameSession owner;
    Hashtable imageCache = new Hashtable();
    short[] rowIcons = null;

    public MenuScreen(GameSession owner) {
        this.owner = owner;
    }
                 
    public final void load(DataBuffer buffer) {
        this.title = buffer.readString();
        this.rowCount = buffer.readByte();
        String[] headers = new String[this.rowCount];
        for (byte col = (byte)0; col < this.rowCount; col++)
            headers[col] = buffer.readString();

        int headHeight = buffer.readInt();
        int headWidth = buffer.readInt();
        this.pagingEnabled = buffer.readBoolean();
        this.pageIndex = buffer.readByte();
        this.pageCount = buffer.readByte();
        String leftText = buffer.readString();
        // An empty label becomes null, so presses of that key do nothing on rows without submenu
        // items.
        this.leftLabel = leftText.equals("") ? null : leftText;
        String rightText = buffer.readString();
        this.rightLabel = rightText.equals("") ? null : rightText;
        this.connId = buffer.readShort();
        byte rowTotal = buffer.readByte();
        String[][] cells = new String[rowTotal][this.rowCount];
        this.rowFlags = new byte[rowTotal];
        // Each row keeps a one-element int array that is later passed to ListItem.setup as its
        // colors array.
        int[][] iconIds = new int[rowTotal][1];
        this.rowIds = new int[rowTotal];
        this.rowItems = new String[rowTotal][];
        this.rowTargets = new int[rowTotal][];
        this.rowActions = new byte[rowTotal][];
        String[] titles = new String[rowTotal];
        
        byte itemCount;
        for (byte row = (byte)0; row < rowTotal; row++) {
            for (byte col = (byte)0; col < this.rowCount; col++)
                cells[row][col] = buffer.readString();

            this.rowIds[row] = buffer.readInt();
            this.rowFlags[row] = buffer.readByte();
            iconIds[row][0] = buffer.readInt();
            titles[row] = buffer.readString();
            // A row with items opens a submenu instead of acting directly; each item carries its
            // text, a target id and a flags byte.
            if ((itemCount = buffer.readByte()) > 0) {
                this.rowItems[row] = new String[itemCount];
                this.rowTargets[row] = new int[itemCount];
                this.rowActions[row] = new byte[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    this.rowItems[row][i] = buffer.readString();
                    this.rowTargets[row][i] = buffer.readInt();
                    this.rowActions[row][i] = buffer.readByte();
                }
            } else {
                this.rowItems[row] = null;
                this.rowTargets[row] = null;
                this.rowActions[row] = null;
            }
        }
        boolean hasIcons;
        // Icon ids are read only when this flag is set; a value of -1 marks a row without an icon.
        if (hasIcons = buffer.readBoolean()) {
            this.rowIcons = new short[rowTotal];
            for (byte row = (byte)0; row < rowTotal; row++)
                if ((this.rowIcons[row] = buffer.readShort()) != -1)
                    this.imageCache.put("0", "image");

        }
        // The layout file is chosen by column count; e.g. three columns load commList3.bin.
        this.pageView.loadFromResource(new StringBuffer("/data/ui/commList").append(this.rowCount).append(".bin").toString());
        this.pageView.focusGroupA = (byte)2;
        TableView table;
        (table = (TableView)this.pageView.getObject(
            this.pageView.currentId)).setHeaders(headers, headHeight, headWidth);
        table.clearRows();
        this.pageView.switchTo((byte)0);
        for (int i = 0; i < cells.length; i++) {
            ListItem[] row = new ListItem[this.rowCount];
            for (int col = 0; col < this.rowCount; col++) {
                row[col] = new ListItem();
                // Only the first column gets the row's icon and the row title split into highlight
                // parts. The icon is looked up in imageCache with the icon id as a string, and the
                // lookup gives null when nothing is stored under that key; other columns get plain
                // text only.
                if (col == 0)
                    row[col].setup(hasIcons ? (Image)this.imageCache.get(String.valueOf(this.rowIcons[i])) : null, iconIds[i], new String[] {cells[i][col]}, titles[i].equals("") ? null : titles[i], 16711680, 65280, null, false);

                else
                    row[col].setup(null, iconIds[i], new String[] {cells[i][col]}, null, -1, -1, null, false);

            }

            table.addRow(row);
        }

        this.pageView.switchTo(table.id);
    }
    
    
    public final void handleKey(int key) {
        if (this.state == (byte)0) {
            // Input goes to pageView first, so selectedRow already reflects this key's movement.
            this.pageView.handleInput(key);
            TableView table;
            short selected = (table = (TableView)this.pageView.getObject((byte)0)).selectedRow;
            if (key == -6 || key == -5) {
                // Rows without items act directly from rowFlags; rows with items open their
                // submenu with either soft key.
                if (this.rowItems[selected] == null) {
                    if (this.leftLabel != null) {
                        byte flags;
                        if (((flags = this.rowFlags[selected]) >> 4 & 1) == 1)
                            this.owner.menuActive = false;

                        if ((flags >> 2 & 1) == 1)
                            sendAction(true, (flags & 1) == 1, this.rowIds[
                                selected], -1);

                    }
                } else {
                    this.state = (byte)1;
                    this.activeRow = selected;
                    this.submenu = new OptionMenu(this.rowItems[selected]);
                }
            } else if (key == -7) {
                if (this.rowItems[selected] == null) {
                    if (this.rightLabel != null) {
                        byte flags;
                        if (((flags = this.rowFlags[selected]) >> 5 & 1) == 1)
                            this.owner.menuActive = false;

                        if ((flags >> 3 & 1) == 1)
                            sendAction(false, (flags >> 1 & 1) == 1, this.rowIds[
                                selected], -1);

                    }
                } else {
                    this.state = (byte)1;
                    this.activeRow = selected;
                    this.submenu = new OptionMenu(this.rowItems[selected]);
                }
            }
            // Keys -3 and -4 turn pages only when paging is enabled and a page exists in that
            // direction; the method returns right after sending the request.
            if (this.pagingEnabled) {
                if (key == -3) {
                    if (this.pageIndex > 0) {
                        sendNavigation(true);
                        return;
                    }
                } else if (key == -4 && this.pageIndex < this.pageCount) {
                    sendNavigation(false);
                    return;
                }
            }
        } else if (this.state == (byte)1) {
            this.submenu.handleKey(key);
            byte action;
            // takeResult gives -1 while no choice is made and -2 to close the submenu and return
            // to the table. Any other value is the chosen item's index into rowActions and
            // rowTargets.
            if ((action = this.submenu.takeResult()) != -1)
                if (action == -2) {
                    this.state = (byte)0;
                } else {
                        byte flags;
                        if (((flags = this.rowActions[
                            this.activeRow][action]) >> 4 & 1) == 1)
                        this.owner.menuActive = false;

                    // Submenu choices always send flag byte 0, together with the row id and the
                    // chosen item's target.
                    if ((flags >> 2 & 1) == 1)
                        sendAction(false, (flags >> 1 & 1) == 1, this.rowIds[
                            this.activeRow], this.rowTargets[
                            this.activeRow][action]);

                }
            if (this.submenu != null)
                this.submenu.clearResult();

        }
    }
    
    
    public final void paint(Graphics graphics) {
        GameUiUtils.drawMessageScreen(this.title, graphics);
        // In state 1 the table is still drawn under the submenu, and the submenu's own labels
        // replace the soft keys.
        if (this.state == (byte)0) {
            this.pageView.drawAll(graphics);
            GameUiUtils.drawSoftKeys(this.leftLabel, this.rightLabel, graphics);
        } else if (this.state == (byte)1) {
            this.pageView.drawAll(graphics);
            this.submenu.paint(graphics);
            GameUiUtils.drawSoftKeys(this.subLeftLabel, this.subRightLabel, graphics);
        }
    }
    
    /**
     * Packet layout is the flag byte, the rowId int, the targetId int, one payload length byte,
     * then the payload; e.g. a left-key row action with a 2-byte payload writes 1, rowId, -1, 2
     * and the two bytes.
     */
    private boolean sendAction(boolean flag, boolean lockGame, int rowId, int targetId) {
        if (lockGame)
            this.owner.setPhase(GameSession.MODE_SEND);

        this.owner.outBuffer.rewind();
        if (flag)
            this.owner.outBuffer.writeByte((byte)1);
        else
            this.owner.outBuffer.writeByte((byte)0);

        this.owner.outBuffer.writeInt(rowId);
        this.owner.outBuffer.writeInt(targetId);
        this.owner.outBuffer.writeByte((byte)this.payload.length);
        for (byte index = (byte)0; index < this.payload.length; index++)
            this.owner.outBuffer.writeByte(this.payload[index]);

        return this.owner.connection.send(this.
            connId, this.owner.outBuffer.toByteArray());

    }

    /**
     * Page requests always switch the owner to MODE_SEND and clear menuActive. The packet is a
     * single byte: 2 for the previous page (pageDir true, from key -3) or 3 for the next.
     */
    private boolean sendNavigation(boolean pageDir) {
        this.owner.setPhase(
            GameSession.MODE_SEND);
        this.owner.menuActive = false;
        this.owner.outBuffer.rewind();
        if (pageDir)
            this.owner.outBuffer.writeByte((byte)2);
        else
            this.owner.outBuffer.writeByte((byte)3);

        return this.owner.connection.send(this.
            connId, this.owner.outBuffer.toByteArray());

    }
}
