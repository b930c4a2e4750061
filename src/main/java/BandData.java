import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The gang skill tree: each SkillNode under the decimal string of its id.
 */
public final class BandData {

	public Hashtable skills = new Hashtable();

	/** Id of the first node of the file, where the cursor starts. */
	public String first;

	/**
	 * Reads the tree from a bundled file: u8 n, then n x (i16 id, str name, u8 x, u8 y, i16 level,
	 * i32 cost, 4 x i16 link up, right, down, left).
	 */
	public static BandData load(String path) {
		BandData data = new BandData();
		try {
			DataInputStream in = new DataInputStream(BandData.class.getResourceAsStream(path));
			// The count is unsigned, so there are up to 255 nodes. A repeated id replaces the
			// earlier node under the same key.
			for (int n = in.readUnsignedByte(), i = 0; i < n; i++) {
				String id = String.valueOf(in.readShort());
				SkillNode node = new SkillNode();
				node.name = in.readUTF();
				node.x = in.readUnsignedByte();
				node.y = in.readUnsignedByte();
				node.level = in.readShort();
				node.cost = in.readInt();
				for (int d = 0; d < 4; d++) {
					node.slots[d] = in.readShort();
				}
				data.skills.put(id, node);
				if (i == 0) {
					data.first = id;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
