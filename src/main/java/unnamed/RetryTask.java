package unnamed;

import org.json.JSONObject;

/**
 * Kind 0 runs when a download ends without all its chunks: it is flushed and queued for a retry
 * unless it failed within the hour. Kind 1 is that retry, 2 s later: the file is asked for again
 * from the peer that offered it, at most 3 times per offer.
 */
public final class RetryTask implements Runnable {
    public final byte kind;
    public TransferManager manager;
    public Stream stream;

    public RetryTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            stream.flush();
            if (!manager.isRecentlyFailed(stream.hash)) {
                manager.scheduleRetry(stream);
            }
            return;
        }
        manager.scheduledHashes.remove(stream.hash);
        ClipSyncSession from = (ClipSyncSession) manager.requesters.get(stream.hash);
        int tried;
        synchronized (stream) {
            if (stream.withdrawn || from == null || !from.attached) {
                return;
            }
            tried = stream.attempts + 1;
        }
        if (tried > 3) {
            Log2.log("I", "giving up on " + stream.name + " after " + (tried - 1) + " retries", null);
            manager.recordAttempt(stream.hash);
            return;
        }
        try {
            manager.sendRangeRequest(from, stream.hash, stream.name, new JSONObject().put("mime", stream.mime),
                    stream.size, stream.timestamp);
        } catch (Exception e) {
            Log2.log("I", "retry of " + stream.name + " failed: " + e, null);
        }
        synchronized (stream) {
            stream.attempts = tried;
        }
    }
}
