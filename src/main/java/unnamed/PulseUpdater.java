/*
 * Receives each frame of a ValueAnimator, copies its value onto the status chip icon's alpha, and
 * redraws the chip so the change shows.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import io.github.talnovo.clipsync.MainActivity;

/** Sets the status chip icon's alpha to the pulse animator's value. */
public final class PulseUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    /**
     * Must be set before the animator runs, since every frame reads the chip through it.
     */
    public MainActivity activity;

    public PulseUpdater(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Drawable icon = activity.statusChip.getChipIcon();
        // A chip without an icon skips the frame.
        if (icon != null) {
            // The animator has to produce Integer values, or this cast throws on the first frame.
            icon.setAlpha((Integer) animation.getAnimatedValue());
            activity.statusChip.invalidate();
        }
    }
}
