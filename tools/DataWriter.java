import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the world data files {img,obj,scn,pgg,wmp}/<id>.<type> that ResourceCache loads from the
 * jar (SpriteRenderer.basePath "/"), in the layouts the readers parse (big-endian, strings as
 * short length + UTF-8). Art is a blank transparent PNG of the size the frames cut.
 *
 * Run from the project root: java tools/DataWriter.java [output dir]
 */
public class DataWriter {

    /**
     * Output root; a first command-line argument replaces it, and every file goes to
     * <root>/<type>/<id>.<type>.
     */
    static String root = "src/main/resources";

    /** Directions the actors face: 0..3 (GameUiUtils.directionCode) and the diagonals 4..7. */
    static final int DIRS = 8;
    /** Action sets the actors play (Actor.actionState): 0 stand, 3 walk, 1 and 2 for performed actions. */
    static final int SETS = 4;
    /** Frames per animation. */
    static final int ANIM_FRAMES = 2;

    public static void main(String[] args) throws IOException {
        if (args.length > 0)
            root = args[0];

        // img 1000: GameConfig.iconSheet, the icon sheet; drawTile(lo, hi) cuts frame (hi << 4) | lo.
        img(1000, 256, 12, 12, 0, 0);
        // img 1001: world-map tileset (TileMap, 8x8 cells, drawTile frames 0..255).
        img(1001, 256, 8, 8, 0, 0);
        // img 1002..1005: GameConfig.classPartIds, part 5 of the body of each look (Unit.setDirection).
        for (int k = 1; k <= 4; k++)
            img(1001 + k, DIRS * ANIM_FRAMES, 16, 32, -8, -32);
        // Body part sheets: the body's own parts (k01..k06) and the defaults of style 1
        // (GameConfig.defaultSlotIds[k-1][1] = k11..k13).
        for (int k = 1; k <= 4; k++) {
            for (int p = 1; p <= 6; p++)
                img(k * 100 + p, DIRS * ANIM_FRAMES, 16, 32, -8, -32);
            for (int p = 1; p <= 3; p++)
                img(k * 100 + 10 + p, DIRS * ANIM_FRAMES, 16, 32, -8, -32);
        }
        // img 9000: part of the common effect figure obj 9000.
        img(9000, 4, 16, 16, -8, -8);
        // img 2000: scene tileset, 16x16 cells.
        img(2000, 256, 16, 16, 0, 0);

        // obj 1..4: the looks of the player and the other units (Unit, ProximityMarker).
        for (int k = 1; k <= 4; k++)
            body(k);
        // obj 9000: common effects (Actor.spawnEmitter).
        effects();

        // scn 1: the scene the world starts on (ActionDispatcher).
        scene(1);
        // wmp 1: the world map (TileMap), drawn from img 1001.
        worldMap(1);
        // pgg 1..5: the skill icon groups (EffectSlots loads GameConfig.skillIconGroups[category]).
        for (int g = 1; g <= 5; g++)
            iconGroup(g, 8, 16, 16);
    }

    // ---------------------------------------------------------------- img (Cell)

