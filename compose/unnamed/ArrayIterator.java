/*
 * Base for read-only iterators over a range of an array; subclasses supply next, and remove always
 * throws.
 */
package unnamed;

import java.util.Iterator;

public abstract class ArrayIterator implements Iterator, ReadOnlyMarker {
    public int index;
    public int size;
    public Object[] elements = ArrayNode.EMPTY.entries;

    /**
     * size is an exclusive end index compared against index, not a count: reset(a, 5, 2) visits
     * positions 2, 3 and 4.
     */
    public final void reset(Object[] data, int length, int offset) {
        this.elements = data;
        this.size = length;
        this.index = offset;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
