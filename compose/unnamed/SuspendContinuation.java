/*
 * A continuation for the owner's emit call that stores the resumed result and calls emit again
 * with itself.
 */
package unnamed;

public final class SuspendContinuation extends Continuation2 {

   public Object result;
   public int label;
   public final DispatchingCollector owner;

   public SuspendContinuation(DispatchingCollector owner, ContinuationHandle continuation) {
      super(continuation);
      this.owner = owner;
   }

   @Override
   public final Object continueWith(Object result) {
      this.result = result;
      // Sets the top bit of label and leaves the lower bits as they were.
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit(null, this);
   }
}
