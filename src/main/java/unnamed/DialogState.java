package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import io.github.talnovo.clipsync.WelcomeActivity;

/** The welcome screen's open dialog; release drops the activity's reference once it is gone. */
public final class DialogState implements DialogInterface.OnDismissListener {
    public WelcomeActivity activity;
    public AlertDialog dialog;

    public void release() {
        if (activity.dialogState == this) {
            activity.dialogState = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        release();
    }
}
