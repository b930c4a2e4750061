/**
 * One node of the gang skill tree (BandData), drawn in the grid cell (x, y).
 */
public final class SkillNode {

	public String name;

	public int x;

	public int y;

	/** Role level the skill needs. */
	public int level;

	public int cost;

	/** Ids of the linked nodes up, right, down and left; -1 where there is none. */
	public short[] slots = { -1, -1, -1, -1 };
}
