/*
 * Builds a decorated text field out of nested layout nodes, works out selection-handle and cursor
 * positions over laid-out text, and adds a few small helpers for chars, bounds, arrays, packed
 * floats, bit fields, spans and views. TextFieldContent turns focus, emptiness, enabled and error
 * flags into colors, a label progress value and slot contents. It then calls TextFieldWithAffixes,
 * which emits one box per present slot under a measure policy that holds the progress and alpha
 * providers. The label block it builds carries the arguments TextFieldLayout takes;
 * TextFieldLayout blends the expanded and minimized styles by that progress and draws through
 * drawStyledText. Each drawing method packs its arguments into three-bit groups of dirty masks, so
 * a caller's packed changed mask must match the callee's group layout. adjustSelection,
 * createCursorPair, resolveOffset and updateSelectionState derive handles from ii1 and nj1
 * objects, using withOffset and ranges packed as two ints in a long.
 */
package unnamed;

import android.text.Spanned;
import android.view.View;
import android.view.ViewParent;

import java.io.IOException;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;

/**
 * Declares no fields; all state lives in the arguments, chiefly the composer, which each drawing
 * method reads and writes in a fixed order of calls.
 */
public abstract class ClipSyncUtilsKt {
    /**
     * Wraps calculation in a gp0 whose second argument is null, and stores that gp0 in field f of
     * a new j50 built with tag byte 3.
     */
    public static final j50 createHolder(u80 calculation) {
        gp0 state = new gp0(calculation, null);
        j50 holder = new j50((byte) 3);
        holder.f = state;
        // The store-store fence keeps the write to holder.f ordered before whatever later store
        // publishes holder; the same pattern follows each field-filling block in this class.
        VarHandle.storeStoreFence();
        return holder;
    }

    /**
     * Copies text[start, end) into dest from destIndex. A vw1 is unwrapped through its g field,
     * and the same indices apply to that inner sequence, repeating until a plain CharSequence is
     * reached. Example: start 2, end 5, destIndex 0 writes chars 2, 3 and 4 into dest[0], dest[1]
     * and dest[2]. When start >= end nothing is written; an index past either bound throws from
     * charAt or from the array store.
     */
    public static final void copyChars(CharSequence text, char[] dest, int destIndex, int start, int end) {
        if (text instanceof vw1) {
            copyChars(((vw1) text).g, dest, destIndex, start, end);
        } else {
            // start and destIndex advance together, so exactly end - start chars are copied.
            while (start < end) {
                dest[destIndex] = text.charAt(start);
                start++;
                destIndex++;
            }
        }
    }

    /**
     * Builds a new qf0 holding the four ints a, b, c and d read from bounds, keeping their order;
     * bounds itself is left as it was.
     */
    public static final qf0 copyBounds(hf0 bounds) {
        int left = bounds.a;
        int top = bounds.b;
        int right = bounds.c;
        int bottom = bounds.d;
        qf0 copy = new qf0();
        copy.a = left;
        copy.b = top;
        copy.c = right;
        copy.d = bottom;
        VarHandle.storeStoreFence();
        return copy;
    }

    /**
     * Chooses the handle for one side of a selection: the raw offset through info.a, previous
     * itself, or the deferred anchor value. layout.a() picks the side, using info.c and layout.g()
     * when true and info.d and layout.j() otherwise. When that slot differs from info.b, the raw
     * offset is returned before any deferred value is built.
     */
    public static final ni1 adjustSelection(nj1 layout, ii1 info, ni1 previous) {
        int offset;
        if (layout.a()) {
            offset = info.c;
        } else {
            offset = info.d;
        }
        // slot and offset come from the same side, so the slot check compares like with like.
        int slot = layout.a() ? layout.g() : layout.j();
        int infoSlot = info.b;
        j02 layoutResult = info.f;
        int previousHandle = info.e;
        if (slot != infoSlot) {
            return info.a(offset);
        }
        // paragraphIndex and anchor are each wrapped by fq.T and read only through getValue, in
        // the branches below that need them. paragraphBlock carries info and offset; anchorBlock
        // also carries the other side's offset, the layout and paragraphIndex.
        qm0 mode = qm0.NONE;
        qi1 paragraphBlock = new qi1((byte) 0);
        paragraphBlock.g = info;
        paragraphBlock.f = offset;
        VarHandle.storeStoreFence();
        ik0 paragraphIndex = fq.T(mode, paragraphBlock);
        // otherOffset is the side not chosen above: info.d when layout.a() is true, info.c
        // otherwise.
        int otherOffset = layout.a() ? info.d : info.c;
        ri1 anchorBlock = new ri1();
        anchorBlock.e = info;
        anchorBlock.f = offset;
        anchorBlock.g = otherOffset;
        anchorBlock.h = layout;
        anchorBlock.i = paragraphIndex;
        VarHandle.storeStoreFence();
        ik0 anchor = fq.T(mode, anchorBlock);
        // When info.a differs from previous.c, previous belongs to another entry, so the anchor
        // result is used without comparing offsets.
        if (info.a != previous.c) {
            return (ni1) anchor.getValue();
        }
        // An unchanged offset returns the very same previous object rather than a new one.
        if (offset == previousHandle) {
            return previous;
        }
        // previousLine is read from layoutResult.b for info.e and compared with paragraphIndex;
        // when they differ, the anchor result is returned.
        int previousLine = layoutResult.b.c(previousHandle);
        if (((Number) paragraphIndex.getValue()).intValue() != previousLine) {
            return (ni1) anchor.getValue();
        }
        int previousOffset = previous.b;
        // wordRange packs two ints; its high 32 bits and low 32 bits are compared separately with
        // previousOffset below.
        long wordRange = layoutResult.k(previousOffset);
        boolean isStart = layout.a();
        // The equal-offset case already returned, so offset != previousHandle always holds here
        // and only the direction test decides. With isStart true and info.b() not CROSSED the xor
        // is true and offset < previousHandle is required: offset 3 against previousHandle 7
        // passes. CROSSED flips the comparison. A previousHandle of -1 passes regardless of
        // direction.
        if (previousHandle == -1 || offset != previousHandle
                && (isStart ^ (info.b() == tt.CROSSED) ? offset < previousHandle : offset > previousHandle)) {
            // Inside that case, a previousOffset at neither packed end of wordRange keeps the raw
            // offset, while one sitting on either end switches to the anchor result.
            if (previousOffset != (int) (wordRange >> 32) && previousOffset != (int) (wordRange & 0xffffffffL)) {
                return info.a(offset);
            }
            return (ni1) anchor.getValue();
        }
        // Movement in the other direction keeps the raw offset.
        return info.a(offset);
    }

