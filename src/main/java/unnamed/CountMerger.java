/*
 * Supplies a remapping function for Map.merge that adds an incoming Integer count to the existing
 * one.
 */
package unnamed;

import java.util.function.BiFunction;

/** Adds two counts, for Map.merge. */
public final class CountMerger implements BiFunction<Object, Object, Object> {
    public final byte kind;

    public CountMerger(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object count, Object more) {
        // Both values must be Integers. For example, 3 and 1 give 4.
        return (Integer) count + (Integer) more;
    }
}
