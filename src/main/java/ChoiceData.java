/**
 * Plain holder pairing an int position with an array of choice strings.
 */
public final class ChoiceData
{
    public int position;
    public String[] choices;
}
