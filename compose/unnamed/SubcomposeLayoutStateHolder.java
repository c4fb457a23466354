/*
 * Holds the reuse policy, the attached layout and three slot lambdas, each of which points back at
 * this holder.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class SubcomposeLayoutStateHolder {
    public LayoutHost attachedLayout;
    public final ReusePolicy state;

    public final SlotLambda precomposeSlots = new SlotLambda((byte) 0);
    public final SlotLambda reusableSlots = new SlotLambda((byte) 1);
    public final SlotLambda activeSlots = new SlotLambda((byte) 2);

    {
        this.precomposeSlots.owner = this;
        VarHandle.storeStoreFence();
        this.reusableSlots.owner = this;
        VarHandle.storeStoreFence();
        this.activeSlots.owner = this;
        VarHandle.storeStoreFence();
    }

    public SubcomposeLayoutStateHolder(ReusePolicy state) {
        this.state = state;
    }

    public final LayoutHost requireLayout() {
        LayoutHost layout = this.attachedLayout;
        if (layout != null) {
            return layout;
        }
        // Without an attached layout, this reports an illegal state through Failures.illegalState.
        Failures.illegalState("SubcomposeLayoutState is not attached to SubcomposeLayout");
        return null;
    }
}
