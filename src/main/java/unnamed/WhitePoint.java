/*
 * Holds a chromaticity pair, expands it to an XYZ triple, and compares or hashes instances by both
 * floats.
 */
package unnamed;

/** Reference white expressed as CIE xy chromaticity coordinates. */
public final class WhitePoint {

    public final float x;
    public final float y;

    public WhitePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Chromaticity expanded to XYZ under the unit-luminance convention ({@code Y = 1}). */
    public final float[] toXyz() {
        float x = this.x;
        float y = this.y;
        // Example: x = 0.25 and y = 0.5 give [0.5, 1.0, 0.5]; a y of 0 yields infinite or NaN
        // entries rather than an exception.
        return new float[]{x / y, 1.0f, (1.0f - x - y) / y};
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WhitePoint)) {
            return false;
        } else {
            WhitePoint whitePoint = (WhitePoint) other;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, the same
            // way Float.hashCode does, so equal points always hash alike.
            if (Float.compare(x, whitePoint.x) != 0) {
                return false;
            } else {
                return Float.compare(y, whitePoint.y) == 0;
            }
        }
    }

    public final int hashCode() {
        int result = Float.hashCode(x);
        return Float.hashCode(y) + result * 31;
    }

    public final String toString() {
        return "WhitePoint(x=" + x + ", y=" + y + ")";
    }
}
