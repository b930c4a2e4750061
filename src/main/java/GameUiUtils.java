/*
 * Static helpers for a 176x220 MIDP screen: packing ints into bytes, splitting, wrapping and
 * replacing text, currency and duration formatting, and drawing framed panels, buttons, soft-key
 * footers, dialogs, menus, coin amounts and a loading bar. Text drawing mostly goes through
 * drawTextWithShadow, frame corners come from GameConfig sprite sheets drawn with
 * SpriteRenderer.drawRegion, and text boxes get their line breaks from wrapText. Shared state is
 * static: one Random, the two loading images, and the loadingProgress and loadingFrame counters
 * that drawLoadingScreen advances on every call and drawProgressBar reads through loadingMax.
 * GameConfig fonts, images and anchors must be set before any drawing call, and many methods leave
 * the Graphics colour changed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameUiUtils 
{
    /**
     * Squares of 1 to 16, read only by ceilSqrtIndex, where index i holds (i+1)*(i+1).
     */
    private static short[] squares = {1,
                                      4,
                                      9,
                                      16,
                                      25,
                                      36,
                                      49,
                                      64,
                                      81,
                                      100,
                                      121,
                                      144,
                                      169,
                                      196,
                                      225,
                                      256};

    /**
     * Height of the top title strip in drawMessageScreen and the y where its main panel starts.
     */
    public static short boardMargin = 25;
    /**
     * footerTop plus footerHeight is 220, so the soft-key band reaches the bottom screen edge.
     */
    private static short footerHeight = 21;
    /**
     * With boardMargin 25, a panel of this height ends at y 200, level with the footer.
     */
    private static short panelHeight = 175;

    private static short footerTop = 199;
    /**
     * Shared generator behind randomInt, created once when the class loads.
     */
    private static Random random = new Random();


    /**
     * Loaded on first use by drawLoadingScreen and kept for later frames; loadingImage2 supplies
     * the two end caps of the progress bar.
     */
    static Image loadingImage1;
    static Image loadingImage2;
    /**
     * Serves as both the number of progress steps and the progress bar width in pixels, so one
     * step fills one pixel.
     */
    static int loadingMax = 130;
    /**
     * Counts from 0 up to loadingMax, one step for every four drawLoadingScreen calls.
     */
    static int loadingProgress = 0;
    /**
     * Cycles 0, 1, 2, 3 to slow down how fast loadingProgress grows.
     */
    private static int loadingFrame = 0;

    public static int parseIntOrZero(String value)
    {
        // Any exception, including a null or non-numeric string, gives 0, so a real "0" cannot be
        // told apart from bad input.
        try
        {
            return Integer.parseInt(value);
        }
        catch(Exception e)
        {
            return 0;
        }
    }



    public static final int bytesToInt(byte[] data)
     {
        // Big-endian: data[0] becomes the top byte. Masking with 0xFF stops negative bytes from
        // sign-extending; for example {0,0,1,2} gives 258. The array needs at least four bytes.
        int val = (data[0] & 0xFF);
        val <<= 8;
        val |= (data[1] & 0xFF);
        val <<= 8;
        val |= (data[2] & 0xFF);
        val <<= 8;
        val |= (data[3] & 0xFF);
        return val;
     }



    public static final byte[] intToBytes(int val, byte b)
    {
        // The result has five bytes: the int in big-endian order at 0..3, then the extra byte b.
        // For example (258, 7) gives {0,0,1,2,7}.
        byte[] arrData = new byte[5];
        arrData[3] = (byte)(val & 0xFF);
        arrData[2] = (byte)((val & 0xFF00) >> 8);
        arrData[1] = (byte)((val & 0xFF0000) >> 16);
        // The shift of the masked value is arithmetic, but the byte cast keeps only the low eight
        // bits, so the top byte still comes out right.
        arrData[0] = (byte)((val & 0xFF000000) >> 24);
        arrData[4] = b;
        return arrData;
    }




    // Decodes the first len bytes; the offset argument is not used.
    public static String decodeUtf8(byte[] buffer, int offset, int len)
    {
        try
        {
            // An unsupported encoding throws UnsupportedEncodingException, a kind of IOException,
            // which is caught so null is returned.
            return new String(buffer, 0, len, "UTF-8");
        }
        catch(IOException e) 
        { }
        return null;
    }


    public static String formatPercent(int value, byte num, byte withPercent)
    {
        String percentLabel=null;
        // With num 0 the value is printed as a whole number, and any nonzero withPercent adds "%";
        // for example (25, 0, 1) gives "25%".
        if(num ==0)
        {
            if(withPercent == 0)
                percentLabel = String.valueOf(value);
            else
                percentLabel = (new StringBuffer()).append(String.valueOf(value)).append("%").toString();
        }
        else
        {
            // When num is nonzero, SpriteRenderer formats value as fixed point with num, and "%"
            // is added only when withPercent is exactly 1.
            percentLabel = SpriteRenderer.formatFixedPoint(value, num);
            if(withPercent == 1)
                percentLabel = (new StringBuffer()).append(percentLabel).append("%").toString();
        }
        return percentLabel;
    }

    public static int abs(int n)
    {
        // Integer.MIN_VALUE has no positive int, so -n overflows and that value comes back
        // unchanged.
        if(n< 0)
            return -n;
        return n;
    }


    public static boolean isInCircle(int x, int y, int x1, int y1, int r)
    {
        int dx = x - x1;
        int dy = y - y1;
        // Squared distances are compared so no square root is needed, and a point on the edge
        // counts as inside: (3,4) against centre (0,0) with r 5 gives 25 <= 25, true.
        if((dx * dx + dy * dy) <=(r * r))
            return true;
        return false;
    }

    public static int distanceSquared(short p1, short p2, short p3, short p4)
    {
        // (p1,p2) and (p3,p4) are the two points. The differences are int, so the squares cannot
        // overflow a short.
        int dx = p1 - p3;
        int dy = p2 - p4;
        return dx * dx + dy * dy;
    }

    public static int ceilSqrtIndex(int n)
    {
        // Returns the first index whose square is larger than n, which is floor(sqrt(n)) for
        // 0..255: n 10 stops at 16 and returns 3, and n 9 also returns 3. Negative n gives 0, and
        // n of 256 or more gives 16.
        for(int i=0; i < 16; i++)
            if(n < squares[i])
                return i;
        return 16;
    }



    public static Image loadImage(String imagePath) 
    {
        Image image = null;
            try 
            { 
                // An IOException leaves image null, so callers must check the result before
                // drawing it.
                image = Image.createImage(imagePath); 
            } 
            catch (IOException e)
            { 
            } 
        return image; 
    } 




    public static final void drawImageClipped(Image sprite, int xpos, int ypos, int sx, int sy, int width, int height, Graphics g)
     {
        if(sprite != null)
        {
            // The region is drawn only when it ends inside the sprite on the right and bottom;
            // otherwise nothing is drawn and no error is raised.
            if(sprite.getWidth() < (sx + width))
                return ;
            else
            if(sprite.getHeight() < (sy + height))
                return;
            else
            {
                  // Transform 0 draws the region unrotated, with GameConfig.anchor setting how
                  // xpos and ypos are read.
                  SpriteRenderer.drawRegion(g, sprite, sx, sy, width, height, 0, xpos, ypos, GameConfig.anchor);
            }
        }
        else
        {
            // A null sprite only writes a line to the console.
            System.out.println("gmimage{{{{{");
        }
     }



    public static String[] concatArrays(String s[], String s1[])
    {
        // When one array is null the other array object is returned as it is, with no new array
        // made.
        if(s == null && s1 == null)
            return null;

        if(s == null)
            return s1;

        if(s1 == null)
            return s;

        String as[] = new String[s.length + s1.length];

        System.arraycopy(s, 0, as, 0, s.length);

        System.arraycopy(s1, 0, as, s.length, s1.length);

        return as;
    }



    public static void drawWrappedText(String s, int x, int y, int c, Graphics g)
    {
        // Wrap width 176 - 2x keeps equal margins on the 176-pixel screen; for example x 10 wraps
        // at 156 pixels.
        String lines[] = wrapText(s, 176 - (x << 1), GameConfig.defaultFont);
        g.setColor(c);
        for (byte b2 = 0; b2 < lines.length; b2++)
                drawTextWithShadow(lines[b2], x, y + b2 * GameConfig.fontHeight, GameConfig.anchor, -1, c, g);

    }



    public static String removeSubstring(String s, String s1)
    {
        StringBuffer stringbuffer = new StringBuffer();
        // Without a match, s is returned unchanged and no buffer is built.
        if(s.indexOf(s1) == -1)
            return s;
        int i = 0;
        int j = 0;
        // s1 must not be empty, since each match moves the scan forward by s1.length(). Each match
        // appends the text before it; when indexOf returns -1, j ends the loop and the tail after
        // the last match is added. For example "a--b--c" with "--" gives "abc".
        while(j != -1)
        {
            if((j = s.indexOf(s1, i)) != -1)
            {
                stringbuffer.append(s.substring(i, j));
                i = j + s1.length();
            }
        }
        stringbuffer.append(s.substring(i, s.length()));
        return stringbuffer.toString();
    }


    public static String replaceSubstring(String s, String s1, String s2)
    {
        StringBuffer stringbuffer = new StringBuffer();
        // Same scan as removeSubstring, with s2 put in place of each match; s1 must not be empty.
        // For example "x=1=2" with "=" and "-" gives "x-1-2".
        if(s.indexOf(s1) == -1)
            return s;
        int i = 0;
        int j = 0;
        while(j != -1)
        {
            if((j = s.indexOf(s1, i)) != -1)
            {
                stringbuffer.append(s.substring(i, j));
                stringbuffer.append(s2);
                i = j + s1.length();
            }
        }
        stringbuffer.append(s.substring(i, s.length()));
        return stringbuffer.toString();
    }


    public static String applyReplacements(String s)
    {
        // emoticonPaths[i] is replaced by emoticonCodes[i] in array order, so text written by an
        // earlier replacement can be matched by a later pattern.
        byte count = (byte)GameConfig.emoticonPaths.length;
        for(byte i = 0; i < count; i++)
            s = replaceSubstring(s, GameConfig.emoticonPaths[i], GameConfig.emoticonCodes[i]);

        return s;
    }


    public static String[] mergeEqualsTokens(String[] tokens)
    {
        int i = 0;
        boolean dropNext = false;
        for(i = 0; i < tokens.length; i++)
        {
            int k = -1;
            // Case one: the token is at least two characters long and ends in '='. If the next
            // token starts with two digits from 00 to 29, the '=' moves to its front; for example
            // ["hi=","12x"] becomes ["hi","=12x"].
            if(tokens[i].length() - 1 > 0 && tokens[i].charAt(tokens[i].length() - 1) == '=')
            {
                // The last token has no next token to join with, so it is left as it is.
                if(i + 1 >= tokens.length)
                    continue;
                try
                {
                    // If the next token is shorter than two characters, substring throws; that is
                    // caught and treated as no code.
                    k = Integer.parseInt(tokens[i + 1].substring(0, 2));
                }
                catch(Exception exception1)
                {
                    k = -1;
                }
                if(k >= 0 && k < 30)
                {
                    tokens[i] = tokens[i].substring(0, tokens[i].length() - 1);
                    tokens[i + 1] = (new StringBuffer()).append("=").append(tokens[i + 1]).toString();
                }
            }
            else
            if(tokens[i].length() - 2 > 0 && tokens[i].charAt(tokens[i].length() - 2) == '=')
            {
                if(i + 1 >= tokens.length)
                    continue;
                try
                {
                    // The last character of this token and the first of the next form the
                    // two-digit value; for example ["hi=1","2x"] tests "12" and becomes
                    // ["hi=12","x"].
                    k = Integer.parseInt((new StringBuffer()).append(tokens[i].substring(tokens[i].length() - 1)).append(tokens[i + 1].substring(0, 1)).toString());
                }
                catch(Exception exception)
                {
                    k = -1;
                }
                if(k >= 0 && k < 30)
                {
                    tokens[i] = (new StringBuffer()).append(tokens[i]).append(tokens[i + 1].substring(0, 1)).toString();
                    tokens[i + 1] = tokens[i + 1].substring(1);
                    // If the next token was emptied, the loop stops and that token is dropped.
                    if(tokens[i + 1].length() <= 0)
                    {
                        dropNext = true;
                        break;
                    }
                }
            }
        }

        String result[] = tokens;
        if(dropNext)
        {
            // The break left i on the merging token. The result copies tokens 0..i, skips i+1 and
            // copies the rest from i+2; for example three tokens with i 0 keep tokens[0] and
            // tokens[2]. Tokens after the break point are not checked in this call.
            result = new String[tokens.length - 1];
            System.arraycopy(tokens, 0, result, 0, i + 1);
            System.arraycopy(tokens, i + 2, result, i + 1, tokens.length - i - 2);
            System.gc();
        }
        return result;
    }



    public static void drawLines(Graphics g, String[] lines, int xpos, int ypos, int start, int end)
    {
        // Draws lines[start] to lines[end-1], with the first at ypos; end must not be larger than
        // lines.length.
        for(int i = start; i < end; i++)
            drawTextWithIcons(g, lines[i], xpos, ypos + (i - start) * GameConfig.fontHeight);

    }



    public static void drawTextWithIcons(Graphics g, String text, int x, int y)
    {
        // Codes are parsed only when the first '=' has at least two characters after it; otherwise
        // the whole text is drawn in one call.
        if(text.indexOf("=") != -1 && text.indexOf("=") != text.length() - 1 && text.indexOf("=") != text.length() - 2)
        {
            int p = x;
            int startIndex = 0;
            for(int i = 0; i < text.length(); i++)
                if(text.charAt(i) == '=' && i < text.length() - 2)
                {
                    int f = -1;
                    try
                    {
                        f = Integer.parseInt(text.substring(i + 1, i + 3));
                    }
                    catch(NumberFormatException ne)
                    {
                        f = -1;
                    }
                    // Only values 0 to 29 count as codes; any other '=' stays in the text and is
                    // drawn with the next piece.
                    if(f >= 0 && f < 30)
                    {
                        String str = text.substring(startIndex, i);
                        // The text before the code is drawn in the current Graphics colour, with
                        // no shadow.
                        drawTextWithShadow(str, p, y, GameConfig.anchor, -1, g.getColor(), g);
                        p += GameConfig.defaultFont.stringWidth(str);
                        // Codes 0 to 24 take an 18x16 face tile from column f*18 of faceImages[0];
                        // codes 25 to 29 take 12x12 coin tiles at (f-20)*12, that is 60 to 108.
                        if(f < 25)
                            drawImageClipped(GameConfig.faceImages[0], p, y, f * 18, 0, 18, 16, g);
                        else
                            drawImageClipped(GameConfig.coinIcon, p, y, (f - 20) * 12, 0, 12, 12, g);
                        // The pen moves by the width of the text "=00", not by the icon's width,
                        // so the space taken by an icon depends on the font.
                        p += GameConfig.defaultFont.stringWidth("=00");
                        // Skips the '=' and both digits, so the next piece starts after the code.
                        startIndex = i + 3;
                    }
                }

            // Draws whatever follows the last code, if anything.
            if(startIndex < text.length())
            {
                String str = text.substring(startIndex, text.length());
                drawTextWithShadow(str, p, y, GameConfig.anchor, -1, g.getColor(), g);
            }
        } else
        {
            drawTextWithShadow(text, x, y, GameConfig.anchor, -1, g.getColor(), g);
        }
    }




    public static String[] wrapText(String buf, int w, Font f)
     {
        String breakBuff[] = new String[1];
        // A null string gives a single line holding one space, so callers always get at least one
        // element.
        if(buf == null)
        {
            breakBuff[0] = " ";
            return breakBuff;
        }
        int p1 = 0;
        int p2 = 0;
        int p3 = 0;
        int p4 = 0;
        int buflen = buf.length();
        int lwidth = 0;
        lwidth = f.stringWidth(buf);
        // Text that fits is returned as one copied line and no scan is done.
        if(lwidth <= w)
        {
            breakBuff = new String[1];
            breakBuff[0] = buf.substring(0);
            return breakBuff;
        } else
        {
            // Lines are broken at characters, not words, so a word can be split across two lines.
            // w must be at least the width of the widest single character, because each pass has
            // to take one character or more.
            Vector v = new Vector(2, 1);
            p4 = 0;
            p2 = 0;
            p3 = buflen;
            while(p4 < buflen)
            {
                // p3 stays at the end of buf; p4 marks where the next line starts.
                p2 = p3;
                lwidth = f.stringWidth(buf.substring(p4, p2));
                // If the rest is too wide, characters are added one at a time from p4 until the
                // text p2..p1+1 is wider than w; the text before that character becomes a line.
                if(lwidth > w)
                {
                    p1 = p4;
                    p2 = p4;
                    while(p1 < p3)
                    {
                        lwidth = f.stringWidth(buf.substring(p2, p1 + 1));
                        if(lwidth > w)
                        {
                            v.addElement(buf.substring(p2, p1));
                            p2 = p1;
                            break;
                        }
                        p1++;
                    }
                    // The next line starts at the character that made the text too wide.
                    if(p1 < p3)
                        p4 = p2;
                }
                else
                {
                    // The remaining text fits, so it becomes the last line and p4 reaching buflen
                    // ends the loop. For example, if five characters fit, a 12-character string
                    // gives lines of 5, 5 and 2 characters.
                    v.addElement(buf.substring(p4, p3));
                    p4 = p3;
                }
            }
            breakBuff = new String[v.size()];
            for(p2 = 0; p2 < v.size(); p2++)
                breakBuff[p2] = (String)v.elementAt(p2);
        }
        return breakBuff;
     }




    public static void drawCenteredText(int y, int yspace, String text, Graphics g)
     {
        String textList[];
        // A wrap width of 146 leaves 15 pixels on each side of the 176-pixel screen; each line is
        // centred on x 88.
        byte len = (byte)(textList = wrapText(text, 146, GameConfig.defaultFont)).length;
        for(byte i=0; i < len; i++)
              drawTextWithShadow(textList[i], 88, y + GameConfig.fontHeight * i, GameConfig.anchorTopCenter, -1, g.getColor(), g);
     }



     public static void drawTextWithShadow(String text, int x, int y, int anchor, int shadowColor, int fontColor, Graphics g)
     {
        if(text == null) return;
        // A shadow is drawn only when screenMode is above 0 and shadowColor is not -1: mode 1
        // draws it at four one-pixel offsets to form an outline, mode 2 draws one copy at (+1,+1).
        if(GameConfig.screenMode > 0 && shadowColor != -1)
        {
            g.setColor(shadowColor);
            if(GameConfig.screenMode == 1)
            {
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x, y - 1, anchor);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x, y + 1, anchor);
            }
            else if(GameConfig.screenMode == 2)
                g.drawString(text, x + 1, y + 1, anchor);
        }
        // The main text is drawn last so it sits on top of the shadow, and the Graphics colour is
        // left at fontColor.
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
     }



      public static void drawWrappedTextAt(String str, int x, int y, int width, int anchor, int shadowColor, int color, Graphics g)
      {
        String tlist[];
        // Lines are wrapped to width and drawn fontHeight apart with GameConfig.anchor and no
        // shadow.
        byte len = (byte)(tlist = wrapText(str, width, GameConfig.defaultFont)).length;
        for(byte i=0; i < len; i++)
            drawTextWithShadow(tlist[i], x, y + GameConfig.fontHeight * i, GameConfig.anchor, -1, color, g);

      }

   public static void drawLabelBox(Graphics g, String s, int x, int y, int itemW, int itemH, int itemIdx, int activeIdx)
    {
        g.setColor(GameConfig.colorDarkBlue);
        // The filled box covers x+4 to x+itemW+1; the purple left, top and right edges and the
        // gold bottom line surround it.
        g.fillRect(x + 4, y + 1, itemW - 2, itemH - 2);
        g.setColor(GameConfig.colorPurple);
        g.drawLine(x + 4, y + 1, x + itemW + 2, y + 1);
        g.drawLine(x + 4, y + 1, x + 4, y + itemH - 2);
        g.drawLine(x + itemW + 2, y + 1, x + itemW + 2, y + itemH - 2);
        g.setColor(GameConfig.colorGold);
        g.drawLine(x + 4, y + itemH - 1, x + itemW + 2, y + itemH - 1);
        // The item matching activeIdx gets orange text, all other items get white.
        if(itemIdx == activeIdx)
            g.setColor(GameConfig.colorOrange);
        else
            g.setColor(GameConfig.colorWhite);
        drawTextWithShadow(s, x + 6, y, GameConfig.anchor, -1, g.getColor(), g);
    } 
     
    public static int textWidth(String str) 
     {
         return GameConfig.defaultFont.stringWidth(str); 
     } 
     

    public static void drawBackdrop(int color, int x, int y, int w, int h, Graphics g) 
     {
        int screenPixels[];
        // With optionStates[0][4] on, a w*h ARGB buffer filled with color is drawn with alpha, so
        // a colour such as 0xD0000000 blends with what is below it.
        if(GameConfig.optionStates[0][4])
            for(int i = (screenPixels = new int[w * h]).length; --i >=  0;) 
                screenPixels[i] = color; 
        else
        {
            // With the option off, the colour argument is not used: an opaque dark fill with a
            // yellow one-pixel border is drawn, and the method returns before drawRGB.
            g.setColor(0x121212);
            g.fillRect(x, y, w, h);
            g.setColor(0x0ffff00);
            g.drawRect(x, y, w - 1 , h - 1);
            return;
        }
        g.drawRGB(screenPixels, 0, w, x, y, w, h, true); 
     } 


     public static void drawTintedImage(int addcolor, Graphics g, Image img, int xpos, int ypos, int ix, int iy, int width, int height, int transform)
     {
            int screenPixels[];
            int l = (screenPixels = new int[width * height]).length;
            // Reads the source area of width x height at (ix, iy) into a buffer with the same
            // width.
            img.getRGB(screenPixels, 0, width, ix, iy, width, height);
            for(int i1 = 0; i1 < l; i1++)	
                    if(screenPixels[i1] >> 24 != 0)
                            screenPixels[i1] += addcolor;
            // A new RGB image is made on every call and drawn with the given transform.
            Image tmp = Image.createRGBImage(screenPixels, width, height, true);
            if(tmp != null) 
                    SpriteRenderer.drawRegion(g, tmp, 0, 0, width, height, transform, xpos, ypos, GameConfig.anchor);
     }


     public static String[] splitString(String str, String c) 
     { 
        // An empty string gives null instead of an empty array.
        if(str.equals("")) return null;
        Vector v = new Vector();
            String tstr = str; 
        int p =str.indexOf(c); 
        int ci = c.length(); 
        // c must not be empty, since each step removes p plus c.length() characters. Delimiters
        // next to each other give empty pieces, and the text after the last delimiter is always
        // added: "a,,b" split on "," gives ["a","","b"].
        for(; p !=-1;) 
        { 
                v.addElement(tstr.substring(0,p)); 
                tstr = tstr.substring(p+ci); 
                p = tstr.indexOf(c); 
        } 
            v.addElement(tstr); 
        int i = v.size(); 
        String[] seg = new String[i]; 
        for(int j = 0; j < i; j++) 
                seg[j] = (String)v.elementAt(j); 
        return seg; 
   } 

   public static short findRangeIndex(short[][] ranges, short index)
    {
        short idx = 0;
        for(short i = 0; i < ranges.length; i++)
        {
            // Both ends of each row are inclusive, and the first row that holds index wins; for
            // example {{0,4},{5,9}} with index 7 gives 1.
            if(index < ranges[i][0] || index > ranges[i][1])
                continue;
            idx = i;
            break;
        }

        // With no match the result is 0, the same as a match in the first row.
        return idx;
    }




    public static void drawGrayscale(Image image, Graphics g, int x, int y, int xx, int yy, int w, int h) 
     { 
        int pixelsRGB[] = new int[w * h]; 
        image.getRGB(pixelsRGB, 0, w, xx, yy, w, h); 
        for(int i = 0;i < h;i++) 
        { 
                int off = i * w; 
                for(int c = 0;c < w;c++) 
                { 
                  int rgb = pixelsRGB[off + c];
                  // Alpha is kept from the top byte, and each colour channel is set to (299R +
                  // 587G + 114B)/1000, the usual luma weights. For example opaque red 0xFFFF0000
                  // becomes 0xFF4C4C4C.
                  int color=(rgb>>24)<<24 | ((((((rgb>>16)&0xff)*299)+(((rgb>>8)&0xff)*587)+((rgb&0xff)*114))/1000) <<16) | ((((((rgb>>16)&0xff)*299)+(((rgb>>8)&0xff)*587)+((rgb&0xff)*114))/1000)<<8) | ((((((rgb>>16)&0xff)*299)+(((rgb>>8)&0xff)*587)+((rgb&0xff)*114))/1000));
                    pixelsRGB[off + c] = color; 
                } 
        } 
        // Drawn with alpha, so transparent pixels stay transparent.
        g.drawRGB(pixelsRGB, 0, w, x, y, w, h, true); 
     } 


     // Draws the image in grayscale at a fixed y of 204; ypos, srcX, srcY and flag are not used.
     public static final void drawImageAt(Graphics g, Image image, int xpos, int ypos, int srcX, int srcY, int width, int height, boolean flag)
     {
		// Always draws from the image's top-left corner.
		drawGrayscale(image, g, xpos, 204, 0, 0, width, height);
     }



    public static void drawNumber(int x, int y, int number, Graphics g) 
     {    
        // Negative numbers are drawn as 0.
        if(number < 0) number = 0;
        String numStr = Integer.toString(number);
        int len = numStr.length();
        int[] v = new int[len];
        for(int i=0; i < len; i++) 
        { 
            v[i] = Integer.parseInt(numStr.substring(i, i+1)); 
            // Each digit d is a 5x7 tile at x d*5 in normalNumbers, and digits sit 5 pixels apart;
            // for example 42 draws tiles at source 20 and 10.
            drawImageClipped(GameConfig.normalNumbers, x + i * 5, y, v[i] * 5, 0, 5, 7, g);
         } 
    } 


        public static void drawDelta(int x, int y, int number, boolean positive, byte typ, Graphics g)
        {
            // The value is clamped to 0 or more, so the sign shown comes only from the positive
            // flag.
            if(number < 0) number = 0;
            int COLORS[] = {0x0ff0000, 0x00d5677, 0x01aff1c};
            if(typ < 3)
            {
                    // typ 0, 1 and 2 pick the matching entry of COLORS, and the text is drawn 11
                    // pixels left of x.
                    if(positive) drawTextWithShadow(new StringBuffer("+").append(number).toString(), x - 11, y, GameConfig.anchor, -1, COLORS[typ], g);
                    else drawTextWithShadow(new StringBuffer("-").append(number).toString(), x - 11, y, GameConfig.anchor, -1, COLORS[typ], g);
            }
            else if(typ == 3)
            {
                // typ 3 draws with a medium system font in the first colour, then sets the
                // Graphics font back to GameConfig.defaultFont.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)); 
                if(positive) drawTextWithShadow(new StringBuffer("+").append(number).toString(), x - 13, y, GameConfig.anchor, -1, COLORS[0], g);
                else drawTextWithShadow(new StringBuffer("-").append(number).toString(), x - 13, y, GameConfig.anchor, -1, COLORS[0], g);  
                 g.setFont(GameConfig.defaultFont);
            }
        }


   public static final void drawScoreBadge(int xpos, int ypos, int score, Graphics g) 
     { 
      if(score < 0)
              score = 0;
        // The score is always drawn at (88, 110) in red, with negative scores shown as 0.
        drawTextWithShadow((new StringBuffer()).append(score).toString(), 88, 110, GameConfig.anchor, -1, 0x0ff0000, g);
     }



    public static final void drawFramedPanel(int x, int y, int w, int h, int fill, Graphics g) 
     {        
        // Any fill value other than -1 gives the same dark fill; the value is not used as a
        // colour.
        if(fill != -1)
        {
            g.setColor(0x121212);
            g.fillRect(x, y, w, h);
        }
        g.setColor(0);
        // Three nested outlines, black, brown and black, give a beveled border inside the panel's
        // edge.
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0x7a654a);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0x7a654a);
        g.drawLine(x, y, x, y + h - 2);
        g.drawLine(x + w, y, x + w, y + h - 2);
        g.setColor(0x000000);
        g.drawLine(x + 1, y, x + 1, y + h - 2);
        g.drawLine(x + w -1, y, x + w - 1, y + h - 2);
        // Corners come from the quadrants of a 34x26 area of bigBoxTop, each 17x13. The right-hand
        // ones go at x+w-17 and the bottom ones at y+h-13, and they are drawn last so they cover
        // the ends of the border lines.
        SpriteRenderer.drawRegion(g, GameConfig.bigBoxTop, 0, 0, 17, 13, 0, x, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.bigBoxTop, 17, 0, 17, 13, 0, (x - 17) + w, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.bigBoxTop, 0, 13, 17, 13, 0, x, (y + h) - 13, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.bigBoxTop, 17, 13, 17, 13, 0, (x - 17) + w, (y + h) - 13, GameConfig.anchor);

    }

    public static final void drawCornerFrame(int x, int y, int w, int h, Graphics g)
    {
        // Same corner layout as drawFramedPanel, using 14x15 quadrants of medBoxTop.
        SpriteRenderer.drawRegion(g, GameConfig.medBoxTop, 0, 0, 14, 15, 0, x, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.medBoxTop, 14, 0, 14, 15, 0, (x - 14) + w, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.medBoxTop, 0, 15, 14, 15, 0, x, (y + h) - 15, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.medBoxTop, 14, 15, 14, 15, 0, (x - 14) + w, (y + h) - 15, GameConfig.anchor);
    }

    public static final void drawRaisedFrame(int xpos, int ypos, int width, int height, int fill, Graphics g)
    {
        // fill 0 or more gives a full dark fill; -2 and -3 fill only inside the 3-pixel border, in
        // brown or blue; -1 and other negative values draw no fill, so what is below shows
        // through.
        if(fill > -1)
        {
            g.setColor(0x121212);
            g.fillRect(xpos, ypos, width, height);
        }
        else
        if(fill == -2)
        {
            g.setColor(0x262321);
            g.fillRect(xpos + 3, ypos + 3, width - 6, height - 6);
        } else
        if(fill == -3)
        {
            g.setColor(0x100976);
            g.fillRect(xpos + 3, ypos + 3, width - 6, height - 6);
        }
        g.setColor(0);
        g.drawRect(xpos, ypos, width - 1, height - 1);
        g.drawRect(xpos + 2, ypos + 2, width - 5, height - 5);
        g.setColor(0x7A654A);
        g.drawRect(xpos + 1, ypos + 1, width - 3, height - 3);
        g.setColor(0x7A654A);

        g.drawLine(xpos, ypos, xpos, ypos + height - 2);        
        g.drawLine((xpos + width) - 1, ypos, (xpos + width) - 1, ypos + height - 2);
        g.setColor(0x2C051E);
        g.drawLine(xpos + 1, ypos, xpos + 1, ypos + height - 2);
        g.drawLine((xpos + width) - 2, ypos, (xpos + width) - 2, ypos + height - 2);  
        // The corner tiles go on last so they cover the ends of the border lines.
        drawCornerFrame(xpos, ypos, width, height, g);
    } 


    public static final void drawSmallFrame(int xpos, int ypos, int width, int height, int type, Graphics g) 
     {           
        // type 0 or more gives a brown fill and -2 a blue fill; other negative values, such as the
        // -1 used by drawTagLabel, draw only the border, so a backdrop drawn earlier stays
        // visible.
        if(type >= 0)
        {
            g.setColor(0x2C2512);
            g.fillRect(xpos, ypos, width, height);
        }
        else if(type == -2)
        {
            g.setColor(0x100976);
            g.fillRect(xpos, ypos, width, height);
        }
        g.setColor(0xD4A700);
        g.drawRect(xpos, ypos, width - 1, height - 1);
        g.setColor(0x121212);
        g.drawRect(xpos + 1, ypos + 1, width - 3, height - 3);
        // The corners are 3x3 quadrants of smallBoxTop.
        SpriteRenderer.drawRegion(g, GameConfig.smallBoxTop, 0, 0, 3, 3, 0, xpos, ypos, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.smallBoxTop, 3, 0, 3, 3, 0, (xpos - 3) + width, ypos, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.smallBoxTop, 0, 3, 3, 3, 0, xpos, (ypos + height) - 3, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.smallBoxTop, 3, 3, 3, 3, 0, (xpos - 3) + width, (ypos + height) - 3, GameConfig.anchor);
     } 
     

     

 public static final void drawInsetFrame(int x, int y, int w, int h, int col, Graphics g)
     {
        // Any col other than -1 gives the same fixed fill colour.
        if(col != -1)
        {
            g.setColor(0x2B2825);
            g.fillRect(x, y, w, h);
        }
        g.setColor(0x1B0310);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x7A654A);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0x1B0310);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        // The corners are 5x5 quadrants of newTop.
        SpriteRenderer.drawRegion(g, GameConfig.newTop, 0, 0, 5, 5, 0, x, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.newTop, 5, 0, 5, 5, 0, (x - 5) + w, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.newTop, 0, 5, 5, 5, 0, x, (y + h) - 5, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.newTop, 5, 5, 5, 5, 0, (x - 5) + w, (y + h) - 5, GameConfig.anchor);
     }



    public static void drawRoundFrame(int xpos, int ypos, int width, int height, int type, Graphics g) 
    {         
         // -1 draws no fill. -2 and -3 draw opaque fills; -4, -5 and any other value, such as the
         // 0 used by drawMessageBox, go through drawBackdrop with a see-through ARGB colour, so
         // the look depends on the backdrop option.
         if(type != -1)
         {
             if(type == -2)
             {
                g.setColor(0x262321);
                g.fillRect(xpos + 3, ypos + 3, width - 6, height - 6);
             }else
             if(type == -3)
             {
                g.setColor(0x100976);
                g.fillRect(xpos + 3, ypos + 3, width - 6, height - 6);
             } 
             else
             if(type == -4)
             {
                 GameUiUtils.drawBackdrop(0xD0100976, xpos + 3, ypos + 3, width - 6, height - 6, g);
             } 
              else
             if(type == -5)
             {
                 GameUiUtils.drawBackdrop(0x88000000, xpos + 3, ypos + 3, width - 6, height - 6, g);
             } 
             else
             {
                 GameUiUtils.drawBackdrop(0xD0000000, xpos + 3, ypos + 3, width - 6, height - 6, g);
             }
         }
         
        // Four nested outlines, each inset one more pixel, form the border inside the 7x8 corner
        // tiles.
        g.setColor(0x000000);
        g.drawRect(xpos + 1, ypos + 2, width -3, height - 5);

        g.setColor(0x7A654A); 
        g.drawRect(xpos + 2, ypos + 3, width - 5, height - 7);
        
        g.setColor(0x000000);
        g.drawRect(xpos + 3, ypos + 4, width - 7, height - 9);
        
        g.setColor(0x201D1B);
        g.drawRect(xpos + 5, ypos + 6, width - 11, height - 13);
        
         SpriteRenderer.drawRegion(g, GameConfig.alertBoxTop, 0, 0, 7, 8, 0, xpos, ypos, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.alertBoxTop, 7, 0, 7, 8, 0, (xpos - 7) + width, ypos, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.alertBoxTop, 0, 8, 7, 8, 0, xpos, ypos + height - 8, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.alertBoxTop, 7, 8, 7, 8, 0, (xpos - 7) + width, (ypos + height) - 8, GameConfig.anchor);
     } 
     


      public static final void drawOutlinedRect(int xpos, int ypos, int width, int height, int color, Graphics g) 
     { 
         
        // Only a colour of 0 or more is filled; with -1 only the outline is drawn.
        if(color > -1)
        {
             g.setColor(color);
            g.fillRect(xpos, ypos, width, height);
            
         }
     
        g.setColor(0x7A654A);
        g.drawRect(xpos, ypos, width - 1, height);
        
      } 
      
      
   public static final void drawPlainPanel(int xpos, int ypos, int width, int height, int type, Graphics g) 
     { 
            // Always filled; the type argument is not read.
            g.setColor(0x2C2512);
            g.fillRect(xpos, ypos, width, height);
        g.setColor(0x7A654A);
        g.drawRect(xpos, ypos, width - 1,  height - 1);
        g.setColor(0x0);
        g.drawRect(xpos + 1, ypos + 1, width - 3,  height - 3);
      } 
      
      
    public static final void drawTitleBar(String title, int xpos, int ypos, Graphics g) 
     {
       // The button is raised 5 pixels; it is the text width plus 14 wide and fontHeight plus 8
       // tall, and the text sits 7 pixels in and 4 down.
       ypos -= 5;
         drawButtonFrame(xpos, ypos, GameConfig.defaultFont.stringWidth(title) + 14, GameConfig.fontHeight + 8, g);
         drawTextWithShadow(title, xpos + 7, ypos + 4, GameConfig.anchor, 0x300506, 0xffd100, g);
    }
    
    
    
    
    
       public static final void drawHeaderBar(String title, int x, int y, int fw, int fh, Graphics g, boolean selected, int col) 
     { 
         // The bar always sits at y 25 (30-5) and is 25 pixels tall, with text at y 28. When
         // selected it has a dark fill and orange text; otherwise a black fill and col, or grey
         // when col is -1.
         if(selected)
         {
             g.setColor(0x121212);
            g.fillRect(x, 30 - 5, fw , 25);
             g.setColor(0x7A654A);
            g.drawRect(x, 30 - 5, fw - 1 , 25);
            drawTextWithShadow(title, x + 7 , 30 - 2, GameConfig.anchor, -1, 0xf7941d, g);  
         }
         else
         {
             g.setColor(0);
            g.fillRect(x, 30 - 5, fw , 25);
             g.setColor(0x7A654A);
             g.drawRect(x, 30 - 5, fw - 1 , 25);
            drawTextWithShadow(title, x + 7 , 30 - 2, GameConfig.anchor, -1, col == -1 ? 0x5c5c5e : col, g);
         }
           
      }

    public static final void drawMultiColorText(int x, int y, String[] words, int[] colors, Graphics g) 
     { String accWord = "";
        for(byte i=0; i < words.length; i++) 
        { 
            if(i == 0) 
               drawTextWithShadow(words[i], x, y, GameConfig.anchor, -1, colors[i], g); 
            else 
                drawTextWithShadow(words[i], x + GameConfig.defaultFont.stringWidth(accWord), y, GameConfig.anchor, -1, colors[i], g);
            accWord = (new StringBuffer()).append(accWord).append(words[i]).toString(); 
        } 
    } 

    public static boolean containsByte(byte s[], byte b)
    {
        boolean flag = false;
        // Linear scan that stops at the first match; an empty array gives false.
        for(byte b1 = 0; b1 < s.length; b1++)
        {
            if(s[b1] != b)
                continue;
            flag = true;
            break;
        }

        return flag;
    }

    public static String formatCurrency(long money)
     {
        StringBuffer buf = new StringBuffer();
        // Units are 100 copper to a silver and 100 silver to a gold; for example 123456 gives gold
        // 12, silver 34, copper 56.
        long gold = money / 10000L;    
        long silver = (money - gold * 10000L) / 100L;
        long copper = money - (gold * 10000L) - silver * 100L; 
    
       // Units that are zero are left out and there is no separator between parts, so 0 gives "".
       // Negative amounts divide toward zero to all-negative parts, which also give "".
       if(gold > 0L)
           buf.append((new StringBuffer()).append(gold).append("Золото").toString());
       if(silver > 0L)
           buf.append((new StringBuffer()).append(silver).append("Серебро").toString());
       if(copper > 0L)  
           buf.append((new StringBuffer()).append(copper).append("Медные").toString());
       return buf.toString();
    }

    public static int[] splitCurrency(int money)
     {
        int a[] = new int[3]; 
        // Returns {gold, silver, copper} from the same 10000 and 100 split; for example 10203
        // gives {1, 2, 3}.
        a[0] = money / 10000;
        money -= a[0] * 10000;
        a[1] = money / 100;
        a[2] = money - a[1] * 100;     
        return a; 
    }

    public static void drawCurrency(Graphics g, long money, int x, int y, boolean reversed) 
     { 
        // The coin sheet is loaded on first use.
        if(GameConfig.coinIcon == null)
            GameConfig.loadCoinIcon(true);
        long gold = money / 10000L;    
        long silver = (money - gold * 10000L) / 100L;
        long copper = money - (gold * 10000L) - silver * 100L;   
         int goldStrW =0;
        int silverStrW = 0;
        int copperStrW = 0;
        // gx is where the gold text starts. It starts at x; when reversed, each part's text width
        // plus its 12-pixel icon is taken away so the whole group ends at x.
        int gx = x;
        // For a non-negative amount all three parts are 0 or more, so all three are drawn, zeros
        // included.
        if(gold >= 0L)
        { 
            goldStrW = GameConfig.defaultFont.stringWidth(String.valueOf(gold)); 
            if(reversed)
                gx = x - (goldStrW + 12);
        }
        if(silver >= 0L)
        {
            silverStrW = GameConfig.defaultFont.stringWidth(String.valueOf(silver)); 
            // For example, with widths 6, 12 and 12, reversed gives gx = x - 18 - 24 - 24 = x -
            // 66.
            if(reversed)
              gx -= silverStrW + 12;
        } 
        if(copper >= 0L)
        {
            copperStrW = GameConfig.defaultFont.stringWidth(String.valueOf(copper)); 
            if(reversed)
              gx -= copperStrW + 12;
        }
        if(gold >= 0L)
        {
            int tmpx = gx + goldStrW;
            drawTextWithShadow(String.valueOf(gold), gx, y, GameConfig.anchor, -1, 0xffffff, g);
            // Each part's icon goes right after its digits: column 0 of the coin sheet for gold,
            // 12 for silver, 24 for copper.
            drawImageClipped(GameConfig.coinIcon, tmpx, y, 0, 0, 12, 12, g);
        }
        if(silver >= 0L)
        {
           if(reversed)
            {
                // Reversed silver is placed right to left from x: before the copper text and icon,
                // then its own icon.
                drawTextWithShadow(String.valueOf(silver), (x - copperStrW - ((copper >= 0L ? 12 : 0)) - silverStrW) - 12, y, GameConfig.anchor, -1, 0xffffff, g);
                drawImageClipped(GameConfig.coinIcon, x - copperStrW - ((copper >= 0L ? 12 : 0)) - 12, y, 12, 0, 12, 12, g);
            }
            else
            {
                // Left to right, silver starts after the gold text and its 12-pixel icon.
                drawTextWithShadow(String.valueOf(silver), (x + goldStrW) + ((gold >= 0L ? 12 : 0)), y, GameConfig.anchor, -1, 0xffffff, g);
                drawImageClipped(GameConfig.coinIcon, ((x + goldStrW) + silverStrW) + ((gold >= 0L ? 12 : 0)), y, 12, 0, 12, 12, g);
            }
        }
        if(copper >= 0L)
        {
           if(reversed)
            {
                drawTextWithShadow(String.valueOf(copper), x - copperStrW - 12, y, GameConfig.anchor, -1, 0xffffff, g);
                drawImageClipped(GameConfig.coinIcon, x - 12, y, 24, 0, 12, 12, g);
            }
            else
            {
                // Copper text starts after the silver icon; adding copperStrW and then taking it
                // away cancels out.
                drawTextWithShadow(String.valueOf(copper), ((((x + goldStrW) + ((gold >= 0L ? 12 : 0)) + silverStrW) + ((silver >= 0L ? 12 : 0))) + copperStrW) - copperStrW, y, GameConfig.anchor, -1, 0xffffff, g);
                drawImageClipped(GameConfig.coinIcon, (((x + goldStrW) + ((gold >= 0L ? 12 : 0)) + silverStrW) + ((silver >= 0L ? 12 : 0))) + copperStrW, y, 24, 0, 12, 12, g);
            }
        }
    } 


      public static String formatMetalCount(int quantity, int type)
     {
         String text="";
        // quantity counts in hundredths: quantity/100 whole gold units and the rest silver units;
        // for example 250 gives 2 and 50.
        int gold = quantity / 100;
        int silver = quantity % 100;
        String goldLabel = "Слиток золота"; 
        String silverLabel = "Серебряные слитки"; 
        
        // type 1 switches both labels; any other type keeps the defaults.
        if(type == 1)
        {
            goldLabel = "Золотой лист"; 
            silverLabel = "Серебро лист";
        }
         
        if(gold > 0)
            text =  (new StringBuffer()).append(text).append(gold).append(goldLabel).toString();
        if(silver > 0)
            text =  (new StringBuffer()).append(text).append(silver).append(silverLabel).toString();
        // Zero gives an explicit "0" for both labels instead of an empty string.
        if(quantity == 0)
            text =  (new StringBuffer()).append(0).append(goldLabel).append(0).append(silverLabel).toString();
        return text;
    }

      public static void drawMetalAmount(int quantity, int x, int y, byte type, Graphics g)
     {
        if(type == 1 || type==0)
         { 
            long gold = quantity / 100;
            long silver = quantity - (gold * 100L); 
            int goldWidth=0;
            int silverWidth = 0;
            // The gold part is drawn only when it is above 0; the silver part is drawn for any
            // quantity of 0 or more.
            if(gold > 0L)
               goldWidth  = GameConfig.defaultFont.stringWidth(String.valueOf(gold));  
            if(silver >= 0L)
                silverWidth = GameConfig.defaultFont.stringWidth(String.valueOf(silver));  
            if(gold > 0L)
            {
                int goldIconX = x + goldWidth; 
                drawTextWithShadow(String.valueOf(gold), x, y, GameConfig.anchor, -1, 0xffffff, g);
                // Icons sit 3 pixels below the text line. type 0 uses coin columns 3 and 4 (x 36
                // and 48); type 1 uses columns 5 and 6 (x 60 and 72).
                drawImageClipped(GameConfig.coinIcon, goldIconX, y + 3, 12 * (3 + (type<<1)), 0, 12, 12, g);
            }
            if(silver >= 0L)
            {
                // Silver starts after the gold text and icon only when gold was drawn.
                int silverX = x + goldWidth + ((gold > 0L ? 12 : 0)); 
                drawTextWithShadow(String.valueOf(silver), silverX, y, GameConfig.anchor, -1, 0xffffff, g);
                drawImageClipped(GameConfig.coinIcon, silverX + silverWidth, y+3, 12 * (3 + (type<<1)+1), 0, 12, 12, g);
            }
         }
         else
         {  String val = String.valueOf(quantity); 
            drawTextWithShadow(val, x, y, GameConfig.anchor, -1, 0xffffff, g);
            drawImageClipped(GameConfig.coinIcon, x + GameConfig.defaultFont.stringWidth(val), y + 3, 12 * 7, 0, 12, 12, g);
         }
    } 
    
    


   // True when no range has its start below its end.
   public static boolean allRangesValid(short[][] ranges)
    {
        boolean flag = true;
        for(int i = 0; i < ranges.length; i++)
        {
            // Equal ends such as {5,5} still count as valid, and an empty array gives true.
            if(ranges[i][0] < ranges[i][1])
            {
                flag = false;
                break;
            }
        }

        return flag;
    }

  public static short[] uniqueSorted(short[] input)
    {
        short out[] = new short[input.length];
        short outCount = 0;
        // First pass keeps the first copy of each value in input order; for example {5,2,5,1}
        // keeps {5,2,1}.
        for(int i = 0; i < input.length; i++)
        {
            boolean isunique = true;
            for(int j = 0; j < outCount; j++)
                if(out[j] == input[i])
                {
                    isunique = false;
                    break;
                }

            if(isunique)
            {
                out[outCount] = input[i];
                outCount++;
            }
        }
        short unique[] = new short[outCount];
        System.arraycopy(out, 0, unique, 0, outCount);
        short key;
        int l=0;
        // Insertion sort into ascending order: {5,2,1} becomes {1,2,5}. An empty or one-item
        // result skips this loop.
        for(int m=1;m<outCount;m++ )
        {
                key = unique[m];
                l = m;
                while(unique[l-1]>key)
                {
                        unique[l] = unique[l-1];
                                                   //shift if predecessor is greater than key.
                         l--;
                        // Stops at index 0 so unique[l-1] is never read at -1.
                        if(l<=0)
                                break;
                }
                unique[l] = key;
        }
        return unique;
    }


    public static byte directionCode(int dx, int dy)
    {
        // The larger axis decides, and a tie goes to the horizontal branch: negative dy gives 0,
        // positive dy 2, positive dx 1, anything else 3. For example (3,-5) gives 0, and (0,0)
        // gives 3.
        if(Math.abs(dy) > Math.abs(dx))
        {
            if(dy > 0)
                return 2;
            else
                return 0;
        }
        else
        {
            if(dx > 0)
                return 1;
            else
                return 3;
        }
    }

    /**
     * Keeps the actor's current direction when the target is missing or on the actor's own spot.
     * Otherwise it faces the larger axis difference.
     */
    public static byte directionBetween(Actor actor, Actor target)
    {
        if(target == null)
            return actor.direction;
        if(target.posX == actor.posX && target.posY == actor.posY)
            return actor.direction;
        else
            return directionCode(target.posX - actor.posX, target.posY - actor.posY);
    }



    public static void drawCornerMarks(int xpos, int ypos, int width, int height, Graphics g)
    {
        // Each corner gets a 3-pixel L in the current colour. The right and bottom edges are at
        // xpos+width and ypos+height, not width-1.
        g.drawLine(xpos, ypos, xpos + 3, ypos);
        g.drawLine(xpos, ypos, xpos, ypos + 3);
        g.drawLine(xpos + width, ypos, xpos + width - 3, ypos);
        g.drawLine(xpos + width, ypos, xpos + width, ypos + 3);
        g.drawLine(xpos, ypos + height, xpos, (ypos + height) - 3);
        g.drawLine(xpos, ypos + height, xpos + 3, ypos + height);
        g.drawLine(xpos + width, ypos + height, (xpos + width) - 3, ypos + height);
        g.drawLine(xpos + width, ypos + height, xpos + width, (ypos + height) - 3);
    }


    public static void drawTagLabel(String s, int x, int y, boolean flag, Graphics g)
    {
        int w = GameConfig.defaultFont.stringWidth(s);
        // The box starts 10 pixels left of x and the text at x-5, giving 5 pixels of padding on
        // each side. The frame uses type -1 so it adds no fill over the translucent backdrop.
        drawBackdrop(0x80690037, x - 10, y, w + 10, GameConfig.fontHeight + 4, g);
        drawSmallFrame(x - 10, y, w + 10, GameConfig.fontHeight + 4, -1, g);

        drawTextWithShadow(s, x - 5, y + 2, GameConfig.anchor, 0x1B0310, 0xF3D7AE, g);
    }

    
     public static void drawSlot(int x, int y, Graphics g)
    {
        g.setColor(0x353734);
        // An 18x18 dark fill with a light outline one pixel in from (x, y).
        g.fillRect(x + 1, y + 1, 18, 18);
        g.setColor(0x9D9E96);
        g.drawRect(x + 1, y + 1, 18, 18);
    }


    public static void drawArrow(Graphics g, int xpos, int ypos, byte dir, int shift, int col)
    {
        g.setColor(col);
        // dir 0 points up with its tip at ypos-shift, 1 points down, 2 points left and 3 points
        // right, each moved shift pixels the way it points so callers can animate it. Other values
        // only set the colour.
        switch(dir)
        {
        default:
            break;

        case 0: // '\0'
            g.fillTriangle(xpos, ypos - shift, xpos - 5, (ypos + 5) - shift, xpos + 5, (ypos + 5) - shift);
            break;

        case 1: // '\001'
            g.fillTriangle(xpos + 3, ypos + 5 + shift, xpos - 2, ypos + shift, xpos + 8, ypos + shift);
            break;

        case 2: // '\002'
            g.fillTriangle(xpos - shift, ypos + 7, xpos - shift, ypos, (xpos - 5) - shift, ypos + 3);
            break;

        case 3: // '\003'
            g.fillTriangle(xpos + shift, ypos + 7, xpos + shift, ypos, xpos + 5 + shift, ypos + 3);
            break;
        }
    }



    public static void drawPageIndicator(Graphics g, int pageNum, int totalPages, int arrowCount, int y_up, int y_down, boolean needsBlink)
    {
        // The page number is shown counting from 1 and centred at x 88, with a black shadow; for
        // example pageNum 0 of 3 shows "1/3" and only the forward arrow.
        drawTextWithShadow((new StringBuffer()).append(pageNum + 1).append("/").append(totalPages).toString(), 88, y_down, GameConfig.anchorTopCenter, 0, 0xffc700, g);
        // The back arrow is left out on the first page and the forward arrow on the last.
        // needsBlink picks up and down arrows instead of left and right.
        if(pageNum + 1 != 1)
            if(needsBlink)
                drawArrow(g, 65, y_down + 6, (byte)0, arrowCount, 0xffc700);
            else
                drawArrow(g, 68, y_down + 6, (byte)2, arrowCount, 0xffc700);
        if(pageNum + 1 != totalPages)
            if(needsBlink)
                drawArrow(g, 108, y_down + 6, (byte)1, arrowCount, 0xffc700);
            else
                drawArrow(g, 108, y_down + 6, (byte)3, arrowCount, 0xffc700);
    }



    public static void drawMessageScreen(String title, Graphics g)
    {
        // The raised panel covers y 25 to 200 and the title strip y 0 to 25; the colour values
        // passed only turn on each fill.
        drawRaisedFrame(0, boardMargin, 176, panelHeight, 0x121212, g);
        drawFramedPanel(0, 0, 176, boardMargin, 0x2B2825, g);

        drawTextWithShadow(title, 88, 5, GameConfig.anchorTopCenter, -1, 0xffc700, g);
        drawSoftKeys("OK", "Назад", g);
    }



    public static void drawSoftKeys(String leftLabel, String rightLabel, Graphics g)
    {
       g.setColor(0x313029);
        // Clears the footer band from y 199 down to 220 and centres bottomBar in it.
        g.fillRect(0, footerTop, 176 , footerHeight);
        
        g.drawImage(GameConfig.bottomBar, 88, footerTop + 7, GameConfig.anchorTopCenter);
        if(leftLabel != null)
        {
            // Buttons are fontHeight+4 tall starting at 220-fontHeight-4, so they end at the
            // screen bottom; the left one sits at x 0 and is the text width plus 14 wide.
            drawButtonFrame(0, 220 - GameConfig.fontHeight - 4, GameConfig.defaultFont.stringWidth(leftLabel) + 14, GameConfig.fontHeight + 4, g);
            drawTextWithShadow(leftLabel, 7, 220 - GameConfig.fontHeight - 2, GameConfig.anchor, 0x300506, 0xffd100, g);
        }
        if(rightLabel != null)
        {
            // The right button is placed so it ends at 162 plus the text width's margin, and its
            // text is right-anchored at 169, that is 176-7. A null label skips that button.
            drawButtonFrame((176 - 14) - GameConfig.defaultFont.stringWidth(rightLabel), 220 - GameConfig.fontHeight - 4, GameConfig.defaultFont.stringWidth(rightLabel) + 14, GameConfig.fontHeight + 4, g);
            drawTextWithShadow(rightLabel, 169, 220 - GameConfig.fontHeight - 2, GameConfig.anchorTopRight, 0x300506, 0xffd100, g);
        }
    }


    public static void drawButtonFrame(int x, int y, int w, int h, Graphics g)
    {
        // Layers go from inside out: a red fill 4 pixels in, dark and grey edge lines that stop 3
        // pixels before the corners, three nested outlines, and last the 7x7 corner tiles that
        // cover the line ends.
        g.setColor(0x770D0E);
        g.fillRect(x + 4, y + 4, w - 8, h - 8);
        g.setColor(0x111314);
        g.drawLine(x + 3, y, (x + w) - 7, y);
        g.drawLine(x + 3, (y + h) - 1, (x + w) - 7, (y + h) - 1);
        g.drawLine(x, y + 3, x, (y + h) - 4);
        g.drawLine((x + w) - 1, y + 3, (x + w) - 1, (y + h) - 4);
        g.setColor(0x363638);
        g.drawLine(x + 3, y + 1, (x + w) - 7, y + 1);
        g.drawLine(x + 3, (y + h) - 2, (x + w) - 7, (y + h) - 2);
        g.drawLine(x + 1, y + 3, x + 1, (y + h) - 4);
        g.drawLine((x + w) - 2, y + 3, (x + w) - 2, (y + h) - 4);
        g.setColor(0x111314);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0x420C0E);
        g.drawRect(x + 3, y + 3, w - 7, h - 7);
        g.setColor(0x580D0E);
        g.drawRect(x + 4, y + 4, w - 9, h - 9);
        SpriteRenderer.drawRegion(g, GameConfig.buttonBoxTop, 0, 0, 7, 7, 0, x, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.buttonBoxTop, 7, 0, 7, 7, 0, (x - 7) + w, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.buttonBoxTop, 0, 7, 7, 7, 0, x, (y + h) - 7, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, GameConfig.buttonBoxTop, 7, 7, 7, 7, 0, (x - 7) + w, (y + h) - 7, GameConfig.anchor);
    }
    
    
     public static void drawSoftKeysBar(String l, String r, Graphics g)
    {
         drawOutlinedRect(0, footerTop, 176 , footerHeight, 0x121212, g);
         g.setColor(0x313029);
        g.fillRect(0, footerTop, 176 , footerHeight);
        if(l != null)
        {
            // Like drawSoftKeys but with taller buttons, the left one at x 5 with its text at 12.
            drawButtonFrame(5, 220 - GameConfig.fontHeight - 4, GameConfig.defaultFont.stringWidth(l) + 14, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(l, 12, 220 - GameConfig.fontHeight - 2, GameConfig.anchor, 0x300506, 0xffd100, g);
        }
        if(r != null)
        {
            drawButtonFrame((176 - 14) - GameConfig.defaultFont.stringWidth(r), 220 - GameConfig.fontHeight - 4, GameConfig.defaultFont.stringWidth(r) + 14, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(r, 169, 220 - GameConfig.fontHeight - 2, GameConfig.anchorTopRight, 0x300506, 0xffd100, g);
        }
    }
    

      public static void drawStatusLabel(String lb, Graphics g)
     {
        g.setColor(0x313029);
        // Clears only x 50 to 126 of the footer, so the label can be redrawn between the soft keys
        // without drawing them again.
        g.fillRect(50, footerTop, 76, footerHeight);
        drawTextWithShadow(lb, 88, 200, GameConfig.anchorTopCenter, -1, 0xffffff, g);
      }


    public static void drawDialog(Graphics g, String label, byte type)
    {
        // type 1 shows only the back button, 0 only OK, 3 both; any other type draws nothing.
        if(type == 1)
            drawMessageBox(g, label, null, "Назад");
        else
        if(type == 0)
            drawMessageBox(g, label, "OK", null);
        else
        if(type == 3)
            drawMessageBox(g, label, "OK", "Назад");
    }

    public static void drawTwoButtons(Graphics g, int y, String label1, String label2)
     {
        if(label1 != null)
        {
            // Same places as the two buttons of drawMessageBox: 48-wide frames at x 20 and 108,
            // with labels centred at 44 and 132.
            drawButtonFrame(20, y, 48, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(label1, 44, y + 4, GameConfig.anchorTopCenter, 0x300506, 0xffd100, g);
        }
        if(label2 != null)
        {
            drawButtonFrame(108, y, 48, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(label2, 132, y + 4, GameConfig.anchorTopCenter, 0x300506, 0xffd100, g);
        }
     } 
     

    public static void drawMessageBox(Graphics g, String label, String acceptLabel, String cancelLabel)
    {
        String labels[];
        // Height is the line count times fontHeight plus 46: 10 pixels above the text and 30 below
        // it for the buttons. For example 2 lines at fontHeight 16 give 78, and (220-78)>>1 puts
        // the box at y 71.
        int boxHeight = (labels = wrapText(label, 146, GameConfig.defaultFont)).length * GameConfig.fontHeight + 46;
        int boxY = (220 - boxHeight) >> 1;
        drawRoundFrame(10, boxY, 156, boxHeight, 0, g);
        for(int i = 0; i < labels.length; i++)
            drawTextWithShadow(labels[i], 88, boxY + 10 + i * GameConfig.fontHeight, GameConfig.anchorTopCenter, -1, 0xffffff, g);
        // Two labels give two side-by-side buttons; one label gives a single 66-wide button
        // centred at 88; no labels give no buttons.
        if(acceptLabel != null && cancelLabel != null)
        {
            drawButtonFrame(20, (boxY + boxHeight) - 30, 48, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(acceptLabel, 44, (boxY + boxHeight) - 30 + 4, GameConfig.anchorTopCenter, 0x300506, 0xffd100, g);
            drawButtonFrame(108, (boxY + boxHeight) - 30, 48, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(cancelLabel, 132, (boxY + boxHeight) - 30 + 4, GameConfig.anchorTopCenter, 0x300506, 0xffd100, g);
        }
        else
        if(acceptLabel != null || cancelLabel != null)
        {
            drawButtonFrame(55, (boxY + boxHeight) - 30, 66, GameConfig.fontHeight + 8, g);
            drawTextWithShadow(cancelLabel == null ? acceptLabel : cancelLabel, 88, (boxY + boxHeight) - 30 + 4, GameConfig.anchorTopCenter, 0x300506, 0xffd100, g);
        }
    }

    

    public static String formatDuration(int seconds) 
     { 
        String ret = "";
        // Only the largest unit that reaches 1 is shown, rounded down: 7200 gives 2 with the hour
        // label, 90 gives 1 with the minute label. Negative values fall to the seconds branch.
        if(seconds >= 86400) 
            ret =(new StringBuffer()).append(seconds / 86400).append("Дни").toString(); 
        else if(seconds >= 3600) 
             ret =(new StringBuffer()).append(seconds / 3600).append("Часов").toString(); 
        else if(seconds >= 60) 
             ret =(new StringBuffer()).append(seconds / 60).append("Минуты").toString();
        else 
             ret =(new StringBuffer()).append(seconds).append("Секунды").toString();
        return ret;
    } 
    


     public static int randomInt(int n)
     {
        // Clearing the sign bit makes the value non-negative, so the result is 0..n-1; n must be
        // positive, and 0 throws ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % n;
     } 
     

     

 public static void drawReadingHint(int ct, Graphics g)
 {
     drawSmallFrame(0  , 110 - (GameConfig.fontHeight  >> 1) - 1 , 176, GameConfig.fontHeight +  3, 0, g);
    // ct % 40 cycles through four text phases: 0..10, 11..20, 21..30 and 31..39. A negative ct
    // keeps its sign and shows the first phase.
    ct %= 40;
    g.setColor(0xffffff);
     // The text starts at 88 minus two font heights, a fixed offset instead of a measured centre.
     if(ct <= 10)
        g.drawString("Читать", 88 - (GameConfig.fontHeight << 1), 110 - (GameConfig.fontHeight  >> 1), GameConfig.anchor);
     else if(ct > 10 && ct <= 20)
        g.drawString("Читайте.", 88 - (GameConfig.fontHeight << 1), 110 - (GameConfig.fontHeight  >> 1), GameConfig.anchor);
     else if(ct > 20 && ct <= 30)
        g.drawString("Читайте ..", 88 - (GameConfig.fontHeight << 1), 110 - (GameConfig.fontHeight  >> 1), GameConfig.anchor);
     else 
        g.drawString("Читайте ...", 88 - (GameConfig.fontHeight << 1), 110 - (GameConfig.fontHeight  >> 1), GameConfig.anchor);
 }

   public static void drawLoadingScreen(Graphics g)
    {
      try {
            // Each image is loaded once. A failure is printed, the image stays null, and drawing
            // goes on.
            if(loadingImage1 == null)	
                 loadingImage1 = Image.createImage("/loading1.png");
            if(loadingImage2 == null)	
                loadingImage2 = Image.createImage("/loading2.png");
            } catch(Exception e) { e.printStackTrace(); }
      g.setColor(0x121212);
            g.fillRect(0, 0, 176, 220);
            g.drawImage(loadingImage1, 88, 110, 33);
            drawProgressBar(loadingProgress, 140, g);         
            // Each call draws one frame; progress grows by one when the frame counter reaches 3,
            // once every four calls, and stops at loadingMax.
            loadingFrame++;        
            if(loadingFrame > 3)
                loadingFrame = 0;
            if(loadingProgress < loadingMax && loadingFrame == 3)
               loadingProgress++;
             // Fits in a byte because it never goes past 100; for example progress 65 of 130 shows
             // 50.
             byte percentDone = (byte)((loadingProgress * 100)/ loadingMax); 
             drawTextWithShadow("Читайте ..." + percentDone + '%', 88, 160, GameConfig.anchorTopCenter, -1, 0xffc700, g);         
    }

        public static void drawProgressBar(int bar, int y, Graphics g)
    {
        // The bar is centred on 88. The end caps start 16 pixels outside it and overlap it by 3:
        // with loadingMax 130 the bar covers 23 to 153 and the caps are at 10 and 166.
        int x = 88 - (loadingMax >> 1) - 16 + 3;
        int x2 = 88 + (loadingMax >> 1) + 16 - 3;
        
        g.setColor(0x262626);
        g.fillRect(88 - (loadingMax >> 1), y, loadingMax, 14);
        g.setColor(0x1752f9);
        // The blue fill is bar pixels wide, so bar should not be larger than loadingMax.
        g.fillRect(88 - (loadingMax >> 1), y, bar, 14);
        
        g.setColor(0x1B0310);
        g.drawRect(88 - (loadingMax >> 1), y, loadingMax, 14);
        
        g.setColor(0x7A654A);
                
        g.drawRect(88 - (loadingMax >> 1), y + 1, loadingMax, 12);
        
        g.setColor(0x1B0310);
        
        g.drawRect(88 - (loadingMax >> 1), y + 2, loadingMax, 10);
        
        
        // The left cap uses the right half of loadingImage2, at x 16; the right cap uses the left
        // half and is right-anchored at x2.
        SpriteRenderer.drawRegion(g, loadingImage2, 16, 0, 16, 15, 0, x, y, GameConfig.anchor);
        SpriteRenderer.drawRegion(g, loadingImage2, 0, 0, 16, 15, 0, x2, y, GameConfig.anchorTopRight);
    }   
    
    
    
   
      public static byte stepIndex(byte currentIndex, byte maxIndex, int keyCode) 
     { 
        byte sel = currentIndex;
        // maxIndex is the last valid index. -1 moves back and wraps from 0 to maxIndex, -2 moves
        // forward and wraps from maxIndex to 0, and any other code leaves the index as it is.
        if(keyCode == -1)
        {
            if(currentIndex > 0)
                sel = (byte) (currentIndex - 1);
            else
                sel = maxIndex;
        }
        else if(keyCode == -2)
            if(currentIndex < maxIndex)
                sel = (byte) (currentIndex + 1);
            else
                sel = 0;
        return sel;
     } 
   
   public static void drawListMenu(int x, int w, int y, String title, String items[], int sel, Graphics g, boolean stripTags)
    {
        int textTop=0;
        int itemMax = items.length;
        int end = GameConfig.itemsPerPage;
        int start = 0;
        // With more items than itemsPerPage, the window slides so the selected row is the last one
        // shown; for example 5 per page, 8 items and sel 6 show rows 2 to 6.
        if(itemMax > end)
        {
            if(sel + 1 > end)
            {
                start = (byte)((sel + 1) - end);
                end = (byte)(start + end);
            } else
            {
                start = 0;
                end = GameConfig.itemsPerPage;
            }
        }
        else
        {
            start = 0;
            end = (byte)itemMax;
        }
        if(title != null)
        {
            String titlewords[] = wrapText(title, w - 10, GameConfig.defaultFont);
            // The title takes its wrapped lines plus one blank row before the first item; it is
            // always drawn at x 5, not at x.
            textTop = titlewords.length + 1;
            for(int i = 0; i < titlewords.length; i++)
                drawTextWithShadow(titlewords[i], 5, y + 5 + i * GameConfig.fontHeight, GameConfig.anchor, 0x0, 0xffc700, g);

        }
        for(int i = start; i < end; i++)
        {
            if(sel == i)
            {
                g.setColor(0x764e00);
                // The highlight bar is only as wide as the selected item's text plus 10.
                g.fillRect(x  , y + 5 + (i - start + textTop) * GameConfig.fontHeight, GameConfig.defaultFont.stringWidth(items[i]) + 10, GameConfig.fontHeight);
                drawTextWithShadow(items[i], x + 5, y + 5 + (i - start + textTop) * GameConfig.fontHeight, GameConfig.anchor, 0x0, 0xf9df00, g);
            }
            else
                 drawTextWithShadow(items[i], x + 5, y + 5 + (i - start + textTop) * GameConfig.fontHeight, GameConfig.anchor, 0x0, 0xffffff, g);
        }
        drawSoftKeys("OK", "Назад", g);
    }
   
   
     public static void drawOptionMenu(Graphics g, String options[], int menuIndex)
     {
         // 10 pixels of padding above and below the rows. Width is the widest option plus 20, and
         // the menu is centred; for example 3 rows at fontHeight 15 and a widest option of 60 give
         // an 80x65 box at (48, 77).
         int height = options.length * GameConfig.fontHeight + 20;
         int lwidth=0;
         int menuWidth = 0;
         for(int i=0; i <  options.length; i++)
         {
             int nameW = GameConfig.defaultFont.stringWidth(options[i]);
             if( nameW > lwidth)
                 lwidth = nameW;
         }           
         menuWidth = lwidth + 20;
         int menuX = (176 - menuWidth) >> 1;
         int menuY = (220 - options.length * GameConfig.fontHeight - 20) >> 1;
         drawFramedPanel(menuX, menuY, menuWidth, height, 0xffc700, g);
         for(int i = 0; i < options.length; i++)
         {
             if(menuIndex == i)
            {
               g.setColor(0x754e00);
                // The highlight covers the full inner width, menuWidth minus 6.
                g.fillRect(menuX  + 3, menuY + 10 + i * GameConfig.fontHeight, menuWidth - 6, GameConfig.fontHeight);
                drawTextWithShadow(options[i], menuX + 10, menuY + 10 + i * GameConfig.fontHeight, GameConfig.anchor, -1, 0xffee00, g);
            }
            else
                drawTextWithShadow(options[i], menuX + 10, menuY + 10 + i *  GameConfig.fontHeight, GameConfig.anchor, -1, 0xffffff, g);
         }
         
    }   

  public static void drawCellIcon(int x, int y, short cellNumber, Graphics g)
    {
        // -1 draws an empty 10x10 outline. Any other value is a tile whose column is the low 4
        // bits and row the next 4 bits, so 0x23 is column 3, row 2. Both cases always use y 32.
        if(cellNumber == -1)
        {
            g.setColor(0x7a654a);
            g.drawRect(x, 32, 10, 10);
        }
        else
            GameConfig.iconSheet.drawTile(g, cellNumber & 0xf, cellNumber >> 4 & 0xf, x, 32, false, false);
    }


      /**
       * When index is past the end, a new array of size index+1 is returned holding the old
       * entries and s. Otherwise buff is changed in place and returned.
       */
      public static String[] setOrAppend(String buff[], int index, String s)
    {
        String ret[];
        if(index + 1 > buff.length)
        {
            ret = new String[index + 1];
            // Slots between the old length and index stay null; for example length 2 and index 4
            // give length 5 with slots 2 and 3 null.
            System.arraycopy(buff, 0, ret, 0, buff.length);
            ret[index] = s;
        } else {
            ret = buff;
            buff[index] = s;
        }
        return ret;
    }

     public static String decodeSlice(byte data[], short range[], int faceCount)
    {
        String s = null;
        try {     
                // Both offsets are read as unsigned 16-bit values. The length is end minus start
                // minus 1, so the byte just before range[1] is left out: {10,20} decodes bytes 10
                // to 18.
                s = new String(data, range[0] & 0xffff , (range[1] & 0xffff) - (range[0] & 0xffff) - 1,"UTF-8");
            } catch(UnsupportedEncodingException e) { e.printStackTrace();  }
        return s;
    }

  public static short[] readShortTable(InputStream is)
    {
        short arr[] = null;
        try {
            // The buffer is sized by available() and filled with one read call.
            byte buffer[] = new byte[is.available()];
            is.read(buffer);
            int p = 0;
            // The first two bytes are a little-endian count l, followed by l little-endian shorts
            // stored at 1..l, with arr[0] left at 0. For example 02 00 05 00 00 01 gives {0, 5,
            // 256}.
            int l = buffer[p++] & 0xff | (buffer[p++] & 0xff) << 8;
            arr = new short[l + 1];
            for(int i = 1; i <= l; i++)
                arr[i] = (short)((buffer[p++] & 0xff) + ((buffer[p++] & 0xff) << 8));
        } catch(Exception e) { e.printStackTrace();  }
        finally { try { is.close(); } catch(Exception e) { e.printStackTrace(); } }
        return arr;
    }

        static int drawWrappedLines(Graphics g, String str, int x, int y, int color, int startLine, int adv)
    {
       int cursor = 0;
       // Lines are split at '|'. The array holds one entry per separator plus the end, so at most
       // 54 separators fit.
       int breaks[] = new int[55];
       for(int i=0; i < str.length(); i++)
            if(str.charAt(i) == '|')
               breaks[cursor++] = i;
       breaks[cursor++] = str.length();
       // adv is cut down to the lines that are left, and a negative adv draws every line from
       // startLine to the end.
       int lastLnDiff = cursor - startLine;
       if(lastLnDiff < adv)
           adv = lastLnDiff;
       int i = adv < 0 ? cursor : startLine + adv;
       int yPos = 32;
          for(int j=startLine; j < i; j++)
          {
            // Lines are drawn at x 5 from y 32. For example "a|bc|d" with startLine 1 and adv 5
            // draws "bc" and "d"; the total count, 3, is returned so callers can page.
            drawTextWithShadow(str.substring(j > 0 ? breaks[j - 1] + 1 : 0, breaks[j]), 5, yPos, GameConfig.anchor, -1, color, g);
            yPos += GameConfig.fontHeight;
          }
        return cursor;
    }

    // Returns highlighted texts, their positions, plain texts and their positions.
    public static Vector[] splitHighlighted(int x, int y, int wrapWidth, int lineHeight, String line, String words[])
    { if(line == null)  
            return null;
        // Only non-empty words that occur somewhere in line are kept.
        Vector highlighted = new Vector();
        if(words != null) 
         { 
            for(byte i = 0; i < words.length; i++)
               if(words[i].length() > 0 && line.indexOf(words[i])!=-1)
                  highlighted.addElement(words[i]);
        }
         String highlightList[] = null;
        if(highlighted.size() != 0) 
         { 
              highlightList = new String[highlighted.size()]; 
              for(byte i = 0; i < highlighted.size(); i++) 
                     highlightList[i] = (String)highlighted.elementAt(i);  
        } 
        else
            highlightList = null;
        
        Vector hTextv = new Vector();Vector hposv = new Vector();
        Vector pTextv = new Vector();Vector posv = new Vector();
        String wrapStr[]; 
        // Text is wrapped first, and every position below is worked out against the wrapped rows.
        int wordlen = (wrapStr = wrapText(line, wrapWidth, GameConfig.defaultFont)).length;
        // With nothing to highlight, each wrapped row goes to the plain output at x, y +
        // i*lineHeight, and both highlight vectors stay empty.
        if(highlightList == null)
        {  
              for(int i = 0; i < wordlen; i++) 
              { 
                  short temppos[] = new short[2]; 
                  temppos[0] = (short) x; 
                  temppos[1] = (short) (y + i * lineHeight); 
                  pTextv.addElement(wrapStr[i]); 
                  posv.addElement(temppos); 
              } 
             return new Vector[] {hTextv, hposv, pTextv, posv};
        } 
            // First pass counts every match of every highlight word, to size hplainPos; matches of
            // different words may overlap.
            int n = 0;
            int marker = 0; 
            int off = 0; 
            for(int i = 0; i < highlightList.length; i++) 
            { 
                while((marker = line.indexOf(highlightList[i], off)) != -1) 
                { 
                      off = marker + highlightList[i].length(); 
                      n++;
                    } 
                off =0;
            } 
             int hplainPos[][] = new int[n][2];  
             off = 0; 
             int count = 0;
             // Second pass stores each match as [start, end) offsets into line.
             for(int i = 0; i < highlightList.length; i++) 
             { 
                for(; (marker = line.indexOf(highlightList[i], off)) != -1; off = marker + highlightList[i].length()) 
                { 
                      hplainPos[count][0] = marker; 
                      hplainPos[count][1] = hplainPos[count][0] + highlightList[i].length(); 
                      count++;
                    } 
                      off =0;
             } 
            // order the highlighted ranges by start offset
            for(int i = 0; i < hplainPos.length-1; i++) 
             { 
                for(int j = i + 1; j < hplainPos.length; j++) 
                { 
                      // Swaps both ends together, so each range stays whole while sorting by
                      // start.
                      if(hplainPos[i][0] > hplainPos[j][0]) 
                   { 
                              int temp = hplainPos[i][0];hplainPos[i][0] = hplainPos[j][0]; hplainPos[j][0] = temp; 
                              temp = hplainPos[i][1]; hplainPos[i][1] = hplainPos[j][1]; hplainPos[j][1] = temp; 
                     } 
                } 
            }
            // n_ is the number of plain gaps: one between each pair of matches, plus one before
            // the first if it is not at 0, plus one after the last if it is not at the line end.
            // For example "ab XY cd" with "XY" at [3,5) gives 2.
            int n_ = 0;
            if(hplainPos[0][0] == 0) 
            {
                if(hplainPos[hplainPos.length-1][1] == line.length()) 
                    n_ = (n-1); 
                else n_ = n;
            }
            else if(hplainPos[hplainPos.length-1][1] == line.length()) 
                n_ = n; 
            else n_ = n + 1; 
            short plainPos[][] = new short[n_][2] ;  
               off = 0;
            for(int i = 0; i < n_ && off < n; i++) 
             { 
               // The gap before the first match, [0, first start), fills slot 0 without moving to
               // the next match.
               if(i == 0 && off ==0) 
               { 
                   if(hplainPos[0][0] != 0) 
                   {
                        plainPos[i][0] = 0; 
                        plainPos[i][1] = (short) hplainPos[off][0]; 
                        continue;
                   }
               } 
               // After the last match, the tail up to line.length() becomes the final gap.
               if(off == n-1) 
               { 
                   if(hplainPos[off][1] != line.length())
                    {
                        plainPos[i][0] = (short) hplainPos[off][1]; 
                        plainPos[i][1] = (short) (line.length()); 
                     }
                     continue; 
               } 
               // Each middle gap runs from the end of one match to the start of the next. In the
               // "ab XY cd" example the gaps are [0,3) and [5,8).
               plainPos[i][0] = (short) hplainPos[off][1]; 
               plainPos[i][1] = (short) hplainPos[++off][0]; 
             } 
            short endPos[][] = new short[wordlen][2];  
             for(int i = 0; i < wordlen; i++) 
             { 
                if(i == 0)  
                 { 
                  // Each wrapped row gets a character range in line, and each row starts one past
                  // the end of the row before; rows of 5, 5 and 2 characters give [0,5], [6,11],
                  // [12,14].
                  endPos[i][0] = 0; 
                  endPos[i][1] = (short) wrapStr[i].length(); 
                } 
                else 
                 { 
                  endPos[i][0] = (short) (endPos[i - 1][1] + 1); 
                  endPos[i][1] = (short) (endPos[i][0] + wrapStr[i].length()); 
                } 
              } 
              for(int i = 0; i < n_; i++) 
                 if(plainPos[i][0] != -1) 
                   { 
                      // Finds the rows holding the start and end of the gap.
                      short xLocated_1 = findRangeIndex(endPos, plainPos[i][0]);
                      short offXToB_1 = (short) (plainPos[i][0] - endPos[xLocated_1][0]);
                      short xLocated_2 = findRangeIndex(endPos, plainPos[i][1]);
                      // A gap on one row is one piece, placed at x plus the width of that row's
                      // text before it.
                      if(xLocated_1 == xLocated_2) 
                      { 
                         pTextv.addElement(line.substring(plainPos[i][0], plainPos[i][1]) ); 
                         short[] temppos = new short[2]; 
                         if(offXToB_1 == 0) 
                          { 
                          temppos[0] = (short) x; 
                          temppos[1] = (short) (y + xLocated_1 * lineHeight); 
                         } 
                           else 
                         { 
                             String tmp = line.substring(endPos[xLocated_1][0],plainPos[i][0]); 
                             temppos[0] = (short) (x + GameConfig.defaultFont.stringWidth(tmp)); 
                             temppos[1] = (short) (y + xLocated_1 * lineHeight); 
                          } 
                      posv.addElement(temppos); 
                   } 
                   else { 
                       // A gap over several rows is split: the first piece runs to the end of its
                       // row, middle rows are taken whole, and the last piece runs from its row's
                       // start, drawn at x.
                       int width = xLocated_2 - xLocated_1; 
                       for(int k = 0; k <= width; k++) 
                        { 
                          short[] temppos = new short[2]; 
                          if(k == 0) 
                         { 
                                 pTextv.addElement(line.substring(plainPos[i][0], endPos[xLocated_1][1] + 1)); 
                               if(offXToB_1 == 0) 
                                 { 
                                      temppos[0] = (short) x; 
                                    temppos[1] = (short) (y + xLocated_1 * lineHeight); 
                               } 
                                else 
                                 { 
                                    String str = line.substring(endPos[xLocated_1][0], plainPos[i][0]); 
                                     temppos[0] = (short) (x + GameConfig.defaultFont.stringWidth(str)); 
                                    temppos[1] = (short) (y + xLocated_1  * lineHeight); 
                                } 
                                posv.addElement(temppos); 
                      } 
                       else if(k == width) 
                           { 
                                pTextv.addElement(line.substring(endPos[xLocated_2][0], plainPos[i][1])); 
                                temppos[0] = (short) x; 
                                temppos[1] = (short) (y + xLocated_2 * lineHeight); 
                                posv.addElement(temppos); 
                            } 
                            else 
                            { 

                                  pTextv.addElement(line.substring(endPos[xLocated_1 + k][0], endPos[xLocated_1 + k][1])); 
                                  temppos[0] = (short) x; 
                                  temppos[1] = (short) (y + (xLocated_1 + k) * lineHeight); 
                                  posv.addElement(temppos); 
                          } 
                    } 
               } 
             } 
            // Highlight ranges are split into rows and placed the same way, into hTextv and hposv.
            for(int i = 0; i < n; i++) 
               if(hplainPos[i][0] != -1)
               { 
                  short xLocated_1 = findRangeIndex(endPos, (short) hplainPos[i][0]); 
                  short offXToB_1 = (short) (hplainPos[i][0] - endPos[xLocated_1][0]); 
                  short xLocated_2 = findRangeIndex(endPos, (short) hplainPos[i][1]); 
                  if(xLocated_1 == xLocated_2) 
                  { 
                      hTextv.addElement(line.substring(hplainPos[i][0], hplainPos[i][1])); 
                     short[] temppos = new short[2]; 
                     if(offXToB_1 == 0) 
                      { 
                         temppos[0] = (short) x; 
                         temppos[1] = (short) (y + xLocated_1 * lineHeight); 
                     } 
                      else 
                       { 
                       String tmp = line.substring(endPos[xLocated_1][0], hplainPos[i][0]); 
                       temppos[0] = (short) (x + GameConfig.defaultFont.stringWidth(tmp)); 
                       temppos[1] = (short) (y + xLocated_1 * lineHeight); 
                    } 
                  hposv.addElement(temppos); 
                } 
                  else { 
                   int width = xLocated_2 - xLocated_1; 
                   for(int k = 0; k <= width; k++) 
                  { 
                       short[] temppos = new short[2]; 
                       if(k == 0) 
                    { 
                         hTextv.addElement(line.substring(hplainPos[i][0], endPos[xLocated_1][1] + 1)); 
                        if(offXToB_1 == 0) 
                     { 
                            temppos[0] = (short) x; 
                            temppos[1] = (short) (y + xLocated_1 * lineHeight); 
                        } 
                        else 
                         { 
                          String str = line.substring(endPos[xLocated_1][0],hplainPos[i][0]); 
                          temppos[0] = (short) (x + GameConfig.defaultFont.stringWidth(str)); 
                          temppos[1] = (short) (y + xLocated_1  * lineHeight); 
                         } 
                       hposv.addElement(temppos); 
                  } 
                      else if(k == width) 
                     { 
                      hTextv.addElement(line.substring(endPos[xLocated_2][0], hplainPos[i][1])); 
                      temppos[0] = (short) x; 
                      temppos[1] = (short) (y + xLocated_2 * lineHeight); 
                      hposv.addElement(temppos); 
                 } 
                      else 
                   { 

                      hTextv.addElement(line.substring(endPos[xLocated_1 + k][0], endPos[xLocated_1 + k][1])); 
                      temppos[0] = (short) x; 
                      temppos[1] = (short) (y + (xLocated_1 + k) * lineHeight); 
                     hposv.addElement(temppos); 
                      } 
                 } 
               } 
            } 
      // Four parallel vectors: highlight texts, their {x,y} shorts, plain texts, and their {x,y}
      // shorts.
      return new Vector[] {hTextv, hposv, pTextv, posv};
  }

        public static int stepListIndex(int currentIndex, int maxIndex, int keyCode) 
       {
        // Here maxIndex is a count, so the last index is maxIndex-1; for example current 0 with -1
        // and max 4 gives 3. Other codes leave the index as it is.
        if(keyCode == -1)
         { 
            if(currentIndex == 0) 
                currentIndex = maxIndex-1; 
            else        
                  currentIndex--; 
         } 
         else if(keyCode == -2) 
         { 
              if(currentIndex == (maxIndex-1))
                 currentIndex = 0; 
              else 
                  currentIndex++; 
          } 
          return currentIndex;
       }
    
   public static int stepIndexWrapped(int currentIndex, int maxIndex, int keyCode) 
     {
        // Same wrapping as stepListIndex, driven by key codes -3 and -4 instead.
        if(keyCode == -3)
         { 
            if(currentIndex == 0) 
                currentIndex = maxIndex-1; 
            else        
                  currentIndex--; 
         } 
         else if(keyCode == -4) 
         { 
              if(currentIndex == (maxIndex-1))
                 currentIndex = 0; 
              else 
                  currentIndex++; 
          } 
          return currentIndex;
       }

  public static int ceilDivide(int p, byte n)
     {
        int val;
        // Rounds up: 7 by 3 gives 3, 6 by 3 gives 2, 2 by 3 gives 1; 0 gives 0, and n of 0 throws
        // ArithmeticException.
        if(p % n != 0)
            if(p / n == 0)
                val = 1;
            else
                val = p / n + 1;
        else
            val = p / n;
     return val;
    }

  public static Image cropImage(Image i, int xpos, int ypos, int r) {
        // copies the top-left 12x12 pixels of the source image
        Image ret = null;
        if (i != null)
        {
            int[] screenPixels = new int[144];
            int w=12,h=12;
            i.getRGB(screenPixels, 0, w, 0, 0, w, h);           
            // Built with alpha on, so transparent pixels in the source stay transparent.
            ret = Image.createRGBImage(screenPixels, w, h, true);
        }
        return ret;
    }

   public static Image scaleImage(Image image, int scale_w,	int scale_h) {
        int[] temp;
        int[] temp_scaled;
        int w = image.getWidth(), h = image.getHeight(), t, p;
        temp = new int[w * h];
        image.getRGB(temp, 0, w, 0, 0, w, h);
        t = w * h;

        for(int i = 0; i < t; i++)
        {
                // -1 is opaque white 0xFFFFFFFF; it is set to 0x00FFFFFF, whose alpha is zero, so
                // those pixels become transparent in the result.
                if(temp[i] == -1)
                {
                        temp[i] = 0xffffff;
                }
        }
        temp_scaled = new int[scale_w * scale_h];
        for (int y = 0; y < scale_h; y++) {
                for (int x = 0; x < scale_w; x++) {
                        // Nearest-neighbour sampling: the source column is x*w/scale_w and the
                        // source row is y*h/scale_h, rounded down before being multiplied by w.
                        // For example scaling 20 wide to 10 makes dest column 3 read source column
                        // 6.
                        p = temp[x * w / scale_w + (y * h / scale_h * w)];
                        temp_scaled[x + y * scale_w] = p;
                }
        }
        return Image.createRGBImage(temp_scaled, scale_w, scale_h, true);
	}      

    public static void drawTextPanel(int x,
                                         int y,
                                         int width,
                                         int animInfo,
                                         String textStr,
                                         Graphics g)
    {
        // The panel is always at (5, 90), 166x100, and animInfo is passed on as drawRaisedFrame's
        // fill code.
        drawRaisedFrame(5,  90, 166, 100, animInfo, g);
        
        // The caller's clip is saved so text longer than the 100-pixel box is cut off, and then
        // put back afterward.
        int clipX = g.getClipX();
        int clipY = g.getClipY(); 
        int clipW = g.getClipWidth(); 
        int clipH = g.getClipHeight();
        g.setClip(5,90,166,100);
        // Wrapped to 146 pixels, with 10 pixels of padding inside the box.
        String tlist[] = wrapText(textStr, 166-20, GameConfig.defaultFont);
        for(int i = 0; i < tlist.length; i++)
            drawTextWithShadow(tlist[i], 5+10, 90+10 + GameConfig.fontHeight * i, 0, -1, 0x00ffffff , g);
        
        

        g.setClip(clipX, clipY, clipW, clipH);
    }

   public static void drawIconAt(int x, int y, int spNum, Graphics g) 
     {                
          // -1 draws nothing; other values choose the tile the same way as drawCellIcon, but at
          // the given y.
          if(spNum != -1)
          GameConfig.iconSheet.drawTile(g, spNum & 0xf, spNum >> 4 & 0xf, x, y, false, false);
     }
   
 public static void startBackgroundTask(MIDlet midlet, String taskName) 
   {
        // A null midlet does nothing; otherwise each call makes and starts a new BackgroundTask.
        if(midlet != null)
             new BackgroundTask(midlet, taskName).start();
    } 

}
