/*
 * Stores int keys mapped to int values in an open-addressed table laid out by control bytes. A
 * byte below 128 marks a full slot and holds seven bits of the key's hash, 128 marks a never-used
 * slot, 254 a slot that findEmptySlot also accepts, and index capacity holds a 255 sentinel.
 * Lookups and inserts split the hash into a probe start (hash1) and a tag (hash2). They scan eight
 * control bytes per step with word-wide bit tests and compare keys only where the tag matches. put
 * rehashes in place or grows when growthLeft runs out, and equals, hashCode and toString walk the
 * control words to visit live entries.
 */
package unnamed;

import java.util.Arrays;

/**
 * Open-addressed {@code int -> int} hash map. Keys and values are kept in two
 * parallel {@code int} arrays; every slot has one control byte.
 */
public final class IntIntHashMap {
    // control bytes, eight slots per long; a sentinel byte follows the last slot
    public long[] control = TableSizes.EMPTY;
    /**
     * Keys and values share slot indices with the control bytes. A slot whose byte is 128 or 254
     * may hold stale numbers, which no reader looks at without checking control first.
     */
    public int[] keys = EmptyInts.EMPTY;
    public int[] values = EmptyInts.EMPTY;
    /**
     * Number of live entries. put raises it only for a new key, and clear resets it.
     */
    public int size;
    /**
     * Slot count, also used as the probe mask in every & capacity, so it must be 0 or one less
     * than a power of two. Slots run from 0 to capacity - 1, and index capacity holds the
     * sentinel.
     */
    public int capacity;
    /**
     * How many more inserts may fill a 128 slot before put must rehash or grow. After each resize
     * or clear it is TableSizes.growthLimit(capacity) minus size.
     */
    public int growthLeft;

    public IntIntHashMap() { this(6); }

    public IntIntHashMap(int capacity) {
        // A negative capacity is rejected through Require.failArgument, while zero is accepted.
        // The throw null after it ends the method even if that call returns.
        if (capacity < 0) {
            Require.failArgument("Capacity must be a positive value.");
            throw null;
        }
        // The argument goes through TableSizes.expectedCapacity, and the result sizes the arrays
        // in initCapacity.
        initCapacity(TableSizes.expectedCapacity(capacity));
    }

    /**
     * Empties the map without reallocating. Only control bytes change, so the old numbers left in
     * keys and values are ignored afterwards.
     */
    public void clear() {
        this.size = 0;
        long[] control = this.control;
        if (control != TableSizes.EMPTY) {
            // Refills every control word with the fill value initCapacity uses. The sentinel has
            // to be written again afterwards because the fill covers it.
            ArrayOps.fill(control, -9187201950435737472L);
            long[] ctrl = this.control;
            int i = this.capacity;
            // Puts 255 back at byte index capacity. For capacity 15 that is word 1 (15 >> 3) at
            // bit 56 ((15 & 7) << 3).
            ctrl[i >> 3] = (ctrl[i >> 3] & ~(255L << ((i & 7) << 3))) | (255L << ((i & 7) << 3));
        }
        // With size now 0, this restores the full growth limit.
        this.growthLeft = TableSizes.growthLimit(this.capacity) - this.size;
    }

    /**
     * Returns the index in the key/values arrays of the first empty slot for a
     * given hash. We assume it exists because the caller ensures we don't try
     * to retrieve an empty slot when the table is full.
     */
    public int findEmptySlot(int hash1) {
        // Probes from hash1 & capacity with jumps of 8, 16, 24 and so on slots, so each probe
        // inspects a fresh window of eight control bytes.
        int mask = this.capacity;
        int step = 0;
        int g = hash1 & mask;
        while (true) {
            int gi = g >> 3;
            long[] ctrl = this.control;
            int shift = (g & 7) << 3;
            // Reads the eight control bytes starting at slot g even when they straddle two longs.
            // For g = 13, shift is 40, so slots 13 to 15 come from word 1 and slots 16 to 20 from
            // word 2. When shift is 0, Java treats a shift by 64 as a shift by 0, so the mask
            // -shift >> 63 becomes 0 and drops the next word.
            long lo = ctrl[gi] >>> shift;
            long group = (ctrl[gi + 1] << (64 - shift) & -(long) shift >> 63) | lo;
            // Keeps the high bit of each byte whose top bit is set and lowest bit clear. That
            // selects 128 and 254, but not full bytes or the 255 sentinel.
            long emptyMask = group & ~group << 7 & -9187201950435737472L;
            // numberOfTrailingZeros >> 3 is the byte position of the first free slot in the
            // window. The & capacity maps a hit in the copied bytes past the sentinel back to
            // slots 0 to 6.
            if (emptyMask != 0L) return (g + (Long.numberOfTrailingZeros(emptyMask) >> 3)) & mask;
            g = (g + (step += 8)) & mask;
        }
    }

