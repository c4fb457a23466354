/*
 * Holds state for FrameRunner.run. On resume it stores the result, sets label's sign bit and
 * re-enters run with itself.
 */
package unnamed;

public final class CoroutineFrame extends SuspendFrame {
    public Holder owner;
    public Object result;
    public int label;

    public CoroutineFrame(ParentFrame completion) {
        super(completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FrameRunner.run(null, null, this);
    }
}
