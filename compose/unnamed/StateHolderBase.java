/*
 * Supplies a BasicState as the default state, and an applyState that only casts its argument to
 * AppliedState.
 */
package unnamed;

public abstract class StateHolderBase implements StateFactory {
    public StateObject createState() {
        return new BasicState(0, null, 15);
    }

    public void applyState(StateObject $this$applyState) {
        AppliedState applied = (AppliedState) $this$applyState;
    }
}
