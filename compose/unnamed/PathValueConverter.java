/*
 * Converts a value between a float pair and packed, quad or boxed forms, with the direction chosen
 * by the kind byte fixed at construction; each case casts its input to the one type it expects.
 */
package unnamed;

public final class PathValueConverter implements Callback2 {

   public final byte kind;

   public PathValueConverter(byte kind) {
      this.kind = kind;
   }

   @Override
   public final Object convert(Object value) {
      switch (kind) {
         case 0 -> {
            FloatPair it = (FloatPair) value;
            // x goes in the high 32 bits and y's raw bits in the low 32; masking y with
            // 0xFFFFFFFFL keeps its sign extension from overwriting x.
            return PackedVector.of(Float.floatToRawIntBits(it.y) & 0xFFFFFFFFL | (long) Float.floatToRawIntBits(it.x) << 32);
         }
         case 1 -> {
            PackedFloatPair it = (PackedFloatPair) value;
            // Reverses the kind 0 and 2 layout: the high word is x and the low word is y.
            return new FloatPair(Float.intBitsToFloat((int) (it.packed >> 32)), Float.intBitsToFloat((int) (it.packed & 0xFFFFFFFFL)));
         }
         case 2 -> {
            FloatPair it = (FloatPair) value;
            return PackedFloatPair.of(Float.floatToRawIntBits(it.y) & 0xFFFFFFFFL | (long) Float.floatToRawIntBits(it.x) << 32);
         }
         case 3 -> {
            PackedIntPair it = (PackedIntPair) value;
            // Both halves are read back as signed ints, so only whole-number coordinates come out.
            return new FloatPair((int)(it.packed >> 32), (int)(it.packed & 0xFFFFFFFFL));
         }
         case 4 -> {
            FloatPair it = (FloatPair) value;
            // Coordinates are rounded before packing, e.g. x=2.6, y=-1.4 gives a high word of 3
            // and a low word of -1.
            return PackedIntPair.of(Math.round(it.y) & 0xFFFFFFFFL | (long) Math.round(it.x) << 32);
         }
         case 5 -> {
            PackedUnsignedPair it = (PackedUnsignedPair) value;
            return new FloatPair((int)(it.packed >> 32), (int)(it.packed & 0xFFFFFFFFL));
         }
         case 6 -> {
            FloatPair it = (FloatPair) value;
            // negative coordinates are clamped to zero
            int x = Math.round(it.x);
            int clampedX = x < 0 ? 0 : x;
            int y = Math.round(it.y);
            // y is clamped like x, e.g. -3.2 rounds to -3 and is stored as 0.
            return PackedUnsignedPair.of((long) clampedX << 32 | 0xFFFFFFFFL & (y >= 0 ? y : 0));
         }
         case 7 -> {
            TimelineValue it = (TimelineValue) value;
            return new Quad(it.first, it.second, it.third, it.fourth);
         }
         case 8 -> {
            Quad it = (Quad) value;
            return new TimelineValue(it.first, it.second, it.third, it.fourth);
         }
         case 9 -> {
            // Unwraps the boxed value and returns it without converting it.
            return ((ValueBox) value).value;
         }
         default -> {
            // The value is returned unchanged once the cast to Reference succeeds.
            Reference it = (Reference) value;
            return it;
         }
      }
   }
}
