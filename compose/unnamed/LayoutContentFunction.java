/*
 * Builds one composable screen body from the values stored in its fields. When the composer
 * decides to run, it makes a modifier chain: an input callback, optional pointer and click
 * behaviour when `provider` is set, a remembered state reader and state updater, an offset,
 * interaction tracking and content padding. It then wraps five slot lambdas and passes them with
 * the chain to `ScaffoldLayout.render`. When the composer skips, it jumps to the group end
 * instead. Either way it returns `Unit.INSTANCE`.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class LayoutContentFunction implements CoroutineMarker {
    public Modifier modifier;
    public Callback2 fontFamily;
    public boolean enabled;
    public Computable provider;
    public StateValue state;
    public AnimationConfig animationSpec;
    public InteractionTracker textStyle;
    public DensitySpec density;
    public PaddingSpec contentPadding;
    public ColorSet colors;
    public StateValue offset;
    public ShapeSpec shape;
    public CoroutineMarker header;
    public StateValue tint;
    public CoroutineMarker footer;
    public StateValue border;
    public StateValue elevation;
    public CoroutineMarker leading;
    public StateValue trailing;
    public LambdaContent content;
    public AlignmentSpec alignment;

    @Override
    public final Object invoke(Object composerValue, Object flagsValue) {
        Modifier modifier = this.modifier;
        Callback2 fontFamily = this.fontFamily;
        Computable provider = this.provider;
        StateValue state = this.state;
        AnimationConfig animationSpec = this.animationSpec;
        InteractionTracker textStyle = this.textStyle;
        DensitySpec density = this.density;
        boolean enabled = this.enabled;
        PaddingSpec contentPadding = this.contentPadding;
        ColorSet colors = this.colors;
        StateValue offset = this.offset;
        ShapeSpec shape = this.shape;
        CoroutineMarker header = this.header;
        StateValue tint = this.tint;
        CoroutineMarker footer = this.footer;
        StateValue border = this.border;
        StateValue elevation = this.elevation;
        CoroutineMarker leading = this.leading;
        StateValue trailing = this.trailing;
        LambdaContent content = this.content;
        AlignmentSpec alignment = this.alignment;
        UiComposer composer = (UiComposer) composerValue;
        int changed = (Integer) flagsValue;
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            Modifier base = InputModifiers.withCallback(modifier, true, fontFamily);
            Modifier empty = ModifierRoot.EMPTY;
            Modifier extra;
            // The same `provider != null` test decides below whether a click handler joins the
            // chain, so both additions appear or neither does.
            if (provider != null) {
                extra = PointerModifiers.ELEMENT;
            } else {
                extra = empty;
            }
            Modifier combined = base.then(extra);
            boolean stateChanged = composer.changed(state);
            Object remembered = composer.rememberedValue();
            EmptyMarker emptySlot = ComposeSlots.EMPTY;
            // The reader is rebuilt only when `state` changed or the slot still holds
            // `ComposeSlots.EMPTY`, as on first composition. Otherwise the stored instance is
            // reused and keeps its identity across passes.
            if (stateChanged || remembered == emptySlot) {
                StateReader reader = new StateReader((byte) 1);
                remembered = reader;
                reader.source = state;
                // The fence keeps the write of `reader.source` from being reordered after the
                // stores that publish the object into the composer.
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(remembered);
            }
            NodeCallback stateReader = (NodeCallback) remembered;
            ModifierAction action = new ModifierAction((byte) 2);
            action.callback = stateReader;
            VarHandle.storeStoreFence();
            Modifier withAction = Checks.attach(combined, action);
            // The non-short-circuit `|` makes every one of the three `changed` calls run on every
            // pass. `state` is compared here again, apart from the check above.
            boolean inputsChanged = composer.changed(animationSpec) | composer.changed(state) | composer.changed(textStyle);
            Object remembered2 = composer.rememberedValue();
            if (inputsChanged || remembered2 == emptySlot) {
                StateUpdater updater = new StateUpdater((byte) 14);
                remembered2 = updater;
                updater.firstArg = animationSpec;
                updater.secondArg = textStyle;
                updater.thirdArg = state;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(remembered2);
            }
            // Order of the chain, innermost first: layout callback with the remembered updater,
            // then offset using the current `offset` value (which must hold a `Randoms`), then
            // interaction tracking, then the click handler or empty, and finally padding around
            // the whole chain.
            Modifier combinedModifier = ListUtils.applyPadding(InteractionModifiers.trackInteractions(ComposeSupport.applyOffset(LayoutModifiers.withLayoutCallback(withAction, (Callback2) remembered2), ((Randoms) offset.getValue()).value, textStyle), textStyle)
                    .then(provider != null ? ListUtils.withClickHandler(empty, density, Indications.create(textStyle, 247), enabled, provider) : empty), contentPadding);
            float startPadding = contentPadding.startPadding();
            // Sum of end and start padding. For example, start 16 and end 8 give 24.
            float horizontalPadding = contentPadding.endPadding() + startPadding + 0.0f;
            // The start and end slots both capture `contentPadding` and `shape`. They differ only
            // in their kind byte and their last two values: header and tint here, footer and
            // border below.
            SlotContent startContent = new SlotContent((byte) 0);
            startContent.firstArg = contentPadding;
            startContent.secondArg = shape;
            startContent.thirdArg = header;
            startContent.fourthArg = tint;
            VarHandle.storeStoreFence();
            // Each slot is wrapped with its own fixed integer key, together with the captured
            // object and the composer.
            LambdaContent startContentFunc = ComposeSupport.composableLambda(-1109808834, startContent, composer);
            SlotContent endContent = new SlotContent((byte) 1);
            endContent.firstArg = contentPadding;
            endContent.secondArg = shape;
            endContent.thirdArg = footer;
            endContent.fourthArg = border;
            VarHandle.storeStoreFence();
            LambdaContent endContentFunc = ComposeSupport.composableLambda(-1884904385, endContent, composer);
            ContentLambda leadingContent = new ContentLambda((byte) 15);
            leadingContent.firstArg = elevation;
            VarHandle.storeStoreFence();
            LambdaContent leadingContentFunc = ComposeSupport.composableLambda(1634967360, leadingContent, composer);
            PairContentLambda trailingContent = new PairContentLambda((byte) 16);
            trailingContent.firstArg = leading;
            trailingContent.secondArg = trailing;
            VarHandle.storeStoreFence();
            LambdaContent trailingContentFunc = ComposeSupport.composableLambda(859871809, trailingContent, composer);
            PairContentLambda centerContent = new PairContentLambda((byte) 17);
            centerContent.firstArg = content;
            centerContent.secondArg = alignment;
            VarHandle.storeStoreFence();
            // Slots are passed in order: start, end, leading, trailing, center. The final integer
            // is passed through unchanged.
            ScaffoldLayout.render(combinedModifier, colors, horizontalPadding, startContentFunc, endContentFunc, leadingContentFunc, trailingContentFunc, ComposeSupport.composableLambda(84776258, centerContent, composer), composer, 14380032);
        } else {
            // Skipping leaves the previously emitted content in place without rebuilding any
            // modifier or lambda.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
