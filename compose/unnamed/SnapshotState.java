/*
 * Holds a shared state and hands it to nodes: createState builds a node pointing at it, and
 * applyState re-points an existing one, so nodes track whichever state the holder currently
 * carries.
 */
package unnamed;

final class SnapshotState extends StateHolderBase {
    public SharedState state;

    @Override
    public StateNode createState() {
        StateHolderNode node = new StateHolderNode();
        node.state = this.state;
        return node;
    }

    /**
     * Re-points an existing node at the current state rather than creating a new one.
     */
    @Override
    public void applyState(StateNode knownState) {
        ((StateHolderNode) knownState).state = this.state;
    }

    @Override
    public boolean equals(java.lang.Object that) {
        // Any argument that is not a SnapshotState, including null, yields false before the states
        // are compared.
        SnapshotState other = that instanceof SnapshotState ? (SnapshotState) that : null;
        if (other == null) {
            return false;
        }
        return Checks.areEqual(this.state, other.state);
    }

    @Override
    public int hashCode() {
        return this.state.hashCode();
    }

    public SnapshotState() {}
}
