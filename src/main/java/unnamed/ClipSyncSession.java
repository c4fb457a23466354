/*
 * Runs one peer's clipboard sync over a LinkSocket. runSession announces the link and sends the
 * key schedule and roster. It then snapshots the local clip under the clipboard lock and sends it
 * as a catch-up when the peer's reported state lacks it. After that it pushes any pending clip and
 * feeds received messages to the handler. With the screen off it serves a bounded burst and closes
 * as idle; otherwise it reads until isActive turns false.
 */
package unnamed;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

public final class ClipSyncSession implements AutoCloseable {
    public final LinkSocket link;
    public final String label;
    public final LinkInfo status;
    public volatile boolean attached = true;
    public volatile String lastSentHash;
    public volatile LinkRunState state;
    public volatile long clockOffset;

    public ClipSyncSession(PeerMessageHandler messageHandler, String peerName, LinkSocket socket, LinkInfo status) {
        super();
        this.manager = messageHandler;
        this.link = socket;
        this.label = peerName;
        this.attached = true;
        this.status = status;
        this.state = LinkRunState.RUNNING;
    }

    public final boolean isActive() {
        // A session is active only while it is attached and the service is running; close clears
        // the first condition.
        return attached && manager.service.running;
    }

    public final void closeWithReason(String reason) {
        try {
            // Message type 2 carries the reason to the peer before the socket is closed.
            link.send(2, new JSONObject().put("reason", reason));
        } catch (Exception e) {
            // best effort; the link is closed either way
        }
        close();
    }

    /**
     * Synchronized so that two concurrent pushes cannot both pass the hash check and send the same
     * clip twice.
     */
    public final synchronized void pushClipboard() {
        Object pending = manager.service.clip.pendingClip;
        if (pending == null) {
            return;
        }
        String contentHash;
        if (pending instanceof FileMeta) {
            contentHash = ((FileMeta) pending).hash;
        } else {
            // Text is hashed after CRLF is turned into LF, so texts that differ only in line
            // endings share one hash; files use their stored hash.
            contentHash = CryptoUtils.sha256Hex(((String) pending).replace("\r\n", "\n"));
        }
        if (contentHash.equals(lastSentHash)) {
            return;
        }
        manager.service.sendLocal(this, pending);
        // The hash is recorded only after a successful send, so a failed send is retried on the
        // next push.
        lastSentHash = contentHash;
        manager.onClipDelivered(this, contentHash);
    }

    @Override
    public void close() {
        attached = false;
        link.close();
    }

    public final boolean runSession() {
        try {
            // The limits are byte counts shown in whole megabytes by integer division; for
            // example, 52428800 bytes shows as 50 MB.
            String linkDescription = (link.lan
                    ? "LAN link, file limit " + (manager.service.cfg.lanFileLimit / 1048576L) + " MB"
                    : "internet link, file limit " + (manager.service.cfg.internetFileLimit / 1048576L) + " MB");
            Log2.log("I", "connected via " + link.via + " to " + link.remote
                    + " [" + Identity.shortId(link.peerId) + "] (" + linkDescription + ")", null);
            manager.service.sendKeySchedule(link);
            manager.service.sendRoster();
            ClipboardSyncHandler clip = manager.service.clip;
            long statusTime = status.clipTime;
            String statusHash = status.clipHash;
            String text;
            Object content;
            long changedAt;
            String originId;
            String currentHash;
            // All five fields are read under the clipboard lock, so the snapshot describes a
            // single clip change.
            synchronized (clip.lock) {
                text = clip.lastRaw;
                content = clip.lastItem;
                changedAt = clip.lastTimestamp;
                originId = clip.lastSource;
                currentHash = clip.lastContentHash;
            }
            // send the current clip if the peer does not have it yet
            catchUp: {
                if (text == null) {
                    if (content == null) {
                        break catchUp;
                    }
                } else {
                    // When both are set, text takes precedence over the stored item.
                    content = text;
                }
                // Catch-up proceeds when the peer's hash is empty or differs from the local hash.
                if (statusHash.length() == 0 || !statusHash.equals(currentHash)) {
                    Object pending = clip.pendingClip;
                    if (pending != null) {
                        String pendingHash;
                        if (pending instanceof FileMeta) {
                            pendingHash = ((FileMeta) pending).hash;
                        } else {
                            pendingHash = CryptoUtils.sha256Hex(((String) pending).replace("\r\n", "\n"));
                        }
                        // A pending clip with the same hash is delivered by pushClipboard below,
                        // so catch-up leaves it to that path.
                        if (pendingHash.equals(currentHash)) {
                            break catchUp;
                        }
                    }
                    if (text != null && statusTime > 0L && changedAt > 0L) {
                        String remoteId = link.peerId;
                        int compare = Long.compare(changedAt, statusTime);
                        // Newer local text is sent. On equal timestamps, origin ids are compared
                        // as strings with null treated as empty. Local 1000 against peer 2000
                        // gives -1 and skips; equal times with origin "b" and peer "a" give 1 and
                        // send.
                        if ((compare == 0
                                ? (originId == null ? "" : originId).compareTo(remoteId == null ? "" : remoteId)
                                : compare) <= 0) {
                            break catchUp;
                        }
                    }
                    try {
                        clip.callback.service.sendLocal(this, content);
                        Log2.log("I", "catch-up to " + link.name + ": sent what it was missing", null);
                    } catch (Exception e) {
                        Log2.log("I", "catch-up to " + link.name + " failed: " + e, null);
                    }
                }
            }
            manager.service.updateStatus();
            pushClipboard();
            if (!manager.service.screenOn) {
                // With the screen off the session serves about 120 seconds of traffic at most,
                // checked between messages, then closes as idle and returns true.
                long deadline = System.currentTimeMillis() + 120000L;
                try {
                    while (System.currentTimeMillis() < deadline) {
                        // The read timeout is 10 s while a transfer is active and 1 s otherwise,
                        // so an idle peer ends the burst quickly.
                        int timeout = manager.isTransferActive() ? 10000 : 1000;
                        link.socket.setSoTimeout(timeout);
                        manager.onMessage(this, link.receive());
                    }
                } catch (SocketTimeoutException e) {
                    // no traffic within the timeout ends the burst
                } catch (Exception e) {
                    // Errors raised after the session was closed or the service stopped are
                    // dropped and fall through to the idle close.
                    if (isActive()) {
                        Log2.log("W", "burst on " + link.name + " ended in error: " + e, null);
                        throw e;
                    }
                }
                closeWithReason("idle");
                return true;
            }
            // With the screen on, reading continues until the session is detached or the service
            // stops, and then the method returns false.
            while (isActive()) {
                Message line = link.receive();
                manager.onMessage(this, line);
            }
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions from the link without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The handler this session reports to; its service field gives access to the clipboard, the
     * config and the send paths.
     */
    public final PeerMessageHandler manager;
}
