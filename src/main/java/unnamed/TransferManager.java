/*
 * Decides what to do with each file offer from a peer and drives the receive that follows.
 * handleOffer filters out duplicates, re-uses cached copies, enforces size limits and either hands
 * the offer to the relay registry or calls sendRangeRequest. sendRangeRequest opens or resumes a
 * partial Stream kept in pendingReceives and asks for its missing ranges. completeReceive then
 * caches the file and forwards the offer to other peers. The bounded LinkedHashMaps are each
 * guarded by locking on the map itself. failureTimes blocks automatic retries for an hour, and
 * scheduledHashes keeps at most one retry pending per hash.
 */
package unnamed;

import android.net.Uri;

import io.github.talnovo.clipsync.SyncService;

import java.io.IOException;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransferManager {
    public SyncService service;
    public CacheIndex cache;
    public ClipboardSyncHandler offerTracker;
    public PeerMessageHandler owner;
    public TransferRegistry relay;
    /**
     * Maps hash to FileMeta for files offered from here, kept to at most 8 entries by cacheFile.
     * findLocalFile also reads knownFiles while holding this map's lock.
     */
    public LinkedHashMap recentFiles;
    public LinkedHashMap knownFiles;
    /**
     * Maps hash to the last offer JSON seen for it, at most 8 entries. forwardOffer takes an entry
     * out, so each stored offer is forwarded once.
     */
    public LinkedHashMap pendingOffers;
    /**
     * Each slot holds at most one Session. startTransfer swaps a new download in, and abortOthers
     * reads both slots.
     */
    public AtomicReference uploadSlot;
    public AtomicReference downloadSlot;
    /**
     * Maps hash to the Stream being received. Entries are removed only in completeReceive, and
     * sendRangeRequest creates them under this map's lock.
     */
    public ConcurrentHashMap pendingReceives;
    /**
     * Maps hash to the session that was last sent a range request for it.
     */
    public ConcurrentHashMap requesters;
    /**
     * Maps hash to the time of its last failed or aborted attempt, at most 16 entries.
     * isRecentlyFailed treats an entry as live for one hour.
     */
    public LinkedHashMap failureTimes;
    public ConcurrentHashMap linkedPeers;
    /**
     * Holds the hashes with a retry waiting. Adding to it is what stops a second retry from being
     * scheduled.
     */
    public ConcurrentHashMap.KeySetView scheduledHashes;

    public TransferManager(SyncService service, CacheIndex cache, ClipboardSyncHandler offerTracker, PeerMessageHandler owner) {
        this.service = service;
        this.cache = cache;
        this.offerTracker = offerTracker;
        this.owner = owner;
        // The registry gets a back-reference to this manager.
        this.relay = new TransferRegistry(service, this);
        this.recentFiles = new LinkedHashMap();
        this.knownFiles = new LinkedHashMap();
        this.pendingOffers = new LinkedHashMap();
        this.uploadSlot = new AtomicReference();
        this.downloadSlot = new AtomicReference();
        this.pendingReceives = new ConcurrentHashMap();
        this.requesters = new ConcurrentHashMap();
        this.failureTimes = new LinkedHashMap();
        this.linkedPeers = new ConcurrentHashMap();
        this.scheduledHashes = ConcurrentHashMap.newKeySet();
    }

    /**
     * Cancels every active, unfinished session whose hash is not exceptHash, and records a failure
     * time for it so automatic retries skip that hash for an hour. For example, with an upload of
     * A and a download of B running and exceptHash B, only the upload is cancelled. A null
     * exceptHash never equals a hash, so both are cancelled.
     */
    public final void abortOthers(String reason, String exceptHash) {
        // Both slots are read once into a snapshot, so a session swapped in during the loop is not
        // seen.
        Session[] slots = new Session[]{(Session) this.uploadSlot.get(), (Session) this.downloadSlot.get()};
        int length = slots.length;
        for (int i = 0; i < length; i++) {
            Session session = slots[i];
            if (session != null) {
                String hash = session.hash;
                if (!session.done.get() && !hash.equals(exceptHash)) {
                    session.cancel();
                    this.recordAttempt(hash);
                    String direction = session.upload ? "upload" : "download";
                    StringBuilder sb = new StringBuilder("aborting ");
                    sb.append(direction);
                    sb.append(" of ");
                    // The name comes from the FileMeta for uploads and from the Stream for
                    // downloads. It is logged as "null" when that object is missing.
                    String name;
                    if (session.upload) {
                        FileMeta file = session.file;
                        if (file != null) {
                            name = file.name;
                        } else {
                            name = null;
                        }
                    } else {
                        Stream stream = session.stream;
                        if (stream != null) {
                            name = stream.name;
                        } else {
                            name = null;
                        }
                    }
                    sb.append(name);
                    sb.append(": ");
                    sb.append(reason);
                    Log2.log("I", sb.toString(), null);
                    // Message type 14 carries the hash and the reason to the peer. Any error from
                    // sending is ignored, so the abort still stands locally.
                    try {
                        JSONObject message = new JSONObject().put("sha256", hash).put("reason", reason);
                        session.channel.link.send(14, message);
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    /**
     * Reads the configuration from the owning handler's service and throws through
     * Checks.throwUninitialized when it has not been set.
     */
    public final Config getConfig() {
        Config config = this.owner.service.cfg;
        if (config == null) {
            Checks.throwUninitialized("cfg");
            throw null;
        }
        return config;
    }

    /**
     * When linkedPeers holds the hash, the updater runs and a non-null result ends the work here.
     * A null result removes the entry, as computeIfPresent does, and the stream is handled below.
     * An incomplete stream is flushed and retried unless it failed within the last hour, and a
     * complete one is finished at once.
     */
    public final void scheduleReceive(String fromHash, Stream stream) {
        if (this.linkedPeers.computeIfPresent(fromHash, new LinkCountUpdater((byte) 0)) != null) {
        } else if (!stream.isComplete()) {
            stream.flush();
            if (!this.isRecentlyFailed(fromHash)) {
                this.scheduleRetry(stream);
            }
        } else {
            this.completeReceive(null, stream);
        }
    }

    /**
     * Removes the hash from pendingReceives and requesters before anything else, so the active set
     * built for the trim no longer protects it. The steps then run in order: store in the cache,
     * tell the relay, forward the offer, and apply the file to the clipboard. The cache is trimmed
     * only when applyRemoteFile returns true. Any exception is logged as a warning and not
     * rethrown.
     */
    public final void completeReceive(ClipSyncSession fromSession, Stream stream) {
        String dataHash = stream.hash;
        Config config = this.getConfig();
        try {
            this.pendingReceives.remove(dataHash);
            this.requesters.remove(dataHash);
            Uri cachedUri = stream.toUri();
            this.cache.store(dataHash, cachedUri, stream.name, stream.mime, stream.size);
            this.relay.markReceived(dataHash);
            this.forwardOffer(fromSession, dataHash);
            FileMeta localFile = this.findLocalFile(dataHash);
            if (!this.offerTracker.applyRemoteFile(fromSession, stream, cachedUri, localFile)) {
            } else {
                // Files still in transfer are kept out of the cache trim.
                HashSet active = new HashSet(this.pendingReceives.keySet());
                active.addAll(this.linkedPeers.keySet());
                this.cache.trim(config.keepHours, config.cacheLimit, cachedUri, active);
            }
        } catch (Exception e) {
            Log2.log("W", "receive file failed: " + e.getMessage(), null);
        }
    }

    /**
     * Forwarding happens only once per stored offer and only for offers not already marked
     * forwarded, so a forwarded offer goes no further. It also needs a local copy of the file. For
     * example, with to = [A, B], from = C and attached peers B, D and E, only D and E get the
     * offer.
     */
    public final void forwardOffer(ClipSyncSession fromSession, String hash) {
        JSONObject offer;
        synchronized (this.pendingOffers) {
            offer = (JSONObject) this.pendingOffers.remove(hash);
        }
        if (offer == null || offer.optBoolean("forwarded", false)) {
            return;
        }
        FileMeta file = findLocalFile(hash);
        if (file == null) {
            return;
        }
        // Peers that already have the offer, the sender and this device are skipped.
        HashSet skipped = new HashSet();
        JSONArray to = offer.optJSONArray("to");
        if (to != null) {
            int length = to.length();
            for (int i = 0; i < length; i++) {
                skipped.add(to.optString(i, ""));
            }
        }
        skipped.add(offer.optString("from", ""));
        skipped.add(Identity.nodeId);
        for (ClipSyncSession peer : (Collection<ClipSyncSession>) this.owner.service.peers.values()) {
            String peerId = peer.link.peerId;
            if (peer.attached && peerId != null && peer != fromSession && !skipped.contains(peerId)) {
                try {
                    // The file is recorded in recentFiles before each send, so findLocalFile can
                    // serve the peer's later requests.
                    this.cacheFile(hash, file);
                    // The forwarded offer keeps the original seq, or the current time if it had
                    // none, and the original sender id, so receivers can still detect duplicates.
                    peer.link.send(7, buildOffer(file, true, offer.optLong("seq", System.currentTimeMillis()), offer.optString("from", Identity.nodeId)));
                    Log2.log("I", "forwarded " + file.name + " to " + peer.link.name, null);
                } catch (Exception e) {
                    Log2.log("I", "forwarding " + file.name + " to " + peer.link.name + " failed: " + e, null);
                }
            }
        }
    }

    /**
     * The offer carries seq, name, mime, size, sha256, from and forwarded, plus a "to" list.
     */
    public final JSONObject buildOffer(FileMeta fileMeta, boolean forwarded, long seq, String from) throws JSONException {
        JSONObject offer = new JSONObject();
        offer.put("seq", seq);
        offer.put("name", fileMeta.name);
        offer.put("mime", fileMeta.mime);
        offer.put("size", fileMeta.size);
        offer.put("sha256", fileMeta.hash);
        offer.put("from", from);
        offer.put("forwarded", forwarded);
        JSONArray to = new JSONArray();
        SyncService syncService = this.owner.service;
        // The "to" list holds this device and the peers linked here, which get the offer from it.
        // forwardOffer skips these peers, and handleOffer routes with them.
        to.put(Identity.nodeId);
        // Every key of the service's peers map is listed here, whether or not that peer is
        // attached.
        for (String peerId : syncService.peers.keySet()) {
            to.put(peerId);
        }
        offer.put("to", to);
        return offer;
    }

    /**
     * Returns true only when a failure time is stored and is under 3,600,000 ms (one hour) old.
     * For example, a failure at 10:00 checked at 10:59 gives true, and checked at 11:01 gives
     * false. A hash with no entry gives false.
     */
    public final boolean isRecentlyFailed(String hash) {
        boolean failed;
        synchronized (this.failureTimes) {
            Long failMs = (Long) this.failureTimes.get(hash);
            if (failMs != null && System.currentTimeMillis() - failMs < 3600000L) {
                failed = true;
            } else {
                failed = false;
            }
        }
        return failed;
    }

    /**
     * Null or empty hashes are ignored. Otherwise stale entries are dropped using the current
     * time, this hash's time is set, and the eldest entries are evicted until at most 16 remain.
     */
    public final void recordAttempt(String fileHash) {
        long now;
        if (fileHash != null) {
            int length = fileHash.length();
            if (length == 0) {
            } else {
                now = System.currentTimeMillis();
                synchronized (this.failureTimes) {
                    Collection times = this.failureTimes.values();
                    StalePredicate stale = new StalePredicate((byte) 0);
                    stale.now = now;
                    VarHandle.storeStoreFence();
                    times.removeIf(stale);
                    // In an insertion-ordered LinkedHashMap, putting a key that already exists
                    // keeps its old position, so a hash recorded again is still evicted as early
                    // as before.
                    this.failureTimes.put(fileHash, Long.valueOf(now));
                    while (this.failureTimes.size() > 16) {
                        this.failureTimes.remove(this.failureTimes.keySet().iterator().next());
                    }
                }
            }
        }
    }

    /**
     * The flow is: drop duplicate messages, remember the offer for forwarding, answer with type 9
     * when the hash is known or already cached, and reject with type 10 when the size is over the
     * limit. After that the offer is either handed to the relay or a range request is sent
     * directly.
     */
    public final void handleOffer(ClipSyncSession fromSession, JSONObject offer) throws IOException, JSONException {
        boolean duplicateMessage;

        Config config = getConfig();
        LinkSocket linkSocket = fromSession.link;
        // When sha256 is absent, optString gives an empty string, which is then used as the key
        // everywhere below.
        String hash = offer.optString("sha256");
        String name = Transfers.sanitizeName(offer.optString("name", "clip"));
        // A missing size defaults to -1, which fails the range check further down, so such offers
        // are rejected with type 10.
        long size = offer.optLong("size", -1);
        long timestamp = offer.optLong("seq", 0);
        String from = offer.optString("from", "");
        if (!this.offerTracker.isDuplicateMessage(timestamp, from, hash)) {
            if (offer.optBoolean("forwarded", false)) {
                Log2.log("I", "offer: " + name + " (forwarded)", null);
            }
            // The offer is stored before any early return, so even a known or cached file can
            // still be forwarded once it is received.
            synchronized (this.pendingOffers) {
                this.pendingOffers.put(hash, offer);
                while (this.pendingOffers.size() > 8) {
                    this.pendingOffers.remove(this.pendingOffers.keySet().iterator().next());
                }
            }
            ClipboardSyncHandler clip = this.offerTracker;
            synchronized (clip.lock) {
                // The check runs under the clipboard handler's lock, so it sees a consistent
                // known-hash set and last hash.
                duplicateMessage = clip.isKnownHash(hash) || hash.equals(clip.lastHash);
            }
            if (duplicateMessage) {
                JSONObject reply = new JSONObject().put("sha256", hash);
                linkSocket.send(9, reply);
                return;
            }
            Uri cachedUri = this.cache.find(hash);
            // A cached copy is re-used. Message 9 is sent, the copy becomes the current clip as a
            // received file does and goes on the clipboard, and the cache is trimmed.
            if (cachedUri != null) {
                JSONObject reply = new JSONObject().put("sha256", hash);
                linkSocket.send(9, reply);
                this.offerTracker.takeRemoteFile(fromSession, hash, name, timestamp, cachedUri, findLocalFile(hash));
                Log2.log("I", "offer: " + name + " already cached, re-used " + cachedUri, null);
                HashSet active = new HashSet(this.pendingReceives.keySet());
                active.addAll(this.linkedPeers.keySet());
                this.cache.trim(config.keepHours, config.cacheLimit, cachedUri, active);
                return;
            }

            // The limit depends on whether the link is on the LAN. For example, a 5,000,000-byte
            // offer over the internet with a 1,000,000 limit is rejected with the reason "5000000
            // bytes > 1000000 (internet limit)".
            long maxBytes;
            if (linkSocket.lan) {
                maxBytes = config.lanFileLimit;
            } else {
                maxBytes = config.internetFileLimit;
            }
            if (!(size >= 0 && size <= maxBytes)) {
                String reason = size + " bytes > " + maxBytes + " (" + (linkSocket.lan ? "LAN" : "internet") + " limit)";
                JSONObject reply = new JSONObject().put("sha256", hash).put("reason", reason);
                linkSocket.send(10, reply);
                Log2.log("I", "offer: " + name + " skipped, " + reason, null);
                return;
            }
            TransferRegistry registry = this.relay;
            ConcurrentHashMap<String, RelayRequest> map = registry.transfers;
            RelayRequest pending = map.get(hash);
            String peerId = linkSocket.peerId;
            // This applies only when a relay request for this hash is pending and its peer is the
            // one sending this offer.
            if (pending != null && peerId != null && peerId.equals(TransferRegistry.peerOf(pending))) {
                // The relay itself now offers the file, so take it directly.
                map.remove(hash);
                Log2.log("I", "offer: " + name + " from relay " + Identity.shortId(linkSocket.peerId) + ", want directly", null);
            } else {
                // Relaying needs a non-empty "to" list and a known origin. The "to" entries form
                // the reachable set that the registry routes through.
                String origin = offer.optString("from", "");
                JSONArray to = offer.optJSONArray("to");
                if (to != null && to.length() != 0 && origin.length() != 0) {
                    HashSet reachable = new HashSet();
                    final int count = to.length();
                    int i = 0;
                    while (i < count) {
                        reachable.add(to.optString(i));
                        i++;
                    }
                    ArrayList<String> hops = registry.route(origin, linkSocket, reachable);
                    String firstHop;
                    if (hops.isEmpty()) {
                        firstHop = null;
                    } else {
                        firstHop = hops.get(0);
                    }
                    // The offer is relayed only when the first hop is neither this device nor the
                    // origin. Otherwise it falls through to a direct request.
                    if (firstHop != null && !firstHop.equals(Identity.nodeId) && !firstHop.equals(origin)) {
                        ArrayList list = registry.route(origin, linkSocket, reachable);
                        RelayRequest request = new RelayRequest();
                        request.hash = hash;
                        request.offer = offer;
                        request.session = fromSession;
                        request.route = list;
                        request.tried = new HashSet<>();
                        VarHandle.storeStoreFence();
                        // The request is registered under its hash before dispatch. A later direct
                        // offer from the relay peer can then find it and remove it.
                        map.put(hash, request);
                        registry.dispatch(request);
                        return;
                    }
                }
            }
            sendRangeRequest(fromSession, hash, name, offer, size, timestamp);
        } else {
            Log2.log("I", "offer: " + name + " already seen, ignored", null);
        }
    }

    /**
     * Looks in recentFiles, then knownFiles, then the cache. A cached URI is measured with the
     * larger of the two file limits. The result is returned only if its hash matches the one asked
     * for, and otherwise null.
     */
    public final FileMeta findLocalFile(String hash) {
        FileMeta file;
        synchronized (this.recentFiles) {
            file = (FileMeta) this.recentFiles.get(hash);
            if (file == null) {
                file = (FileMeta) this.knownFiles.get(hash);
            }
        }
        if (file == null) {
            Uri uri = this.cache.find(hash);
            if (uri != null) {
                SyncService syncService = this.service;
                Config config = getConfig();
                file = FileUtil.fileMetaFor(syncService, uri, Math.max(config.internetFileLimit, config.lanFileLimit));
            }
        }
        if (file != null && file.hash.equals(hash)) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Keeps at most 8 entries by evicting the eldest inserted key. Re-putting an existing hash
     * does not move it.
     */
    public final void cacheFile(String hash, FileMeta fileMeta) {
        synchronized (this.recentFiles) {
            this.recentFiles.put(hash, fileMeta);
            while (this.recentFiles.size() > 8) {
                this.recentFiles.remove(this.recentFiles.keySet().iterator().next());
            }
        }
    }

    /**
     * Schedules one RetryTask for the stream 2000 ms later on the registry's scheduler. If the
     * hash is already in scheduledHashes, nothing is scheduled.
     */
    public final void scheduleRetry(Stream stream) {
        String hash;
        ConcurrentHashMap.KeySetView scheduled = this.scheduledHashes;
        hash = stream.hash;
        if (!scheduled.add(hash)) {
        } else {
            TransferRegistry registry = this.relay;
            RetryTask retry = new RetryTask((byte) 1);
            retry.manager = this;
            retry.stream = stream;
            VarHandle.storeStoreFence();
            try {
                ((ScheduledExecutorService) registry.scheduler).schedule(retry, 2000L, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException unused) {
                // The hash is released when the executor refuses the task, so a later call can
                // schedule a retry again.
                scheduled.remove(hash);
            }
        }
    }

    /**
     * Builds a download Session for the stream's missing ranges over this session's link. The
     * callback carries the attempt count, and a retry task is attached.
     */
    public final void startTransfer(ClipSyncSession fromSession, Stream stream, int alreadyTried) {
        Config config = this.getConfig();
        final LinkSocket linkSocket = fromSession.link;
        ConnectionHolder channel = new ConnectionHolder();
        channel.link = linkSocket;
        VarHandle.storeStoreFence();
        TransferCallback callback = new TransferCallback();
        callback.manager = this;
        callback.session = fromSession;
        callback.stream = stream;
        callback.attempt = alreadyTried;
        VarHandle.storeStoreFence();
        Session download = new Session(this.service, config, channel, stream.hash, false, null, stream, stream.missingRanges(), callback);
        RetryTask retry = new RetryTask((byte) 0);
        retry.manager = this;
        retry.stream = stream;
        VarHandle.storeStoreFence();
        download.retryTask = retry;
        // The new session is placed in the slot before it starts, and any different session that
        // was there is cancelled, so at most one download runs from the slot.
        Session previous = (Session) this.downloadSlot.getAndSet(download);
        if (previous != null && previous != download) {
            previous.cancel();
        }
        download.start();
    }

    /**
     * Handles a data connection that closed before its first chunk. The stream is flushed and a
     * retry scheduled only if the receive is still pending, not withdrawn, not failed within the
     * hour, not in linkedPeers and not complete.
     */
    public final void onConnectionClosed(String hash, LinkSocket peer) {
        boolean withdrawn;
        final Stream stream = (Stream) this.pendingReceives.get(hash);
        if (stream != null) {
            synchronized (stream) {
                // The withdrawn flag is read under the stream's own lock.
                withdrawn = stream.withdrawn;
            }
            if (!withdrawn && !this.isRecentlyFailed(hash) && !this.linkedPeers.containsKey(hash) && !stream.isComplete()) {
                StringBuilder sb = new StringBuilder();
                sb.append(peer.name);
                sb.append(" opened a data connection for ");
                sb.append(Format.truncate(12, 0, hash));
                sb.append(" and closed it before the first chunk; re-asking");
                Log2.log("I", sb.toString(), null);
                stream.flush();
                this.scheduleRetry(stream);
            }
        }
    }

    /**
     * Any download of a different hash is cancelled, flushed and recorded as failed, so it will
     * not retry on its own for an hour. This hash's failure record is then cleared, since a fresh
     * offer is being acted on.
     */
    public final void sendRangeRequest(ClipSyncSession fromSession, String hash, String name, JSONObject offer, long size, long seq) throws IOException, JSONException {
        LinkSocket linkSocket = fromSession.link;
        Session download = (Session) this.downloadSlot.get();
        if (download != null && !download.hash.equals(hash)) {
            download.cancel();
            Stream downloading = download.stream;
            if (downloading != null) {
                downloading.flush();
            }
            this.recordAttempt(download.hash);
        }
        synchronized (this.failureTimes) {
            this.failureTimes.remove(hash);
        }
        String mime = offer.optString("mime", "application/octet-stream");
        // The lookup is repeated under the map's lock, so two offers for the same hash share one
        // Stream. A partial file is resumed first, and a new one is created only if there is none.
        Stream stream = (Stream) this.pendingReceives.get(hash);
        if (stream == null) {
            synchronized (this.pendingReceives) {
                stream = (Stream) this.pendingReceives.get(hash);
                if (stream == null) {
                    // Resume a partial file if there is one, else create a new one.
                    stream = Stream.openPartial(this.service, hash);
                    boolean opened = true;
                    if (stream == null) {
                        try {
                            stream = Stream.createPartial(this.service, getConfig().filesDir, name, mime, size, hash, seq);
                        } catch (Exception e) {
                            Log2.log("W", "cannot open a file for " + name + " under " + getConfig().filesDir + ": " + e, null);
                            opened = false;
                        }
                    }
                    // Only a Stream that opened is stored. Otherwise stream stays null and the
                    // peer gets type 10.
                    if (opened) {
                        this.pendingReceives.put(hash, stream);
                    }
                }
            }
        }
        if (stream == null) {
            JSONObject reply = new JSONObject().put("sha256", hash).put("reason", "cannot open a file for it");
            linkSocket.send(10, reply);
            return;
        }
        ArrayList gaps = stream.missingRanges();
        // When nothing is missing, the file is finished now and the peer gets type 9 instead of a
        // request.
        if (gaps.isEmpty()) {
            this.completeReceive(fromSession, stream);
            JSONObject reply = new JSONObject().put("sha256", hash);
            linkSocket.send(9, reply);
            return;
        }
        this.requesters.put(hash, fromSession);
        synchronized (stream) {
            // The stream's attempt counter is reset for each new range request.
            stream.attempts = 0;
        }
        JSONObject request = new JSONObject().put("sha256", hash);
        JSONArray ranges = new JSONArray();
        int count = gaps.size();
        int i = 0;
        // Each gap's two ints are sent as one two-element array inside "ranges".
        while (i < count) {
            int[] range = (int[]) gaps.get(i);
            i++;
            ranges.put(new JSONArray().put(range[0]).put(range[1]));
        }
        request.put("ranges", ranges);
        linkSocket.send(8, request);
        int received;
        synchronized (stream) {
            received = stream.received.cardinality();
        }
        String wanted;
        // The log shows "all" when no chunk has arrived yet. Otherwise it shows missing over
        // total, so 4 of 10 received gives "6/10 chunks (resume)".
        if (received == 0) {
            wanted = "all";
        } else {
            int total = stream.chunkCount;
            int receivedNow;
            synchronized (stream) {
                receivedNow = stream.received.cardinality();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(total - receivedNow);
            sb.append("/");
            sb.append(stream.chunkCount);
            sb.append(" chunks (resume)");
            wanted = sb.toString();
        }
        Log2.log("I", "offer: " + name + " (" + size + " bytes), want " + wanted, null);
        // The download starts here unless the link both can pull and is ready to pull.
        if (!linkSocket.canPull || !linkSocket.pullReady) {
            this.startTransfer(fromSession, stream, 0);
        }
    }
}
