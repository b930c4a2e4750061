/** Skill of category 3 that carries an index, -1 while unset. */
public final class IndexedElement extends Skill {

    public int index = -1;

    public IndexedElement() {
        this.category = 3;
    }
}
