/*
 * Dispatches what a connected peer sends and runs the lifetime of peer sessions and incoming data
 * links, working entirely through the shared SyncService: its clipboard handler, config, transfer
 * manager, peer map and status updates. runSession handshakes a link, registers and runs a
 * session, then removes it from the peer map and tells the service it closed. onMessage switches
 * on the numeric message type, decodes a UTF-8 JSON payload and routes it to clock sync,
 * key-schedule reconciliation, clipboard, file-transfer or relay logic. Reads of the clip, cfg and
 * fileManager components are null-checked and fail through Checks.throwUninitialized.
 */
package unnamed;

import io.github.talnovo.clipsync.SyncService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PeerMessageHandler {
    /**
     * Every method reads its collaborators through this reference at call time, so a component set
     * on the service later is seen by the next call.
     */
    public SyncService service;

    public PeerMessageHandler(SyncService service) {
        this.service = service;
    }

    /**
     * runSession passes this hash, together with lastClipTime, into the link handshake.
     */
    public String lastClipHash() {
        ClipboardSyncHandler manager = service.clip;
        if (manager == null) {
            Checks.throwUninitialized("clip");
            // If throwUninitialized returns normally, throw null still aborts with a
            // NullPointerException instead of dereferencing a null handler.
            throw null;
        }
        return manager.lastHash;
    }

    public long lastClipTime() {
        ClipboardSyncHandler manager = service.clip;
        if (manager == null) {
            Checks.throwUninitialized("clip");
            throw null;
        }
        return manager.lastTimestamp;
    }

    /**
     * Same null guard as the clip accessors, applied to the service configuration.
     */
    public Config config() {
        Config config = service.cfg;
        if (config == null) {
            Checks.throwUninitialized("cfg");
            throw null;
        }
        return config;
    }

    // Drops the pending clip once every open peer reports the same hash
    public void onClipDelivered(ClipSyncSession session, String sha) {
        // The peers scanned below are reached through the clipboard handler's callback service,
        // not through this.service.
        final ClipboardSyncHandler manager = this.service.clip;
        if (manager == null) {
            Checks.throwUninitialized("clip");
            throw null;
        }

        // active records whether any attached peer exists; with no attached peer the pending clip
        // is kept even though everyoneHasIt stays true.
        boolean active = false;
        boolean everyoneHasIt = true;
        for (Object item : manager.callback.service.peers.values()) {
            ClipSyncSession peer = (ClipSyncSession) item;
            // Detached sessions are skipped, so only live peers must have acknowledged the hash,
            // and the first mismatch stops the scan.
            if (peer.attached) {
                active = true;
                if (!sha.equals(peer.lastSentHash)) {
                    everyoneHasIt = false;
                    break;
                }
            }
        }
        if (everyoneHasIt && active) {
            // The pending clip is read, hashed and cleared under the handler's lock, so a clip
            // stored concurrently cannot be dropped by a stale check.
            synchronized (manager.lock) {
                Object pending = manager.pendingClip;
                if (pending != null) {
                    String pendingHash;
                    if (pending instanceof FileMeta) {
                        pendingHash = ((FileMeta) pending).hash;
                    } else {
                        // Text is hashed with CRLF turned into LF, so "a\r\nb" is compared as the
                        // hash of "a\nb" and matches a peer that reports the LF form.
                        pendingHash = CryptoUtils.sha256Hex(((String) pending).replace("\r\n", "\n"));
                    }
                    // Only a pending clip whose hash equals the delivered one is cleared; a newer
                    // clip stored in the meantime survives.
                    if (sha.equals(pendingHash)) {
                        manager.pendingClip = null;
                    }
                }
            }
        }
    }

    // Runs a link as a peer session and cleans up when it ends
    public void runSession(LinkSocket conn, LinkInfo hello) throws IOException {
        SyncService svc = service;
        ConcurrentHashMap<String, ClipSyncSession> peers = svc.peers;
        PeerMessageHandler handler = svc.linkCallback;
        String remoteName = conn.name;
        try {
            // A failed handshake closes the connection before the exception is rethrown, since no
            // session exists yet to own it.
            conn.handshake(svc, handler.lastClipTime(), handler.lastClipHash());
        } catch (Exception e) {
            conn.close();
            throw e;
        }
        final ClipSyncSession session = new ClipSyncSession(handler, remoteName, conn, hello);
        try {
            // the session only runs when registerPeer returns null
            if (svc.registerPeer(session) == null) {
                session.runSession();
            }
        } catch (Throwable t) {
            // Any failure, including Errors, gets the same cleanup as a normal end before being
            // rethrown.
            session.close();
            String pid = session.link.peerId;
            if (pid != null) {
                // The two-argument remove only unmaps the peer if it still points at this session,
                // so a newer session for the same peer id stays registered.
                peers.remove(pid, session);
            }
            svc.onLinkClosed(session);
            // Status is refreshed after onLinkClosed so it reflects the peer map without this
            // session.
            svc.updateStatus();
            throw t;
        }
        session.close();
        String pid = conn.peerId;
        if (pid != null) {
            peers.remove(pid, session);
        }
        svc.onLinkClosed(session);
        svc.updateStatus();
    }

    // Reads a file stream from the link and hands the result to the file manager
    public void receiveFileStream(LinkSocket conn, LinkInfo offer) throws IOException {
        final TransferManager files = service.fileManager;
        if (files == null) {
            Checks.throwUninitialized("files");
            throw null;
        }
        String sha = offer.sha256;
        // The one-element arrays act as out-parameters that the RelayPullHandler fills while
        // serveDataLink runs.
        Stream[] result = new Stream[1];
        final boolean[] delegated = {false};

        try {
            RelayPullHandler handler = new RelayPullHandler(0);
            handler.result = result;
            handler.files = files;
            handler.sha = sha;
            handler.delegated = delegated;
            Transfers.serveDataLink(conn, handler);
        } finally {
            Stream stream = result[0];
            if (stream != null) {
                files.scheduleReceive(sha, stream);
            } else if (!delegated[0]) {
                files.onConnectionClosed(sha, conn);
            }
        }
    }

    // Incoming wire messages
    public void onMessage(ClipSyncSession session, Message message) throws IOException, JSONException {
        SyncService svc = this.service;
        LinkSocket link = session.link;
        // retry only matters for message type 19; break and return both end the method, because
        // nothing follows the switch.
        boolean retry = true;
        switch (message.type) {
            case 2: {
                // peer is leaving
                String reason = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8))
                        .optString("reason", "");
                Log2.log("I", link.name + " said goodbye: " + (reason.length() == 0 ? "no reason given" : reason),
                        null);
                // Only a RUNNING session moves to PEER_BYE, so a state already set by another path
                // is not overwritten.
                if (session.state == LinkRunState.RUNNING) {
                    session.state = LinkRunState.PEER_BYE;
                }
                // A peer that leaves with reason idle has its id added to pendingPeers; any other
                // reason only closes the session.
                if ("idle".equals(reason)) {
                    String remotePeerId = link.peerId;
                    if (remotePeerId != null) {
                        svc.pendingPeers.add(remotePeerId);
                    }
                }
                session.close();
                return;
            }
            case 3: {
                // clock probe: answer with our receive and send times
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                long received = System.currentTimeMillis();
                JSONObject reply = new JSONObject();
                // t1 is echoed from the request, t2 is when it arrived and t3 is when the reply
                // leaves; a missing t1 is sent back as 0.
                reply.put("t1", object.optLong("t1", 0L));
                reply.put("t2", received);
                reply.put("t3", System.currentTimeMillis());
                link.send(4, reply);
                return;
            }
            case 4: {
                // clock probe answer: estimate the peer's clock offset
                long now = System.currentTimeMillis();
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                long t1 = object.optLong("t1", 0L);
                long t2 = object.optLong("t2", 0L);
                long t3 = object.optLong("t3", 0L);
                // A zero or missing timestamp skips the update and keeps the previous offset.
                if (t1 > 0L && t2 > 0L && t3 > 0L) {
                    // Offset is ((t2 - t1) + (t3 - now)) / 2. For t1=1000, t2=1600, t3=1610 and
                    // now=1020, the result is (600 + 590) / 2 = 595, so the peer's clock runs
                    // about 595 ms ahead.
                    session.clockOffset = (t3 - now + (t2 - t1)) / 2L;
                }
                break;
            }
            case 5: {
                // key schedule exchange
                boolean trusted = false;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                // Both keys are trimmed and lower-cased before comparison, so case and whitespace
                // differences in the peer's text do not count.
                String psk = object.optString("psk", "").trim().toLowerCase(Locale.getDefault());
                String next = object.optString("next", "").trim().toLowerCase(Locale.getDefault());
                // A message without a psk carries nothing to reconcile and is ignored silently.
                if (psk.length() == 0) {
                    break;
                }
                if (KeyFormat.problem(psk) != null) {
                    Log2.log("W", "keys: " + link.name + " sent a malformed psk, ignored", null);
                    return;
                }
                // The successor is validated only when normalize leaves something; a malformed one
                // rejects the whole message, including its psk.
                if ((KeyFormat.normalize(next).length() == 0 ? null : KeyFormat.problem(next)) != null) {
                    Log2.log("W", "keys: " + link.name + " sent a malformed successor, ignored", null);
                    return;
                }
                Config config = svc.cfg;
                if (config == null) {
                    Checks.throwUninitialized("cfg");
                    throw null;
                }
                KeySchedule schedule = config.keySchedule;
                // The link counts as trusted only if its key proof matches our current key or our
                // non-empty pending successor.
                if (KeyProof.matches(schedule.current, link.keyProof)
                        || (schedule.next.length() != 0 && KeyProof.matches(schedule.next, link.keyProof))) {
                    trusted = true;
                }
                // An untrusted peer naming an adoptable key only gets this warning; the adoption
                // branch below also requires trusted.
                if (!trusted && schedule.canAdopt(psk)) {
                    Log2.log("W",
                            Format.concat("keys: ", link.name, " authenticated with a retired key and asked us onto ",
                                    Identity.fingerprint(psk), "; not adopting it"), null);
                }
                long now = System.currentTimeMillis();
                String pendingNext = schedule.next;
                KeySchedule updated;
                // This branch handles a psk that is not our pending successor: it is adopted as
                // current only when trusted, adoptable and different from our current key.
                if (pendingNext.length() == 0 || !psk.equals(pendingNext)) {
                    if (trusted && schedule.canAdopt(psk) && !psk.equals(schedule.current)) {
                        String current = schedule.current;
                        ArrayList<String> previous = new ArrayList<>();
                        // The old current key goes first in the previous list, followed by older
                        // keys minus the newly adopted one, so no key appears as both current and
                        // previous.
                        if (current.length() != 0) {
                            previous.add(current);
                        }
                        for (String old : (List<String>) schedule.previous) {
                            if (!Objects.equals(old, psk)) {
                                previous.add(old);
                            }
                        }
                        // The list is capped at three by dropping the oldest. With current A,
                        // previous [B, C, D] and psk E, it becomes [A, B, C].
                        while (previous.size() > 3) {
                            previous.remove(previous.size() - 1);
                        }
                        // The adopted key starts now with no successor, and its successor time and
                        // confirmation time are reset to 0.
                        updated = new KeySchedule(psk, "", previous, now, 0L, 0L);
                    } else {
                        updated = schedule;
                    }
                } else {
                    // The peer already uses our pending successor, so the successor is marked
                    // confirmed now unless it was already confirmed after the current key began.
                    if (schedule.nextConfirmedAt > schedule.currentSince) {
                        updated = schedule;
                    } else {
                        updated = new KeySchedule(schedule.current, schedule.next, schedule.previous,
                                schedule.currentSince, schedule.nextSince, now);
                    }
                    // A confirmed successor whose phase reads DUE is rotated in at once.
                    if (updated.phase(now) == KeyPhase.DUE) {
                        updated = updated.rotate(now);
                    }
                }
                String agreedNext = updated.next;
                // The peer's proposed successor is only considered when its psk is now our current
                // key, so both sides describe the same key.
                if (psk.equals(updated.current) && next.length() != 0) {
                    if (agreedNext.length() == 0) {
                        updated = updated.withNext(next);
                    } else if (!agreedNext.equals(next)) {
                        // both sides settle on the larger successor
                        String larger;
                        if (agreedNext.length() == 0 || next.length() != 0 && agreedNext.compareTo(next) < 0) {
                            larger = next;
                        } else {
                            larger = agreedNext;
                        }
                        if (!larger.equals(agreedNext)) {
                            updated = updated.withNext(larger);
                        }
                    }
                    // Matching successors on both sides count as a confirmation, stamped now
                    // unless already confirmed since currentSince.
                    if (updated.next.equals(next) && updated.nextConfirmedAt <= updated.currentSince) {
                        updated = new KeySchedule(updated.current, updated.next, updated.previous,
                                updated.currentSince, updated.nextSince, now);
                    }
                }
                // When every field is unchanged, nothing is saved or broadcast. A confirmation
                // time that goes from 0 to set counts as a change, but re-stamping an existing
                // confirmation does not.
                if (updated.current.equals(schedule.current) && updated.next.equals(schedule.next)
                        && updated.nextSince == schedule.nextSince && updated.currentSince == schedule.currentSince
                        && updated.previous.equals(schedule.previous)
                        && (schedule.nextConfirmedAt != 0L || updated.nextConfirmedAt == 0L)) {
                    break;
                }
                Log2.log("I",
                        Format.concat("key schedule reconciled with ", link.name, ": psk=",
                                Identity.fingerprint(updated.current),
                                updated.next.length() != 0 ? " next=".concat(Identity.fingerprint(updated.next)) : ""),
                        null);
                // The schedule is saved before being broadcast, so the state sent to peers has
                // already been stored.
                svc.saveKeySchedule(updated);
                svc.broadcastKeySchedule();
                return;
            }
            case 6: {
                // clipboard content
                ClipboardSyncHandler manager = svc.clip;
                if (manager == null) {
                    Checks.throwUninitialized("clip");
                    throw null;
                }
                // The session is passed along so the clipboard handler knows which peer the clip
                // came from.
                manager.handleRemoteClip(session,
                        new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8)));
                return;
            }
            case 7: {
                // file offer
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                files.handleOffer(session, new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8)));
                return;
            }
            case 8: {
                // peer wants a file, optionally only some chunk ranges
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                AtomicReference uploadSlot = files.uploadSlot;
                String sha = object.optString("sha256");
                // On split-channel links, want requests are dropped until the peer's data
                // connections are up.
                if (link.splitChannels && link.awaitingDataLinks) {
                    Log2.log("I",
                            Format.concat("want: ", sha != null ? Format.truncate(12, 0, sha) : "?", ", waiting for ",
                                    link.name, "'s data connections"), null);
                    return;
                }
                Session current = (Session) uploadSlot.get();
                // A repeat request for a hash already uploading and not done is ignored rather
                // than restarting the upload.
                if (current != null && current.upload && current.hash.equals(sha) && !current.done.get()) {
                    Log2.log("I", "want: " + (sha != null ? Format.truncate(12, 0, sha) : "?")
                            + " already uploading, ignored", null);
                    return;
                }
                FileMeta file = files.findLocalFile(sha);
                if (file == null) {
                    Log2.log("W", "want: " + Format.truncate(12, 0, sha) + " not available any more", null);
                    // A missing file is answered with a type 14 abort carrying the reason, so the
                    // peer stops waiting.
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "not available any more");
                    link.send(14, reply);
                    return;
                }
                // Only one upload slot exists, so any unfinished upload of another file is
                // cancelled before the new one starts.
                if (current != null && !current.done.get()) {
                    current.cancel();
                }
                SyncService owner = files.service;
                Config config = files.getConfig();
                ConnectionHolder ref = new ConnectionHolder();
                ref.link = link;
                JSONArray ranges = object.optJSONArray("ranges");
                // 512 KiB chunks
                int chunks = (int) Math.max(1L, (file.size + Stream.CHUNK - 1) / Stream.CHUNK);
                ArrayList<int[]> list = new ArrayList<>();
                if (ranges == null) {
                    list.add(new int[]{0, chunks});
                } else {
                    int length = ranges.length();
                    for (int k = 0; k < length; k++) {
                        JSONArray range = ranges.optJSONArray(k);
                        if (range != null && range.length() == 2) {
                            list.add(new int[]{Math.max(0, range.optInt(0)), Math.min(chunks, range.optInt(1))});
                        }
                    }
                }
                UploadDone onDone = new UploadDone();
                onDone.files = files;
                onDone.file = file;
                Session upload = new Session(owner, config, ref, file.hash, true, file, null, list, onDone);
                // getAndSet cancels whatever occupied the slot at the moment of the swap, which
                // can differ from the session read earlier if another request raced in.
                Session previous = (Session) uploadSlot.getAndSet(upload);
                if (previous != null && previous != upload) {
                    previous.cancel();
                }
                upload.start();
                return;
            }
            case 9: {
                // peer already has the file
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                String sha = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8))
                        .optString("sha256");
                FileMeta removed;
                // recentFiles is guarded by its own monitor here and in every other access in this
                // handler.
                synchronized (files.recentFiles) {
                    removed = (FileMeta) files.recentFiles.remove(sha);
                }
                Log2.log("I",
                        "peer already has " + (removed != null ? removed.name : sha == null ? "?" : Format.truncate(12, 0, sha))
                        + ", nothing transferred", null);
                return;
            }
            case 10: {
                // peer skipped the file
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                FileMeta removed;
                synchronized (files.recentFiles) {
                    removed = (FileMeta) files.recentFiles.remove(sha);
                }
                Log2.log("I",
                        "peer skipped " + (removed != null ? removed.name : sha == null ? "?" : Format.truncate(12, 0, sha))
                        + ": " + object.optString("reason"), null);
                return;
            }
            case 14: {
                // peer aborted a transfer
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                // An aborted transfer is also dropped from recentFiles, and recordAttempt notes
                // the hash with the transfer manager.
                synchronized (files.recentFiles) {
                    files.recentFiles.remove(sha);
                }
                files.recordAttempt(sha);
                Session[] sessions = {(Session) files.uploadSlot.get(), (Session) files.downloadSlot.get()};
                // Both the upload and download slots are checked, so a single abort cancels either
                // direction for that hash.
                for (int k = 0; k < 2; k++) {
                    Session transfer = sessions[k];
                    if (transfer != null && transfer.hash.equals(sha)) {
                        transfer.cancel();
                        boolean upload = transfer.upload;
                        String direction = upload ? "upload" : "download";
                        String name;
                        if (upload) {
                            FileMeta file = transfer.file;
                            if (file != null) {
                                name = file.name;
                            } else {
                                name = null;
                            }
                        } else {
                            Stream download = transfer.stream;
                            if (download != null) {
                                name = download.name;
                            } else {
                                name = null;
                            }
                        }
                        String reason = object.optString("reason");
                        // name stays null when the session holds no file or stream, and it is
                        // passed to the log as is.
                        Log2.log("I",
                                Format.concat("peer aborted ", direction, " of ", name, ": ") + reason,
                                null);
                    }
                }
                break;
            }
            case 17: {
                // a peer asks us to relay a file
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                TransferRegistry relay = files.relay;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                TransferManager owner = (TransferManager) relay.files;
                Config config = owner.getConfig();
                String sha = object.optString("sha256");
                // Refusals are checked in order: opt-out, low battery, size, then an existing
                // relay for the hash. Only the last replies busy, which is what lets the requester
                // retry.
                if (config.relayOptOut) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "refused");
                    link.send(19, reply);
                    Log2.log("I", Format.concat("relay: declined ", Format.truncate(12, 0, sha), " from ", link.peerId,
                            " (opted out)"), null);
                    return;
                }
                if ("low".equals(Labels.batteryLevel((SyncService) relay.service))) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "refused");
                    link.send(19, reply);
                    Log2.log("I", Format.concat("relay: declined ", Format.truncate(12, 0, sha), " from ", link.peerId,
                            " (low battery)"), null);
                    return;
                }
                // A missing size defaults to -1, which always passes the limit check.
                long size = object.optLong("size", -1L);
                // The limit is the larger of the LAN and internet caps, so a file within either
                // cap is accepted.
                if (size > Math.max(config.lanFileLimit, config.internetFileLimit)) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "refused");
                    link.send(19, reply);
                    Log2.log("I",
                            Format.concat("relay: declined ", Format.truncate(12, 0, sha), " from ", link.peerId, " (")
                                    + size + " bytes is over this device's limit)", null);
                    return;
                }
                if (((ConcurrentHashMap) relay.transfers).containsKey(sha)) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "busy");
                    link.send(19, reply);
                    Log2.log("I", Format.concat("relay: declined ", Format.truncate(12, 0, sha), " from ", link.peerId,
                            " (busy, also waiting)"), null);
                    return;
                }
                JSONObject accept = new JSONObject().put("sha256", sha);
                link.send(18, accept);
                ((Set) ((ConcurrentHashMap) relay.routes).computeIfAbsent(sha, new SetFactory((byte) 2))).add(session);
                Log2.log("I", "relay: accepted " + Format.truncate(12, 0, sha) + " for " + Identity.shortId(link.peerId),
                        null);
                // A file already in the cache is delivered to the waiters at once, and a completed
                // pending receive is finished now. Otherwise delivery waits for the download.
                if (owner.cache.find(sha) != null) {
                    relay.deliver(sha);
                    return;
                }
                Stream download = (Stream) owner.pendingReceives.get(sha);
                if (download != null && download.isComplete()) {
                    owner.completeReceive(null, download);
                    return;
                }
                break;
            }
            case 18: {
                // a peer accepted our relay request
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                TransferRegistry relay = files.relay;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                // An acceptance for a hash we are not relaying is ignored without logging.
                if (!((ConcurrentHashMap) relay.transfers).containsKey(sha)) {
                    break;
                }
                Log2.log("I", "relay: " + Identity.shortId(link.peerId) + " accepted relay for "
                        + Format.truncate(12, 0, sha), null);
                return;
            }
            case 19: {
                // a peer declined our relay request; a busy peer is asked once more after a short random delay
                TransferManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                TransferRegistry relay = files.relay;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                String reason = object.optString("reason", "");
                RelayRequest request = (RelayRequest) ((ConcurrentHashMap) relay.transfers).get(sha);
                // A decline for an unknown or already finished request is ignored.
                if (request == null) {
                    break;
                }
                Log2.log("I",
                        Format.concat("relay: ", Identity.shortId(link.peerId), " declined ",
                                Format.truncate(12, 0, sha), ": ") + reason, null);
                // Retry state changes under the request's lock. dispatch and scheduling happen
                // after it is released.
                synchronized (request) {
                    // Only the first busy reply for a request earns a delayed retry. After that,
                    // or on any other reason, the peer is marked tried and the request is
                    // dispatched again.
                    if ("busy".equals(reason) && !request.busyRetried) {
                        request.busyRetried = true;
                    } else {
                        request.tried.add(link.peerId);
                        request.attempts++;
                        retry = false;
                    }
                }
                if (!retry) {
                    relay.dispatch(request);
                    return;
                }
                // Math.random lies in [0, 1), so the delay runs from 500 ms up to just under 1500
                // ms, spreading out retries from several requesters.
                long delay = 500L + (long) (Math.random() * 1000.0);
                ScheduledExecutorService scheduler = (ScheduledExecutorService) relay.scheduler;
                RelayRetry task = new RelayRetry();
                task.request = request;
                task.relay = relay;
                task.sha = sha;
                task.session = session;
                scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
                return;
            }
            case 20: {
                // the peer's list of its own peers
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String remotePeerId = link.peerId;
                // A roster from a link with no peer id cannot be keyed, so it is ignored.
                if (remotePeerId == null) {
                    break;
                }
                JSONArray roster = object.optJSONArray("peers");
                if (roster == null) {
                    roster = new JSONArray();
                }
                // Each roster replaces the previous one from that peer, and a missing array is
                // stored as empty.
                svc.advertisedPeers.put(remotePeerId, roster);
                StringBuilder builder = new StringBuilder();
                int length = roster.length();
                for (int k = 0; k < length; k++) {
                    if (k > 0) {
                        builder.append(", ");
                    }
                    JSONObject entry = roster.optJSONObject(k);
                    // Entries that are not objects, or that lack a name, are shown as ? in the
                    // log.
                    builder.append(entry != null ? entry.optString("name", "?") : "?");
                }
                Log2.log("I",
                        "roster from " + link.name + ": " + roster.length() + " peer(s) ["
                        + String.valueOf(roster.length() <= 0 ? "none" : builder) + "]", null);
                svc.updateStatus();
                return;
            }
            default:
                break;
        }
    }

    // A newer clip replaces every transfer except the given one
    public void supersedeTransfers(String sha) {
        final TransferManager files = service.fileManager;
        if (files == null) {
            Checks.throwUninitialized("files");
            throw null;
        }
        // Every transfer except the one for sha is aborted with this reason, and recentFiles is
        // then cleared so stale offers are forgotten.
        files.abortOthers("superseded by a newer clip on the phone", sha);
        synchronized (files.recentFiles) {
            files.recentFiles.clear();
        }
    }

    // True while uploads, downloads, relays or offers are pending
    public boolean isTransferActive() {
        final TransferManager files = service.fileManager;
        if (files == null) {
            Checks.throwUninitialized("files");
            throw null;
        }
        // Slot contents are read before taking the recentFiles lock, so they may change while the
        // check below runs.
        Session up = (Session) files.uploadSlot.get();
        Session down = (Session) files.downloadSlot.get();
        // Any entry in linkedPeers makes the method return true without looking at slots, relays
        // or offers.
        boolean firstPeer = files.linkedPeers.isEmpty();
        boolean active = true;
        if (firstPeer) {
            // Any relay hash that still has waiting sessions counts as active, even when both
            // slots are idle.
            for (Object waiting : ((ConcurrentHashMap) files.relay.routes).values()) {
                if (!((Set) waiting).isEmpty()) {
                    return true;
                }
            }
            synchronized (files.recentFiles) {
                // With no linked peers, the result is false only when recentFiles is empty and
                // each slot is either empty or done.
                if (files.recentFiles.isEmpty() && (up == null || up.done.get()) && (down == null || down.done.get())) {
                    active = false;
                }
                return active;
            }
        }
        return true;
    }
}
