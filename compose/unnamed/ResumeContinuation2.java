/*
 * Records the value it was resumed with, then re-enters owner.execute with itself.
 */
package unnamed;

public final class ResumeContinuation2 extends Continuation2 {

    public Object result;
    public int label;
    public final SuspendingTask owner;

    public ResumeContinuation2(SuspendingTask owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE turns on only the top bit, so label 1 becomes 0x80000001 and
        // the lower bits are kept.
        this.label |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
