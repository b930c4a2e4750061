/*
 * Plays a GameState frame by frame for an owner object, turning each frame's byte rows into pooled
 * MapResource particles. tick first waits out the start delay, then advances the frame counter
 * according to playMode and drops particles whose advance returns false. It then spawns the
 * current frame's particles, sending some to world overlays and keeping the rest in two
 * depth-sorted linked lanes. paintBack draws both lanes, offset by a spread that setSpread and
 * each new loop pass compute, and reset recycles every kept particle. attach must run before tick,
 * which reads state, owner and world.
 */
import javax.microedition.lcdui.Graphics;

/** Spawns and animates effect particles across two render lanes. */
public final class Emitter extends GameObject {

    public byte mode;

    private GameState state;

    public Emitter child;

    /** Particles with a depth below this go to the first lane, the rest to the second. */
    public static byte laneSplitDepth = 7;

    /** Current animation frame index. */
    private int counter = -1;

    /** Frames to wait before starting animation. */
    private int delay = 0;

    /** Remaining repetitions for counted or looping mode. */
    public int remaining = 0;

    /**
     * Selects how tick advances: 0 for modeOnce, or modeCounted or modeLooping.
     */
    public int playMode = 0;

    /** Plays through all frames once and stops. */
    public static byte modeOnce = 0;

    /** Runs for the remaining number of ticks, then stops. */
    private static byte modeCounted = 1;

    /** Loops through the frames; a positive remaining count limits the loops. */
    public static byte modeLooping = 2;

    /**
     * Heads of two singly linked lists joined through next, each kept in ascending order of the
     * low four bits of depth.
     */
    private MapResource[] lanes = new MapResource[2];

    /** Owning actor used for spawn position offset. */
    private GameObject owner;

    /** Context image passed to spawned particles. */
    private ImageResource spawnContext;

    private byte offsetX;

    private byte offsetY;

    private byte rangeX;

    private byte rangeY;

    /** Computed X offset with random spread applied. */
    private short shiftX;

    /** Computed Y offset with random spread applied. */
    private short shiftY;

    public Emitter() {
        this.layer = 4;
    }

    public final void attach(Actor actor, GameState animation, ImageResource context,
            int startDelay) {
        this.owner = actor;
        this.state = animation;
        this.spawnContext = context;
        // The world comes from the owner, so the actor passed here must not be null.
        this.world = this.owner.world;
        this.delay = startDelay;
    }

    /**
     * Puts the particle before the first node whose depth is not lower, so equal depths end up
     * newest first; e.g. depths 2, 5, 5 plus a new 5 give 2, 5 (new), 5, 5. Reaching the end
     * appends after the last node.
     */
    private void insertParticle(int lane, MapResource particle) {
        try {
            MapResource node;
            if ((node = this.lanes[lane]) == null) {
                this.lanes[lane] = particle;
                return;
            }

            MapResource prev = null;
            int itemDepth = particle.depth & 15;

            for (; node != null; node = node.next) {
                if ((node.depth & 15) >= itemDepth) {
                    if (prev == null) {
                        this.lanes[lane] = particle;
                        particle.next = node;
                    } else {
                        prev.next = particle;
                        particle.next = node;
                    }
                    return;
                }
                prev = node;
            }

            prev.next = particle;
        } catch (Exception e) {
            // silently ignored
        }
    }

    public final void reset() {
        this.state = null;

        for (int lane = 0; lane < 2; ++lane) {
            MapResource node = this.lanes[lane];

            MapResource next;
            for (; node != null; node = next) {
                // next is saved before the node is released and returned to the pool.
                next = node.next;
                node.release();
                ResourceCache.recycle(node);
            }

            this.lanes[lane] = null;
        }

        // -1 makes the first pre-increment in tick show frame 0; playMode and remaining are not
        // reset here.
        this.counter = -1;
        this.delay = 0;
        this.mode = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.rangeX = 0;
        this.rangeY = 0;
        this.owner = null;
        this.shiftX = 0;
        this.shiftY = 0;
        this.child = null;
        this.spawnContext = null;
    }

    /**
     * Arguments are narrowed to bytes; the shift is drawn at once and again at each new looping
     * pass.
     */
    public final void setSpread(int offX, int offY, int rx, int ry) {
        this.offsetX = (byte) offX;
        this.offsetY = (byte) offY;
        this.rangeX = (byte) rx;
        this.rangeY = (byte) ry;
        this.computeShift();
    }

    private void computeShift() {
        // A range of zero or below gives the fixed offset with no random part.
        if (this.rangeX > 0) {
            this.shiftX = (short) (this.offsetX + SpriteRenderer.random(this.rangeX));
        } else {
            this.shiftX = this.offsetX;
        }

        if (this.rangeY > 0) {
            this.shiftY = (short) (this.offsetY + SpriteRenderer.random(this.rangeY));
        } else {
            this.shiftY = this.offsetY;
        }
    }

