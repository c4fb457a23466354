/*
 * Describes three-way merging of float vectors: compare turns original, restored and current into
 * a long, which merge then takes as its first argument.
 */
package unnamed;

public interface ThreeWayMerger {

    boolean isValid();
    long compare(FloatVector original, FloatVector restored, FloatVector current);

    FloatVector merge(long cancel, FloatVector original, FloatVector restored, FloatVector current);

    FloatVector mergeOrdered(long cancel, FloatVector original, FloatVector restored, FloatVector current);

    /**
     * Always calls compare before merge on the same three vectors; mergeOrdered plays no part in
     * this path.
     */
    default FloatVector mergeAll(FloatVector original, FloatVector restored, FloatVector current) {
        long cancel = compare(original, restored, current);
        return merge(cancel, original, restored, current);
    }
}
