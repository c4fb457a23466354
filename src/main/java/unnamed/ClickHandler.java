/*
 * Handles clicks on the welcome screen by a fixed kind code. A click either toggles the panels,
 * finishes the activity with a result code, or opens a confirmation dialog that the activity holds
 * until it is dismissed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.github.talnovo.clipsync.R;
import io.github.talnovo.clipsync.WelcomeActivity;

/**
 * The welcome screen's buttons: 0 on to the second panel, 1 open settings, 2 next (asks first,
 * since no key is set yet), 3 back to the first panel.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    /**
     * Must be set before the first click, because onClick uses it without a null check.
     */
    public WelcomeActivity activity;

    public ClickHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity a = activity;
        // Kind 0 and any kind other than 1 or 2 toggle the panels, and only kind 0 passes true.
        switch (kind) {
            case 0:
                a.togglePanels(true);
                break;
            case 1:
                a.setResult(Activity.RESULT_OK);
                a.finish();
                break;
            case 2:
                DialogState state = new DialogState();
                state.activity = a;
                state.dialog = new MaterialAlertDialogBuilder(a)
                        .setMessage(R.string.welcome_no_key)
                        .setPositiveButton(R.string.welcome_continue, (d, which) -> {
                            // RESULT_FIRST_USER differs from kind 1's RESULT_OK, so the two ways
                            // out give distinct codes.
                            a.setResult(Activity.RESULT_FIRST_USER);
                            a.finish();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                // On any dismissal, DialogState.release clears a.dialogState again if it still
                // points at this state.
                state.dialog.setOnDismissListener(state);
                a.dialogState = state;
                state.dialog.show();
                break;
            default:
                a.togglePanels(false);
                break;
        }
    }
}