    public final byte tick() {

        // Execute one frame-tick and return status:
        // 0 = remove from world (animation finished)
        // 1 = keep running
        if (this.delay > 0) {
            // While the delay runs, no frame advances and no particle changes.
            --this.delay;
            return 1;
        }

        if (this.playMode == 0) {
            // With 3 frames this shows frames 0, 1, 2 and returns 0 on the fourth tick.
            if (++this.counter >= this.state.frameCount) {
                return 0;
            }
        } else if (this.playMode == modeCounted) {
            // Counted mode cycles through the frames for the remaining number of ticks.
            if (this.remaining <= 0) {
                return 0;
            }
            --this.remaining;
            this.counter = (this.counter + 1) % this.state.frameCount;
        } else if (this.playMode == modeLooping) {
            if (++this.counter >= this.state.frameCount) {
                // remaining 0 loops forever; remaining N plays N passes, e.g. 2 drops to 1 after
                // the first pass and ends at the end of the second.
                if (this.remaining > 0) {
                    if (this.remaining == 1) {
                        return 0;
                    }
                    --this.remaining;
                }

                this.counter = 0;
                // Each new pass draws a fresh random spread.
                this.computeShift();
            }
        }

        byte[][] frame = this.state.frames[this.counter];
        // Frame flag bit 0 sets effectTriggered only for owners 2 or 3 cells wide; the cast needs
        // the owner to be an Actor.
        if ((this.state.frameFlags[this.counter] & 1) != 0
                && (this.owner.widthCells == 2 || this.owner.widthCells == 3)) {
            ((Actor) this.owner).effectTriggered = true;
        }

        // Remove dead particles.
        for (int lane = 0; lane < 2; ++lane) {
            MapResource node = this.lanes[lane];
            MapResource prev = null;

            MapResource next;
            for (; node != null; node = next) {
                next = node.next;
                // prev only moves past kept nodes, so unlinking a run of dead nodes stays correct.
                if (!node.advance()) {
                    if (prev == null) {
                        this.lanes[lane] = next;
                    } else {
                        prev.next = next;
                    }

                    node.release();
                    ResourceCache.recycle(node);
                } else {
                    prev = node;
                }
            }
        }

        // Spawn new particles for this frame.
        for (int i = 0; i < frame.length; ++i) {
            // One particle per byte row of the frame, taken from the pool with type 5.
            MapResource particle = (MapResource) ResourceCache.allocatePooled((byte) 5);
            particle.init(this, this.spawnContext, frame[i]);
            // Low nibble of kind: 3 and 4 go to overlays 0 and 1, 5 goes to overlay 2 in screen
            // coordinates, and anything else goes to a lane.
            switch (particle.kind & 15) {
                case 3:
                    this.world.addOverlay(particle, 0);
                    break;
                case 4:
                    this.world.addOverlay(particle, 1);
                    break;
                case 5:
                    if (this.owner == null) {
                        // Overlay 2 particles get their position fixed here, relative to the owner
                        // or, without one, to this emitter, minus the world margins.
                        particle.x += this.posX - this.world.marginX;
                        particle.y += this.posY - this.world.marginY;
                    } else {
                        particle.x += this.owner.posX - this.world.marginX;
                        particle.y += this.owner.posY - this.world.marginY;
                    }

                    this.world.addOverlay(particle, 2);
                    break;
                default:
                    // With laneSplitDepth 7, depth 6 goes to lane 0 and depth 7 or more goes to
                    // lane 1.
                    if ((particle.depth & 15) < laneSplitDepth) {
                        this.insertParticle(0, particle);
                    } else {
                        this.insertParticle(1, particle);
                    }
            }
        }

        return 1;
    }

    public final void paintBack(Graphics g) {
        int baseX = this.posX - this.world.marginX;
        int baseY = this.posY - this.world.marginY;
        // Lane 0 is drawn first, so lane 1 particles appear over it.
        this.renderLane(g, 0, baseX, baseY);
        this.renderLane(g, 1, baseX, baseY);
    }

    public final void paintFront(Graphics g) {
    }

    public final void paintMain(Graphics g) {
    }

    /** Renders all particles in the given lane at (baseX + shiftX, baseY + shiftY). */
    public final void renderLane(Graphics g, int lane, int baseX, int baseY) {
        baseX += this.shiftX;
        baseY += this.shiftY;

        for (MapResource node = this.lanes[lane]; node != null; node = node.next) {
            node.draw(g, baseX, baseY);
        }
    }
}
