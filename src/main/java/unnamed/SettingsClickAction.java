/*
 * One listener class for two buttons, chosen by kind: kind 0 opens or closes the advanced section,
 * and any other kind puts a newly generated key into the key field. When the key field already
 * holds text, a confirm dialog comes first and the key is only replaced if the user picks replace.
 */
package unnamed;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;


import io.github.talnovo.clipsync.MainActivity;
import io.github.talnovo.clipsync.R;

/** 0: the advanced section's header, 1: generate a key (asking first when one is entered). */
public final class SettingsClickAction implements View.OnClickListener {
    public final int kind;
    public SettingsPanel panel;

    public SettingsClickAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            panel.advancedSection.setExpanded(!panel.advancedSection.isExpanded(), true);
        } else if (panel.keyInput.length() == 0) {
            generate(panel);
        } else {
            MainActivity a = panel.activity;
            // The holder is both the dialog's dismiss listener and the activity's pendingDialog,
            // giving the activity a handle on the open dialog.
            DialogHolder holder = new DialogHolder();
            holder.activity = a;
            // Cancel has no listener, so it only closes the dialog and the entered key stays.
            holder.dialog = new MaterialAlertDialogBuilder(a)
                    .setMessage(R.string.replace_key)
                    .setPositiveButton(R.string.replace, (d, which) -> generate(panel))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            holder.dialog.setOnDismissListener(holder);
            a.pendingDialog = holder;
            holder.dialog.show();
        }
    }

    /** Puts a new random key (64 lower-case hex digits) into the key field. */
    public static void generate(SettingsPanel panel) {
        // Setting the text fires the field's text watchers like any other edit.
        panel.keyInput.setText(KeyFormat.generate());
    }
}
