/*
 * Holds one table cell's content, an optional icon and text pieces with parallel colors, and draws
 * it inside a given box. Text wider than the box either runs past the right edge or, when
 * scrolling is on, slides left as a marquee. The marquee is driven by scrollOffset, which advances
 * per draw call. setup computes textWidth once, so text must be replaced through setup, and reset
 * drops every reference.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ListItem  {
    
    private String[] text = null;
    /**
     * Sum of the default font widths of all text pieces; it is set by setup and used for centering
     * and scroll limits.
     */
    private int textWidth;
    private int[] colors = null;
    private Image icon = null;
    String[] parts = null;
    String[] tags = null;
    int textColor = -1;
    int highlightColor = -1;
    private boolean centered = false;
    /**
     * Pixels the text has been shifted left; it grows by one per qualifying draw call.
     */
    private int scrollOffset = 0;
    Vector highlightTexts; 
    Vector highlightPositions;   
    Vector plainTexts;     
    Vector plainPositions; 

    public final void setup(Image icon, int[] colors, String[] text, String partString, int highlightColor, int textColor, String[] tags, boolean centered) {
        this.icon = icon;
        this.colors = colors;
        this.text = text;
        // partString is cut into parts at each "$#" separator; the four vectors below are created
        // only when parts exist.
        if (partString != null)
            this.parts = GameUiUtils.splitString(partString, "$#");
        else
            this.parts = null;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.tags = tags;
        this.centered = centered;        
        if (this.text != null) {
            this.textWidth = 0;
            for (int index = 0; index < this.text.length; index++)
                this.textWidth += GameConfig.defaultFont.stringWidth(this.text[index]);
                
        } else {
            // Without text, parts and colors have nothing to apply to, so they are cleared and
            // draw falls back to the icon alone.
            this.parts = null;
            this.colors = null;
        }        
        
        if (this.parts != null) {
            this.highlightTexts = new Vector();
            this.highlightPositions = new Vector();
            this.plainTexts = new Vector();
            this.plainPositions = new Vector();
        }
    }    

    public final void setVectors(Vector[] vectors) {
        // The vectors are taken only for an item with parts and only as a full set of four,
        // ordered highlight texts, highlight positions, plain texts, plain positions.
        if (this.parts != null && vectors.length == 4) {
            this.highlightTexts = vectors[0];
            this.highlightPositions = vectors[1];
            this.plainTexts = vectors[2];
            this.plainPositions = vectors[3];
        }
    }

    public final void draw(Graphics graphics, short x, short y, short width, short height, int deltaTime, int clipY, boolean scrolling) {
        // Scrolling advances only while deltaTime stays above 20 and scrolling is requested; if
        // either condition fails, the text restarts at its left edge.
        if (deltaTime > 20) 
            this.scrollOffset++;
        else
            this.scrollOffset = 0;
        if (!scrolling)
            this.scrollOffset = 0;
        if (this.text != null && this.colors != null) {
            int offsetX = 0;
            if (this.icon != null) {
                if (scrolling) {
                    if (this.textWidth > width - this.icon.getWidth()) {
                        graphics.drawImage(this.icon, x, y + (height - this.icon.getHeight() >> 1), 0);
                        // The clip keeps the sliding text inside the area right of the icon, so
                        // the text never covers the icon.
                        graphics.setClip(x + this.icon.getWidth() + 1, clipY, width - this.icon.getWidth() - 1, height);
                        // In the marquee cycle, overflow = textWidth - (width - icon width).
                        // Offsets 0..overflow slide the text, larger offsets hold it at its end,
                        // and at 20 past overflow it restarts at 0; e.g. textWidth 120, width 90
                        // and icon 10 give overflow 40, so the text slides to offset 40, holds
                        // through 59 and restarts at 60.
                        if (this.scrollOffset <= this.textWidth - width + this.icon.getWidth()) {
                            GameUiUtils.drawMultiColorText(x + this.icon.getWidth() - this.scrollOffset + 1, y, this.text, this.colors, graphics);
                        } else if (this.scrollOffset - (this.textWidth - width + this.icon.getWidth()) >= 20){
                            this.scrollOffset = 0;
                            GameUiUtils.drawMultiColorText(x + this.icon.getWidth() - this.scrollOffset + 1, y, this.text, this.colors, graphics);
                        } else {
                            GameUiUtils.drawMultiColorText(x + this.icon.getWidth() - (this.textWidth - width + this.icon.getWidth()) + 1, y, this.text, this.colors, graphics);
                        }
                    } else {
                        if (this.centered)
                            offsetX = width - this.icon.getWidth() - this.textWidth - 1 >> 1;
                        graphics.drawImage(this.icon, x + offsetX, y + (height - this.icon.getHeight() >> 1), 0);
                        GameUiUtils.drawMultiColorText(x + this.icon.getWidth() + offsetX + 1, y, this.text, this.colors, graphics);
                    }
                } else {
                    // Without scrolling, text too wide for the space keeps offsetX 0 and simply
                    // runs past the right edge.
                    if (this.textWidth > width - this.icon.getWidth() - 1) {
                    } else if (this.centered) {
                        offsetX = width - this.icon.getWidth() - this.textWidth - 1 >> 1;
                    }
                    graphics.drawImage(this.icon, x + offsetX, y + (height - this.icon.getHeight() >> 1), 0);
                    GameUiUtils.drawMultiColorText(x + this.icon.getWidth() + offsetX + 1, y, this.text, this.colors, graphics);
                }
            } else if (scrolling) {
                if (this.textWidth > width) {
                    // Same marquee cycle over the full width; e.g. textWidth 130 in width 100
                    // slides to offset 30, holds through 49 and restarts at 50.
                    if (this.scrollOffset <= this.textWidth - width) {
                        GameUiUtils.drawMultiColorText(x - this.scrollOffset, y, this.text, this.colors, graphics);
                    } else if (this.scrollOffset - (this.textWidth - width) >= 20){
                        this.scrollOffset = 0;
                        GameUiUtils.drawMultiColorText(x - this.scrollOffset, y, this.text, this.colors, graphics);
                    } else {
                        GameUiUtils.drawMultiColorText(x - (this.textWidth - width), y, this.text, this.colors, graphics);
                    }
                } else {
                    if (this.centered)
                        offsetX = width - this.textWidth >> 1;
                    GameUiUtils.drawMultiColorText(x + offsetX, y, this.text, this.colors, graphics);
                }
            } else {
                if (this.textWidth > width) {
                } else if (this.centered) {
                    offsetX = width - this.textWidth >> 1;
                } 
                GameUiUtils.drawMultiColorText(x + offsetX, y, this.text, this.colors, graphics);
            }
        } else if (this.icon != null) {
            // When text or colors are missing, only the icon is drawn, centered vertically and, if
            // requested, horizontally.
            if (this.centered) {
                graphics.drawImage(this.icon, x + (width - this.icon.getWidth() >> 1), y + (height - this.icon.getHeight() >> 1), 0);
            } else {
                graphics.drawImage(this.icon, x, y + (height - this.icon.getHeight() >> 1), 0);
            }
        }
    }
    
    public final void reset() {
        // After this the item holds no image, strings or vectors; setup must run again before text
        // can be drawn.
        this.text = null;
        this.colors = null;
        this.icon = null;
        this.parts = null;
        this.highlightTexts = null;
        this.highlightPositions = null;
        this.plainTexts = null;
        this.plainPositions = null;
        this.tags = null;
        this.highlightTexts = null;
        this.highlightPositions = null;
        this.plainTexts = null;
        this.plainPositions = null;
    } 
    
}
