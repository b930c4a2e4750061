/**
 * Skill subclass adding score and state bytes; stage starts at 1 and the inherited category at 0.
 */
public final class PlayerRecord extends Skill
{

    public short score;
    public byte stage;
    public byte direction;
    public byte mood;
    public byte slot2;

    public PlayerRecord()
    {
        stage = 1;
        direction = 0;
        mood = 0;
        category = 0;
    }
}
