package unnamed;

import java.util.function.Predicate;

/** A failure time more than an hour before now. */
public final class StalePredicate implements Predicate<Object> {
    public final byte kind;
    public long now;

    public StalePredicate(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object time) {
        return now - (Long) time >= 3600000L;
    }
}