    /**
     * Returns the index in the key/values arrays of the key if it exists. If it
     * doesn't exist we return -1.
     */
    public int findKeyIndex(int key) {
        // This must stay identical to the hashing in put and in the rehash loops, or stored keys
        // would not be found.
        int hash = Integer.hashCode(key) * -862048943;
        hash ^= hash << 16;
        // hash1 (the top 25 bits) picks the probe start, and hash2 (the low 7 bits) is the tag
        // kept in the control byte.
        int hash1 = hash >>> 7;
        int hash2 = hash & 127;
        int mask = this.capacity;
        int step = 0;
        int g = hash1 & mask;
        while (true) {
            int gi = g >> 3;
            long[] ctrl = this.control;
            int shift = (g & 7) << 3;
            long lo = ctrl[gi] >>> shift;
            long m = (ctrl[gi + 1] << (64 - shift) & -(long) shift >> 63) | lo;
            // Broadcasts the tag to all eight bytes and XORs it in, so a byte equal to the tag
            // becomes zero. The next line flags zero bytes by their high bit.
            long x = m ^ hash2 * 72340172838076673L;
            long matches = ~x & x - 72340172838076673L & -9187201950435737472L;
            do {
                if (matches == 0L) {
                    break;
                }
                int tz = Long.numberOfTrailingZeros(matches);
                int i = (g + (tz >> 3)) & mask;
                // A flagged byte only says the tag matched, and different keys can share a 7-bit
                // tag, so the key itself is compared.
                if (this.keys[i] == key) {
                    return i;
                }
                // Clears the lowest set bit, so the next candidate in the window is tried.
                matches = matches & matches - 1;
            } while (true);
            // Keeps only bytes equal to 128 (top bit set, bit 1 clear). A key is never stored past
            // a slot that read 128 when it was inserted, so such a byte ends the search, while 254
            // bytes let it continue.
            if ((m & ~m << 6 & -9187201950435737472L) != 0L) {
                return -1;
            }
            g = (g + (step += 8)) & mask;
        }
    }

    /** Returns the value whose key is {@code key}. If no matching key, returns {@code defaultValue}. */
    public int getOrDefault(int key, int defaultValue) {
        int index = findKeyIndex(key);
        return index >= 0 ? this.values[index] : defaultValue;
    }

    public void initCapacity(int requested) {
        // Rounds a positive request with TableSizes.roundUp and raises it to at least 7 slots,
        // which is one word together with the sentinel. A request of 0 keeps the table empty.
        int rounded = requested > 0 ? Math.max(7, TableSizes.roundUp(requested)) : 0;
        this.capacity = rounded;
        long[] control;
        if (rounded == 0) {
            control = TableSizes.EMPTY;
        } else {
            // Allots one byte per slot, plus the sentinel and seven copied bytes, rounded up to
            // whole longs. Capacity 7 gives (22 & ~7) >> 3 = 2 words, capacity 15 gives 3, and
            // capacity 31 gives 5.
            int words = (rounded + 15 & ~7) >> 3;
            control = new long[words];
            Arrays.fill(control, 0, words, -9187201950435737472L);
        }
        this.control = control;

        long[] a = this.control;
        int i = this.capacity;
        // Writes the 255 sentinel at byte index capacity. It must come after the fill above, which
        // would otherwise cover it.
        a[i >> 3] = (a[i >> 3] & ~(255L << ((i & 7) << 3))) | (255L << ((i & 7) << 3));
        // Subtracting size keeps growthLeft right when put calls this to grow, because size still
        // counts the entries about to be reinserted.
        this.growthLeft = TableSizes.growthLimit(this.capacity) - this.size;
        // New arrays replace the old ones, and put's grow path keeps its own references to the old
        // arrays to copy entries over.
        this.keys = new int[this.capacity];
        this.values = new int[this.capacity];
    }

