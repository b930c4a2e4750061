/*
 * Tracks six active skill slots and six queued skill slots for one session owner. Adding an active
 * skill fills the first free slot, records its kind and copies the owner's image for that skill id
 * into a local cache. Removing it returns the skill to the owner's item bag with that kind, and
 * restores the image to the owner if the owner no longer holds it. Queued skills only take a free
 * pending slot and have their icons loaded into iconTable. reset empties everything without
 * handing anything back.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class EffectSlots {
    public String name;
    public long startTime;
    public long endTime;
    /**
     * Indexed by slot 0..5, where a null entry marks a free slot.
     */
    public Skill[] activeSlots;
    public Skill[] pendingSlots;
    /**
     * The kind passed to tryAddActive for each active slot, which is given back to the item bag
     * when the slot is removed.
     */
    private byte[] slotKinds;
    /**
     * Images copied from the owner's attributes, keyed by the skill id as a string.
     */
    Hashtable imageCache;
    Hashtable iconTable;
    private GameSession owner;

    public EffectSlots(GameSession owner) {
        super();
        this.activeSlots = new Skill[6];
        this.pendingSlots = new Skill[6];
        this.slotKinds = new byte[6];
        this.imageCache = new Hashtable();
        this.iconTable = new Hashtable();
        this.owner = owner;

        byte i = 0;

        while (i < 6) {
            this.activeSlots[i] = null;
            this.pendingSlots[i] = null;
            ++i;
        }

    }

    /**
     * Places the skill in the lowest empty slot and returns whether one was found. When all six
     * are taken, nothing changes and the result is false.
     */
    public final boolean tryAddActive(Skill skill, byte kind) {
        boolean added = false;
        byte slot = 0;

        while (slot < 6) {
            if (this.activeSlots[slot] == null) {
                this.activeSlots[slot] = skill;
                this.slotKinds[slot] = kind;
                // A null skill leaves the slot empty and returns true without caching an image.
                if (this.activeSlots[slot] == null) {
                    return true;
                }

                added = true;
                String key = String.valueOf(this.activeSlots[slot].id);
                // Copying the image here is what lets removeActive put it back on the owner later
                // under the same key.
                Image image = (Image) this.owner.attributes.get(key);
                if (image != null) {
                    this.imageCache.put(key, image);
                }

                break;
            }

            ++slot;
        }

        return added;
    }

    /**
     * When every pending slot is full the skill is not stored, but a non-null skill still has its
     * icon loaded below.
     */
    public final void addQueued(Skill skill) {
        byte slot = 0;

        while (slot < this.pendingSlots.length) {
            if (this.pendingSlots[slot] == null) {
                this.pendingSlots[slot] = skill;
                break;
            }

            ++slot;
        }

        if (skill != null) {
            short[] ids = new short[1];
            ids[0] = skill.id;
            // Loads the icon for this single id from the image group chosen by the skill's
            // category. The returned table replaces iconTable.
            this.iconTable = ((ImageGroupData) ResourceCache.acquireResource(ResourceCache.TYPE_PGG, String.valueOf(GameConfig.skillIconGroups[skill.category]), false)).loadImages(GameUiUtils.uniqueSorted(ids), this.iconTable);
        }
    }

    public final void removeActive(byte slot) {
        if (this.activeSlots[slot] != null) {
            // The skill goes back to the item bag together with the kind that was stored when it
            // was added.
            this.owner.itemBag.putItem(this.activeSlots[slot], this.slotKinds[slot]);

            String key = String.valueOf(this.activeSlots[slot].id);
            // Returns the cached image to the owner only if the owner has lost it and one was cached.
            if (!this.owner.attributes.containsKey(key) && this.imageCache.containsKey(key)) {
                this.owner.attributes.put(key, this.imageCache.get(key));
            }

            short id = this.activeSlots[slot].id;
            boolean unshared = true;

            // Keep the cached image while another slot still uses the same skill
            byte other = 0;
            while (other < 6) {
                if ((other != slot) && (this.activeSlots[other] != null) && (this.activeSlots[other].id == id)) {
                    unshared = false;
                    break;
                }

                ++other;
            }

            if ((unshared) && (this.imageCache.containsKey(key))) {
                this.imageCache.remove(String.valueOf(this.activeSlots[slot].id));
            }

            this.activeSlots[slot] = null;
        }
    }

    public final void clearActive() {
        byte i = 0;

        while (i < 6) {
            this.removeActive(i);
            ++i;
        }
    }

    /**
     * Empties every slot, so the object can be used again.
     */
    public final void reset() {
        byte i = 0;

        while (i < 6) {
            this.activeSlots[i] = null;
            this.pendingSlots[i] = null;
            ++i;
        }

        // A fresh array zeroes the kinds. Unlike clearActive, reset returns nothing to the item
        // bag and restores no images to the owner.
        this.slotKinds = new byte[6];
        this.imageCache.clear();
        this.iconTable.clear();
        this.name = null;
    }
}
