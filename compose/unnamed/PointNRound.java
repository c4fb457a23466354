/*
 * Immutable pair of a long point and a Rounding, with value equality, hashing and a readable
 * string.
 */
package unnamed;

public final class PointNRound {
    public final long point;
    public final Rounding round;

    public PointNRound(long point, Rounding round) {
        this.point = point;
        this.round = round;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PointNRound)) {
            return false;
        }
        PointNRound that = (PointNRound) o;
        // The point is compared with Duration.areEqual and the rounding with Checks.areEqual; the
        // hash combines both with the 31 multiplier.
        if (Duration.areEqual(this.point, that.point)) {
            return Checks.areEqual(this.round, that.round);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (Long.hashCode(this.point) * 31) + this.round.hashCode();
    }

    @Override
    public final String toString() {
        return "PointNRound(o=" + Duration.format(this.point) + ", r=" + this.round + ")";
    }
}
