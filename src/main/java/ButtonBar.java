/*
 * Shows a message box with two soft-key labels and turns the bits of flags into effects on the
 * owning GameSession when a soft key is pressed. The effects are clearing its badge, and writing a
 * small packet to its outBuffer that is sent over its connection to targetId. Callers set payload,
 * targetId and flags before keys arrive.
 */
import javax.microedition.lcdui.Graphics;

public final class ButtonBar {
    int x;
    int y;
    String leftLabel;
    String rightLabel;
    /**
     * The left keys use bits 4 (clear badge), 2 (send) and 0 (switch the owner to MODE_SEND), and
     * the right key uses bits 5, 3 and 1 the same way.
     */
    byte flags;
    int targetId;
    byte[] payload;
    private String title;
    private GameSession owner;

    public ButtonBar(String title, GameSession owner) {
        this.leftLabel = "OK";
        this.rightLabel = "Назад";
        this.flags = (byte)0;
        this.targetId = 0;
        this.title = title;
        this.owner = owner;
    }
    
    public final void handleKey(int key) {
        if (key == -6 || key == -5) {
            // A null label disables that key, so none of its flag bits are acted on.
            if (this.leftLabel != null) {
               
                if ((this.flags >> 4 & 1) == 1)
                    this.owner.badgeActive = false;
                
                if ((this.flags >> 2 & 1) == 1)
                    sendAction(true, (this.flags & 1) == 1);
            }
        } else if (key == -7 && this.rightLabel != null) {
                            
            if ((this.flags >> 5 & 1) == 1)
                this.owner.badgeActive = false;
            
            if ((this.flags >> 3 & 1) == 1)
                sendAction(false, (this.flags >> 1 & 1) == 1);
        }
    }    

    public final void paint(Graphics graphics) {
       GameUiUtils.drawMessageBox(graphics, this.title, this.leftLabel, this.rightLabel);
    }
    
    /**
     * Packet layout is one byte (1 for the left keys, 0 for the right), then one length byte, then
     * the payload; e.g. payload {7,8} from the left key gives {1,2,7,8}.
     */
    private boolean sendAction(boolean flag, boolean lockGame) {
        if (lockGame)
            this.owner.setPhase(GameSession.MODE_SEND);
        
        this.owner.outBuffer.rewind();
        
        if (flag)
            this.owner.outBuffer.writeByte((byte)1);
        else
            this.owner.outBuffer.writeByte((byte)0);
        
        this.owner.outBuffer.writeByte((byte)this.payload.length);        
        for (byte index = (byte)0; index < this.payload.length; index++)
            this.owner.outBuffer.writeByte(this.payload[index]);
        
        return this.owner.connection.send(this.targetId, this.owner.outBuffer.toByteArray());
    }
}
