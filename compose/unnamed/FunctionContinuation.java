/*
 * Holds a suspended call's state for its owner. On resume it stores the result, sets resumeState's
 * sign bit and calls owner.invoke with 0L, null and itself.
 */
package unnamed;

public final class FunctionContinuation extends SuspendFrame {
    public Scheduler scope;
    public Object result;
    public int resumeState;
    public final SessionInput owner;

    public FunctionContinuation(SessionInput owner, Completion completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return owner.invoke(0L, null, this);
    }
}
