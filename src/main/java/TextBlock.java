/*
 * Lays out and paints one message with underlined key words. layout prefixes the text by style,
 * applies replacements and wraps it to 166 pixels. If allocate created the key arrays, layout also
 * finds each key in the shown text and stores one or more segments per key in three parallel
 * vectors: the text, its pixel offset inside the block and a style triple. paint draws the wrapped
 * lines for a window of line indices and redraws the prefix. It then draws each segment in that
 * window over the lines, in its rank color with an underline. keys and kinds must be filled after
 * allocate and before layout.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Formatted text area with inline element key highlighting. */
public final class TextBlock {

    /**
     * Indexes GameConfig.chatPrefixes and colorPalette.
     */
    byte style;

    /**
     * -1 means no fixed color, so paint picks one from highlighted or the style palette.
     */
    int color = -1;

    /** When true, text is rendered in pink. */
    boolean highlighted = false;

    String text = "";

    byte align = 3;

    int scrollOffset = 0;

    /**
     * Prefix plus the raw source, without the replacements applied to the shown lines.
     */
    String plainText = null;

    String[] lines = null;

    /**
     * keys, elements, kinds and tags are parallel arrays sized by allocate; kinds index
     * GameConfig.rankColors.
     */
    String[] keys = null;

    Skill[] elements = null;

    byte[] kinds = null;

    int[] tags = null;

    /**
     * positions, segments and segmentStyles share indices, one entry per drawn key segment.
     */
    private Vector positions;

    private Vector segments;

    private Vector segmentStyles;

    private int frame = 0;

    byte firstLine = 0;

    byte lineCount = 0;

    public TextBlock() {
        this.positions = new Vector();
        this.segments = new Vector();
        this.segmentStyles = new Vector();
        this.frame = 0;
    }

    public final void allocate(int count) {
        // A count of zero or less nulls all four arrays, which turns off key lookup in layout and
        // segment drawing in paint.
        if (count <= 0) {
            this.keys = null;
            this.elements = null;
            this.kinds = null;
            this.tags = null;
            return;
        } else {
            this.keys = new String[count];
            this.elements = new Skill[count];
            this.kinds = new byte[count];
            this.tags = new int[count];
            return;
        }
    }

