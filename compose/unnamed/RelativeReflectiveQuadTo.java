/*
 * A path command that holds a relative offset (dx, dy); equality, hashing and text form are all
 * based on both fields.
 */
package unnamed;

public final class RelativeReflectiveQuadTo extends PathCommand {

   public float dx;
   public float dy;

   @Override
   public final boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof RelativeReflectiveQuadTo)) return false;
      RelativeReflectiveQuadTo that = (RelativeReflectiveQuadTo)other;
      // Float.compare, unlike ==, treats NaN as equal to itself and 0.0 as different from -0.0,
      // which keeps equals consistent with Float.hashCode.
      if (Float.compare(this.dx, that.dx) != 0) return false;
      return Float.compare(this.dy, that.dy) == 0;
   }

   @Override
   public final int hashCode() {
      int result = Float.hashCode(this.dx);
      return result * 31 + Float.hashCode(this.dy);
   }

   @Override
   public final String toString() {
      return "RelativeReflectiveQuadTo(dx=" + this.dx + ", dy=" + this.dy + ")";
   }

   public RelativeReflectiveQuadTo(int i) {
      super(i);
   }
}
