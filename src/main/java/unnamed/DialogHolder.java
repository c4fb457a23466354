package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import io.github.talnovo.clipsync.MainActivity;

/** The main screen's pending dialog; release drops the activity's reference once it is gone. */
public final class DialogHolder implements DialogInterface.OnDismissListener {
    public MainActivity activity;
    public AlertDialog dialog;

    public void release() {
        if (activity.pendingDialog == this) {
            activity.pendingDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        release();
    }
}
