/*
 * Switch listener whose kind picks how a toggle is handled: 0 rechecks the panel state, 1 turns
 * the boot receiver on or off, and any other value shows the key field plain or masked.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/** 0: the direct switch, 1: the boot switch, 2: show the key plain or masked. */
public final class SettingsSwitchAction implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public SettingsPanel panel;

    public SettingsSwitchAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 0) {
            panel.updateState();
        } else if (kind == 1) {
            panel.activity.setBootReceiverEnabled(checked);
        } else {
            // A null transformation shows the key as typed, and the password method masks it; the
            // selection then puts the cursor after the last character.
            panel.keyInput.setTransformationMethod(checked ? null : PasswordTransformationMethod.getInstance());
            panel.keyInput.setSelection(panel.keyInput.length());
        }
    }
}
