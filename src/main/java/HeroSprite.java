/*
 * Draws one cell on a GameScreen2, with a yellow pulsing corner frame while highlighted. When
 * mirrored is set, the cell is drawn as an item overlay or an empty slot; otherwise it is drawn as
 * a filled cell. blinkTimer counts paint calls since setFocused turned the highlight on, and it
 * limits how long the item frame beside the cell is shown. Key presses are forwarded to the
 * manager together with this widget's id.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HeroSprite extends Widget {

    Skill overlay = null;
    boolean highlighted = false;
    private boolean mirrored = false;
    GameScreen2 world = null;    
    private byte blinkTimer = 0;

    public HeroSprite(ScreenManager screen) {
        super(screen);
        this.type = (byte)7;
    }

    /**
     * Reads the base widget fields, then the two flags, then skips one byte; an IOException is
     * printed and leaves any fields not yet read unchanged.
     */
    public final void load(DataInputStream stream) {
        try {
            super.load(stream);
            this.highlighted = stream.readBoolean();
            this.mirrored = stream.readBoolean();
            stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
                
    public final void paint(Graphics graphics, short scrollY) {
        // The counter stops at 42, so it stays in byte range and, once past 40, stays outside the
        // drawing window below.
        if (this.blinkTimer < 42) {            
            this.blinkTimer++;
        }
        
        if (this.mirrored) {
            if (this.overlay != null) {
                if (this.world != null)
                     this.world.drawItem(this.x + 2, this.y - scrollY, graphics, this.overlay);
            } else if (this.world != null) {
                this.world.drawEmptyCell(this.x, this.y - scrollY, graphics);
            }
        } else if (this.world != null) {
            this.world.drawFilledCell(this.x, this.y - scrollY, graphics);
        }
        
        if (this.highlighted) {
            short x = this.x;
            int y = this.y - scrollY;
            short width = this.width;
            short height = this.height;
            graphics.setColor(255, 255, 0);
            // the frame alternates between two sizes every 3 frames
            if (this.manager.frameCounter % 6 < 3) {
                // In this phase the marks sit on the cell edge and one pixel outside it; in the
                // other phase they sit one and two pixels inside, so the frame appears to pulse.
                GameUiUtils.drawCornerMarks(x, y, width - 1, height - 1, graphics);
                GameUiUtils.drawCornerMarks(x - 1, y - 1, width + 1, height + 1, graphics);
            } else {
                GameUiUtils.drawCornerMarks(x + 1 + 1, y + 1 + 1, width - 4 - 1, height - 4 - 1, graphics);
                GameUiUtils.drawCornerMarks(x + 1, y + 1, width - 2 - 1, height - 2 - 1, graphics);
            } 
            boolean shouldDraw = false;
            // Right after setFocused sets the timer to 0, the first paint raises it to 1, so the
            // item frame shows for 40 paints and then stops until focus is set again.
            if (this.blinkTimer >= 1 && this.blinkTimer <= 40)
                shouldDraw = true;
            if (shouldDraw && this.world != null)
                this.world.drawItemFrame(this.overlay, this.x + 19 + 1, this.y - scrollY, graphics);
        }
    }    
    public final void handleKey(int keyCode) {
        this.manager.selectWithCommand(this.id, keyCode);
    }

    public final void dispose() {
        this.overlay = null;
    }
    
    public final void setFocused(boolean highlighted) {
        this.highlighted = highlighted;
        if (this.highlighted)
            this.blinkTimer = 0;
    }
}
