/*
 * Acts as the accessibility delegate of a view that drives the advanced section. Each time node
 * info is built it reads whether the section is open, describes that state and offers only the
 * action that flips it; performing that action opens or closes the section.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import io.github.talnovo.clipsync.R;

/** Reports the advanced section as expanded or collapsed and offers the action that changes it. */
public final class SettingsAccessibilityDelegate extends View.AccessibilityDelegate {
    public final SettingsPanel panel;
    public final Context context;

    public SettingsAccessibilityDelegate(SettingsPanel panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // The default node info is filled first, and the state and action are added on top.
        super.onInitializeAccessibilityNodeInfo(host, info);
        boolean expanded = panel.advancedSection.isExpanded();
        info.setStateDescription(context.getString(expanded ? R.string.expanded : R.string.collapsed));
        // Only the action that changes the current state is offered: collapse while open, expand
        // while closed.
        info.addAction(expanded ? AccessibilityNodeInfo.AccessibilityAction.ACTION_COLLAPSE
                : AccessibilityNodeInfo.AccessibilityAction.ACTION_EXPAND);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Any other action, such as a click, goes to the default handling.
        if (action == AccessibilityNodeInfo.ACTION_EXPAND || action == AccessibilityNodeInfo.ACTION_COLLAPSE) {
            panel.advancedSection.setExpanded(action == AccessibilityNodeInfo.ACTION_EXPAND, true);
            // Returning true reports the action as handled.
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
