package unnamed;

/** Steps through a flat array of key/value slots, yielding pairs, keys or values depending on kind. */
public final class PairIterator extends ArrayIterator {

    public final byte kind;

    public PairIterator(byte kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object next() {
        switch (kind) {
            // Slots alternate key then value, and every call advances two slots. Kind 0 yields a
            // pair, kind 1 the key, any other kind the value.
            case 0: {int index = this.index; this.index = index + 2; Object[] elements = this.elements; return new MapEntry(elements[index], elements[index + 1]);}
            case 1: {int index = this.index; this.index = index + 2; return this.elements[index];}
            default: {int index = this.index; this.index = index + 2; return this.elements[index + 1];}
        }
    }
}
