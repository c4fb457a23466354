package unnamed;

import android.content.ClipboardManager;

import io.github.talnovo.clipsync.SyncService;

import java.util.concurrent.RejectedExecutionException;

/** Hands each primary-clip change to the clip handler on the service's clip thread. */
public final class ClipListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final SyncService service;

    public ClipListener(SyncService service) {
        this.service = service;
    }

    @Override
    public void onPrimaryClipChanged() {
        try {
            service.clipExecutor.execute(new FetchTask((byte) 0, service.clip));
        } catch (RejectedExecutionException ignored) {
            // the service is stopping
        }
    }
}
