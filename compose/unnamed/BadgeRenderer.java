/*
 * Renders a badge container and a clickable label row as restartable composables on a Composer.
 * Each function folds per-parameter change bits into $dirty and runs its body only when
 * shouldExecute allows; otherwise it skips to the group end. Either way it then stores its
 * arguments in a restart record so the composer can call it again. drawBadgeWithDefaults
 * substitutes defaults, wraps content with the style and delegates to drawBadge, which emits a
 * shadowed, scrollable column around the label. drawLabel emits a row with an optional icon box
 * and text, picking normal or disabled colours by enabled.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public abstract class BadgeRenderer {
    public static final BadgeStyle DefaultStyle;

    static {
        // Both disabled colours come from the same call with the same 0.38 alpha and base colour.
        long disabledText = Randoms.withAlpha(0.38F, -72057594037927936L);
        long disabledIcon = Randoms.withAlpha(0.38F, -72057594037927936L);
        BadgeStyle style = new BadgeStyle();
        // white container, black text and icon
        style.containerColor = -4294967296L;
        style.textColor = -72057594037927936L;
        style.iconColor = -72057594037927936L;
        style.disabledTextColor = disabledText;
        style.disabledIconColor = disabledIcon;
        // The fence orders the field writes above before style is published through DefaultStyle.
        VarHandle.storeStoreFence();
        DefaultStyle = style;
    }

    /**
     * Each parameter has a three-bit slot: style in mask 6, modifier in 48 and label in 384. When
     * the caller has not settled a slot, the composer is asked, which stores 4, 32 or 256 for
     * changed and 2, 16 or 128 for unchanged.
     */
    public static final void drawBadge(BadgeStyle style, Modifier modifier, ComposableLambda label, Composer $composer, int $changed) {
        int $dirty;
        Modifier modifier2;
        $composer.startRestartGroup(-527864079);
        if (($changed & 6) == 0) {
            $dirty = ($composer.changed(style) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.changed(modifier) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer.changedInstance(label) ? 256 : 128;
        }
        // Mask 147 keeps bit 0 and each slot's unchanged bit, and it equals 146 only when all
        // three read as unchanged with bit 0 clear, which permits a skip. A caller's 6 in a slot
        // masks to 2, so it also counts as unchanged.
        if ($composer.shouldExecute($dirty & 1, ($dirty & 147) != 146)) {
            RoundedShape shadowShape = Shapes.rounded(4.0F);
            // With elevation 3 above zero, clip is true and the shadow branch runs. The bare
            // modifier is kept only for a non-positive elevation with clip false.
            boolean clip = Dimens.compare(3.0F, 0.0F) > 0;
            if (Dimens.compare(3.0F, 0.0F) <= 0 && !clip) {
                modifier2 = modifier;
            } else {
                ShadowSpec shadow = new ShadowSpec();
                shadow.elevation = 3.0F;
                shadow.shape = shadowShape;
                shadow.clip = clip;
                shadow.ambientColor = -72057594037927936L;
                shadow.spotColor = -72057594037927936L;
                VarHandle.storeStoreFence();
                modifier2 = modifier.then(shadow);
            }
            Modifier modifier3 = UiHelpers.background(modifier2, style.containerColor, Coroutines.defaultDensitySpec);
            // The column is sized to its minimum intrinsic width, padded vertically by the badge
            // token and scrolled with a state remembered across recompositions.
            Modifier modifier6 = ScrollHelpers.verticalScroll(ModifierExtensions.padding(ModifierExtensions.minIntrinsicWidth(modifier3), 0.0F, BadgeTokens.verticalPadding, 1), ScrollHelpers.rememberScrollState($composer));
            // Moves the label's slot from bits 7–9 up to bits 10–12. The label call below shifts
            // it back down into its own second slot.
            int $dirty3 = $dirty << 3 & 7168;
            ColumnPolicy columnPolicy = ColumnLayout.measurePolicy(Checks.top, NodeDefaults.start, $composer, 0);
            int hash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap emit2 = $composer.currentLocals();
            Modifier modifier7 = Materializer.materialize($composer, modifier6);
            UiNode.companion.getClass();
            // The node is created on first insertion and reused afterwards. The setters then apply
            // the measure policy, the locals and the key hash, and after the flush they apply the
            // materialized modifier.
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(LayoutNodeFactory.create);
            } else {
                $composer.useNode();
            }
            Updater.set(NodeDefaults.setMeasurePolicy, $composer, columnPolicy);
            Updater.set(NodeDefaults.setLocals, $composer, emit2);
            Integer hashValue = hash;
            Updater.set(NodeDefaults.setKeyHash, $composer, hashValue);
            Updater.flushUpdates($composer);
            Updater.set(NodeDefaults.setModifier, $composer, modifier7);
            // Example: an unchanged label contributes 128, which is 1024 after the shift and mask
            // and 16 here. With the scope slot forced to 6, that gives 22.
            Integer labelChanged = $dirty3 >> 6 & 112 | 6;
            label.invoke(ColumnScopeImpl.instance, $composer, labelChanged);
            $composer.endGroup(true);
        } else {
            $composer.skipToGroupEnd();
        }
        // A non-null scope means the call can be restarted. The record keeps the caller's original
        // $changed rather than $dirty.
        ScopeUpdateRecord scope = $composer.endRestartGroup();
        if (scope != null) {
            ScopeRestart restart = new ScopeRestart((byte) 4);
            restart.style = style;
            restart.modifier = modifier;
            restart.content = label;
            restart.changed = $changed;
            VarHandle.storeStoreFence();
            scope.block = restart;
        }
    }

    /**
     * Here modifier holds the 6 slot and style the 48 slot, the reverse of drawBadge. $default
     * value 1 selects the empty modifier and value 2 selects DefaultStyle, and a defaulted slot is
     * marked 6 or 48, which masks to unchanged.
     */
    public static final void drawBadgeWithDefaults(Modifier modifier, BadgeStyle style, Callback2 content, Composer $composer, int $changed, int $default) {
        $composer.startRestartGroup(-625529233);
        int defaultModifier = $default & 1;
        int $dirty;
        if (defaultModifier != 0) {
            $dirty = $changed | 6;
        } else {
            $dirty = $changed | ($composer.changed(modifier) ? 4 : 2);
        }
        int defaultStyle = $default & 2;
        // Content is always checked with changedInstance, because its slot in $changed is not
        // consulted.
        $dirty = (defaultStyle != 0 ? $dirty | 48 : $dirty | ($composer.changed(style) ? 32 : 16)) | ($composer.changedInstance(content) ? 256 : 128);
        if ($composer.shouldExecute($dirty & 1, ($dirty & 147) != 146)) {
            // Defaults are substituted only when the body runs, so after a skip the restart record
            // holds the arguments as passed.
            if (defaultModifier != 0) {
                modifier = EmptyModifier.instance;
            }
            if (defaultStyle != 0) {
                style = DefaultStyle;
            }
            BadgeContent badgeContent = new BadgeContent((byte) 2);
            badgeContent.content = content;
            badgeContent.style = style;
            VarHandle.storeStoreFence();
            // Remaps the bits for drawBadge: the modifier's slot shifts left 3 into mask 112 and
            // style's shifts right 3 into mask 14. The 384 marks the wrapped label as settled, so
            // drawBadge does not query it. Example: a defaulted modifier's 6 becomes 48.
            drawBadge(style, modifier, UiHelpers.composableLambda(-250345048, badgeContent, $composer), $composer, $dirty << 3 & 112 | ($dirty >> 3 & 14 | 384));
        } else {
            $composer.skipToGroupEnd();
        }
        ScopeUpdateRecord scope = $composer.endRestartGroup();
        if (scope != null) {
            BadgeRestart restart = new BadgeRestart();
            restart.modifier = modifier;
            restart.style = style;
            restart.content = content;
            restart.defaults = (byte) $default;
            VarHandle.storeStoreFence();
            scope.block = restart;
        }
    }

    /**
     * The six parameters take three-bit slots from mask 6 up to 196608, in the order label,
     * enabled, style, modifier, icon, onClick.
     */
    public static final void drawLabel(String label, boolean enabled, BadgeStyle style, Modifier modifier, ThreeArgSuspendFunction icon, Computable onClick, Composer $composer, int $changed) {
        int $dirty;
        Object value$iv;
        $composer.startRestartGroup(-2001167027);
        if (($changed & 6) == 0) {
            $dirty = ($composer.changed(label) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer.changedBoolean(enabled) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer.changed(style) ? 256 : 128;
        }
        if (($changed & 3072) == 0) {
            $dirty |= $composer.changed(modifier) ? 2048 : 1024;
        }
        if (($changed & 24576) == 0) {
            $dirty |= $composer.changedInstance(icon) ? 16384 : 8192;
        }
        if (($changed & 196608) == 0) {
            $dirty |= $composer.changedInstance(onClick) ? 131072 : 65536;
        }
        // Mask 74899 gathers bit 0 and all six unchanged bits, so equality with 74898 means
        // nothing changed and the row is skipped.
        if ($composer.shouldExecute($dirty & 1, ($dirty & 74899) != 74898)) {
            RowAlignment alignment = BadgeTokens.rowAlignment;
            float minWidth = BadgeTokens.horizontalPadding;
            SpacedArrangement spacing = Checks.spacedBy(minWidth);
            // The remembered click action is rebuilt on first use and when enabled (32) or
            // onClick (131072) reads changed. The label alone does not rebuild it.
            boolean invalid = (($dirty & 112) == 32) | (($dirty & 458752) == 131072);
            value$iv = $composer.rememberedValue();
            // The sentinel means nothing has been remembered yet, as on the first composition.
            if (invalid || value$iv == ComposerSentinels.empty) {
                ClickAction click = new ClickAction((byte) 1);
                value$iv = click;
                click.enabled = enabled;
                click.action = onClick;
                VarHandle.storeStoreFence();
                $composer.updateRememberedValue(value$iv);
            }
            // clickable receives the remembered click action, not onClick itself. The horizontal
            // padding token serves both as this padding and as the spacing between row children.
            Modifier modifier3 = ModifierExtensions.padding(SizeModifiers.sizeIn(ModifierExtensions.clickable(modifier, enabled, label, null, (Computable) value$iv, 12).then(SizeModifiers.fillWidth), 112.0F, 48.0F, 280.0F, 48.0F), minWidth, 0.0F, 2);
            RowPolicy rowPolicy = RowLayout.measurePolicy(spacing, alignment, $composer, 54);
            int hash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap emit2 = $composer.currentLocals();
            Modifier modifier4 = Materializer.materialize($composer, modifier3);
            UiNode.companion.getClass();
            $composer.startReusableNode();
            boolean inserting = $composer.inserting;
            NodeCreator factory = LayoutNodeFactory.create;
            if (inserting) {
                $composer.createNode(factory);
            } else {
                $composer.useNode();
            }
            NodeSetter setPolicy = NodeDefaults.setMeasurePolicy;
            Updater.set(setPolicy, $composer, rowPolicy);
            NodeSetter setLocals = NodeDefaults.setLocals;
            Updater.set(setLocals, $composer, emit2);
            Integer hashValue = hash;
            NodeSetter setKeyHash = NodeDefaults.setKeyHash;
            Updater.set(setKeyHash, $composer, hashValue);
            Updater.flushUpdates($composer);
            NodeSetter setModifier = NodeDefaults.setModifier;
            Updater.set(setModifier, $composer, modifier4);
            // Distinct group keys for an absent and a present icon make the composer replace the
            // group when the icon appears or disappears.
            if (icon == null) {
                $composer.startReplaceGroup(-1597947094);
                $composer.endGroup(false);
            } else {
                $composer.startReplaceGroup(-1597947093);
                float horizontal = BadgeTokens.iconPadding;
                Modifier modifier5 = SizeModifiers.paddingEach(EmptyModifier.instance, horizontal, 0.0F, horizontal, horizontal, 2);
                BoxPolicy boxPolicy = BoxLayout.measurePolicy(NodeDefaults.center, false);
                int hash2 = Long.hashCode($composer.compoundKeyHash);
                LocalsMap emit3 = $composer.currentLocals();
                Modifier modifier6 = Materializer.materialize($composer, modifier5);
                $composer.startReusableNode();
                if ($composer.inserting) {
                    $composer.createNode(factory);
                } else {
                    $composer.useNode();
                }
                Updater.set(setPolicy, $composer, boxPolicy);
                Updater.set(setLocals, $composer, emit3);
                KeyHashes.apply(hash2, $composer, setKeyHash, $composer);
                Updater.set(setModifier, $composer, modifier6);
                icon.invoke(Randoms.boxColor(enabled ? style.iconColor : style.disabledIconColor), $composer, 0);
                $composer.endGroup(true);
                $composer.endGroup(false);
            }
            // Text colour follows the same enabled switch as the icon colour.
            long contentColor = enabled ? style.textColor : style.disabledTextColor;
            byte fontFlags = BadgeTokens.fontFlags;
            long fontSize = BadgeTokens.fontSize;
            TextWeight fontWeight = BadgeTokens.fontWeight;
            long lineHeight = BadgeTokens.lineHeight;
            long letterSpacing = BadgeTokens.letterSpacing;
            FlowState textStyle = new FlowState(contentColor, fontSize, fontWeight, letterSpacing, fontFlags, 0, lineHeight, null, 16613240);
            TextLabel.draw(label, new WeightModifier(1.0F, true), textStyle, 0, false, 1, 0, $composer, $dirty & 14 | 1572864, 952);
            $composer.endGroup(true);
        } else {
            $composer.skipToGroupEnd();
        }
        ScopeUpdateRecord scope = $composer.endRestartGroup();
        if (scope != null) {
            LabelRestart restart = new LabelRestart((byte) 1);
            restart.label = label;
            restart.enabled = enabled;
            restart.style = style;
            restart.modifier = modifier;
            restart.icon = icon;
            restart.action = onClick;
            restart.changed = $changed;
            VarHandle.storeStoreFence();
            scope.block = restart;
        }
    }
}
