/*
 * Reacts to a section opening or closing, but only for the advanced section, whose arrow turns to
 * 180° when open and back to 0° when closed.
 */
package unnamed;

import io.github.talnovo.clipsync.R;

/** Turns the advanced section's arrow and announces its new state. */
public final class SectionListener {
    public SettingsPanel panel;

    public void onChanged(ExpandableSection section, boolean expanded) {
        if (section == panel.advancedSection) {
            panel.advancedArrow.animate().rotation(expanded ? 180f : 0f);
            int state = expanded ? R.string.expanded : R.string.collapsed;
            // Accessibility services read the header's state description to announce the change.
            panel.advancedHeader.setStateDescription(panel.context.getString(state));
        }
    }
}
