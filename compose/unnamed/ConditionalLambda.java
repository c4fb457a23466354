/*
 * A two-argument callback whose kind picks what it draws: kind 0 emits a box layout node sized
 * from the packed argument, and any other kind draws a status indicator from argument and the
 * StatusUi in payload. Both branches take the composer and an int flag word as arguments, and both
 * return UnitResult.INSTANCE.
 */
package unnamed;

public final class ConditionalLambda implements CoroutineMarker {
    public final byte kind;
    public long argument;
    public Object payload;

    public ConditionalLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        byte mode = this.kind;
        UnitResult unit = UnitResult.INSTANCE;
        long value = this.argument;
        Object target = this.payload;
        switch (mode) {
            case 0: {
                UiModifier modifier = (UiModifier) target;
                UiComposer composer = (UiComposer) first;
                int flags = (Integer) second;
                // (flags & 3) != 2 is false only when bit 1 is set and bit 0 is clear, for example
                // flags 2.
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    // Any other argument is unpacked into a width and a height for sizeIn; this
                    // constant instead takes the second replace group, which hands the modifier
                    // straight to the placeholder.
                    if (value != 9205357640488583168L) {
                        composer.startReplaceGroup(-1244013944);
                        UiModifier sizedModifier = Modifiers.sizeIn(modifier, PackedSize.width(value), PackedSize.height(value), 0.0F, 0.0F, 12);
                        BoxPolicy boxPolicy = BoxLayouts.measurePolicy(UiConstants.BOX_ALIGNMENT, false);
                        int hash = Long.hashCode(composer.compoundKeyHash);
                        LocalMap locals = composer.currentLocals();
                        UiModifier materialized = NetworkUtil.materializeModifier(composer, sizedModifier);
                        NodeFactory.INSTANCE.getClass();
                        // A layout node is constructed while inserting and reused otherwise; the
                        // policy, locals, key hash and modifier are then written to it in that
                        // order.
                        composer.startNode();
                        if (composer.inserting) {
                            composer.createNode(LayoutNodes.CONSTRUCTOR);
                        } else {
                            composer.useNode();
                        }
                        ComposeUtils.setNodeProperty(UiConstants.SET_MEASURE_POLICY, composer, boxPolicy);
                        ComposeUtils.setNodeProperty(UiConstants.SET_LOCALS, composer, locals);
                        ComposeUtils.setNodeProperty(UiConstants.SET_KEY_HASH, composer, hash);
                        ComposeUtils.syncKeyHash(composer);
                        ComposeUtils.setNodeProperty(UiConstants.SET_MODIFIER, composer, materialized);
                        Lambdas.placeholder(null, composer, 0, 1);
                        // endGroup(true) closes the node and endGroup(false) closes the replace
                        // group. The two branches use different group keys, so switching between
                        // them replaces the group's content.
                        composer.endGroup(true);
                        composer.endGroup(false);
                    } else {
                        composer.startReplaceGroup(-1243644858);
                        Lambdas.placeholder(modifier, composer, 0, 0);
                        composer.endGroup(false);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                StatusUi statusUi = (StatusUi) target;
                UiComposer composer = (UiComposer) first;
                int flags = (Integer) second;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    // The indicator gets argument and whether the StatusUi state is CONNECTED.
                    Widgets.statusIndicator(value, statusUi.state == ConnectionState.CONNECTED, null, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
