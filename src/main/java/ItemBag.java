/*
 * Keeps a player's item slots in five fixed-size arrays, chosen by a type code from 0 to 4, with a
 * per-array count of occupied slots. Type 0 uses cbItems (mSize, mCount), 1 uses ckItems (nSize,
 * nCount), 2 uses aaItems (oSize, oCount), 3 uses bhItems (pSize, pCount) and 4 uses bwItems
 * (qSize, qCount). putItem, removeItem, updateCount and decrementBw change both a slot and its
 * count, and getIdsByType relies on the two agreeing. The iconId field of each item serves as its
 * quantity, and a quantity of zero frees the slot. Separate arrays hold a list of numeric effects
 * with -100 marking a free slot, and a set of Worker entries.
 */
import java.util.Hashtable;

public final class ItemBag {
    public byte[] buffer;
    public String labels[] = {
        "Задача",
        "Большая карта",
        "NPC навигация",
        "Двигаться",
        "Двигаться",
        "Сдвиг влево",
        "Верный ход",
        "Автоматическая ходьба",
        "Символ атрибуты",
        "Оборудование",
        "Сокровище",
        "Магия",
        "Команда",
        "Mail",
        "Teammates Switch",
        "Обращения переключатель",
        "Автоматическая крючок"
    };
    /**
     * Capacities of the slot arrays. They are bytes, so growArray and setCbCapacity wrap any size
     * above 127 to a negative value.
     */
    byte nSize = 12;
    byte oSize = 20;
    byte pSize = 20;
    byte qSize = 20;
    /**
     * Holds a reference to the GameConfig array itself, so changes through either name are seen by
     * both.
     */
    public short codes[] = GameConfig.itemIds;
    public static short nextId = 0;
    public Worker entries[] = null;
    byte mSize = 60;
    /**
     * Occupied-slot counts for each array. putItem raises them and the remove paths lower them.
     */
    byte nCount = 0;
    byte oCount = 0;
    byte pCount = 0;
    byte qCount = 0;
    private byte mCount = 0;
    private Hashtable pairs = new Hashtable();
    /**
     * Number of Worker entries. setEntryCount resizes the entries array to match it.
     */
    private byte entryCount = 3;
    /**
     * Declared before effects, so the effects array below is created with 18 slots.
     */
    public byte effectCapacity = 18;
    public byte limit = 8;
    public short effects[] = new short[effectCapacity];
    public PlayerRecord cbItems[] = new PlayerRecord[mSize];
    public DefaultEntity ckItems[] = new DefaultEntity[nSize];
    public DefaultTile aaItems[] = new DefaultTile[oSize];
    public IndexedElement bhItems[] = new IndexedElement[pSize];
    public ByteRecord bwItems[] = new ByteRecord[qSize];

    /**
     * Field initializers have already built every array, so the clear calls only reset counts and
     * slots. initEffects must run before any effect call, because a fresh short array holds 0 and
     * not the -100 free marker.
     */
    public ItemBag() {
        clearCk();
        clearAa();
        clearBh();
        initEffects();
        clearBw();
        setEntryCount((byte) 3);
        buffer = new byte[17];
    }

    /**
     * Clears the contents and then drops the arrays. setCbCapacity can rebuild cbItems and
     * setEntryCount can rebuild entries, but no method here recreates aaItems, bhItems, bwItems or
     * effects after this.
     */
    public final void reset() {
        clearCk();
        cbItems = null;
        clearAa();
        aaItems = null;
        clearBh();
        bhItems = null;
        effects = null;
        clearBw();
        bwItems = null;
        for (byte i = 0; i < entryCount; i++) {
            entries[i] = null;
        }
        entries = null;
    }

    /**
     * Makes a new PlayerRecord carrying fifteen of the source's fields, or returns null for a null
     * source. Reference fields such as name are shared with the source, not duplicated.
     */
    public static PlayerRecord cloneCb(PlayerRecord skill) {
        PlayerRecord record = new PlayerRecord();
        if (skill == null) {
            return null;
        }
        record.cost = skill.cost;
        record.id = skill.id;
        record.category = skill.category;
        record.stage = skill.stage;
        record.type = skill.type;
        record.direction = skill.direction;
        record.mood = skill.mood;
        record.score = skill.score;
        record.level = skill.level;
        record.locked = skill.locked;
        record.bonus = skill.bonus;
        record.name = skill.name;
        record.iconId = skill.iconId;
        record.available = skill.available;
        record.equipped = skill.equipped;
        return record;
    }

