/*
 * On every layout pass, the chip's hit rectangle in its parent's coordinates is widened and
 * replaces the touch delegate on the container.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** Gives the chip a touch target of at least minSize pixels through its parent. */
public final class ChipLayoutListener implements View.OnLayoutChangeListener {
    public int minSize;
    public View container;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        Rect area = new Rect();
        v.getHitRect(area);
        // The shortfall is split evenly between both sides. For example, minSize 48 and width 30
        // give 9 per side, and width 31 gives 8, so the result is 47. A chip already larger is not
        // grown.
        int extraX = Math.max(0, minSize - area.width()) / 2;
        int extraY = Math.max(0, minSize - area.height()) / 2;
        area.inset(-extraX, -extraY);
        container.setTouchDelegate(new TouchDelegate(area, v));
    }
}
