/*
 * Performs one of two list operations picked by variant, both on the item list held by scope:
 * finding an item's index, or starting a scroll to an index.
 */
package unnamed;

public final class LazyListScrollOperations implements Callback2 {
    public final byte variant;
    public ScrollScope scope;

    public LazyListScrollOperations(byte variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        byte variant = this.variant;
        final ScrollScope scrollScope = scope;
        switch (variant) {
            case 0:
                // index of the given item, or -1 when absent
                final ItemList list = (ItemList) scrollScope.items.getValue();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (list.get(i).equals(obj)) {
                        return Integer.valueOf(i);
                    }
                }
                return -1;
            default:
                // Any variant other than 0 treats the argument as an index; with 5 items, index 5
                // is out of range and fails with bounds [0, 5).
                final int intValue = ((Integer) obj).intValue();
                ItemList itemList = (ItemList) scrollScope.items.getValue();
                if (intValue < 0 || intValue >= itemList.size()) {
                    Preconditions.fail(
                            "Can't scroll to index " + intValue + ", it is out of bounds [0, " + itemList.size() + ")");
                }
                // The scroll runs in a coroutine, so TRUE is returned before it finishes.
                Coroutines.startCoroutineDefault(scrollScope.getCoroutineScope(), null,
                        new ScrollToIndexAction(scrollScope, intValue, null), 3);
                return Boolean.TRUE;
        }
    }
}
