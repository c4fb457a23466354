/*
 * Stores the inputs of one SlotLayout.render call in public fields so that a composer can later
 * call invoke and redraw that slot with the same painter, modifiers, content, arrangement and
 * size.
 */
package unnamed;

/**
 * Replays slotLayout.render with the captured arguments.
 */
public final class ChildContentFunction implements CoroutineMarker {
    public SlotLayout scope;
    public PainterSource painter;
    public Modifier background;
    public BrushSpec brush;
    public CoroutineMarker content;
    public ThreeArgSuspendFunction arrangement;
    public float width;
    public float height;
    /**
     * Changed-bit mask taken at capture time; invoke passes an adjusted copy to render and leaves
     * this field as stored.
     */
    public int changedFlags;

    @Override
    public final Object invoke(Object composerValue, Object flagsValue) {
        SlotLayout slotLayout = this.scope;
        PainterSource painterSource = this.painter;
        Modifier modifier = this.background;
        BrushSpec brushSpec = this.brush;
        CoroutineMarker coroutineMarker = this.content;
        ThreeArgSuspendFunction threeArgSuspendFunction = this.arrangement;
        float width = this.width;
        float height = this.height;
        int flags = this.changedFlags;
        // A composer argument of another type throws ClassCastException here, before render runs.
        UiComposer composer = (UiComposer) composerValue;
        ((Integer) flagsValue).getClass();
        // Bit 0 is forced on before updateChangedFlags. The incoming integer is only cast, never
        // read.
        slotLayout.render(painterSource, modifier, brushSpec, coroutineMarker, threeArgSuspendFunction, width, height, composer, RuntimeUtil.updateChangedFlags(flags | 1));
        return Unit.INSTANCE;
    }
}
