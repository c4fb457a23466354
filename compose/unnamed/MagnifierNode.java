/*
 * Drives an android.widget.Magnifier from a UI node. Attaching starts read observation and
 * launches a task, and each draw pushes Unit into the channel created at attach. updateMagnifier
 * asks positionSource for a position, merges it with the lazily computed source center into
 * centerOffset, builds the platform magnifier on demand and shows it there. Detaching dismisses
 * the window and clears the field, so the next update builds a new one. The view and density are
 * resolved once and cached for later calls.
 */
package unnamed;

import android.view.View;
import android.widget.Magnifier;

import java.lang.invoke.VarHandle;

public final class MagnifierNode extends ModifierNode implements PositionedNode, ReadObserverNode, DrawNode, SemanticsProvider {

    /**
     * Holds the coordinates passed to setSource, replacing the previous value each time.
     */
    public final PeerList coordinatesState;
    public PlatformMagnifier platformStyle;
    public Callback2 positionSource;
    public Callback2 onSizeChanged;
    public float zoom;
    public boolean useNativeMagnifier;
    public long size;
    public float cornerRadiusDp;
    public float elevationDp;
    public boolean clippingEnabled;

    /**
     * Null before the first createMagnifier and after detach; updateMagnifier rebuilds it whenever
     * it is null.
     */
    public AdjustmentNode magnifier;

    /**
     * Null until a size has been reported, so the first notifySizeChanged with a magnifier and
     * density present always fires.
     */
    public SizeValue lastSize;
    /**
     * Null before attach, so draws before onAttach send nothing.
     */
    public SignalChannel scopeJob;

    public View anchorView;
    public DensityScope density;

    /**
     * Created on the first getSourceCenter call and reused afterwards.
     */
    public LazyHolder sizeState;

    /**
     * Last center given to the magnifier; reset to the unspecified value whenever the position or
     * source center is unspecified.
     */
    public long centerOffset;

    public MagnifierNode(Callback2 positionSource, Callback2 onSizeChanged, float zoom, boolean useNativeMagnifier, long size, float cornerRadiusDp, float elevationDp, boolean clippingEnabled, PlatformMagnifier platformMagnifier) {
        this.positionSource = positionSource;
        this.onSizeChanged = onSizeChanged;
        this.zoom = zoom;
        this.useNativeMagnifier = useNativeMagnifier;
        this.size = size;
        this.cornerRadiusDp = cornerRadiusDp;
        this.elevationDp = elevationDp;
        this.clippingEnabled = clippingEnabled;
        this.platformStyle = platformMagnifier;
        this.coordinatesState = new PeerList(null, PlatformMagnifier.DEFAULT);
        // Packed NaN pair marking an unspecified offset.
        this.centerOffset = 9205357640488583168L;
    }

    @Override
    public final void onObservedReadsChanged() {
        NodeCallback nodeCallback = new NodeCallback((byte) 0);
        nodeCallback.owner = this;
        // The fence orders the owner write before the callback is handed to observeReads.
        VarHandle.storeStoreFence();
        Delay.observeReads(this, nodeCallback);
    }

    @Override
    public final void onAttach() {
        // Read observation is set up before the channel and the task exist.
        onObservedReadsChanged();
        this.scopeJob = Checks.channelOf(0, 7, null);
        TaskScope scope = getCoroutineScope();
        Launcher.launch(scope, null, new NodeTask(this, null, (byte) 1), 1);
    }

    @Override
    public final void onDetach() {
        AdjustmentNode magnifier_anyUnspecified = this.magnifier;
        if (magnifier_anyUnspecified != null) {
            ((android.widget.Magnifier) magnifier_anyUnspecified.magnifier).dismiss();
        }
        // Clearing the field makes the next updateMagnifier call createMagnifier again.
        this.magnifier = null;
    }

    @Override
    public final void drawInto(ContentDrawer drawer) {
        // Content is drawn first; the signal follows so each draw produces one send.
        drawer.drawContent();
        SignalSink jobVar = this.scopeJob;
        if (jobVar != null) {
            SendResults.unwrap(jobVar.trySend(Unit.INSTANCE));
        }
    }

    public final long getSourceCenter() {
        LazyHolder lazyHolder = this.sizeState;
        if (lazyHolder == null) {
            NodeCallback nodeCallback = new NodeCallback((byte) 2);
            nodeCallback.owner = this;
            VarHandle.storeStoreFence();
            lazyHolder = LazyFactory.lazyOf(nodeCallback);
            this.sizeState = lazyHolder;
        }
        // The holder's value is a Duration whose packed long carries both center coordinates.
        return ((Duration) lazyHolder.getValue()).packed;
    }

