/*
 * Describes a TransformOperator by its TransformValue: createState builds one holding value, and
 * applyState swaps in the new value only when Checks.areEqual reports a difference.
 */
package unnamed;

final class ValueNodeElement extends StateHolderBase {

    public TransformValue value;

    @Override
    public final ElementNode createState() {
        final TransformValue newValue = this.value;
        TransformOperator node = new TransformOperator();
        node.transform = newValue;
        return node;
    }

    @Override
    public final void applyState(ElementNode node) {
        final TransformOperator transform = (TransformOperator) node;
        final TransformValue newValue = this.value;
        // Equal values skip invalidation, so reapplying an element with the same value leaves the
        // node untouched.
        if (!Checks.areEqual(newValue, transform.transform)) {
            transform.transform = newValue;
            transform.invalidateNode();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ValueNodeElement) && Checks.areEqual(((ValueNodeElement) obj).value, value);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equality goes through Checks.areEqual on value, but hashCode calls value.hashCode(), so
        // value must be non-null when hashed.
        return value.hashCode();
    }

    public ValueNodeElement() {}

}
