/*
 * Caches game resources of five kinds, indices 0 to 4, each backed by a RecordStore named in
 * storeNames, plus an "index" store holding one metadata DataRecord per resource. openStores must
 * run first: it opens the stores, rebuilds recordIndex from the index store and pins the core
 * resources. acquireResource finds or builds a reference-counted ItemEntry in cacheTables and
 * loads it at once, or queues it when it is an image and auto-load is on. releaseCached lowers the
 * count and returns dead entries to per-layer free lists. pumpQueues drains a few save and load
 * jobs per call. Separate "userinfo" and "firstinfo" stores hold account settings and per-id flag
 * bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ResourceCache {
    /**
     * DataRecords added by queueSave and written later by pumpQueues.
     */
    private static Vector saveQueue = new Vector();
    /**
     * Image entries whose data load was deferred by acquireResource. pumpQueues drains them, and
     * releaseCached takes out ones released before loading.
     */
    private static Vector loadQueue = new Vector();
    /**
     * pumpQueues sets these when it finds a queue empty. Once both are set, it stops before using
     * all four passes.
     */
    private static boolean saveIdle = false;
    private static boolean loadIdle = false;
    /**
     * Free lists indexed by Component.layer, 0 to 12, linked through each component's next field.
     */
    private static Component[] recycledPool = new Component[13];
    /**
     * The type codes, set to 0 to 4 in the static block, index storeNames, stores, cacheTables and
     * recordIndex in that order.
     */
    public static byte TYPE_IMG;
    public static byte TYPE_OBJ;
    public static byte TYPE_SCN;
    public static byte TYPE_PGG;
    public static byte TYPE_WMP;
    public static final String[] storeNames;
    public static final String[] categoryLabels;
    /**
     * Per type, key to live ItemEntry. acquireResource creates each table lazily, and closeAll and
     * deleteAllStores set them back to null.
     */
    private static Hashtable[] cacheTables;
    private static RecordStore[] stores;
    private static RecordStore indexStore;
    /**
     * Per type, key to DataRecord metadata. openStores fills it from the index store and
     * loadRecordEntry adds entries on a miss.
     */
    private static Hashtable[] recordIndex;
    private static byte[] loadedFlags;
    /**
     * The sum of dataSize over index records read at open, plus that of store-backed records on
     * their first append.
     */
    private static int totalSize;
    /**
     * When set, it receives records whose recordState is 0, from loadResource and from deferred
     * image loads.
     */
    public static GameSession storageListener;
    private static int pendingIndex;
    private static Thread workerThread;
    /**
     * Monitor that guards fetchQueue; waitNextEntry waits on it.
     */
    private static Runnable workerLock;
    private static Vector fetchQueue;

    /**
     * Each of up to four passes does one job: a save when saveQueue has one, otherwise a load.
     * With 2 saves and 3 loads queued, the passes run save, save, load, load, and one load stays
     * for the next call. Both idle flags are cleared first so that emptiness seen on an earlier
     * call cannot end this one early.
     */
    public static void pumpQueues() {
        saveIdle = false;
        loadIdle = false;
        for (byte pass = 0; pass < 4; pass++) {
            int needLoad = 1;
            if (saveQueue.size() > 0) {
                DataRecord record;
                // A write that fails, for lack of a payload or a store error, still removes the
                // record from the queue below. So it is not retried and its metadata is not
                // re-saved.
                if (writeEntry(record = (DataRecord)saveQueue.elementAt(0))) {
                    saveRecord(record);
                    // Drops the bytes once they are stored; loadResource then reads them back from
                    // the type's store by offset.
                    record.payload = null;
                }
                saveQueue.removeElementAt(0);
                needLoad = 0;
            } else {
                saveIdle = true;
            }
            if (needLoad != 0) {
                if (loadQueue.size() > 0) {
                    ItemEntry item;
                    loadResource(item = (ItemEntry)loadQueue.elementAt(0));
                    loadQueue.removeElementAt(0);
                } else {
                    loadIdle = true;
                }
            }
            if (loadIdle && saveIdle) {
                break;
            }
        }
    }

    /**
     * Loads at once (deferLoad false) and sets lifetime 1. releaseCached only recycles entries
     * with lifetime 0 and removeTemporary only those with lifetime 3, so these stay cached. A null
     * from acquireResource throws here, and openStores' catch absorbs it.
     */
    private static void preloadCoreResources() {
        (GameConfig.iconSheet = (Cell)acquireResource(TYPE_IMG, Integer.toString(1000), false)).lifetime = 1;
        acquireResource(TYPE_OBJ, Integer.toString(9000), false).lifetime = 1;
        int length = GameConfig.classPartIds.length;
        for (int i = 0; i < length; i++) {
            acquireResource(TYPE_IMG, GameConfig.classPartIds[i], false).lifetime = 1;
        }
        acquireResource(TYPE_OBJ, Integer.toString(1), false).lifetime = 1;
        acquireResource(TYPE_OBJ, Integer.toString(2), false).lifetime = 1;
        acquireResource(TYPE_OBJ, Integer.toString(3), false).lifetime = 1;
        acquireResource(TYPE_OBJ, Integer.toString(4), false).lifetime = 1;
    }

    /**
     * Opens each type store and "index", creating any that are missing. Each index record's id
     * becomes its infoIndex, and records that parse are indexed and their sizes summed. The first
     * exception ends the whole method after printing, so later stores stay unopened and preloading
     * is skipped.
     */
    public static void openStores() {
        try {
            totalSize = 0;
            for (int i = 0; i < 5; i++) {
                recordIndex[i] = new Hashtable();
                RecordStore store = RecordStore.openRecordStore(storeNames[i], true);
                stores[i] = store;
            }
            // Null filter and comparator enumerate every record in no set order, so when two
            // records share a key, the one indexRecord meets first wins.
            RecordEnumeration enumeration = (indexStore = RecordStore.openRecordStore("index", true)).enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                DataRecord record;
                (record = new DataRecord()).infoIndex = enumeration.nextRecordId();
                if (record.readFrom(indexStore.getRecord(record.infoIndex))) {
                    indexRecord(record);
                    totalSize += record.dataSize;
                }
            }
            preloadCoreResources();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.compareTo is lexicographic, so it orders dates only when both strings share a
     * fixed-width format: "12" sorts before "9" because '1' < '9'.
     */
    public static final boolean isNewerThanSaved(String date) {
        if (date.compareTo(GameConfig.buildDate) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Leaves empty, freshly created stores with the core resources loaded again.
     */
    public static final void resetStores() {
        deleteAllStores();
        System.gc();
        openStores();
    }

    /**
     * saveUserInfo rewrites the whole userinfo record, not just the date.
     */
    public static final void updateIfNewer(String date) {
        if (isNewerThanSaved(date)) {
            GameConfig.buildDate = date;
            saveUserInfo();
        }
    }

    /**
     * Drops the key from the memory cache without resetting or recycling the entry, then deletes
     * its data record and index entry. If the key was never indexed, loadRecordEntry first creates
     * a record, whose offset is -1, so deleteEntry does nothing.
     */
    public static final void removeRecord(byte type, String key) {
        try {
            Hashtable hashtable;
            if ((hashtable = cacheTables[type]) != null) {
                hashtable.remove(key);
            }
            if (recordIndex[type] == null) {
                return;
            }
            DataRecord record;
            deleteEntry(record = loadRecordEntry(type, key));
            recordIndex[type].remove(key);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every live entry, empties the tables and deletes each type store and the index store.
     * The arrays keep references to the closed stores until openStores replaces them.
     */
    public static final void deleteAllStores() {
        try {
            for (int i = 0; i < 5; i++) {
                Hashtable hashtable;
                if ((hashtable = cacheTables[i]) != null) {
                    Enumeration enumeration = hashtable.elements();
                    while (enumeration.hasMoreElements()) {
                        ItemEntry item;
                        if ((item = (ItemEntry)enumeration.nextElement()) != null) {
                            item.reset();
                        }
                    }
                    hashtable.clear();
                    cacheTables[i] = null;
                }
                if (recordIndex[i] != null) {
                    recordIndex[i].clear();
                }
                if (stores[i] == null) continue;
                stores[i].closeRecordStore();
                RecordStore.deleteRecordStore(storeNames[i]);
            }
            if (indexStore != null) {
                indexStore.closeRecordStore();
                RecordStore.deleteRecordStore("index");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evicts every cached entry with lifetime 3 and returns it to the pool, whatever its refCount.
     */
    public static final void removeTemporary(int i) {
        for (byte type = 0; type < 5; type++) {
            Hashtable hashtable;
            if ((hashtable = cacheTables[type]) != null) {
                Enumeration enumeration = hashtable.elements();
                while (enumeration.hasMoreElements()) {
                    ItemEntry item;
                    if ((item = (ItemEntry)enumeration.nextElement()) != null && item.lifetime == 3) {
                        hashtable.remove(item.key);
                        ResourceCache.recycle(item);
                    }
                }
            }
        }
    }

    /**
     * Does the same teardown as deleteAllStores but keeps the stored data, and also empties the
     * free lists. System.gc runs even after an exception.
     */
    public static final void closeAll() {
        try {
            for (int i = 0; i < 5; i++) {
                Hashtable hashtable;
                if ((hashtable = cacheTables[i]) != null) {
                    Enumeration enumeration = hashtable.elements();
                    while (enumeration.hasMoreElements()) {
                        ItemEntry item;
                        if ((item = (ItemEntry)enumeration.nextElement()) != null) {
                            item.reset();
                        }
                    }
                    hashtable.clear();
                    cacheTables[i] = null;
                }
                if (stores[i] != null) {
                    stores[i].closeRecordStore();
                }
                if (recordIndex[i] != null) {
                    recordIndex[i].clear();
                }
            }
            if (indexStore != null) {
                indexStore.closeRecordStore();
            }
            clearPool();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Returns the indexed metadata for a key. On a miss it checks for a bundled file at basePath +
     * folder + "/" + name + "." + folder; for type 0 and key "1000" that is basePath +
     * "img/1000.img". The new record is indexed either way but written to the index store only
     * when the file exists. recordIndex[type] must be non-null, so openStores must have run.
     */
    public static final DataRecord loadRecordEntry(byte type, String name) {
        Hashtable hashtable;
        DataRecord record;
        if ((record = (DataRecord)(hashtable = recordIndex[type]).get(name)) == null) {
            String baseName = name;
            String folder = storeNames[type];
            InputStream resourceAsStream;
            // Uses String's class to resolve the path on the application's resource path; a null
            // stream means no such file.
            boolean exists = (resourceAsStream = " ".getClass().getResourceAsStream(new StringBuffer(String.valueOf(SpriteRenderer.basePath)).append(folder).append("/").append(baseName).append(".").append(folder).toString())) != null;
            indexRecord(record = new DataRecord(name, 0, -1, 0, type, exists, -1));
            if (exists) {
                saveRecord(record);
                try {
                    resourceAsStream.close();
                } catch (IOException e) {}
            }
            loadedFlags[type] = 1;
        }
        return record;
    }

    /**
     * The first save appends to the index store and keeps the new id in infoIndex; later saves
     * overwrite that record in place. If the append fails, infoIndex takes appendRecord's negative
     * error code.
     */
    public static final void saveRecord(DataRecord record) {
        byte[] data = record.toBytes();
        if (record.infoIndex == -1) {
            record.infoIndex = appendRecord(indexStore, data);
            if (!record.isFile()) {
                // Only store-backed records count toward totalSize, and only on their first
                // append.
                totalSize += record.dataSize;
                return;
            }
        } else {
            updateRecord(indexStore, record.infoIndex, data);
        }
    }

    /**
     * The type is the low four bits of typeFlags, so 0x13 maps to type 3. The first record for a
     * key is kept and later duplicates are ignored.
     */
    private static void indexRecord(DataRecord record) {
        int type = record.typeFlags & 0xF;
        Hashtable hashtable;
        if ((hashtable = recordIndex[type]).containsKey(record.dataId)) {
            return;
        }
        hashtable.put(record.dataId, record);
    }

    /**
     * Resets the component and pushes it onto the head of its layer's list. Layers 13 and above
     * are not pooled and are left to the garbage collector.
     */
    public static final void recycle(Component component) {
        byte layer;
        if ((layer = component.layer) >= 13) {
            return;
        }
        component.reset();
        component.next = recycledPool[layer];
        recycledPool[layer] = component;
    }

    /**
     * Pops a free component of that layer, or makes a new one of the class that layer maps to.
     * Types of 13 and above give null.
     */
    public static Component allocatePooled(byte type) {
        if (type >= 13) {
            return null;
        }
        Component component;
        if ((component = recycledPool[type]) != null) {
            recycledPool[type] = component.next;
            component.next = null;
        } else if (type == 0) {
            component = new BaseResource();
        } else if (type == 1) {
            component = new TextResource();
        } else if (type == 2) {
            component = new ProximityMarker();
        } else if (type == 3) {
            component = new Unit();
        } else if (type == 4) {
            component = new Emitter();
        } else if (type == 5) {
            component = new MapResource();
        } else if (type == 6) {
            component = new BlankScreen();
        } else if (type == 7) {
            component = new Cell();
        } else if (type == 8) {
            component = new ImageResource();
        } else if (type == 9) {
            component = new ImageGroupData();
        } else if (type == 10) {
            component = new TileMap();
        } else if (type == 11) {
            component = new ActionDispatcher();
        } else if (type == 12) {
            component = new ConfigResource();
        }
        return component;
    }

    /**
     * Unlinks every node so that pooled objects no longer reference each other, then empties each
     * list head.
     */
    public static final void clearPool() {
        for (int i = 0; i < 13; i++) {
            Component following;
            for (Component component = recycledPool[i]; component != null; component = following) {
                following = component.next;
                component.next = null;
            }
            recycledPool[i] = null;
        }
    }

    public static final void collectGarbage() {
        System.gc();
    }

    /**
     * recordState decides the result. 0 is handed to storageListener and succeeds only if one is
     * set, 2 fails, and 1 succeeds without loading. Any other state loads the data: file records
     * from the JAR, others from the in-memory payload or the type's store. It returns true even
     * when the store read yields null.
     */
    public static boolean loadResource(ItemEntry item) {
        byte type = item.type;
        String key = item.key;
        DataRecord record;
        byte state;
        if ((state = (record = loadRecordEntry(type, key)).recordState) == 0) {
            if (storageListener != null) {
                storageListener.saveRecord(record);
                return true;
            }
            return false;
        }
        if (state == 2) {
            return false;
        }
        if (state == 1) {
            return true;
        }
        if (record.isFile()) {
            item.loadFromJar();
        } else {
            byte[] data;
            if ((data = record.payload) == null) {
                String name = key;
                byte kind = type;
                Hashtable hashtable;
                // offset is the record id inside the type's store, written there by writeEntry.
                DataRecord indexed = (DataRecord)(hashtable = recordIndex[kind]).get(name);
                RecordStore store;
                data = readRecord(store = stores[kind], indexed.offset);
            }
            if (data != null) {
                item.setData(data);
                touchTimestamp(record);
            }
        }
        return true;
    }

    /**
     * Bundled file records are skipped; only store-backed records get their timestamp refreshed.
     */
    public static final void touchTimestamp(DataRecord target) {
        if (target.isFile()) {
            return;
        }
        target.touchTimestamp();
    }

    /**
     * Peeks without changing refCount or loading anything.
     */
    public static final ItemEntry getCached(byte type, String key) {
        Hashtable hashtable;
        if ((hashtable = cacheTables[type]) != null) {
            return (ItemEntry)hashtable.get(key);
        }
        return null;
    }

    /**
     * A hit only raises refCount. A miss takes a pooled entry of layer 8, 7, 9, 10 or 11 for obj,
     * img, pgg, wmp or scn and fills in the key. Deferral applies only to images and only while
     * option [0][5] is on. Other types ignore deferLoad and load at once. On a failed load the
     * method returns null and the new entry is neither cached nor recycled.
     */
    public static ItemEntry acquireResource(byte type, String key, boolean deferLoad) {
        Hashtable hashtable;
        if ((hashtable = cacheTables[type]) == null) {
            hashtable = new Hashtable();
            cacheTables[type] = hashtable;
        }
        ItemEntry item;
        if ((item = (ItemEntry)hashtable.get(key)) == null) {
            if (type == TYPE_OBJ) {
                item = (ItemEntry)allocatePooled((byte)8);
            } else if (type == 0) {
                item = (ItemEntry)allocatePooled((byte)7);
            } else if (type == TYPE_PGG) {
                item = (ItemEntry)allocatePooled((byte)9);
            } else if (type == TYPE_WMP) {
                item = (ItemEntry)allocatePooled((byte)10);
            } else if (type == TYPE_SCN) {
                item = (ItemEntry)allocatePooled((byte)11);
            }
            String keyText = key;
            ItemEntry entry = item;
            item.key = keyText;
            // The key must be a decimal number or null. The value is cut to a short, so "70000"
            // becomes 70000 - 65536 = 4464.
            entry.numericId = (short)(keyText == null ? -1 : Integer.parseInt(keyText));
            if (!((GameConfig.optionStates)[0])[5]) {
                deferLoad = false;
            }
            if (deferLoad) {
                if (type == 0) {
                    DataRecord record;
                    byte state;
                    if ((state = (record = loadRecordEntry(type, key)).recordState) == 0) {
                        if (storageListener != null) {
                            storageListener.saveRecord(record);
                            hashtable.put(key, item);
                        }
                    } else if (state != 2) {
                        loadQueue.addElement(item);
                        hashtable.put(key, item);
                    }
                } else {
                    if (!loadResource(item)) {
                        return null;
                    }
                    hashtable.put(key, item);
                }
            } else {
                if (!loadResource(item)) {
                    return null;
                }
                hashtable.put(key, item);
            }
        }
        // Each returned entry carries one more reference, which the caller releases through
        // releaseResource or releaseCached.
        ++item.refCount;
        return item;
    }

    public static final ItemEntry releaseResource(ItemEntry item) {
        return releaseCached(item.type, item.key);
    }

    /**
     * When the count reaches 0 or below and lifetime is 0, the entry's pending load is dropped, it
     * leaves the cache, and it goes back to the pool. The recycled entry is still returned, so
     * callers must not use it afterwards. Returns null when the type has no table or the key is
     * absent.
     */
    public static final ItemEntry releaseCached(byte type, String key) {
        Hashtable hashtable;
        if ((hashtable = cacheTables[type]) == null) {
            return null;
        }
        ItemEntry item;
        if ((item = (ItemEntry)hashtable.get(key)) != null) {
            item.refCount--;
            if (item.refCount <= 0 && item.lifetime == 0) {
                if (item.type == 0) {
                    boolean autoLoad;
                    if ((autoLoad = GameConfig.optionStates[0][5])) {
                        int i = 0;
                        // i advances only when nothing was removed, because removeElementAt shifts
                        // the later elements down; this way every copy of the entry is removed.
                        while (i < loadQueue.size()) {
                            if (item == loadQueue.elementAt(i)) {
                                loadQueue.removeElementAt(i);
                                System.out.println("Не включается автоматически при исключении");
                            } else {
                                ++i;
                            }
                        }
                    }
                }
                hashtable.remove(key);
                item.loadState = 0;
                ResourceCache.recycle(item);
            }
        }
        return item;
    }

    /**
     * Blocks until fetchQueue holds an entry, then removes and returns the head. The size is
     * rechecked after every wake-up, so spurious wake-ups only loop. An interruption is rethrown
     * unchecked.
     */
    private static DataRecord waitNextEntry() {
        try {
            synchronized (workerLock) {
                while (fetchQueue.size() == 0) {
                    workerLock.wait();
                }
                DataRecord record;
                record = (DataRecord)fetchQueue.elementAt(0);
                fetchQueue.removeElementAt(0);
                return record;
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only queues the record; pumpQueues does the write. Always returns true.
     */
    public static boolean queueSave(DataRecord target) {
        saveQueue.addElement(target);
        return true;
    }

    /**
     * A record with offset -1 is appended and the new record id stored in offset as a short; any
     * other offset is overwritten in place. It returns false with offset unchanged when there is
     * no payload or the store call fails, for example with -2 when the store is full.
     */
    private static boolean writeEntry(DataRecord target) {
        byte[] data;
        if ((data = target.payload) == null) {
            return false;
        }
        byte type = target.getDataType();
        RecordStore store = stores[type];
        if (target.offset != -1) {
            if (updateRecord(store, target.offset, data) != 1) {
                return false;
            }
        } else {
            int foundIndex;
            if ((foundIndex = appendRecord(store, data)) < 0) {
                return false;
            }
            target.offset = (short)foundIndex;
        }
        loadedFlags[type] = 1;
        return true;
    }

    /**
     * Returns false for null, for a record never written (offset -1), or when the delete throws.
     */
    private static boolean deleteEntry(DataRecord record) {
        if (record == null) {
            return false;
        }
        RecordStore store = stores[record.getDataType()];
        try {
            if (record.offset == -1) {
                return false;
            }
            store.deleteRecord(record.offset);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the new record id, -2 when the store is full, or -1 on any other error. Both this
     * and updateRecord synchronize on the class, so they never run at the same time.
     */
    private static synchronized int appendRecord(RecordStore recordstore, byte[] data) {
        try {
            return recordstore.addRecord(data, 0, data.length);
        }
        catch (RecordStoreFullException fullError) {
            fullError.printStackTrace();
            return -2;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null on any failure, which loadResource treats as nothing to load.
     */
    private static byte[] readRecord(RecordStore recordStore, int id) {
        try {
            return recordStore.getRecord(id);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 1 on success, -2 when the store is full, or -1 on any other error.
     */
    private static synchronized int updateRecord(RecordStore recordStore, int id, byte[] data) {
        try {
            recordStore.setRecord(id, data, 0, data.length);
            return 1;
        }
        catch (RecordStoreFullException fullError) {
            fullError.printStackTrace();
            return -2;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes, in this order: a boolean, fields 0 to 2, the date, a byte, fields 3 to 7, the user
     * name and the device id. loadUserInfo must read them in the same order. writeUTF throws
     * NullPointerException on a null string, and nothing here catches it.
     */
    public static void saveUserInfo() {
        try {
            RecordStore store;
            int numRecords = (store = RecordStore.openRecordStore("userinfo", true)).getNumRecords();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            try {
                out.writeBoolean(GameScreen.rememberAccount);
                out.writeUTF(GameConfig.fieldValues[0]);
                out.writeUTF(GameConfig.fieldValues[1]);
                out.writeUTF(GameConfig.fieldValues[2]);
                out.writeUTF(GameConfig.buildDate);
                out.writeByte(GameConfig.loginState);
                out.writeUTF(GameConfig.fieldValues[3]);
                out.writeUTF(GameConfig.fieldValues[4]);
                out.writeUTF(GameConfig.fieldValues[5]);
                out.writeUTF(GameConfig.fieldValues[6]);
                out.writeUTF(GameConfig.fieldValues[7]);
                out.writeUTF(GameConfig.userName);
                out.writeUTF(GameConfig.deviceId);
                out.flush();
                byte[] data = buffer.toByteArray();
                if (numRecords == 1) {
                    // Record ids start at 1, so when the store has exactly one record, this
                    // overwrites it by id 1 rather than adding a second.
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } catch (IOException e) {}
            finally {
                try {
                    out.close();
                    buffer.close();
                }
                catch (IOException e) {}
                store.closeRecordStore();
                System.gc();
            }
        }
        catch (RecordStoreNotOpenException recordStoreException) {}
        catch (RecordStoreException recordStoreException) {}
    }

    /**
     * Reads only when the store holds exactly one record. Truncated data ends in EOFException and
     * returns false, but the fields read before the failure keep their new values.
     */
    public static boolean loadUserInfo() {
        try {
            RecordStore store;
            int numRecords;
            if ((numRecords = (store = RecordStore.openRecordStore("userinfo", true)).getNumRecords()) == 1) {
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                try {
                    GameScreen.rememberAccount = in.readBoolean();
                    GameConfig.fieldValues[0] = in.readUTF();
                    GameConfig.fieldValues[1] = in.readUTF();
                    GameConfig.fieldValues[2] = in.readUTF();
                    GameConfig.buildDate = in.readUTF();
                    GameConfig.loginState = in.readByte();
                    GameConfig.fieldValues[3] = in.readUTF();
                    GameConfig.fieldValues[4] = in.readUTF();
                    GameConfig.fieldValues[5] = in.readUTF();
                    GameConfig.fieldValues[6] = in.readUTF();
                    GameConfig.fieldValues[7] = in.readUTF();
                    GameConfig.userName = in.readUTF();
                    GameConfig.deviceId = in.readUTF();
                } catch (IOException e) {
                    return false;
                }
                finally {
                    try {
                        in.close();
                    }
                    catch (IOException e) {}
                    store.closeRecordStore();
                    System.gc();
                }
                return true;
            }
            store.closeRecordStore();
            return false;
        }
        catch (RecordStoreNotOpenException recordStoreException) {
            return false;
        }
        catch (RecordStoreException recordStoreException) {
            return false;
        }
    }

    /**
     * Sets GameConfig.featureBits to the flags saved for the id, or 0 when no entry matches. An
     * empty store leaves featureBits untouched.
     */
    public static void applyFirstInfo(int id) {
        try {
            RecordStore store;
            int numRecords;
            if ((numRecords = (store = RecordStore.openRecordStore("firstinfo", true)).getNumRecords()) > 0) {
                findRecordId(numRecords, store, id, true);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException recordStoreException) {}
        catch (RecordStoreException recordStoreException) {}
    }

    /**
     * Updates the entry for the id in place if one exists, otherwise adds it. findRecordId reads
     * the id back with bytesToInt and the flags from byte 4, so the encoded bytes must use that
     * layout.
     */
    public static void saveFirstInfo(int id, byte flags) {
        try {
            RecordStore store;
            int numRecords = (store = RecordStore.openRecordStore("firstinfo", true)).getNumRecords();
            byte[] data = GameUiUtils.intToBytes(id, flags);
            if (numRecords > 0) {
                int foundIndex;
                if ((foundIndex = findRecordId(numRecords, store, id, false)) == -1) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(foundIndex, data, 0, data.length);
                }
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException recordStoreException) {}
        catch (RecordStoreException recordStoreException) {}
    }

    /**
     * Deletes only the first entry matching the id; the store is closed either way.
     */
    public static void deleteFirstInfo(int id) {
        try {
            RecordStore store;
            int numRecords;
            int foundIndex;
            if ((numRecords = (store = RecordStore.openRecordStore("firstinfo", true)).getNumRecords()) > 0 && (foundIndex = findRecordId(numRecords, store, id, false)) != -1) {
                store.deleteRecord(foundIndex);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException recordStoreException) {}
        catch (RecordStoreException recordStoreException) {}
    }

    // With applyFlags set, loads the stored flag byte of the matching entry into GameConfig.featureBits
    // and returns -1; otherwise returns the record id of the matching entry, or -1.
    private static int findRecordId(int count, RecordStore store, int id, boolean applyFlags) {
        int result = -1;
        // Each row holds the decoded id, the flag byte and the record id. Rows are searched in
        // enumeration order, so the first duplicate id wins.
        int[][] entries = new int[count][3];
        try {
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            int index = 0;
            while (enumeration.hasNextElement()) {
                int recordId = enumeration.nextRecordId();
                byte[] record = store.getRecord(recordId);
                entries[index][0] = GameUiUtils.bytesToInt(record);
                entries[index][1] = record[4];
                entries[index][2] = recordId;
                ++index;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (applyFlags) {
            // Cleared first so that an id with no match leaves the flags at 0.
            GameConfig.featureBits = 0;
            for (int index = 0; index < count; ++index) {
                if (id == entries[index][0]) {
                    GameConfig.featureBits = (byte)entries[index][1];
                    return result;
                }
            }
        } else {
            for (int index = 0; index < count; ++index) {
                if (id == entries[index][0]) {
                    return entries[index][2];
                }
            }
        }
        return result;
    }

    static Thread getWorkerThread() {
        return workerThread;
    }

    static DataRecord nextQueuedEntry() {
        return waitNextEntry();
    }

    static boolean writeQueuedEntry(DataRecord target) {
        return writeEntry(target);
    }

    static void clearWorker(Thread thread) {
        workerThread = null;
    }

    static Vector getFetchQueue() {
        return fetchQueue;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure means the cast checks nothing, so the throwable passes through
        // unchanged. The RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    static {
        TYPE_IMG = 0;
        TYPE_OBJ = 1;
        TYPE_SCN = 2;
        TYPE_PGG = 3;
        TYPE_WMP = 4;
        // Array positions match the type codes above: 0 is img, 1 obj, 2 scn, 3 pgg, 4 wmp.
        storeNames = new String[] {"img", "obj", "scn", "pgg", "wmp"};
        categoryLabels = new String[] {"Графических ресурсов", "Мультфильмы ресурсы", "Scene данные", "Icon ресурсы", "Карта мира"};
        cacheTables = new Hashtable[5];
        stores = new RecordStore[storeNames.length];
        recordIndex = new Hashtable[storeNames.length];
        loadedFlags = new byte[storeNames.length];
        totalSize = 0;
        storageListener = null;
        pendingIndex = -1;
        workerThread = null;
        // A QueueWorker instance serves as the monitor that waitNextEntry waits on.
        workerLock = new QueueWorker();
        fetchQueue = new Vector();
    }
}
