/*
 * Static helpers for a composer-driven UI and its runtime. They cover composable functions that
 * build change-flag words, modifier element builders, a span encoder for clipboard text, and
 * column-major 3×3 color matrix math for white-point adaptation. They also cover coroutine
 * dispatch and resume helpers, resource closing, and a per-store view model scope. Each composable
 * follows one order: composer.X(key), flag computation, composer.N choosing between the body and
 * composer.Q(), then storing an argument-capturing block in the scope from composer.r(). The
 * matrix helpers build on each other up to toLinear and createTransform, and resumeDirect relies
 * on isDispatchNeeded and dispatchSafely.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.lang.invoke.VarHandle;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; the abstract modifier stops direct instantiation of this holder.
 */
public abstract class Closeables {
    public static ep cachedLambda;
    /**
     * One shared zero-length array, so callers needing an empty continuation array can reuse it
     * instead of allocating a new one.
     */
    public static final rs[] EMPTY_CONTINUATIONS = new rs[0];
    /**
     * Allocated with 91 slots that stay 0.0F until written; the static block below does not fill
     * them.
     */
    public static final float[] FLOAT_TABLE = new float[91];
    public static final ep PRIMARY_LAMBDA;
    public static final ep SECONDARY_LAMBDA;
    public static final a10 UNDEFINED;
    public static final a10 REUSABLE_CLAIMED;
    public static final e20 DEFAULT_LAMBDA;
    public static final ip FALLBACK_LAMBDA;
    public static final a10 NULL;
    public static final a10 DONE;
    public static final StackTraceElement[] EMPTY_STACK_TRACE;
    public static final byte[] TAG_015;
    public static final byte[] TAG_010;
    public static final byte[] TAG_009;
    public static final byte[] TAG_005;
    public static final byte[] TAG_001;
    public static final byte[] TAG_001_ALT;
    public static final byte[] TAG_002;
    public static final Object LOCK;
    public static final gq1 viewModelLock;

    static {
        // Both ep instances are built eagerly here, unlike the ch0 fields that PeerCard,
        // CommandSheet and CommandButton callers fill lazily on first use.
        ActionLambda primaryBlock = new ActionLambda((byte) 6);
        PRIMARY_LAMBDA = new ep(210148896, false, primaryBlock);
        gp secondaryBlock = new gp((byte) 16);
        SECONDARY_LAMBDA = new ep(-1548712596, false, secondaryBlock);
        // Each marker is its own a10 object carrying a label string, so code holding one can tell
        // the four apart by reference.
        UNDEFINED = new a10("UNDEFINED");
        REUSABLE_CLAIMED = new a10("REUSABLE_CLAIMED");
        DEFAULT_LAMBDA = new e20((byte) 5);
        FALLBACK_LAMBDA = new ip((byte) 10);
        NULL = new a10("NULL");
        DONE = new a10("DONE");
        EMPTY_STACK_TRACE = new StackTraceElement[0];
        // Each tag is a four-byte array ending in a zero byte; TAG_001 and TAG_001_ALT have equal
        // contents but are separate arrays, so a reference comparison tells them apart.
        TAG_015 = new byte[]{48, 49, 53, 0};
        TAG_010 = new byte[]{48, 49, 48, 0};
        TAG_009 = new byte[]{48, 48, 57, 0};
        TAG_005 = new byte[]{48, 48, 53, 0};
        TAG_001 = new byte[]{48, 48, 49, 0};
        TAG_001_ALT = new byte[]{48, 48, 49, 0};
        TAG_002 = new byte[]{48, 48, 50, 0};
        LOCK = new Object();
        // Monitor held by getViewModelScope for its whole lookup-or-create step, so concurrent
        // calls of that method run one at a time.
        viewModelLock = new gq1((byte) 7);
    }

    /**
     * Wraps value in a fresh cj0 element and returns whatever modifier.M produces from it, so the
     * result depends on the receiver's M rather than on this class.
     */
    public static final lu0 withValue(lu0 modifier, Object value) {
        cj0 element = new cj0();
        element.e = value;
        // The store-store fence orders the field writes above before any store made after it, such
        // as the one that hands element to M; the same fill-then-fence pattern recurs throughout
        // this class.
        VarHandle.storeStoreFence();
        return modifier.M(element);
    }

    /**
     * Same pattern as withValue with four fields; reverse is stored as given and not interpreted
     * here.
     */
    public static final lu0 withState(lu0 modifier, bm0 state, ql0 config, h21 layout, boolean reverse) {
        rl0 element = new rl0();
        element.e = state;
        element.f = config;
        element.g = layout;
        element.h = reverse;
        VarHandle.storeStoreFence();
        return modifier.M(element);
    }

    public static lu0 withEffect(lu0 modifier, iw0 effect) {
        hc0 element = new hc0();
        element.e = effect;
        VarHandle.storeStoreFence();
        return modifier.M(element);
    }

    /**
     * Unlike the other builders it takes no receiver modifier and returns the aw1 element itself
     * as the chain.
     */
    public static final lu0 withFunction(CoroutineMarker block) {
        aw1 element = new aw1();
        element.e = block;
        VarHandle.storeStoreFence();
        return element;
    }

