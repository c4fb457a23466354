/*
 * Renders a surface in layers. renderSurface resolves defaulted arguments and the content color,
 * then calls renderLayout. renderLayout remembers an interaction session, animates elevation from
 * the latest interaction when a surface state is given, and draws through SurfaceLayout.
 * renderContainer provides content color and type style to a body lambda. Each function records
 * which arguments changed in packed flag words, skips its body when none did, and registers a
 * restart lambda holding its arguments so the composer can rerun it alone.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public abstract class SurfaceRenderer {

    /**
     * A style whose low, mid and high values all equal SizeConstants.DEFAULT_SIZE; renderSurface
     * substitutes it whenever it computes defaults.
     */
    public static final StyleSpec defaultStyle;

    static {
        float dMin = SizeConstants.DEFAULT_SIZE;
        float dMax = SizeConstants.DEFAULT_SIZE;
        StyleSpec s = new StyleSpec();
        s.low = dMin;
        s.high = dMax;
        float c = 0.0f;
        // With c at zero this is the mean of two equal values, so mid equals DEFAULT_SIZE; a size
        // of 4 gives (4 + 4 + 0) / 2 + 0 = 4.
        s.mid = ((dMin + dMax + c) / 2.0f) + c;
        // The fence orders the writes to low, mid and high before the object is published through
        // the static field.
        VarHandle.storeStoreFence();
        defaultStyle = s;
    }

    public static final void renderSurface(
            SurfaceContent content,
            ContentBlock contentBlock,
            UiModifier modifier,
            boolean enabled,
            BiCallback onEnabledChange,
            FlowSpec flow,
            SurfaceColors colors,
            SurfaceState surfaceState,
            ShapeSpec shape,
            StyleBase style,
            ColorSet colorSet,
            UiComposer composer,
            int changed) {
        // Opens a group that the composer can restart on its own; endRestartGroup below closes it,
        // and the groups opened in between must be balanced.
        composer.startRestartGroup(-696418916);
        // Each compared argument owns a three-bit slot above bit 0, where 4 shifted into the slot
        // means changed and 2 means unchanged. Content sets 4 or 2 in the lowest slot, and enabled
        // sets 2048 or 1024. The constant terms preset bits for arguments that are not compared
        // here.
        int dirty = changed | (composer.changedInstance(content) ? 4 : 2) | (composer.changedBoolean(enabled) ? 2048 : 1024)
                | 0xb0000 | (composer.changed(colors) ? 8388608 : 4194304) | 0x2000000
                | (composer.changed(shape) ? 536870912 : 268435456);
        FlowSpec flowValue;
        SurfaceState stateValue;
        StyleBase styleValue;
        ColorSet colorSetValue;
        // The body runs when bit 0 forces it or when a slot departs from the all-unchanged
        // pattern. For example, a new content instance puts 4 instead of 2 in slot 0, so the
        // masked word no longer equals 306783378 and the body executes.
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composer.startDefaults();
            int defaultsDirty;
            // When the caller marks defaults as applied and the composer has not invalidated them,
            // the defaults group is skipped and the passed flow, state, style and color set are
            // used as given.
            if ((changed & 1) != 0 && !composer.defaultsInvalid()) {
                composer.skipToGroupEnd();
                defaultsDirty = dirty & 0xf1c7ffff;
                flowValue = flow;
                stateValue = surfaceState;
                styleValue = style;
                colorSetValue = colorSet;
            } else {
                // This branch replaces all four passed values with defaults: a new flow spec, a
                // new surface state, the default color set and defaultStyle.
                flowValue = FlowSpecs.create(14, composer);
                stateValue = new SurfaceState();
                VarHandle.storeStoreFence();
                defaultsDirty = dirty & 0xf1c7ffff;
                DefaultColorSet defaultColors = ColorDefaults.DEFAULT;
                StyleSpec defaultSpec = SurfaceRenderer.defaultStyle;
                colorSetValue = defaultColors;
                styleValue = defaultSpec;
            }
            composer.endDefaults();
            TypeStyle typeStyle = TypeStyles.resolve(9, composer);
            // The content color follows enabled; renderLayout chooses the container color the same
            // way.
            long contentColor = enabled ? colors.contentColor : colors.disabledContentColor;
            // The packed words move this function's slot bits into the positions renderLayout
            // reads for the same parameters, plus constant bits for the others.
            renderLayout(modifier, content, enabled, contentBlock, typeStyle, contentColor, onEnabledChange, flowValue, colors,
                    stateValue, shape, styleValue, colorSetValue, composer,
                    defaultsDirty << 6 & 0x70000000
                            | (defaultsDirty << 3 & 0x70 | 6 | defaultsDirty >> 3 & 0x380 | 0xd80c00),
                    defaultsDirty >> 24 & 0x70 | 0x36180);
        } else {
            // Nothing changed, so the composer keeps the previous output, and the passed arguments
            // go into the restart lambda as given.
            composer.skipToGroupEnd();
            flowValue = flow;
            stateValue = surfaceState;
            styleValue = style;
            colorSetValue = colorSet;
        }
        RestartScope scope = composer.endRestartGroup();
        // A restart lambda is built only when the composer returns a scope. It captures the
        // resolved values, so a restart reuses computed defaults rather than the original
        // arguments.
        if (scope != null) {
            SurfaceRestartLambda restarter = new SurfaceRestartLambda((byte) 1);
            restarter.content = content;
            restarter.contentBlock = contentBlock;
            restarter.modifier = modifier;
            restarter.enabled = enabled;
            restarter.onEnabledChange = onEnabledChange;
            restarter.flow = flowValue;
            restarter.colors = colors;
            restarter.surfaceState = stateValue;
            restarter.shape = shape;
            restarter.style = styleValue;
            restarter.colorSet = colorSetValue;
            VarHandle.storeStoreFence();
            scope.block = restarter;
        }
    }

    public static final void renderLayout(
            UiModifier modifier,
            SurfaceContent content,
            boolean enabled,
            ContentBlock contentBlock,
            TypeStyle typeStyle,
            long contentColor,
            BiCallback onEnabledChange,
            FlowSpec flow,
            SurfaceColors colors,
            SurfaceState surfaceState,
            ShapeSpec shape,
            StyleBase style,
            ColorSet colorSet,
            UiComposer composer,
            int changed,
            int changedHigh) {
        // Each slot is compared only when the caller's flags leave it zero, meaning unknown. A
        // slot the caller already marked keeps its bits, and the comparison is saved.
        composer.startRestartGroup(1954811544);
        int dirty;
        if ((changed & 6) == 0) {
            // For example, changed = 0 leaves slot 0 unknown, so comparing modifier yields 4 if it
            // differs from the last pass and 2 if not; changed = 2 is copied unchanged.
            dirty = changed | (composer.changed(modifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= (composer.changedInstance(content) ? 32 : 16);
        }
        if ((changed & 384) == 0) {
            dirty |= (composer.changedBoolean(enabled) ? 256 : 128);
        }
        if ((changed & 3072) == 0) {
            dirty |= (composer.changedInstance(contentBlock) ? 2048 : 1024);
        }
        if ((changed & 24576) == 0) {
            dirty |= (composer.changed(typeStyle) ? 16384 : 8192);
        }
        if ((393216 & changed) == 0) {
            dirty |= (composer.changedLong(contentColor) ? 131072 : 65536);
        }
        if ((1572864 & changed) == 0) {
            dirty |= (composer.changedInstance(onEnabledChange) ? 1048576 : 524288);
        }
        if ((12582912 & changed) == 0) {
            // Slots are also filled for the null and 32.0f arguments here and below, so every
            // later slot keeps its bit position in both words.
            dirty |= (composer.changedInstance(null) ? 8388608 : 4194304);
        }
        if ((100663296 & changed) == 0) {
            dirty |= (composer.changed(flow) ? 67108864 : 33554432);
        }
        if ((805306368 & changed) == 0) {
            dirty |= (composer.changed(colors) ? 536870912 : 268435456);
        }
        // The second word continues the slot layout for the remaining values, again starting at
        // bit 1.
        int dirtyHigh;
        if ((changedHigh & 6) == 0) {
            dirtyHigh = changedHigh | (composer.changed(surfaceState) ? 4 : 2);
        } else {
            dirtyHigh = changedHigh;
        }
        if ((changedHigh & 48) == 0) {
            dirtyHigh |= (composer.changed(shape) ? 32 : 16);
        }
        if ((changedHigh & 384) == 0) {
            dirtyHigh |= (composer.changedFloat(32.0f) ? 256 : 128);
        }
        if ((changedHigh & 3072) == 0) {
            dirtyHigh |= (composer.changed(style) ? 2048 : 1024);
        }
        if ((changedHigh & 24576) == 0) {
            dirtyHigh |= (composer.changed(colorSet) ? 16384 : 8192);
        }
        if ((changedHigh & 196608) == 0) {
            dirtyHigh |= (composer.changed(null) ? 131072 : 65536);
        }
        // The body runs if forced, or if any slot in the low word or any of the six slots of the
        // high word differs from the unchanged pattern.
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378 || (dirtyHigh & 0x12493) != 74898)) {
            composer.startDefaults();
            if ((changed & 1) != 0 && !composer.defaultsInvalid()) {
                composer.skipToGroupEnd();
            }
            composer.endDefaults();
            composer.startReplaceGroup(329822563);
            // rememberedValue returns the EMPTY marker on the first pass, so the session is
            // created once and reused on later passes; the replace group scopes this slot.
            Object value = composer.rememberedValue();
            EmptyMarker empty = ComposerConstants.EMPTY;
            if (value == empty) {
                value = SurfaceSessions.create();
                composer.updateRememberedValue(value);
            }
            BackgroundSession session = (BackgroundSession) value;
            composer.endGroup(false);
            Object value2 = composer.rememberedValue();
            if (value2 == empty) {
                value2 = new ModifierHandler((byte) 7);
                composer.updateRememberedValue(value2);
            }
            // The handler is remembered the same way, so the same callback instance reaches
            // ModifierFactory.apply on every pass.
            UiModifier consumedModifier = ModifierFactory.apply(modifier, false, (Callback) value2);
            long containerColor = enabled ? colors.containerColor : colors.disabledContainerColor;
            AnimationState elevationState;
            // Each branch opens its own keyed replace group, which keeps the elevation branch's
            // remembered values apart from the empty branch.
            if (surfaceState == null) {
                composer.startReplaceGroup(330097470);
                composer.endGroup(false);
                elevationState = null;
            } else {
                composer.startReplaceGroup(1673216291);
                // Moves enabled's slot from bits 7 to 9 of dirty down to slot 0, and moves the
                // surface state's slot from the high word up into bits 7 to 9.
                int elevationDirty = dirtyHigh << 6 & 0x380 | dirty >> 6 & 0xe;
                Object value3 = composer.rememberedValue();
                if (value3 == empty) {
                    value3 = new InteractionList();
                    composer.updateRememberedValue(value3);
                }
                InteractionList interactions = (InteractionList) value3;
                Object value4 = composer.rememberedValue();
                if (value4 == empty) {
                    value4 = MutableStates.create(null);
                    composer.updateRememberedValue(value4);
                }
                MutableValue lastInteraction = (MutableValue) value4;
                boolean sessionChanged = composer.changed(session);
                Object value5 = composer.rememberedValue();
                // The collector is rebuilt whenever the session instance changes, so it never
                // keeps collecting from an earlier session.
                if (sessionChanged || value5 == empty) {
                    value5 = new InteractionCollector(session, interactions, null, (byte) 1);
                    composer.updateRememberedValue(value5);
                }
                Effects.launch((BiCallback) value5, composer, session);
                // This is the latest collected interaction, or null before any has arrived. Null
                // is not a TrackedEvent, so the target stays 0.
                InteractionEvent current = (InteractionEvent) ListUtils.lastOrNull(interactions);
                // raised only while enabled and the latest interaction is a tracked one
                float target;
                if (!enabled || current instanceof ActiveEvent || current instanceof AddItemEvent
                        || current instanceof ForegroundEvent || !(current instanceof TrackedEvent)) {
                    target = 0.0f;
                } else {
                    target = 8.0f;
                }
                Object value6 = composer.rememberedValue();
                if (value6 == empty) {
                    // The animator is created once with the first target. Later targets are handed
                    // to it through the animation task rather than by recreating it.
                    value6 = new DimensionAnimator(Dimension.of(target), ValueConverters.DIMENSION, null, 12);
                    composer.updateRememberedValue(value6);
                }
                DimensionAnimator animator = (DimensionAnimator) value6;
                Dimension targetDimension = Dimension.of(target);
                // Non-short-circuit | makes the animator, target and interaction comparisons run
                // on every pass. The enabled term asks the composer only when slot 0 is unknown: 0
                // ^ 6 = 6 > 4 triggers the check, 2 gives 4 and is skipped, and 4 counts as
                // changed directly.
                boolean invalid = composer.changedInstance(animator) | composer.changedFloat(target)
                        | ((elevationDirty & 0xe ^ 6) > 4 && composer.changedBoolean(enabled) || (elevationDirty & 6) == 4)
                        | composer.changedInstance(current);
                Object rememberedTask = composer.rememberedValue();
                Object task;
                // A remembered task is reused only while none of those inputs changed. Otherwise a
                // new task captures the current animator, target, enabled flag and interaction.
                if (!invalid && rememberedTask != empty) {
                    task = rememberedTask;
                } else {
                    task = new ElevationAnimationTask(animator, target, enabled, current, lastInteraction, null);
                    composer.updateRememberedValue(task);
                }
                Effects.launch((BiCallback) task, composer, targetDimension);
                elevationState = animator.state;
                composer.endGroup(false);
            }
            // Without a surface state the elevation is 0. Otherwise it is the animator's current
            // value, which during a 0 to 8 transition lies between the two.
            float elevation = elevationState != null ? ((Dimension) elevationState.current.getValue()).value : 0.0f;
            SurfaceContentLambda params = new SurfaceContentLambda();
            params.contentBlock = contentBlock;
            params.typeStyle = typeStyle;
            params.contentColor = contentColor;
            params.onEnabledChange = onEnabledChange;
            params.colors = colors;
            params.enabled = enabled;
            params.style = style;
            params.colorSet = colorSet;
            VarHandle.storeStoreFence();
            // Passes fixed 0L and 0.0f for two arguments, along with the animated elevation, the
            // remembered session and the wrapped content lambda. The last two arguments repack
            // flags for the parameters shared with SurfaceLayout.
            SurfaceLayout.render(content, consumedModifier, enabled, flow, containerColor, 0L, 0.0f, elevation, shape, session,
                    ComposableLambdas.create(1333593699, params, composer), composer,
                    dirty >> 15 & 0x1c00 | (dirty >> 3 & 0xe | dirty & 0x380) | dirtyHigh << 21 & 0xe000000, 96);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            LayoutRestartLambda restarter = new LayoutRestartLambda();
            restarter.modifier = modifier;
            restarter.content = content;
            restarter.enabled = enabled;
            restarter.contentBlock = contentBlock;
            restarter.typeStyle = typeStyle;
            restarter.contentColor = contentColor;
            restarter.onEnabledChange = onEnabledChange;
            restarter.flow = flow;
            restarter.colors = colors;
            restarter.surfaceState = surfaceState;
            restarter.shape = shape;
            restarter.style = style;
            restarter.colorSet = colorSet;
            // The raw caller flags are kept, so a restart evaluates the slots with the same known
            // states as this call.
            restarter.changed = changed;
            restarter.changedHigh = changedHigh;
            VarHandle.storeStoreFence();
            scope.block = restarter;
        }
    }

    public static final void renderContainer(
            ContentBlock contentBlock,
            TypeStyle typeStyle,
            long contentColor,
            BiCallback onEnabledChange,
            long colorPrimary,
            long colorSecondary,
            StyleBase style,
            ColorSet colorSet,
            UiComposer composer,
            int changed) {
        composer.startRestartGroup(897958272);
        // Every argument is compared here, together with a null and the 32.0f constant, and each
        // sets its changed or unchanged bit on top of the caller's flags.
        int dirty = changed | (composer.changedInstance(contentBlock) ? 4 : 2) | (composer.changed(typeStyle) ? 32 : 16)
                | (composer.changedLong(contentColor) ? 256 : 128) | (composer.changedInstance(onEnabledChange) ? 2048 : 1024)
                | (composer.changedInstance(null) ? 131072 : 65536) | (composer.changedLong(colorPrimary) ? 1048576 : 524288)
                | (composer.changedLong(colorSecondary) ? 8388608 : 4194304)
                | (composer.changedFloat(32.0f) ? 67108864 : 33554432) | (composer.changed(style) ? 536870912 : 268435456);
        // The second word tracks only colorSet, so (dirtyHigh & 3) != 2 means it changed.
        int dirtyHigh = !composer.changed(colorSet) ? 2 : 4;
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378 || (dirtyHigh & 3) != 2)) {
            // Content color and type style reach the body through composition locals rather than
            // lambda fields, so nested content reads them from the locals.
            ProvidedEntry[] providers = {ContentColorLocal.local.provides(ColorBox.of(contentColor)),
                    TypeStyleLocal.local.provides(typeStyle)};
            ContainerContentLambda body = new ContainerContentLambda((byte) 0);
            body.colorSet = colorSet;
            body.style = style;
            body.onEnabledChange = onEnabledChange;
            body.primaryColor = colorPrimary;
            body.contentBlock = contentBlock;
            VarHandle.storeStoreFence();
            ComposeHelpers.provide(providers, ComposableLambdas.create(100316352, body, composer), composer, 48);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            ContainerRestartLambda restarter = new ContainerRestartLambda();
            restarter.contentBlock = contentBlock;
            restarter.typeStyle = typeStyle;
            restarter.contentColor = contentColor;
            restarter.onEnabledChange = onEnabledChange;
            restarter.primaryColor = colorPrimary;
            restarter.secondaryColor = colorSecondary;
            restarter.style = style;
            restarter.colorSet = colorSet;
            VarHandle.storeStoreFence();
            scope.block = restarter;
        }
    }
}
