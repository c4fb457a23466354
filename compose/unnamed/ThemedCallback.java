/*
 * Holds a theme, an entry, an icon, a background, colors and three slot contents. On invoke it
 * renders them through ThemedContent.render with the given composer and re-encoded changed flags
 * of 1.
 */
package unnamed;

public final class ThemedCallback implements BiCallback {
    public ThemeValues theme;
    public EntityRegistryEntry contentEntry;
    public IconSpec contentIcon;
    public BackgroundColorSpec background;
    public DefaultColorSet colors;
    public SlotContent leadingSlot;
    public SlotContent mainSlot;
    public SlotContent trailingSlot;

    @Override
    public final Object invoke(Object composerValue, Object flagsValue) {
        UiComposer composer = (UiComposer) composerValue;
        ThemedContent.render(theme, contentEntry, contentIcon, background, colors, leadingSlot, mainSlot, trailingSlot,
                composer, ComposeHelpers.updateChangedFlags(1));
        return UnitValue.INSTANCE;
    }
}
