/*
 * Lays out text with inline colour and link tags so it can be drawn as wrapped rows. The
 * constructor splits the source into lines and, for each one, parses the tags into segments, each
 * with a colour and an optional link id. It then wraps the line's plain text and records one box
 * (x offset, y, colour, row) for each drawn piece, with rows counting on across lines. Pieces that
 * belong to a link segment are grouped so draw can underline a chosen link. lineTexts and
 * charBoxes grow in step and draw reads them by the same index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichTextLayout {
    private int styleIndex;
    /**
     * Plain text of the current source line with the tags removed, or the whole line when it has
     * no tags.
     */
    private String text = "";
    private String[] segments = null;
    /**
     * One entry per segment of the form [segment index, colour]. Exactly one run is added just
     * before each segment, so colors[i] belongs to segments[i].
     */
    private int[][] colors = null;
    /**
     * One entry of the form [segment index, link id] for each segment on the current line that
     * carries a link.
     */
    private short[][] linkRanges = null;
    /**
     * Link ranges from every line in parse order; their segment indexes count from 0 within their
     * own line.
     */
    Vector linkRangeList = new Vector();
    /**
     * One entry per parsed link attribute: a two-element target array, or null when the link has
     * no "@" part.
     */
    Vector linkTargets = new Vector();
    /**
     * For each segment, the first and last character index inside text, both inclusive.
     */
    private short[][] segmentBounds = null;
    private short wrapWidth = 0;
    /**
     * Rows laid out so far. layoutChars reads it as the first row of the current line, and the
     * constructor adds that line's rows only afterwards.
     */
    private int lineCount = 0;
    /**
     * Search position for the next tag; a value of -1 ends the parse loop in parseLines.
     */
    private int parseStart = 0;
    /**
     * End of the text already turned into segments, which is where the next plain segment starts.
     */
    private int segmentEnd = 0;
    private int tagStart = 0;
    private Vector pendingSegments = new Vector();
    private Vector colorRuns = new Vector();
    private Vector pendingLinkRanges = new Vector();
    /**
     * lineTexts[i] is drawn with charBoxes[i], whose layout is {x offset, y, colour, row}.
     */
    private Vector lineTexts = new Vector();
    Vector charBoxes = new Vector();
    /**
     * One vector per link segment in order of appearance, holding the charBoxes indexes of that
     * segment's pieces.
     */
    Vector[] lineSelections;
    private Vector selectionGroups = new Vector();

    public RichTextLayout(String source, int styleIndex, short wrapWidth) {
        this.wrapWidth = wrapWidth;
        this.styleIndex = styleIndex;

        String t = GameUiUtils.applyReplacements(source);
        // Each part between separators is laid out on its own and starts on a fresh row below the
        // previous part.
        String[] lines = GameUiUtils.splitString(t, "/r/n");
        int i = 0;
        while (i < lines.length) {
            // Per-line parse state is reset here, while pendingSegments, colorRuns and
            // pendingLinkRanges are emptied at the end of parseLines.
            this.text = "";
            this.segments = null;
            this.colors = null;
            this.linkRanges = null;
            this.segmentBounds = null;
            this.parseStart = 0;
            this.segmentEnd = 0;
            this.tagStart = 0;
            this.parseLines(lines[i]);
            this.layoutChars();
            // Added only after layoutChars, because that method needs the row count before this
            // line to place its boxes.
            this.lineCount += GameUiUtils.mergeEqualsTokens(GameUiUtils.wrapText(this.text, this.wrapWidth, GameConfig.defaultFont)).length;
            i++;
        }

        // Every link segment found in any line gets one entry, so the selected index passed to
        // draw counts links across the whole text.
        this.lineSelections = new Vector[this.selectionGroups.size()];

        for (int j = 0; j < this.lineSelections.length; j++) {
            this.lineSelections[j] = (Vector) this.selectionGroups.elementAt(j);

            for (int k = 0; k < this.lineSelections[j].size(); k++) {
                // Writes each group index and its box index to standard output.
                System.out.println(new StringBuffer(String.valueOf(j)).append("  ").append(((Integer) this.lineSelections[j].elementAt(k)).intValue()).toString());
            }
        }

        // The per-line arrays are dropped; only the row texts, the boxes and the link data are
        // kept for drawing.
        this.selectionGroups.removeAllElements();
        this.segments = null;
        this.colors = null;
        this.linkRanges = null;
        this.segmentBounds = null;
    }

    public final int getLineCount() {
        return this.lineCount;
    }

    private void parseTag(String line) {
        // A tag has the form "<#header$>body</#>". tagStart points at its "<#", and the close and
        // body markers are searched from parseStart.
        int closeIndex = line.indexOf("</#>", this.parseStart);

        // A missing close tag (or one at position 0) ends the parse; the rest of the line from the
        // tag on is kept as plain text.
        if (closeIndex > 0) {
            int bodyIndex = line.indexOf("$>", this.parseStart);

            // Without a "$>" marker the tag adds no segment, and parsing still jumps past its
            // close tag, so the whole tag disappears from the text.
            if (bodyIndex > 0) {
                // The header lies between "<#" and "$>". For "<#|c=255|a=7@x@y|$>Go</#>" the
                // header is "|c=255|a=7@x@y|", which gives colour 255, link 7, target {x, y} and
                // body "Go".
                String header = line.substring(this.tagStart + 2, bodyIndex);
                int[] attrs = new int[2];
                int colorAttr = header.indexOf("|c=");
                int linkAttr = header.indexOf("|a=");
                int[] parsed;

                // Header attributes: "|c=" colour and "|a=" link id with optional "@"-separated target
                if ((colorAttr == -1) && (linkAttr == -1)) {
                    parsed = null;
                } else {
                    int endIndex;

                    if (colorAttr == -1) {
                        attrs[0] = -1;
                    } else {
                        endIndex = header.indexOf("|", colorAttr + 3);
                        // Each value needs a closing "|"; without one the attribute counts as
                        // absent (-1). A non-numeric value makes parseInt throw
                        // NumberFormatException.
                        attrs[0] = (endIndex != -1 ? Integer.parseInt(header.substring(colorAttr + 3, endIndex)) : -1);
                    }

                    if (linkAttr == -1) {
                        attrs[1] = -1;
                    } else {
                        endIndex = header.indexOf("|", linkAttr + 3);

                        if (endIndex == -1) {
                            attrs[1] = -1;
                        } else {
                            String[] linkParts = GameUiUtils.splitString(header.substring(linkAttr + 3, endIndex), "@");

                            if (linkParts.length > 1) {
                                String[] target = new String[2];
                                target[0] = linkParts[1];
                                // A single "@" part leaves the second target null.
                                target[1] = linkParts.length > 2 ? linkParts[2] : null;
                                this.linkTargets.addElement(target);
                            } else {
                                this.linkTargets.addElement(null);
                            }

                            attrs[1] = Integer.parseInt(linkParts[0]);
                        }
                    }

                    parsed = attrs;
                }

                if (parsed != null) {
                    // A missing colour, or an explicit -1, falls back to the default style value.
                    if (parsed[0] != -1) {
                        this.addColorRun(parsed[0]);
                    } else {
                        this.addColorRun(this.styleIndex);
                    }

                    if (parsed[1] != -1) {
                        short[] range = new short[2];
                        // The range points at the segment about to be added, since that segment's
                        // index equals the current count.
                        range[0] = ((short) this.pendingSegments.size());
                        range[1] = ((short) parsed[1]);
                        this.pendingLinkRanges.addElement(range);
                    }
                } else {
                    this.addColorRun(this.styleIndex);
                }

                this.pendingSegments.addElement(line.substring(bodyIndex + 2, closeIndex));
            }

            // Skips the four characters of "</#>" so the next search starts after this tag, and
            // marks the text up to there as consumed.
            this.segmentEnd = (this.parseStart = closeIndex + 4);
        } else {
            this.segmentEnd = this.tagStart;
            this.parseStart = -1;
        }
    }

    /**
     * Tags the next segment with a colour; the run's index is the current segment count.
     */
    private void addColorRun(int color) {
        int[] run = new int[2];
        run[0] = this.pendingSegments.size();
        run[1] = color;
        this.colorRuns.addElement(run);
    }

    private void parseLines(String line) {
        // Lines without "<#" skip parsing and leave segmentBounds null, which is how layoutChars
        // chooses simple wrapping.
        if (line.indexOf("<#") == -1) {
            this.text = line;
        } else {
            while (this.parseStart != -1) {
                this.tagStart = line.indexOf("<#", this.parseStart);
                if (this.tagStart != -1) {
                    // Text between the previous tag and this one becomes a plain segment in the
                    // default style.
                    if (this.tagStart > this.segmentEnd) {
                        this.addColorRun(this.styleIndex);
                        this.pendingSegments.addElement(line.substring(this.segmentEnd, this.tagStart));
                        this.parseTag(line);
                    } else {
                        this.parseTag(line);
                    }
                } else {
                    // No further tag was found, so copying -1 into parseStart ends the loop.
                    this.parseStart = this.tagStart;
                }
            }

            // Trailing text after the last tag is kept as its own segment.
            if (this.segmentEnd < line.length()) {
                this.addColorRun(this.styleIndex);
                this.pendingSegments.addElement(line.substring(this.segmentEnd, line.length()));
            }

            this.segments = new String[this.pendingSegments.size()];
            this.segmentBounds = new short[this.pendingSegments.size()][2];
            int i = 0;

            while (i < this.pendingSegments.size()) {
                this.segments[i] = ((String) this.pendingSegments.elementAt(i));
                this.text = new StringBuffer(String.valueOf(this.text)).append(this.segments[i]).toString();
                // Bounds are inclusive and cumulative: segments "ab" and "cde" get [0,1] and
                // [2,4].
                this.segmentBounds[i][0] = ((short) (this.text.length() - this.segments[i].length()));
                this.segmentBounds[i][1] = ((short) (this.text.length() - 1));
                i++;
            }

            this.colors = new int[this.colorRuns.size()][];
            int j = 0;

            while (j < this.colorRuns.size()) {
                this.colors[j] = ((int[]) this.colorRuns.elementAt(j));
                j++;
            }

            this.linkRanges = new short[this.pendingLinkRanges.size()][];
            j = 0;

            while (j < this.pendingLinkRanges.size()) {
                this.linkRanges[j] = ((short[]) this.pendingLinkRanges.elementAt(j));
                // Also kept in the shared list so the ranges outlive this line's arrays, which are
                // replaced for each line.
                this.linkRangeList.addElement(this.linkRanges[j]);
                ++j;
            }

            // Emptied so the next source line starts its segment numbering and its colour runs at
            // 0.
            this.pendingSegments.removeAllElements();
            this.colorRuns.removeAllElements();
            this.pendingLinkRanges.removeAllElements();
        }
    }

    /**
     * Turns the current line into row pieces. Each piece appends one text to lineTexts and one box
     * to charBoxes, with rows offset by lineCount so this line stacks below the earlier ones.
     */
    private void layoutChars() {
        int index;

        if (this.segmentBounds == null) {
            String[] wrapped = GameUiUtils.mergeEqualsTokens(GameUiUtils.wrapText(this.text, this.wrapWidth, GameConfig.defaultFont));
            index = 0;

            while (index < wrapped.length) {
                this.lineTexts.addElement(wrapped[index]);
                // Plain lines pass the default style value as the RGB colour and start every row
                // at x offset 0.
                int[] box = new int[4];
                box[0] = 0;
                box[1] = ((this.lineCount + index) * GameConfig.fontHeight);
                box[2] = this.styleIndex;
                box[3] = (index + this.lineCount);
                this.charBoxes.addElement(box);
                ++index;
            }
        } else {
            int segmentCount = this.segmentBounds.length;
            String[] wrapped = GameUiUtils.wrapText(this.text, this.wrapWidth, GameConfig.defaultFont);
            // Character range [first, last] of each wrapped line within the text
            short[][] lineBounds = new short[wrapped.length][2];
            int i = 0;

            while (i < wrapped.length) {
                if (i == 0) {
                    lineBounds[i][0] = 0;
                    lineBounds[i][1] = ((short) (wrapped[i].length() - 1));
                } else {
                    // Rows are taken as consecutive character ranges: "hello " followed by "world"
                    // gives [0,5] and [6,10].
                    lineBounds[i][0] = ((short) (lineBounds[i - 1][1] + 1));
                    lineBounds[i][1] = ((short) (lineBounds[i][0] + wrapped[i].length() - 1));
                }

                ++i;
            }

            // Place each segment on the wrapped lines it spans
            i = 0;

            while (i < segmentCount) {
                index = -1;
                int k = 0;

                // Checks whether this segment starts a link range; index becomes that range's
                // position in linkRanges, or stays -1.
                while (k < this.linkRanges.length) {
                    if (i == this.linkRanges[k][0]) {
                        index = k;
                        break;
                    }

                    ++k;
                }

                Vector selection = null;

                if (index != -1) {
                    selection = new Vector();
                }

                if (this.segmentBounds[i][0] != -1) {
                    // The rows found for the segment's first and last character decide whether it
                    // is drawn as one piece or split across rows.
                    short startLine = GameUiUtils.findRangeIndex(lineBounds, this.segmentBounds[i][0]);
                    short startOffset = ((short) (this.segmentBounds[i][0] - lineBounds[startLine][0]));
                    short endLine = GameUiUtils.findRangeIndex(lineBounds, this.segmentBounds[i][1]);

                    if (startLine == endLine) {
                        this.lineTexts.addElement(this.segments[i]);
                        int[] box = new int[4];

                        if (startOffset == 0) {
                            box[0] = 0;
                            box[1] = ((startLine + this.lineCount) * GameConfig.fontHeight);
                            box[2] = this.colors[i][1];
                        } else {
                            // A segment that starts mid-row is shifted right by the pixel width of
                            // the row's text before it, measured with the default font.
                            String prefix = this.text.substring(lineBounds[startLine][0], this.segmentBounds[i][0]);
                            box[0] = GameConfig.defaultFont.stringWidth(prefix);
                            box[1] = ((startLine + this.lineCount) * GameConfig.fontHeight);
                            box[2] = this.colors[i][1];
                        }

                        box[3] = (startLine + this.lineCount);
                        if (index != -1) {
                            // The recorded index is the box's position just before it is appended,
                            // which is the value draw compares against.
                            selection.addElement(new Integer(this.charBoxes.size()));
                        }

                        this.charBoxes.addElement(box);
                    } else {
                        // One part per row spanned: the first runs from the segment start to the
                        // row end, middle rows are taken whole, and the last runs from the row
                        // start to the segment end. Only the first part can have an x offset.
                        String[] parts = new String[endLine - startLine + 1];
                        int part = 0;

                        while (part <= endLine - startLine) {
                            if (part == 0) {
                                parts[part] = this.text.substring(this.segmentBounds[i][0], lineBounds[startLine][1] + 1);
                                int[] box = new int[4];

                                if (startOffset == 0) {
                                    box[0] = 0;
                                    box[1] = ((part + startLine + this.lineCount) * GameConfig.fontHeight);
                                    box[2] = this.colors[i][1];
                                } else {
                                    String prefix = this.text.substring(lineBounds[part + startLine][0], this.segmentBounds[i][0]);
                                    box[0] = GameConfig.defaultFont.stringWidth(prefix);
                                    box[1] = ((part + startLine + this.lineCount) * GameConfig.fontHeight);
                                    box[2] = this.colors[i][1];
                                }

                                box[3] = (part + startLine + this.lineCount);
                                if (index != -1) {
                                    selection.addElement(new Integer(this.charBoxes.size()));
                                }

                                this.charBoxes.addElement(box);
                            } else if (part == endLine - startLine) {
                                parts[part] = this.text.substring(lineBounds[endLine][0], this.segmentBounds[i][1] + 1);
                                int[] box = new int[4];
                                box[0] = 0;
                                box[1] = ((endLine + this.lineCount) * GameConfig.fontHeight);
                                box[2] = this.colors[i][1];
                                box[3] = (endLine + this.lineCount);
                                if (index != -1) {
                                    selection.addElement(new Integer(this.charBoxes.size()));
                                }

                                this.charBoxes.addElement(box);
                            } else {
                                parts[part] = this.text.substring(lineBounds[part + startLine][0], lineBounds[part + startLine][1] + 1);
                                int[] box = new int[4];
                                box[0] = 0;
                                box[1] = ((part + startLine + this.lineCount) * GameConfig.fontHeight);
                                box[2] = this.colors[i][1];
                                box[3] = (part + startLine + this.lineCount);
                                if (index != -1) {
                                    selection.addElement(new Integer(this.charBoxes.size()));
                                }

                                this.charBoxes.addElement(box);
                            }

                            ++part;
                        }

                        // The part texts pass through mergeEqualsTokens before being added, while
                        // one box per part was already appended above, and draw pairs the two by
                        // index.
                        String[] merged = GameUiUtils.mergeEqualsTokens(parts);
                        int j = 0;

                        while (j < merged.length) {
                            this.lineTexts.addElement(merged[j]);
                            ++j;
                        }
                    }
                }

                if (index != -1) {
                    // Added even when no box was placed, so each link segment keeps its group
                    // number in link order.
                    this.selectionGroups.addElement(selection);
                }

                ++i;
            }
        }
    }

    /**
     * Draws every piece whose row lies in firstLine..lastLine, scrolled up by firstLine rows. With
     * fontHeight 12 and firstLine 3, a row-4 box at y 48 lands at y + 12. selected is a link group
     * index, or -1 for none.
     */
    public final void draw(int x, int y, int firstLine, int lastLine, Graphics g, int selected) {
        int i = 0;

        while (i < this.lineTexts.size()) {
            int[] box = (int[]) this.charBoxes.elementAt(i);

            if (box[3] <= lastLine && box[3] >= firstLine) {
                g.setColor(box[2]);
                GameUiUtils.drawTextWithIcons(g, (String) this.lineTexts.elementAt(i), box[0] + x, box[1] + y - GameConfig.fontHeight * firstLine);

                if (selected != -1) {
                    // A piece is underlined when its index lies between the group's first and last
                    // box index. An empty group makes elementAt(0) throw.
                    if (i >= ((Integer) this.lineSelections[selected].elementAt(0)).intValue()) {
                        Integer last = (Integer) this.lineSelections[selected].lastElement();

                        if (i <= last.intValue()) {
                            // Underline the selected link
                            g.setColor(Palette.colors[0]);
                            int startX = box[0] + x;
                            // The underline sits one font height below the top of the piece, along
                            // the bottom of its row.
                            int lineY = box[1] + GameConfig.fontHeight + y - GameConfig.fontHeight * firstLine;
                            int endX = box[0] + x + GameConfig.defaultFont.stringWidth((String) this.lineTexts.elementAt(i));
                            g.drawLine(startX, lineY, endX, lineY);
                        }
                    }
                }
            }

            ++i;
        }
    }
}
