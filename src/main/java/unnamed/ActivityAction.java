package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import io.github.talnovo.clipsync.MainActivity;
import io.github.talnovo.clipsync.R;
import io.github.talnovo.clipsync.SyncService;

/**
 * The main screen's actions, by kind: 0 status file changed (any thread), 1 and 2 status details,
 * 3 log card, 4 refresh, 5 start or apply, 6 stop, 7 clear the log, 8 share the log, 9 battery
 * exemption.
 */
public final class ActivityAction implements Runnable, View.OnClickListener {
    public final int kind;
    public MainActivity activity;

    public ActivityAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        run();
    }

    @Override
    public void run() {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                // Coalesces a burst of file events into one refresh on the main thread.
                a.mainHandler.removeCallbacks(a.refreshRunnable);
                a.mainHandler.post(a.refreshRunnable);
                break;
            case 1:
            case 2:
                a.statusPresenter.update(a.statusPresenter.status, false);
                break;
            case 3:
                a.bottomNav.setSelectedItemId(R.id.nav_log);
                break;
            case 4:
                if (a.resumed) {
                    a.updateStatus();
                }
                break;
            case 5:
                startOrApply(a);
                break;
            case 6:
                a.stopPending = true;
                a.lastChangeTime = System.currentTimeMillis();
                // Off until the next start, so opening the app does not start it again.
                a.setBootReceiverEnabled(false);
                a.settingsPanel.bootSwitch.setChecked(false);
                a.stopService(new Intent(a, SyncService.class));
                a.updateFabs();
                a.showSnackbar(R.string.stopping);
                break;
            case 7:
                Log2.clear();
                a.scrollController.reload();
                a.showSnackbar(R.string.log_cleared);
                break;
            case 8:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, a.scrollController.textView.getText().toString());
                a.startActivity(Intent.createChooser(send, null));
                break;
            default:
                try {
                    a.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + a.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    a.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                }
                break;
        }
    }

    /** Saves the settings, then starts the service or has the running one reload them. */
    private static void startOrApply(MainActivity a) {
        try {
            a.settingsPanel.save();
        } catch (Exception e) {
            Log2.log("W", "cannot save the settings: " + e.getMessage(), null);
            a.showSnackbar(R.string.not_saved);
            return;
        }
        // The service turns auto-start off when it finds the config invalid; a start or apply
        // turns it back on.
        a.setBootReceiverEnabled(true);
        a.settingsPanel.bootSwitch.setChecked(true);
        if (a.serviceRunning) {
            a.startService(new Intent(a, SyncService.class).setAction("io.github.talnovo.clipsync.RELOAD"));
            a.showSnackbar(R.string.applied);
        } else {
            a.startPending = true;
            a.lastChangeTime = System.currentTimeMillis();
            a.startForegroundService(new Intent(a, SyncService.class));
            a.showSnackbar(R.string.starting);
        }
        a.updateFabs();
    }
}
