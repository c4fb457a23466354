/*
 * Holds shared rounded-corner Shape constants named by their radius, plus a zero-size CornerSize,
 * all built once when the class is initialized.
 */
package unnamed;

public abstract class ShapeTokens {
    /**
     * These three are set in their declarations, which run before the static block because
     * initializers run in textual order.
     */
    public static final Shape Rounded48 = Shapes.roundedCorner(48.0F);
    public static final Shape Rounded28 = Shapes.roundedCorner(28.0F);
    public static final Shape Rounded32 = Shapes.roundedCorner(32.0F);
    public static final Shape Rounded4;
    public static final Shape Rounded16;
    public static final Shape Rounded20;
    public static final Shape Rounded12;
    public static final Shape Rounded8;
    public static final CornerSize ChipFlat;

    static {
        // The remaining final fields each get their single assignment in this block.
        Shapes.roundedCorners(28.0F, 28.0F, 0.0F, 0.0F);
        Rounded4 = Shapes.roundedCorner(4.0F);
        Shapes.roundedCorners(4.0F, 4.0F, 0.0F, 0.0F);
        Rounded16 = Shapes.roundedCorner(16.0F);
        Shapes.roundedCorners(0.0F, 16.0F, 16.0F, 0.0F);
        Rounded20 = Shapes.roundedCorner(20.0F);
        Shapes.roundedCorners(16.0F, 0.0F, 0.0F, 16.0F);
        Shapes.roundedCorners(16.0F, 16.0F, 0.0F, 0.0F);
        Rounded12 = Shapes.roundedCorner(12.0F);
        Rounded8 = Shapes.roundedCorner(8.0F);
        CornerSizes.fixed(48.0F);
        CornerSizes.fixed(28.0F);
        CornerSizes.fixed(32.0F);
        CornerSizes.fixed(4.0F);
        CornerSizes.fixed(16.0F);
        CornerSizes.fixed(20.0F);
        CornerSizes.fixed(12.0F);
        // ChipFlat is a fixed corner size of 0, which gives square corners.
        ChipFlat = CornerSizes.fixed(0.0F);
        CornerSizes.fixed(8.0F);
    }
}
