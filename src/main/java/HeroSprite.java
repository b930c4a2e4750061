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
                
    public final void draw(Graphics graphics, short scrollY) {
        if (this.blinkTimer < 42) {            
            this.blinkTimer++;
        }
        
        if (this.mirrored) {
            if (this.overlay != null) {
                if (this.world != null)
                     this.world.drawItem(this.left + 2, this.top - scrollY, graphics, this.overlay);
            } else if (this.world != null) {
                this.world.drawEmptyCell(this.left, this.top - scrollY, graphics);
            }
        } else if (this.world != null) {
            this.world.drawFilledCell(this.left, this.top - scrollY, graphics);
        }
        
        if (this.highlighted) {
            short x = this.left;
            int y = this.top - scrollY;
            short width = this.width;
            short height = this.height;
            Graphics canvas = graphics;
            canvas.setColor(255, 255, 0);
            Widget widget = this;
            // the frame alternates between two sizes every 3 frames
            if (widget.screen.frameCount % 6 < 3) {
                GameUiUtils.drawCornerMarks(x, y, width - 1, height - 1, canvas);
                GameUiUtils.drawCornerMarks(x - 1, y - 1, width + 1, height + 1, canvas);
            } else {
                GameUiUtils.drawCornerMarks(x + 1 + 1, y + 1 + 1, width - 4 - 1, height - 4 - 1, canvas);
                GameUiUtils.drawCornerMarks(x + 1, y + 1, width - 2 - 1, height - 2 - 1, canvas);
            } 
            HeroSprite hero = this;
            boolean shouldDraw = false;
            if (hero.blinkTimer >= 1 && hero.blinkTimer <= 40)
                shouldDraw = true;
            if (shouldDraw)
                this.world.drawItemFrame(this.overlay, this.left + 19 + 1, this.top - scrollY, graphics);
        }
    }    
    public final void onKey(int keyCode) {
        this.screen.handleWidgetKey(this.widgetId, keyCode);
    }

    public final void clearOverlay() {
        this.overlay = null;
    }
    
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (this.highlighted)
            this.blinkTimer = 0;
    }
}