    public final void layout(String source) {
        this.plainText = new StringBuffer(String.valueOf(GameConfig.chatPrefixes[this.style])).append(source).toString();
        String shown = GameUiUtils.applyReplacements(source);
        shown = new StringBuffer(String.valueOf(GameConfig.chatPrefixes[this.style])).append(shown).toString();
        // The index table below relies on the wrapped lines, joined, reproducing shown character
        // for character.
        this.lines = GameUiUtils.mergeEqualsTokens(GameUiUtils.wrapText(shown, 166, GameConfig.defaultFont));

        if (this.keys != null) {
            int keyCount = this.keys.length;
            // Maps a key to the index after its last match, so repeats find later occurrences: in
            // "fire and fire", two "fire" keys land at 0 and 9.
            Hashtable nextSearch = new Hashtable();
            int[][] keyRanges = new int[keyCount][2];

            // Locate each key; a repeated key is searched after its previous match.
            for (int k = 0; k < keyCount; ++k) {
                if (nextSearch.containsKey(this.keys[k])) {
                    int from = Integer.parseInt((String) nextSearch.get(this.keys[k]));
                    keyRanges[k][0] = shown.indexOf(this.keys[k], from);
                    keyRanges[k][1] = keyRanges[k][0] + this.keys[k].length() - 1;
                    // A key that is not found keeps start -1 and is skipped below; its end value
                    // is meaningless.
                    if (keyRanges[k][0] != -1) {
                        nextSearch.put(this.keys[k], String.valueOf(keyRanges[k][1] + 1));
                    }
                } else {
                    keyRanges[k][0] = shown.indexOf(this.keys[k]);
                    keyRanges[k][1] = keyRanges[k][0] + this.keys[k].length() - 1;
                    if (keyRanges[k][0] != -1) {
                        nextSearch.put(this.keys[k], String.valueOf(keyRanges[k][1] + 1));
                    }
                }
            }

            // Build line-to-text-index range table.
            int lineTotal = this.lines.length;
            short[][] lineRanges = new short[lineTotal][2];
            // Inclusive ranges: lines "ab" and "cde" give [0, 1] and [2, 4]; shorts limit this to
            // 32767 characters.
            for (int line = 0; line < lineTotal; ++line) {
                if (line == 0) {
                    lineRanges[line][0] = 0;
                    lineRanges[line][1] = (short) (this.lines[line].length() - 1);
                } else {
                    lineRanges[line][0] = (short) (lineRanges[line - 1][1] + 1);
                    lineRanges[line][1] = (short) (lineRanges[line][0] + this.lines[line].length() - 1);
                }
            }

            // Assign pixel positions and segment data for each keyword.
            for (int k = 0; k < keyCount; ++k) {
                if (keyRanges[k][0] != -1) {
                    short startLine = GameUiUtils.findRangeIndex(lineRanges, (short) keyRanges[k][0]);
                    short column = (short) (keyRanges[k][0] - lineRanges[startLine][0]);
                    short endLine = GameUiUtils.findRangeIndex(lineRanges, (short) keyRanges[k][1]);
                    if (startLine != endLine) {
                        int span = endLine - startLine;

                        for (int part = 0; part <= span; ++part) {
                            if (part == 0) {
                                this.segments.addElement(shown.substring(keyRanges[k][0], lineRanges[startLine][1] + 1));
                                short[] pos = new short[2];
                                // x is the width of the text before the key on its line, and y is
                                // the line index times font height.
                                if (column == 0) {
                                    pos[0] = 0;
                                    pos[1] = (short) (startLine * GameConfig.fontHeight);
                                } else {
                                    String before = shown.substring(lineRanges[startLine][0], keyRanges[k][0]);
                                    pos[0] = (short) GameConfig.defaultFont.stringWidth(before);
                                    pos[1] = (short) (startLine * GameConfig.fontHeight);
                                }

                                this.positions.addElement(pos);
                                // Style triple: kind, key index, line index; paint uses the line
                                // for visibility and the kind for color.
                                byte[] segmentStyle = new byte[3];
                                segmentStyle[0] = this.kinds[k];
                                segmentStyle[1] = (byte) k;
                                segmentStyle[2] = (byte) startLine;
                                this.segmentStyles.addElement(segmentStyle);
                            } else if (part == span) {
                                this.segments.addElement(shown.substring(lineRanges[endLine][0], keyRanges[k][1] + 1));
                                short[] pos = new short[2];
                                pos[0] = 0;
                                pos[1] = (short) (endLine * GameConfig.fontHeight);
                                this.positions.addElement(pos);
                                byte[] segmentStyle = new byte[3];
                                segmentStyle[0] = this.kinds[k];
                                segmentStyle[1] = (byte) k;
                                segmentStyle[2] = (byte) endLine;
                                this.segmentStyles.addElement(segmentStyle);
                            } else {
                                int line = startLine + part;
                                this.segments.addElement(shown.substring(lineRanges[line][0], lineRanges[line][1] + 1));
                                short[] pos = new short[2];
                                pos[0] = 0;
                                pos[1] = (short) (line * GameConfig.fontHeight);
                                this.positions.addElement(pos);
                                byte[] segmentStyle = new byte[3];
                                segmentStyle[0] = this.kinds[k];
                                segmentStyle[1] = (byte) k;
                                segmentStyle[2] = (byte) line;
                                this.segmentStyles.addElement(segmentStyle);
                            }
                        }
                    } else {
                        // A key on one line is stored as the key text itself.
                        this.segments.addElement(this.keys[k]);
                        short[] pos = new short[2];
                        if (column == 0) {
                            pos[0] = 0;
                            pos[1] = (short) (startLine * GameConfig.fontHeight);
                        } else {
                            String before = shown.substring(lineRanges[startLine][0], keyRanges[k][0]);
                            pos[0] = (short) GameConfig.defaultFont.stringWidth(before);
                            pos[1] = (short) (startLine * GameConfig.fontHeight);
                        }

                        this.positions.addElement(pos);
                        byte[] segmentStyle = new byte[3];
                        segmentStyle[0] = this.kinds[k];
                        segmentStyle[1] = (byte) k;
                        segmentStyle[2] = (byte) startLine;
                        this.segmentStyles.addElement(segmentStyle);
                    }
                }
            }
        }

        // Stored as a byte, so counts above 127 wrap negative.
        this.lineCount = (byte) this.lines.length;
    }

    /**
     * Paints visible lines [fromLine..toLine) at y with keyword highlighting.
     */
    public final void paint(int x, int y, Graphics g, int fromLine, int toLine) {
        ++this.frame;

        // An explicit color wins over highlighted, which wins over the style palette.
        if (this.color == -1) {
            if (this.highlighted) {
                g.setColor(0xFF00FF);
            } else {
                g.setColor(GameConfig.colorPalette[this.style]);
            }
        } else {
            g.setColor(this.color);
        }

        // Draw lines with scrolling window [fromLine..toLine).
        GameUiUtils.drawLines(g, this.lines, 5, y, fromLine, toLine);

        // The prefix is redrawn in its palette color only when the first line is in view.
        if (fromLine == 0) {
            GameUiUtils.drawTextWithShadow(GameConfig.chatPrefixes[this.style],
                    5, y, GameConfig.anchor, -1, GameConfig.colorPalette[this.style], g);
        }

        if (this.keys != null) {
            for (int i = 0; i < this.segments.size(); ++i) {
                byte[] segmentStyle;
                // Only segments whose line falls inside [fromLine, toLine) are drawn.
                if ((segmentStyle = (byte[]) this.segmentStyles.elementAt(i))[2] >= fromLine
                        && segmentStyle[2] < toLine) {
                    short[] pos;
                    int segX = ((pos = (short[]) this.positions.elementAt(i))[0])
                            + 5;
                    int segY = pos[1] + y - fromLine * GameConfig.fontHeight;
                    String segment = (String) this.segments.elementAt(i);
                    GameUiUtils.drawTextWithShadow(segment, segX, segY, GameConfig.anchor, -1,
                            GameConfig.rankColors[segmentStyle[0]], g);
                    g.setColor(16776960);
                    // Underline 2 pixels above the line bottom, as wide as the segment text.
                    g.drawLine(segX, segY + GameConfig.fontHeight - 2, segX
                            + GameConfig.defaultFont.stringWidth(segment), segY
                            + GameConfig.fontHeight - 2);
                }
            }
        }
    }
}
