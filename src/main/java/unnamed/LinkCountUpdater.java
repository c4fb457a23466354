package unnamed;

import java.util.function.BiFunction;

/** One data link fewer; null (the entry goes) when it was the last. */
public final class LinkCountUpdater implements BiFunction<Object, Object, Object> {
    public final byte kind;

    public LinkCountUpdater(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object hash, Object count) {
        int left = (Integer) count - 1;
        return left > 0 ? left : null;
    }
}
