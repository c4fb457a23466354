/*
 * Swaps the action stored under NodeKey.SCROLL on this node: a ResetLambda on reset, or on
 * scrollTo a ScrollAction carrying the request, published after a store fence.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class ScrollToItemModifier extends BaseNode implements ScrollTarget {
    public ResetLambda scrollState;

    @Override
    public final void onReset() {
        ResetLambda lambda = new ResetLambda((byte) 6);
        Nodes.set(this, NodeKey.SCROLL, lambda);
    }

    @Override
    public final void scrollTo(ScrollRequest request) {
        NodeKey key = NodeKey.SCROLL;
        ScrollAction action = new ScrollAction((byte) 14);
        action.request = request;
        VarHandle.storeStoreFence();
        Nodes.set(this, key, action);
        this.scrollState.getClass();
    }
}
