/*
 * Shows a service status as a text dialog and keeps at most one dialog open at a time. update
 * stores the latest status, then either rewrites the open dialog's message or builds and shows a
 * new dialog, and describe turns a status into the lines shown. The dismiss listener clears the
 * dialog field, so the next update that is allowed to open one creates a fresh dialog. context
 * must be set before update or describe runs.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.github.talnovo.clipsync.MainActivity;
import io.github.talnovo.clipsync.R;

/** The status details dialog: the peers, the indirect peers and the waiting targets. */
public final class StatusPresenter {
    public MainActivity activity;
    public Context context;
    /** The open dialog, or null. */
    public AlertDialog dialog;
    /** The status shown last. */
    public SyncStatus status;

    /** Keeps status; shows it in the open dialog, or opens one unless onlyIfShowing. */
    public void update(SyncStatus status, boolean onlyIfShowing) {
        this.status = status;
        AlertDialog open = dialog;
        if (open != null) {
            open.setMessage(describe(status));
        } else if (!onlyIfShowing && status != null) {
            AlertDialog created = new MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.status_title)
                    .setMessage(describe(status))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            created.setOnDismissListener(d -> {
                // Clears the field only if it still holds this dialog, so dismissing an older
                // dialog does not drop the reference to a newer one.
                if (dialog == d) {
                    dialog = null;
                }
            });
            dialog = created;
            created.show();
        }
    }

    public String describe(SyncStatus status) {
        StringBuilder text = new StringBuilder(context.getString(R.string.status_peers));
        // An empty peer list still gets a "none" line under its heading, but the indirect and
        // waiting sections are left out completely when they are empty, as is the relay line when
        // the count is zero.
        if (status.peers.isEmpty()) {
            text.append("\n  ").append(context.getString(R.string.status_none));
        }
        for (PeerInfo peer : status.peers) {
            text.append("\n  ").append(orUnknown(peer.name)).append(" (").append(orUnknown(peer.type)).append("), ")
                    .append(orUnknown(peer.addr)).append(peer.lan ? ", LAN" : "");
        }
        if (!status.indirectPeers.isEmpty()) {
            text.append("\n\n").append(context.getString(R.string.status_indirect));
        }
        for (IndirectPeer peer : status.indirectPeers) {
            text.append("\n  ").append(orUnknown(peer.name)).append(" (").append(orUnknown(peer.type))
                    .append(") via ").append(orUnknown(peer.via));
        }
        if (!status.targets.isEmpty()) {
            text.append("\n\n").append(context.getString(R.string.status_waiting));
        }
        for (Problem target : status.targets) {
            text.append("\n  ").append(orUnknown(target.target)).append(": ").append(orUnknown(target.reason))
                    .append(" (").append(target.why.name().toLowerCase()).append(")");
        }
        if (status.relayCount > 0) {
            text.append("\n\n").append(context.getString(R.string.status_relays, status.relayCount));
        }
        return text.toString();
    }

    /** The status file writes missing values as null; they show as "?". */
    private static String orUnknown(String value) {
        return value == null || value.isEmpty() ? "?" : value;
    }
}
