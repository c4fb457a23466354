/*
 * Composes content from the captured fields each time it is invoked with a layout scope, a
 * composer and a changed-bits integer. Once those bits decide between running and skipping, it
 * adds three things to the scope's modifier: a margin, an items modifier tied to a remembered
 * ScrollCallback, and a labeled clickable tied to a remembered LabelLambda. It then hands that
 * chain and three composable slots to WidgetFactory.render.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class ContentLambda implements ThreeArgSuspendFunction {
    public String clickLabel;
    public ScrollStateHolder stateHolder;
    public ScrollableState scrollable;
    public boolean enabled;
    public ValidationResult validation;
    public String description;
    public ClickCallback clickCallback;

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        String clickLabel = this.clickLabel;
        ScrollStateHolder scrollStateHolder = stateHolder;
        ScrollableState scrollableState = scrollable;
        boolean enabled = this.enabled;
        ValidationResult validationResult = validation;
        String description = this.description;
        ClickCallback clickCallback = this.clickCallback;
        LayoutScope begin = (LayoutScope) scopeArg;
        Composer composer = (Composer) composerArg;
        int intValue = ((Integer) changedArg).intValue();
        begin.getClass();
        // Bits 2 and 4 (mask 6) carry whether the scope changed; when neither is set the composer
        // is asked, adding 4 if it reports a change and 2 if not.
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(begin) ? 4 : 2;
        }
        // The body runs unless the composer allows a skip; intValue 18 gives 18 & 19 == 18 and
        // passes false, while 19 or 2 passes true.
        if (composer.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
            Modifier m = WidgetFactory.applyMargin(Dimension.DEFAULT, begin.modifier);
            TransitionSpec transition = TransitionSpec.of(0);
            boolean changed = composer.changed(scrollStateHolder)
                    | composer.changed(scrollableState) | composer.changed(enabled)
                    | composer.changed(validationResult);
            Object rememberedValue = composer.rememberedValue();
            DimenResult empty = ComposerState.EMPTY;
            // The ScrollCallback is reused from the slot unless one of the four inputs changed or
            // the slot still holds the EMPTY sentinel.
            if (changed || rememberedValue == empty) {
                ScrollCallback callback = new ScrollCallback();
                callback.stateHolder = scrollStateHolder;
                callback.scrollable = scrollableState;
                callback.enabled = enabled;
                callback.flow = validationResult;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(callback);
                rememberedValue = callback;
            }
            Modifier items = ListUtils.items(m, false, clickLabel, transition, (Computable) rememberedValue, 9);
            boolean changed2 = composer.changed(description);
            Object rememberedValue2 = composer.rememberedValue();
            if (changed2 || rememberedValue2 == empty) {
                LabelLambda labelLambda = new LabelLambda((byte) 6);
                labelLambda.label = description;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(labelLambda);
                rememberedValue2 = labelLambda;
            }
            Modifier labeledClickable = ClickableUtil.labeled(items, false, (Callback2) rememberedValue2);
            // Unlike the two remembered objects above, this holder is built on every run and
            // handed to rememberComposable.
            ScrollStateRef scrollStateRef = new ScrollStateRef((byte) 3);
            scrollStateRef.callback = clickCallback;
            VarHandle.storeStoreFence();
            ComposableLambda rememberComposable = ComposableFactory.rememberComposable(
                    -1722726259, scrollStateRef, composer);
            // Both fixed composable slots are created on first use, kept in static Checks fields
            // and shared by every later call.
            ComposableLambda composableLambda = Checks.cachedLambdaV;
            if (composableLambda == null) {
                composableLambda = new ComposableLambda(699027500, false,
                        new ActionLambda((byte) 28));
                Checks.cachedLambdaV = composableLambda;
            }
            ComposableLambda composableLambda2 = Checks.cachedLambdaW;
            if (composableLambda2 == null) {
                composableLambda2 = new ComposableLambda(-1174186037, false,
                        new ActionLambda((byte) 27));
                Checks.cachedLambdaW = composableLambda2;
            }
            // Only bits 2, 4 and 8 of the changed value (mask 14) pass through, joined with a
            // fixed constant.
            WidgetFactory.render(begin, labeledClickable, null, null, null,
                    rememberComposable, composableLambda, composableLambda2,
                    composer, (intValue & 14) | 14352384, 28);
            return Unit.INSTANCE;
        }
        // When skipped, nothing is rebuilt and the composer moves past this group.
        composer.skipToGroupEnd();
        return Unit.INSTANCE;
    }
}
