package unnamed;

public final class SignStateFilter implements FloatTransform {
    public SignState state;

    @Override
    public float filter(float value) {
        float value2;
        SignState signState = this.state;
        if (Float.isNaN(value)) {
            value2 = 0.0f;
        } else {
            float vel = ((Number)signState.source.apply(Float.valueOf(value))).floatValue();
            float progress = vel;
            signState.positive.setValue(progress > 0.0f);
            signState.negative.setValue(progress < 0.0f);
            value2 = vel;
        }
        return value2;
    }
}
