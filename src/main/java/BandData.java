import java.util.Hashtable;

/**
 * The gang skill tree: each SkillNode under the decimal string of its id.
 */
public final class BandData {

	public Hashtable skills = new Hashtable();
}
