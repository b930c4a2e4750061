/**
 * Only sets category to 1.
 */
public final class DefaultEntity extends Skill {
    public DefaultEntity() {
        category = 1;
    }
}