    /**
     * Each parameter owns a three-bit slot in the flag word, starting at bit 1: text uses bits 1–3,
     * modifier bits 4–6, and so on. When the caller's slot is zero, the composer is asked and the
     * slot gets the changed value (4, 32, 256, …) or the unchanged one (2, 16, 128, …). A set bit
     * in changed1 marks that parameter as defaulted and fills the slot's two lower bits, e.g.
     * 3072.
     */
    public static final void AnimatedText(
            String text,
            lu0 modifier,
            FlowState style,
            int maxLines,
            boolean wrap,
            int hPadding,
            int vPadding,
            ca0 composer,
            int i,
            int changed1
    ) {
        int i4;
        composer.X(-1040751001);
        // A non-zero slot from the caller is kept as is, so only empty slots cost a composer
        // comparison; for example i = 0 with a text the composer reports as changed gives i4 = 4.
        if ((i & 6) == 0) {
            i4 = (composer.f(text) ? 4 : 2) | i;
        } else {
            i4 = i;
        }
        if ((i & 48) == 0) {
            i4 |= composer.f(modifier) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            i4 |= composer.f(style) ? 256 : 128;
        }
        // Bit 8 of changed1 flags the fourth slot as defaulted; otherwise that slot is filled by
        // asking composer.h about null, since no argument of this signature feeds it.
        if ((changed1 & 8) != 0) {
            i4 |= 3072;
        } else if ((i & 3072) == 0) {
            i4 |= composer.h(null) ? 2048 : 1024;
        }
        // maxLinesDefault, wrapDefault and vPaddingDefault are kept in locals because the same
        // bits decide later, inside the body, whether 1, true and 1 replace the passed values.
        int maxLinesDefault = changed1 & 16;
        if (maxLinesDefault != 0) {
            i4 |= 24576;
        } else if ((i & 24576) == 0) {
            i4 |= composer.d(maxLines) ? 16384 : 8192;
        }
        int wrapDefault = changed1 & 32;
        if (wrapDefault != 0) {
            i4 |= 196608;
        } else if ((196608 & i) == 0) {
            i4 |= composer.g(wrap) ? 131072 : 65536;
        }
        // hPadding has no default bit in changed1, so its slot is filled only when the caller left
        // bits 19–21 empty.
        if ((1572864 & i) == 0) {
            i4 |= composer.d(hPadding) ? 1048576 : 524288;
        }
        int vPaddingDefault = changed1 & 128;
        if (vPaddingDefault != 0) {
            i4 |= 12582912;
        } else if ((i & 12582912) == 0) {
            i4 |= composer.d(vPadding) ? 8388608 : 4194304;
        }
        // Slot nine (bits 25–27) always receives 100663296, the value-3 pattern a defaulted
        // parameter gets; bit 512 of changed1 additionally sets slot ten to 3, giving 905969664 in
        // total.
        int i5 = i4 | 100663296;
        if ((changed1 & 512) != 0) {
            i5 = i4 | 905969664;
        } else if ((805306368 & i) == 0) {
            // For slot ten, bit 30 of the caller's word picks the comparison: clear uses
            // composer.f(null), set uses composer.h(null); the answer then sets 536870912 or
            // 268435456.
            i5 |= ((1073741824 & i) == 0 ? composer.f(null) : composer.h(null)) ? 536870912 : 268435456;
        }
        // 306783379 is bit 0 plus the lowest bit of each of the ten slots, and 306783378 is those
        // slot bits alone. The second argument is false only when bit 0 is clear and every slot
        // holds an unchanged (2, 16, 128, …) or value-3 entry; when N returns false, composer.Q()
        // runs instead of the body.
        if (composer.N(i5 & 1, (i5 & 306783379) != 306783378)) {
            // Defaults are substituted only in the executed branch: maxLines becomes 1, wrap true
            // and vPadding 1; the skip path never reads them.
            if (maxLinesDefault != 0) {
                maxLines = 1;
            }
            if (wrapDefault != 0) {
                wrap = true;
            }
            if (vPaddingDefault != 0) {
                vPadding = 1;
            }
            bj1 positionStart;
            tq.h0(vPadding, hPadding);
            // The typeface comes from the composition local under ik1.a; when it is null,
            // positionStart stays null and the plain u02 element path below is taken.
            FontFamilyHolder typeface = (FontFamilyHolder) composer.j(ik1.a);
            if (typeface != null) {
                composer.W(356427477);
                long layoutMode = ((Identifier) composer.j(t02.a)).b;
                Object[] copy = new Object[] { typeface };
                o keyBlock = new o((byte) 5);
                keyBlock.f = typeface;
                VarHandle.storeStoreFence();
                // state combines an o block keyed on typeface with an n0 block; fq.d0 then yields
                // a Number whose long value becomes layoutDirection, computed with the remembered
                // ByteTagged writer.
                o4 state = wf1.a(keyBlock, new n0((byte) 28));
                boolean changed2 = composer.h(typeface);
                Object rememberedValue = composer.K();
                // The writer is rebuilt and stored with f0 when composer.h reports typeface as
                // changed or the remembered value is still the gq.a marker.
                if (changed2 || rememberedValue == gq.a) {
                    ByteTagged writer = new ByteTagged((byte) 8);
                    rememberedValue = writer;
                    writer.f = typeface;
                    VarHandle.storeStoreFence();
                    composer.f0(rememberedValue);
                }
                long layoutDirection = ((Number) fq.d0(copy, state, (Computable) rememberedValue, composer, 0)).longValue();
                // Non-short-circuit | makes all three composer comparisons run on every pass, so
                // none is skipped just because an earlier one already reported a change.
                boolean positioning = composer.e(layoutDirection) | composer.f(typeface) | composer.e(layoutMode);
                Object defaultDensity = composer.K();
                if (positioning || defaultDensity == gq.a) {
                    // The bj1 record holds layoutDirection, typeface, layoutMode, Pivot.f and a di
                    // with a 16-entry gi array, and in g the chain built from bk1 plus ei; the ki1
                    // element below receives this record and its g chain.
                    bj1 heightFraction = new bj1();
                    defaultDensity = heightFraction;
                    heightFraction.a = layoutDirection;
                    heightFraction.b = typeface;
                    heightFraction.c = layoutMode;
                    heightFraction.d = Pivot.f;
                    di blocking = new di();
                    blocking.a = new Request(0, new gi[16]);
                    VarHandle.storeStoreFence();
                    heightFraction.f = blocking;
                    aj1 transform = new aj1((byte) 3);
                    transform.f = heightFraction;
                    VarHandle.storeStoreFence();
                    bk1 element = new bk1();
                    element.e = typeface;
                    element.f = layoutDirection;
                    element.g = transform;
                    VarHandle.storeStoreFence();
                    ei bounds = new ei();
                    bounds.e = blocking;
                    VarHandle.storeStoreFence();
                    lu0 paragraph = element.M(bounds);
                    e81.a.getClass();
                    heightFraction.g = cr.I(paragraph, cn.n);
                    VarHandle.storeStoreFence();
                    composer.f0(defaultDensity);
                }
                positionStart = (bj1) defaultDensity;
                composer.p(false);
            } else {
                composer.W(357055103);
                composer.p(false);
                positionStart = null;
            }
            u70 layoutDirection = (u70) composer.j(xq.g);
            Executor iwAsync = (Executor) composer.j(zf.a);
            // The prefetch task is submitted only when an executor is provided, the text is 8 to
            // 999 characters long and the device reports at least 4 processors; a 7-character text
            // or one of exactly 1000 characters never submits it.
            if (iwAsync != null) {
                int length = text.length();
                if (length >= 8 && length < 1000) {
                    Boolean async = zf.c;
                    // The processor check runs once and is cached in the static zf.c; later calls
                    // reuse the stored Boolean.
                    if (async == null) {
                        async = Runtime.getRuntime().availableProcessors() >= 4;
                        zf.c = async;
                    }
                    if (async) {
                        composer.W(-1250270963);
                        zi0 density = (zi0) composer.j(xq.j);
                        aw prefetch = (aw) composer.j(xq.e);
                        try {
                            yf task = new yf();
                            task.e = style;
                            task.f = density;
                            task.g = text;
                            task.h = prefetch;
                            task.i = layoutDirection;
                            task.j = wrap;
                            VarHandle.storeStoreFence();
                            // A rejected task is dropped without rethrowing, so composition
                            // carries on without the prefetch.
                            iwAsync.execute(task);
                        } catch (RejectedExecutionException e) {
                        }
                        composer.p(false);
                    } else {
                        composer.W(-1248704533);
                        composer.p(false);
                    }
                } else {
                    composer.W(-1248704533);
                    composer.p(false);
                }
            } else {
                composer.W(-1248704533);
                composer.p(false);
            }

            lu0 slot;
            // With no typeface record, text, style, direction and the four sizing values go
            // straight into a u02 element appended to modifier.
            if (positionStart == null) {
                composer.W(358076243);
                composer.p(false);
                u02 slotPosition = new u02();
                slotPosition.e = text;
                slotPosition.f = style;
                slotPosition.g = layoutDirection;
                slotPosition.h = maxLines;
                slotPosition.i = wrap;
                slotPosition.j = hPadding;
                slotPosition.k = vPadding;
                VarHandle.storeStoreFence();
                slot = modifier.M(slotPosition);
            } else {
                composer.W(357432497);
                // The text is wrapped in ByteSeq; the ki1 element also receives positionStart, and
                // modifier is first extended with positionStart.g, the chain built when that
                // record was remembered.
                ByteSeq displayStr = new ByteSeq(text);
                u70 direction = (u70) composer.j(xq.g);
                if (positionStart == null) {
                    qv1 displayValue = new qv1();
                    displayValue.e = displayStr;
                    displayValue.f = style;
                    displayValue.g = direction;
                    displayValue.h = null;
                    displayValue.i = maxLines;
                    displayValue.j = wrap;
                    displayValue.k = hPadding;
                    displayValue.l = vPadding;
                    VarHandle.storeStoreFence();
                    slot = modifier.M(iu0.e).M(displayValue);
                } else {
                    ki1 iterator = new ki1();
                    iterator.e = displayStr;
                    iterator.f = style;
                    iterator.g = direction;
                    iterator.h = null;
                    iterator.i = maxLines;
                    iterator.j = wrap;
                    iterator.k = hPadding;
                    iterator.l = vPadding;
                    iterator.m = positionStart;
                    VarHandle.storeStoreFence();
                    slot = modifier.M(positionStart.g).M(iterator);
                }
                composer.p(false);
            }

            j6 update = j6.e;
            // Long.hashCode folds the 64-bit composer.U into an int, which is written under
            // ComposeKeys.F below.
            int compositionHash = Long.hashCode(composer.U);
            lu0 modifierNode = fq.V(composer, slot);
            g61 localMap = composer.l();
            yp.c.getClass();
            composer.Z();
            // composer.T picks composer.k with the qj0.T factory or composer.i0(); afterwards
            // ci1.m stores update, localMap, modifierNode and the hash under E, D, C and F, with
            // ci1.j between D and C.
            if (composer.T) {
                composer.k(qj0.T);
            } else {
                composer.i0();
            }
            ci1.m(ComposeKeys.E, composer, update);
            ci1.m(ComposeKeys.D, composer, localMap);
            ci1.j(composer);
            ci1.m(ComposeKeys.C, composer, modifierNode);
            Integer hashValue = compositionHash;
            ci1.m(ComposeKeys.F, composer, hashValue);
            composer.p(true);
        } else {
            composer.Q();
        }
        // Runs on both the executed and skipped paths: when composer.r() returns a scope, an xf
        // block captures every argument and both caller flag words so the same call can be
        // repeated.
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            xf block = new xf();
            block.e = text;
            block.f = modifier;
            block.g = style;
            block.h = maxLines;
            block.i = wrap;
            block.j = hPadding;
            block.k = (byte) vPadding;
            block.l = i;
            block.m = (short) changed1;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Wraps cardSpec in a vl1 content block and passes card plus four 12.0F values to p5.e; the
     * flag word has two slots, card in bits 1–3 and cardSpec in bits 4–6.
     */
    public static final void PaddedCard(
            zo0 card,
            ep cardSpec,
            ca0 composer,
            int changed
    ) {
        int i;
        composer.X(-1433325275);
        if ((changed & 6) == 0) {
            i = (composer.f(card) ? 4 : 2) | changed;
        } else {
            i = changed;
        }
        if ((changed & 48) == 0) {
            i = (composer.h(cardSpec) ? 32 : 16) | i;
        }
        // 19 covers bit 0 and the low bit of both slots; the masked word equals 18 only when both
        // report unchanged (2 and 16) and bit 0 is clear.
        if (composer.N(i & 1, (i & 19) != 18)) {
            y21 spec = new y21(12.0F, 12.0F, 12.0F, 12.0F);
            vl1 content = new vl1((byte) 0);
            content.f = cardSpec;
            VarHandle.storeStoreFence();
            // (i & 14) forwards card's slot as p5.e's first slot, and 12585984 is 3072 plus
            // 12582912, the value-3 pattern in the fourth and eighth slots; 118 is passed
            // unchanged as the second flag argument.
            p5.e(
                    card,
                    null,
                    null,
                    spec,
                    null,
                    null,
                    null,
                    e42.M(1272585355, content, composer),
                    composer,
                    (i & 14) | 12585984,
                    118
            );
        } else {
            composer.Q();
        }
        // The eo block stores the caller's original changed word, not the computed i.
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            eo block = new eo((byte) 6);
            block.g = card;
            block.h = cardSpec;
            block.f = changed;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Only included gets a composer comparison, into bits 4–6; bits 1–3 and 7–9 come only from
     * changed, and PeerCard passes 390, which puts value 3 in both of those slots.
     */
    public static final void DividerSection(
            boolean included, ep content, ca0 composer, int changed
    ) {
        composer.X(141942643);
        int i = (composer.g(included) ? 32 : 16) | changed;
        // 147 is bit 0 plus the low bits of slots one to three; with 390 from the caller, the
        // masked word reaches 146 only when included compares unchanged (16).
        if (composer.N(i & 1, (i & 147) != 146)) {
            zu0 metrics = ((ss0) composer.j(us0.b)).d;
            h20 dividers = b20.e(metrics.c(), 0.0F, 2).a(b20.d(metrics.f(), 14));
            z20 spacing = b20.f(metrics.e(), 0.0F, 2).a(b20.j(metrics.f(), 14));
            c50 cardSpec = new c50((byte) 2);
            cardSpec.f = content;
            VarHandle.storeStoreFence();
            // (i & 112) forwards included's slot, and 1572870 is 6 plus 1572864, value 3 in the
            // first and seventh slots.
            z92.e(
                    included,
                    null,
                    dividers,
                    spacing,
                    null,
                    e42.M(657155995, cardSpec, composer),
                    composer,
                    (i & 112) | 1572870
            );
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            r31 block = new r31((byte) 1);
            block.f = included;
            block.g = content;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Returns entry.b only when entry is present and its a equals key; a null entry or a different
     * key yields null. For example an entry keyed "own_addresses" queried with "own_addresses"
     * returns its b.
     */
    public static final String valueForKey(ef1 entry, String key) {
        if (entry != null) {
            if (!entry.a.equals(key)) {
                entry = null;
            }
            if (entry != null) {
                return entry.b;
            }
        }
        return null;
    }

    /**
     * NaN leaves the paint untouched; other values are clamped to 0–1 and scaled to 0–255 with
     * rounding, so 0.5 gives Math.round(127.5) = 128, -2 gives 0 and 1.7 gives 255.
     */
    public static final void setPaintAlpha(TextPaint paint, float alpha) {
        if (!Float.isNaN(alpha)) {
            if (alpha < 0.0F) {
                alpha = 0.0F;
            }
            paint.setAlpha(Math.round((alpha > 1.0F ? 1.0F : alpha) * 255.0F));
        }
    }

    /**
     * Turns annotated text into plain-text ClipData: null gives null, and text with no span styles
     * is copied as its bare characters. Each span style becomes an Annotation keyed
     * androidx.compose.text.SpanStyle whose value is the Base64 of a Parcel holding tag-prefixed
     * fields.
     */
    public static final om toClipEntry(ByteSeq text) {
        if (text == null) {
            return null;
        }
        List spanStyles = text.g;
        l10 emptyList = l10.e;
        // styles falls back to l10.e so the emptiness test below also works when g is null.
        List styles = spanStyles == null ? emptyList : spanStyles;
        CharSequence content = text.f;
        if (!styles.isEmpty()) {
            SpannableString spannable = new SpannableString(content);
            // The encoder's f field holds the current Parcel; it is recycled and replaced at the
            // top of every span iteration, so each annotation carries only its own style's bytes.
            h72 encoder = new h72((byte) 12, false);
            encoder.f = Parcel.obtain();
            if (spanStyles == null) {
                spanStyles = emptyList;
            }
            int size = spanStyles.size();
            for (int index = 0; index < size; index++) {
                ub range = (ub) spanStyles.get(index);
                gr1 style = (gr1) range.a;
                int start = range.b;
                int end = range.c;
                ((Parcel) encoder.f).recycle();
                encoder.f = Parcel.obtain();
                wz1 foreground = style.b;
                long background = style.m;
                long letterSpacing = style.i;
                long fontSize = style.c;
                long color = foreground.a();
                dd1 colorSpace = nn.u;
                // Foreground color is written with tag 1 only when o42.a finds it different from
                // the color e42.g builds from four zeros in nn.u; the background uses the same
                // test with tag 10.
                boolean unspecifiedColor = o42.a(color, e42.g(0.0F, 0.0F, 0.0F, 0.0F, colorSpace));
                // synthesis is reset to 1 for each span; a synthesis value of 65535 keeps that 1,
                // 1 becomes 2, 2 becomes 3, and 0 or any other value becomes 0.
                int synthesis = 1;
                if (!unspecifiedColor) {
                    encoder.i((byte) 1);
                    long colorValue = style.b.a();
                    ((Parcel) encoder.f).writeLong(colorValue);
                }
                // Font size and letter spacing are written only when f12.b finds them different
                // from si1.q(), each through encoder.k, with tags 2 and 7.
                if (!f12.b(fontSize, si1.q())) {
                    encoder.i((byte) 2);
                    encoder.k(fontSize);
                }
                l80 fontWeight = style.d;
                if (fontWeight != null) {
                    encoder.i((byte) 3);
                    int weight = fontWeight.e;
                    ((Parcel) encoder.f).writeInt(weight);
                }
                j80 fontStyle = style.e;
                if (fontStyle != null) {
                    int styleValue = fontStyle.a;
                    encoder.i((byte) 4);
                    // Only a style value of exactly 1 is written as byte 1; 0 and every other
                    // value are written as 0.
                    encoder.i(styleValue == 0 || styleValue != 1 ? (byte) 0 : (byte) 1);
                }
                k80 fontSynthesis = style.f;
                if (fontSynthesis != null) {
                    int synthesisValue = fontSynthesis.a;
                    encoder.i((byte) 5);
                    if (synthesisValue != 0) {
                        if (synthesisValue != 65535) {
                            if (synthesisValue == 1) {
                                synthesis = 2;
                            } else if (synthesisValue == 2) {
                                synthesis = 3;
                            } else {
                                synthesis = 0;
                            }
                        }
                    } else {
                        synthesis = 0;
                    }
                    encoder.i((byte) synthesis);
                }
                String featureSettings = style.h;
                if (featureSettings != null) {
                    encoder.i((byte) 6);
                    ((Parcel) encoder.f).writeString(featureSettings);
                }
                if (!f12.b(letterSpacing, si1.q())) {
                    encoder.i((byte) 7);
                    encoder.k(letterSpacing);
                }
                ze baselineShift = style.j;
                if (baselineShift != null) {
                    float shift = baselineShift.a;
                    encoder.i((byte) 8);
                    encoder.j(shift);
                }
                xz1 geometricTransform = style.k;
                if (geometricTransform != null) {
                    encoder.i((byte) 9);
                    encoder.j(geometricTransform.a);
                    encoder.j(geometricTransform.b);
                }
                if (!o42.a(background, e42.g(0.0F, 0.0F, 0.0F, 0.0F, colorSpace))) {
                    encoder.i((byte) 10);
                    ((Parcel) encoder.f).writeLong(background);
                }
                ow1 decoration = style.n;
                if (decoration != null) {
                    encoder.i((byte) 11);
                    int mask = decoration.a;
                    ((Parcel) encoder.f).writeInt(mask);
                }
                nm1 shadow = style.o;
                if (shadow != null) {
                    encoder.i((byte) 12);
                    long shadowColor = shadow.a;
                    ((Parcel) encoder.f).writeLong(shadowColor);
                    long offset = shadow.b;
                    // The shadow offset packs two floats in one long: the high 32 bits hold the
                    // first and the low 32 bits the second, each restored with
                    // Float.intBitsToFloat before writing, followed by shadow.c.
                    encoder.j(Float.intBitsToFloat((int) (offset >> 32)));
                    encoder.j(Float.intBitsToFloat((int) (offset & 0xffffffffL)));
                    encoder.j(shadow.c);
                }
                // Base64 flag 0 is DEFAULT, applied to the marshalled bytes of this span's Parcel
                // alone.
                String encoded = Base64.encodeToString(((Parcel) encoder.f).marshall(), 0);
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the annotation does not grow when text
                // is inserted at its start or end.
                spannable.setSpan(new Annotation("androidx.compose.text.SpanStyle", encoded), start, end, 33);
            }
            content = spannable;
        }
        // The label is fixed; content is either the original CharSequence or the SpannableString
        // carrying the annotations.
        ClipData data = ClipData.newPlainText("plain text", content);
        return new om(data);
    }

    /**
     * Both slots are computed on every call and ORed onto changed, then oh1.d receives the result
     * of ch0.k(modifier, onDraw).
     */
    public static final void DrawCanvas(lu0 modifier, Callback2 onDraw, ca0 composer, int changed) {
        composer.X(-932836462);
        int i = changed | (composer.f(modifier) ? 4 : 2) | (composer.h(onDraw) ? 32 : 16);
        if (composer.N(i & 1, (i & 19) != 18)) {
            oh1.d(composer, ch0.k(modifier, onDraw));
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            o2 block = new o2((byte) 4);
            block.f = modifier;
            block.g = onDraw;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Builds a row for the expanded flag in dims.q: chevronPainter is animated toward 180.0F when
     * expanded and 0.0F otherwise, and both the toggle label and the state description switch
     * between two string resources on the same flag.
     */
    public static final void ExpandableRow(
            km1 dims,
            ValidationResult typo,
            String address,
            ob0 clipboard,
            lu0 modifier,
            ca0 composer,
            int changed1
    ) {
        composer.X(729978949);
        int i = changed1 | (composer.f(dims) ? 4 : 2) | (composer.f(typo) ? 32 : 16)
                | (composer.f(address) ? 256 : 128) | (composer.f(clipboard) ? 2048 : 1024);
        // 9363 is bit 0 plus the low bit of five slots; modifier's slot in bits 13–15 comes only
        // from changed1, where PeerCard passes 24576 (value 3).
        if (composer.N(i & 1, (i & 9363) != 9362)) {
            boolean expanded = (Boolean) dims.q.getValue();
            float angle = expanded ? 180.0F : 0.0F;
            ba chevronPainter = ca.a(angle, ((ss0) composer.j(us0.b)).d.f(), "chevron", composer, 3072, 20);
            String toggle = ci1.u(expanded ? 2131296382 : 2131296383, composer);
            String stateDesc = ci1.u(expanded ? 2131296386 : 2131296385, composer);
            // The im1 block is rebuilt when any captured input changed: (i & 7168) == 2048 tests
            // clipboard's slot, 14/4 dims, 112/32 typo and 896/256 address, while toggle,
            // expanded, stateDesc and chevronPainter are compared directly.
            boolean changed4 = composer.f(toggle) | ((i & 7168) == 2048)
                    | ((i & 14) == 4) | composer.g(expanded)
                    | ((i & 112) == 32) | composer.f(stateDesc)
                    | composer.f(chevronPainter) | ((i & 896) == 256);

            Object rememberedValue = composer.K();
            if (changed4 || rememberedValue == gq.a) {
                im1 block = new im1();
                block.e = expanded;
                block.f = toggle;
                block.g = clipboard;
                block.h = dims;
                block.i = typo;
                block.j = stateDesc;
                block.k = chevronPainter;
                block.l = address;
                VarHandle.storeStoreFence();
                rememberedValue = block;
                composer.f0(rememberedValue);
            }
            p5.h(modifier, null, (Callback2) rememberedValue, composer, 6, 2);
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            // The tr0 block stores modifier in h and dims in i, an order unlike the parameter
            // list, so edits to tr0 must keep these assignments in step.
            tr0 block = new tr0((byte) 3);
            block.i = dims;
            block.f = typo;
            block.g = address;
            block.j = clipboard;
            block.h = modifier;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Lays out a column of sections for dims and paragraphCache, then shows up to two dialogs,
     * each controlled by its own remembered boolean state.
     */
    public static final void PeerCard(
            km1 dims,
            ValidationResult paragraphCache,
            BatteryState limiter,
            bh1 specWidth,
            y21 fontWeight,
            Computable onCopy,
            Computable onShare,
            Computable minHeight,
            ca0 composer,
            int changed1
    ) {
        composer.X(10123869);
        // All eight slots are filled in one expression with no check of the caller's slots, so
        // every argument is compared on each call; limiter is compared through its ordinal.
        int i = changed1 | (composer.f(dims) ? 4 : 2) | (composer.f(paragraphCache) ? 32 : 16)
                | (composer.d(limiter.ordinal()) ? 256 : 128)
                | (composer.f(specWidth) ? 2048 : 1024) | (composer.f(fontWeight) ? 16384 : 8192)
                | (composer.h(onCopy) ? 131072 : 65536)
                | (composer.h(onShare) ? 1048576 : 524288) | (composer.h(minHeight) ? 8388608 : 4194304);
        // 4793491 is bit 0 plus the low bit of all eight slots; 4793490 means every argument
        // compared unchanged and bit 0 was clear.
        if (composer.N(i & 1, (i & 4793491) != 4793490)) {
            ob0 context = sq.H(composer);
            ef1 peerConns = (ef1) dims.r.getValue();
            Object rememberedValue = composer.K();
            od1 showKey = gq.a;
            // editorBlock and peerInfo are each created once with zi1.y(false) and have no key, so
            // they persist across recompositions and decide the two dialogs at the end.
            if (rememberedValue == showKey) {
                rememberedValue = zi1.y(false);
                composer.f0(rememberedValue);
            }
            ex0 editorBlock = (ex0) rememberedValue;
            Object rememberedValue2 = composer.K();
            if (rememberedValue2 == showKey) {
                rememberedValue2 = zi1.y(false);
                composer.f0(rememberedValue2);
            }
            ex0 peerInfo = (ex0) rememberedValue2;
            int dimsFlags = i & 14;
            // dimsFlags == 4 means dims compared as changed; the yt block is rebuilt then or while
            // the slot still holds the gq.a marker, and cn.h receives dims as its third argument.
            int animationValue = dimsFlags == 4 ? 1 : 0;
            Object rememberedValue3 = composer.K();
            if ((animationValue != 0) || (rememberedValue3 == showKey)) {
                rememberedValue3 = new yt(dims, null, (byte) 7);
                composer.f0(rememberedValue3);
            }
            cn.h((CoroutineMarker) rememberedValue3, composer, dims);

            Boolean ownPanels = paragraphCache.b();
            int cacheFlags = i & 112;
            // The bu block depends on dims and paragraphCache, so a change in either slot (4 or
            // 32) rebuilds it; ownPanels, read from paragraphCache.b(), is passed to cn.h with it.
            int animationValue2 = (dimsFlags == 4 ? 1 : 0) | (cacheFlags == 32 ? 1 : 0);
            Object rememberedValue4 = composer.K();
            if ((animationValue2 != 0) || (rememberedValue4 == showKey)) {
                rememberedValue4 = new bu(dims, paragraphCache, null, (byte) 5);
                composer.f0(rememberedValue4);
            }
            cn.h((CoroutineMarker) rememberedValue4, composer, ownPanels);

            BatteryState batteryState = limiter;
            lu0 peerAddr = p5.W(ho1.c, specWidth);
            lu0 inner = cn.Z(peerAddr, fontWeight);
            lu0 addressRow = cn.c0(inner, 16.0F, 0.0F, 2);
            // Same node step as in AnimatedText, with rn.a's result under E, except that F is
            // written before ci1.j and C.
            sn measurePolicy = rn.a(ch0.g, ComposeKeys.r, composer, 0);
            int compositionHash = Long.hashCode(composer.U);
            g61 compositionLocalMap = composer.l();
            lu0 modifierNode = fq.V(composer, addressRow);
            yp.c.getClass();
            composer.Z();
            if (!composer.T) {
                composer.i0();
            } else {
                composer.k(qj0.T);
            }
            ci1.m(ComposeKeys.E, composer, measurePolicy);
            ci1.m(ComposeKeys.D, composer, compositionLocalMap);
            Integer hashValue = compositionHash;
            ci1.m(ComposeKeys.F, composer, hashValue);
            ci1.j(composer);
            ci1.m(ComposeKeys.C, composer, modifierNode);

            BatteryState battery = batteryState;
            // isLan is true for every state except BatteryState.HIDDEN and is passed as the
            // included argument of the first DividerSection.
            boolean isLan = battery != BatteryState.HIDDEN;

            bm1 copyBlock = new bm1((byte) 0);
            copyBlock.f = batteryState;
            copyBlock.g = onCopy;
            copyBlock.h = context;
            VarHandle.storeStoreFence();
            // 390 puts value 3 in DividerSection's first and third slots, leaving only included to
            // be compared there.
            DividerSection(isLan, e42.M(-1147921987, copyBlock, composer), composer, 390);

            String addressText = ci1.u(2131296444, composer);
            lu0 copySection = cn.e0(iu0.e, 0.0F, 8.0F, 0.0F, 0.0F, 13);

            // 29360128 isolates minHeight's slot (bits 22–24) and 8388608 is its changed value;
            // 3670016 and 1048576 do the same for onShare in bits 19–21. For example a new onShare
            // sets bit 20, so the dm1 block is rebuilt.
            boolean keyValue = (i & 29360128) == 8388608
                    | (dimsFlags == 4
                    | cacheFlags == 32
                    | composer.h(peerConns)
                    | composer.f(context)
                    | (i & 3670016) == 1048576);
            Object copyAction = composer.K();
            if (keyValue || (copyAction == gq.a)) {
                dm1 copyAddressBlock = new dm1();
                copyAddressBlock.e = dims;
                copyAddressBlock.f = paragraphCache;
                copyAddressBlock.g = peerConns;
                copyAddressBlock.h = editorBlock;
                copyAddressBlock.i = peerInfo;
                copyAddressBlock.j = context;
                copyAddressBlock.k = onShare;
                copyAddressBlock.l = minHeight;
                VarHandle.storeStoreFence();
                copyAction = copyAddressBlock;
                composer.f0(copyAction);
            }
            p5.h(copySection, addressText, (Callback2) copyAction, composer, 6, 0);

            // addrValue is the own_addresses value of peerConns, or null when peerConns is absent
            // or holds another key.
            String addrValue = valueForKey(peerConns, "own_addresses");
            lu0 togglesSection = cn.e0(iu0.e, 0.0F, 16.0F, 0.0F, 0.0F, 13);
            // The flag word forwards the dims and typo slots and adds 24576, value 3 in the fifth
            // slot for togglesSection; the address and clipboard slots stay empty and
            // ExpandableRow compares those itself.
            ExpandableRow(
                    dims,
                    paragraphCache,
                    addrValue,
                    context,
                    togglesSection,
                    composer,
                    dimsFlags | 24576 | cacheFlags
            );

            lu0 deviceSection = cn.e0(iu0.e, 0.0F, 16.0F, 0.0F, 0.0F, 13);
            boolean cacheValue = dimsFlags == 4 | composer.f(context);
            Object dimValue = composer.K();
            if (cacheValue || dimValue == gq.a) {
                ui1 paragraphDensity = new ui1((byte) 6);
                dimValue = paragraphDensity;
                paragraphDensity.f = dims;
                paragraphDensity.g = context;
                VarHandle.storeStoreFence();
                composer.f0(dimValue);
            }
            p5.h(deviceSection, null, (Callback2) dimValue, composer, 6, 2);

            lu0 extensionValue = cn.e0(iu0.e, 0.0F, 16.0F, 0.0F, 0.0F, 13);
            boolean analyzerValue = dimsFlags == 4 | cacheFlags == 32 | composer.h(peerConns);
            Object repositoryValue = composer.K();
            if (analyzerValue || (repositoryValue == gq.a)) {
                em1 paletteCard = new em1((byte) 0);
                paletteCard.f = dims;
                paletteCard.g = paragraphCache;
                paletteCard.h = peerConns;
                VarHandle.storeStoreFence();
                repositoryValue = paletteCard;
                composer.f0(repositoryValue);
            }
            p5.h(extensionValue, null, (Callback2) repositoryValue, composer, 6, 2);

            boolean ownPanels2 = paragraphCache.k;
            // ch0.I is filled on first use and reused afterwards, so every call passes the same ep
            // instance; the ch0.L to ch0.R fields below follow the same fill-once pattern.
            ep cachedLambda = ch0.I;
            if (cachedLambda == null) {
                ActionLambda cachedLambda2 = new ActionLambda((byte) 21);
                cachedLambda = new ep(-447872780, false, cachedLambda2);
                ch0.I = cachedLambda;
            }
            DividerSection(ownPanels2, cachedLambda, composer, 390);

            String deleteLabel = ci1.u(2131296446, composer);
            lu0 deleteSection = cn.e0(iu0.e, 0.0F, 8.0F, 0.0F, 0.0F, 13);
            boolean updaterValue = dimsFlags == 4 | cacheFlags == 32 | composer.h(peerConns) | composer.f(context);
            Object updaterContent = composer.K();
            if (updaterValue || (updaterContent == gq.a)) {
                w9 deleteAction = new w9((byte) 7);
                deleteAction.f = dims;
                deleteAction.g = paragraphCache;
                deleteAction.h = peerConns;
                deleteAction.i = context;
                VarHandle.storeStoreFence();
                updaterContent = deleteAction;
                composer.f0(updaterContent);
            }
            p5.h(deleteSection, deleteLabel, (Callback2) updaterContent, composer, 6, 0);

            String clearLabel = ci1.u(2131296445, composer);
            lu0 clearSection = cn.e0(iu0.e, 0.0F, 8.0F, 0.0F, 0.0F, 13);
            boolean contentValue = dimsFlags == 4 | cacheFlags == 32 | composer.h(peerConns);
            Object contentRecord = composer.K();
            if (contentValue || (contentRecord == gq.a)) {
                em1 clearCard = new em1((byte) 1);
                clearCard.f = dims;
                clearCard.g = paragraphCache;
                clearCard.h = peerConns;
                VarHandle.storeStoreFence();
                contentRecord = clearCard;
                composer.f0(contentRecord);
            }
            p5.h(clearSection, clearLabel, (Callback2) contentRecord, composer, 6, 0);

            // A fixed 80.0F value from ho1.b goes to oh1.d after the last row and before p(true).
            lu0 alpha = ho1.b(iu0.e, 80.0F);
            oh1.d(composer, alpha);

            composer.p(true);

            // The first dialog is composed only while editorBlock holds true; its dismiss block is
            // remembered once with editorBlock, while the title and content blocks are built again
            // on each pass.
            if ((Boolean) editorBlock.getValue()) {
                composer.W(962581931);
                Object logicBlock = composer.K();
                if (logicBlock == gq.a) {
                    Holder2 logicCard = new Holder2((byte) 12);
                    logicBlock = logicCard;
                    logicCard.f = editorBlock;
                    VarHandle.storeStoreFence();
                    composer.f0(logicBlock);
                }
                Computable onDismiss = (Computable) logicBlock;

                o2 logicInfo = new o2((byte) 22);
                logicInfo.f = dims;
                logicInfo.g = editorBlock;
                VarHandle.storeStoreFence();
                ep title = e42.M(923758704, logicInfo, composer);

                d6 logicRecord = new d6((byte) 4);
                logicRecord.f = editorBlock;
                VarHandle.storeStoreFence();
                ep content = e42.M(51348142, logicRecord, composer);

                ep cachedLambda3 = ch0.L;
                if (cachedLambda3 == null) {
                    ActionLambda cachedLambda4 = new ActionLambda((byte) 25);
                    cachedLambda3 = new ep(1762626509, false, cachedLambda4);
                    ch0.L = cachedLambda3;
                }

                ep cachedLambda5 = ch0.M;
                if (cachedLambda5 == null) {
                    ActionLambda cachedLambda6 = new ActionLambda((byte) 26);
                    cachedLambda5 = new ep(-821062420, false, cachedLambda6);
                    ch0.M = cachedLambda5;
                }

                ep cachedLambda7 = ch0.N;
                if (cachedLambda7 == null) {
                    ActionLambda cachedLambda8 = new ActionLambda((byte) 20);
                    cachedLambda7 = new ep(890215947, false, cachedLambda8);
                    ch0.N = cachedLambda7;
                }

                cn.c(
                        onDismiss,
                        title,
                        null,
                        content,
                        cachedLambda3,
                        cachedLambda5,
                        cachedLambda7,
                        null,
                        0L,
                        0L,
                        0L,
                        0L,
                        null,
                        composer,
                        1797174,
                        16260
                );
                composer.p(false);
            } else {
                composer.W(963283461);
                composer.p(false);
            }

            // The second dialog mirrors the first for peerInfo but passes its content block in the
            // title position and null for both the third and fourth arguments.
            if ((Boolean) peerInfo.getValue()) {
                composer.W(963323730);
                Object logicBlock2 = composer.K();
                if (logicBlock2 == gq.a) {
                    Holder2 logicCard2 = new Holder2((byte) 13);
                    logicBlock2 = logicCard2;
                    logicCard2.f = peerInfo;
                    VarHandle.storeStoreFence();
                    composer.f0(logicBlock2);
                }
                Computable onDismiss2 = (Computable) logicBlock2;

                d6 logicInfo2 = new d6((byte) 3);
                logicInfo2.f = peerInfo;
                VarHandle.storeStoreFence();
                ep content2 = e42.M(-985067801, logicInfo2, composer);

                ep cachedLambda9 = ch0.P;
                if (cachedLambda9 == null) {
                    ActionLambda cachedLambda10 = new ActionLambda((byte) 24);
                    cachedLambda9 = new ep(2008008452, false, cachedLambda10);
                    ch0.P = cachedLambda9;
                }

                ep cachedLambda11 = ch0.Q;
                if (cachedLambda11 == null) {
                    ActionLambda cachedLambda12 = new ActionLambda((byte) 22);
                    cachedLambda11 = new ep(1574044771, false, cachedLambda12);
                    ch0.Q = cachedLambda11;
                }

                ep cachedLambda13 = ch0.R;
                if (cachedLambda13 == null) {
                    ActionLambda cachedLambda14 = new ActionLambda((byte) 23);
                    cachedLambda13 = new ep(1140081090, false, cachedLambda14);
                    ch0.R = cachedLambda13;
                }

                cn.c(
                        onDismiss2,
                        content2,
                        null,
                        null,
                        cachedLambda9,
                        cachedLambda11,
                        cachedLambda13,
                        null,
                        0L,
                        0L,
                        0L,
                        0L,
                        null,
                        composer,
                        1794102,
                        16268            );
                composer.p(false);
            } else {
                composer.W(963772517);
                composer.p(false);
            }
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            // ThemedCallback fields are named unlike the arguments they receive: dims goes to
            // theme, limiter to colorScheme, onCopy to startPadding and so on; changed1 is not
            // stored.
            ThemedCallback block = new ThemedCallback();
            block.theme = dims;
            block.typography = paragraphCache;
            block.colorScheme = limiter;
            block.motion = specWidth;
            block.contentColor = fontWeight;
            block.startPadding = onCopy;
            block.endPadding = onShare;
            block.minHeight = minHeight;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * The low six bits of color hold an id that is matched against nn.u.c and nn.x.c. Ids 0–15
     * come back unchanged; the nn.u id, and the nn.x id below SDK 36, are converted with e42.S;
     * any other id is lowered by one, so id 20 becomes 19 with the higher bits kept.
     */
    public static final long normalizeColor(long color) {
        long colorBits = color & 63L;
        int colorSpace = (int) colorBits;
        if (colorSpace <= 15) {
            return color;
        }
        if (colorSpace == nn.u.c) {
            return e42.S(color);
        }
        if (colorSpace == nn.x.c && Build.VERSION.SDK_INT < 36) {
            return e42.S(color);
        }
        // & binds tighter than |, so this is (color & ~63) | (id - 1).
        return color & ~63L | colorBits - 1L;
    }

    /**
     * Shows command through ai1.a with an optional text label built from contentRes and a
     * remembered expanded state, whose inverse is passed as an int.
     */
    public static final void CommandSheet(
            ClipListener command, String contentRes, Computable extra, ca0 composer, int changed
    ) {
        composer.X(-1011071561);
        int i = changed | (composer.f(command) ? 4 : 2) | (composer.f(contentRes) ? 32 : 16)
                | (composer.h(extra) ? 256 : 128);
        if (composer.N(i & 1, (i & 147) != 146)) {
            ob0 context = sq.H(composer);

            // fq.b0 receives an empty key array and the wr0 initializer, which is itself
            // remembered once.
            Object[] keys = new Object[0];
            Object initializer = composer.K();
            if (initializer == gq.a) {
                initializer = new wr0((byte) 18);
                composer.f0(initializer);
            }
            ur1 expandedState = (ex0) fq.b0(
                    keys,
                    (Computable) initializer,
                    composer
            );

            // compositionLocalMap is just contentRes != null and is passed next to the label
            // block.
            boolean compositionLocalMap = contentRes != null;
            ep text;
            if (contentRes == null) {
                composer.W(-226885034);
                composer.p(false);
                text = null;
            } else {
                composer.W(-226885033);
                g2 status = new g2((byte) 5);
                status.f = contentRes;
                VarHandle.storeStoreFence();
                text = e42.M(254197334, status, composer);
                composer.p(false);
            }

            // isSheetVisible is 1 when expandedState holds false and 0 when it holds true.
            int isSheetVisible = 1 ^ ((Boolean) expandedState.getValue() ? 1 : 0);
            FlowState command$style = FlowState.a(((ss0) composer.j(us0.b)).b.j, 0L, 0L, null, v70.d, 0L, 0L, null, 16777183);
            qm1 sheetBg = um1.b(12, composer);
            ww1 verifyLedger = od1.o(composer);
            c40 coreAccent = ho1.a;
            ep cachedLambda = ch0.T;
            if (cachedLambda == null) {
                gp content = new gp((byte) 15);
                cachedLambda = new ep(-478632304, false, content);
                ch0.T = cachedLambda;
            }

            tl1 sheetContent = new tl1((byte) 11);
            sheetContent.f = context;
            sheetContent.g = extra;
            sheetContent.h = expandedState;
            VarHandle.storeStoreFence();
            ai1.a(
                    command,
                    coreAccent,
                    false,
                    command$style,
                    null,
                    cachedLambda,
                    e42.M(-910711756, sheetContent, composer),
                    text,
                    compositionLocalMap,
                    isSheetVisible,
                    (char) 0,
                    null,
                    sheetBg,
                    verifyLedger,
                    null,
                    composer,
                    (i & 14) | 100859952
            );
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            // The tl1 block stores contentRes in h and extra in g, the reverse of their parameter
            // order.
            tl1 block = new tl1((byte) 12);
            block.f = command;
            block.h = contentRes;
            block.g = extra;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Multiplies two 3×3 matrices stored column-major (index = column × 3 + row) and returns m1 ×
     * m2 in a new array; if either has fewer than 9 entries, an all-zero 9-entry array comes back.
     * With m1 the identity, the result equals m2.
     */
    public static final float[] multiplyMatrices(float[] m1, float[] m2) {
        float[] result = new float[9];
        if (m1.length < 9 || m2.length < 9) return result;

        result[0] = m1[0] * m2[0] + m1[3] * m2[1] + m1[6] * m2[2];
        result[1] = m1[1] * m2[0] + m1[4] * m2[1] + m1[7] * m2[2];
        result[2] = m1[2] * m2[0] + m1[5] * m2[1] + m1[8] * m2[2];
        result[3] = m1[0] * m2[3] + m1[3] * m2[4] + m1[6] * m2[5];
        result[4] = m1[1] * m2[3] + m1[4] * m2[4] + m1[7] * m2[5];
        result[5] = m1[2] * m2[3] + m1[5] * m2[4] + m1[8] * m2[5];
        result[6] = m1[0] * m2[6] + m1[3] * m2[7] + m1[6] * m2[8];
        result[7] = m1[1] * m2[6] + m1[4] * m2[7] + m1[7] * m2[8];
        result[8] = m1[2] * m2[6] + m1[5] * m2[7] + m1[8] * m2[8];
        return result;
    }

    /**
     * Multiplies vector in place by the column-major matrix and returns the same array; a short
     * matrix or vector is returned unmodified.
     */
    public static final float[] transformVector(float[] matrix, float[] vector) {
        if (matrix.length < 9 || vector.length < 3) return vector;
        // x, y and z are copied first because vector is overwritten while all three are still
        // needed.
        float x = vector[0];
        float y = vector[1];
        float z = vector[2];

        vector[0] = matrix[0] * x + matrix[3] * y + matrix[6] * z;
        vector[1] = matrix[1] * x + matrix[4] * y + matrix[7] * z;
        vector[2] = matrix[2] * x + matrix[5] * y + matrix[8] * z;
        return vector;
    }

    /**
     * Seven slots hold command, dpWidth, subtotal, extra, disabled, modifier and enabled in bits
     * 1–21; changed2 bits 8, 32 and 64 mark extra, modifier and enabled as defaulted.
     */
    public static final void CommandButton(
            ClipListener command,
            int dpWidth,
            String subtotal,
            String extra,
            int disabled,
            lu0 modifier,
            boolean enabled,
            ca0 composer,
            int changed1,
            int changed2
    ) {
        String accessible = subtotal;
        composer.X(-1961157966);
        int validationResult;
        if ((changed1 & 6) == 0) {
            validationResult = changed1 | (composer.f(command) ? 4 : 2);
        } else {
            validationResult = changed1;
        }
        if ((changed1 & 48) == 0) {
            validationResult |= composer.d(dpWidth) ? 32 : 16;
        }
        if ((changed1 & 384) == 0) {
            validationResult |= composer.f(subtotal) ? 256 : 128;
        }
        int extraDefault = changed2 & 8;
        String histogramCache = extra;
        if (extraDefault != 0) {
            validationResult |= 3072;
        } else if ((changed1 & 3072) == 0) {
            validationResult |= composer.f(extra) ? 2048 : 1024;
        }
        if ((changed1 & 24576) == 0) {
            validationResult |= composer.d(disabled) ? 16384 : 8192;
        }
        int modifierDefault = changed2 & 32;
        lu0 disabledAccessible = modifier;
        if (modifierDefault != 0) {
            validationResult |= 196608;
        } else if ((changed1 & 196608) == 0) {
            validationResult |= composer.f(modifier) ? 131072 : 65536;
        }
        int enabledDefault = changed2 & 64;
        if (enabledDefault != 0) {
            validationResult |= 1572864;
        } else if ((1572864 & changed1) == 0) {
            validationResult |= composer.g(enabled) ? 1048576 : 524288;
        }
        // 599187 is bit 0 plus the low bit of the seven slots.
        if (composer.N(validationResult & 1, (validationResult & 599187) != 599186)) {
            if (extraDefault != 0) {
                histogramCache = null;
            }
            // Defaults applied only in the body: extra becomes null, modifier ho1.a and enabled
            // false.
            disabledAccessible = modifierDefault != 0 ? ho1.a : disabledAccessible;
            if (enabledDefault != 0) {
                enabled = false;
            }
            // the subtotal wins over the extra text when both are given
            if (subtotal == null) {
                accessible = histogramCache;
            }
            // compositionLocalMap depends on subtotal alone, so it is false when the label text
            // came from extra.
            boolean compositionLocalMap = subtotal != null;
            ep text;
            if (accessible == null) {
                composer.W(-416290405);
                composer.p(false);
                text = null;
            } else {
                composer.W(-416290404);
                g2 content = new g2((byte) 4);
                content.f = accessible;
                VarHandle.storeStoreFence();
                text = e42.M(1464039123, content, composer);
                composer.p(false);
            }

            ni0 imageState = new ni0(disabled, 6, 113);
            // enabled picks both the click value (a new ly1(1) or od1.u) and heightCapability
            // (ComposeKeys.W or null).
            my1 onClick = enabled ? new ly1(1) : od1.u;
            ComposeKeys heightCapability = enabled ? ComposeKeys.W : null;
            qm1 relaunchKey = um1.b(12, composer);
            ww1 onFailure = od1.o(composer);

            h2 transactionContext = new h2((byte) 1);
            transactionContext.f = dpWidth;
            VarHandle.storeStoreFence();
            // The first flag word forwards command's slot, adds 1572864 and shifts modifier's slot
            // from bits 16–18 down to 4–6; a changed modifier (131072) becomes 32.
            mj1.d(
                    command,
                    disabledAccessible,
                    false,
                    false,
                    null,
                    null,
                    e42.M(-1894008523, transactionContext, composer),
                    null,
                    text,
                    compositionLocalMap,
                    heightCapability,
                    null,
                    imageState,
                    null,
                    onClick,
                    null,
                    relaunchKey,
                    onFailure,
                    null,
                    composer,
                    (validationResult & 14) | 1572864 | ((validationResult >> 12) & 112),
                    0,
                    26906556            );
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            // The ul1 record keeps the resolved extra and modifier values, while disabled and
            // changed2 are narrowed to bytes.
            ul1 block = new ul1();
            block.e = command;
            block.f = dpWidth;
            block.g = subtotal;
            block.h = histogramCache;
            block.i = (byte) disabled;
            block.j = disabledAccessible;
            block.k = enabled;
            block.l = changed1;
            block.m = (byte) changed2;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Forwards to CommandButton with no extra text, disabled fixed at 3 and enabled false; only
     * modifier can be defaulted, through bit 8 of defaults, which substitutes ho1.a.
     */
    public static final void TextRow(
            ClipListener command,
            int dpWidth,
            String draft,
            lu0 modifier,
            ca0 composer,
            int changed,
            int defaults
    ) {
        composer.X(186264140);
        // The first three slots are always compared; modifier's slot is either marked 3072 when
        // defaulted or compared with composer.f.
        int flags = changed | (composer.f(command) ? 4 : 2) | (composer.d(dpWidth) ? 32 : 16)
                | (composer.f(draft) ? 256 : 128);
        int styleDefault = defaults & 8;
        int i;
        if (styleDefault != 0) {
            i = flags | 3072;
        } else {
            i = flags | (composer.f(modifier) ? 2048 : 1024);
        }
        // 1171 is bit 0 plus the low bits of the four slots.
        if (composer.N(i & 1, (i & 1171) != 1170)) {
            if (styleDefault != 0) {
                modifier = ho1.a;
            }
            // changed2 of 72 is 8 | 64, which marks extra and enabled as defaulted, so
            // CommandButton uses null and false. 24576 marks the constant 3 for disabled. (i << 6)
            // & 458752 moves modifier's slot from bits 10–12 to CommandButton's bits 16–18.
            CommandButton(
                    command,
                    dpWidth,
                    draft,
                    null,
                    3,
                    modifier,
                    false,
                    composer,
                    (i & 14) | 24576 | (i & 112) | (i & 896) | ((i << 6) & 458752),
                    72
            );
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            gb0 block = new gb0((byte) 1);
            block.j = command;
            block.f = dpWidth;
            block.g = draft;
            block.h = modifier;
            block.i = (byte) defaults;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * The same reference returns true at once; otherwise both a and b must differ by less than
     * 0.001, so (0.5, 0.4) and (0.5005, 0.4) count as equal while a difference of 0.002 does not.
     */
    public static final boolean whitePointsEqual(y72 a, y72 b) {
        if (a == b) return true;
        float threshold = 0.001f;
        return Math.abs(a.a - b.a) < threshold && Math.abs(a.b - b.b) < threshold;
    }

    /**
     * Returns keyboardOptions itself when it is already a px holding the same onKeyboardAction and
     * keyboardActions by reference; otherwise wraps keyboardOptions, even a px with other
     * callbacks, in a new px.
     */
    public static final px memoizedLambda(
            g50 keyboardOptions,
            Callback2 onKeyboardAction,
            CoroutineMarker keyboardActions
    ) {
        px memoized;
        if (keyboardOptions instanceof px) {
            memoized = (px) keyboardOptions;
            if (memoized.f == onKeyboardAction && memoized.g == keyboardActions) return memoized;
        }
        memoized = new px();
        memoized.e = keyboardOptions;
        memoized.f = onKeyboardAction;
        memoized.g = keyboardActions;
        VarHandle.storeStoreFence();
        return memoized;
    }

    /**
     * Walks up from the node behind elements, first through its own ancestors (i links) and then
     * through the chain of each ancestor layout node reached by u(), until it finds a node with
     * bit 524288 in g that is a ci. Returns COROUTINE_SUSPENDED when that node's m0 suspends, and
     * z42.a when the node is unattached, nothing matches or m0 completes.
     */
    public static final Object visitAncestors(
            rv elements,
            Computable block,
            Continuation2 obj
    ) {
        if (((ku0) elements).e.r) {
            ku0 node = (ku0) elements;
            if (!node.e.r) {
                se0.b("visitAncestors called on an unattached node");
            }
            ku0 parent = node.e.i;
            qj0 layoutNode = fq.h0(elements);
            while (true) {
                ku0 found = null;
                search: {
                    if (layoutNode != null) {
                        // A layout node whose aggregate mask h lacks bit 524288 holds no matching
                        // node, so its chain is skipped and the walk moves straight to the next
                        // layout node.
                        if ((((ku0) layoutNode.I.g).h & 524288) != 0) {
                            for (; parent != null; parent = parent.i) {
                                if ((parent.g & 524288) != 0) {
                                    found = parent;
                                    Request stack = null;
                                    while (found != null) {
                                        if (found instanceof ci) {
                                            break search;
                                        }
                                        // A Node2 carrying the bit is searched through its child
                                        // list (t, then j): a single matching child replaces found
                                        // and is examined in the same loop, while two or more go
                                        // onto a Request stack with 16 initial slots and are taken
                                        // back through fq.Y.
                                        if ((found.g & 524288) != 0 && found instanceof Node2) {
                                            ku0 child = ((Node2) found).t;
                                            int count = 0;
                                            for (; child != null; child = child.j) {
                                                if ((child.g & 524288) != 0) {
                                                    if (++count == 1) {
                                                        found = child;
                                                    } else {
                                                        if (stack == null) {
                                                            stack = new Request(0, new ku0[16]);
                                                        }
                                                        if (found != null) {
                                                            stack.b(found);
                                                            found = null;
                                                        }
                                                        stack.b(child);
                                                    }
                                                }
                                            }
                                            if (count == 1) {
                                                continue;
                                            }
                                        }
                                        // If fq.Y yields null, the inner loop ends and the
                                        // ancestor walk continues with parent.i.
                                        found = fq.Y(stack);
                                    }
                                }
                            }
                        }
                        layoutNode = layoutNode.u();
                        if (layoutNode != null) {
                            d4 nodes = layoutNode.I;
                            if (nodes != null) {
                                // The next layout node's chain is entered at nodes.f, cast to vu1;
                                // with no layout node or no nodes, parent becomes null and the
                                // next pass ends the search.
                                parent = (vu1) nodes.f;
                                continue;
                            }
                        }
                        parent = null;
                        continue;
                    }
                }
                ci type = (ci) found;
                if (type == null) {
                    break;
                }
                ez0 current = fq.g0(elements);
                i2 predicate = new i2((byte) 11);
                predicate.f = block;
                predicate.g = current;
                VarHandle.storeStoreFence();
                // Only the first match is used: predicate wraps block with the coordinates from
                // fq.g0, and the loop stops after m0 whether or not it suspended.
                Object block2 = type.m0(current, predicate, obj);
                if (block2 == kt.COROUTINE_SUSPENDED) {
                    return block2;
                }
                break;
            }
        }
        return z42.a;
    }

    /**
     * Inverts a column-major 3×3 matrix by cofactors: A, B and C are the cofactors of the first
     * row and form the first column of the result, and every entry is divided by the determinant.
     * A zero determinant makes the entries infinite or NaN instead of throwing; entries past index
     * 8 stay 0.
     */
    public static final float[] invertMatrix(float[] matrix) {
        float a = matrix[0], b = matrix[3], c = matrix[6];
        float d = matrix[1], e = matrix[4], f = matrix[7];
        float g = matrix[2], h = matrix[5], i = matrix[8];

        float A = e * i - f * h;
        float B = f * g - d * i;
        float C = d * h - e * g;
        float determinant = a * A + b * B + c * C;

        float[] inv = new float[matrix.length];
        inv[0] = A / determinant;
        inv[1] = B / determinant;
        inv[2] = C / determinant;
        inv[3] = (c * h - b * i) / determinant;
        inv[4] = (a * i - c * g) / determinant;
        inv[5] = (b * g - a * h) / determinant;
        inv[6] = (b * f - c * e) / determinant;
        inv[7] = (c * d - a * f) / determinant;
        inv[8] = (a * e - b * d) / determinant;

        return inv;
    }

    /**
     * A yw supplies its own toString; other continuations become toString@identity-hex, and when
     * that toString throws, ResultHelper.a reports the failure and the class name replaces it,
     * e.g. Foo@1b6d3586.
     */
    public static final String safeToString(rs continuation) {
        Object a;
        if (continuation instanceof yw) return ((yw) continuation).toString();

        try {
            a = continuation + "@" + hexIdentity(continuation);
        } catch (Throwable th) {
            a = tq.o(th);
        }

        if (ResultHelper.a(a) != null) {
            a = continuation.getClass().getName() + '@' + hexIdentity(continuation);
        }

        return (String) a;
    }

    /**
     * Any throwable from dispatcher.e, checked or not, is wrapped in an xw holding the dispatcher
     * and context and rethrown through sneakyThrow.
     */
    public static final void dispatchSafely(Dispatcher dispatcher, ys context, Runnable block) {
        try {
            dispatcher.e(context, block);
        } catch (Throwable throwable) {
            throw sneakyThrow(new xw(throwable, dispatcher, context));
        }
    }

    /**
     * Same wrapping as dispatchSafely, around dispatcher.f.
     */
    public static final boolean isDispatchNeeded(Dispatcher dispatcher, ys context) {
        try {
            return dispatcher.f(context);
        } catch (Throwable throwable) {
            throw sneakyThrow(new xw(throwable, dispatcher, context));
        }
    }

    /**
     * Resumes continuation with result. A yw is sent to its dispatcher when isDispatchNeeded says
     * so, queued on the thread's q20 loop when that loop's g is high enough, or run inline; any
     * other continuation gets g(result) directly.
     */
    public static final void resumeDirect(rs continuation, Object result) {
        if (continuation instanceof yw) {
            yw dispatched = (yw) continuation;
            Dispatcher handler = dispatched.h;
            Continuation2 delegate = dispatched.i;
            Throwable failure = ResultHelper.a(result);

            // A failed result is converted to an lo carrying the throwable before being stored in
            // j; a successful one is stored as is.
            Object state = failure == null ? result : new lo(failure, false);

            if (isDispatchNeeded(handler, delegate.f())) {
                dispatched.j = state;
                // Both deferred paths fill j and then set g to 1 before handing dispatched over,
                // so the later run finds the state already set.
                dispatched.g = 1;
                dispatchSafely(handler, delegate.f(), dispatched);
            } else {
                q20 eventLoop = i12.a();
                // When g is at least 4294967296 (2^32), the continuation is queued with l rather
                // than run on this stack.
                if (eventLoop.g >= 4294967296L) {
                    dispatched.j = state;
                    dispatched.g = 1;
                    eventLoop.l(dispatched);
                } else {
                    // m(true) is paired with the k(true) in finally, so the pairing holds even
                    // when the resume throws.
                    eventLoop.m(true);
                    try {
                        qh0 job = (qh0) delegate.f().o(ComposeKeys.R);
                        // A job under ComposeKeys.R whose b() is false makes the continuation
                        // resume with the failure built from job.r() instead of result.
                        if (job != null && !job.b()) {
                            dispatched.g(tq.o(job.r()));
                        } else {
                            Object countOrElement = dispatched.k;
                            ys context = delegate.f();
                            // p5.V swaps in the context value for countOrElement; p5.R restores it
                            // after the resume unless qk.l0 returned a record whose p0() is false.
                            Object oldValue = p5.V(context, countOrElement);

                            u42 undispatched;
                            if (oldValue != p5.r) {
                                undispatched = qk.l0(delegate, context, oldValue);
                            } else {
                                undispatched = null;
                            }

                            try {
                                delegate.g(result);
                            } finally {
                                if (undispatched == null || undispatched.p0()) {
                                    p5.R(context, oldValue);
                                }
                            }
                        }

                        // drain the unconfined queue
                        while (eventLoop.u()) {
                        }
                    } catch (Throwable caught) {
                        // A throwable from anywhere in the inline run is handed to dispatched.i
                        // instead of propagating.
                        dispatched.i(caught);
                    } finally {
                        eventLoop.k(true);
                    }
                }
            }
        } else {
            continuation.g(result);
        }
    }

    /**
     * Returns the Bitmap in image.a; a null image fails the instanceof test and throws
     * UnsupportedOperationException.
     */
    public static final Bitmap asAndroidBitmap(a7 image) {
        if (!(image instanceof a7)) {
            throw new UnsupportedOperationException("Unable to obtain android.graphics.Bitmap");
        }
        return image.a;
    }

    /**
     * Maps 0–4 to ARGB_8888, ALPHA_8, RGB_565, RGBA_F16 and HARDWARE; any other value, negatives
     * included, falls back to ARGB_8888.
     */
    public static final Bitmap.Config bitmapConfig(int config) {
        return config == 0
                ? Bitmap.Config.ARGB_8888
                : config == 1
                ? Bitmap.Config.ALPHA_8
                : config == 2
                ? Bitmap.Config.RGB_565
                : config == 3
                ? Bitmap.Config.RGBA_F16
                : config == 4
                ? Bitmap.Config.HARDWARE
                : Bitmap.Config.ARGB_8888;
    }

    /**
     * Builds inverse(from) × diag(scale) × from, where scale is the per-component ratio of the two
     * white points after both pass through from; equal white points give ratios of 1 and so the
     * identity, up to rounding.
     */
    public static final float[] adaptMatrix(float[] from, float[] toXyz, float[] toSrgb) {
        // both white points are converted in place
        transformVector(from, toXyz);
        transformVector(from, toSrgb);

        float[] scale = {
                toSrgb[0] / toXyz[0],
                toSrgb[1] / toXyz[1],
                toSrgb[2] / toXyz[2]
        };

        float[] inverseFrom = invertMatrix(from);
        float scaleX = scale[0];
        float scaleY = scale[1];
        float scaleZ = scale[2];
        // Scaling row r of from by scale[r] in column-major order gives diag(scale) × from.
        float[] scaledMatrix = {
                from[0] * scaleX, from[1] * scaleY, from[2] * scaleZ,
                from[3] * scaleX, from[4] * scaleY, from[5] * scaleZ,
                scaleX * from[6], scaleY * from[7], scaleZ * from[8]
        };

        return multiplyMatrices(inverseFrom, scaledMatrix);
    }

    /**
     * When src passes the z92.v check against 12884901888L and its white point differs from ch0.r
     * by 0.001 or more, returns a new dd1 whose matrix is adapted to the ch0.r white point; every
     * other src is returned as is.
     */
    public static ln toLinear(ln src) {
        y72 srgb = ch0.r;

        if (z92.v(src.b, 12884901888L)) {
            dd1 connector = (dd1) src;
            y72 srcWhitePoint = connector.d;

            if (!whitePointsEqual(srcWhitePoint, srgb)) {
                float[] dstWhitePoint = srgb.a();
                float[] adaptation = adaptMatrix(a2.g.f, srcWhitePoint.a(), dstWhitePoint);
                float[] transform = multiplyMatrices(adaptation, connector.i);

                // The new dd1 copies connector's fields but takes srgb as white point, the adapted
                // transform and -1 as its last argument.
                return new dd1(connector.a, connector.h, srgb, transform, connector.k, connector.n,
                        connector.e, connector.f, connector.g, -1);
            }
        }
        return src;
    }

    /**
     * Returns an mr for the same object, a plain Transform when either space fails the z92.v
     * check, and otherwise an nr whose g is the combined 3×3 matrix from src to dst.
     */
    public static final Transform createTransform(ln src, ln dst) {
        if (src == dst) {
            return new mr(src, src, 1);
        }

        if (!z92.v(src.b, 12884901888L) || !z92.v(dst.b, 12884901888L)) {
            return new Transform(src, dst, 0);
        }

        dd1 srcConnector = (dd1) src;
        dd1 dstConnector = (dd1) dst;

        nr cache = new nr(dstConnector, srcConnector, dstConnector, null);
        cache.e = srcConnector;
        cache.f = dstConnector;

        float[] chromaticAdaptation = a2.g.f;

        y72 srcWhitePoint = srcConnector.d;
        float[] srcRgbToXyz = srcConnector.i;

        y72 dstWhitePoint = dstConnector.d;
        float[] transformedMatrix = dstConnector.j;

        float[] resultMatrix;
        // Matching white points need no adaptation, so the result is dst.j × src.i.
        if (whitePointsEqual(srcWhitePoint, dstWhitePoint)) {
            resultMatrix = multiplyMatrices(transformedMatrix, srcRgbToXyz);
        } else {
            float[] srcXyz = srcWhitePoint.a();
            float[] dstXyz = dstWhitePoint.a();
            y72 reference = ch0.r;

            // Each side is adapted to the fixed reference white only when it differs from ch0.r;
            // an adapted dst uses the inverse of its adapted forward matrix, while an unadapted
            // dst uses j directly.
            float[] adaptedSrc = !whitePointsEqual(srcWhitePoint, reference)
                    ? multiplyMatrices(adaptMatrix(chromaticAdaptation, srcXyz, new float[]{0.964212F, 1.0F, 0.825188F}), srcRgbToXyz)
                    : srcRgbToXyz;

            resultMatrix = multiplyMatrices(
                    !whitePointsEqual(dstWhitePoint, reference)
                            ? invertMatrix(multiplyMatrices(adaptMatrix(chromaticAdaptation, dstXyz, new float[]{0.964212F, 1.0F, 0.825188F}), dstConnector.i))
                            : transformedMatrix,
                    adaptedSrc);
        }

        // g is set last, after e and f, and the fence orders all three before cache is returned.
        cache.g = resultMatrix;
        VarHandle.storeStoreFence();
        return cache;
    }

    /**
     * Identity hash in lowercase hex, e.g. 255 gives ff, independent of any overridden hashCode.
     */
    public static final String hexIdentity(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Returns field s when exception.k() yields a dj0, and null for any other state, null
     * included.
     */
    public static final Object getDisplayMessage(ft0 exception) {
        Object state = exception.k();
        dj0 paymentError = state instanceof dj0 ? (dj0) state : null;

        return paymentError != null ? paymentError.s : null;
    }

    /**
     * With a cause, Format.r is called on the resource and any throwable it raises goes to
     * ConfigStore.h together with cause instead of propagating.
     */
    public static final void closeResource(y30 resource, Throwable cause) {
        if (cause != null) {
            try {
                Format.r(resource);
            } catch (Throwable ignore) {
                ConfigStore.h(cause, ignore);
            }
        } else {
            // Without a cause: an AutoCloseable is closed, an ExecutorService other than the
            // common ForkJoinPool is shut down and awaited, and any other resource raises
            // IllegalArgumentException.
            if (resource instanceof AutoCloseable) {
                resource.close();
            } else if ((Object) resource instanceof ExecutorService) {
                ExecutorService executor = (ExecutorService) (Object) resource;
                if (executor != ForkJoinPool.commonPool()) {
                    boolean waitCompleted = executor.isTerminated();
                    if (!waitCompleted) {
                        executor.shutdown();
                        boolean interrupted = false;
                        // Termination is awaited in one-day steps until it succeeds; the first
                        // interrupt triggers shutdownNow and is remembered, later ones are
                        // ignored, and the interrupt flag is set again on the thread after the
                        // loop.
                        do {
                            try {
                                waitCompleted = executor.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    executor.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        } while (!waitCompleted);
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Renders one p5.h row whose w9 content block captures the tint from us0.b, dialState,
     * onInsert and gossipHandler, and is rebuilt when any of them compares changed; (i & 14) == 4,
     * for example, means dialState's ordinal changed.
     */
    public static final void StatusIcon(
            BatteryState dialState,
            Computable gossipHandler,
            ob0 onInsert,
            ca0 composer,
            int changed
    ) {
        composer.X(-60760078);
        int i = changed | (composer.d(dialState.ordinal()) ? 4 : 2) | (composer.h(gossipHandler) ? 32 : 16)
                | (composer.f(onInsert) ? 256 : 128);
        if (composer.N(i & 1, (i & 147) != 146)) {
            jn tint = ((ss0) composer.j(us0.b)).a;
            lu0 iconModifier = cn.e0(iu0.e, 0.0F, 8.0F, 0.0F, 0.0F, 13);
            boolean iconVisuals = ((i & 14) == 4) | composer.f(tint) | ((i & 896) == 256) | ((i & 112) == 32);
            Object iconContent = composer.K();
            if (iconVisuals || iconContent == gq.a) {
                w9 iconBlock = new w9((byte) 8);
                iconBlock.f = tint;
                iconBlock.g = dialState;
                iconBlock.h = onInsert;
                iconBlock.i = gossipHandler;
                VarHandle.storeStoreFence();
                iconContent = iconBlock;
                composer.f0(iconContent);
            }
            p5.h(iconModifier, null, (Callback2) iconContent, composer, 6, 2);
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            bm1 block = new bm1((byte) 1);
            block.f = dialState;
            block.g = gossipHandler;
            block.h = onInsert;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Returns the vm stored in lock.a under the JOB_KEY string, creating and storing one when none
     * is there; the whole step runs under viewModelLock, and map access also under the store's own
     * lock a.
     */
    public static final vm getViewModelScope(r9 lock) {
        vm scope;
        synchronized (viewModelLock) {
            c72 owner = lock.a;
            AutoCloseable dispatcher;
            // With no owner, the lookup is skipped and a new scope is always created, and it is
            // not stored anywhere.
            if (owner != null) {
                synchronized (owner.a) {
                    dispatcher = (AutoCloseable) owner.b.get("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY");
                }
            } else {
                dispatcher = null;
            }
            scope = (vm) dispatcher;
            if (scope == null) {
                ys wait = i10.e;
                try {
                    // Core.a.j replaces the fallback i10.e when it can be read; an rz0 or
                    // IllegalStateException leaves the fallback in place.
                    wait = Core.a.j;
                } catch (rz0 | IllegalStateException e) {
                }

                ys audioData = wait.j(hj1.e());
                // getClass() throws NullPointerException if j returned null.
                audioData.getClass();
                scope = new vm();
                scope.e = audioData;
                VarHandle.storeStoreFence();
                c72 store = lock.a;
                if (store != null) {
                    // When store.d is set, the new scope is passed to c72.a instead of being
                    // stored, yet it is still returned; otherwise it replaces any earlier entry,
                    // and that earlier entry is passed to c72.a.
                    if (store.d) {
                        c72.a(scope);
                    } else {
                        AutoCloseable previous;
                        synchronized (store.a) {
                            previous = (AutoCloseable) store.b.put("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY",
                                    scope);
                        }
                        c72.a(previous);
                    }
                }
            }
        }

        return scope;
    }

    /**
     * Remembers an iw0 from sq.e(), builds a dp1 slider state from token and theme, and passes
     * them with the texts and callbacks to p5.e through an xl1 content block.
     */
    public static final void StatusSection(
            zo0 progress,
            String status,
            String subtitle,
            int token,
            int theme,
            Callback2 isUpgrading,
            ob0 onProgress,
            ca0 composer,
            int state
    ) {
        int i;
        composer.X(-1183778803);
        if ((state & 6) == 0) {
            i = state | (composer.f(progress) ? 4 : 2);
        } else {
            i = state;
        }
        if ((state & 48) == 0) {
            i |= composer.f(status) ? 32 : 16;
        }
        if ((state & 384) == 0) {
            i |= composer.f(subtitle) ? 256 : 128;
        }
        if ((state & 3072) == 0) {
            i |= composer.d(token) ? 2048 : 1024;
        }
        if ((state & 24576) == 0) {
            i |= composer.d(theme) ? 16384 : 8192;
        }
        if ((196608 & state) == 0) {
            i |= composer.h(isUpgrading) ? 131072 : 65536;
        }
        if ((1572864 & state) == 0) {
            i |= composer.f(onProgress) ? 1048576 : 524288;
        }
        if (composer.N(i & 1, (i & 599187) != 599186)) {
            iw0 effect;
            Object progressCard = composer.K();
            od1 sectionCard = gq.a;
            if (progressCard == sectionCard) {
                progressCard = sq.e();
                composer.f0(progressCard);
            }
            effect = (iw0) progressCard;
            // (i >> 15) & 112 moves onProgress's slot from bits 19–21 down to 4–6, so 1048576
            // becomes 32, and 6 adds value 3 in the first slot.
            sq.j(effect, onProgress, composer, (i >> 15) & 112 | 6);

            // progressBar is token − 1 as a float, the divisor for both the starting fraction and
            // the tick positions.
            float progressBar = token - 1;
            int tokenChanged = (i & 7168) == 2048 ? 1 : 0;
            Object progressText = composer.K();
            // The slider is rebuilt only when token compares changed (2048 in bits 10–12) or
            // nothing is remembered yet; a new theme alone does not rebuild it.
            if (tokenChanged != 0 || progressText == sectionCard) {
                // Example: token 5 and theme 2 give progressBar 4.0, fraction 0.5, steps 3 and
                // ticks {0, 0.25, 0.5, 0.75, 1}; token 2 gives steps 0 and an empty tick array.
                float fraction = theme / progressBar;
                int steps = token - 2;
                wm range = fq.Z(0.0F, 1.0F);
                dp1 slider = new dp1();
                progressText = slider;
                slider.a = steps;
                slider.b = range;
                slider.c = new q41(fraction);
                slider.d = true;
                float[] ticks;
                if (steps == 0) {
                    ticks = new float[0];
                } else {
                    ticks = new float[token];
                    for (int tick = 0; tick < token; tick++) {
                        ticks[tick] = tick / progressBar;
                    }
                }
                slider.e = ticks;
                slider.f = new r41(0);
                slider.g = new r41(0);
                slider.h = h21.Horizontal;
                Boolean initial = Boolean.FALSE;
                slider.j = zi1.y(initial);
                slider.k = new r41(0);
                slider.l = new r41(0);
                slider.m = zi1.y(initial);
                wm sliderRange = slider.b;
                float rangeStart = sliderRange.a;
                float rangeLength = sliderRange.b - rangeStart;
                // The fraction is mapped onto range (0 to 1 here) and clamped to 0–1, with a
                // zero-length range mapping to 0; dq.N receives 0.0F, 0.0F and that value.
                float position = dq.N(0.0F, 0.0F, fq.r(rangeLength == 0.0F ? 0.0F : (fraction - rangeStart) / rangeLength, 0.0F, 1.0F));
                slider.n = new q41(position);
                slider.o = new q41(0.0F);
                VarHandle.storeStoreFence();
                composer.f0(progressText);
            }
            dp1 progress_text = (dp1) progressText;

            Integer themeValue = theme;
            // The jm1 block is recreated when the slider object, progressBar or theme changes
            // (16384 in bits 13–15), and cn.h receives it with theme as the third argument.
            boolean resId = composer.h(progress_text) | composer.c(progressBar) | (i & 57344) == 16384;
            Object largeProgress = composer.K();
            if (resId || largeProgress == sectionCard) {
                largeProgress = new jm1(progress_text, progressBar, theme, null);
                composer.f0(largeProgress);
            }
            cn.h((CoroutineMarker) largeProgress, composer, themeValue);

            ex0 progressIndicator = zi1.C(theme, composer);
            xl1 statusCopy = new xl1((byte) 0);
            statusCopy.g = status;
            statusCopy.h = subtitle;
            statusCopy.i = progress_text;
            statusCopy.f = progressBar;
            statusCopy.j = progressIndicator;
            statusCopy.k = onProgress;
            statusCopy.l = isUpgrading;
            statusCopy.m = effect;
            VarHandle.storeStoreFence();
            p5.e(progress, null, null, null, null, null, null, e42.M(-1866381209, statusCopy, composer), composer,
                    (i & 14) | 12582912, 126);
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            yl1 block = new yl1();
            block.e = progress;
            block.f = status;
            block.g = subtitle;
            block.h = (byte) token;
            block.i = theme;
            block.j = isUpgrading;
            block.k = onProgress;
            block.l = state;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    /**
     * Emits the icon loaded from iconId with ho1.e(…, fj.g), then ho1.i(…, fj.h) through oh1.d,
     * then g02.b for text; (i >> 3) & 14 moves text's slot from bits 4–6 to 1–3, so 32 becomes 4.
     */
    public static final void InfoBanner(
            int iconId, String text, ca0 composer, int changed
    ) {
        composer.X(1724434307);
        int i = changed | (composer.d(iconId) ? 4 : 2) | (composer.f(text) ? 32 : 16);
        if (composer.N(i & 1, (i & 19) != 18)) {
            a31 icon = tq.I(iconId, composer);
            float typographyKey = fj.g;
            iu0 bannerLayout = iu0.e;

            lu0 tokens = ho1.e(bannerLayout, typographyKey);
            pc0.a(icon, null, tokens, 0L, composer, 56, 8);

            lu0 accountName = ho1.i(bannerLayout, fj.h);
            oh1.d(composer, accountName);

            g02.b(text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, (i >> 3) & 14, 0, 262142);
        } else {
            composer.Q();
        }
        ScopeUpdateRecord scope = composer.r();
        if (scope != null) {
            zl0 block = new zl0((byte) 1);
            block.f = iconId;
            block.g = text;
            VarHandle.storeStoreFence();
            scope.d = block;
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so thrown leaves unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...) as a statement.
        throw (T) thrown;
    }
}
