import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the gang skill tree /data/band.bin that BandData.load reads: u8 n, then n x (i16 id,
 * str name, u8 x, u8 y, i16 role level, i32 cost, 4 x i16 link up, right, down, left; -1 none).
 * The ids are those of the stand-in's gang skills.
 *
 * Run from the project root: java tools/BandWriter.java [output dir]
 */
public class BandWriter {

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/resources/data";
        Object[][] nodes = {
            // id, name, x, y, level, cost, up, right, down, left
            { 1, "Сила", 1, 0, 1, 100, -1, 2, 3, -1 },
            { 2, "Защита", 5, 0, 1, 100, -1, -1, 4, 1 },
            { 3, "Ловкость", 1, 3, 10, 200, 1, 4, -1, -1 },
            { 4, "Дух", 5, 3, 20, 300, 2, -1, -1, 3 },
        };
        DataOutputStream out = new DataOutputStream(new FileOutputStream(dir + "/band.bin"));
        // Only the low 8 bits are written, so more than 255 nodes would wrap the count.
        out.writeByte(nodes.length);
        for (Object[] n : nodes) {
            out.writeShort((Integer) n[0]);
            // writeUTF writes a u16 byte length, then modified UTF-8, so Cyrillic names take two
            // bytes per letter.
            out.writeUTF((String) n[1]);
            out.writeByte((Integer) n[2]);
            out.writeByte((Integer) n[3]);
            out.writeShort((Integer) n[4]);
            out.writeInt((Integer) n[5]);
            // Columns 6 to 9 are the up, right, down and left links, written as i16, where -1
            // means no neighbour.
            for (int d = 6; d < 10; d++)
                out.writeShort((Integer) n[d]);
        }
        out.close();
    }
}
