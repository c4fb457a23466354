/*
 * Holds the latest state value and passes each changed value to the converter; equal values are
 * ignored.
 */
package unnamed;

public final class StateSlot extends AbstractSlot implements StateListener {

   public Callback2 converter;
   public StateValue current;

   @Override
   public final void setValue(StateValue value) {
      if (!Checks.areEqual(current, value)) {
         current = value;
         converter.convert(value);
      }
   }
}
