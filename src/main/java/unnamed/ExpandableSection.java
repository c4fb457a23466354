/*
 * Shows or hides a body view, optionally animating the change through a delayed transition on its
 * container. It tells the listener after each real change of state.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.TransitionManager;

/** A body inside container that shows or hides with an animation; listener hears each change. */
public final class ExpandableSection {
    public final Context context;
    public final ViewGroup container;
    public final View body;
    public final SectionListener listener;

    public ExpandableSection(Context context, ViewGroup container, View body, boolean collapsed,
            SectionListener listener) {
        this.context = context;
        this.container = container;
        this.body = body;
        this.listener = listener;
        // The starting state is applied directly, with no animation and no listener call.
        body.setVisibility(collapsed ? View.GONE : View.VISIBLE);
    }

    public boolean isExpanded() {
        // INVISIBLE counts as collapsed here, and only VISIBLE is expanded.
        return body.getVisibility() == View.VISIBLE;
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // A request for the state already shown does nothing, so the listener hears only actual
        // changes.
        if (expanded != isExpanded()) {
            if (animate) {
                // This must come before the visibility change so the transition can capture the
                // layout as it was.
                TransitionManager.beginDelayedTransition(container);
            }
            body.setVisibility(expanded ? View.VISIBLE : View.GONE);
            listener.onChanged(this, expanded);
        }
    }
}
