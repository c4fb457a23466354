/*
 * Ignores both its key and kind and returns a fresh thread-safe set, so computeIfAbsent(key,
 * factory) gives each key one shared set.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** A new concurrent set for computeIfAbsent. */
public final class SetFactory implements Function<Object, Object> {
    public final byte kind;

    public SetFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        return ConcurrentHashMap.newKeySet();
    }
}
