package unnamed;

import android.view.View;
import android.view.ViewGroup;

import io.github.talnovo.clipsync.MainActivity;

/**
 * 0: on the log text, keeps the log at its end when the text grows while it is followed (owner is
 * the LogViewController). 1: on a primary FAB, keeps the secondary FAB stacked above it (owner is
 * the MainActivity).
 */
public final class LayoutChangeAction implements View.OnLayoutChangeListener {
    public final int kind;
    public Object owner;
    public View source;
    public View target;

    public LayoutChangeAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        if (kind == 0) {
            LogViewController controller = (LogViewController) owner;
            if (bottom - top > oldBottom - oldTop && controller.followTail) {
                controller.scrollToBottom();
            }
        } else {
            ViewGroup.MarginLayoutParams below = (ViewGroup.MarginLayoutParams) source.getLayoutParams();
            ViewGroup.MarginLayoutParams above = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            int margin = below.bottomMargin + source.getHeight() + ((MainActivity) owner).dpToPx(16);
            if (above.bottomMargin != margin) {
                above.bottomMargin = margin;
                target.post(() -> target.setLayoutParams(above));
            }
        }
    }
}
