package unnamed;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import io.github.talnovo.clipsync.MainActivity;

/** Shrinks the tab's FABs while scrolling down and extends them while scrolling up. */
public final class FabScrollListener implements NestedScrollView.OnScrollChangeListener {
    public MainActivity activity;
    public ExtendedFloatingActionButton[] buttons;

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        for (ExtendedFloatingActionButton button : buttons) {
            if (scrollY > oldScrollY) {
                button.shrink();
            } else if (scrollY < oldScrollY) {
                button.extend();
            }
        }
        // The log follows new lines only while it is scrolled to its end.
        if (v == activity.logScrollView) {
            activity.scrollController.followTail = !v.canScrollVertically(1);
        }
    }
}
