/**
 * Texts shown by the gang screens.
 */
public final class GameText
{
    /** Gang rank titles by rank number; 0 is the highest rank, a larger number a lower one. */
    public static final String[] rankNames = {
        "Глава", "Заместитель", "Старейшина", "Офицер", "Член банды"
    };
}
