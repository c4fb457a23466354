/*
 * Holds the arguments for one ContentLayout.draw call and replays them when run is invoked. It
 * casts the composer argument to ComposerHandle, ignores the second argument and returns
 * UnitValue.INSTANCE.
 */
package unnamed;

public final class DispatchTask2 implements Callback2 {
    public ScreenState state;
    public Decoration decoration;
    public Callback2 firstSlot;
    public Callback2 secondSlot;
    public Callback2 thirdSlot;
    public Styling styling;
    /**
     * The five color values are passed to draw in the order they are declared.
     */
    public long firstColor;
    public long secondColor;
    public long thirdColor;
    public long fourthColor;
    public long fifthColor;

    @Override
    public final Object run(Object composer, Object changed) {
        ContentLayout.draw(this.state, this.decoration, this.firstSlot, this.secondSlot, this.thirdSlot, this.styling,
                this.firstColor, this.secondColor, this.thirdColor, this.fourthColor, this.fifthColor,
                (ComposerHandle) composer, Helpers.changedFlags(7));
        return UnitValue.INSTANCE;
    }
}
