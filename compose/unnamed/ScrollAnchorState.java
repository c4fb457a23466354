/*
 * A plain mutable holder of four public fields, with no behaviour of its own.
 */
package unnamed;

public final class ScrollAnchorState implements Holder {
    public Computable scope;
    public PeerList startAnchor;
    public PeerList endAnchor;
    public LayoutState layoutState;
}
