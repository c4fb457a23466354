/*
 * Reports whether the node returned by source is attached; the constructor stores state and
 * context, but isActive reads neither.
 */
package unnamed;

public final class ActiveChecker implements Activatable {

    public TrackedState state;
    public final FloatLaneReader context;
    public final NodeSource source;

    public ActiveChecker(TrackedState state, NodeSource source, FloatLaneReader context) {
        this.state = state;
        this.source = source;
        this.context = context;
    }

    @Override
    public final boolean isActive() {
        return source.node().isAttached();
    }
}