    /**
     * Derives what the field's decoration needs and hands the layout to TextFieldWithAffixes.
     * Focus comes from interactionSource, the input state from focus and text length, a label
     * progress from transition, and colors for the trailing icon and supporting text from enabled,
     * isError and focused. Label, trailing icon, supporting text and container are wrapped into
     * slots, while placeholder, leading, prefix and suffix are passed to the callee as null.
     */
    public static final void TextFieldContent(CharSequence text, ep innerTextField, gy1 labelPosition, k90 label,
            j90 trailingIcon, j90 supportingText, boolean singleLine, boolean enabled, boolean isError,
            jg0 interactionSource, w21 contentPadding, ww1 colors, ep container, ca0 composer, int changed) {
        // policy is reused as the state policy for both remembered gw values further down.
        od1 policy = od1.r;
        composer.X(-1478429597);
        int dirty;
        // Each parameter has a three-bit group in dirty starting at bit 1: text at bits 1-3,
        // innerTextField 4-6, labelPosition 7-9, label 10-12, and so on up to supportingText at
        // 28-30. A group is filled only when the caller left it zero in changed, set to 4 or 2 by
        // the composer check. For text and labelPosition, bit 3 or bit 9 of changed selects h
        // instead of f for that check.
        if ((changed & 6) == 0) {
            dirty = changed | (((changed & 8) == 0 ? composer.f(text) : composer.h(text)) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // The flagN locals hold the 2-pattern for each group position and are reused when dirty2
        // is built below.
        int flag16 = 16;
        if ((changed & 0x30) == 0) {
            dirty |= composer.h(innerTextField) ? 32 : 16;
        }
        int flag128 = 128;
        if ((changed & 0x180) == 0) {
            dirty |= ((changed & 0x200) == 0 ? composer.f(labelPosition) : composer.h(labelPosition)) ? 256 : 128;
        }
        int flag1024 = 1024;
        if ((changed & 0xc00) == 0) {
            dirty |= composer.h(label) ? 2048 : 1024;
        }
        int flag8192 = 8192;
        // Four groups are checked against null instead of a parameter; they still occupy their
        // positions, so trailingIcon lands at bits 19-21 and supportingText at bits 28-30.
        if ((changed & 0x6000) == 0) {
            dirty |= composer.h(null) ? 16384 : 8192;
        }
        int flag65536 = 65536;
        if ((0x30000 & changed) == 0) {
            dirty |= composer.h(null) ? 131072 : 65536;
        }
        int flag524288 = 524288;
        if ((0x180000 & changed) == 0) {
            dirty |= composer.h(trailingIcon) ? 1048576 : 524288;
        }
        if ((0xc00000 & changed) == 0) {
            dirty |= composer.h(null) ? 8388608 : 4194304;
        }
        if ((0x6000000 & changed) == 0) {
            dirty |= composer.h(null) ? 67108864 : 33554432;
        }
        // dirty1 completes the first word. dirty2 starts again at bit 1 for the seven remaining
        // parameters, which are always checked because changed has no free groups for them.
        int dirty1 = (0x30000000 & changed) == 0 ? dirty | (composer.h(supportingText) ? 536870912 : 268435456) : dirty;
        int dirty2 = (composer.g(singleLine) ? 4 : 2) | (composer.g(enabled) ? 32 : flag16)
                | (composer.g(isError) ? 256 : flag128) | (composer.f(interactionSource) ? 2048 : flag1024)
                | (composer.f(contentPadding) ? 16384 : flag8192) | (composer.f(colors) ? 131072 : flag65536)
                | (composer.h(container) ? 1048576 : flag524288);
        // 0x12492493 is 306783379: bit 0 plus the 2-bit of each of the ten groups (bits 1, 4, 7
        // ... 28); 306783378 is the same without bit 0. The test is therefore false only when bit
        // 0 is clear and every group shows its 2-bit, for example all groups equal to 2. A group
        // at 4 clears its masked bit and makes the test true. 0x92493 and 599186 do the same for
        // dirty2's seven groups.
        if (composer.N(dirty1 & 1, (dirty1 & 0x12492493) != 306783378 || (0x92493 & dirty2) != 599186)) {
            // dirty2 >> 9 & 0xe moves interactionSource's group from bits 10-12 down to bits 1-3;
            // a group of 4 (2048) arrives as 4.
            boolean focused = (Boolean) sq.n(interactionSource, composer, dirty2 >> 9 & 0xe).getValue();
            // Focus overrides text, so a focused empty field is Focused; an unfocused field
            // holding "ab" is UnfocusedNotEmpty.
            ef0 inputState = focused ? ef0.Focused : text.length() == 0 ? ef0.UnfocusedEmpty : ef0.UnfocusedNotEmpty;
            l42 typography = ((ss0) composer.j(us0.b)).b;
            y02 bodyStyle = typography.j;
            y02 smallStyle = typography.l;
            long bodyColor = bodyStyle.b();
            dd1 colorSpace = nn.u;
            // True when exactly one of the body and small style colors equals the color e42.g
            // builds from four zero components in colorSpace; the two or-ed terms are the two
            // one-sided cases. The flag is later stored in the slot TextFieldLayout reads as
            // animateStyle.
            boolean styleColorDiffers = o42.a(bodyColor, e42.g(0.0F, 0.0F, 0.0F, 0.0F, colorSpace))
                    && !o42.a(smallStyle.b(), e42.g(0.0F, 0.0F, 0.0F, 0.0F, colorSpace))
                    || !o42.a(bodyStyle.b(), e42.g(0.0F, 0.0F, 0.0F, 0.0F, colorSpace))
                    && o42.a(smallStyle.b(), e42.g(0.0F, 0.0F, 0.0F, 0.0F, colorSpace));
            // The transition is driven by inputState and labelled with the given string.
            o32 transition = oh1.y(inputState, "TextFieldInputState", composer, 48);
            int showsLabel;
            // labelPosition is declared gy1, so the instanceof test only rules out null:
            // showsLabel is 1 exactly when label and labelPosition are both non-null.
            if (label != null && labelPosition instanceof gy1) {
                showsLabel = 1;
            } else {
                showsLabel = 0;
            }
            od1 empty = gq.a;
            m32 labelProgress;
            // The progress value exists only with a label; without one labelProgress stays null
            // and the progress provider below wraps null.
            if (label != null) {
                composer.W(994993276);
                g40 spec = qk.m0(1, composer);
                d42 converter = t52.a;
                Object current;
                // When transition.g() is false, the current state is cached and re-read only when
                // composer.f(transition) reports a change or the slot is empty. The read runs with
                // the snapshot from gq1.f() entered through gq1.i, and gq1.q restores the previous
                // one in finally, even if transition.c() throws. When g() is true, c() is read
                // directly on every pass.
                if (!transition.g()) {
                    composer.W(1666573488);
                    boolean transitionChanged = composer.f(transition);
                    current = composer.K();
                    if (transitionChanged || current == empty) {
                        hq1 snapshot = gq1.f();
                        f90 observer;
                        if (snapshot != null) {
                            observer = snapshot.e();
                        } else {
                            observer = null;
                        }
                        hq1 previousSnapshot = gq1.i(snapshot);
                        try {
                            current = transition.c();
                        } finally {
                            gq1.q(snapshot, previousSnapshot, observer);
                        }
                        composer.f0(current);
                    }
                    composer.p(false);
                } else {
                    composer.W(1666827533);
                    composer.p(false);
                    current = transition.c();
                }
                ef0 currentState = (ef0) current;
                composer.W(1071902915);
                int ordinal = currentState.ordinal();
                float initialValue;
                // Ordinals 0 and 2 map to 1.0; ordinal 1 maps to 0.0 only when a label shows, and
                // to 1.0 otherwise. Any other ordinal calls cd.p() and returns before the label is
                // built.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            cd.p();
                            return;
                        }
                        initialValue = 1.0F;
                    } else if (showsLabel != 0) {
                        initialValue = 0.0F;
                    } else {
                        initialValue = 1.0F;
                    }
                } else {
                    initialValue = 1.0F;
                }
                composer.p(false);
                Float initial = initialValue;
                // The target state comes through a holder vq1.a builds around transition, cached
                // until composer.f(transition) reports a change; the same ordinal mapping then
                // gives the target value.
                boolean targetChanged = composer.f(transition);
                Object targetHolder = composer.K();
                if (targetChanged || targetHolder == empty) {
                    xo0 targetBlock = new xo0((byte) 14);
                    targetBlock.f = transition;
                    VarHandle.storeStoreFence();
                    targetHolder = vq1.a(targetBlock);
                    composer.f0(targetHolder);
                }
                ef0 targetState = (ef0) ((ur1) targetHolder).getValue();
                composer.W(1071902915);
                int targetOrdinal = targetState.ordinal();
                float targetValue;
                if (targetOrdinal != 0) {
                    if (targetOrdinal != 1) {
                        if (targetOrdinal != 2) {
                            cd.p();
                            return;
                        }
                        targetValue = 1.0F;
                    } else if (showsLabel != 0) {
                        targetValue = 0.0F;
                    } else {
                        targetValue = 1.0F;
                    }
                } else {
                    targetValue = 1.0F;
                }
                composer.p(false);
                Float target = targetValue;
                boolean segmentChanged = composer.f(transition);
                Object segmentHolder = composer.K();
                if (segmentChanged || segmentHolder == empty) {
                    xo0 segmentBlock = new xo0((byte) 15);
                    segmentBlock.f = transition;
                    VarHandle.storeStoreFence();
                    segmentHolder = vq1.a(segmentBlock);
                    composer.f0(segmentHolder);
                }
                k32 segment = (k32) ((ur1) segmentHolder).getValue();
                composer.W(1806589607);
                composer.p(false);
                // labelProgress is built by oh1.j from the transition and both endpoints. With a
                // label showing, an ordinal-1 state on one side and another ordinal on the other
                // gives endpoints 0.0 and 1.0.
                labelProgress = oh1.j(transition, initial, target, spec, converter, composer, 196608);
                composer.p(false);
            } else {
                composer.W(995064483);
                composer.p(false);
                labelProgress = null;
            }
            // Each W here is balanced at once by p(false). Both branches of every optional slot
            // below also make one W and one p(false) call, differing only in the key passed to W.
            composer.W(995231139);
            composer.p(false);
            composer.W(995398787);
            composer.p(false);
            ep decoratedLabel;
            if (label == null) {
                composer.W(995475232);
                composer.p(false);
                decoratedLabel = null;
            } else {
                composer.W(995475233);
                // These fields, and the slots they use, match what TextFieldLayout stores for its
                // own arguments: styleColorDiffers sits in the animateStyle slot, smallStyle in
                // minimizedStyle and bodyStyle in expandedStyle.
                xx1 labelBlock = new xx1((byte) 1);
                labelBlock.o = labelProgress;
                labelBlock.f = colors;
                labelBlock.g = enabled;
                labelBlock.h = isError;
                labelBlock.i = focused;
                labelBlock.j = styleColorDiffers;
                labelBlock.k = transition;
                labelBlock.l = smallStyle;
                labelBlock.m = bodyStyle;
                labelBlock.n = label;
                VarHandle.storeStoreFence();
                decoratedLabel = e42.M(-568812970, labelBlock, composer);
                composer.p(false);
            }
            // Two gw values are created once with no key, each over a wx1 (tags 3 and 4, field f
            // null) with policy od1.r. statePolicy is assigned inside the constructor call on the
            // first pass and directly otherwise, so it holds od1.r either way.
            Object placeholderHolder = composer.K();
            od1 statePolicy;
            if (placeholderHolder == empty) {
                wx1 placeholderBlock = new wx1((byte) 3);
                placeholderBlock.f = null;
                VarHandle.storeStoreFence();
                gw derived = new gw(placeholderBlock, statePolicy = policy);
                composer.f0(derived);
                placeholderHolder = derived;
            } else {
                statePolicy = policy;
            }
            ur1 placeholderVisibility = (ur1) placeholderHolder;
            composer.W(996800730);
            composer.p(false);
            Object affixHolder = composer.K();
            if (affixHolder == empty) {
                wx1 affixBlock = new wx1((byte) 4);
                affixBlock.f = null;
                VarHandle.storeStoreFence();
                gw derived = new gw(affixBlock, statePolicy);
                composer.f0(derived);
                affixHolder = derived;
            }
            ur1 affixVisibility = (ur1) affixHolder;
            composer.W(997244154);
            composer.p(false);
            composer.W(997564570);
            composer.p(false);
            composer.W(997719105);
            composer.p(false);
            // Priority is disabled first, then error, then focus: enabled and focused without
            // error gives colors.t.
            long trailingColor = !enabled ? colors.v : isError ? colors.w : focused ? colors.t : colors.u;
            ep decoratedTrailing;
            if (trailingIcon == null) {
                composer.W(997963168);
                composer.p(false);
                decoratedTrailing = null;
            } else {
                composer.W(997963169);
                xl trailingBlock = new xl((byte) 3);
                trailingBlock.f = trailingColor;
                trailingBlock.g = trailingIcon;
                VarHandle.storeStoreFence();
                decoratedTrailing = e42.M(-1014805251, trailingBlock, composer);
                composer.p(false);
            }
            long supportingColor;
            // Same priority for supporting text, using colors H, I, F and G.
            if (!enabled) {
                supportingColor = colors.H;
            } else {
                supportingColor = isError ? colors.I : focused ? colors.F : colors.G;
            }
            ep decoratedSupporting;
            if (supportingText == null) {
                composer.W(998217523);
                composer.p(false);
                decoratedSupporting = null;
            } else {
                composer.W(998217524);
                // The supporting slot uses smallStyle, the same style passed to the label as its
                // minimized style.
                y5 supportingBlock = new y5((byte) 3);
                supportingBlock.f = supportingColor;
                supportingBlock.g = smallStyle;
                supportingBlock.h = supportingText;
                VarHandle.storeStoreFence();
                decoratedSupporting = e42.M(-1718586554, supportingBlock, composer);
                composer.p(false);
            }
            // The progress provider is a wx1 with tag 0 around labelProgress, rebuilt when
            // composer.f reports a different labelProgress. The placeholder and affix providers
            // below are built the same way around null, with tags 1 and 2.
            boolean progressChanged = composer.f(labelProgress);
            Object progressHolder = composer.K();
            if (progressChanged || progressHolder == empty) {
                wx1 progressBlock = new wx1((byte) 0);
                progressHolder = progressBlock;
                progressBlock.f = labelProgress;
                VarHandle.storeStoreFence();
                composer.f0(progressHolder);
            }
            u80 labelProgressValue = (u80) progressHolder;
            boolean placeholderChanged = composer.f(null);
            Object placeholderAlphaHolder = composer.K();
            if (placeholderChanged || placeholderAlphaHolder == empty) {
                wx1 placeholderAlphaBlock = new wx1((byte) 1);
                placeholderAlphaHolder = placeholderAlphaBlock;
                placeholderAlphaBlock.f = null;
                VarHandle.storeStoreFence();
                composer.f0(placeholderAlphaHolder);
            }
            u80 placeholderAlphaValue = (u80) placeholderAlphaHolder;
            boolean affixChanged = composer.f(null);
            Object affixAlphaHolder = composer.K();
            if (affixChanged || affixAlphaHolder == empty) {
                wx1 affixAlphaBlock = new wx1((byte) 2);
                affixAlphaHolder = affixAlphaBlock;
                affixAlphaBlock.f = null;
                VarHandle.storeStoreFence();
                composer.f0(affixAlphaHolder);
            }
            u80 affixAlphaValue = (u80) affixAlphaHolder;
            composer.W(1000371776);
            vl1 containerBlock = new vl1((byte) 7);
            containerBlock.f = container;
            VarHandle.storeStoreFence();
            // The container slot is rebuilt on every pass through e42.M rather than cached like
            // the providers above.
            ep containerSlot = e42.M(590261845, containerBlock, composer);
            // Group remapping for the callee: dirty1 & 0x70 keeps innerTextField at bits 4-6, 6
            // fills the modifier group, text moves from 1-3 to 7-9 and singleLine from dirty2 bits
            // 1-3 to 28-30. In the second mask, labelPosition moves from 7-9 to 1-3, container's
            // group is set to 6, and contentPadding moves from 13-15 to 19-21. Groups left zero,
            // such as label's, make the callee check those arguments itself.
            TextFieldWithAffixes(innerTextField, text, decoratedLabel, null, null, decoratedTrailing, null, null, singleLine,
                    labelPosition, new dy1(labelProgressValue), new dy1(placeholderAlphaValue), new dy1(affixAlphaValue),
                    containerSlot, decoratedSupporting, contentPadding, composer,
                    dirty1 & 0x70 | 6 | dirty1 << 6 & 0x380 | dirty2 << 27 & 0x70000000,
                    dirty1 >> 6 & 0xe | 0x6008 | 0x380000 & dirty2 << 6);
            composer.p(false);
        } else {
            // Q runs when composer.N returns false; none of the body above is evaluated then,
            // including the focus read.
            composer.Q();
        }
        // ay1 receives every argument plus the incoming changed mask, not the computed dirty
        // masks.
        ua1 scope = composer.r();
        if (scope != null) {
            ay1 restart = new ay1();
            restart.e = text;
            restart.f = innerTextField;
            restart.g = labelPosition;
            restart.h = label;
            restart.i = trailingIcon;
            restart.j = supportingText;
            restart.k = singleLine;
            restart.l = enabled;
            restart.m = isError;
            restart.n = interactionSource;
            restart.o = contentPadding;
            restart.p = colors;
            restart.q = container;
            restart.r = changed;
            VarHandle.storeStoreFence();
            scope.d = restart;
        }
    }

    /**
     * Builds the label for one state of the field. It picks a label color from enabled, isError
     * and focused, optionally animates a style color through transition, combines every property
     * of expandedStyle and minimizedStyle by progress into one y02, and draws label with it
     * through drawStyledText. All ten parameters are checked on every pass, and the incoming
     * changed bits are OR-ed in as given.
     */
    public static final void TextFieldLayout(ur1 progressState, ww1 colors, boolean enabled, boolean isError,
            boolean focused, boolean animateStyle, o32 transition, y02 minimizedStyle, y02 expandedStyle, k90 label,
            ca0 composer, int changed) {
        u41 targetState = transition.c;
        z7 colorConverterFactory = z7.h;
        composer.X(376119213);
        // Groups of three bits from bit 1: progressState, colors, enabled, isError, focused,
        // animateStyle, transition at bits 19-21, minimizedStyle, expandedStyle, and label at bits
        // 28-30.
        int dirty = changed | (composer.f(progressState) ? 4 : 2) | (composer.f(colors) ? 32 : 16)
                | (composer.g(enabled) ? 256 : 128) | (composer.g(isError) ? 2048 : 1024)
                | (composer.g(focused) ? 16384 : 8192) | (composer.g(animateStyle) ? 131072 : 65536)
                | (composer.f(transition) ? 1048576 : 524288) | (composer.f(minimizedStyle) ? 8388608 : 4194304)
                | (composer.f(expandedStyle) ? 67108864 : 33554432) | (composer.h(label) ? 536870912 : 268435456);
        if (composer.N(dirty & 1, (dirty & 0x12492493) != 306783378)) {
            // The by1 is created on the pass that finds the slot empty, and that instance is
            // passed to label on every later pass.
            Object remembered = composer.K();
            od1 empty = gq.a;
            if (remembered == empty) {
                remembered = new by1();
                composer.f0(remembered);
            }
            by1 labelScope = (by1) remembered;
            long labelColor;
            // Disabled wins over error, and error over focus: enabled, isError and focused all
            // true yields colors.A.
            if (!enabled) {
                labelColor = colors.z;
            } else if (isError) {
                labelColor = colors.A;
            } else if (focused) {
                labelColor = colors.x;
            } else {
                labelColor = colors.y;
            }
            m32 styleColor;
            if (animateStyle) {
                composer.W(-601510006);
                long minimizedColor = minimizedStyle.b();
                // A style color equal to 16L is replaced by labelColor, so that endpoint takes the
                // label color.
                if (animateStyle && minimizedColor == 16L) {
                    minimizedColor = labelColor;
                }
                long expandedColor = expandedStyle.b();
                if (animateStyle && expandedColor == 16L) {
                    expandedColor = labelColor;
                }
                // dirty >> 18 & 0xe moves transition's group from bits 19-21 to bits 1-3, which is
                // then OR-ed with constant groups for the calls below.
                int shifted = dirty >> 18;
                g40 spec = qk.m0(4, composer);
                ef0 target = (ef0) targetState.getValue();
                int transitionFlags = shifted & 0xe | 0x180;
                composer.W(-759924327);
                int[] switchMap = cy1.$SwitchMap$unnamed$ef0;
                long targetColor;
                // Only case 1 of the switch map selects minimizedColor; every other ordinal
                // selects expandedColor. targetColor only picks the color space for the converter.
                switch (switchMap[target.ordinal()]) {
                    case 1:
                        targetColor = minimizedColor;
                        break;
                    default:
                        targetColor = expandedColor;
                        break;
                }
                composer.p(false);
                ln colorSpace = hn.f(targetColor);
                boolean spaceChanged = composer.f(colorSpace);
                Object converterHolder = composer.K();
                // The converter from colorConverterFactory is cached and rebuilt only when
                // composer.f reports a different colorSpace or the slot is empty.
                if (spaceChanged || converterHolder == empty) {
                    a8 converterBlock = new a8((byte) 3);
                    converterBlock.f = colorSpace;
                    VarHandle.storeStoreFence();
                    converterHolder = t52.a(colorConverterFactory, converterBlock);
                    composer.f0(converterHolder);
                }
                d42 colorConverter = (d42) converterHolder;
                int flags = transitionFlags & 0xe | 0xc00;
                Object current;
                if (!transition.g()) {
                    composer.W(1666573488);
                    // Worked cases on transition's group: 4 makes (flags & 6) == 4 true without a
                    // check; 2 or 6 give x ^ 6 of 4 or 0, never above 4, so they never invalidate;
                    // 0, or a value with bit 3 set such as 8 or 10, gives more than 4 and defers
                    // to composer.f(transition).
                    int invalid = (flags & 0xe ^ 6) > 4 && composer.f(transition) || (flags & 6) == 4 ? 1 : 0;
                    current = composer.K();
                    if (invalid != 0 || current == empty) {
                        hq1 snapshot = gq1.f();
                        f90 observer;
                        if (snapshot != null) {
                            observer = snapshot.e();
                        } else {
                            observer = null;
                        }
                        hq1 previousSnapshot = gq1.i(snapshot);
                        try {
                            current = transition.c();
                        } finally {
                            gq1.q(snapshot, previousSnapshot, observer);
                        }
                        composer.f0(current);
                    }
                    composer.p(false);
                } else {
                    composer.W(1666827533);
                    composer.p(false);
                    current = transition.c();
                }
                ef0 currentState = (ef0) current;
                composer.W(-759924327);
                long initialColor;
                switch (switchMap[currentState.ordinal()]) {
                    case 1:
                        initialColor = minimizedColor;
                        break;
                    default:
                        initialColor = expandedColor;
                        break;
                }
                composer.p(false);
                hn initial = hn.a(initialColor);
                int low = flags & 0xe;
                int lowXor = low ^ 6;
                int invalidTarget;
                if ((lowXor <= 4 || !composer.f(transition)) && (flags & 6) != 4) {
                    invalidTarget = 0;
                } else {
                    invalidTarget = 1;
                }
                Object targetHolder = composer.K();
                if (invalidTarget != 0 || targetHolder == empty) {
                    xo0 targetBlock = new xo0((byte) 16);
                    targetBlock.f = transition;
                    VarHandle.storeStoreFence();
                    targetHolder = vq1.a(targetBlock);
                    composer.f0(targetHolder);
                }
                ef0 targetValue = (ef0) ((ur1) targetHolder).getValue();
                composer.W(-759924327);
                // This switch overwrites minimizedColor with expandedColor for a non-case-1
                // target, so from here minimizedColor holds the target endpoint, whichever style
                // it came from.
                switch (switchMap[targetValue.ordinal()]) {
                    case 1:
                        break;
                    default:
                        minimizedColor = expandedColor;
                        break;
                }
                composer.p(false);
                hn targetColorValue = hn.a(minimizedColor);
                int invalidSegment = lowXor > 4 && composer.f(transition) || (flags & 6) == 4 ? 1 : 0;
                Object segmentHolder = composer.K();
                if (invalidSegment != 0 || segmentHolder == empty) {
                    xo0 segmentBlock = new xo0((byte) 17);
                    segmentBlock.f = transition;
                    VarHandle.storeStoreFence();
                    segmentHolder = vq1.a(segmentBlock);
                    composer.f0(segmentHolder);
                }
                k32 segment = (k32) ((ur1) segmentHolder).getValue();
                composer.W(1730286052);
                composer.p(false);
                // low | 0x30000 forwards transition's group in bits 1-3 together with a fixed
                // group.
                styleColor = oh1.j(transition, initial, targetColorValue, spec, colorConverter, composer, low | 0x30000);
                composer.p(false);
            } else {
                composer.W(-601031335);
                composer.p(false);
                styleColor = null;
            }
            // The label color animation repeats the same steps unconditionally, but its initial
            // and target values are both labelColor; the current and target states are still read
            // and cached as above.
            int shifted = dirty >> 18;
            g40 spec = qk.m0(4, composer);
            int transitionFlags = shifted & 0xe | 0x180;
            ef0 target = (ef0) targetState.getValue();
            composer.W(1139343725);
            composer.p(false);
            ln colorSpace = hn.f(labelColor);
            boolean spaceChanged = composer.f(colorSpace);
            Object converterHolder = composer.K();
            if (spaceChanged || converterHolder == empty) {
                a8 converterBlock = new a8((byte) 3);
                converterBlock.f = colorSpace;
                VarHandle.storeStoreFence();
                converterHolder = t52.a(colorConverterFactory, converterBlock);
                composer.f0(converterHolder);
            }
            d42 colorConverter = (d42) converterHolder;
            int flags = transitionFlags & 0xe | 0xc00;
            Object current;
            if (!transition.g()) {
                composer.W(1666573488);
                int invalid = (flags & 0xe ^ 6) > 4 && composer.f(transition) || (flags & 6) == 4 ? 1 : 0;
                current = composer.K();
                if (invalid != 0 || current == empty) {
                    hq1 snapshot = gq1.f();
                    f90 observer;
                    if (snapshot != null) {
                        observer = snapshot.e();
                    } else {
                        observer = null;
                    }
                    hq1 previousSnapshot = gq1.i(snapshot);
                    try {
                        current = transition.c();
                    } finally {
                        gq1.q(snapshot, previousSnapshot, observer);
                    }
                    composer.f0(current);
                }
                composer.p(false);
            } else {
                composer.W(1666827533);
                composer.p(false);
                current = transition.c();
            }
            ef0 currentState = (ef0) current;
            composer.W(1139343725);
            composer.p(false);
            hn initial = hn.a(labelColor);
            int low = flags & 0xe;
            int lowXor = low ^ 6;
            int invalidTarget;
            if ((lowXor <= 4 || !composer.f(transition)) && (flags & 6) != 4) {
                invalidTarget = 0;
            } else {
                invalidTarget = 1;
            }
            Object targetHolder = composer.K();
            if (invalidTarget != 0 || targetHolder == empty) {
                xo0 targetBlock = new xo0((byte) 12);
                targetBlock.f = transition;
                VarHandle.storeStoreFence();
                targetHolder = vq1.a(targetBlock);
                composer.f0(targetHolder);
            }
            ef0 targetValue = (ef0) ((ur1) targetHolder).getValue();
            composer.W(1139343725);
            composer.p(false);
            hn targetColorValue = hn.a(labelColor);
            int invalidSegment = lowXor > 4 && composer.f(transition) || (flags & 6) == 4 ? 1 : 0;
            Object segmentHolder = composer.K();
            if (invalidSegment != 0 || segmentHolder == empty) {
                xo0 segmentBlock = new xo0((byte) 13);
                segmentBlock.f = transition;
                VarHandle.storeStoreFence();
                segmentHolder = vq1.a(segmentBlock);
                composer.f0(segmentHolder);
            }
            k32 segment = (k32) ((ur1) segmentHolder).getValue();
            composer.W(-1207102280);
            composer.p(false);
            m32 labelColorAnimation = oh1.j(transition, initial, targetColorValue, spec, colorConverter, composer, low | 0x30000);
            float progress;
            // A null progressState counts as progress 1.0.
            if (progressState != null) {
                progress = ((Number) progressState.getValue()).floatValue();
            } else {
                progress = 1.0F;
            }
            // Every span and paragraph property below passes the expandedStyle value first, the
            // minimizedStyle value second, and progress, so one progress value drives the whole
            // style.
            gr1 expandedSpan = expandedStyle.a;
            gr1 minimizedSpan = minimizedStyle.a;
            wz1 startForeground = expandedSpan.b;
            wz1 stopForeground = minimizedSpan.b;
            boolean startIsBrush = startForeground instanceof si;
            wz1 foreground = vz1.a;
            pn colorStyle;
            // Foreground has three cases. Neither side an si: the two colors go through e42.K, and
            // a result of 16L leaves the foreground at vz1.a. Exactly one si: hr1.b receives the
            // whole foregrounds. Both si: brushes and alphas are combined separately.
            if (!startIsBrush && !(stopForeground instanceof si)) {
                long color = e42.K(progress, startForeground.a(), stopForeground.a());
                if (color != 16L) {
                    colorStyle = new pn();
                    colorStyle.a = color;
                    if (color == 16L) {
                        te0.a("ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead.");
                    }
                    VarHandle.storeStoreFence();
                    foreground = colorStyle;
                }
            } else if (!startIsBrush || !(stopForeground instanceof si)) {
                foreground = (wz1) hr1.b(startForeground, stopForeground, progress);
            } else {
                si startBrush = (si) startForeground;
                ri startBrushValue = startBrush.a;
                si stopBrush = (si) stopForeground;
                qi brush = (qi) hr1.b(startBrushValue, stopBrush.a, progress);
                float alpha = dq.N(startBrush.b, stopBrush.b, progress);
                // A null combined brush leaves vz1.a. A cr1 becomes a color style through pj1.s
                // with the combined alpha, unless that yields 16L. An ri keeps the brush with that
                // alpha in a new si. Any other type calls cd.p() and returns without drawing.
                if (brush != null) {
                    if (!(brush instanceof cr1)) {
                        if (!(brush instanceof ri)) {
                            cd.p();
                            return;
                        }
                        ri shaderBrush = (ri) brush;
                        foreground = new si(shaderBrush, alpha);
                    } else {
                        long solidColor = pj1.s(alpha, ((cr1) brush).a);
                        if (solidColor != 16L) {
                            colorStyle = new pn();
                            colorStyle.a = solidColor;
                            if (solidColor == 16L) {
                                te0.a("ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead.");
                            }
                            VarHandle.storeStoreFence();
                            foreground = colorStyle;
                        }
                    }
                }
            }
            v70 fontFamily = (v70) hr1.b(expandedSpan.g, minimizedSpan.g, progress);
            long fontSize = hr1.c(progress, expandedSpan.c, minimizedSpan.c);
            l80 startWeightValue = expandedSpan.d;
            // A missing weight on either side defaults to l80.g before its e value is used; the
            // combined number goes through fq.s with bounds 1 and 1000 before becoming the new
            // l80.
            l80 startWeight = startWeightValue == null ? l80.g : startWeightValue;
            l80 stopWeightValue = minimizedSpan.d;
            l80 stopWeight = stopWeightValue == null ? l80.g : stopWeightValue;
            int weight = fq.s(dq.O(progress, startWeight.e, stopWeight.e), 1, 1000);
            l80 fontWeight = new l80(weight);
            j80 fontStyle = (j80) hr1.b(expandedSpan.e, minimizedSpan.e, progress);
            k80 fontSynthesis = (k80) hr1.b(expandedSpan.f, minimizedSpan.f, progress);
            String featureSettings = (String) hr1.b(expandedSpan.h, minimizedSpan.h, progress);
            long letterSpacing = hr1.c(progress, expandedSpan.i, minimizedSpan.i);
            // A null baseline shift counts as 0.0F on that side; the combined float is wrapped in
            // a new ze only when the span is assembled.
            ze startShift = expandedSpan.j;
            float startShiftValue = startShift != null ? startShift.a : 0.0F;
            ze stopShift = minimizedSpan.j;
            float shift = dq.N(startShiftValue, stopShift != null ? stopShift.a : 0.0F, progress);
            // A null transform on either side is replaced by xz1.c, and scaleX and skewX are
            // combined field by field.
            xz1 startTransform = expandedSpan.k;
            xz1 endTransform = xz1.c;
            if (startTransform == null) {
                startTransform = endTransform;
            }
            xz1 stopTransform = minimizedSpan.k;
            if (stopTransform != null) {
                endTransform = stopTransform;
            }
            float scaleX = dq.N(startTransform.a, endTransform.a, progress);
            float skewX = dq.N(startTransform.b, endTransform.b, progress);
            xz1 transform = new xz1(scaleX, skewX);
            qp0 localeList = (qp0) hr1.b(expandedSpan.l, minimizedSpan.l, progress);
            long background = e42.K(progress, expandedSpan.m, minimizedSpan.m);
            ow1 decoration = (ow1) hr1.b(expandedSpan.n, minimizedSpan.n, progress);
            nm1 startShadow = expandedSpan.o;
            nm1 stopShadow = minimizedSpan.o;
            nm1 shadow;
            // No shadow on either side gives null. A shadow on one side only is paired with the
            // color hn.c(0, shadowColor), while its offset and blur appear as both endpoints.
            // Shadows on both sides have color, offset x, offset y and blur combined separately.
            if (startShadow == null && stopShadow == null) {
                shadow = null;
            } else if (startShadow == null) {
                float blur = stopShadow.c;
                long offset = stopShadow.b;
                long shadowColor = stopShadow.a;
                long color = e42.K(progress, hn.c(0.0F, shadowColor), shadowColor);
                float x = dq.N(Float.intBitsToFloat((int) (offset >> 32)), Float.intBitsToFloat((int) (offset >> 32)),
                        progress);
                float y = dq.N(Float.intBitsToFloat((int) (offset & 0xffffffffL)),
                        Float.intBitsToFloat((int) (offset & 0xffffffffL)), progress);
                // x goes into the high 32 bits and y into the low 32 as raw float bits; masking y
                // keeps a negative value such as -1.0f from sign-extending ones into the x half.
                long packed = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
                float blurValue = dq.N(blur, blur, progress);
                shadow = new nm1(blurValue, color, packed);
            } else {
                float blur = startShadow.c;
                long offset = startShadow.b;
                long shadowColor = startShadow.a;
                if (stopShadow == null) {
                    long color = e42.K(progress, shadowColor, hn.c(0.0F, shadowColor));
                    float x = dq.N(Float.intBitsToFloat((int) (offset >> 32)), Float.intBitsToFloat((int) (offset >> 32)),
                            progress);
                    float y = dq.N(Float.intBitsToFloat((int) (offset & 0xffffffffL)),
                            Float.intBitsToFloat((int) (offset & 0xffffffffL)), progress);
                    long packed = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
                    float blurValue = dq.N(blur, blur, progress);
                    shadow = new nm1(blurValue, color, packed);
                } else {
                    long color = e42.K(progress, startShadow.a, stopShadow.a);
                    long startOffset = startShadow.b;
                    long stopOffset = stopShadow.b;
                    float x = dq.N(Float.intBitsToFloat((int) (startOffset >> 32)),
                            Float.intBitsToFloat((int) (stopOffset >> 32)), progress);
                    float y = dq.N(Float.intBitsToFloat((int) (startOffset & 0xffffffffL)),
                            Float.intBitsToFloat((int) (stopOffset & 0xffffffffL)), progress);
                    long xBits = Float.floatToRawIntBits(x);
                    long packed = Float.floatToRawIntBits(y) & 0xffffffffL | xBits << 32;
                    float blurValue = dq.N(startShadow.c, stopShadow.c, progress);
                    shadow = new nm1(blurValue, color, packed);
                }
            }
            r71 startPlatform = expandedSpan.p;
            r71 stopPlatform = minimizedSpan.p;
            // Only the start side's r71 survives: null when both are null, r71.a when only
            // startPlatform is null, otherwise startPlatform; stopPlatform is read only for the
            // null check.
            r71 platformStyle = startPlatform == null && stopPlatform == null ? null
                    : startPlatform == null ? r71.a : startPlatform;
            zz drawStyle = (zz) hr1.b(expandedSpan.q, minimizedSpan.q, progress);
            ze baselineShift = new ze();
            baselineShift.a = shift;
            VarHandle.storeStoreFence();
            gr1 spanStyle = new gr1(foreground, fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily,
                    featureSettings, letterSpacing, baselineShift, transform, localeList, background, decoration,
                    shadow, platformStyle, drawStyle);
            // Paragraph ints are boxed into nv1, rw1, sn0 and mc0 wrappers to go through hr1.b,
            // and the int is read back from the returned wrapper.
            m41 expandedParagraph = expandedStyle.b;
            m41 minimizedParagraph = minimizedStyle.b;
            int textAlign = ((nv1) hr1.b(nv1.a(expandedParagraph.b), nv1.a(minimizedParagraph.b), progress)).a;
            int startDirection = expandedParagraph.c;
            rw1 startDirectionValue = new rw1();
            startDirectionValue.a = startDirection;
            VarHandle.storeStoreFence();
            int stopDirection = minimizedParagraph.c;
            rw1 stopDirectionValue = new rw1();
            stopDirectionValue.a = stopDirection;
            VarHandle.storeStoreFence();
            int textDirection = ((rw1) hr1.b(startDirectionValue, stopDirectionValue, progress)).a;
            long lineHeight = hr1.c(progress, expandedParagraph.d, minimizedParagraph.d);
            // A null indent on either side becomes a02.c; first-line and rest-line values are
            // combined separately.
            a02 startIndent = expandedParagraph.e;
            if (startIndent == null) {
                startIndent = a02.c;
            }
            a02 stopIndent = minimizedParagraph.e;
            if (stopIndent == null) {
                stopIndent = a02.c;
            }
            long firstLine = hr1.c(progress, startIndent.a, stopIndent.a);
            long restLine = hr1.c(progress, startIndent.b, stopIndent.b);
            a02 textIndent = new a02(firstLine, restLine);
            e71 platformParagraph = expandedParagraph.f;
            e71 stopPlatformParagraph = minimizedParagraph.f;
            if (platformParagraph == null && stopPlatformParagraph == null) {
                platformParagraph = null;
            } else {
                e71 defaultPlatformParagraph = e71.c;
                if (platformParagraph == null) {
                    platformParagraph = defaultPlatformParagraph;
                }
                boolean startIncludePadding = platformParagraph.a;
                if (stopPlatformParagraph == null) {
                    stopPlatformParagraph = defaultPlatformParagraph;
                }
                boolean stopIncludePadding = stopPlatformParagraph.a;
                // When both sides agree on includePadding, the start side's e71 (or e71.c in its
                // place) is kept; only a disagreement builds a new e71 from the combined mode and
                // flag.
                if (startIncludePadding != stopIncludePadding) {
                    int mergedMode = ((c10) hr1.b(c10.a(platformParagraph.b), c10.a(stopPlatformParagraph.b), progress)).a;
                    boolean includePadding = (Boolean) hr1.b(startIncludePadding, stopIncludePadding, progress);
                    platformParagraph = new e71(mergedMode, includePadding);
                }
            }
            xn0 lineHeightStyle = (xn0) hr1.b(expandedParagraph.g, minimizedParagraph.g, progress);
            int startLineBreak = expandedParagraph.h;
            sn0 startLineBreakValue = new sn0();
            startLineBreakValue.a = startLineBreak;
            VarHandle.storeStoreFence();
            int stopLineBreak = minimizedParagraph.h;
            sn0 stopLineBreakValue = new sn0();
            stopLineBreakValue.a = stopLineBreak;
            VarHandle.storeStoreFence();
            int lineBreak = ((sn0) hr1.b(startLineBreakValue, stopLineBreakValue, progress)).a;
            int startHyphens = expandedParagraph.i;
            mc0 startHyphensValue = new mc0();
            startHyphensValue.a = startHyphens;
            VarHandle.storeStoreFence();
            int stopHyphens = minimizedParagraph.i;
            mc0 stopHyphensValue = new mc0();
            stopHyphensValue.a = stopHyphens;
            VarHandle.storeStoreFence();
            int hyphens = ((mc0) hr1.b(startHyphensValue, stopHyphensValue, progress)).a;
            o02 textMotion = (o02) hr1.b(expandedParagraph.j, minimizedParagraph.j, progress);
            m41 paragraphStyle = new m41(textAlign, textDirection, lineHeight, textIndent, platformParagraph,
                    lineHeightStyle, lineBreak, hyphens, textMotion);
            y02 style = new y02(spanStyle, paragraphStyle);
            // styleColor is non-null here because the animateStyle branch assigned it; its current
            // hn value is passed to y02.a as the color argument, with 16777214 as the last
            // argument.
            if (animateStyle) {
                style = y02.a(style, ((hn) styleColor.l.getValue()).a, 0L, null, null, 0L, 0L, null, 16777214);
            }
            // contentColor is the current value of the label color animation, whose initial and
            // target values are both labelColor.
            long contentColor = ((hn) labelColorAnimation.l.getValue()).a;
            o2 contentBlock = new o2((byte) 27);
            contentBlock.f = label;
            contentBlock.g = labelScope;
            VarHandle.storeStoreFence();
            // 384 is 0x180, which fills content's group at bits 7-9 of drawStyledText's changed,
            // so drawStyledText skips its own h check on the content slot built here.
            drawStyledText(contentColor, style, e42.M(57043598, contentBlock, composer), composer, 384);
        } else {
            composer.Q();
        }
        ua1 scope = composer.r();
        if (scope != null) {
            // The xx1 with tag 0 uses the same field slots that TextFieldContent fills with tag 1
            // for its label block.
            xx1 restart = new xx1((byte) 0);
            restart.o = progressState;
            restart.f = colors;
            restart.g = enabled;
            restart.h = isError;
            restart.i = focused;
            restart.j = animateStyle;
            restart.k = transition;
            restart.l = minimizedStyle;
            restart.m = expandedStyle;
            restart.n = label;
            VarHandle.storeStoreFence();
            scope.d = restart;
        }
    }

    /**
     * Draws content with the given color and style through dq.i, after packing color, style and
     * content into three-bit groups at bits 1-3, 4-6 and 7-9.
     */
    public static final void drawStyledText(long color, y02 style, j90 content, ca0 composer, int changed) {
        composer.X(396611577);
        int dirty = (composer.e(color) ? 4 : 2) | changed | (composer.f(style) ? 32 : 16);
        if ((changed & 0x180) == 0) {
            dirty |= composer.h(content) ? 256 : 128;
        }
        // 0x93 keeps bit 0 and the 2-bit of the three groups (bits 1, 4, 7); 146 is the same
        // without bit 0. With 0x180 from TextFieldLayout, bit 7 is always set, so only color,
        // style or bit 0 can make the test true.
        if (composer.N(dirty & 1, (dirty & 0x93) != 146)) {
            // dirty & 0x3fe passes bits 1-9, the three groups, without bit 0.
            dq.i(color, style, content, composer, dirty & 0x3fe);
        } else {
            composer.Q();
        }
        ua1 scope = composer.r();
        if (scope != null) {
            yx1 restart = new yx1();
            restart.e = color;
            restart.f = style;
            restart.g = content;
            // The changed mask is stored narrowed to short.
            restart.h = (short) changed;
            VarHandle.storeStoreFence();
            scope.d = restart;
        }
    }

    /**
     * Draws content under the color converted through hn.a and yr.a.a, using groups for color at
     * bits 1-3 and content at bits 4-6.
     */
    public static final void drawIcon(long color, j90 content, ca0 composer, int changed) {
        composer.X(590397809);
        int dirty = changed | (composer.e(color) ? 4 : 2) | (composer.h(content) ? 32 : 16);
        // 0x13 keeps bit 0 and the 2-bits of both groups; 18 is the same without bit 0, so a group
        // of 4 or bit 0 makes the test true.
        if (composer.N(dirty & 1, (dirty & 0x13) != 18)) {
            // dirty & 0x70 | 8 forwards only content's group and sets bit 3; color reaches tq.a
            // already converted rather than through a group.
            tq.a(yr.a.a(hn.a(color)), content, composer, dirty & 0x70 | 8);
        } else {
            composer.Q();
        }
        ua1 scope = composer.r();
        if (scope != null) {
            xl restart = new xl((byte) 2);
            restart.f = color;
            restart.g = content;
            VarHandle.storeStoreFence();
            scope.d = restart;
        }
    }

    /**
     * Emits a layout node with a sy1 measure policy and, inside it, the container followed by a
     * box for each non-null slot in a fixed order: leading, trailing, prefix, suffix, label, then
     * the text field and supporting text. Each box is tagged with a string through gu.A;
     * placeholder receives its tagged modifier directly instead of a box. Horizontal padding is
     * adjusted for icons and affixes before the inner boxes are built.
     */
    public static final void TextFieldWithAffixes(ep textField, CharSequence text, j90 label, k90 placeholder,
            j90 leading, j90 trailing, j90 prefix, j90 suffix, boolean singleLine, gy1 labelPosition,
            dy1 labelProgress, dy1 placeholderAlpha, dy1 affixAlpha, ep container, j90 supporting, w21 padding,
            ca0 composer, int changed, int changed1) {
        qg topStart = a3.f;
        composer.X(908032139);
        iu0 emptyModifier = iu0.e;
        int flag2 = 2;
        int dirty;
        // changed holds the modifier at bits 1-3, textField 4-6, text 7-9, then label,
        // placeholder, leading, trailing, prefix, suffix, and singleLine at 28-30. changed1 holds
        // labelPosition at 1-3, then labelProgress, placeholderAlpha, affixAlpha, container,
        // supporting, and padding at 19-21. Bits 3, 6, 9 and 12 of changed1, and bit 9 of changed,
        // pick h over f for the value objects.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.f(emptyModifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.h(textField) ? 32 : 16;
        }
        int flag128 = 128;
        if ((changed & 0x180) == 0) {
            dirty |= ((changed & 0x200) == 0 ? composer.f(text) : composer.h(text)) ? 256 : 128;
        }
        int flag1024 = 1024;
        if ((changed & 0xc00) == 0) {
            dirty |= composer.h(label) ? 2048 : 1024;
        }
        int flag8192 = 8192;
        if ((changed & 0x6000) == 0) {
            dirty |= composer.h(placeholder) ? 16384 : 8192;
        }
        int flag65536 = 65536;
        if ((changed & 0x30000) == 0) {
            dirty |= composer.h(leading) ? 131072 : 65536;
        }
        int flag524288 = 524288;
        if ((changed & 0x180000) == 0) {
            dirty |= composer.h(trailing) ? 1048576 : 524288;
        }
        if ((changed & 0xc00000) == 0) {
            dirty |= composer.h(prefix) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            dirty |= composer.h(suffix) ? 67108864 : 33554432;
        }
        int dirtyA = (changed & 0x30000000) == 0 ? dirty | (composer.g(singleLine) ? 536870912 : 268435456) : dirty;
        int dirtyB;
        if ((changed1 & 6) == 0) {
            dirtyB = changed1 | (((changed1 & 8) == 0 ? composer.f(labelPosition) : composer.h(labelPosition)) ? 4 : flag2);
        } else {
            dirtyB = changed1;
        }
        if ((changed1 & 0x30) == 0) {
            dirtyB |= ((changed1 & 0x40) == 0 ? composer.f(labelProgress) : composer.h(labelProgress)) ? 32 : 16;
        }
        if ((changed1 & 0x180) == 0) {
            dirtyB |= ((changed1 & 0x200) == 0 ? composer.f(placeholderAlpha) : composer.h(placeholderAlpha)) ? 256 : flag128;
        }
        if ((changed1 & 0xc00) == 0) {
            dirtyB |= ((changed1 & 0x1000) == 0 ? composer.f(affixAlpha) : composer.h(affixAlpha)) ? 2048 : flag1024;
        }
        if ((changed1 & 0x6000) == 0) {
            dirtyB |= composer.h(container) ? 16384 : flag8192;
        }
        if ((changed1 & 0x30000) == 0) {
            dirtyB |= composer.h(supporting) ? 131072 : flag65536;
        }
        int dirtyC = (changed1 & 0x180000) == 0 ? dirtyB | (composer.f(padding) ? 1048576 : flag524288) : dirtyB;
        // Same test as in TextFieldContent: the body is skipped only when bit 0 is clear and every
        // group of both words shows its 2-bit.
        if (composer.N(dirtyA & 1, (dirtyA & 0x12492493) != 306783378 || (0x92493 & dirtyC) != 599186)) {
            // lineHeight comes from the paragraph part of typography.l, the style TextFieldContent
            // passes as smallStyle.
            long styleLineHeight = ((ss0) composer.j(us0.b)).b.l.b.d;
            long fallbackLineHeight = zi1.m(16.0);
            // The style's line height is kept only when bits 32-39 hold 1; any other value in that
            // byte, including 0, falls back to zi1.m(16.0).
            long lineHeight = (styleLineHeight & 0xff00000000L) != 4294967296L ? fallbackLineHeight : styleLineHeight;
            // labelOffset is half of what P converts lineHeight to; a new value also invalidates
            // the policy through composer.c below.
            float labelOffset = ((aw) composer.j(xq.e)).P(lineHeight) / 2.0F + 0.0F;
            boolean singleLineChanged = (dirtyA & 0x70000000) == 536870912;
            boolean positionChanged = (dirtyC & 0xe) == 4 || (dirtyC & 8) != 0 && composer.f(labelPosition);
            int progressBits = dirtyC & 0x70;
            // Non-short-circuit | makes every composer.f and composer.c call here run on each
            // pass, in the same order. The policy is rebuilt when singleLine's or padding's group
            // is 4, when a value object's group is 4 or its selector bit is set and composer.f
            // reports a change, or when composer.c reports a new labelOffset.
            boolean invalid = (0x380000 & dirtyC) == 1048576 | (singleLineChanged | positionChanged
                    | (progressBits == 32 || (dirtyC & 0x40) != 0 && composer.f(labelProgress))
                    | ((dirtyC & 0x380) == 256 || (dirtyC & 0x200) != 0 && composer.f(placeholderAlpha))
                    | ((dirtyC & 0x1c00) == 2048 || (dirtyC & 0x1000) != 0 && composer.f(affixAlpha)))
                    | composer.c(labelOffset);
            Object remembered = composer.K();
            od1 empty = gq.a;
            // sy1 captures the seven layout inputs; a new input added to it must also join the
            // invalid test, or the old policy stays in use until the slot is empty.
            if (invalid || remembered == empty) {
                sy1 newPolicy = new sy1();
                remembered = newPolicy;
                newPolicy.a = singleLine;
                newPolicy.b = labelPosition;
                newPolicy.c = labelProgress;
                newPolicy.d = placeholderAlpha;
                newPolicy.e = affixAlpha;
                newPolicy.f = padding;
                newPolicy.g = labelOffset;
                VarHandle.storeStoreFence();
                composer.f0(remembered);
            }
            sy1 measurePolicy = (sy1) remembered;
            zi0 layoutDirection = (zi0) composer.j(xq.j);
            // Node sequence: key hash and locals are read, the modifier is materialized, Z is
            // called, then k(nodeFactory) when composer.T is true or i0() otherwise, and the
            // setters follow. Every inner box repeats this sequence and closes with p(true).
            int keyHash = Long.hashCode(composer.U);
            g61 locals = composer.l();
            lu0 materialized = fq.V(composer, emptyModifier);
            composer.Z();
            boolean inserting = composer.T;
            x1 nodeFactory = qj0.T;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.i0();
            }
            ip setMeasurePolicy = a3.E;
            ci1.m(setMeasurePolicy, composer, measurePolicy);
            ip setLocals = a3.D;
            ci1.m(setLocals, composer, locals);
            Integer hash = keyHash;
            ip setHash = a3.F;
            ci1.m(setHash, composer, hash);
            // ci1.j runs between the hash and modifier setters here, while inner boxes use j5.p
            // for the hash step.
            ci1.j(composer);
            ip setModifier = a3.C;
            ci1.m(setModifier, composer, materialized);
            // The container is emitted first, its group moved from bits 13-15 of dirtyC to bits
            // 1-3.
            container.h(composer, dirtyC >> 12 & 0xe);
            yt0 iconSize = yt0.e;
            // Leading and trailing boxes share iconSize and the alignment a3.j; their groups come
            // from dirtyA bits 16-18 and 19-21 respectively.
            if (leading != null) {
                composer.W(-556998400);
                lu0 tagged = gu.A(emptyModifier, "Leading");
                lu0 leadingModifier = tagged.M(iconSize);
                kt0 boxPolicy = yh.c(a3.j, false);
                int boxHash = Long.hashCode(composer.U);
                g61 boxLocals = composer.l();
                lu0 boxModifier = fq.V(composer, leadingModifier);
                composer.Z();
                if (composer.T) {
                    composer.k(nodeFactory);
                } else {
                    composer.i0();
                }
                ci1.m(setMeasurePolicy, composer, boxPolicy);
                ci1.m(setLocals, composer, boxLocals);
                j5.p(boxHash, composer, setHash, composer);
                ci1.m(setModifier, composer, boxModifier);
                leading.h(composer, dirtyA >> 15 & 0xe);
                // p(true) closes this box's node, and p(false) closes the W group opened above it.
                composer.p(true);
                composer.p(false);
            } else {
                composer.W(-556752384);
                composer.p(false);
            }
            if (trailing != null) {
                composer.W(-556709666);
                lu0 tagged = gu.A(emptyModifier, "Trailing");
                lu0 trailingModifier = tagged.M(iconSize);
                kt0 boxPolicy = yh.c(a3.j, false);
                int boxHash = Long.hashCode(composer.U);
                g61 boxLocals = composer.l();
                lu0 boxModifier = fq.V(composer, trailingModifier);
                composer.Z();
                if (composer.T) {
                    composer.k(nodeFactory);
                } else {
                    composer.i0();
                }
                ci1.m(setMeasurePolicy, composer, boxPolicy);
                ci1.m(setLocals, composer, boxLocals);
                j5.p(boxHash, composer, setHash, composer);
                ci1.m(setModifier, composer, boxModifier);
                trailing.h(composer, dirtyA >> 18 & 0xe);
                composer.p(true);
                composer.p(false);
            } else {
                composer.W(-556461728);
                composer.p(false);
            }
            float startPadding = cn.x(padding, layoutDirection);
            float endPadding = cn.w(padding, layoutDirection);
            float minimumSize = ((ux) composer.j(mg0.c)).e;
            // Icons larger than 24dp already cover part of the horizontal padding.
            float iconInset = ((Float.isNaN(minimumSize) ? 0.0F : minimumSize) - 24.0F + 0.0F) / 2.0F + 0.0F;
            // Example: a minimum size of 48 gives (48 - 24) / 2 = 12 and 24 gives 0; 20 gives -2,
            // which is clamped here to 0, and NaN, read as 0, gives -12 and is clamped too.
            if (iconInset < 0.0F) {
                iconInset = 0.0F;
            }
            // Only a side with an icon loses the inset: start padding 16 with inset 12 becomes 4,
            // and an inset larger than the padding stops at 0.
            if (leading != null) {
                startPadding = startPadding - iconInset + 0.0F;
                if (startPadding < 0.0F) {
                    startPadding = 0.0F;
                }
            }
            if (trailing != null) {
                endPadding = endPadding - iconInset + 0.0F;
                if (endPadding < 0.0F) {
                    endPadding = 0.0F;
                }
            }
            if (prefix != null) {
                composer.W(-555685333);
                // Prefix and suffix boxes are tagged, given 24 through ho1.c, and padded on their
                // outer side by startPadding or endPadding and on the inner side by 2; their
                // groups come from dirtyA bits 22-24 and 25-27.
                lu0 prefixModifier = cn.e0(ho1.k(ho1.c(gu.A(emptyModifier, "Prefix"), 24.0F)), startPadding, 0.0F, 2.0F, 0.0F, 10);
                kt0 boxPolicy = yh.c(topStart, false);
                int boxHash = Long.hashCode(composer.U);
                g61 boxLocals = composer.l();
                lu0 boxModifier = fq.V(composer, prefixModifier);
                composer.Z();
                if (composer.T) {
                    composer.k(nodeFactory);
                } else {
                    composer.i0();
                }
                ci1.m(setMeasurePolicy, composer, boxPolicy);
                ci1.m(setLocals, composer, boxLocals);
                j5.p(boxHash, composer, setHash, composer);
                ci1.m(setModifier, composer, boxModifier);
                prefix.h(composer, dirtyA >> 21 & 0xe);
                composer.p(true);
                composer.p(false);
            } else {
                composer.W(-555357632);
                composer.p(false);
            }
            if (suffix != null) {
                composer.W(-555314387);
                lu0 suffixModifier = cn.e0(ho1.k(ho1.c(gu.A(emptyModifier, "Suffix"), 24.0F)), 2.0F, 0.0F, endPadding, 0.0F, 10);
                kt0 boxPolicy = yh.c(topStart, false);
                int boxHash = Long.hashCode(composer.U);
                g61 boxLocals = composer.l();
                lu0 boxModifier = fq.V(composer, suffixModifier);
                composer.Z();
                if (composer.T) {
                    composer.k(nodeFactory);
                } else {
                    composer.i0();
                }
                ci1.m(setMeasurePolicy, composer, boxPolicy);
                ci1.m(setLocals, composer, boxLocals);
                j5.p(boxHash, composer, setHash, composer);
                ci1.m(setModifier, composer, boxModifier);
                suffix.h(composer, dirtyA >> 24 & 0xe);
                composer.p(true);
                composer.p(false);
            } else {
                composer.W(-554988608);
                composer.p(false);
            }
            // labelPadding uses the padding after any icon inset but ignores affixes, so the label
            // keeps its place whether or not a prefix or suffix is shown.
            lu0 labelPadding = cn.e0(emptyModifier, startPadding, 0.0F, endPadding, 0.0F, 10);
            if (label != null) {
                composer.W(-554488733);
                lu0 labelTagged = gu.A(emptyModifier, "Label");
                // Here h, not f, checks labelProgress for the provider cache; the hb1 provider
                // with tag 16 feeds the hk layout block attached through ch0.w.
                int progressChanged = progressBits != 32 && ((dirtyC & 0x40) == 0 || !composer.h(labelProgress)) ? 0 : 1;
                Object progressHolder = composer.K();
                if (progressChanged != 0 || progressHolder == empty) {
                    hb1 progressBlock = new hb1((byte) 16);
                    progressHolder = progressBlock;
                    progressBlock.f = labelProgress;
                    VarHandle.storeStoreFence();
                    composer.f0(progressHolder);
                }
                u80 progressProvider = (u80) progressHolder;
                hk layoutBlock = new hk((byte) 9);
                layoutBlock.f = progressProvider;
                VarHandle.storeStoreFence();
                lu0 labelModifier = ho1.k(ch0.w(labelTagged, layoutBlock)).M(labelPadding);
                kt0 boxPolicy = yh.c(topStart, false);
                int boxHash = Long.hashCode(composer.U);
                g61 boxLocals = composer.l();
                lu0 boxModifier = fq.V(composer, labelModifier);
                composer.Z();
                if (composer.T) {
                    composer.k(nodeFactory);
                } else {
                    composer.i0();
                }
                ci1.m(setMeasurePolicy, composer, boxPolicy);
                ci1.m(setLocals, composer, boxLocals);
                j5.p(boxHash, composer, setHash, composer);
                ci1.m(setModifier, composer, boxModifier);
                // label's group moves from bits 10-12 of dirtyA to bits 1-3.
                label.h(composer, dirtyA >> 9 & 0xe);
                composer.p(true);
                composer.p(false);
            } else {
                composer.W(-554091840);
                composer.p(false);
            }
            // The field and placeholder get startPadding only without a prefix and endPadding only
            // without a suffix, since the affix boxes already carry that padding on their outer
            // side.
            lu0 fieldPadding = cn.e0(ho1.k(ho1.c(emptyModifier, 24.0F)), prefix == null ? startPadding : 0.0F, 0.0F,
                    suffix == null ? endPadding : 0.0F, 0.0F, 10);
            if (placeholder != null) {
                composer.W(-553721855);
                // placeholder's group moves from bits 13-15 to 4-6, its second slot, because its
                // first argument is the modifier.
                placeholder.e(gu.A(emptyModifier, "Hint").M(fieldPadding), composer, dirtyA >> 9 & 0x70);
                composer.p(false);
            } else {
                composer.W(-553630560);
                composer.p(false);
            }
            lu0 fieldTagged = gu.A(emptyModifier, "TextField");
            lu0 semantics;
            // Extra semantics are attached only when a prefix or suffix is present and the text is
            // non-empty; the block carries the text itself.
            if ((prefix == null && suffix == null ? 0 : 1) != 0 && text.length() > 0) {
                gw1 descriptionBlock = new gw1((byte) 3);
                descriptionBlock.f = text;
                VarHandle.storeStoreFence();
                semantics = ok1.a(emptyModifier, false, descriptionBlock);
            } else {
                semantics = emptyModifier;
            }
            lu0 fieldModifier = fieldTagged.M(semantics).M(fieldPadding);
            // The field box passes true to yh.c, where every other box passes false.
            kt0 fieldPolicy = yh.c(topStart, true);
            int fieldHash = Long.hashCode(composer.U);
            g61 fieldLocals = composer.l();
            lu0 fieldMaterialized = fq.V(composer, fieldModifier);
            composer.Z();
            if (composer.T) {
                composer.k(nodeFactory);
            } else {
                composer.i0();
            }
            ci1.m(setMeasurePolicy, composer, fieldPolicy);
            ci1.m(setLocals, composer, fieldLocals);
            j5.p(fieldHash, composer, setHash, composer);
            ci1.m(setModifier, composer, fieldMaterialized);
            // textField's group moves from bits 4-6 to 1-3; only p(true) follows because this box
            // is not wrapped in a W group.
            textField.h(composer, dirtyA >> 3 & 0xe);
            composer.p(true);
            if (supporting != null) {
                composer.W(-553246997);
                // Supporting text sits in its own box padded 16 on both sides and 4 on top, with
                // its group taken from dirtyC bits 16-18.
                lu0 supportingModifier = cn.Z(ho1.k(ho1.c(gu.A(emptyModifier, "Supporting"), 16.0F)),
                        new y21(16.0F, 4.0F, 16.0F, 0.0F));
                kt0 supportingPolicy = yh.c(topStart, false);
                int supportingHash = Long.hashCode(composer.U);
                g61 supportingLocals = composer.l();
                lu0 supportingMaterialized = fq.V(composer, supportingModifier);
                composer.Z();
                if (composer.T) {
                    composer.k(nodeFactory);
                } else {
                    composer.i0();
                }
                ci1.m(setMeasurePolicy, composer, supportingPolicy);
                ci1.m(setLocals, composer, supportingLocals);
                j5.p(supportingHash, composer, setHash, composer);
                ci1.m(setModifier, composer, supportingMaterialized);
                supporting.h(composer, dirtyC >> 15 & 0xe);
                composer.p(true);
                composer.p(false);
            } else {
                composer.W(-552857792);
                composer.p(false);
            }
            // Closes the outer node opened before the container.
            composer.p(true);
        } else {
            composer.Q();
        }
        // zx1 stores all sixteen arguments and both incoming masks, not the computed dirty masks.
        ua1 scope = composer.r();
        if (scope != null) {
            zx1 restart = new zx1();
            restart.e = textField;
            restart.f = text;
            restart.g = label;
            restart.h = placeholder;
            restart.i = leading;
            restart.j = trailing;
            restart.k = prefix;
            restart.l = suffix;
            restart.m = singleLine;
            restart.n = labelPosition;
            restart.o = labelProgress;
            restart.p = placeholderAlpha;
            restart.q = affixAlpha;
            restart.r = container;
            restart.s = supporting;
            restart.t = padding;
            restart.u = changed;
            restart.v = changed1;
            VarHandle.storeStoreFence();
            scope.d = restart;
        }
    }

    /**
     * Walks the ku0 chain from node.I.g along j, looking for the first pk1 among entries whose g
     * has bit 8. The h field acts as an aggregate: the walk starts only when the head's h has bit
     * 8 and stops at the first entry whose h lacks it. An sv entry is expanded into its flagged
     * children from t; the match's e, the flag, the node and its semantics form the rk1.
     */
    public static final rk1 findAncestorModifier(qj0 node, boolean flag) {
        ku0 current = (ku0) node.I.g;
        int aggregate = current.h & 8;
        ku0 found = null;
        if (aggregate != 0) {
            search: for (; current != null; current = current.j) {
                if ((current.g & 8) != 0) {
                    ku0 candidate = current;
                    gx0 stack = null;
                    while (candidate != null) {
                        if (candidate instanceof pk1) {
                            found = candidate;
                            break search;
                        }
                        if ((candidate.g & 8) != 0 && candidate instanceof sv) {
                            ku0 child = ((sv) candidate).t;
                            int count = 0;
                            for (; child != null; child = child.j) {
                                if ((child.g & 8) != 0) {
                                    // Example: flagged children A, B and C. A becomes candidate on
                                    // the first hit; on B, A and then B are pushed and candidate
                                    // is cleared; C is pushed as well. count ends at 3, so the
                                    // next candidate comes from fq.Y(stack).
                                    if (++count == 1) {
                                        candidate = child;
                                    } else {
                                        if (stack == null) {
                                            stack = new gx0(0, new ku0[16]);
                                        }
                                        if (candidate != null) {
                                            stack.b(candidate);
                                            candidate = null;
                                        }
                                        stack.b(child);
                                    }
                                }
                            }
                            // With exactly one flagged child the search continues with that child
                            // directly, without touching the stack.
                            if (count == 1) {
                                continue;
                            }
                        }
                        candidate = fq.Y(stack);
                    }
                }
                if ((current.h & 8) == 0) {
                    break;
                }
            }
        }
        // If no pk1 was found, found stays null and reading e throws NullPointerException, so the
        // node's chain must contain a matching pk1.
        ku0 target = ((pk1) found).e;
        mk1 configuration = node.w();
        // A null configuration from node.w() is replaced by a new empty mk1.
        mk1 semantics = configuration == null ? new mk1() : configuration;
        return new rk1(target, flag, node, semantics);
    }

    /**
     * Pairs text with the value zi1.y derives from a fresh qf0 copy of bounds, so bounds itself is
     * never passed to zi1.y.
     */
    public static final p52 toStyledText(hf0 bounds, String text) {
        qf0 copy = copyBounds(bounds);
        p52 result = new p52();
        result.a = text;
        result.b = zi1.y(copy);
        VarHandle.storeStoreFence();
        return result;
    }

    /**
     * Resolves both handles with one crossed flag: the start side uses layout.f() and slot
     * layout.g(), the end side layout.k() and slot layout.j(). crossed is true only when
     * layout.l() is tt.CROSSED, and the result stores it too.
     */
    public static final oi1 createCursorPair(nj1 layout, od1 adjustment) {
        boolean crossed = layout.l() == tt.CROSSED;
        return new oi1(resolveOffset(layout.f(), crossed, true, layout.g(), adjustment),
                resolveOffset(layout.k(), crossed, false, layout.j(), adjustment), crossed);
    }

    /**
     * Maps one side's offset to a boundary of a range around it. When slot differs from info.b,
     * the raw offset goes straight to info.a.
     */
    public static final ni1 resolveOffset(ii1 info, boolean crossed, boolean isStart, int slot, od1 adjustment) {
        int offset = isStart ? info.c : info.d;
        if (slot != info.b) {
            return info.a(offset);
        }
        long range;
        // adjustment.e of 5 builds the range from pj1.l and pj1.k over the text; any other value
        // takes info.f.k(offset).
        switch (adjustment.e) {
            case 5:
                {
                    String content = info.f.a.a.f;
                    range = mj1.e(pj1.l(content, offset), pj1.k(content, offset));
                    break;
                }
            default:
                range = info.f.k(offset);
                break;
        }
        long edge;
        // crossed ^ isStart picks the half: an uncrossed start takes the high 32 bits and an
        // uncrossed end the low 32, and crossing swaps them. With 4 in the high half and 9 in the
        // low half, an uncrossed start gets 4 and an uncrossed end gets 9.
        if (crossed ^ isStart) {
            edge = range >> 32;
        } else {
            edge = 0xffffffffL & range;
        }
        return info.a((int) edge);
    }

    /**
     * Appends value to builder. A non-null transform wins, and its result must be a CharSequence
     * or the cast throws ClassCastException.
     */
    public static void appendValue(StringBuilder builder, Object value, f90 transform) throws IOException {
        if (transform != null) {
            builder.append((CharSequence) transform.i(value));
        } else if (value == null || (value instanceof CharSequence)) {
            // A null value goes through append(CharSequence), which writes the four characters
            // null; a Character is appended as a single char, and anything else through
            // toString().
            builder.append((CharSequence) value);
        } else if (value instanceof Character) {
            builder.append(((Character) value).charValue());
        } else {
            builder.append((CharSequence) value.toString());
        }
    }

    /**
     * Builds a handle at offset in info: its first field comes from info.f.a(offset), and its
     * third is copied from anchor.c, the value updateSelectionState compares as an id.
     */
    public static final ni1 withOffset(ni1 anchor, ii1 info, int offset) {
        return new ni1(info.f.a(offset), offset, anchor.c);
    }

    /**
     * Decides whether selection counts as collapsed; when it does and layout passes the checks
     * below, one handle is replaced by withOffset at an offset from oh1.l or oh1.m. Otherwise
     * selection is returned as given.
     */
    public static final oi1 updateSelectionState(oi1 selection, nj1 layout) {
        boolean crossed = false;
        boolean collapsed;
        if (selection != null) {
            ni1 start = selection.a;
            long startId = start.c;
            ni1 end = selection.b;
            // Both handles with the same c: collapsed only when their offsets b match, e.g. 5 and
            // 5.
            if (startId == end.c) {
                collapsed = start.b == end.b;
            } else {
                boolean handlesCrossed = selection.c;
                // Different ids: collapse is possible only when one handle (start if
                // handlesCrossed, end otherwise) is at offset 0 and the other sits at the end of
                // layout.e()'s text; then the visitor passed to layout.m decides, starting from
                // true.
                if ((handlesCrossed ? start : end).b == 0) {
                    ni1 other = handlesCrossed ? end : start;
                    if (layout.e().f.a.a.f.length() == other.b) {
                        jb1 result = new jb1();
                        result.e = true;
                        dc0 visitor = new dc0((byte) 1);
                        visitor.f = result;
                        VarHandle.storeStoreFence();
                        layout.m(visitor);
                        collapsed = result.e;
                    } else {
                        collapsed = false;
                    }
                } else {
                    collapsed = false;
                }
            }
        } else {
            // A null selection counts as collapsed.
            collapsed = true;
        }
        if (collapsed) {
            String text = layout.b().f.a.a.f;
            // Adjustment needs layout.n() of at most 1, a non-null previous selection from
            // layout.d(), and non-empty text; otherwise selection is returned unchanged.
            if (layout.n() <= 1 && layout.d() != null && text.length() != 0) {
                ii1 info = layout.b();
                String infoText = info.f.a.a.f;
                int offset = info.c;
                int length = infoText.length();
                // At offset 0 the new offset comes from oh1.l from 0. layout.a() chooses between
                // replacing the start handle (flag true, last argument 2) and the end handle (flag
                // false, last argument 1).
                if (offset == 0) {
                    int next = oh1.l(0, infoText);
                    if (layout.a()) {
                        return oi1.a(selection, withOffset(selection.a, info, next), null, true, 2);
                    }
                    return oi1.a(selection, null, withOffset(selection.b, info, next), false, 1);
                }
                // At the end of the text the mirror case uses oh1.m from length, with the flags
                // swapped: false when replacing the start handle, true when replacing the end
                // handle.
                if (offset == length) {
                    int previous = oh1.m(length, infoText);
                    if (layout.a()) {
                        return oi1.a(selection, withOffset(selection.a, info, previous), null, false, 2);
                    }
                    return oi1.a(selection, null, withOffset(selection.b, info, previous), true, 1);
                }
                // Between the ends, crossed follows the previous selection's c flag, and
                // layout.a() ^ crossed picks oh1.m over oh1.l; a start handle with an uncrossed
                // previous selection uses oh1.m.
                oi1 previousSelection = layout.d();
                if (previousSelection != null && previousSelection.c) {
                    crossed = true;
                }
                int moved;
                if (layout.a() ^ crossed) {
                    moved = oh1.m(offset, infoText);
                } else {
                    moved = oh1.l(offset, infoText);
                }
                if (layout.a()) {
                    return oi1.a(selection, withOffset(selection.a, info, moved), null, crossed, 2);
                }
                // The end-handle case assigns instead of returning, so it reaches the single
                // return below.
                selection = oi1.a(selection, null, withOffset(selection.b, info, moved), crossed, 1);
            }
        }
        return selection;
    }

    /**
     * Halves both floats of a pair packed as raw bits, x in the high 32 bits and y in the low 32:
     * x 10.0 and y 4.0 become 5.0 and 2.0. y is masked so a negative value does not sign-extend
     * into the x half.
     */
    public static final long halve(long packed) {
        float x = Float.intBitsToFloat((int) (packed >> 32)) / 2.0f;
        float y = Float.intBitsToFloat((int) (packed & 4294967295L)) / 2.0f;
        long xBits = Float.floatToRawIntBits(x);
        return (Float.floatToRawIntBits(y) & 4294967295L) | (xBits << 32);
    }

    /**
     * Returns 0 for a negative offset, for empty input text, or for an offset beyond the end of
     * its line; otherwise it finds the paragraph holding the line for offset and asks that
     * paragraph for the value at its local line.
     */
    public static final float getCursorX(j02 layoutResult, int offset) {
        if (offset >= 0) {
            i02 input = layoutResult.a;
            pv0 multiParagraph = layoutResult.b;
            if (input.a.f.length() != 0) {
                // The line index is capped at the smaller of multiParagraph.b - 1 and
                // multiParagraph.f - 1, whatever c(offset) returns.
                int line = Math.min(multiParagraph.c(offset), Math.min(multiParagraph.b - 1, multiParagraph.f - 1));
                // An offset above what b(line, false) returns for that line falls through to 0.
                if (offset <= multiParagraph.b(line, false)) {
                    multiParagraph.l(line);
                    ArrayList paragraphs = multiParagraph.h;
                    i41 paragraph = (i41) paragraphs.get(cr.t(line, paragraphs));
                    return paragraph.a.d(line - paragraph.d);
                }
            }
        }
        return 0.0f;
    }

    /**
     * Returns the actual parent when there is one; otherwise a ViewParent stored as a tag under a
     * fixed resource key, or null when that tag is absent or of another type.
     */
    public static final ViewParent findViewParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            return parent;
        }
        Object tag = view.getTag(2131034215);
        if (tag instanceof ViewParent) {
            return (ViewParent) tag;
        }
        return null;
    }

    /**
     * Passes Float.NaN and 0L to zi1.z and returns its long unchanged.
     */
    public static long unspecifiedSize() {
        return zi1.z(Float.NaN, 0L);
    }

    /**
     * Spanned.nextSpanTransition returns the limit when no span of cls begins or ends after start,
     * so any other result means such a span exists. Starting at -1 lets a transition at offset 0
     * count: a span of cls over [0, 3) in text of length 10 yields 0, hence true.
     */
    public static final boolean containsSpanTransition(Spanned spanned, Class cls) {
        return spanned.nextSpanTransition(-1, spanned.length(), cls) != spanned.length();
    }

    /**
     * Reads the five-bit field at shift: value 96 (binary 1100000) with shift 5 gives 3.
     */
    public static final int getFlagBits(int value, int shift) {
        return (value >> shift) & 31;
    }

    /**
     * Same computation as getFlagBits: the five bits starting at shift.
     */
    public static final int getFlagMask(int value, int shift) {
        return (value >> shift) & 31;
    }

    /**
     * Returns a new array two slots longer with first and second at index and index + 1. The rd
     * calls receive the ranges 0 to index and index to array.length, and the two explicit stores
     * run after them, so they decide those slots. An index above array.length puts the stores past
     * the new array's end.
     */
    public static final Object[] insertPair(Object[] array, int index, Object first, Object second) {
        Object[] copy = new Object[array.length + 2];
        rd.g0(array, copy, 0, index, 6);
        rd.e0(array, copy, index + 2, index, array.length);
        copy[index] = first;
        copy[index + 1] = second;
        return copy;
    }

    /**
     * Returns an array two slots shorter, filled only by the two rd calls, which receive the
     * ranges 0 to index and index + 2 to array.length. A source shorter than two elements makes
     * the size negative and throws NegativeArraySizeException.
     */
    public static final Object[] removePair(int index, Object[] array) {
        Object[] copy = new Object[array.length - 2];
        rd.g0(array, copy, 0, index, 6);
        rd.e0(array, copy, index, index + 2, array.length);
        return copy;
    }

    /**
     * One-slot form of removePair: the rd calls receive 0 to index and index + 1 to array.length,
     * and an empty source throws NegativeArraySizeException.
     */
    public static final Object[] removeElement(int index, Object[] array) {
        Object[] copy = new Object[array.length - 1];
        rd.g0(array, copy, 0, index, 6);
        rd.e0(array, copy, index, index + 1, array.length);
        return copy;
    }

}
