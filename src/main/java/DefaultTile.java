/**
 * A Skill whose only setup is placing itself in category 2.
 */
public final class DefaultTile extends Skill {

	public DefaultTile() {
		category = 2;
	}

}