    /**
     * Replaces cbItems with an empty array of the new size and sets mCount to 0, so every type 0
     * item held before is dropped.
     */
    public final void setCbCapacity(byte size) {
        mSize = size;
        cbItems = new PlayerRecord[mSize];
        mCount = 0;
        for (int i = 0; i < mSize; i++) {
            cbItems[i] = null;
        }
    }

    /**
     * Only the first ckItems entry whose cost equals targetId gets the bonus, and the result of
     * its applyBonus is returned. If nothing matches, the result is false.
     */
    public final boolean applyToCk(int targetId, short bonus) {
        boolean applied = false;
        for (byte i = 0; i < nSize; i++) {
            if (ckItems[i] != null && ckItems[i].cost == targetId) {
                applied = ckItems[i].applyBonus(bonus);
                break;
            }
        }
        return applied;
    }

    /**
     * The key and value are stored as decimal strings. If the key is already present, its stored
     * value stays as it was.
     */
    public final void putPair(int key, short value) {
        String k;
        if ((k = (String) pairs.get(String.valueOf(key))) != null) {
            String.valueOf(value);
        } else {
            pairs.put(String.valueOf(key), String.valueOf(value));
        }
    }

    /**
     * type selects the array: 1 ckItems, 2 aaItems, 3 bhItems, 4 bwItems, and type 0 is ignored.
     * The slot must be occupied or a NullPointerException follows. Setting a quantity of 0 frees
     * the slot and lowers its count by one.
     */
    public final void updateCount(byte type, byte index, byte newCount) {
        if (type == 1) {
            ckItems[index].iconId = newCount;
            if (newCount == 0) {
                ckItems[index] = null;
                nCount--;
            }
        } else if (type == 2) {
            aaItems[index].iconId = newCount;
            if (newCount == 0) {
                aaItems[index] = null;
                oCount--;
            }
        } else if (type == 4) {
            bwItems[index].iconId = newCount;
            if (newCount == 0) {
                bwItems[index] = null;
                qCount--;
            }
        } else if (type == 3) {
            bhItems[index].iconId = newCount;
            if (newCount == 0) {
                bhItems[index] = null;
                pCount--;
            }
        }
    }

