/*
 * Keeps the device clipboard and connected peers in step. Local changes arrive through
 * onClipboardChanged and handleClipData, which pick the first usable file URI or else text, hash
 * it, record it as the current and pending clip, and prompt peers. Remote text goes through
 * handleRemoteClip, which checks its hash, drops repeats and older clips, applies it and forwards
 * it on. Remote files go through applyRemoteFile and takeRemoteFile. The last* fields describe the
 * current clip and are written under lock, while recentHashes and seenMessages are each guarded by
 * their own monitor.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.net.Uri;

import io.github.talnovo.clipsync.SyncService;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClipboardSyncHandler {
    /**
     * Hash of the current clip; a local or remote clip with this hash is dropped as already
     * present.
     */
    public volatile String lastHash;
    /**
     * String form of the current file clip's URI, cleared for remote text; handleClipData stops as
     * soon as a clip item carries this URI.
     */
    public volatile String lastUri;
    /**
     * lastTimestamp and lastSource form the ordering key that handleRemoteClip compares incoming
     * clips against; a value of 0 or less skips that comparison.
     */
    public volatile long lastTimestamp;
    public volatile String lastSource;
    public volatile String lastContentHash;
    public volatile String lastRaw;
    public volatile FileMeta lastItem;
    public Object lock;
    public ClipboardManager clipboard;
    public RecentKeys seenMessages = new RecentKeys();
    /**
     * Description timestamp of the last local clip examined, guarded by lock, used to skip the
     * same clip reported twice.
     */
    public long lastClipTimestamp;
    public SyncService service;
    public PeerMessageHandler callback;
    // The hashes sent since the clip last changed, so they do not come back; emptied by each new clip.
    public Set recentHashes;
    /**
     * Set by handleClipData for each new local clip; hasRecentLocalClip reads pendingClip and
     * pendingTime.
     */
    public volatile Object pendingClip;
    public volatile long pendingTime;
    public volatile String pendingHash;

    public volatile String pendingText;

    public ClipboardSyncHandler(SyncService service, ClipboardManager clipboard, Object lock, PeerMessageHandler callback) {
        this.service = service;
        this.clipboard = clipboard;
        this.lock = lock;
        this.callback = callback;
        this.recentHashes = new HashSet();
    }

    public final boolean applyRemoteFile(final ClipSyncSession source, final Stream meta, final Uri uri, final FileMeta fileMeta) {
        // Returns false, with no log line, when the file is already the current clip or its hash
        // is in recentHashes.
        if (!takeRemoteFile(source, meta.hash, meta.name, meta.timestamp, uri, fileMeta)) {
            return false;
        }
        Log2.log("I", Format.concat("saved remote file locally (", meta.mime, " ", meta.name, " ")
                + meta.size + " bytes) as " + uri, null);
        return true;
    }

    /** A peer's file, received or found in the cache, becomes the current clip as applyRemoteFile says, without its log line. */
    public final boolean takeRemoteFile(final ClipSyncSession source, final String hash, final String name, final long timestamp, final Uri uri, final FileMeta fileMeta) {
        synchronized (this.lock) {
            if (this.isKnownHash(hash) || hash.equals(this.lastHash)) {
                return false;
            }
            this.lastHash = hash;
            this.lastUri = uri.toString();
            // A non-positive timestamp leaves the previous ordering key in place; otherwise the
            // sender's peer id, or an empty string when there is none, becomes the source.
            if (timestamp > 0) {
                this.lastTimestamp = timestamp;
                this.lastSource = source != null && source.link.peerId != null ? source.link.peerId : "";
            }
            this.lastContentHash = hash;
            this.lastRaw = null;
            this.lastItem = fileMeta;
            forgetSentHashes();
        }
        // The clipboard is written after the lock is released; lastUri set above makes
        // handleClipData stop when it sees this URI.
        this.clipboard.setPrimaryClip(ClipData.newUri(this.service.getContentResolver(), name, uri));
        return true;
    }

    public final void handleClipData(final ClipData clip, final String source) {
        // The config must be loaded before any clip is handled; a null cfg goes to
        // Checks.throwUninitialized.
        Config c = this.callback.service.cfg;
        if (c == null) {
            Checks.throwUninitialized("cfg");
            throw null;
        }
        try {
            if (clip.getItemCount() == 0) {
                return;
            }
            ClipDescription description = clip.getDescription();
            long ts = description != null ? description.getTimestamp() : 0;
            synchronized (this.lock) {
                // A zero timestamp, as with a missing description, never counts as a repeat.
                if (ts > 0 && ts == this.lastClipTimestamp) {
                    Log2.log("I", "clip (" + source + "): same clip already handled, skipped", null);
                    return;
                }
                this.lastClipTimestamp = ts;
            }
            Object fileMetaOrString = null;
            int i = 0;
            while (true) {
                if (i >= clip.getItemCount()) {
                    break;
                }
                if (fileMetaOrString != null) {
                    break;
                }
                // First pass: the first item whose URI resolves to file metadata wins, and a URI
                // equal to lastUri ends the whole call.
                Uri it = clip.getItemAt(i).getUri();
                if (it != null) {
                    if (Objects.equals(it.toString(), this.lastUri)) {
                        return;
                    }
                    // Files are accepted up to the larger of the two limits; with a LAN limit of
                    // 50 and an internet limit of 10, up to 50.
                    FileMeta oldFileMeta = FileUtil.fileMetaFor(this.service, it, Math.max(c.lanFileLimit, c.internetFileLimit));
                    if (oldFileMeta != null) {
                        fileMetaOrString = oldFileMeta;
                    }
                }
                i++;
            }
            if (fileMetaOrString == null) {
                // Second pass, run only without a file: the first non-empty text that is not just
                // the item's URI and fits maxTextBytes.
                int j = 0;
                while (j < clip.getItemCount() && fileMetaOrString == null) {
                    ClipData.Item item = clip.getItemAt(j);
                    CharSequence cs = item.getText();
                    if (cs == null) {
                        cs = item.coerceToText(this.service);
                    }
                    if (cs == null || cs.length() == 0) {
                        j++;
                    } else {
                        Uri itemUri = item.getUri();
                        if (itemUri != null && Objects.equals(cs.toString(), itemUri.toString())) {
                            j++;
                        } else {
                            String text = cs.toString();
                            // The limit is checked in UTF-8 bytes, not characters, so 100
                            // three-byte characters count as 300.
                            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                            if (bytes.length > c.maxTextBytes) {
                                Log2.log("I", "text too long, skipped (" + text.length() + " chars)", null);
                                j++;
                            } else {
                                fileMetaOrString = text;
                            }
                        }
                    }
                }
            }
            if (fileMetaOrString == null) {
                Log2.log("I", "clip (" + source + "): nothing usable in it", null);
                return;
            }
            // Text is hashed after CRLF becomes LF, so text with either line ending gets one hash;
            // handleRemoteClip hashes the same way, so the same text coming back matches lastHash.
            String fileHash = fileMetaOrString instanceof FileMeta ? ((FileMeta) fileMetaOrString).hash : CryptoUtils.sha256Hex(((String) fileMetaOrString).replace("\r\n", "\n"));
            synchronized (this.lock) {
                if (fileHash.equals(this.lastHash) || isKnownHash(fileHash)) {
                    return;
                }
                pendingClip = fileMetaOrString;
                pendingHash = fileHash;
                this.pendingTime = System.currentTimeMillis();
                // A local clip takes the current wall-clock time and this node's id as its
                // ordering key, so a remote clip must beat that key to replace it.
                this.lastTimestamp = System.currentTimeMillis();
                this.lastSource = Identity.nodeId;
                this.lastContentHash = fileHash;
                this.lastRaw = fileMetaOrString instanceof String ? (String) fileMetaOrString : null;
                this.lastItem = fileMetaOrString instanceof FileMeta ? (FileMeta) fileMetaOrString : null;
                this.lastHash = fileHash;
                forgetSentHashes();
                // A new local clip goes to every peer, one that was sent it before too.
                for (ClipSyncSession peer : (Collection<ClipSyncSession>) this.callback.service.peers.values()) {
                    peer.lastSentHash = null;
                }
            }
            Log2.log("I", "clip (" + source + "): " + (fileMetaOrString instanceof FileMeta ? ((FileMeta) fileMetaOrString).toString() : "text " + ((String) fileMetaOrString).length() + " chars"), null);
            callback.supersedeTransfers(fileHash);
            SyncService syncService = callback.service;
            syncService.pingPeers();
        } catch (Throwable error) {
            // A failure while reading or recording the clip is logged and swallowed; the config
            // check above sits outside this catch.
            Log2.log("W", "read clipboard failed", error);
        }
    }

    public final void handleRemoteClip(final ClipSyncSession peer, final JSONObject p) {
        Config c = this.callback.service.cfg;
        if (c == null) {
            Checks.throwUninitialized("cfg");
            throw null;
        }
        // Only inline text is handled: data must be present and mime absent or text/plain, and
        // oversize text is dropped without a log line.
        String data = p.opt("data") == null ? null : p.optString("data");
        if (data != null && "text/plain".equals(p.optString("mime", "text/plain"))) {
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > c.maxTextBytes) {
                return;
            }
            String selfHash = CryptoUtils.sha256Hex(data.replace("\r\n", "\n"));
            // The sender's sha256 must equal the hash of the CRLF-normalised text.
            if (!selfHash.equals(p.optString("sha256"))) {
                Log2.log("W", "clip from " + peer.link.peerId + ": hash mismatch, dropping", null);
                return;
            }
            long ts = p.optLong("ts", 0L);
            String from = p.optString("from", "");
            boolean forwarded = p.optBoolean("forwarded", false);
            // This adjusted time is what gets compared and stored. For example, ts 5000 with
            // clockOffset 1200 gives 3800.
            long rxTime = ts - peer.clockOffset;
            // A repeat of the same ts, from and hash is ignored before the lock is taken.
            if (!isDuplicateMessage(ts, from, selfHash)) {
                synchronized (this.lock) {
                    if (isKnownHash(selfHash) || selfHash.equals(this.lastHash)) {
                        return;
                    }
                    if (this.lastTimestamp > 0) {
                        long lastTs = this.lastTimestamp;
                        String lastSrc = this.lastSource;
                        // Only a strictly newer clip replaces the current one, and equal times
                        // fall back to comparing sender ids; with last 3800 from "b", a clip at
                        // 3800 from "a" gives cmp below 0 and is dropped.
                        int cmp = Long.compare(rxTime, lastTs);
                        if (cmp == 0) {
                            String source = lastSrc;
                            if (source == null) {
                                source = "";
                            }
                            cmp = from.compareTo(source);
                        }
                        if (cmp <= 0) {
                            return;
                        }
                    }
                    this.lastHash = selfHash;
                    this.lastUri = null;
                    this.lastTimestamp = rxTime;
                    this.lastSource = from;
                    this.lastContentHash = selfHash;
                    this.lastRaw = data;
                    this.lastItem = null;
                    forgetSentHashes();
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("clipsync", data));
                Log2.log("I", "applied remote clip locally (" + data.length() + " chars" + (forwarded ? ", forwarded" : "") + ")", null);
                // Forwarded clips are applied but not passed on again, so each clip is forwarded
                // by at most one round of receivers.
                if (forwarded) {
                    return;
                }
                JSONArray toArr = p.optJSONArray("to");
                // The skip set holds everyone named in "to", the original sender and this node.
                Set set = new HashSet();
                if (toArr != null) {
                    for (int i = 0; i < toArr.length(); i++) {
                        String member = toArr.optString(i, "");
                        set.add(member);
                    }
                }
                set.add(from);
                set.add(Identity.nodeId);
                // pass the clip on to connected peers that have not received it yet
                for (ClipSyncSession nb : (Collection<ClipSyncSession>) this.callback.service.peers.values()) {
                    String did = nb.link.peerId;
                    // A clip goes only to attached peers that have an id, are not in the skip set
                    // and are not the session it came from.
                    if (nb.attached && did != null && !set.contains(did) && peer != nb) {
                        try {
                            JSONObject out = new JSONObject();
                            out.put("ts", ts);
                            out.put("from", from);
                            JSONArray dst = new JSONArray();
                            for (String member : (Set<String>) set) {
                                dst.put(member);
                            }
                            // Each message lists the skip set plus only its own recipient; with
                            // set {A, self} and peers C and D, C's list holds A, self and C, and
                            // D's holds A, self and D.
                            dst.put(did);
                            out.put("to", dst);
                            out.put("forwarded", true);
                            out.put("mime", "text/plain");
                            out.put("sha256", selfHash);
                            out.put("data", data);
                            LinkSocket linkSocket = nb.link;
                            String body = out.toString();
                            linkSocket.send(6, body.getBytes(StandardCharsets.UTF_8));
                            Log2.log("I", "forwarded clip to " + nb.link.name, null);
                        } catch (Exception e) {
                            Log2.log("I", "forward to " + nb.link.name + " failed: " + e, null);
                        }
                    }
                }
            }
        }
    }

    public final void onClipboardChanged() {
        ClipData clip;
        try {
            clip = this.clipboard.getPrimaryClip();
        } catch (Throwable error) {
            Log2.log("W", "clipboard listener: getPrimaryClip failed", error);
            return;
        }
        // A null clip is logged and ignored.
        if (clip == null) {
            Log2.log("I", "clipboard listener fired but getPrimaryClip() returned null (access denied in background?)", null);
            return;
        }
        handleClipData(clip, "listener");
    }

    public final boolean isDuplicateMessage(long seq, String from, String hash) {
        // The first call with a key records it and returns false; later calls with the same ts,
        // from and hash find the earlier value and return true.
        String key = seq + ":" + from + ":" + hash;
        synchronized (this.seenMessages) {
            if (this.seenMessages.put(key, Boolean.TRUE) != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean isKnownHash(String hash) {
        synchronized (this.recentHashes) {
            if (this.recentHashes.contains(hash)) {
                return true;
            }
        }
        return false;
    }

    public final void forgetSentHashes() {
        synchronized (this.recentHashes) {
            this.recentHashes.clear();
        }
    }

    public final boolean hasRecentLocalClip() {
        // A pending local clip counts as recent for 300000 ms, five minutes; with pendingTime 1000
        // it is recent up to 300999 and not from 301000.
        return this.pendingClip != null && System.currentTimeMillis() - this.pendingTime < 300000;
    }
}