    /**
     * Inserts key with value, or overwrites the value of a key already present. size changes only
     * for a new key.
     */
    public void put(int key, int value) {
        int hash = Integer.hashCode(key) * -862048943;
        // This split must match findKeyIndex and the rehash loops, which recompute it for stored
        // keys.
        int hash2 = hash ^ (hash << 16);
        int hash1 = hash2 >>> 7;
        int h2 = hash2 & 127;
        int mask = this.capacity;
        int offset = hash1 & mask;
        int step = 0;
        while (true) {
            int g = offset >> 3;
            long[] a = this.control;
            int shift = (offset & 7) << 3;
            long lo = a[g] >>> shift;
            // This is the same straddling eight-byte read as in findEmptySlot, with the operands
            // of & swapped.
            long m = (-(long) shift >> 63 & a[g + 1] << (64 - shift)) | lo;
            long tag = h2;
            long diff = m ^ tag * 72340172838076673L;
            // Flags bytes equal to the tag, as in findKeyIndex.
            long matches = diff - 72340172838076673L & ~diff & -9187201950435737472L;
            while (true) {
                int idx;
                // find the next matched index
                if (matches != 0L) {
                    // This is the slot of the lowest flagged byte. On a key match, idx stays
                    // non-negative and reaches the final write, so an existing key's value is
                    // replaced in place.
                    idx = (Long.numberOfTrailingZeros(matches) >> 3) + offset & mask;
                    if (this.keys[idx] != key) {
                        matches &= matches - 1L;
                        continue;
                    }
                } else {
                    // Check for an empty slot. We can only terminate the search when we encounter an empty slot
                    // since this is an open-addressed hash map.
                    if ((m & ~m << 6 & -9187201950435737472L) == 0L) {
                        // There is no 128 byte in this window, so the search moves to the next
                        // window and rescans it in the outer loop.
                        step += 8;
                        offset = offset + step & mask;
                        break;
                    }
                    // The new entry goes to the first 128 or 254 slot on the key's probe path,
                    // which can lie before windows this search already passed.
                    int insertIndex = findEmptySlot(hash1);
                    // Filling a 254 slot does not use up growth, so only a spent budget together
                    // with a 128 target forces a rehash or grow.
                    if (this.growthLeft == 0
                            && ((this.control[insertIndex >> 3] >> ((insertIndex & 7) << 3)) & 255L) != 254L) {
                        int cap = this.capacity;
                        // Rehashes in place when the table has more than 8 slots and its live
                        // entries are at most 25/32 of capacity; otherwise it grows. For capacity
                        // 63 that allows size up to 49, since 49 * 32 = 1568 <= 63 * 25 = 1575.
                        if (cap > 8 && Long.compareUnsigned(this.size * 32L, cap * 25L) <= 0) {
                            // few live entries: rehash in place instead of growing
                            long[] oldControl = this.control;
                            int oldCap = this.capacity;
                            int[] oldKeys = this.keys;
                            int[] oldValues = this.values;
                            int n = (oldCap + 7) >> 3;
                            // After this pass, each slot that held an entry reads 254 and every
                            // other slot reads 128, so the loop below can treat 254 as an entry
                            // still to place.
                            for (int w = 0; w < n; w++) {
                                long fullBits = oldControl[w] & -9187201950435737472L;
                                oldControl[w] = 0xfefefefefefefefeL & ~fullBits + (fullBits >>> 7);
                            }
                            int n_rehash = ArrayOps.length(oldControl);
                            int lastGroupIndex = n_rehash - 1;
                            oldControl[lastGroupIndex] = (oldControl[lastGroupIndex] & 72057594037927935L) | -72057594037927936L;
                            oldControl[n_rehash] = oldControl[0];
                            // Slots reading 128 are skipped, and slots that already got their tag
                            // back (below 128) fall through untouched.
                            for (int pos = 0; pos != oldCap; pos++) {
                                int g2 = pos >> 3;
                                long ctrl = oldControl[g2];
                                int s2 = (pos & 7) << 3;
                                long slot_field = (ctrl >> s2) & 255L;
                                if (slot_field == 128L)
                                    continue;
                                if (slot_field == 254) {
                                    int movedHash = Integer.hashCode(oldKeys[pos]) * -862048943;
                                    int movedMixed = movedHash ^ (movedHash << 16);
                                    int movedHash1 = movedMixed >>> 7;
                                    // Finds a free slot for this key in the table being rebuilt.
                                    // Both positions are measured from the key's home slot, so
                                    // they can be compared by window.
                                    int target = findEmptySlot(movedHash1);
                                    int oldhome = movedHash1 & oldCap;
                                    int distance_old = (pos - oldhome) & oldCap;
                                    int distance_new = (target - oldhome) & oldCap;
                                    // If the entry already sits in the same eight-slot window of
                                    // its probe path as the free slot, it stays put and only gets
                                    // its tag back. For example, with home 10, pos 13 and target
                                    // 11, both distances divided by 8 give 0.
                                    if ((distance_new / 8) == (distance_old / 8)) {
                                        oldControl[g2] = (oldControl[g2] & ~(255L << s2))
                                                | ((long) (movedMixed & 127) << s2);
                                        oldControl[oldControl.length - 1] =
                                                (oldControl[0] & 72057594037927935L)
                                                        | -9223372036854775808L;
                                        continue;
                                    }
                                    int target_gid = target >> 3;
                                    long target_g = oldControl[target_gid];
                                    int target_slot_data_ind = (target & 7) << 3;
                                    long term_check_target = (target_g >> target_slot_data_ind) & 255L;
                                    // The target was never used, so the key and value move there
                                    // and the old slot becomes 128.
                                    if (term_check_target == 128L) {
                                        oldControl[target_gid] = (~(255L << target_slot_data_ind) & target_g)
                                                | ((long) (movedMixed & 127) << target_slot_data_ind);
                                        oldControl[g2] = (oldControl[g2] & ~(255L << s2))
                                                | (128L << s2);
                                        oldKeys[target] = oldKeys[pos];
                                        oldKeys[pos] = 0;
                                        oldValues[target] = oldValues[pos];
                                        oldValues[pos] = 0;
                                    }
                                    else {
                                        // The target still holds a pending entry, so the two are
                                        // swapped and the moved one is tagged at target. pos--
                                        // makes the entry swapped into pos get placed on the next
                                        // pass.
                                        oldControl[target_gid] = (((long) (movedMixed & 127)) << target_slot_data_ind) | (~(255L << target_slot_data_ind) & target_g);
                                        int tempk = oldKeys[target];
                                        oldKeys[target] = oldKeys[pos];
                                        oldKeys[pos] = tempk;
                                        int tempv = oldValues[target];
                                        oldValues[target] = oldValues[pos];
                                        oldValues[pos] = tempv;
                                        pos--;
                                    }
                                    oldControl[oldControl.length - 1] =
                                            (oldControl[0] & 72057594037927935L)
                                                    | -9223372036854775808L;
                                    continue;
                                }
                            }
                            // The entry count is unchanged, but slots that read 254 before may now
                            // read 128, so the growth budget is computed afresh.
                            this.growthLeft = TableSizes.growthLimit(this.capacity) - this.size;
                        } else {
                            // initCapacity replaces control, keys and values and sets capacity
                            // before findEmptySlot runs, so reinsertion probes the new table.
                            int newCapacity = TableSizes.grownCapacity(this.capacity);
                            long[] oldControl = this.control;
                            int[] oldKeys = this.keys;
                            int[] oldValues = this.values;
                            int oldCapacity = this.capacity;
                            initCapacity(newCapacity);
                            long[] newControl = this.control;
                            int[] newKeys = this.keys;
                            int[] newValues = this.values;
                            int newCap = this.capacity;
                            for (int slot = 0; slot < oldCapacity; slot++) {
                                // Copies only full slots (byte below 128). Keys are already
                                // distinct, so no key comparison is needed and each key takes the
                                // first free slot.
                                if (((oldControl[slot >> 3] >> ((slot & 7) << 3)) & 255L) < 128L) {
                                    int oldKey = oldKeys[slot];
                                    int keyHash = Integer.hashCode(oldKey) * -862048943;
                                    int keyMixed = keyHash ^ (keyHash << 16);
                                    int i = findEmptySlot(keyMixed >>> 7);
                                    int ig = i >> 3;
                                    int shiftBits = (i & 7) << 3;
                                    // Writes the tag, and for a slot below 7 also copies the word
                                    // past the sentinel. For slot 2 in a 15-slot table the second
                                    // index is (11 + 7) >> 3 = 2, the word holding the copies. For
                                    // slots of 7 and above, both indices name the same word.
                                    newControl[((i - 7) & newCap) + (newCap & 7) >> 3] = newControl[ig] =
                                            (newControl[ig] & ~(255L << shiftBits)) | ((long) (keyMixed & 127) << shiftBits);
                                    newKeys[i] = oldKey;
                                    newValues[i] = oldValues[slot];
                                }
                            }
                        }
                        // The table changed, so the insert position is looked up again.
                        insertIndex = findEmptySlot(hash1);
                    }
                    this.size++;
                    long[] control = this.control;
                    int groupIndex = insertIndex >> 3;
                    long word = control[groupIndex];
                    int shiftBits = (insertIndex & 7) << 3;
                    // growthLeft drops only when a 128 slot is filled, and filling a 254 slot
                    // leaves it unchanged.
                    this.growthLeft -= ((word >> shiftBits) & 255L) == 128L ? 1 : 0;
                    int cap = this.capacity;
                    // Writes the tag and copies the word past the sentinel, as in the grow loop.
                    control[((insertIndex - 7) & cap) + (cap & 7) >> 3] = control[groupIndex] = (word & ~(255L << shiftBits)) | (tag << shiftBits);
                    // A new slot is passed on as ~insertIndex, a negative value, and is turned
                    // back just below before the key and value are stored.
                    idx = ~insertIndex;
                }
                if (idx < 0) {
                    idx = ~idx;
                }
                this.keys[idx] = key;
                this.values[idx] = value;
                return;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof IntIntHashMap) || ((IntIntHashMap)other).size != this.size) {
            return false;
        }

        // Sizes are already equal, so finding each entry of this map in other with the same value
        // proves both hold the same mapping, since neither holds a key twice.
        int[] k = this.keys;
        int[] v = this.values;
        long[] m = this.control;
        int n = m.length;
        for (int i = 0; i < n - 1; i++) {
            long group = m[i];
            // Skips a word only when every byte in it is 128 or 254. A full byte or the 255
            // sentinel makes this check true.
            boolean hasFull = (-9187201950435737472L & ~group << 7 & group) != -9187201950435737472L;
            if (hasFull) {
                // Reads 8 bytes per word, but only 7 in word n - 2, whose top byte is the
                // sentinel. With n = 3, word 0 gives 8 and word 1 gives 8 - (~0 >>> 31) = 7.
                int bitCount = 8 - (~(i - n + 2) >>> 31);
                for (int j = 0; j < bitCount; j++) {
                    long bits = 255L;
                    boolean isFull = (group & bits) < 128;
                    if (isFull) {
                        int slot = (i << 3) + j;
                        int key = k[slot];
                        int value = v[slot];
                        // A missing key or a different value ends the comparison at once.
                        int index = ((IntIntHashMap)other).findKeyIndex(key);
                        if (index < 0 || value != ((IntIntHashMap)other).values[index]) {
                            return false;
                        }
                    }
                    // Moves the next slot's byte into the low position that group & 255 tests.
                    group = group >> 8;
                }
                // The scan stops after the sentinel word, and word n - 1, which holds only copied
                // bytes, is never read.
                if (bitCount != 8) break;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int[] k = this.keys;
        int[] v = this.values;
        long[] m = this.control;
        int n = m.length;
        int hash = 0;
        for (int i = 0; i < n - 1; i++) {
            long group = m[i];
            boolean hasFull = (-9187201950435737472L & ~group << 7 & group) != -9187201950435737472L;
            if (hasFull) {
                int bitCount = 8 - (~(i - n + 2) >>> 31);
                for (int j = 0; j < bitCount; j++) {
                    long bits = 255L;
                    boolean isFull = (group & bits) < 128;
                    if (isFull) {
                        int slot = (i << 3) + j;
                        int key = k[slot];
                        int value = v[slot];

                        // Adds key XOR value for each entry. Addition ignores slot order, so equal
                        // maps laid out differently hash alike, and {1=2, 3=4} gives 3 + 7 = 10.
                        hash += Integer.hashCode(key) ^ Integer.hashCode(value);
                    }
                    group = group >> 8;
                }

                if (bitCount != 8) break;
            }
        }

        return hash;
    }

    @Override
    public String toString() {
        if (this.size == 0) {
            return "{}";
        }

        StringBuilder s = new StringBuilder("{");
        int[] k = this.keys;
        int[] v = this.values;
        long[] m = this.control;
        // Here n is the last scanned word index, so i <= n covers the same words as the loops
        // above, and bitCount is 7 when i equals n.
        int n = m.length - 2; // maxIndex

        int result = 0;
        for (int i = 0; i <= n; i++) {
            long group = m[i];
            boolean hasFull = (-9187201950435737472L & ~group << 7 & group) != -9187201950435737472L;
            if (hasFull) {
                int bitCount = 8 - (~(i - n) >>> 31);
                for (int j = 0; j < bitCount; j++) {
                    long bits = 255L;
                    boolean isFull = (group & bits) < 128;
                    if (isFull) {
                        int slot = (i << 3) + j;
                        int key = k[slot];
                        int value = v[slot];

                        s.append(key);
                        s.append("=");
                        s.append(value);

                        result += 1;
                        // Counts printed entries so that a separator follows all but the last, as
                        // in {1=2, 3=4}, in slot order.
                        if (result < this.size) {
                            s.append(", ");
                        }
                    }
                    group = group >> 8;
                }

                if (bitCount != 8) break;
            }
        }

        s.append('}');
        return s.toString();
    }
}
