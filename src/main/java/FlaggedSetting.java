/**
 * Skill subclass whose only change is setting the inherited hidden flag on construction.
 */
public final class FlaggedSetting extends Skill
{

    public FlaggedSetting()
    {
        hidden = true;
    }
}
