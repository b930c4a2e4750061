/**
 * Plain holder for a skill's display and state fields, with helpers that build its shown name and
 * check whether a player level may use it.
 */
public class Skill {
    public boolean hidden;
    public byte category;
    public int cost;
    public short iconId;
    public String name;
    public short id;
    public byte type;
    public short level;
    public boolean locked;
    public boolean available;
    public boolean equipped;
    public byte slot;
    public byte bonus;
    public boolean selected;

    public Skill() {
        super();
        this.hidden = false;
        this.name = "";
        this.level = 0;
        this.locked = false;
        this.available = true;
        this.equipped = false;
        this.bonus = 0;
        this.selected = false;
    }

    /**
     * Appends the level in parentheses with a fixed suffix when level is above 0, then "+bonus"
     * when bonus is above 0. For example, name "Fire" with level 3 and bonus 2 gives "Fire(3", the
     * suffix, then ")+2".
     */
    public final String getFullName() {
        String result = this.name;
        if(this.level > 0) {
            result = new StringBuffer(String.valueOf(result)).append("(").append(this.level).append("\u7ea7)").toString();
        }

        if(this.bonus > 0) {
            result = new StringBuffer(String.valueOf(result)).append("+").append(this.bonus).toString();
        }

        return result;
    }

    /**
     * Same as getFullName but without the level part, so "Fire" with bonus 2 gives "Fire+2".
     */
    public final String getBonusName() {
        String result = this.name;
        if(this.bonus > 0) {
            result = new StringBuffer(String.valueOf(result)).append("+").append(this.bonus).toString();
        }

        return result;
    }

    /**
     * True only when playerLevel is at least level and available is set; locked and hidden are not
     * checked.
     */
    public final boolean isUsableAtLevel(int playerLevel) {
        boolean usable = false;
        if(playerLevel >= this.level && this.available) {
            usable = true;
        }

        return usable;
    }

    /** Adds amount to the stack count kept in iconId (see ItemBag.updateCount). */
    public final boolean applyBonus(short amount) {
        // Always returns true. The short sum wraps silently past 32767, because += narrows the
        // result back to short.
        this.iconId += amount;
        return true;
    }
}