    public final void createMagnifier() {
        AdjustmentNode magnifier_anyUnspecified = this.magnifier;
        // Any existing window is dismissed before it is replaced, so only one stays on screen.
        if (magnifier_anyUnspecified != null) {
            ((android.widget.Magnifier) magnifier_anyUnspecified.magnifier).dismiss();
        }
        View view = this.anchorView;
        if (view == null) {
            view = CoroutineHelpers.requireView(this);
        }
        this.anchorView = view;
        DensityScope densityScope = this.density;
        if (densityScope == null) {
            densityScope = NetworkUtil.requireLayoutNode(this).density;
        }
        this.density = densityScope;
        AdjustmentNode magnifier_anyUnspecified2;
        // The native path uses Magnifier(view) with platform defaults and ignores size, corner
        // radius, elevation, zoom and clipping.
        if (this.useNativeMagnifier) {
            magnifier_anyUnspecified2 = new AdjustmentNode(new Magnifier(view), (byte) 25);
        } else {
            long sizePx = densityScope.toSizePx(this.size);
            float cornerRadiusPx = densityScope.toPx(this.cornerRadiusDp);
            float elevationPx = densityScope.toPx(this.elevationDp);
            Magnifier.Builder builder = new Magnifier.Builder(view);
            // The packed size holds the width's float bits in the high 32 bits and the height's in
            // the low 32; each is rounded to whole pixels.
            if (sizePx != 9205357640488583168L) {
                builder.setSize(ListUtils.roundToInt(Float.intBitsToFloat((int) (sizePx >> 32))),
                        ListUtils.roundToInt(Float.intBitsToFloat((int) (sizePx & 4294967295L))));
            }
            // A NaN dimension means unspecified, leaving the builder's default in place.
            if (!Float.isNaN(cornerRadiusPx)) {
                builder.setCornerRadius(cornerRadiusPx);
            }
            if (!Float.isNaN(elevationPx)) {
                builder.setElevation(elevationPx);
            }
            if (!Float.isNaN(this.zoom)) {
                builder.setInitialZoom(this.zoom);
            }
            builder.setClippingEnabled(this.clippingEnabled);
            Magnifier built = builder.build();
            magnifier_anyUnspecified2 = new AdjustmentNode(built, (byte) 25);
        }
        this.magnifier = magnifier_anyUnspecified2;
        // Reports the new window's size right after it is built.
        notifySizeChanged();
    }

    public final void updateMagnifier() {
        DensityScope density = this.density;
        if (density == null) {
            density = NetworkUtil.requireLayoutNode(this).density;
            this.density = density;
        }
        // positionSource receives the density and returns a packed offset.
        long position = ((Duration) this.positionSource.invoke(density)).packed;
        // An offset is unspecified when both halves hold the NaN pattern.
        if ((position & 0x7fffffff7fffffffL) == 9205357640488583168L || (getSourceCenter() & 0x7fffffff7fffffffL) == 9205357640488583168L) {
            this.centerOffset = 9205357640488583168L;
            // The magnifier is only dismissed, not cleared, so it can be shown again without
            // rebuilding.
            AdjustmentNode magnifier_anyUnspecified = this.magnifier;
            if (magnifier_anyUnspecified != null) {
                ((android.widget.Magnifier) magnifier_anyUnspecified.magnifier).dismiss();
                return;
            }
            return;
        }
        this.centerOffset = Duration.combine(getSourceCenter(), position);
        if (this.magnifier == null) {
            // Builds the window lazily on the first specified position.
            createMagnifier();
        }
        AdjustmentNode magnifier_anyUnspecified2 = this.magnifier;
        if (magnifier_anyUnspecified2 != null) {
            long center = this.centerOffset;
            android.widget.Magnifier magnifier = (android.widget.Magnifier) magnifier_anyUnspecified2.magnifier;
            // A NaN zoom keeps the magnifier's current zoom.
            if (!Float.isNaN(this.zoom)) {
                magnifier.setZoom(this.zoom);
            }
            long magnifierCenter = (((long) 2143289344) << 32) | ((long) 2143289344);
            if ((magnifierCenter & 0x7fffffff7fffffffL) != 9205357640488583168L) {
                magnifier.show(Float.intBitsToFloat((int) (center >> 32)), Float.intBitsToFloat((int) (center & 4294967295L)), Float.intBitsToFloat((int) (9205357640488583168L >> 32)), Float.intBitsToFloat((int) (magnifierCenter & 4294967295L)));
            } else {
                // The two-argument show places the source center in the anchor view's coordinates
                // and lets the platform position the window.
                magnifier.show(Float.intBitsToFloat((int) (center >> 32)), Float.intBitsToFloat((int) (center & 4294967295L)));
            }
        }
        // Runs after every show, so a size change from the zoom is reported.
        notifySizeChanged();
    }

    public final void notifySizeChanged() {
        DensityScope density;
        AdjustmentNode magnifier_anyUnspecified = this.magnifier;
        // Nothing is reported until both a magnifier and a density exist.
        if (magnifier_anyUnspecified != null && (density = this.density) != null) {
            long n = magnifier_anyUnspecified.getSize();
            SizeValue previousSize = this.lastSize;
            // The callback fires only when the packed pixel size differs from the last one
            // recorded, so two updates with the same size report once.
            if (previousSize == null || n != previousSize.packed) {
                Callback2 callback2 = this.onSizeChanged;
                if (callback2 != null) {
                    // The pixel size is converted to dp before it reaches the callback.
                    long B = density.toDpSize(NetworkUtil.toSize(magnifier_anyUnspecified.getSize()));
                    DpSizeBox dpSize = new DpSizeBox();
                    dpSize.packed = B;
                    VarHandle.storeStoreFence();
                    callback2.invoke(dpSize);
                }
                // The size is recorded even when no callback is set, so setting one later does not
                // replay an old change.
                this.lastSize = SizeValue.of(magnifier_anyUnspecified.getSize());
            }
        }
    }

    @Override
    public final void install(SemanticsReceiver receiver) {
        // Publishes a NodeCallback bound to this node under POSITION_KEY.
        SemanticsKey key = MagnifierKeys.POSITION_KEY;
        NodeCallback nodeCallback = new NodeCallback((byte) 1);
        nodeCallback.owner = this;
        VarHandle.storeStoreFence();
        receiver.set(key, nodeCallback);
    }

    @Override
    public final void setSource(Coordinates coordinates) {
        this.coordinatesState.setValue(coordinates);
    }
}
