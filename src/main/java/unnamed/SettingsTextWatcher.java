/*
 * Text watcher that reruns the panel's state check after each edit of a field; the before and
 * during callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/** Rechecks the settings after each edit of a field. */
public final class SettingsTextWatcher implements TextWatcher {
    public final int kind;
    public SettingsPanel panel;

    public SettingsTextWatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once per edit, after the field already holds the new text, so the check sees the
        // current value.
        panel.updateState();
    }
}
