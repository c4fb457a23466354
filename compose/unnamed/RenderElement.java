/*
 * Creates and updates a RenderState node from its padding and brush specs. createState builds a
 * fresh node with reset caches, applyState only refreshes the two specs on an existing node, and
 * equals and hashCode compare just those two fields.
 */
package unnamed;

import java.lang.invoke.VarHandle;

final class RenderElement extends StateHolderBase {
   public Spec padding;
   public BrushSpec brush;

   @Override
   public final ElementState createState() {
      RenderState state = new RenderState();
      state.spec = this.padding;
      state.brush = this.brush;
      state.cachedSize = -9223372034707292160L;
      state.constraints = LayoutLimits.create(0, 0, 0, 0, 15);
      state.cachedValue = MutableStates.create(null);
      // The fence orders the field writes above before the node reference is handed out.
      VarHandle.storeStoreFence();
      return state;
   }

   @Override
   public final void applyState(ElementState node) {
      RenderState state = (RenderState) node;
      state.spec = this.padding;
      state.brush = this.brush;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof RenderElement) {
         RenderElement element = (RenderElement) other;
         if (Checks.areEqual(element.padding, this.padding) && Checks.areEqual(element.brush, this.brush)) {
            return true;
         }
      }

      return false;
   }

    @Override
    public final int hashCode() {
        return (this.brush.hashCode() + (this.padding.hashCode() * 31)) * 31;
    }

   public RenderElement() {}
}
