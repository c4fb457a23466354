package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.github.talnovo.clipsync.SyncService;

/** Tracks the screen: links opened with the screen off only serve a short burst. */
public final class ScreenReceiver extends BroadcastReceiver {
    public final SyncService service;

    public ScreenReceiver(SyncService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        service.screenOn = on;
        service.updateStatus();
        if (on) {
            // Dialers waiting out a backoff or an idle close retry at once, and browsing restarts.
            service.redialNow();
            service.pingPeers();
            service.wakeLoops();
        }
    }
}