    /**
     * short frameCount; frameCount x (srcX, srcY, height, width, offX, offY); int pngLength; png.
     * Frames are laid out 16 to a row.
     */
    static void img(int id, int count, int w, int h, int offX, int offY) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Frames wrap at 16 per row, so 256 frames make a 16x16 grid and 4 frames make one row of
        // 4.
        int perRow = Math.min(count, 16);
        // Rows are rounded up, so a partial last row still gets a full row of pixels.
        int rows = (count + perRow - 1) / perRow;
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            // Frame i sits at column i % perRow, row i / perRow; with 16 per row and 12x12 cells,
            // frame 17 is at (12, 12).
            out.writeShort(i % perRow * w);
            out.writeShort(i / perRow * h);
            // Height comes before width in this record, the reverse of the arguments.
            out.writeShort(h);
            out.writeShort(w);
            out.writeShort(offX);
            out.writeShort(offY);
        }
        // The sheet is just big enough for the grid; img 1000 is 16*12 by 16*12 = 192x192.
        byte[] png = blankPng(perRow * w, rows * h);
        out.writeInt(png.length);
        out.write(png);
        write("img", id, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- obj (ImageResource)

    /**
     * Parts 0..2 are the default slots (GameConfig.defaultSlotIds), 5 the classPartIds sheet
     * (Unit.setDirection), the rest equipment. Every (kind 0, set, dir) has ANIM_FRAMES frames drawing
     * every part's frame dir * ANIM_FRAMES + f.
     */
    static void body(int k) throws IOException {
        // Part indices, not img ids, are what the frames refer to; for k = 2 the list is 201..205,
        // 1003, 206, so index 5 is the classPartIds sheet.
        int[] parts = { k * 100 + 1, k * 100 + 2, k * 100 + 3, k * 100 + 4, k * 100 + 5, 1001 + k, k * 100 + 6 };
        // Drawing order, back to front.
        int[] order = { 6, 2, 0, 1, 4, 5, 3 };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(parts.length);
        for (int i = 0; i < parts.length; i++)
            out.writeShort(parts[i]);
        // 4 sets x 8 directions = 32 animations, one per (set, dir) pair, written in that nested
        // order.
        out.writeByte(SETS * DIRS);
        for (int set = 0; set < SETS; set++) {
            for (int dir = 0; dir < DIRS; dir++) {
                // Kind 0 for every body animation.
                out.writeByte(0);
                out.writeByte(set);
                out.writeByte(dir);
                out.writeByte(ANIM_FRAMES);
                // The frame index dir * ANIM_FRAMES + f runs 0..15, matching the 16 frames each
                // body sheet is cut into; dir 7, f 1 gives 15.
                for (int f = 0; f < ANIM_FRAMES; f++) {
                    out.writeByte(order.length);
                    for (int i = 0; i < order.length; i++)
                        piece(out, order[i], dir * ANIM_FRAMES + f, 0, 0, 0);
                }
            }
        }
        // No effect frames for bodies; effects() writes 1 here instead.
        out.writeByte(0);
        write("obj", k, bytes.toByteArray());
    }

    /** One part (img 9000, 4 frames); one animation (0, 0, 0); effect 0 spawns it above the actor. */
    static void effects() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // One part, img 9000, then one animation (kind 0, set 0, dir 0) of 4 frames, each drawing
        // that part's frame f.
        out.writeByte(1);
        out.writeShort(9000);
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(4);
        for (int f = 0; f < 4; f++) {
            out.writeByte(1);
            piece(out, 0, f, 0, 0, 0);
        }
        // GameState: byte frameCount; per frame byte flags, byte particleCount, particles
        // (byte len; kind, depth, x, y, anim, life).
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        // The record length 6 must equal the number of bytes that follow; the fourth, -16, is y
        // and puts the particle above the actor.
        out.writeByte(6);
        out.write(new byte[] { 0, 0, 0, -16, 0, 0 });
        write("obj", 9000, bytes.toByteArray());
    }

    /**
     * part is an index into the object's part list; cellFrame is a frame of that part's img,
     * written as a short so it can pass 255.
     */
    static void piece(DataOutputStream out, int part, int cellFrame, int dx, int dy, int flags) throws IOException {
        out.writeByte(part);
        out.writeShort(cellFrame);
        out.writeShort(dx);
        out.writeShort(dy);
        out.writeByte(flags);
    }

    // ---------------------------------------------------------------- scn (ActionDispatcher)

    static final int SCN_COLS = 20, SCN_ROWS = 16, SCN_CELL = 16, SCN_TILESET = 2000;

    /**
     * UTF name; byte enabled; byte cellWidth, cellHeight; short cols, rows; int backColor; cells
     * (code byte, one byte per plane); rows*cols blocked bytes; zones (MapZone.readFrom); animated
     * tiles; short tileset img id.
     * The border is blocked but for the zone, two cells on the east edge (rows 7 and 8), and so is
     * a 2x2 block at cells (5..6, 5..6). Floor is tile 0, blocked cells tile 1.
     */
    static void scene(int id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Scene " + id);
        out.writeByte(1);
        out.writeByte(SCN_CELL);
        out.writeByte(SCN_CELL);
        out.writeShort(SCN_COLS);
        out.writeShort(SCN_ROWS);
        out.writeInt(0x3A5A2A);
        // The zone's two cells, as (x, y): column 19, rows 7 and 8.
        int[][] zone = { { SCN_COLS - 1, 7 }, { SCN_COLS - 1, 8 } };
        boolean[] blocked = new boolean[SCN_COLS * SCN_ROWS];
        for (int y = 0; y < SCN_ROWS; y++)
            for (int x = 0; x < SCN_COLS; x++)
                blocked[y * SCN_COLS + x] = x == 0 || y == 0 || x == SCN_COLS - 1 || y == SCN_ROWS - 1
                        || (x >= 5 && x <= 6 && y >= 5 && y <= 6);
        // This has to run after the border is marked, or the border would close the zone cells
        // again.
        for (int i = 0; i < zone.length; i++)
            blocked[zone[i][1] * SCN_COLS + zone[i][0]] = false;
        for (int i = 0; i < blocked.length; i++) {
            // Every cell has code 64, and its plane byte picks tile 1 for blocked cells and tile 0
            // for floor.
            out.writeByte(1 << 6);
            out.writeByte(blocked[i] ? 1 : 0);
        }
        // The blocked table is row-major, index y * cols + x, and repeats the cell marks.
        for (int i = 0; i < blocked.length; i++)
            out.writeByte(blocked[i] ? 1 : 0);
        // One zone: kind 1, mode 0, id 2 with a name and the skipped byte, cells as (y, x).
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(2);
        out.writeUTF(" 2");
        out.writeByte(0);
        out.writeByte(zone.length);
        for (int i = 0; i < zone.length; i++) {
            // The zone's cells go out as (y, x), swapped from how the zone array holds them.
            out.writeByte(zone[i][1]);
            out.writeByte(zone[i][0]);
        }
        // One animated tile at (3, 3): tiles 2 and 3 of row 0 in turn.
        out.writeByte(1);
        out.writeByte(3);
        out.writeByte(3);
        out.writeByte(2);
        // Two 3-byte entries, one per tile in turn, matching the count 2 written before them.
        out.write(new byte[] { 2, 0, 0, 3, 0, 0 });
        out.writeShort(SCN_TILESET);
        write("scn", id, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- wmp (TileMap)

    /**
     * String name; 4 bytes; byte enabled; short cols, rows; int backColor; cells as in scn; byte
     * objectCount; per object byte id, byte kind, short cellX, string name, short cellY (-1 = cellX),
     * byte state, byte x, y, width, height (cells); then per object 4 link ids (0xFF none) in the
     * directions focusObject takes: 0 up, 1 right, 2 down, 3 left.
     * Four locations at the corners of a square, each linked to its two neighbours; kind 0 (a
     * scene), cellX the location's scene id. Scene 1, where roles start, is the south-west.
     */
    static void worldMap(int id) throws IOException {
        // The 3x3 areas at 6 and 30 stay inside 40x30: the far edges reach columns 33 and rows 25.
        int cols = 40, rows = 30;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("World");
        out.write(new byte[4]);
        out.writeByte(1);
        out.writeShort(cols);
        out.writeShort(rows);
        out.writeInt(0x204060);
        for (int i = 0; i < cols * rows; i++) {
            out.writeByte(1 << 6);
            out.writeByte(0);
        }
        String[] names = { "Северо-запад", "Северо-восток", "Юго-восток", "Юго-запад" };
        int[] scenes = { 2, 3, 4, 1 };
        int[][] area = { { 6, 6 }, { 30, 6 }, { 30, 22 }, { 6, 22 } };
        // writeByte keeps the low 8 bits, so 0xFF goes out as the "no link" byte.
        int N = 0xFF;
        // Row i belongs to object i and column d to direction d (up, right, down, left); for
        // example, the north-west object's right link is 1 and its down link is 3. Every link has
        // a matching link back.
        int[][] links = { { N, 1, 3, N }, { N, N, 2, 0 }, { 1, N, N, 3 }, { 0, 2, N, N } };
        out.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            // The object id is its index, which is what the link rows refer to.
            out.writeByte(i);
            out.writeByte(0);
            out.writeShort(scenes[i]);
            out.writeUTF(names[i]);
            // -1 makes cellY the same as cellX.
            out.writeShort(-1);
            out.writeByte(0);
            out.writeByte(area[i][0]);
            out.writeByte(area[i][1]);
            out.writeByte(3);
            out.writeByte(3);
        }
        // Links follow all the object records, in the same object order.
        for (int i = 0; i < links.length; i++)
            for (int d = 0; d < 4; d++)
                out.writeByte(links[i][d]);
        write("wmp", id, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- pgg (ImageGroupData)

    /**
     * byte format 0; short count; bool hasPalette; byte headerLen; header = IHDR data + CRC (shared);
     * count x short length; per image IDAT data + CRC (length counts the CRC). Image id g*1000+i.
     */
    static void iconGroup(int id, int count, int w, int h) throws IOException {
        byte[] png = blankPng(w, h);
        // IHDR data + CRC: after the signature (8) and the IHDR length and type (8), 13 + 4 bytes.
        byte[] header = new byte[17];
        // Offset 16 skips the signature (8) and the IHDR length and type (8); 17 is 13 data bytes
        // plus the 4-byte CRC, so IDAT starts at 16 + 17 = 33.
        System.arraycopy(png, 16, header, 0, 17);
        // IDAT: length at 33, type at 37, data and CRC from 41.
        int idatLen = ((png[33] & 0xFF) << 24) | ((png[34] & 0xFF) << 16) | ((png[35] & 0xFF) << 8) | (png[36] & 0xFF);
        // The + 4 takes the CRC too, as the group format counts it in each length.
        byte[] idat = new byte[idatLen + 4];
        System.arraycopy(png, 41, idat, 0, idat.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeShort(count);
        out.writeBoolean(false);
        out.writeByte(header.length);
        out.write(header);
        for (int i = 0; i < count; i++)
            out.writeShort(idat.length);
        for (int i = 0; i < count; i++)
            out.write(idat);
        write("pgg", id, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- PNG

    /** Blank transparent RGBA PNG. */
    static byte[] blankPng(int w, int h) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG signature.
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.writeByte(8);   // bit depth
        d.writeByte(6);   // RGBA
        // Compression, filter and interlace methods are all 0.
        d.writeByte(0);
        d.writeByte(0);
        d.writeByte(0);
        chunk(png, "IHDR", ihdr.toByteArray());
        // Each row is one filter byte plus 4 bytes per pixel; 16x16 gives 16 * 65 = 1040 zero
        // bytes.
        byte[] raw = new byte[h * (1 + w * 4)];   // filter 0, all pixels 0 (transparent)
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // deflate fills at most the 4096-byte buffer per call, so this loops until the stream is
        // finished.
        while (!deflater.finished())
            z.write(buf, 0, deflater.deflate(buf));
        // end() frees the deflater's native memory.
        deflater.end();
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The CRC covers the type and the data but not the length; the cast keeps the low 32 bits.
        d.writeInt((int) crc.getValue());
    }

    static void write(String type, int id, byte[] data) throws IOException {
        File dir = new File(root, type);
        // This creates <root>/<type> if needed, so a fresh output dir works.
        dir.mkdirs();
        FileOutputStream f = new FileOutputStream(new File(dir, id + "." + type));
        f.write(data);
        f.close();
    }
}
