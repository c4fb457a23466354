/*
 * Resumption frame for EventCollector.process: invokeSuspend stores the result, sets the sign bit
 * of label and calls process again with this frame.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public final EventCollector owner;
    public StateEvent context;
    public Object result;
    public int label;

    public ResumeContinuation(EventCollector owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
