/*
 * A callback whose mode byte picks one of two behaviors over the same four fields: mode 0 records
 * the dependencies of a derived state calculation, and any other mode forwards a reported integer
 * to a progress target. The fields are cast to different types in each mode, so they must be
 * filled to match the mode.
 */
package unnamed;

public final class SnapshotWriteAction implements Callback {
    public final byte mode;
    public Object scope;
    public Object snapshot;
    public int index;
    public Object state;

    public SnapshotWriteAction(byte mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        switch (this.mode) {
            case 0:
                    LazyHolder derivedState = (LazyHolder)this.state;
                    IntHolder calculation = (IntHolder)this.scope;
                    ObjectIntTable newDependencies = (ObjectIntTable)this.snapshot;
                    int nextBit = this.index;
                    // A calculation that reads its own derived state fails; non-TrackedState
                    // values are ignored.
                    if (value == derivedState) {
                        Require.fail("A derived state calculation cannot read itself");
                        return null;
                    } else if (value instanceof TrackedState) {
                        // distance is the calculation's current value minus the index stored in
                        // this action.
                        int distance = calculation.value - nextBit;
                        int indexOf = newDependencies.indexOf(value);
                        // Keeps the smaller distance for a dependency, e.g. stored 3 and new 5
                        // keeps 3. An absent dependency stores the new distance.
                        newDependencies.set(Math.min(distance, indexOf >= 0 ? newDependencies.values[indexOf] : Integer.MAX_VALUE), value);
                    }
                    return UnitResult.INSTANCE;
            // Every mode other than 0 lands here; value must be an Integer, and it is reported
            // with the counter's current count and the stored index.
            default:
                    ProgressTarget target = (ProgressTarget)this.state;
                    CollectorScope collectorScope = (CollectorScope)this.scope;
                    Counter counter = (Counter)this.snapshot;
                    int index = this.index;
                    int i = ((Integer)value).intValue();
                    target.report(collectorScope, counter.count, index, i);
                    return UnitResult.INSTANCE;
        }
    }
}
