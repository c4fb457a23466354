/*
 * For kinds 0, 1, 3 and 4, writes the argument into state. For kind 2, casts the argument to Float
 * and passes it to the callback stored in state. For any other kind, stores a Duration built from
 * the argument.
 */
package unnamed;

/** One-argument callbacks that store their argument in a state holder or forward it. */
public final class StateSetter implements Callback2 {

    public MutableValueHolder state;
    public final byte kind;

    public StateSetter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object newValue) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        MutableValueHolder state = this.state;
        switch (kind) {
            case 0: state.setValue((Context2) newValue); return unit;
            case 1: state.setValue((Context2) newValue); return unit;
            case 2: {Float newValue2 = (Float) newValue; ((Callback2) state.getValue()).invoke(newValue2); return unit;}
            case 3: state.setValue((Context2) newValue); return unit;
            case 4: state.setValue((Context2) newValue); return unit;
            // Maps the Context2 argument with 0L and wraps the result through Duration.of before
            // storing it.
            default: state.setValue(Duration.of(((Context2) newValue).map(0L))); return unit;
        }
    }
}
