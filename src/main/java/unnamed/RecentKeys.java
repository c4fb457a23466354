package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps only its 256 most recently used entries. */
public final class RecentKeys extends LinkedHashMap<String, Boolean> {
    public RecentKeys() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
        return size() > 256;
    }
}
