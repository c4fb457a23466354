/*
 * Resumption frame for SuspendCallee.call: invokeSuspend stores the result, sets the sign bit of
 * label and re-enters call with this frame.
 */
package unnamed;

public final class SuspendCallContinuation extends ContinuationBase {
    public final SuspendCallee owner;
    public Object result;
    public int label;

    public SuspendCallContinuation(SuspendCallee owner, Resumable continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return this.owner.call(null, this);
    }
}
