/*
 * Reads a Number from source and returns it as a float. Mode 0 returns it unchanged, and any other
 * mode clamps negatives to zero.
 */
package unnamed;

public final class FloatValueSource implements Producer {
    public final byte mode;
    public ValueSource source;

    public FloatValueSource(byte mode) {
        this.mode = mode;
    }

    @Override public Object get() {
        switch (this.mode) {
            case 0:
                    return ((Number)this.source.getValue()).floatValue();
            default:
                {
                    float value = ((Number)this.source.getValue()).floatValue();
                    // For example, -3.5 becomes 0.0. NaN passes through, since NaN < 0 is false.
                    if (value < 0.0f) value = 0.0f;
                    return value;
                }
        }
    }
}
