/**
 * Maps key codes for the characters '0' to '9' to their digit values through a ten-entry table,
 * and returns -1 for any other key. Index 0 keeps its default of 0, and the core passed in is not
 * stored.
 */
final class DigitMap {
    private int[] digitTable;

    public DigitMap(GameCore core) {
        super();
        int[] table = new int[10];
        table[1] = 1;
        table[2] = 2;
        table[3] = 3;
        table[4] = 4;
        table[5] = 5;
        table[6] = 6;
        table[7] = 7;
        table[8] = 8;
        table[9] = 9;
        this.digitTable = table;
    }

    public final int digitValue(int keyCode) {
        int value = -1;

        // Key codes '0'..'9'
        if ((keyCode >= 48) && (keyCode <= 57)) {
            value = this.digitTable[(keyCode - 48)];
        }

        return value;
    }
}
