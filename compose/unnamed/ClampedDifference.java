/*
 * Computes one Extent as another Extent minus a third, clamped so it never goes below zero, for
 * each of the four measurements the interface requires. Each method asks lowerBound and subtrahend
 * for the same measurement with the same arguments and subtracts one from the other.
 */
package unnamed;

public final class ClampedDifference implements Extent {
    public Extent lowerBound;
    public Extent subtrahend;

    @Override
    public int lengthFrom(UnitScale r) {
        int value = this.lowerBound.lengthFrom(r);
        int subtracted = this.subtrahend.lengthFrom(r);
        int difference = value - subtracted;
        if (difference < 0) {
            difference = 0;
        }
        return difference;
    }

    @Override
    public int lengthTo(UnitScale r) {
        int value = this.lowerBound.lengthTo(r);
        int subtracted = this.subtrahend.lengthTo(r);
        int difference = value - subtracted;
        if (difference < 0) {
            difference = 0;
        }
        return difference;
    }

    @Override
    public int costFrom(UnitScale r, FlowDirection direction) {
        int value = this.lowerBound.costFrom(r, direction);
        int subtracted = this.subtrahend.costFrom(r, direction);
        int difference = value - subtracted;
        if (difference < 0) {
            difference = 0;
        }
        return difference;
    }

    @Override
    public int costTo(UnitScale r, FlowDirection direction) {
        int value = this.lowerBound.costTo(r, direction);
        int subtracted = this.subtrahend.costTo(r, direction);
        int difference = value - subtracted;
        if (difference < 0) {
            difference = 0;
        }
        return difference;
    }

    @Override
    public boolean equals(java.lang.Object that) {
        boolean equal = true;
        if (this == that) {
        } else {
            if ((that instanceof ClampedDifference) && ((ClampedDifference) that).lowerBound.equals(this.lowerBound)
                    && Checks.areEqual(((ClampedDifference) that).subtrahend, this.subtrahend)) {
            } else {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as lowerBound * 31 + subtrahend, so swapping the fields
        // usually changes the hash.
        return this.lowerBound.hashCode() * 31 + this.subtrahend.hashCode();
    }

    @Override
    public java.lang.String toString() {
        return "(" + this.lowerBound + " - " + this.subtrahend + ")";
    }
}
