/*
 * Holds a suspended call's state for its owner. On resume it stores the result, sets label's sign
 * bit and calls owner.step with false and itself.
 */
package unnamed;

public final class StatefulContinuation extends SuspendFrame {
    public Object result;
    public int label;
    public final StateMachine owner;

    public StatefulContinuation(StateMachine owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.step(false, this);
    }
}
