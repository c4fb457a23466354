/*
 * Answers, for a lazy list, whether items lie beyond the visible ones in a given direction code,
 * and measures its child unchanged. hasItemsBeyondBounds first rejects codes across the list's
 * orientation, then asks isForwardDirection, which resolves codes 3 and 4 through the node's
 * layout direction, and checks the visible range against the state's item count.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class LazyListMeasurePolicy extends BaseNode implements LayoutModifier {
    public static final ItemSpec DEFAULT_SPEC = new ItemSpec();
    public LazyListState state;
    public ItemsProvider itemsProvider;
    public Orientation orientation;

    /**
     * Codes 1 and 2 work in any orientation, 3 and 4 only when not vertical, and 5 and 6 only when
     * not horizontal; any other code goes to Fail.failWith.
     */
    public final boolean hasItemsBeyondBounds(LazyListLayoutInfo layoutInfo, int direction) {
        if (direction == 5 || direction == 6) {
            if (this.orientation == Orientation.Horizontal) {
                return false;
            }
        } else if (direction == 3 || direction == 4) {
            if (this.orientation == Orientation.Vertical) {
                return false;
            }
        } else if (direction != 1 && direction != 2) {
            Fail.failWith("Lazy list does not support beyond bounds layout for the specified direction");
            return false;
        }
        if (isForwardDirection(direction)) {
            // Forward means more items only if the last visible index is below itemCount - 1; with
            // 10 items, last index 9 gives false and last index 7 gives true.
            if (layoutInfo.lastVisibleIndex >= this.state.layoutState.layoutInfo().itemCount - 1) {
                return false;
            }
        } else if (layoutInfo.firstVisibleIndex <= 0) {
            return false;
        }
        return true;
    }

    public final boolean isForwardDirection(int direction) {
        if (direction == 1) {
            return false;
        }
        if (direction == 2) {
            return true;
        }
        if (direction == 5) {
            return false;
        }
        if (direction == 6) {
            return true;
        }
        if (direction == 3) {
            // Code 3 is backward for the first LayoutDirection constant and forward for the
            // second; code 4 below is the reverse.
            LayoutDirection layoutDirection = NetworkUtil.layoutOf(this).direction;
            int ordinal = layoutDirection.ordinal();
            if (ordinal == 0) {
                return false;
            }
            if (ordinal == 1) {
                return true;
            }
            Fail.failUnreachable();
            return false;
        }
        if (direction == 4) {
            LayoutDirection layoutDirection2 = NetworkUtil.layoutOf(this).direction;
            int ordinal2 = layoutDirection2.ordinal();
            if (ordinal2 == 0) {
                return true;
            }
            if (ordinal2 == 1) {
                return false;
            }
            Fail.failUnreachable();
            return false;
        }
        Fail.failWith("Lazy list does not support beyond bounds layout for the specified direction");
        return false;
    }

    @Override
    public final MeasureResult measure(MeasureScope scope, Measurable measurable, long constraints) {
        // The child is measured with the incoming constraints, and this node reports exactly the
        // child's size.
        Placeable placeable = measurable.measure(constraints);
        int width = placeable.width;
        int height = placeable.height;
        PlacementLambda lambda = new PlacementLambda((byte) 8);
        lambda.placeable = placeable;
        VarHandle.storeStoreFence();
        return scope.layout(width, height, Alignment.DEFAULT, lambda);
    }
}
