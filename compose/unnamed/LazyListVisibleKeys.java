/*
 * Gathers the keys of a snapshot's items that a filter accepts into a KeySet sized for all items,
 * and keeps the snapshot's provider.
 */
package unnamed;

import java.util.List;

public final class LazyListVisibleKeys {
    public final KeySet filteredKeys;
    public final ItemProvider itemProvider;

    public LazyListVisibleKeys(ItemsSnapshot itemsSnapshot, KeyFilter filter) {
        this.itemProvider = itemsSnapshot.provider;
        List all = ItemsSnapshot.collect(4, itemsSnapshot);
        this.filteredKeys = new KeySet(all.size());
        int size = all.size();
        for (int i = 0; i < size; i++) {
            ItemsSnapshot item = (ItemsSnapshot) all.get(i);
            if (filter.accept(item.key)) {
                this.filteredKeys.add(item.key);
            }
        }
    }
}
