/*
 * Global client state and constant tables, all held in static fields: session and endpoint
 * strings, UI colors, anchors and layout sizes, option toggles with their labels, emoticon and
 * equipment-slot tables, and shared images. The static initializer fills nearly every field once,
 * when the class is first used. Its order matters, because defaultFont is read by fontHeight,
 * which in turn feeds itemsPerPage and lineSpacing. Image fields stay null until a loader method
 * runs, and the boolean loaders null their image again when passed false. hasFeature and
 * setFeature share the featureBits mask, and setOptionState keeps optionStates and the state word
 * in optionLabels in step.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameConfig {

    /**
     * Sized from itemIds.length in the static block, so it holds exactly one flag per item code,
     * and every flag starts false.
     */
    public static boolean[] enabledFlags;
    static boolean initialized;
    public static int receivedPackets;
    public static String buildDate;
    public static boolean debugMode;
    public static String protocolPrefix;
    public static byte loginState;
    /**
     * Small plain system font; its height drives fontHeight, lineSpacing and itemsPerPage.
     */
    public static final Font defaultFont;
    public static boolean ready;
    /**
     * Endpoint pieces assigned once in the static block: servletPath is a path on a server, while
     * loginHost and paymentHost each carry a host with a port after the colon.
     */
    public static String servletPath;
    public static String loginHost;
    public static String wapUrl;
    static String channelId;
    static String gameId;
    public static String userName;
    public static String paymentHost;
    public static String reportPath;
    public static boolean connected;
    public static String sessionToken;
    static String deviceId;
    public static final int fontHeight;
    static byte screenMode;
    static String channelCode;
    /**
     * Created in the static block, so a player object exists before any caller reads this field.
     */
    static MusicPlayer music;
    static boolean loggedIn;
    /**
     * Bit mask shared by hasFeature and setFeature; as a byte it can hold bits 0 to 7 only.
     */
    static byte featureBits;
    /**
     * Rows of text that fit in 145 pixels, by integer division; with a 16-pixel font, 145 / 16 =
     * 9.
     */
    public static final byte itemsPerPage;
    public static byte mapIndex;
    public static byte serverId;
    public static int sessionKey;
    public static boolean paused;
    /**
     * Eight text fields; only index 3 starts non-empty, holding "0".
     */
    public static String[] fieldValues;
    /**
     * Six role values, read through the index constants paramId (0) to paramLevel (5).
     */
    public static String[] roleParams;
    /**
     * Index constants into roleParams; their values 0 to 5 match its six positions.
     */
    public static byte paramId;
    public static byte paramName;
    public static byte paramJob;
    public static byte paramGender;
    public static byte paramFaction;
    public static byte paramLevel;
    /**
     * Byte values 0 and 1 for an off and an on state.
     */
    public static byte stateOff;
    public static byte stateOn;
    /**
     * Holds -1 to -5; its length of 5 sizes keyCodes, which starts all zero.
     */
    private static int[] negativeKeys;
    public static int[] keyCodes;
    /**
     * Eleven 24-bit RGB colors with no alpha, in the format Graphics.setColor takes.
     */
    public static final int[] colorPalette;
    /**
     * Indexed [group][option][0 = title, 1 = state word]; the groups hold 6, 5 and 6 options, the
     * same shape as optionStates.
     */
    public static String[][][] optionLabels;
    public static boolean optionStates[][];
    /**
     * Thirty resource paths: the first 25 are numbered and the last five are named.
     */
    public static final String[] emoticonPaths;
    /**
     * Codes "=00" to "=33", thirty-four entries, each an equals sign followed by two digits.
     */
    public static final String[] emoticonCodes;
    /**
     * Default anchor for drawImage in this class: the x and y given are the image's top-left
     * corner.
     */
    public static int anchor;
    public static int anchorTopCenter;
    public static int anchorTopRight;
    public static int colorDarkBlue;
    public static int colorGold;
    public static int colorPurple;
    public static int colorOrange;
    public static int colorWhite;
    public static int colorGreen;
    public static int colorPink;
    public static int colorRed;
    public static int colorGray;
    /**
     * Layout constants set in the static block; lineSpacing copies fontHeight.
     */
    public static int rowOffset;
    public static int lineSpacing;
    public static int maxWidth;
    public static int boxHeight;
    public static final int[] levelColors;
    public static final int[] rankColors;
    public static final int[] statusColors;
    public static final String placeholderTokens[];
    public static Image bigBoxTop;
    public static Image medBoxTop;
    public static Image smallBoxTop;
    public static Image brandLogo;
    public static Image bottomBar;
    public static Image alertBoxTop;
    public static Image newTop;
    public static Image missIcon;
    public static Image levelupIcon;
    public static Image dikangIcon;
    public static Image weimingzhongIcon;
    public static Image zhaojiaIcon;
    public static Image xishouIcon;
    public static Image huomianIcon;
    public static Image gedangIcon;
    public static Image mianyiIcon;
    /**
     * Number strip; drawStatusPanel cuts its separators out of this image with drawImageClipped.
     */
    public static Image normalNumbers;
    public static Image coinIcon;
    public static Image defaultAttackIcon;
    public static Image jobIcon;
    public static Image selectArrow;
    public static Image outfitIcon;
    public static Image screenDownIcon;
    public static Image jobSmallIcon;
    public static Image image9;
    public static Image hiddenIcon;
    /**
     * Eight empty slots each, allocated in the static block and filled elsewhere.
     */
    public static Image frameImages[];
    public static Image thumbImages[];
    public static Image backgroundImage;
    /**
     * False from the static block until loadRewardImages has assigned every one of its images.
     */
    public static boolean imagesLoaded;
    /**
     * Two slots; loadButtonImages fills index 0 only.
     */
    public static Image faceImages[];
    public static Cell iconSheet;
    /**
     * One shared generator, seeded by the default Random constructor.
     */
    public static final Random random;
    public static final int hpColors[];
    /**
     * Eleven rows of three ints. The first column lists the same part ids, in the same order, as
     * bodyPartIds. The other two columns alternate between 18 and 100 and climb in steps of 20.
     */
    public static final int slotLayouts[][];
    /**
     * Eleven names, one for each entry of bodyPartIds at the same index.
     */
    public static final String bodyPartNames[];
    public static byte bodyPartIds[];
    /**
     * Eleven rows of three values, cycling through the patterns {2,0,2}, {0,2,0} and {1,1,1}.
     */
    public static final int introReels[][];
    /**
     * Six rows of icon indexes; the fifth row has two entries and the others have four.
     */
    public static final int mainMenuIcons[][];
    public static String materialStatuses[];
    /**
     * Eight colors; 255 reads as pure blue in RGB.
     */
    public static final int elementColors[];
    public static final String holeNames[];
    public static String wapNotice;

    // Tables with no other home; their text is what the role, chat and auction screens show.
    // Faction names and descriptions (role creation): Order of Heaven, of Earth, of Men.
    public static final String factionNames[] = { "\u041E\u0440\u0434\u0435\u043D \u041D\u0435\u0431\u0430", "\u041E\u0440\u0434\u0435\u043D \u0417\u0435\u043C\u043B\u0438", "\u041E\u0440\u0434\u0435\u043D \u041B\u044E\u0434\u0435\u0439" };
    public static final String storyText[] = {
        "\u0412\u043E\u0438\u043D\u044B \u041D\u0435\u0431\u0430 \u0445\u0440\u0430\u043D\u044F\u0442 \u0434\u0440\u0435\u0432\u043D\u0438\u0435 \u0445\u0440\u0430\u043C\u044B \u0438 \u0447\u0442\u0443\u0442 \u0437\u0430\u043A\u043E\u043D.", "\u0414\u0435\u0442\u0438 \u0417\u0435\u043C\u043B\u0438 \u0436\u0438\u0432\u0443\u0442 \u0432 \u0433\u043E\u0440\u0430\u0445 \u0438 \u0441\u043B\u0430\u0432\u044F\u0442\u0441\u044F \u043A\u0443\u0437\u043D\u0435\u0446\u0430\u043C\u0438.", "\u041B\u044E\u0434\u0438 \u0440\u0430\u0432\u043D\u0438\u043D \u0442\u043E\u0440\u0433\u0443\u044E\u0442 \u0441\u043E \u0432\u0441\u0435\u043C\u0438 \u0438 \u0446\u0435\u043D\u044F\u0442 \u0441\u0432\u043E\u0431\u043E\u0434\u0443."
    };
    // Class names by job index (warrior, mage, archer, priest), as the 4 job icons.
    public static final String classNames[] = { "\u0412\u043E\u0438\u043D", "\u041C\u0430\u0433", "\u041B\u0443\u0447\u043D\u0438\u043A", "\u0416\u0440\u0435\u0446" };
    // Chat line prefixes by TextBlock style, parallel to colorPalette (private, team, gang,
    // world, country, square, system).
    public static final String chatPrefixes[] = {
        "", "[\u041B\u0438\u0447\u043D\u043E\u0435]", "[\u041A\u043E\u043C\u0430\u043D\u0434\u0430]", "[\u0411\u0430\u043D\u0434\u0430]", "[\u041C\u0438\u0440]", "[\u0421\u0442\u0440\u0430\u043D\u0430]", "[\u041F\u043B\u043E\u0449\u0430\u0434\u044C]", "", "[\u0421\u0438\u0441\u0442\u0435\u043C\u0430]", "", ""
    };
    // Bracketed tags added to marker names for data bytes above 5 (quest, shop, storage,
    // teleport, smith, healer).
    public static final String markerTags[] = {
        "", "", "", "", "", "", "\u0417\u0430\u0434\u0430\u043D\u0438\u0435", "\u041C\u0430\u0433\u0430\u0437\u0438\u043D", "\u0421\u043A\u043B\u0430\u0434", "\u0422\u0435\u043B\u0435\u043F\u043E\u0440\u0442", "\u041A\u0443\u0437\u043D\u0435\u0446", "\u041B\u0435\u043A\u0430\u0440\u044C"
    };
    // img ids of the class-specific part, one per class (Unit.dirCode); all are preloaded.
    public static final String classPartIds[] = { "1002", "1003", "1004", "1005" };
    // pgg group of the skill icons of each skill category.
    public static final int skillIconGroups[] = { 1, 2, 3, 4, 5 };
    // Default ids of slots 0-2 by class and style, used while a slot holds -1.
    public static final short defaultSlotIds[][][] = {
        {{101, 102, 103}, {111, 112, 113}},
        {{201, 202, 203}, {211, 212, 213}},
        {{301, 302, 303}, {311, 312, 313}},
        {{401, 402, 403}, {411, 412, 413}}
    };
    // Effect slot of each drawable part; -1 means the part carries no effects.
    public static final byte weaponSlotMap[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, -1, -1, -1 };
    // Item quality choices of the auction search (any, common, rare, fine, epic, legendary).
    public static final String qualityNames[] = {
        "\u041B\u044E\u0431\u043E\u0435", "\u041E\u0431\u044B\u0447\u043D\u043E\u0435", "\u0420\u0435\u0434\u043A\u043E\u0435", "\u041E\u0442\u043B\u0438\u0447\u043D\u043E\u0435", "\u042D\u043F\u0438\u0447\u0435\u0441\u043A\u043E\u0435", "\u041B\u0435\u0433\u0435\u043D\u0434\u0430\u0440\u043D\u043E\u0435"
    };
    // Item codes; its length sizes enabledFlags in the static block below.
    public static final short itemIds[] = {};
    /**
     * Assigned by loadButtonImages.
     */
    public static Image buttonBoxTop;
    
    /**
     * Loaded lazily by both drawMm3 methods and shared by them; it stays null after a failed load,
     * so the next call tries again.
     */
    private static Image mm3Image;

    public static String getVersion()
    {
        String s = "";
        s = (new StringBuffer(String.valueOf(s))).append("1.").toString();
        s = (new StringBuffer(String.valueOf(s))).append("01").toString();
        s = (new StringBuffer(String.valueOf(s))).append(".").toString();
        s = (new StringBuffer(String.valueOf(s))).append("04").toString();
        s = (new StringBuffer(String.valueOf(s))).append(".").toString();
        s = (new StringBuffer(String.valueOf(s))).append(20).toString();
        return s;
    }

    
    /**
     * Draws several numbers with drawNumber, separated by pieces clipped from normalNumbers, which
     * loadButtonImages assigns. Every position is a fixed constant.
     */
    public static void drawStatusPanel(int x, int y, Graphics graphics)
    {
        GameUiUtils.drawNumber(110, 110, 1, graphics);
        GameUiUtils.drawImageClipped(normalNumbers, 115, 115, 51, 5, 3, 2, graphics);
        GameUiUtils.drawNumber(118, 110, 0, graphics);
        GameUiUtils.drawNumber(123, 110, 1, graphics);
        GameUiUtils.drawImageClipped(normalNumbers, 128, 115, 51, 5, 3, 2, graphics);
        GameUiUtils.drawNumber(131, 110, 0, graphics);
        GameUiUtils.drawNumber(136, 110, 4, graphics);
        GameUiUtils.drawImageClipped(normalNumbers, 141, 115, 51, 5, 3, 2, graphics);
        GameUiUtils.drawNumber(146, 110, 1130, graphics);

    }


    /**
     * Any level above 10 passes at once. Otherwise the result is bit `feature` of featureBits,
     * since >> binds tighter than &. With featureBits = 5 (binary 101), feature 2 gives (5 >> 2) &
     * 1 = 1, so true, and feature 1 gives 0, so false.
     */
    public static boolean hasFeature(int feature, short level)
    {
        if(level > 10)
        {
            return true;
        }
        int bit = (featureBits >> feature & 1);
        if(bit == 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Sets or clears one bit of featureBits. The compound assignment narrows back to byte, so
     * index 8 and above change nothing. Starting from 0, setFeature(2, true) gives 4 and
     * setFeature(2, false) brings it back to 0.
     */
    public static void setFeature(int index, boolean enabled)
    {
        if(enabled)
            featureBits |= 1 << index;
        else
            featureBits &= ~(1 << index);
    }

    /**
     * Updates the flag and the state word together, so the options text matches the stored value.
     * row and col must fall inside the 6, 5 and 6 options of the three groups, or the array access
     * throws.
     */
    public static void setOptionState(byte row, byte col, boolean enabled)
    {
        optionStates[row][col] = enabled;
        if(enabled)
        {
            // Same word the static block puts in every label, which matches the all-true starting
            // states.
            optionLabels[row][col][1] = "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C";
        } else
        {
            optionLabels[row][col][1] = "\u0417\u0430\u043A\u0440\u044B\u0442\u044C";
        }
    }

    /**
     * Reads the flag only; the label is not consulted.
     */
    public static boolean getOptionState(byte r, byte c)
    {
        return optionStates[r][c];
    }

    /**
     * Loads unconditionally and replaces any image already held, so a repeat call simply drops the
     * earlier images.
     */
    public static void loadButtonImages()
    {
        faceImages[0] = GameUiUtils.loadImage("/ui/Face1.png");
        brandLogo = GameUiUtils.loadImage("/ui/t4game.png");
        bigBoxTop = GameUiUtils.loadImage("/ui/bigBoxTop.png");
        medBoxTop = GameUiUtils.loadImage("/ui/medBoxTop.png");
        smallBoxTop = GameUiUtils.loadImage("/ui/smallBoxTop.png");
        buttonBoxTop = GameUiUtils.loadImage("/ui/buttom.png");
        bottomBar = GameUiUtils.loadImage("/ui/buttom0.png");
        alertBoxTop = GameUiUtils.loadImage("/ui/alertBoxTop.png");
        newTop = GameUiUtils.loadImage("/ui/newTop.png");
        normalNumbers = GameUiUtils.loadImage("/ui/normalNum.png");
    }

    /**
     * Acts only when loading is true; unlike the icon loaders below, passing false does nothing.
     */
    public static void loadLoadingImages(boolean loading)
    {
        if(loading)
        {
            GameUiUtils.loadImage("/ui/loadingjiao1.png");
            GameUiUtils.loadImage("/ui/loadingjiao2.png");
            GameUiUtils.loadImage("/ui/loadingjiao3.png");
        }
    }

    /**
     * true loads the icon; false nulls the field so the image can be reclaimed once no other
     * reference holds it.
     */
    public static void loadJobIcon(boolean loading)
    {
        if(loading)
        {
            jobIcon = GameUiUtils.loadImage("/ui/jobicon.png");
        } else
        {
            jobIcon = null;
        }
    }

    /**
     * Same load-or-release pattern as loadJobIcon.
     */
    public static void loadOutfitIcon(boolean loading)
    {
        if(loading)
        {
            outfitIcon = GameUiUtils.loadImage("/ui/outfitPos.png");
        } else
        {
            outfitIcon = null;
        }
    }

    /**
     * Same load-or-release pattern as loadJobIcon.
     */
    public static void loadCoinIcon(boolean loading)
    {
        if(loading)
        {
            coinIcon = GameUiUtils.loadImage("/ui/coin.png");
        } else
        {
            coinIcon = null;
        }
    }

    /**
     * Loads this group in one pass; imagesLoaded is set only at the end, after every assignment.
     */
    public static void loadRewardImages()
    {
        hiddenIcon = GameUiUtils.loadImage("/ui/yinchang.png");
        image9 = GameUiUtils.loadImage("/ui/9.png");
        screenDownIcon = GameUiUtils.loadImage("/ui/ScreenDown.png");
        jobSmallIcon = GameUiUtils.loadImage("/ui/jobSmall.png");
        defaultAttackIcon = GameUiUtils.loadImage("/ui/defaulAttack.png");
        missIcon = GameUiUtils.loadImage("/ui/Rmiss.png");
        levelupIcon = GameUiUtils.loadImage("/ui/Rlevelup.png");
        dikangIcon = GameUiUtils.loadImage("/ui/Rdikang.png");
        mianyiIcon = GameUiUtils.loadImage("/ui/Rmianyi.png");
        weimingzhongIcon = GameUiUtils.loadImage("/ui/Rweimingzhong.png");
        zhaojiaIcon = GameUiUtils.loadImage("/ui/Rzhaojia.png");
        xishouIcon = GameUiUtils.loadImage("/ui/Rxishou.png");
        huomianIcon = GameUiUtils.loadImage("/ui/Rhuomian.png");
        gedangIcon = GameUiUtils.loadImage("/ui/Rgedang.png");
        GameUiUtils.loadImage("/ui/numBig.png");
        selectArrow = GameUiUtils.loadImage("/ui/selectDown.png");
        // Writes a static field of ProximityMarker, so this call also supplies that class's icon.
        ProximityMarker.icon = GameUiUtils.loadImage("/ui/faceImage.png");
        imagesLoaded = true;
    }
    
    /**
     * Loads /mm3.png once through Image.createImage, which throws IOException when the resource
     * cannot be read; in that case nothing is drawn. The image is centered on x = 88 at y = 122:
     * with a 40-pixel-wide image, 88 - 20 = 68 is the left edge.
     */
    public static void drawMm3Image(Graphics graphics, int x, int y) {
        if (mm3Image == null) {
            try {
                mm3Image = Image.createImage("/mm3.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        graphics.drawImage(mm3Image, 88 - (mm3Image.getWidth() >> 1), 122, anchor);
    }
    
    /**
     * Same lazy load as drawMm3Image, then draws a copy lower, at y = 180. TRANS_MIRROR_ROT180
     * mirrors the image and rotates it by 180 degrees, which together flip it top to bottom; width
     * and height stay the same.
     */
    public static void drawMm3ReflectedImage(Graphics graphics, int x, int y) {
        if (mm3Image == null) {
            try {
                mm3Image = Image.createImage("/mm3.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // A new Image is built on every call; the flipped copy is not cached.
        Image reflected = Image.createImage(mm3Image, 0, 0, 
            mm3Image.getWidth(), mm3Image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
        graphics.drawImage(reflected, 88 - (reflected.getWidth() >> 1), 180, anchor);
    }

    /**
     * Runs once, on first use of the class, and gives each final field its only value. Later steps
     * read earlier ones, so the statements must keep their order.
     */
    static 
    {
        byte[] table = new byte[18];
        table[0] = 4;
        table[3] = 6;
        table[4] = 5;
        table[5] = 9;
        table[6] = 10;
        table[7] = 11;
        table[8] = 16;
        table[9] = 11;
        table[10] = 23;
        table[11] = 11;
        table[12] = 27;
        table[13] = 9;
        table[14] = 32;
        table[15] = 6;
        table[16] = 28;
        // itemIds is declared with its value above this block, since its length sizes this array.
        enabledFlags = new boolean[GameConfig.itemIds.length];
        initialized = false;
        receivedPackets = 0;
        buildDate = "2009-04-07-00";
        debugMode = false;
        protocolPrefix = "http://";
        loginState = 0;
        // Set before fontHeight, which calls getHeight on it.
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        ready = true;
        servletPath = "/LoginServer_1_01_03/PortalPowerServlet";
        loginHost = "login.mobiportal.example:8080";
        wapUrl = "http://wap.mobiportal.example";
        channelId = "1";
        gameId = "1";
        userName = "";
        paymentHost = "203.0.113.10:8088";
        reportPath = "/dig1/br.jsp";
        connected = false;
        sessionToken = "";
        deviceId = "1000000000000000000";
        // Must be set before itemsPerPage and lineSpacing, which both read it.
        fontHeight = defaultFont.getHeight();
        screenMode = 0;
        channelCode = "0001";
        music = new MusicPlayer(-1);
        loggedIn = false;
        featureBits = 0;
        // Integer division: any font taller than 145 pixels gives 0.
        itemsPerPage = (byte)(145 / fontHeight);
        mapIndex = 0;
        serverId = 1;
        sessionKey = 0;
        paused = false;
        fieldValues = new String[] {
            "", "", "", "0", "", "", "", ""
        };
        roleParams = new String[] {
            "6", "\u0418\u0441\u043F\u044B\u0442\u0430\u043D\u0438\u0435 Cialis", "200", "0", "2", "1"
        };
        paramId = 0;
        paramName = 1;
        paramJob = 2;
        paramGender = 3;
        paramFaction = 4;
        paramLevel = 5;
        stateOff = 0;
        stateOn = 1;
        // The inner assignment runs first, so negativeKeys gets -1 to -5 and keyCodes gets an
        // all-zero array of the same length, 5.
        keyCodes = new int[(negativeKeys = (new int[] {
            -1, -2, -3, -4, -5
        })).length];
        colorPalette = (new int[] {
            0xffffff, 0xffacdd, 0x33ff00, 0xffcc, 0xffff66, 0xffffff, 0xff8b00, 0xffffff, 0xff0000, 0xffffff, 
            0xffffff
        });
        // Every state word starts as the one setOptionState writes for true, which matches
        // optionStates.
        optionLabels = (new String[][][] {
            new String[][] {
                new String[] {
                    "Game Music", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044C \u5207\u78CB", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0412\u043E\u0437\u043C\u043E\u0436\u043D\u043E\u0441\u0442\u0438 \u0442\u043E\u0440\u0433\u043E\u0432\u043B\u0438", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044C \u043A\u043E\u043C\u0430\u043D\u0434\u0430", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0421\u0432\u0435\u0442\u043E\u043F\u0440\u043E\u0437\u0440\u0430\u0447\u043D\u044B\u0435 \u044D\u0444\u0444\u0435\u043A\u0442\u0430", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0428\u0430\u0433 \u043D\u0430\u0433\u0440\u0443\u0437\u043A\u0438", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }
            }, new String[][] {
                new String[] {
                    "\u041D\u0430\u0446\u0438\u043E\u043D\u0430\u043B\u044C\u043D\u044B\u0439 \u0447\u0430\u0442", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u041F\u043B\u043E\u0449\u0430\u0434\u044C \u0447\u0430\u0442", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "Gang \u0447\u0430\u0442", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u041A\u043E\u043C\u0430\u043D\u0434\u044B \u0447\u0430\u0442\u0430", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u041C\u0438\u0440 \u0447\u0430\u0442", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }
            }, new String[][] {
                new String[] {
                    "\u041F\u043E\u043A\u0430\u0437\u0430\u0442\u044C \u043F\u0430\u0440\u0442\u043D\u0435\u0440\u0443 \u0438\u043C\u044F", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "Team \u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u041A\u043E\u043C\u0430\u043D\u0434\u0430 \u043F\u043E\u0432\u0440\u0435\u0436\u0434\u0435\u043D\u0438\u0435 \u043F\u0435\u0440\u0435\u043A\u043B\u044E\u0447\u0430\u0442\u0435\u043B\u044F", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0421\u043B\u0443\u0448\u0430\u0442\u044C \u041C\u0430\u043B\u0435\u043D\u044C\u043A\u0430\u044F \u043A\u0430\u0440\u0442\u0430", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0414\u0440\u0443\u0433\u0438\u0435 \u043F\u043E\u0441\u043B\u0435\u0434\u0441\u0442\u0432\u0438\u044F \u043F\u0435\u0440\u0435\u043A\u043B\u044E\u0447\u0430\u0442\u0435\u043B\u044C", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }, new String[] {
                    "\u0418\u0445 \u043F\u043E\u0441\u043B\u0435\u0434\u0441\u0442\u0432\u0438\u044F \u043F\u0435\u0440\u0435\u043A\u043B\u044E\u0447\u0430\u0442\u0435\u043B\u044C", "\u041E\u0442\u043A\u0440\u044B\u0432\u0430\u0442\u044C"
                }
            }
        });
        // Row lengths 6, 5 and 6 match the optionLabels groups; every option starts on.
        optionStates = (new boolean[][] {
            new boolean[] {
                true, true, true, true, true, true
            }, new boolean[] {
                true, true, true, true, true
            }, new boolean[] {
                true, true, true, true, true, true
            }
        });
        emoticonPaths = (new String[] {
            "/em01", "/em02", "/em03", "/em04", "/em05", "/em06", "/em07", "/em08", "/em09", "/em10", 
            "/em11", "/em12", "/em13", "/em14", "/em15", "/em16", "/em17", "/em18", "/em19", "/em20", 
            "/em21", "/em22", "/em23", "/em24", "/em25", "/jin", "/yin", "/tong", "/j$", "/y$"
        });
        emoticonCodes = (new String[] {
            "=00", "=01", "=02", "=03", "=04", "=05", "=06", "=07", "=08", "=09", 
            "=10", "=11", "=12", "=13", "=14", "=15", "=16", "=17", "=18", "=19", 
            "=20", "=21", "=22", "=23", "=24", "=25", "=26", "=27", "=28", "=29", 
            "=30", "=31", "=32", "=33"
        });
        anchor = Graphics.TOP | Graphics.LEFT;
        anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
        anchorTopRight = Graphics.TOP | Graphics.RIGHT;
        // Plain 0xRRGGBB values; colorGreen 0xff00 is 0x00ff00.
        colorDarkBlue = 0x353743;
        colorGold = 0xd2bf7a;
        colorPurple = 0xa28d4a;
        colorOrange = 0xffbe00;
        colorWhite = 0xffffff;
        colorGreen = 0xff00;
        colorPink = 0xf3d7ae;
        colorRed = 0xff0000;
        colorGray = 0x7d7d7d;
        rowOffset = 23;
        lineSpacing = fontHeight;
        maxWidth = 90;
        boxHeight = 40;
        levelColors = (new int[] {
            0xff00, 0x2e902
        });
        // The final 255 is 0x0000ff, pure blue.
        rankColors = (new int[] {
            0xffffff, 0xff0000, 0xff00, 0xf6dc00, 0xfcfa8d, 0x888888, 255
        });
        statusColors = (new int[] {
            0xffffff, 0xff0000, 0xffff00
        });
        // Four two-character tokens, each a dollar sign followed by a capital letter.
        placeholderTokens = (new String[] {
            "$N", "$O", "$D", "$S"
        });
        frameImages = new Image[8];
        thumbImages = new Image[8];
        imagesLoaded = false;
        faceImages = new Image[2];
        random = new Random();
        hpColors = (new int[] {
            0xffc700, 0x1eff00, 0xff0000, 0xffffff
        });
        // Rows pair with bodyPartIds: the same first values, in the same order.
        slotLayouts = (new int[][] {
            new int[] {
                4, 18, 60
            }, new int[] {
                0, 18, 80
            }, new int[] {
                5, 100, 80
            }, new int[] {
                1, 18, 100
            }, new int[] {
                6, 100, 100
            }, new int[] {
                7, 18, 120
            }, new int[] {
                2, 100, 120
            }, new int[] {
                3, 18, 140
            }, new int[] {
                12, 100, 140
            }, new int[] {
                8, 18, 160
            }, new int[] {
                10, 100, 160
            }
        });
        bodyPartNames = (new String[] {
            "\u041E\u0440\u0443\u0436\u0438\u0435", "\u0413\u043E\u043B\u043E\u0432\u0430", "\u041F\u043B\u0435\u0447\u043E", "\u0413\u0440\u0443\u0434\u043D\u0430\u044F \u043A\u043B\u0435\u0442\u043A\u0430", "\u041D\u0430\u0440\u0443\u0447\u0438", "\u041F\u043E\u044F\u0441", "\u041D\u043E\u0433\u0430", "\u041E\u0431\u0443\u0432\u044C", "\u041F\u043B\u0430\u0449", "\u041A\u043E\u043B\u044C\u0446\u043E", 
            "\u042E\u0432\u0435\u043B\u0438\u0440\u043D\u044B\u0435 \u0438\u0437\u0434\u0435\u043B\u0438\u044F"
        });
        // Same order as the first column of slotLayouts, one id per entry of bodyPartNames.
        bodyPartIds = (new byte[] {
            4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 
            10
        });
        // The three patterns repeat every three rows, ending on {0,2,0}.
        introReels = (new int[][] {
            new int[] {
                2, 0, 2
            }, new int[] {
                0, 2, 0
            }, new int[] {
                1, 1, 1
            }, new int[] {
                2, 0, 2
            }, new int[] {
                0, 2, 0
            }, new int[] {
                1, 1, 1
            }, new int[] {
                2, 0, 2
            }, new int[] {
                0, 2, 0
            }, new int[] {
                1, 1, 1
            }, new int[] {
                2, 0, 2
            }, new int[] {
                0, 2, 0
            }
        });
        mainMenuIcons = (new int[][] {
            new int[] {
                6, 1, 4, 5
            }, new int[] {
                11, 12, 7, 8
            }, new int[] {
                7, 0, 17, 26
            }, new int[] {
                7, 8, 9, 10
            }, new int[] {
                13, 14
            }, new int[] {
                15, 16, 7, 8
            }
        });
        // Three status texts.
        materialStatuses = (new String[] {
            "Unbound \u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B", "\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B \u0431\u044B\u043B \u0441\u0432\u044F\u0437\u0430\u043D", "\u0411\u0435\u0437\u0440\u0430\u0437\u043B\u0438\u0447\u043D\u043E"
        });
        elementColors = (new int[] {
            0xff0000, 0xffcc00, 255, 0xff00, 0xffa500, 0xa335ee, 0xffffff, 5
        });
        holeNames = (new String[] {
            "\u041A\u0440\u0430\u0441\u043D\u044B\u0439 \u043F\u0443\u0441\u0442\u0430\u044F \u0434\u044B\u0440\u0430", "\u0416\u0435\u043B\u0442\u0430\u044F \u043E\u0442\u0434\u0443\u0448\u0438\u043D\u0430", "Air Blue Hole", "Green Space \u041A\u043E\u043D\u0433\u043E", "\u041E\u0440\u0430\u043D\u0436\u0435\u0432\u044B\u0439 \u043E\u0442\u0434\u0443\u0448\u0438\u043D\u0430", "\u041F\u0443\u0440\u043F\u0443\u0440\u043D\u044B\u0439 \u043F\u0443\u0441\u0442\u0430\u044F \u0434\u044B\u0440\u0430", "\u0426\u0432\u0435\u0442\u043E\u0432\u043E\u0435 \u043F\u0440\u043E\u0441\u0442\u0440\u0430\u043D\u0441\u0442\u0432\u043E \u041A\u043E\u043D\u0433\u043E"
        });
        String holeLabels[] = {
            "\u0413\u043E\u043D\u043A\u043E\u043D\u0433  ", "\u0412\u043E\u043D\u0433 \u0413\u043E\u043D\u043A\u043E\u043D\u0433  ", "\u0413\u043E\u043B\u0443\u0431\u0430\u044F \u0414\u044B\u0440\u0430  ", "\u0417\u0435\u043B\u0435\u043D\u044B\u0435 Hole  ", "Orange Hole  ", "\u041F\u0443\u0440\u043F\u0443\u0440\u043D\u044B\u0439 \u0434\u044B\u0440\u0430  ", "\u0426\u0432\u0435\u0442 \u041A\u043E\u043D\u0433\u043E  "
        };
        wapNotice = "\u0411\u043E\u043B\u0435\u0435 \u0437\u0430\u0445\u0432\u0430\u0442\u044B\u0432\u0430\u044E\u0449\u0438\u043C \u0441\u0434\u0435\u043B\u0430\u0442\u044C \u0432 wap.mobiportal.example";
    }
}
