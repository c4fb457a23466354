/*
 * Exposes one slot of a BackingMap as a live Map.Entry: the key and value are read straight from
 * the map's keys and values arrays at a fixed index. setValue writes through to that same slot.
 * Every access first compares the map's modCount with the count captured for this entry, so a
 * stale entry throws instead of reading a reused slot.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class BackedMapEntry implements Map.Entry, MutableMarker {

    public BackingMap map;
    public int index;
    /**
     * Snapshot of map.modCount; once the map's count moves away from it, getKey, getValue,
     * setValue, equals, hashCode and toString all throw.
     */
    public int expectedModCount;

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Any Map.Entry is accepted, not only this class, and both sides go through
        // Checks.areEqual, so a stale entry throws here too.
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (Checks.areEqual(entry.getKey(), getKey()) && Checks.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] objArr = this.map.values;
        return objArr[this.index];
    }

    @Override
    public final int hashCode() {
        Object key = getKey();
        int i = 0;
        // A null key or value hashes as 0, so key hash 5 with a null value gives 5 ^ 0 = 5.
        int hashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        if (value != null) {
            i = value.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public final Object setValue(Object value) {
        checkForComodification();
        BackingMap backing = this.map;
        // The mutability check runs before the values array is allocated, so a rejected write
        // leaves the map unchanged.
        backing.checkIsMutable();
        Object[] objArr = backing.values;
        // The values array is allocated lazily on first write.
        if (objArr == null) {
            int length = backing.keys.length;
            if (length >= 0) {
                objArr = new Object[length];
                backing.values = objArr;
            } else {
                Fail.raise("capacity must be non-negative.");
                return null;
            }
        }
        int i = this.index;
        // The old value is null when the array was allocated just above.
        Object oldValue = objArr[i];
        objArr[i] = value;
        return oldValue;
    }

    @Override
    public final String toString() {
        // Produces "key=value".
        return getKey() + "=" + getValue();
    }
}
