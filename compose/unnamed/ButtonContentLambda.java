/*
 * Builds a button each time compose runs. When the composer agrees to render, it prepares a 280 by
 * 56 modifier, picks a color from contentColors by enabled, and wraps an inner CompositionLambda
 * as a composable block. It then passes all of these to ButtonLayout.layout, carried in a
 * ButtonContent. Every input comes from the public fields, so they have to be set before compose
 * is called. When rendering is skipped, the composer skips to the end of the group and nothing is
 * built.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class ButtonContentLambda implements CoroutineMarker {
    public FlowState density;
    public RippleHandle ripple;
    public ThemeSource theme;
    public UiModifier modifier;
    public SemanticsHandle semantics;
    public TransitionHandle transition;
    public DirectionHandle layoutDirection;
    public ThreeArgSuspendFunction buttonColors;
    public InteractionTracker interactionSource;
    public Elevation elevation;
    public ButtonShape buttonShape;
    public ContentPadding contentPadding;
    public CoroutineMarker leadingContent;
    public CoroutineMarker trailingContent;
    public TextStyling textStyle;
    public Border border;
    public ContentColors contentColors;
    public boolean pressed;
    public boolean enabled;
    public boolean selected;

    @Override
    public Object compose(Object composerArg, Object flagsArg) {
        ComposeContext composer = (ComposeContext) composerArg;
        int flags = (Integer) flagsArg;
        // Passes on bit 0 of flags and whether the low two bits differ from 2. For example, flags
        // 2 gives (0, false) and flags 3 gives (1, true).
        if (composer.shouldRender(flags & 1, (flags & 3) != 2)) {
            composer.startGroup(-2119398202);
            composer.endGroup(false);
            UiModifier modifier = this.modifier.chain(ModifierDefaults.EMPTY);
            String exitLabel = StringResources.stringResource(R.string.button_exit_label, composer);
            // The content description from the string resource is attached only when enabled, so a
            // disabled button gets no semantics entry here.
            if (this.enabled) {
                SemanticsConfig semanticsConfig = new SemanticsConfig((byte) 7);
                semanticsConfig.contentDescription = exitLabel;
                // Keeps the field stores above from being reordered past the stores that hand the
                // config on. The later fences do the same for compositionLambda and buttonContent.
                VarHandle.storeStoreFence();
                modifier = SemanticsModifiers.semantics(modifier, false, semanticsConfig);
            }
            UiModifier modifier2 = SizeModifiers.size(modifier, 280.0f, 56.0f);
            // The color is read from contentColors.enabled or contentColors.disabled on each run,
            // so a change to enabled shows on the next compose.
            ColorState color = new ColorState(this.enabled ? this.contentColors.enabled : this.contentColors.disabled);
            CompositionLambda compositionLambda = new CompositionLambda((byte) 1);
            compositionLambda.pressed = this.pressed;
            compositionLambda.enabled = this.enabled;
            compositionLambda.border = this.border;
            compositionLambda.contentColors = this.contentColors;
            compositionLambda.theme = this.theme;
            VarHandle.storeStoreFence();
            ComposableBlock composableLambda2 = ComposableLambdas.composableLambda(-2009308227, compositionLambda, composer);
            ButtonContent buttonContent = new ButtonContent();
            buttonContent.elevation = this.elevation;
            buttonContent.contentPadding = this.contentPadding;
            buttonContent.buttonShape = this.buttonShape;
            buttonContent.interactionSource = this.interactionSource;
            buttonContent.buttonColors = this.buttonColors;
            buttonContent.leadingContent = this.leadingContent;
            buttonContent.trailingContent = this.trailingContent;
            buttonContent.pressed = this.pressed;
            buttonContent.enabled = this.enabled;
            buttonContent.border = this.border;
            buttonContent.textStyle = this.textStyle;
            buttonContent.contentColors = this.contentColors;
            // The inner block built above becomes the content that ButtonContent carries into the
            // layout call.
            buttonContent.content = composableLambda2;
            VarHandle.storeStoreFence();
            ButtonLayout.layout(this.contentPadding, modifier2, this.pressed, this.enabled, this.ripple, this.density, this.layoutDirection, this.semantics, this.interactionSource, this.border, color, this.elevation, buttonContent, this.transition, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }
}
