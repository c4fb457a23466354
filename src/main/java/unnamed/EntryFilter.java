package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Takes a closed session out of a relay route; true when nobody is left waiting on it. */
public final class EntryFilter implements Predicate<Object> {
    public final ClipSyncSession session;

    public EntryFilter(ClipSyncSession session) {
        this.session = session;
    }

    @Override
    public boolean test(Object entry) {
        Set<?> waiting = (Set<?>) ((Map.Entry<?, ?>) entry).getValue();
        waiting.remove(session);
        return waiting.isEmpty();
    }
}
