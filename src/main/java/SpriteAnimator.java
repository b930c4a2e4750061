/*
 * Plays one actor's sprite animation from the ResourceCache. setSprite swaps the cached sprite,
 * setState and setFrameSet choose what to play, advance steps the frame clock, and render draws
 * the current frame with the actor's palette. State 5 is a one-shot animation that non-forced
 * changes cannot interrupt, and advance returns it to state 0 after its last frame. advance must
 * run before render, because render draws nothing until advance has found a frame index.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator  {
    
    public ImageResource sprite;
    private byte animState;
    private byte frameSet;
    private byte direction;
    private int frameTime;
    private byte frameIndex;
    protected Actor actor;    

    public SpriteAnimator() {
        this.animState = (byte)-1;
        this.frameSet = (byte)0;
        this.frameIndex = (byte)-1;
    }
    
    public final void setState(byte state, boolean force) {
        if (force) {
            this.animState = state;
        } else if (this.animState != (byte)5 && this.actor.actionState != 5) {
            this.animState = state;
        }
    }    

    public final void setFrameSet(byte frameSet, byte direction, boolean force) {
        // Asking for the current set and direction, or for set -1, changes nothing. Otherwise the
        // direction always updates, even when the set change itself is refused.
        if (this.frameSet == frameSet && this.direction == direction)
            return;
        if (frameSet == -1)
            return;
        this.direction = direction;
        if (force) {
            this.frameSet = frameSet;
            this.frameTime = 0;
        } else if (this.animState != (byte)5 && this.actor.actionState != 5) {
            this.frameSet = frameSet;
            this.frameTime = 0;
        }
    }    

    public final void setSprite(short spriteId) {
        if (this.sprite != null) {
            if (this.sprite.getId() == spriteId)
                return;
            // The old sprite's cache entry is released before a new one is acquired. Setting
            // frameIndex to -1 stops render until advance finds a frame in the new sprite.
            ResourceCache.releaseCached(ResourceCache.TYPE_OBJ, this.sprite.key);
            this.sprite = null;
            this.frameIndex = (byte)-1;
        }
        this.frameTime = 0;
        if (spriteId == -1)
            return;
        this.sprite = (ImageResource)ResourceCache.acquireResource(ResourceCache.TYPE_OBJ, String.valueOf(spriteId), false);
    }
    
    public final void render(Graphics graphics, int x, int y) {
        if (this.actor.palette == null) {
            return;
        }
        if (!this.actor.visible) {
            return;
        }
        if (this.sprite == null || !this.sprite.isLoaded() || this.frameIndex == -1) {
            return;
        }
        // Horizontal anchor per direction: directions 0 and 1 shift left by 18, directions 2 and 3
        // shift right by 18.
        byte anchorData[] = {
            -18, 
            -18, 
            18, 
           18      
        }; 
           
        int drawX = x + anchorData[this.direction] + this.actor.drawOffset;
        // The vertical anchor is two thirds of the actor's height down; e.g. height 30 places it
        // 20 below y.
        int drawY = y + (this.actor.height << 1) / 3 + this.actor.drawOffset;
        // The actor's palette applies only to this draw and is reset right after it.
        this.sprite.setPalette(this.actor.palette);          
        this.sprite.drawFrame(graphics, this.frameIndex, this.frameTime, drawX, drawY, false, false, null, (byte)0);
        this.sprite.resetPalette();
    }
    
    public final void advance() {
        // Needs a non-null sprite. The frame index is looked up on every call, so a changed frame
        // set or direction takes effect at once.
        this.frameIndex = this.sprite.findAnimation(0, this.frameSet, this.direction);
        if (this.frameIndex == -1)
            return;
        byte frameLength = this.sprite.getFrameCount(this.frameIndex);
        this.frameTime++;
        // frameTime wraps after the last frame; e.g. 4 frames give 0,1,2,3,0. A state 5 animation
        // ends at the wrap and falls back to state 0 with frame set 0.
        if (this.frameTime >= frameLength) {
            if (this.animState == (byte)5) {
                this.animState = (byte)0;
                this.frameSet = (byte)0;
            }
            this.frameTime = 0;
        }
    }    

    public final void release() {
        if (this.sprite != null) {
            ResourceCache.releaseCached(ResourceCache.TYPE_OBJ, this.sprite.key);
            this.sprite = null;
        }
    }
}
