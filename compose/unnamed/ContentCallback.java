/*
 * Stores the arguments of one ContentLayouts.render call in public fields. Invoking it with a
 * composer replays that call, so the content can be rendered again later with the same alignment,
 * spacing, padding, state and flags.
 */
package unnamed;

public final class ContentCallback implements BiCallback {
    public UiModifier modifier;
    public ContentState state;
    public ColorSet colorSet;
    public ContentArrangement arrangement;
    public boolean enabled;
    public ContentAlignment alignment;
    public ContentPadding padding;
    public ContentSpacing spacing;
    public ContentBehavior behavior;
    public Callback callback;
    public int changed;
    public int changedHigh;

    @Override
    public final Object invoke(Object composerValue, Object flagsValue) {
        UiComposer composer = (UiComposer) composerValue;
        // Bit 0 is set on the low flag word before it is re-encoded, while the high word is
        // re-encoded as stored.
        ContentLayouts.render(ComposeHelpers.updateChangedFlags(changed | 1), ComposeHelpers.updateChangedFlags(changedHigh),
                alignment, spacing, padding, arrangement, callback, composer, behavior, state, modifier, colorSet, enabled);
        return UnitValue.INSTANCE;
    }
}
