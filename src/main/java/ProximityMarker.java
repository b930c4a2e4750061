import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProximityMarker extends Actor {
    public static Image icon          = null;
    public byte phase             = 0;

    private int phaseTimer = 0;
    private short[] pulsePoints    = null;
    private int idleTicks = 0;

    public byte[] payload  = null;

    public byte triggerMode     = 0;
    public byte triggerIndex    = -1;

    public short triggerId  = (short) -1;

    public short targetId = (short) -1;

    public String message = "";
    private boolean inRange;
    public byte[] data = null;
    private boolean iconVisible = true;

    /**
     * Point 0 is the marker's own position and points 1..4 lie 8 px left, right, below and above
     * it; they are only built when null, so the first position is kept until reset or a finished
     * pulse clears them.
     */
    private void startPulse() {
        if (pulsePoints == null) {

            /* Own position plus four points 8 px around it */
            pulsePoints = new short[10];
            pulsePoints[0] = posX;
            pulsePoints[1] = posY;

            pulsePoints[2] = (short) (posX - 8);
            pulsePoints[3] = posY ;
            pulsePoints[4] = (short) (posX + 8);
            pulsePoints[5] = posY ;
            pulsePoints[6] = posX ;
            pulsePoints[7] = (short) (posY + 8);
            pulsePoints[8] = posX ;
            pulsePoints[9] = (short) (posY - 8);
        }

        idleTicks = 0;
        phase     = 1;

        // Selecting pulse location
        final int pointIndex = GameUiUtils.abs(GameUiUtils.randomInt(5));
        // pointIndex 0..4 picks an (x, y) pair, so the index is doubled.
        moveTo(pulsePoints[pointIndex << 1], pulsePoints[(pointIndex << 1) + 1], (byte)3);
    }

    public final void arm() {
        // Only a marker that has already started pulsing can be armed; phase 0 stays idle.
        if (phase > 0) {
            phase      = 2;
            phaseTimer = 0;
        }
    }

    public final void setData(byte[] data) {
        this.data = data;

        /* A first byte up to 4 selects a single icon to draw */
        this.payload = null;

        if (this.data != null) {
            // Reads data[0], so an empty array throws; a value up to 4 keeps only that byte, and
            // payload then holds a single icon index.
            if (this.data[0] <= 4) {
                this.payload = new byte[1];
                this.payload[0] = this.data[0];
            } else {
                this.payload = this.data;
            }
        }
    }

    public ProximityMarker() {
        widthCells    = 2;
        layer        = 2;
        data         = null;
    }

    public final byte tick() {
        // Action 1 moves the marker; once movement stops it returns to action 0 at speed 0.
        if (moveStatus == 1) { // if action 1 selected
            updateMotion();
            if(!moving) {
                setMoveState((byte)0);
                setAction((byte)0, direction);
            }
            if(stage == 6) {
                stage = 0;
                if(frame%20 > 0)
                {
                    cooldown = 50;
                    stopAction();
                }
            }
            if(stage == 4) {
                perform(target, true, false);
                stage = 0;
            } else if(stage == 5) {
                stage = 0;
            }
        }

        super.tick();

        // Until the base object reaches STATE_DONE the marker does no trigger logic and reports 0.
        if (state != GameObject.STATE_DONE) {
            return 0;
        }

        if (active) {
            if (iconVisible == false)
                iconVisible = true;
        } else {
            if (iconVisible == true)
                iconVisible = false;
        }

        if (!active) {
            return 0;
        }

        if (phase == 1) {
            /* Idle: count ticks before the next pulse */
            if (moveStatus == 0) {
                idleTicks++;

                // After 30 idle ticks a new pulse starts, unless flags[0] holds it back.
                if ((idleTicks >= 30) && (blockFlags[0] == false)) {
                    startPulse();
                }
            }
        } else if (phase == 2) {
            /* Pulse in progress */
            if (phaseTimer < 100) {
                phaseTimer++;
            } else {
                /* Pulse finished */
                if (blockFlags[0] == false) {
                    // rebuild pulse points
                    pulsePoints = null;
                    startPulse();
                }
            }
        }

        /* Check whether the player is within 60 px */
        GameObject player = world.player;

        // Square test, not a circle: within 60 px on both axes counts as near.
        boolean touched = ((player.posX >= (posX - 60)) && (player.posY >= (posY - 60)) &&
            (player.posX <= (posX + 60)) && (player.posY <= (posY + 60)));
        if (touched) {

            // inRange makes enter and leave actions run once per crossing and not every tick.
            if (!inRange) {
                if ((triggerMode == 1)) {

                    /* Enter behavior - launch script if is not active */
                    if ((triggerIndex != -1) && (moveStatus == 0)) {
                        setAction(triggerIndex, direction);
                    }

                    /* Enter behavior - popup message if present */
                    if (!message.equals("")) {
                            TextBlock block;
                            block = new TextBlock();
                            block.style = 7;
                            block.text = name;
                            block.allocate(0);
                            block.layout(message);
                            world.popups.add(block.style, block);
                    }
                }
                inRange = true;
                world.session.nearMarker = this;
            }
        }

        if (!touched) {
            if (inRange) {
                /* Leave behavior - stop the triggered action */
                if ((triggerMode == 1) && (triggerIndex != -1) && (moveStatus == triggerIndex)) {
                    setAction((byte)0, direction);
                }
                inRange = false;
                if (world.session.nearMarker == this)
                    world.session.nearMarker = null;
            }
        }

        if (moving) {
            moving = false;
        }

        return 1;
    }

    public final void paintBack(Graphics g) {
        super.paintBack(g);

        if (state != GameObject.STATE_DONE) {
            return;
        }
    }

    public final String describe() {
        String s = name;
        if (this.data == null) {
            return s;
        }

        for (byte i = 0; i < this.data.length; i ++) {
            // Bytes above 5 index GameConfig.markerTags and are added to the name in brackets.
            if (this.data[i] > 5)
                s = (new StringBuffer(String.valueOf(s))).append("[").append(GameConfig.markerTags[this.data[i]]).append("]").toString();
        }

        return s;
    }

    public final void paintMain(Graphics g) {
        super.paintMain(g);

        int screenX = posX - world.marginX;
        int screenY = posY - world.marginY;

        // Draw marker icon if needed
        if (iconVisible) {
            if ((this.payload != null) && (this.payload.length == 1)) {
                if (this.payload[0] <= 4) {
                    // Icons are 12x13 cells side by side in one strip, picked by payload[0]; the
                    // row is lifted one font height when GameScreen2.DEFAULT_MODE is below 2.
                    GameUiUtils.drawImageClipped(icon, screenX - 6,
                                 screenY + height - 13 - ((GameScreen2.DEFAULT_MODE < 2) ? 1 : 0) * GameConfig.fontHeight,
                                 this.payload[0] * 12, 0, 12, 13, g);
                }
            }
        }
    }

    public final void reset() {
        super.reset();
        pulsePoints = null;
        payload     = null;
        data        = null;
        phase       = 0;
        triggerMode = 0;
        triggerIndex = -1;
        triggerId   = (short) -1;
        targetId    = (short) -1;
        message     = "";
        inRange     = false;
    }
}
