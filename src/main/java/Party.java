/** The team a Unit belongs to (Unit.party); no member of it is used yet. */
public final class Party
{
}