    /**
     * Returns the item whose cost matches targetId in the array chosen by type. It returns null
     * when nothing matches or the type is outside 0 to 4.
     */
    public final Skill findByType(byte type, int targetId) {
        Skill result = null;
        if (type == 0) {
            for (byte i = 0; i < mSize; i++) {
                if (cbItems[i] != null && cbItems[i].cost == targetId) {
                    result = cbItems[i];
                    break;
                }
            }
        } else if (type == 1) {
            for (byte i = 0; i < nSize; i++) {
                if (ckItems[i] != null && ckItems[i].cost == targetId) {
                    result = ckItems[i];
                    break;
                }
            }
        } else if (type == 2) {
            // Neither the type 2 nor the type 4 search breaks, so the last match wins, while the
            // other types return the first match.
            for (byte i = 0; i < oSize; i++) {
                if (aaItems[i] != null && aaItems[i].cost == targetId) {
                    result = aaItems[i];
                }
            }
        } else if (type == 4) {
            for (byte i = 0; i < qSize; i++) {
                if (bwItems[i] != null && bwItems[i].cost == targetId) {
                    result = bwItems[i];
                }
            }
        } else if (type == 3) {
            for (byte i = 0; i < pSize; i++) {
                if (bhItems[i] != null && bhItems[i].cost == targetId) {
                    result = bhItems[i];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Gives the id of the first ckItems entry whose cost matches, or -1 when none does.
     */
    public final short getCkKey(int targetId) {
        short key = -1;
        for (byte i = 0; i < nSize; i++) {
            if (ckItems[i] != null && ckItems[i].cost == targetId) {
                key = ckItems[i].id;
                break;
            }
        }
        return key;
    }

    /**
     * Looks up a colour in GameConfig.rankColors, indexed by the type field of the first matching
     * ckItems entry. It returns -1 when nothing matches.
     */
    public final int getCkValue(int targetId) {
        int value = -1;
        for (byte i = 0; i < nSize; i++) {
            if (ckItems[i] != null && ckItems[i].cost == targetId) {
                value = GameConfig.rankColors[ckItems[i].type];
                break;
            }
        }
        return value;
    }

    /**
     * The rank is level divided by 20 with integer division, so level 45 gives 2 and level 19
     * gives 0. It returns -1 when nothing matches.
     */
    public final int getCkRank(int targetId) {
        int rank = -1;
        for (byte i = 0; i < nSize; i++) {
            if (ckItems[i] != null && ckItems[i].cost == targetId) {
                rank = ckItems[i].level / 20;
                break;
            }
        }
        return rank;
    }

    /**
     * Empties every ckItems slot and sets nCount to 0, keeping the current capacity.
     */
    public final void clearCk() {
        nCount = 0;
        for (int i = 0; i < nSize; i++) {
            ckItems[i] = null;
        }
    }

    /**
     * Enlarges the chosen array by amount and copies the old slots to the front, leaving the
     * counts unchanged. The new size is cast to byte: 60 + 70 = 130 becomes -126, and creating the
     * array then throws NegativeArraySizeException. A negative amount makes the new array shorter
     * than the old one, so System.arraycopy throws IndexOutOfBoundsException.
     */
    public final void growArray(byte type, int amount) {
        if (type == 0) {
            mSize = (byte) (mSize + amount);
            PlayerRecord[] newItems = new PlayerRecord[mSize];
            for (int i = 0; i < mSize; i++) {
                newItems[i] = null;
            }
            System.arraycopy(cbItems, 0, newItems, 0, cbItems.length);
            cbItems = newItems;
        } else if (type == 1) {
            nSize = (byte) (nSize + amount);
            DefaultEntity[] newItems = new DefaultEntity[nSize];
            for (int i = 0; i < nSize; i++) {
                newItems[i] = null;
            }
            System.arraycopy(ckItems, 0, newItems, 0, ckItems.length);
            ckItems = newItems;
        } else if (type == 2) {
            oSize = (byte) (oSize + amount);
            DefaultTile[] newItems = new DefaultTile[oSize];
            for (int i = 0; i < oSize; i++) {
                newItems[i] = null;
            }
            System.arraycopy(aaItems, 0, newItems, 0, aaItems.length);
            aaItems = newItems;
        } else if (type == 4) {
            qSize = (byte) (qSize + amount);
            ByteRecord[] newItems = new ByteRecord[qSize];
            for (int i = 0; i < qSize; i++) {
                newItems[i] = null;
            }
            System.arraycopy(bwItems, 0, newItems, 0, bwItems.length);
            bwItems = newItems;
        } else if (type == 3) {
            pSize = (byte) (pSize + amount);
            IndexedElement[] newItems = new IndexedElement[pSize];
            for (int i = 0; i < pSize; i++) {
                newItems[i] = null;
            }
            System.arraycopy(bhItems, 0, newItems, 0, bhItems.length);
            bhItems = newItems;
        }
    }

    /**
     * Collects the ids of occupied slots in slot order into an array sized by the count. It
     * returns null, not an empty array, when the count is 0. If more slots are occupied than the
     * count says, writing past the end throws ArrayIndexOutOfBoundsException.
     */
    public final short[] getIdsByType(byte type) {
        short[] ids = null;
        byte count = 0;
        if (type == 0) {
            if (mCount > 0) {
                ids = new short[mCount];
                for (int i = 0; i < mSize; i++) {
                    if (cbItems[i] != null) {
                        ids[count] = cbItems[i].id;
                        count++;
                    }
                }
            }
        } else if (type == 1) {
            if (nCount > 0) {
                ids = new short[nCount];
                for (int i = 0; i < nSize; i++) {
                    if (ckItems[i] != null) {
                        ids[count] = ckItems[i].id;
                        count++;
                    }
                }
            }
        } else if (type == 2) {
            if (oCount > 0) {
                ids = new short[oCount];
                for (int i = 0; i < oSize; i++) {
                    if (aaItems[i] != null) {
                        ids[count] = aaItems[i].id;
                        count++;
                    }
                }
            }
        } else if (type == 4) {
            if (qCount > 0) {
                ids = new short[qCount];
                for (int i = 0; i < qSize; i++) {
                    if (bwItems[i] != null) {
                        ids[count] = bwItems[i].id;
                        count++;
                    }
                }
            }
        } else if (type == 3) {
            if (pCount > 0) {
                ids = new short[pCount];
                for (int i = 0; i < pSize; i++) {
                    if (bhItems[i] != null) {
                        ids[count] = bhItems[i].id;
                        count++;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Returns the quantity held in a ckItems slot. The slot must be occupied.
     */
    public final int getCountAt(int index) {
        return ckItems[index].iconId;
    }

    /**
     * Adds up the quantities of every ckItems entry whose cost matches, so items split over
     * several slots count together. It returns 0 when none match.
     */
    public final int sumCkCount(int targetId) {
        int total = 0;
        for (byte i = 0; i < nSize; i++) {
            if (ckItems[i] != null && ckItems[i].cost == targetId) {
                total += ckItems[i].iconId;
            }
        }
        return total;
    }

    /**
     * Empties every aaItems slot and sets oCount to 0.
     */
    public final void clearAa() {
        oCount = 0;
        for (int i = 0; i < oSize; i++) {
            aaItems[i] = null;
        }
    }

    /**
     * Takes exactly one unit from an occupied bwItems slot and frees the slot when the quantity
     * reaches 0.
     */
    public final void decrementBw(byte index, byte amount) {
        bwItems[index].iconId--;
        if (bwItems[index].iconId == 0) {
            bwItems[index] = null;
            qCount--;
        }
    }

    /**
     * Returns the quantity held in an aaItems slot. The slot must be occupied.
     */
    public final int getAaCountAt(int index) {
        return aaItems[index].iconId;
    }

    /**
     * Empties every bhItems slot and sets pCount to 0.
     */
    public final void clearBh() {
        pCount = 0;
        for (int i = 0; i < pSize; i++) {
            bhItems[i] = null;
        }
    }

    /**
     * Copies the ten fields shared by every item kind. It lacks the five extra fields that cloneCb
     * copies for PlayerRecord.
     */
    private static void copyFields(Skill dest, Skill src) {
        dest.cost = src.cost;
        dest.id = src.id;
        dest.category = src.category;
        dest.type = src.type;
        dest.level = src.level;
        dest.locked = src.locked;
        dest.name = src.name;
        dest.iconId = src.iconId;
        dest.available = src.available;
        dest.equipped = src.equipped;
    }

    /**
     * Builds a new object of the class that matches the source's category. Category 0 goes through
     * cloneCb, so it must really be a PlayerRecord or the cast throws ClassCastException. Any
     * category outside 0 to 4 gives null.
     */
    public final Skill cloneByType(Skill skill) {
        if (skill == null) {
            return null;
        }
        if (skill.category == 1) {
            DefaultEntity entity;
            copyFields(entity = new DefaultEntity(), skill);
            return entity;
        }
        if (skill.category == 2) {
            DefaultTile tile;
            copyFields(tile = new DefaultTile(), skill);
            return tile;
        }
        if (skill.category == 4) {
            ByteRecord record;
            copyFields(record = new ByteRecord(), skill);
            return record;
        }
        if (skill.category == 0) {
            PlayerRecord record = cloneCb((PlayerRecord) skill);
            return record;
        } else if (skill.category == 3) {
            IndexedElement element;
            copyFields(element = new IndexedElement(), skill);
            return element;
        }
        return null;
    }

    /**
     * Empties every bwItems slot and sets qCount to 0.
     */
    public final void clearBw() {
        qCount = 0;
        for (int i = 0; i < qSize; i++) {
            bwItems[i] = null;
        }
    }

    /**
     * Like totalBwCount but sums into a short, which wraps: quantities of 30000 and 5000 give
     * -30536.
     */
    public final short sumBwCount(int targetId) {
        short total = 0;
        for (byte i = 0; i < qSize; i++) {
            if (bwItems[i] != null && bwItems[i].cost == targetId) {
                total += bwItems[i].iconId;
            }
        }
        return total;
    }

    /**
     * Applies the bonus to the first bwItems entry with a matching cost and returns its applyBonus
     * result. It returns false if nothing matches.
     */
    public final boolean applyToBw(int targetId, short bonus) {
        boolean applied = false;
        for (byte i = 0; i < qSize; i++) {
            if (bwItems[i] != null && bwItems[i].cost == targetId) {
                applied = bwItems[i].applyBonus(bonus);
                break;
            }
        }
        return applied;
    }

    /**
     * Sums matching bwItems quantities in an int, so large totals do not wrap.
     */
    public final int totalBwCount(int targetId) {
        int total = 0;
        for (byte i = 0; i < qSize; i++) {
            if (bwItems[i] != null && bwItems[i].cost == targetId) {
                total += bwItems[i].iconId;
            }
        }
        return total;
    }

    // -100 marks an empty effect slot
    private void initEffects() {
        // Marks all slots free, including slot 0, which the add, remove and count methods never
        // visit.
        for (byte i = 0; i < effectCapacity; i++) {
            effects[i] = -100;
        }
    }

    /**
     * Puts the effect in the lowest free slot from 1 upward, so at most 17 effects fit. When all
     * are taken, the call returns without storing it. Duplicates are allowed.
     */
    public final void addEffect(short effect) {
        for (byte i = 1; i < effectCapacity; i++) {
            if (effects[i] == -100) {
                effects[i] = effect;
                return;
            }
        }
    }

    /**
     * Frees only the lowest slot holding the effect, so one duplicate stays behind. An absent
     * effect changes nothing.
     */
    public final void removeEffect(short effect) {
        for (byte i = 1; i < effectCapacity; i++) {
            if (effects[i] == effect) {
                effects[i] = -100;
                return;
            }
        }
    }

    /**
     * Counts occupied effect slots 1 to 17, so the result ranges from 0 to 17.
     */
    public final byte countEffects() {
        byte count = 0;
        for (byte i = 1; i < effectCapacity; i++) {
            if (effects[i] != -100) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets installed to false on each entry. This needs entries to hold at least entryCount
     * non-null Workers, as setEntryCount leaves it.
     */
    public final void resetEntries() {
        for (byte i = 0; i < entryCount; i++) {
            entries[i].installed = false;
        }
    }

    /**
     * Nulls every entry but keeps the array and entryCount, so resetEntries throws
     * NullPointerException until setEntryCount runs again. It also empties the static
     * Worker.imageCache, which every bag shares.
     */
    public final void clearEntries() {
        if (entries != null) {
            for (byte i = 0; i < entries.length; i++) {
                entries[i] = null;
            }
        }
        Worker.imageCache.clear();
    }

    /**
     * Replaces the entries array with count new Workers and discards the previous ones.
     */
    public final void setEntryCount(byte count) {
        entryCount = count;
        entries = new Worker[entryCount];
        for (byte i = 0; i < entryCount; i++) {
            entries[i] = new Worker();
        }
    }

    /**
     * Returns the raw slot, which may be null, for the chosen type. Any other type gives null, and
     * an index outside the array throws.
     */
    public final Skill getItem(byte type, byte index) {
        if (type == 1) {
            return ckItems[index];
        }
        if (type == 2) {
            return aaItems[index];
        }
        if (type == 4) {
            return bwItems[index];
        }
        if (type == 0) {
            return cbItems[index];
        }
        if (type == 3) {
            return bhItems[index];
        }
        return null;
    }

    /**
     * Frees the slot and lowers its count only if the slot was occupied, so removing an empty slot
     * leaves the count unchanged.
     */
    public final void removeItem(byte type, byte index) {
        if (type == 1) {
            if (ckItems[index] != null) {
                ckItems[index] = null;
                nCount--;
            }
        } else if (type == 2) {
            if (aaItems[index] != null) {
                aaItems[index] = null;
                oCount--;
            }
        } else if (type == 4) {
            if (bwItems[index] != null) {
                bwItems[index] = null;
                qCount--;
            }
        } else if (type == 0) {
            if (cbItems[index] != null) {
                cbItems[index] = null;
                mCount--;
            }
        } else if (type == 3) {
            if (bhItems[index] != null) {
                bhItems[index] = null;
                pCount--;
            }
        }
    }

    /**
     * Picks the array from the item's category and casts the item to that array's class. The count
     * rises even when the slot was already occupied, so counts match the occupied slots only if
     * the target slot is empty. A category outside 0 to 4 stores nothing.
     */
    public final void putItem(Skill item, byte index) {
        byte category;
        if ((category = item.category) == 0) {
            final PlayerRecord record = (PlayerRecord) item;
            cbItems[index] = record;
            mCount++;
        } else if (category == 1) {
            final DefaultEntity entity = (DefaultEntity) item;
            ckItems[index] = entity;
            nCount++;
        } else if (category == 2) {
            final DefaultTile tile = (DefaultTile) item;
            aaItems[index] = tile;
            oCount++;
        } else if (category == 4) {
            final ByteRecord record2 = (ByteRecord) item;
            bwItems[index] = record2;
            qCount++;
        } else if (category == 3) {
            final IndexedElement element = (IndexedElement) item;
            bhItems[index] = element;
            pCount++;
        }
    }
}
