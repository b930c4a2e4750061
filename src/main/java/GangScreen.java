/*
 * Runs the client's band screens: a paged member list with action menus, a band info panel with a
 * scrolling notice and member skill rows, two skill-tree screens for upgrading and learning band
 * skills, and a create-band form. The key handlers change screenState, subState or createCursor
 * and send requests through host.outBuffer and host.connection, each tagged with a message number.
 * The on*Response methods read the replies from host.reader in a fixed field order, then update
 * this object's fields, host.player's band fields and the members vector, and redraw the member
 * table when it is showing. The draw methods only read that shared state. Most request and reply
 * paths first set the session phase through beginRequest.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GangScreen
{

    /**
     * Owning session; supplies player state, the shared outBuffer, the reply reader, the
     * connection and the confirm and error dialogs used throughout.
     */
    public GameSession host;
    /**
     * Cached from host.display when this object is built, so if host.display is replaced later
     * this field still points at the old object.
     */
    private GameScreen2 view;
    /**
     * Source of bandData.skills, looked up by selectedSkillId; resetState sets it to null, and the
     * skill screens draw nothing while it or skillMap is null.
     */
    public BandData bandData;
    /**
     * Top of the create form; drawCreate starts its first input row 10 pixels below it.
     */
    private short startY;
    public String bandName;
    public String bandSymbol;
    /**
     * Band level as last read from the server; the skill-detail patch compares it with a skill's
     * required band level, and drawUpdate derives the tree cap from it.
     */
    public int rankLevel;
    public int funds;
    public short memberCount;
    public int upkeep;
    public String noticeText;
    /**
     * One String[11] per member of the current page, filled by onMemberListResponse: 0 id, 1 name,
     * 2 grade, 3 class index, 4 and 5 text, 6 rank index, 7 number, 8 flag, 9 hours text, 10
     * online byte.
     */
    public Vector members;
    /**
     * Zero-based page number, sent to the server as a byte with message 99 and shown as pageIndex
     * + 1.
     */
    private int pageIndex;
    /**
     * Highest valid zero-based page index as sent by the server; changePage stops there and
     * drawMembers shows pageCount + 1 as the total.
     */
    private int pageCount;
    /**
     * Rows of five strings filled by loadSkills (id, name, level, a short value, cost). Its row
     * count decides how many extra rows buildInfoRows appends after the fixed label rows.
     */
    public String memberData[][];
    /**
     * CellData per loaded entry, keyed by the decimal string of its id; a skill counts as learned
     * for the upgrade path only when its id is present here.
     */
    private Hashtable skillMap;
    /**
     * Last failure text from the learn or upgrade replies; resetState empties it.
     */
    private String trainError;
    /**
     * Last failure text from onUpdateResponse; requestUpdate empties it before each send.
     */
    private String updateError;
    /**
     * Static and rebuilt by every buildInfoRows call. Its length (seven) is the offset where
     * member rows start in infoRows, which the '0' key and the drawInfo cursor both rely on.
     */
    public static String infoTable[][];
    /**
     * Nine entries for the member action menu. handleKey marks entries 0 and 5 with state 5 for
     * players whose rank fails isOfficerRank and acts on choices 0 to 7.
     */
    private String ownerMenuItems[] = {
        "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c Bangzhong", "\u0427\u0430\u0441\u0442\u043d\u044b\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f", "\u041f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435 \u043a\u043e\u043c\u0430\u043d\u0434\u044b", "Bangzhong \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438", "Gang \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438", "\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 Bangzhong", "\u0418\u0437 \u0431\u0430\u043d\u0434\u044b", "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432 \u0434\u0440\u0443\u0437\u044c\u044f", "Blacklist"
    };
    /**
     * Five entries for the management menu opened from owner choice 5; handleKey's screenState 4
     * branch acts on choices 0 to 4.
     */
    private String officerMenuItems[] = {
        "Gang Wars \u0412\u044b\u0431\u0440\u0430\u0442\u044c", "Bangzhong \u043f\u043e\u043e\u0449\u0440\u0435\u043d\u0438\u044f", "Bangzhong \u043f\u043e\u043d\u0438\u0436\u0435\u043d\u0438\u0435", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c Bangzhong", "Tuiweirangxian"
    };
    // 0 member list, 1 member menu, 3 member details, 4 management menu, 5 gang info
    private int screenState;
    /**
     * Last result taken from the owner menu: -1 means nothing chosen yet and -2 means the menu was
     * cancelled.
     */
    private short choiceCode;
    /**
     * Last result taken from the management menu, with the same -1 and -2 meanings as choiceCode.
     */
    private short bandChoice;
    /**
     * Index into members for the current page; page changes reset it to 0 because the previous
     * index may not exist on the new page.
     */
    public int selectedRow;
    /**
     * Cursor row in the info panel's infoRows; a value of infoTable.length or more points at a
     * member skill row.
     */
    public int skillRow;
    /**
     * Combined label and member rows built on every drawInfo paint; handleKey sets it to null when
     * leaving the info panel.
     */
    public String infoRows[][];
    /**
     * First notice line shown in the info panel; drawInfo shows this line and the one after it.
     */
    public int messagePage;
    /**
     * Notice text wrapped by drawInfo; it stays null until a notice has been drawn, and until then
     * up and down do nothing in the info panel.
     */
    public String wrappedLines[];
    /**
     * Y position of the status line drawn under both skill trees.
     */
    private short statusY;
    /**
     * 0 shows the two-item building menu, 1 shows the skill tree for learning.
     */
    private int subState;
    /**
     * Cursor in the two-item building menu; up and down wrap around between 0 and 1.
     */
    private int subIndex;
    /**
     * Key into skillMap and bandData.skills. requestLearn, requestSkillUpgrade and applySkillKey
     * parse it as a number, so it has to hold digits when those run.
     */
    public String selectedSkillId;
    /**
     * Node for selectedSkillId; its slots array gives the neighbour ids used for navigation, with
     * -1 meaning no neighbour.
     */
    public SkillNode selectedSkill;
    /**
     * Band name typed through chat input mode 13; the create request is sent only when this and
     * codeInput are both non-empty.
     */
    public String nameInput;
    public String codeInput;
    /**
     * 0 selects the name row and 1 the code row of the create form; it does not wrap.
     */
    private int createCursor;
    /**
     * Id read by onInfoResponse and written back by answerInvite.
     */
    public int requestId;
    /**
     * Number read by onInfoResponse and written back by answerInvite after requestId.
     */
    private int requestRank;
    public String requestText;
    public String requestExtra;

    /**
     * Sets the starting values; note that rankLevel starts at 1 here while resetState sets it to
     * 0. host.display must already exist because view is taken from it.
     */
    public GangScreen(GameSession gameHost)
    {
        startY = 25;
        bandName = "";
        bandSymbol = "";
        rankLevel = 1;
        memberCount = 0;
        upkeep = 0;
        members = new Vector();
        pageIndex = 0;
        pageCount = 0;
        trainError = "";
        updateError = "";
        screenState = 0;
        choiceCode = 0;
        bandChoice = 0;
        selectedRow = 0;
        statusY = 165;
        subState = 0;
        subIndex = 0;
        selectedSkill = null;
        nameInput = "";
        codeInput = "";
        createCursor = 0;
        host = gameHost;
        view = gameHost.display;
    }

    /**
     * Called when leaving either skill screen. It drops the loaded band data, member rows and
     * skill map and clears host.attributes; bandSymbol, noticeText and members are left unchanged.
     */
    private void resetState()
    {
        bandName = "";
        rankLevel = 0;
        memberCount = 0;
        funds = 0;
        upkeep = 0;
        trainError = "";
        updateError = "";
        memberData = null;
        host.attributes.clear();
        bandData = null;
        skillMap = null;
        selectedSkillId = "";
        selectedSkill = null;
    }

    /**
     * Rebuilds the static infoTable from the current fields, then appends one row per memberData
     * entry. With three entries the result has 10 rows, and rows 7 to 9 map to memberData 0 to 2,
     * which is the same offset the '0' key subtracts.
     */
    private String[][] buildInfoRows()
    {
        infoTable = (new String[][] {
            new String[] {
                "\u0418\u043c\u044f Gang", bandName
            }, new String[] {
                "Gang \u0441\u0438\u043c\u0432\u043e\u043b\u0430", bandSymbol
            }, new String[] {
                "Gang \u0438\u0435\u0440\u0430\u0440\u0445\u0438\u044f", (new StringBuffer(String.valueOf(String.valueOf(rankLevel)))).append("\u041a\u043b\u0430\u0441\u0441").toString()
            }, new String[] {
                "\u0427\u043b\u0435\u043d\u044b \u0431\u0430\u043d\u0434\u044b", (new StringBuffer(String.valueOf(String.valueOf(memberCount)))).append("\u041b\u044e\u0434\u0438").toString()
            }, new String[] {
                "Gang \u0441\u0440\u0435\u0434\u0441\u0442\u0432\u0430", String.valueOf(funds)
            }, new String[] {
                "\u0417\u0430\u0442\u0440\u0430\u0442\u044b \u0442\u0435\u0445\u043e\u0431\u0441\u043b\u0443\u0436\u0438\u0432\u0430\u043d\u0438\u044f", String.valueOf(upkeep)
            }, new String[] {
                "\u041d\u0430\u0432\u044b\u043a\u0438 ---- ---- \u0431\u0430\u043d\u0434\u0430", ""
            }
        });
        // Null means memberData was never loaded or was cleared, so only the seven label rows are
        // returned.
        String as[][] = buildMemberRows();
        if(as == null)
            return infoTable;
        // Only the row references are copied into the new array, so the first seven rows share
        // their arrays with infoTable.
        String as1[][] = new String[infoTable.length + as.length][2];
        System.arraycopy(infoTable, 0, as1, 0, infoTable.length);
        System.arraycopy(as, 0, as1, infoTable.length, as.length);
        return as1;
    }

    /**
     * Parses column 0 of a memberData row; i must be below memberData.length. The value parses
     * because loadSkills writes it with String.valueOf.
     */
    public final int getMemberId(int i)
    {
        return Integer.parseInt(memberData[i][0]);
    }

    /**
     * Column 2 of a memberData row, written by loadSkills from a short.
     */
    public final int getMemberLevel(int i)
    {
        return Integer.parseInt(memberData[i][2]);
    }

    /**
     * Column 4 of a memberData row; drawInfo, the '0' key and pushSkillLevels all send or show
     * this value.
     */
    public final int getMemberCost(int i)
    {
        return Integer.parseInt(memberData[i][4]);
    }

    /**
     * Produces name and level pairs for the info panel, for example level 12 becomes "Lv.12"; it
     * returns null when nothing is loaded.
     */
    private String[][] buildMemberRows()
    {
        if(memberData == null)
            return null;
        String as[][] = new String[memberData.length][2];
        for(int i = 0; i < as.length; i++)
        {
            as[i][0] = memberData[i][1];
            as[i][1] = (new StringBuffer("Lv.")).append(getMemberLevel(i)).toString();
        }

        return as;
    }

    /**
     * True for ranks 0 and 1 and false for 2 or higher and for -1. The removal check elsewhere
     * treats smaller rank numbers as more senior.
     */
    private static boolean isOfficerRank(int i)
    {
        return i != -1 && i < 2;
    }

    /**
     * Returns null only when the list is empty; otherwise i must be a valid index or elementAt
     * throws. Most callers dereference the result directly, so they depend on a non-empty list.
     */
    private String[] getMember(int i)
    {
        if(isMemberListEmpty())
            return null;
        return (String[])members.elementAt(i);
    }

    /**
     * Column 6 is used as an index into GameText.rankNames; the promote and demote replies move it
     * by one.
     */
    private String getMemberDebt(int i)
    {
        int j = Integer.parseInt(getMember(i)[6]);
        return GameText.rankNames[j];
    }

    /**
     * A value of 1 in column 8 selects the second text and any other value selects the first.
     */
    private String getMemberFlag(int i)
    {
        int j = Integer.parseInt(getMember(i)[8]);
        return j != 1 ? "\u041d\u0435\u0442" : "\u0411\u044b\u0442\u044c";
    }

    private boolean isMemberListEmpty()
    {
        return members == null || members.isEmpty();
    }

    /**
     * Records the new band's id, name and symbol on host.player and resets the local level to 1
     * and funds to 0; onCreateResponse calls it after a successful create.
     */
    public final void setBandInfo(int i, int j, int k, String s, String s1, int 
            l)
    {
        rankLevel = 1;
        funds = 0;
        host.player.bandId = i;
        host.player.bandName = s;
        host.player.bandSymbol = s1;
        host.player.bandLevel = 0;
    }

    /**
     * Marks the player as bandless by setting bandId to -1, empties the member list and switches
     * to screen 10. bandRank is left as it was.
     */
    private void clearBand()
    {
        rankLevel = 0;
        funds = 0;
        host.player.bandId = -1;
        host.player.bandName = "";
        host.player.bandSymbol = "";
        host.player.bandLevel = 0;
        members.removeAllElements();
        host.switchScreen((byte)10);
    }

    /**
     * Four display columns per member: name, rank name, flag text and a grade label, for example
     * grade 15 gives "(15Grade)". onMemberListResponse appends column 3 to column 0 for the first
     * table cell.
     */
    public final String[][] buildMemberTable()
    {
        if(isMemberListEmpty())
            return null;
        String as[][] = new String[members.size()][4];
        for(int i = 0; i < as.length; i++)
        {
            as[i][0] = getMember(i)[1];
            as[i][1] = getMemberDebt(i);
            as[i][2] = getMemberFlag(i);
            as[i][3] = (new StringBuffer("(")).append(getMember(i)[2]).append("Grade)").toString();
        }

        return as;
    }

    /**
     * Forwards to view.changeScreen and always passes true, whatever flag holds.
     */
    private void showScreen(byte byte0, boolean flag)
    {
        view.changeScreen(byte0, true);
    }

    /**
     * Dispatches on screenState: 0 member list, 1 owner menu, 3 member details, 4 management menu,
     * 5 band info panel. Each branch returns, so one key is handled by exactly one state.
     */
    public final void handleKey(int i)
    {
        if(screenState == 0)
        {
            if(view.screen == null)
                return;
            // The table sees the key before the switch below, so it can move its own highlight in
            // step with selectedRow.
            view.screen.handleInput(i);
            switch(i)
            {
            // Back closes the table and resets selection and page so the next visit starts at page
            // one.
            case -7:
                selectedRow = 0;
                pageIndex = 0;
                view.screen.disposeAll();
                view.screen = null;
                showScreen((byte)10, true);
                return;

            case -6:
            // The menu opens only when there are members. A fresh OptionMenu is built on every
            // open, so the item states below are set again each time.
            case -5:
                if(!isMemberListEmpty())
                {
                    screenState = 1;
                    view.menu = new OptionMenu(ownerMenuItems);
                    OptionMenu optionmenu = view.menu;
                    byte itemStates[] = new byte[ownerMenuItems.length];
                    for(int j = 0; j < itemStates.length; j++)
                        itemStates[j] = 0;

                    // Non-officers get the add entry and the management entry set to state 5; the
                    // same rank test guards both choices again when they are picked.
                    if(!isOfficerRank(host.player.bandRank))
                    {
                        itemStates[0] = 5;
                        itemStates[5] = 5;
                    }
                    optionmenu.setItemStates(itemStates);
                }
                return;

            case -4:
                changePage(1);
                return;

            case -3:
                changePage(0);
                return;

            case -2:
                // The limit is members.size() - 1; with 5 members the row stops at 4, and with an
                // empty list the limit is -1 so the row never moves.
                if(selectedRow < (isMemberListEmpty() ? 0 : members.size()) - 1)
                    selectedRow++;
                return;

            case -1:
                if(selectedRow > 0)
                    selectedRow--;
                return;

            default:
                return;
            }
        }
        if(screenState == 1)
        {
            if(view.menu == null)
                return;
            view.menu.handleKey(i);
            // takeResult returns -1 until an item is chosen and -2 on cancel; any other value is
            // the chosen index.
            choiceCode = view.menu.takeResult();
            if(choiceCode != -1)
            {
                if(choiceCode == -2)
                {
                    choiceCode = 0;
                    screenState = 0;
                } else
                {
                    if(isMemberListEmpty())
                        return;
                    switch(choiceCode)
                    {
                    default:
                        break;

                    case 0:
                        // Opens chat input mode 12 for officers; everyone else gets the error
                        // text.
                        if(isOfficerRank(host.player.bandRank) && choiceCode == 0)
                            view.openChat(12, false, null, 0);
                        else
                            host.showError("\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f");
                        break;

                    case 1:
                        // Private chat (mode 2) with the selected member, refused when the name
                        // equals the player's own character name.
                        String chatName = getMember(selectedRow)[1];
                        if(host.player.charName.equals(chatName))
                            host.showError("\u041d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0438 \u0441\u0432\u043e\u0439 \u0441\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u0447\u0430\u0442!");
                        else
                            view.openChat(2, false, chatName, 2);
                        break;

                    case 2:
                        // The name is taken from host.gangScreen's member list, not from this
                        // screen's members vector.
                        String inviteName = host.gangScreen.getMember(selectedRow)[1];
                        if(host.player.charName.equals(inviteName))
                            host.showError("\u041d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u044c \u0441\u0432\u043e\u044e \u0441\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443!");
                        else
                            host.inviteToTeam(inviteName);
                        break;

                    case 3:
                        // Switches to the details overlay that drawMemberDetails paints; only the
                        // back key leaves it.
                        screenState = 3;
                        break;

                    case 4:
                        // Sends message 252 and moves to the info panel immediately; the panel
                        // fills in when onBandInfo reads the reply.
                        requestBandInfo();
                        screenState = 5;
                        break;

                    case 5:
                        if(isOfficerRank(host.player.bandRank))
                        {
                            // The management menu replaces the owner menu in view.menu; cancelling
                            // it builds a new owner menu.
                            view.menu = new OptionMenu(officerMenuItems);
                            screenState = 4;
                        } else
                        {
                            host.showError("\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f");
                        }
                        break;

                    case 6:
                        // Confirm id 105 is the same number requestExit sends.
                        host.showConfirm("\u0412\u044b \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0432\u044b\u0439\u0442\u0438?", 105);
                        break;

                    case 7:
                        choiceCode = 0;
                        screenState = 0;
                        break;
                    }
                }
            }
            // Clearing the result after every key stops a chosen item from being handled again on
            // the next key.
            view.menu.clearResult();
            return;
        }
        if(screenState == 3)
        {
            switch(i)
            {
            default:
                break;

            case -7:
                screenState = 1;
                break;
            }
            return;
        }
        if(screenState == 4)
        {
            // Management menu results; each branch uses the selected member's id from column 0.
            view.menu.handleKey(i);
            bandChoice = view.menu.takeResult();
            if(bandChoice != -1)
            {
                if(bandChoice == -2)
                {
                    bandChoice = 0;
                    screenState = 1;
                    view.menu = new OptionMenu(ownerMenuItems);
                } else
                {
                    String as1[] = getMember(selectedRow);
                    switch(bandChoice)
                    {
                    case 0:
                        // Choices 0 to 2 send only the member id, with messages 296, 100 and 101
                        // in that order.
                        int k1 = Integer.parseInt(getMember(selectedRow)[0]);
                        beginRequest(GameSession.MODE_SEND);
                        host.outBuffer.rewind();
                        host.outBuffer.writeInt(k1);
                        host.connection.send(296, host.outBuffer.toByteArray());
                        break;

                    case 1:
                        int l1 = Integer.parseInt(getMember(selectedRow)[0]);
                        beginRequest(GameSession.MODE_SEND);
                        host.outBuffer.rewind();
                        host.outBuffer.writeInt(l1);
                        host.connection.send(100, host.outBuffer.toByteArray());
                        break;

                    case 2:
                        int i2 = Integer.parseInt(getMember(selectedRow)[0]);
                        beginRequest(GameSession.MODE_SEND);
                        host.outBuffer.rewind();
                        host.outBuffer.writeInt(i2);
                        host.connection.send(101, host.outBuffer.toByteArray());
                        break;

                    case 3:
                        // Removal is offered only when the player's rank number is smaller than
                        // the target's. With own rank 0 and target 2 a confirm with id 102
                        // appears; with own 1 and target 1 the error is shown.
                        int j1 = Integer.parseInt(as1[6]);
                        if(host.player.bandRank >= j1)
                            host.showError("\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f");
                        else
                            host.showConfirm("\u0412\u044b \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c?", 102);
                        break;

                    case 4:
                        // Handing over is allowed only at rank 0 and not to oneself, which is
                        // checked by comparing playerId with the member's id string. The confirm
                        // id 276 is the same number sendTransferLeader sends.
                        if(host.player.bandRank > 0)
                        {
                            host.showError("\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f");
                        } else
                        if(host.player.playerId.equals(as1[0]))
                        {
                            host.showError("\u0421\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0445 \u043d\u0443\u0436\u0434, \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c");
                        } else
                        {
                            host.showConfirm((new StringBuffer("\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e\u0431\u044b \u043e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u044c \u043c\u0435\u0441\u0442\u043e \u0434\u043b\u044f \u3010")).append(as1[1]).append("\u3011 \u0414\u0435\u043b\u0430\u0442\u044c?").toString(), 276);
                        }
                        break;

                    case 5:
                        bandChoice = 0;
                        screenState = 1;
                        view.menu = new OptionMenu(ownerMenuItems);
                        break;
                    }
                }
            }
            view.menu.clearResult();
            return;
        }
        if(screenState == 5)
        {
            // While the detail overlay is open it takes every key: back closes it, and up and down
            // move the shared static detailScroll within detailLines.
            if(host.detailShown)
            {
                switch(i)
                {
                default:
                    break;

                case -7:
                    GameScreen2.detailScroll = 0;
                    host.detailShown = false;
                    break;

                case -2:
                    if(GameScreen2.detailScroll < host.detailLines.size() - 1)
                        GameScreen2.detailScroll++;
                    break;

                case -1:
                    if(GameScreen2.detailScroll > 0)
                        GameScreen2.detailScroll--;
                    break;
                }
                return;
            }
            switch(i)
            {
            default:
                break;

            // Leaving the panel resets the row cursor and drops infoRows, so the next drawInfo
            // rebuilds it.
            case -7:
                skillRow = 0;
                screenState = 1;
                infoRows = null;
                return;

            case -6:
            case -5:
                // When pendingAction is 47 the edit key does nothing, matching drawInfo, which
                // then hides the left soft-key label.
                if(host.display.pendingAction != 47)
                {
                    if(isOfficerRank(host.player.bandRank))
                    {
                        view.openChat(10, false, null, 0);
                        return;
                    }
                    host.showError("\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f");
                }
                break;

            // Down moves through the table rows first and scrolls the notice only once the last
            // row is reached. With 10 rows and 5 notice lines, pressing down on row 9 raises
            // messagePage up to 4.
            case -2:
                if(wrappedLines != null)
                {
                    if(skillRow < infoRows.length - 1)
                        skillRow++;
                    else
                    if(messagePage < wrappedLines.length - 1)
                        messagePage++;
                }
                break;

            // Up undoes in reverse order: the notice scrolls back to its top before the row cursor
            // moves up.
            case -1:
                if(wrappedLines != null)
                {
                    if(messagePage > 0)
                        messagePage--;
                    else
                    if(skillRow > 0)
                        skillRow--;
                }
                break;

            case 48: // '0'
                // Turns the panel row into a memberData index; with seven label rows, skillRow 8
                // selects memberData[1], and label rows give a negative index and are ignored.
                int j1 = skillRow - infoTable.length;
                if(j1 >= 0)
                {
                    int l1 = getMemberId(j1);
                    int i2 = getMemberCost(j1);
                    // Sends the member id with type 1 and the cost, and keeps the cost in
                    // detailValue for the detail overlay.
                    host.sendPair((short)l1, (short)1);
                    host.sendShortItem((byte)5, (short)i2);
                    host.detailValue = i2;
                }
                break;
            }
        }
    }

    /**
     * An argument of 0 goes back one page and 1 goes forward one; the page stays between 0 and
     * pageCount.
     */
    private void changePage(int i)
    {
        if(i == 0)
        {
            if(pageIndex <= 0)
                return;
            pageIndex--;
            // requestMemberList sends the new page index as a byte with message 99, so the list is
            // fetched again from the server. The selection resets because the old row may not
            // exist on the new page.
            requestMemberList();
            selectedRow = 0;
        } else
        if(i == 1)
        {
            // pageCount is the last valid index, so with pageCount 2 the forward key stops at page
            // index 2, shown as 3 of 3.
            if(pageIndex >= pageCount)
                return;
            pageIndex++;
            requestMemberList();
            selectedRow = 0;
        }
    }

    /**
     * Paints the info panel: the table of label and member rows, the wrapped notice with its own
     * scroll bar, the optional detail overlay and the soft keys.
     */
    public final void drawInfo(Graphics g)
    {
        GameScreen2.drawFrame("Gang \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438", g, 0, 0, 176, 116);
        infoRows = buildInfoRows();
        // Number of visible rows in the 78-pixel table area, less one; a fontHeight of 13 gives 5.
        byte byte1 = (byte)(78 / GameConfig.fontHeight - 1);
        String as1[][] = buildInfoRows();
        short aword1[] = new short[as1.length];
        // Label rows get -1 and member rows get their cost; drawImageRows receives this array next
        // to infoRows.
        for(int k = 0; k < infoTable.length; k++)
            aword1[k] = -1;

        if(memberData != null)
        {
            for(int k = 0; k < memberData.length; k++)
                aword1[k + infoTable.length] = (short)getMemberCost(k);
        }
        view.drawImageRows(g, (short)0, (short)30, (byte)skillRow, byte1, true, infoRows, null, 80, aword1);
        GameScreen2.drawScrollBar(infoRows.length, byte1, skillRow, 171, 33, 72, g);
        GameScreen2.drawFrame("Gang \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435", g, 0, 116, 176, 83);
        if(noticeText != null)
        {
            // The notice is rewrapped to 156 pixels on every paint, which also gives the key
            // handler the line count it checks.
            wrappedLines = GameUiUtils.wrapText(noticeText, 156, GameConfig.defaultFont);
            int k = wrappedLines.length;
            int l = messagePage;
            int i1 = messagePage + 2;
            // Caps the window at the last line; with 3 lines and messagePage 2 the end becomes 3,
            // so one line is drawn.
            if(i1 > k)
                i1 = k;
            for(int j1 = l; j1 < i1; j1++)
                GameUiUtils.drawTextWithShadow(wrappedLines[j1], 10, 146 + (j1 - l) * GameConfig.fontHeight, GameConfig.anchor, 0, 16762624, g);

            GameScreen2.drawScrollBar(k, 2, messagePage, 171, 148, 40, g);
        }
        if(host.detailShown)
            view.drawDetails((short)0, (short)0, (short)176, (short)220, host.detailLines, g, host.detailColours, GameScreen2.detailScroll, host.detailValue, true);
        if(host.display.pendingAction != 47)
            GameUiUtils.drawSoftKeys("\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435", "\u041d\u0430\u0437\u0430\u0434", g);
        else
            GameUiUtils.drawSoftKeys(null, "\u041d\u0430\u0437\u0430\u0434", g);
        // The cursor is drawn only when the selected row is a member row.
        if(skillRow > infoTable.length - 1)
            GameScreen2.drawCursor(view.cursor, g);
    }

    /**
     * Sends the id from column 0 of member i with message 102.
     */
    public final void sendRemoveMember(int i)
    {
        String as[];
        int j = Integer.parseInt((as = getMember(i))[0]);
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        host.outBuffer.writeInt(j);
        host.connection.send(102, host.outBuffer.toByteArray());
    }

    /**
     * Sends the id from column 0 of member i with message 276.
     */
    public final void sendTransferLeader(int i)
    {
        String as[];
        int j = Integer.parseInt((as = getMember(i))[0]);
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        host.outBuffer.writeInt(j);
        host.connection.send(276, host.outBuffer.toByteArray());
    }

    /**
     * Paints the member list page, then the overlay for the current screenState on top of it.
     * Nothing below the title is drawn when the page has no members.
     */
    public final void drawMembers(ScreenManager screen, OptionMenu optionMenu, Graphics g)
    {
        short margin = GameUiUtils.boardMargin;
        int boardHeight = 199 - margin;
        String s = "";
        if(!"".equals(host.player.bandName))
            s = (new StringBuffer("[")).append(host.player.bandName).append("]").toString();
        // The band name is put in brackets in front of the title only when the player has one.
        GameScreen2.drawTitle((new StringBuffer(String.valueOf(s))).append("\u0427\u043b\u0435\u043d\u044b \u0421\u043f\u0438\u0441\u043e\u043a").toString(), g);
        if(isMemberListEmpty())
            return;
        GameUiUtils.drawRaisedFrame(0, margin, 176, boardHeight, 0, g);
        if(screen == null)
            return;
        screen.drawAll(g);
        GameUiUtils.drawSoftKeys("\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f", "\u041d\u0430\u0437\u0430\u0434", g);
        g.setColor(16762624);
        // Page indicator: the current page at x 78 and the total at x 98, both one-based, with the
        // short line between them acting as the separator.
        GameUiUtils.drawNumber(78, 190, pageIndex + 1, g);
        GameUiUtils.drawNumber(98, 190, pageCount + 1, g);
        g.setColor(Palette.colors[2]);
        g.drawLine(88, 195, 93, 190);
        if(screenState == 1)
        {
            if(optionMenu == null)
                return;
            optionMenu.paint(g);
            return;
        }
        if(screenState == 3)
        {
            drawMemberDetails(g);
            return;
        }
        if(screenState == 4)
        {
            if(optionMenu == null)
                return;
            optionMenu.paint(g);
            return;
        }
        if(screenState == 5)
            drawInfo(g);
    }

    /**
     * Paints eight label and value rows for the selected member in a frame centred on y 110. With
     * fontHeight 12 the frame is 136 pixels high and starts at y 42.
     */
    private void drawMemberDetails(Graphics g)
    {
        String as[];
        if((as = getMember(selectedRow)) == null)
            return;
        String as1[][] = new String[8][];
        as1[0] = (new String[] {
            "\u0418\u043c\u044f", getMember(selectedRow)[1]
        });
        as1[1] = (new String[] {
            "\u0420\u0430\u043d\u0433", getMember(selectedRow)[2]
        });
        // Column 3 is an index into GameConfig.classNames.
        int profession = Integer.parseInt(getMember(selectedRow)[3]);
        as1[2] = (new String[] {
            "\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439", GameConfig.classNames[profession]
        });
        as1[3] = (new String[] {
            "\u0420\u0435\u043c\u043e\u043d\u0442", getMember(selectedRow)[4]
        });
        as1[4] = (new String[] {
            "\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435", getMember(selectedRow)[5]
        });
        as1[5] = (new String[] {
            "\u0414\u043e\u043b\u0433", getMemberDebt(selectedRow)
        });
        as1[6] = (new String[] {
            "\u0412\u043a\u043b\u0430\u0434", as[7]
        });
        as1[7] = (new String[] {
            "\u042d\u0442\u0430 \u041d\u0435\u0434\u0435\u043b\u044f \u043e\u043d-\u043b\u0430\u0439\u043d", getMember(selectedRow)[9]
        });
        String as3[][] = as1;
        int k2 = as1.length * GameConfig.fontHeight + 40;
        int k = 110 - k2 / 2;
        GameScreen2.drawFrame("Bangzhong \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438", g, 10, k, 156, k2);
        for(int l = 0; l < as3.length; l++)
        {
            // Values start 40 pixels right of the label at x 70, except in the last row, which
            // uses x 100.
            int j1 = 30;
            for(int col = 0; col < 2; col++)
            {
                GameUiUtils.drawTextWithShadow(as3[l][col], j1, k + 25, GameConfig.anchor, -1, 16762624, g);
                // the last row needs a wider label column
                if(l == as3.length - 1)
                    j1 += 70;
                else
                    j1 += 40;
            }

            k += GameConfig.fontHeight;
        }

    }

    /**
     * Keys on the band skill screen. An open detail overlay only restarts the hint timer, back
     * leaves to screen 17 and drops the loaded data, and fire upgrades the selected skill.
     */
    public final void handleSkillKey(int i)
    {
        if(host.detailShown)
        {
            view.resetHintTimer();
            return;
        }
        if(i == -7)
        {
            showScreen((byte)17, true);
            resetState();
            return;
        }
        if(i != -6 && i != -5)
        {
            applySkillKey(i);
            return;
        }
        // Upgrading needs the skill's CellData, because requestSkillUpgrade reads its type, so
        // skills missing from skillMap get an error instead.
        if(skillMap.get(selectedSkillId) == null)
        {
            host.showError("\u041d\u0430\u0432\u044b\u043a\u0438 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u043d\u0435 \u0431\u044b\u043b\u043e");
            return;
        }
        requestSkillUpgrade(selectedSkillId, (byte)0);
    }

    /**
     * Paints the skill tree capped at the player's level, the band level line, the name hint and
     * the detail overlay with its band-level line replaced.
     */
    public final void drawSkills(Graphics g)
    {
        if(bandData == null || skillMap == null)
            return;
        view.drawSkillTree(g, bandData, skillMap, selectedSkillId, host.player.level);
        GameUiUtils.drawTextWithShadow((new StringBuffer("Gang \u0412\u043a\u043b\u0430\u0434:")).append(host.player.bandLevel).toString(), 5, statusY, GameConfig.anchor, -1, 16777215, g);
        if(view.overlayMode == 0)
        {
            // The hint box sits at the node's grid position; a node at x 2, y 1 gives 58, 70.
            if(view.isHintVisible())
                GameScreen2.drawIconBox(selectedSkill.name, selectedSkill.x * 20 + 20 - 2, selectedSkill.y * 20 + 30 + 20, g, 16762624);
            if(host.detailShown)
            {
                int k;
                // The detail line whose prefix matches is replaced in place, and its colour is
                // switched to the warning colour only when the band level is too low. The colour
                // list must stay index-aligned with detailLines.
                if(host.detailLines != null && !host.detailLines.isEmpty() && (k = findSkillIndex("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0441\u0442\u044c \u0423\u0440\u043e\u0432\u0435\u043d\u044c:")) != -1)
                {
                    // Band level needed for the skill: level 25 needs 2, and levels 1 to 10 need
                    // 0.
                    int requiredRank = (selectedSkill.level - 1) / 10;
                    host.detailLines.setElementAt((new StringBuffer("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0441\u0442\u044c \u0431\u0430\u043d\u0434\u044b \u0423\u0440\u043e\u0432\u0435\u043d\u044c:")).append(requiredRank).toString(), k);
                    host.detailColours.elementAt(k);
                    if(rankLevel < requiredRank)
                    {
                        Integer lastOrigColor = new Integer(GameConfig.statusColors[1]);
                        host.detailColours.setElementAt(lastOrigColor, k);
                    }
                    // The character level line is added in the warning colour when the player's
                    // level is below the skill's level, and in the normal colour otherwise.
                    if(host.player.level < selectedSkill.level)
                        host.addColoredLine((new StringBuffer("\u0420\u043e\u043b\u044c \u0442\u0440\u0435\u0431\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:")).append(selectedSkill.level).toString(), GameConfig.statusColors[1]);
                    else
                        host.addColoredLine((new StringBuffer("\u0420\u043e\u043b\u044c \u0442\u0440\u0435\u0431\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:")).append(selectedSkill.level).toString(), GameConfig.statusColors[0]);
                }
                view.drawDetails((short)0, (short)0, (short)176, (short)220, host.detailLines, g, host.detailColours, GameScreen2.detailScroll, host.detailValue, true);
            }
        }
    }

    /**
     * subState 0 is a wrapping two-item menu; subState 1 is the learning tree, where fire sends
     * the learn request for the selected skill.
     */
    public final void handleUpdateKey(int i)
    {
        if(subState == 0)
        {
            String as[] = {
                "Study Skills \u0431\u0430\u043d\u0434\u0430", "Gang \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044e"
            };
            switch(i)
            {
            default:
                break;

            case -7:
                subState = 0;
                subIndex = 0;
                showScreen((byte)17, true);
                resetState();
                break;

            case -6:
            case -5:
                if(subIndex == 0)
                {
                    // The first item sends message 225 with an empty body, shows notice 14 and
                    // moves straight to the tree.
                    beginRequest(GameSession.MODE_SEND);
                    host.outBuffer.rewind();
                    host.connection.send(225, host.outBuffer.toByteArray());
                    host.showNotice((short)14);
                    subState = 1;
                    return;
                }
                if(subIndex == 1)
                {
                    // The second item sends the update with flag 0; a reply asking for
                    // confirmation comes back through onUpdateResponse.
                    requestUpdate((byte)0);
                    return;
                }
                break;

            case -2:
                // With two items, down from item 1 wraps to 0 and up from 0 wraps to 1.
                if(subIndex < as.length - 1)
                    subIndex++;
                else
                    subIndex = 0;
                return;

            case -1:
                if(subIndex > 0)
                    subIndex--;
                else
                    subIndex = as.length - 1;
                return;
            }
            return;
        }
        if(subState == 1)
        {
            // While the detail overlay is open, keys only restart the hint timer.
            if(host.detailShown)
            {
                view.resetHintTimer();
                return;
            }
            if(i == -7)
            {
                subState = 0;
                return;
            }
            if(i == -6 || i == -5)
            {
                requestLearn(selectedSkillId, (byte)0);
                return;
            }
            applySkillKey(i);
        }
    }

    /**
     * subState 0 paints band figures and the two options, but only while the player is in a band;
     * subState 1 paints the learning tree.
     */
    public final void drawUpdate(Graphics g)
    {
        if(subState == 0)
        {
            if(host.player.bandId != -1)
            {
                int i = 35;
                String as[][] = {
                    new String[] {
                        "\u0418\u043c\u044f Gang", bandName
                    }, new String[] {
                        "Gang \u0438\u0435\u0440\u0430\u0440\u0445\u0438\u044f", String.valueOf(rankLevel)
                    }, new String[] {
                        "\u0427\u043b\u0435\u043d\u044b \u0431\u0430\u043d\u0434\u044b", String.valueOf(memberCount)
                    }, new String[] {
                        "Gang \u0441\u0440\u0435\u0434\u0441\u0442\u0432\u0430", String.valueOf(funds)
                    }, new String[] {
                        "\u0417\u0430\u0442\u0440\u0430\u0442\u044b \u0442\u0435\u0445\u043e\u0431\u0441\u043b\u0443\u0436\u0438\u0432\u0430\u043d\u0438\u044f", String.valueOf(upkeep)
                    }
                };
                GameScreen2.drawTitle("\u0421\u0442\u0440\u043e\u0438\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u043e \u0431\u0430\u043d\u0434\u0430", g);
                GameUiUtils.drawRaisedFrame(0, 22, 176, 120, 0, g);
                for(int k = 0; k < as.length; k++)
                {
                    int l = 20;
                    for(int i1 = 0; i1 < 2; i1++)
                    {
                        GameUiUtils.drawTextWithShadow(as[k][i1], l, i, GameConfig.anchor, -1, 16762624, g);
                        // Values are drawn 90 pixels right of their labels.
                        l += 90;
                    }

                    i += GameConfig.fontHeight + 2;
                }

                int j1 = 142;
                GameUiUtils.drawRaisedFrame(0, 142, 176, 56, 0, g);
                j1 += 10;
                String as1[] = {
                    "Study Skills \u0431\u0430\u043d\u0434\u0430", "Gang \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044e"
                };
                for(int k1 = 0; k1 < as1.length; k1++)
                {
                    g.setColor(7753216);
                    if(k1 == subIndex)
                        g.fillRect(10, j1 - 4, 156, 25);
                    GameUiUtils.drawTextWithShadow(as1[k1], 20, j1, GameConfig.anchor, -1, 16762624, g);
                    j1 += 25;
                }

                GameUiUtils.drawSoftKeys("OK", "\u041d\u0430\u0437\u0430\u0434", g);
            }
            return;
        }
        if(subState == 1)
        {
            if(bandData == null || skillMap == null)
                return;
            // The tree cap comes from the rank level of host.gangScreen: rankLevel 2 gives 30.
            view.drawSkillTree(g, bandData, skillMap, selectedSkillId, (short)((host.gangScreen.rankLevel + 1) * 10));
            // The learning screen shows funds in the status line, where drawSkills shows the band
            // level.
            GameUiUtils.drawTextWithShadow((new StringBuffer("Gang \u0444\u0438\u043d\u0430\u043d\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:")).append(funds).toString(), 5, statusY, GameConfig.anchor, -1, 16777215, g);
            if(view.overlayMode == 0)
            {
                if(view.isHintVisible())
                    GameScreen2.drawIconBox(selectedSkill.name, selectedSkill.x * 20 + 20 - 2, selectedSkill.y * 20 + 30 + 20, g, 16762624);
                if(host.detailShown)
                {
                    int k;
                    if(host.detailLines != null && !host.detailLines.isEmpty() && (k = findSkillIndex("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0441\u0442\u044c \u0423\u0440\u043e\u0432\u0435\u043d\u044c:")) != -1)
                    {
                        int requiredRank = (selectedSkill.level - 1) / 10;
                        host.detailLines.setElementAt((new StringBuffer("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0441\u0442\u044c \u0431\u0430\u043d\u0434\u044b \u0423\u0440\u043e\u0432\u0435\u043d\u044c:")).append(requiredRank).toString(), k);
                        host.detailColours.elementAt(k);
                        if(rankLevel < requiredRank)
                        {
                            Integer lastOrigColor = new Integer(GameConfig.statusColors[1]);
                            host.detailColours.setElementAt(lastOrigColor, k);
                        }
                    }
                    view.drawDetails((short)0, (short)0, (short)176, (short)220, host.detailLines, g, host.detailColours, GameScreen2.detailScroll, host.detailValue, true);
                }
            }
        }
    }

    /**
     * Arrow keys move to a neighbour from selectedSkill.slots (-1 uses slot 0, -2 slot 2, -3 slot
     * 3, -4 slot 1) and stay put when the slot is -1. The '0' key opens the skill detail.
     */
    private void applySkillKey(int i)
    {
        if(i == -1)
        {
            if(selectedSkill.slots[0] != -1)
                selectedSkillId = String.valueOf(selectedSkill.slots[0]);
        } else
        if(i == -2)
        {
            if(selectedSkill.slots[2] != -1)
                selectedSkillId = String.valueOf(selectedSkill.slots[2]);
        } else
        if(i == -3)
        {
            if(selectedSkill.slots[3] != -1)
                selectedSkillId = String.valueOf(selectedSkill.slots[3]);
        } else
        if(i == -4)
        {
            if(selectedSkill.slots[1] != -1)
                selectedSkillId = String.valueOf(selectedSkill.slots[1]);
        } else
        if(i == 48)
        {
            // A skill in skillMap sends its stored type; a skill not in skillMap sends type 1
            // instead.
            CellData cell = (CellData)skillMap.get(selectedSkillId);
            selectedSkill = (SkillNode)bandData.skills.get(selectedSkillId);
            if(cell != null)
                host.sendPair(Short.parseShort(selectedSkillId), (short)cell.type);
            else
                host.sendPair(Short.parseShort(selectedSkillId), (short)1);
            // The session keeps the selected key, name and cost for the detail overlay, and the
            // overlay starts scrolled to the top.
            host.selectedSkillKey = selectedSkillId;
            host.selectedSkillName = selectedSkill.name;
            host.detailValue = selectedSkill.cost;
            host.defaultLevel = 0;
            GameScreen2.detailScroll = 0;
        }
        // selectedSkill is looked up again after every key so it matches selectedSkillId for the
        // hint and detail code.
        selectedSkill = (SkillNode)bandData.skills.get(selectedSkillId);
        view.resetHintTimer();
    }

    /**
     * Returns the index of the first detail line that starts with str and is longer than it, or
     * -1. A line that equals str exactly is not matched.
     */
    private int findSkillIndex(String str)
    {
        for(int i = 0; i < host.detailLines.size(); i++)
        {
            String lineA = (String)host.detailLines.elementAt(i);
            if(lineA.length() > str.length() && lineA.substring(0, str.length()).endsWith(str))
                return i;
        }

        return -1;
    }

    /**
     * Keys on the create form: back cancels, fire submits, up and down pick the field, and '#'
     * opens text input for it.
     */
    public final void handleCreateKey(int i)
    {
        String as[] = {
            "\u0418\u043c\u044f", "\u041a\u043e\u0434\u0435\u043a\u0441"
        };
        switch(i)
        {
        default:
            break;

        case -7:
            screenState = 0;
            showScreen((byte)17, true);
            nameInput = "";
            codeInput = "";
            return;

        case -6:
            // The create request (message 96, name then code) is sent only when both fields are
            // filled; otherwise fire does nothing. The fields are cleared and the screen changes
            // without waiting for the reply.
            if(!"".equals(nameInput) && !"".equals(codeInput))
            {
                beginRequest(GameSession.MODE_SEND);
                host.outBuffer.rewind();
                host.outBuffer.writeString(nameInput);
                host.outBuffer.writeString(codeInput);
                host.connection.send(96, host.outBuffer.toByteArray());
                screenState = 0;
                nameInput = "";
                codeInput = "";
                showScreen((byte)17, true);
            }
            break;

        case -2:
            if(createCursor < as.length - 1)
            {
                createCursor++;
                return;
            }
            break;

        case -1:
            if(createCursor > 0)
            {
                createCursor--;
                return;
            }
            break;

        case 35: // '#'
            // Chat input mode 13 edits the name and mode 14 edits the code.
            if(createCursor == 0)
            {
                view.openChat(13, false, null, 0);
                return;
            }
            if(createCursor == 1)
            {
                view.openChat(14, false, null, 0);
                return;
            }
            break;
        }
    }

    /**
     * Paints the create form: two labelled input boxes 25 pixels apart starting at startY + 10,
     * then the wrapped help text, the soft keys and the status label.
     */
    public final void drawCreate(Graphics g)
    {
        GameScreen2.drawTitle("\u041d\u043e\u0432\u0430\u044f \u0431\u0430\u043d\u0434\u0430", g);
        String as[] = {
            "", ""
        };
        int i = startY + 10;
        String as1[] = {
            "\u0418\u043c\u044f", "\u041a\u043e\u0434\u0435\u043a\u0441"
        };
        for(int j = 0; j < as1.length; j++)
        {
            g.setColor(7753216);
            if(j == createCursor)
                g.fillRect(10, i - 4, 156, 25);
            GameUiUtils.drawTextWithShadow(as1[j], 11, i, GameConfig.anchor, -1, 16762624, g);
            int width;
            String word6;
            if(j == 0)
            {
                // The name box is maxWidth - 15 pixels wide and the code box only 40.
                width = GameConfig.maxWidth - 15;
                word6 = nameInput;
            } else
            {
                width = 40;
                word6 = codeInput;
            }
            GameUiUtils.drawLabelBox(g, word6, 50, i - 2, width, GameConfig.lineSpacing + 4, 0, 3);
            GameUiUtils.drawTextWithShadow(as[j], width + 50 + 5, i, GameConfig.anchor, -1, 16762624, g);
            i += 25;
        }

        String s1 = "Gang \u0438\u043c\u044f \u0434\u043b\u0438\u043d\u043e\u0439 \u0434\u043e \u0448\u0435\u0441\u0442\u0438 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432, \u0431\u0430\u043d\u0434\u044b \u043a\u043e\u0434\u0430 (\u0432 \u0438\u0433\u0440\u0435 \u043f\u043e\u044f\u0432\u044f\u0442\u0441\u044f \u0432 \u0433\u043e\u043b\u043e\u0432\u0443 \u0447\u043b\u0435\u043d\u0430\u043c \u0431\u0430\u043d\u0434\u044b) \u0442\u043e\u043b\u044c\u043a\u043e \u043e\u0434\u043d\u043e\u0433\u043e \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430. \u0424\u043e\u0440\u043c\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0431\u0430\u043d\u0434\u044b \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e 200 \u0437\u043e\u043b\u043e\u0442\u044b\u0445.";
        GameUiUtils.drawWrappedText(s1, 20, i, 16777215, g);
        GameUiUtils.drawSoftKeys("\u0421\u043e\u0437\u0434\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", g);
        GameUiUtils.drawStatusLabel("#, \u0427\u0442\u043e\u0431\u044b \u0432\u0432\u0435\u0441\u0442\u0438", g);
    }

    /**
     * Sets the session phase: GameSession.MODE_SEND before a request goes out, MODE_REPLY when a
     * reply is read, and 0 on several finished or failed paths.
     */
    private void beginRequest(byte byte0)
    {
        host.setPhase(byte0);
    }

    private void showMessage(String s)
    {
        host.showError(s);
    }

    /**
     * Reads status byte 1 followed by id, name, symbol and a time value; any other status is
     * followed by an error text.
     */
    public final void onCreateResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 1)
        {
            int id = host.reader.readInt();
            String s = host.reader.readString();
            String s1 = host.reader.readString();
            long l = host.reader.readLong();
            setBandInfo(id, 1, 0, s, s1, 0);
            host.player.lastTime = l;
            showMessage("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u043d!");
            return;
        }
        showMessage(host.reader.readString());
    }

    /**
     * Refuses without sending when the player has no band symbol. The page index is cast to a
     * byte, so values above 127 would go out negative.
     */
    public final boolean requestMemberList()
    {
        if("".equals(host.player.bandSymbol))
        {
            showMessage("\u0412\u044b \u043d\u0435 \u0431\u0430\u043d\u0434\u0430\u043c\u0438");
            return false;
        } else
        {
            beginRequest(GameSession.MODE_SEND);
            host.outBuffer.rewind();
            host.outBuffer.writeByte((byte)pageIndex);
            return host.connection.send(99, host.outBuffer.toByteArray());
        }
    }

    public final void onMemberListResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        short size;
        // A count of 0 means the player has no band, so the band state is cleared and screen 10 is
        // shown.
        if((size = host.reader.readShort()) == 0)
        {
            clearBand();
            return;
        }
        // A header of band id, name, the player's rank and the last page index comes before the
        // rows, and it has to be read in this order.
        host.player.bandId = host.reader.readInt();
        host.player.bandName = host.reader.readString();
        host.player.bandRank = host.reader.readByte();
        pageCount = host.reader.readByte();
        members = new Vector(size);
        for(int i = 0; i < size; i++)
        {
            int l1 = host.reader.readInt();
            String s3 = host.reader.readString();
            short k2 = host.reader.readShort();
            byte i3 = host.reader.readByte();
            String s4 = host.reader.readString();
            String s5 = host.reader.readString();
            int j3 = host.reader.readInt();
            int k3 = host.reader.readInt();
            byte byte1 = host.reader.readByte();
            int hours = host.reader.readUnsignedByte();
            byte byte3 = host.reader.readByte();
            // Numbers are kept as strings; column 9 gets the hours count with a text suffix added.
            String data[] = {
                String.valueOf(l1), s3, String.valueOf(k2), String.valueOf(i3), s4, s5, String.valueOf(j3), String.valueOf(k3), String.valueOf(byte1),
                (new StringBuffer(String.valueOf(hours))).append("\u0427\u0430\u0441\u043e\u0432").toString(), String.valueOf(byte3)
            };
            members.addElement(data);
        }
        if(view.screen == null)
            return;
        // The table is refreshed only when the member list screen is showing, which is
        // pendingAction 75.
        if(view.pendingAction != 75)
            return;
        view.screen.resetCurrent();
        TableView tableView = (TableView)view.screen.getObject(view.screen.currentId);
        tableView.clearRows();
        String as[][] = buildMemberTable();
        for(int rowMapIndex = 0; rowMapIndex < as.length; rowMapIndex++)
        {
            byte byte1 = Byte.parseByte(((String[])members.elementAt(rowMapIndex))[10]);
            System.out.println((new StringBuffer("====isOnline=")).append(byte1).toString());
            // Column 10 chooses the text colour: one colour when it is 1, another otherwise.
            int color[] = {
                byte1 != 1 ? 8947848 : 16777215
            };
            ListItem rowMapArr[] = new ListItem[tableView.getColumnCount()];
            for(int cellMapIndex = 0; cellMapIndex < tableView.getColumnCount(); cellMapIndex++)
            {
                rowMapArr[cellMapIndex] = new ListItem();
                // The first cell shows the name with the grade label appended, and the remaining
                // cells use their own columns.
                String s4 = cellMapIndex != 0 ? as[rowMapIndex][cellMapIndex] : (new StringBuffer(String.valueOf(as[rowMapIndex][cellMapIndex]))).append(as[rowMapIndex][3]).toString();
                rowMapArr[cellMapIndex].setup(null, color, new String[] {
                    s4
                }, null, -1, -1, null, cellMapIndex != 0);
            }

            tableView.addRow(rowMapArr);
        }

        // The rebuilt table takes focus again after the refresh.
        view.screen.switchTo(tableView.id);
        view.screen.focusGroupA = 2;
    }

    /**
     * Sends the answer byte followed by the id and number saved by onInfoResponse, so that reply
     * has to arrive first; the session phase is left unchanged.
     */
    public final boolean answerInvite(byte byte0)
    {
        host.outBuffer.rewind();
        host.outBuffer.writeByte(byte0);
        host.outBuffer.writeInt(requestId);
        host.outBuffer.writeInt(requestRank);
        return host.connection.send(98, host.outBuffer.toByteArray());
    }

    /**
     * The id and rank are kept so that answerInvite can echo them back with message 98 once the
     * player answers the confirmation. A status of -1 shows the text as an error instead.
     */
    public final void onInfoResponse()
    {
        // All fields are read before the status test, so the reader is past the whole reply
        // whichever branch runs.
        byte byte0 = host.reader.readByte();
        requestId = host.reader.readInt();
        String data = host.reader.readString();
        requestRank = host.reader.readInt();
        requestText = host.reader.readString();
        requestExtra = host.reader.readString();
        if(byte0 == -1)
        {
            host.showError(data);
        } else
        {
            host.showConfirm(data, 98);
        }
    }

    /**
     * Builds its own DataBuffer and queues message 97 through host.queuePacket, leaving the shared
     * outBuffer and the phase untouched.
     */
    public final void requestInvite(String name)
    {
        DataBuffer dataBuffer;
        (dataBuffer = new DataBuffer()).rewind();
        dataBuffer.writeString(name);
        host.queuePacket(97, dataBuffer.toByteArray());
    }

    /**
     * Status 0 shows the server's text; any other status shows a fixed confirmation.
     */
    public final void onInviteResponse()
    {
        if(host.reader.readByte() == 0)
        {
            showMessage(host.reader.readString());
            return;
        }
        showMessage("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u0431\u044b\u043b\u0430 \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0430 \u043f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u044c");
    }

    /**
     * Message 103 carries one byte; onBandResponse sends a confirm with the same id 103 when the
     * server wants confirmation.
     */
    public final boolean requestMemberAction(byte byte0)
    {
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        host.outBuffer.writeByte(byte0);
        return host.connection.send(103, host.outBuffer.toByteArray());
    }

    /**
     * Status 1 with stage 0 asks for confirmation; status 1 with any other stage clears the band
     * and reports it. Any other status is followed by an error text, and every branch ends with
     * phase 0.
     */
    public final void onBandResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        byte byte0 = host.reader.readByte();
        byte byte2 = host.reader.readByte();
        if(byte0 == 1)
        {
            if(byte2 == 0)
            {
                beginRequest((byte)0);
                host.showConfirm("\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435, \u0447\u0442\u043e\u0431\u044b \u0440\u0430\u0441\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0431\u0430\u043d\u0434\u0443 \u0434\u0435\u043b\u0430\u0442\u044c?", 103);
                return;
            }
            clearBand();
            beginRequest((byte)0);
            showMessage("Gang \u0431\u044b\u043b\u0430 \u0440\u0430\u0441\u043f\u0443\u0449\u0435\u043d\u0430");
            return;
        }
        String data = host.reader.readString();
        beginRequest((byte)0);
        showMessage(data);
    }

    /**
     * Rewrites the name, rank and flag cells of row i in table object 0 from the member list, and
     * only while the member list screen is showing.
     */
    private void refreshMemberRow(int i)
    {
        if(view.pendingAction != 75)
            return;
        int colors[] = {
            16777215
        };
        ListItem cells[] = ((TableView)view.screen.getObject((byte)0)).getRow(i);
        String s = getMember(i)[1];
        String s1 = getMemberDebt(i);
        String s2 = getMemberFlag(i);
        cells[0].setup(null, colors, new String[] {
            s
        }, null, -1, -1, null, false);
        cells[1].setup(null, colors, new String[] {
            s1
        }, null, -1, -1, null, true);
        cells[2].setup(null, colors, new String[] {
            s2
        }, null, -1, -1, null, true);
    }

    /**
     * On success the selected member's rank index goes down by one; for example 3 becomes 2, so
     * the table shows rankNames[2].
     */
    public final void onMemberStatResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 0)
        {
            showMessage(host.reader.readString());
            return;
        }
        String as[];
        int i = Integer.parseInt((as = getMember(selectedRow))[6]);
        i--;
        as[6] = String.valueOf(i);
        refreshMemberRow(selectedRow);
        showMessage("\u041f\u043e\u043e\u0449\u0440\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0445\u0430");
    }

    /**
     * On success the selected member's rank index goes up by one, the opposite of
     * onMemberStatResponse.
     */
    public final void onDemoteResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 0)
        {
            showMessage(host.reader.readString());
            return;
        }
        String as[];
        int i = Integer.parseInt((as = getMember(selectedRow))[6]);
        i++;
        as[6] = String.valueOf(i);
        refreshMemberRow(selectedRow);
        showMessage("\u041f\u043e\u043d\u0438\u0436\u0435\u043d\u0438\u0435 \u0432 \u0434\u043e\u043b\u0436\u043d\u043e\u0441\u0442\u0438 \u0443\u0441\u043f\u0435\u0445\u0430");
    }

    public final void onPromoteResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 0)
        {
            showMessage(host.reader.readString());
            return;
        }
        // The member is dropped from both the list and the table at the same selected index. The
        // table row is removed even when the list was already empty; the selection moves up a row
        // as the table's does.
        if(!isMemberListEmpty())
            members.removeElementAt(selectedRow);
        ((TableView)view.screen.getObject((byte)0)).removeRow((short)selectedRow);
        if(selectedRow > 0)
            selectedRow--;
        showMessage("\u0423\u0434\u0430\u043b\u0435\u043d\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e");
    }

    /**
     * Shows the server's text on failure and a fixed message on success, without changing the
     * list.
     */
    public final void onRemoveResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 0)
        {
            showMessage(host.reader.readString());
            return;
        }
        showMessage("\u0427\u0443\u0430\u043d-\u0431\u0438\u0442\u043d\u0443\u044e \u0443\u0441\u043f\u0435\u0445\u0430");
    }

    /**
     * Message 105 with an empty body; onQuitResponse clears the band when the server agrees.
     */
    public final boolean requestExit()
    {
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        return host.connection.send(105, host.outBuffer.toByteArray());
    }

    public final void onQuitResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 0)
        {
            showMessage("Gang Bang \u0427\u0436\u0443 \u043d\u0435 \u043c\u043e\u0433\u0443 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c\u0441\u044f");
            return;
        }
        clearBand();
        showMessage("\u0417\u0430\u0432\u0435\u0440\u0448\u0430\u0435\u0442 \u0441\u0432\u043e\u044e \u0440\u0430\u0431\u043e\u0442\u0443");
    }

    /**
     * Only a status of 1 gives feedback; other statuses show nothing.
     */
    public final void onMessageResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 1)
            showMessage("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0445\u043e\u0432!");
    }

    /**
     * Message 252 with an empty body; the reply is read by onBandInfo.
     */
    private boolean requestBandInfo()
    {
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        return host.connection.send(252, host.outBuffer.toByteArray());
    }

    /**
     * On success it reads name, level, member count, funds, upkeep and the notice, then the skill
     * block through loadSkills, in that order. The symbol is copied from host.player because the
     * reply does not carry it.
     */
    public final void onBandInfo()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 1)
        {
            bandSymbol = host.player.bandSymbol;
            bandName = host.reader.readString();
            rankLevel = host.reader.readByte();
            memberCount = host.reader.readShort();
            funds = host.reader.readInt();
            upkeep = host.reader.readInt();
            noticeText = host.reader.readString();
            loadSkills();
            return;
        }
        beginRequest((byte)0);
        showMessage(host.reader.readString());
    }

    /**
     * Message 107 with an empty body; onUpdateResponse sends it after a successful update.
     */
    public final boolean requestSkillInfo()
    {
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        return host.connection.send(107, host.outBuffer.toByteArray());
    }

    /**
     * Same leading fields as onBandInfo but without the notice or the skill block.
     */
    public final void onMemberInfo()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 1)
        {
            bandName = host.reader.readString();
            rankLevel = host.reader.readByte();
            memberCount = host.reader.readShort();
            funds = host.reader.readInt();
            upkeep = host.reader.readInt();
            return;
        }
        beginRequest((byte)0);
        showMessage(host.reader.readString());
    }

    public final void onSkillListResponse2()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 1)
        {
            loadSkills();
            return;
        }
        showMessage("\u041d\u0435\u0442 \u0431\u0430\u043d\u0434\u044b \u041d\u0430\u0432\u044b\u043a\u0438");
    }

    /**
     * The flag byte is 0 on the first try; the confirm id 226 that a refusal produces is this
     * method's message number.
     */
    public final boolean requestUpdate(byte confirmed)
    {
        updateError = "";
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        host.outBuffer.writeByte(confirmed);
        return host.connection.send(226, host.outBuffer.toByteArray());
    }

    /**
     * Status 1 reports success and requests the band figures again. Otherwise the second byte
     * decides: 0 turns the text into confirm 226, and anything else shows it as an error.
     */
    public final void onUpdateResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        byte byte0 = host.reader.readByte();
        byte byte2 = host.reader.readByte();
        if(byte0 == 1)
        {
            showMessage("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0445!");
            requestSkillInfo();
            return;
        }
        updateError = host.reader.readString();
        if(byte2 == 0)
        {
            host.showConfirm(updateError, 226);
            return;
        }
        showMessage(updateError);
    }

    /**
     * Sends the skill id as an int and the flag byte with message 227.
     */
    public final boolean requestLearn(String str, byte byte0)
    {
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        host.outBuffer.writeInt(Integer.parseInt(str));
        host.outBuffer.writeByte(byte0);
        return host.connection.send(227, host.outBuffer.toByteArray());
    }

    /**
     * Status 1 reports success and refetches band info with the skill block. Otherwise a second
     * byte of 0 turns the text into confirm 227, and anything else shows it.
     */
    public final void onSkillListResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        byte byte0 = host.reader.readByte();
        byte byte1 = host.reader.readByte();
        if(byte0 == 1)
        {
            showMessage("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0445!");
            requestBandInfo();
            return;
        }
        trainError = host.reader.readString();
        if(byte1 == 0)
        {
            host.showConfirm(trainError, 227);
            return;
        }
        showMessage(trainError);
    }

    /**
     * skillMap must contain str, because the cell's type is written after the id and flag;
     * handleSkillKey checks this before calling.
     */
    public final boolean requestSkillUpgrade(String str, byte byte0)
    {
        int i = Integer.parseInt(str);
        CellData cell = (CellData)skillMap.get(str);
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        host.outBuffer.writeInt(i);
        host.outBuffer.writeByte(byte0);
        host.outBuffer.writeShort((short)cell.type);
        return host.connection.send(228, host.outBuffer.toByteArray());
    }

    /**
     * Success carries a time value and world state, both read before the skills are refreshed with
     * message 106. Otherwise a second byte of 0 turns the text into confirm 228.
     */
    public final void onLearnResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        byte byte0 = host.reader.readByte();
        byte byte1 = host.reader.readByte();
        if(byte0 == 1)
        {
            host.player.lastTime = host.reader.readLong();
            host.readWorldState(host.reader);
            showMessage("\u0423\u0441\u043f\u0435\u0445 \u0432 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u0438!");
            requestSkillsRefresh();
            return;
        }
        trainError = host.reader.readString();
        if(byte1 == 0)
        {
            host.showConfirm(trainError, 228);
            return;
        }
        showMessage(trainError);
    }

    public final boolean requestSkillsRefresh()
    {
        beginRequest(GameSession.MODE_SEND);
        host.outBuffer.rewind();
        return host.connection.send(106, host.outBuffer.toByteArray());
    }

    /**
     * Reads a count byte, then for each entry an id, a name and three shorts. Each entry is stored
     * both as a memberData row and as a CellData in skillMap, and the cost column is sent on
     * through pushSkillLevels.
     */
    private void loadSkills()
    {
        byte byte0 = host.reader.readByte();
        memberData = new String[byte0][5];
        skillMap = new Hashtable();
        for(int i = 0; i < byte0; i++)
        {
            int j2 = host.reader.readInt();
            String s3 = host.reader.readString();
            short k2 = host.reader.readShort();
            short i3 = host.reader.readShort();
            short j3 = host.reader.readShort();
            memberData[i][0] = String.valueOf(j2);
            memberData[i][1] = s3;
            memberData[i][2] = String.valueOf(k2);
            memberData[i][3] = String.valueOf(i3);
            memberData[i][4] = String.valueOf(j3);
            CellData cell = new CellData();
            cell.x = (short)j2;
            cell.label = s3;
            // The second short is narrowed to a byte for the cell type, and the third to a byte
            // for the width.
            cell.type = (byte)k2;
            cell.width = (byte)i3;
            cell.y = j3;
            skillMap.put(String.valueOf(cell.x), cell);
        }

        pushSkillLevels();
    }

    /**
     * On success the band level comes as a short and the player's band level as an int, before the
     * skill block.
     */
    public final void onSkillLevelResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 1)
        {
            rankLevel = host.reader.readShort();
            host.player.bandLevel = host.reader.readInt();
            loadSkills();
            return;
        }
        beginRequest((byte)0);
        showMessage("\u041d\u0435\u0442 \u0431\u0430\u043d\u0434\u044b \u041d\u0430\u0432\u044b\u043a\u0438");
    }

    /**
     * Sends every memberData cost in row order with type 5; memberData must not be null.
     */
    public final void pushSkillLevels()
    {
        short aword0[] = new short[memberData.length];
        for(int i = 0; i < memberData.length; i++)
            aword0[i] = (short)getMemberCost(i);

        host.sendSkillLevels((byte)5, aword0, true);
    }

    /**
     * Reads id, name, symbol, new rank and band level. A band id of -1 clears the band. In battle
     * mode 30 one of two messages is shown when the rank number went down or up.
     */
    public final void onBandRefresh()
    {
        host.player.bandId = host.reader.readInt();
        host.player.bandName = host.reader.readString();
        host.player.bandSymbol = host.reader.readString();
        byte byte1 = host.reader.readByte();
        host.player.bandLevel = host.reader.readInt();
        if(host.player.bandId == -1)
            clearBand();
        // The comparison has to come before bandRank is overwritten below; for example old rank 2
        // and new rank 1 gives the first message.
        if(host.battleMode == 30)
            if(host.player.bandRank > byte1)
                showMessage("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043f\u043e\u0434\u043d\u044f\u043b\u0438 \u0431\u0430\u043d\u0434\u0430");
            else
            if(host.player.bandRank < byte1)
                showMessage("\u0412\u0430\u0448\u0430 \u0437\u0430\u0434\u0430\u0447\u0430 \u0432\u043d\u0438\u0437 \u0431\u0430\u043d\u0434\u0430");
        host.player.bandRank = byte1;
    }

    /**
     * On success the new flag byte is stored in column 8 of the selected member and the row is
     * redrawn, so getMemberFlag shows the new text.
     */
    public final void onWarFlagResponse()
    {
        beginRequest(GameSession.MODE_REPLY);
        if(host.reader.readByte() == 0)
        {
            showMessage(host.reader.readString());
            return;
        }
        byte flag = host.reader.readByte();
        getMember(selectedRow)[8] = String.valueOf(flag);
        refreshMemberRow(selectedRow);
    }
}
