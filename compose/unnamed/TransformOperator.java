/*
 * Combines the incoming transform with its own through Checks.combine, with previous given first.
 */
package unnamed;

public final class TransformOperator extends TransformNode {

    public Transform transform;

    @Override
    public final Transform apply(Transform previous) {
        return Checks.combine(previous, transform);
    }
}
