/**
 * Reads role records from a reply of the game socket.
 *
 * Role record (the stand-in server writes the same):
 *   i32  id
 *   str  name          (u16 length + UTF-8, as DataBuffer.writeString)
 *   u8   jobIndex      class 0..3
 *   u8   gender        side 0 or 1
 *   u8   faction       index into the faction names
 *   i16  level
 *   str  location
 *   bool editable      1 when the name must be changed before entering
 *
 * Role list (reply 20 after its status byte 1):    u8 n (0..4), then n role records.
 * Candidates (reply 18 after its status byte 1):   u8 n (8: two per class, class c at 2c and 2c+1),
 *   then n role records (id, level, location and editable are not used for candidates), followed
 *   in the reply by RoleScreen's own u8 faction and u8 class icon.
 */
public final class RoleListReader {

	private RoleEntry[] roles;

	private RoleEntry[] slots;

	final void readRoles(DataBuffer reader) {
		// Each call replaces the earlier list; both getters return null until the first read.
		roles = readEntries(reader);
	}

	final void readSlots(DataBuffer reader) {
		slots = readEntries(reader);
	}

	final RoleEntry[] getRoles() {
		return roles;
	}

	final RoleEntry[] getSlots() {
		return slots;
	}

	private static RoleEntry[] readEntries(DataBuffer reader) {
		// The count is one unsigned byte; 0 gives an empty array, not null.
		RoleEntry[] entries = new RoleEntry[reader.readUnsignedByte()];
		for (int i = 0; i < entries.length; i++) {
			RoleEntry entry = new RoleEntry();
			// Fields must be read in exactly the record order; any change shifts every later field
			// and entry.
			entry.id = reader.readInt();
			entry.name = reader.readString();
			entry.jobIndex = reader.readUnsignedByte();
			// gender and faction are read as signed bytes.
			entry.gender = reader.readByte();
			entry.faction = reader.readByte();
			entry.level = reader.readShort();
			entry.location = reader.readString();
			entry.editable = reader.readBoolean();
			entries[i] = entry;
		}
		return entries;
	}
}
