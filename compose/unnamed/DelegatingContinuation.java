/*
 * Holds a suspended call's state for its owner. On resume it stores the result, sets label's sign
 * bit and calls owner.resume with itself as the continuation.
 */
package unnamed;

public final class DelegatingContinuation extends SuspendFrame {
    public ScopeHandle scope;
    public Object result;
    public int label;
    public final DelegateOwner owner;

    public DelegatingContinuation(DelegateOwner owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.resume(null, this);
    }
}
