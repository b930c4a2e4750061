/**
 * Holds an object's numbers and flags as public fields on top of SlotInfo. The constructor gives
 * defaults of 10 for maxHp and delay, 3 for speed, 4 for damage, 5 for range and -1 for direction.
 * It clears every other number to zero and hidden to false, and leaves owner, frames and the
 * sprite and tile byte arrays null until they are assigned.
 */
public final class ObjectProperties extends SlotInfo
{
    public int maxHp;
    public int speed;
    public int damage;
    public int range;
    public byte kind;
    public byte level4;
    public boolean hidden;
    public byte state;
    public byte direction;
    public int delay;
    public byte frameCount;
    public short spriteWidth;
    public short spriteHeight;
    public short offsetX;
    public byte flags;
    public byte group;
    public short tileX;
    public byte tileY;
    public short lifeTime;
    public byte shape;
    public byte light;
    public byte sound;
    public short[] frames;
    public short frameIndex;
    public byte alpha;
    public byte layerIndex;
    ConditionState owner;
    public byte[] spriteData;
    public byte[] tileData;

    public ObjectProperties()
    {
        owner = null;
        spriteData = null;
        tileData = null;
        maxHp = 10;
        speed = 3;
        damage = 4;
        range = 5;
        hidden = false;
        state = 0;
        direction = -1;
        delay = 10;
        frameCount = 0;
        spriteWidth = 0;
        spriteHeight = 0;
        offsetX = 0;
        flags = 0;
        group = 0;
        tileX = 0;
        tileY = 0;
        lifeTime = 0;
        kind = 0;
        shape = 0;
        light = 0;
        sound = 0;
        frames = null;
        frameIndex = 0;
        alpha = 0;
        layerIndex = 0;
        level4 = 0;
    }
}
