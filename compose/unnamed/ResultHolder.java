package unnamed;

/**
 * Holds the state of a suspended awaitResult call so that it can continue from where it stopped.
 */
public final class ResultHolder extends Continuation2 {
    public float offsetX;
    public float offsetY;
    public ValueProvider config;
    public TrackedState state;
    public Object result;
    public int flags;

    public ResultHolder(Continuation continuation) {
        super(continuation);
    }

    // Stores the resumed value, flags the continuation as resumed and re-enters the suspended call.
    @Override
    public final Object applyValue(Object result) {
        this.result = result;
        // Integer.MIN_VALUE sets only the top bit, so any lower flag bits stay as they were.
        this.flags |= Integer.MIN_VALUE;
        return Prefs.awaitResult(null, 0.0f, 0.0f, null, null, null, this);
    }
}
