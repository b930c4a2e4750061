import java.util.Hashtable;

public final class ObjectRegistry {

    public Hashtable  entries;

    public ObjectRegistry() {
        this.entries = new Hashtable();

        new Hashtable();
    }

    public final void register(CountdownTimer timer) {
        // Timers are keyed by their duration as text, so two timers with the same duration replace
        // each other.
        this.entries.put(String.valueOf(timer.duration), timer);
    }

    public final void unregister(String s) {
        CountdownTimer timer =
            (CountdownTimer)this.entries.get(s);

        if (timer != null)  {
            ((CountdownTimer)this.entries.get(s)).clear();
            this.entries.remove(s);
        }
    }
}
