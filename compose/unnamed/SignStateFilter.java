/*
 * Passes a float through the shared state's source function and records whether the result is
 * positive or negative in two mutable holders.
 */
package unnamed;

public final class SignStateFilter implements FloatTransform {
    public SignState state;

    @Override
    public float filter(float value) {
        float result;
        SignState signState = this.state;
        // NaN yields 0 and leaves both sign flags unchanged.
        if (Float.isNaN(value)) {
            result = 0.0f;
        } else {
            float vel = ((Number)signState.source.apply(Float.valueOf(value))).floatValue();
            signState.positive.setValue(vel > 0.0f);
            signState.negative.setValue(vel < 0.0f);
            result = vel;
        }
        return result;
    }
}
