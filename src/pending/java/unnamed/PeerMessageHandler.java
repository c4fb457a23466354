package unnamed;

import io.github.talnovo.clipsync.SyncService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PeerMessageHandler {
    public SyncService service;

    public String lastClipHash() {
        ClipboardSyncHandler manager = service.clipManager;
        if (manager == null) {
            Checks.throwUninitialized("clip");
            // If throwUninitialized returned, throw null would still end the method with a
            // NullPointerException, so the null manager is never dereferenced.
            throw null;
        }
        return manager.lastHash;
    }

    public long lastClipTime() {
        ClipboardSyncHandler manager = service.clipManager;
        if (manager == null) {
            Checks.throwUninitialized("clip");
            throw null;
        }
        return manager.lastTime;
    }

    public SyncConfig config() {
        SyncConfig config = service.config;
        if (config == null) {
            Checks.throwUninitialized("cfg");
            throw null;
        }
        return config;
    }

    // Drops the pending clip once every open peer reports the same hash
    public void onClipDelivered(ClipSyncSession session, String sha) {
        final ClipboardSyncHandler manager = this.service.clipManager;
        if (manager == null) {
            Checks.throwUninitialized("clip");
            throw null;
        }

        boolean active = false;
        boolean everyoneHasIt = true;
        for (Object item : manager.owner.service.peers.values()) {
            ClipSyncSession peer = (ClipSyncSession) item;
            if (peer.open) {
                active = true;
                // The first open peer whose last sent hash differs ends the scan.
                if (!sha.equals(peer.lastSentText)) {
                    everyoneHasIt = false;
                    break;
                }
            }
        }
        // With no open peer there is nobody to confirm delivery, so the pending clip stays.
        if (everyoneHasIt && active) {
            synchronized (manager.lock) {
                Object pending = manager.pendingClip;
                if (pending != null) {
                    String pendingHash;
                    if (pending instanceof FileMeta) {
                        pendingHash = ((FileMeta) pending).sha256;
                    } else {
                        // Pending text is hashed with CRLF turned into LF, so it compares equal to
                        // the same text sent with LF line endings.
                        pendingHash = CryptoUtils.digest(StringUtil.replace((String) pending, "\r\n", "\n"));
                    }
                    // The pending clip is cleared only if it is still the delivered one. A newer
                    // clip set in the meantime is kept.
                    if (sha.equals(pendingHash)) {
                        manager.pendingClip = null;
                    }
                }
            }
        }
    }

    // Runs a link as a peer session and cleans up when it ends
    public void runSession(LinkSocket conn, DeviceStatusPayload hello) {
        SyncService svc = service;
        ConcurrentHashMap<String, ClipSyncSession> peers = svc.peers;
        PeerMessageHandler handler = svc.inboundHandler;
        String remoteName = conn.displayName;
        try {
            // If the handshake fails, the link is closed here because no session owns it yet.
            conn.handshake(svc, handler.lastClipTime(), handler.lastClipHash());
        } catch (Exception e) {
            conn.close();
            throw e;
        }
        final ClipSyncSession session2 = new ClipSyncSession(handler, remoteName, conn, hello);
        try {
            // the session only runs when registerPeer returns null
            if (svc.registerPeer(session2) == null) {
                session2.run();
            }
        } catch (Throwable t) {
            session2.close();
            String pid = session2.transport.peerId;
            if (pid != null) {
                // remove(key, value) only removes this session's entry. A newer session already
                // registered under the same peer id stays in place.
                peers.remove(pid, session2);
            }
            svc.onPeerClosed(session2);
            svc.updateState();
            throw t;
        }
        session2.close();
        String pid = conn.peerId;
        if (pid != null) {
            peers.remove(pid, session2);
        }
        svc.onPeerClosed(session2);
        svc.updateState();
    }

    // Reads a file stream from the link and hands the result to the file manager
    public void receiveFileStream(LinkSocket conn, DeviceStatusPayload offer) {
        final FileManager files = service.fileManager;
        if (files == null) {
            Checks.throwUninitialized("files");
            throw null;
        }
        String sha = offer.sha256;
        FileDownload[] result = new FileDownload[1];
        final boolean[] delegated = {false};

        try {
            StreamDownloader d = new StreamDownloader(0);
            d.result = result;
            d.files = files;
            d.sha = sha;
            d.handedOff = delegated;
            CoroutineHelpers.run(conn, d);
        } finally {
            // This runs even when the download throws. A produced stream is queued for receiving.
            // Otherwise the file manager hears about the closed link, unless the downloader
            // reported a hand-off.
            FileDownload stream = result[0];
            if (stream != null) {
                files.scheduleReceive(sha, stream);
            } else if (!delegated[0]) {
                files.onConnectionClosed(sha, conn);
            }
        }
    }

    // Incoming wire messages
    public void onMessage(ClipSyncSession session, Message message) {
        SyncService svc = this.service;
        LinkSocket link = session.transport;
        // Only case 19 clears this, when a decline is final.
        boolean retry = true;
        switch (message.type) {
            case 2: {
                // peer is leaving
                String reason = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8))
                        .optString("reason", "");
                AppLog.log("I", link.label + " said goodbye: " + (reason.length() == 0 ? "no reason given" : reason),
                        null);
                // Only a running session moves to PEER_BYE, so a state set earlier is kept.
                if (session.state == LinkRunState.RUNNING) {
                    session.state = LinkRunState.PEER_BYE;
                }
                // A peer that left because it was idle is remembered in pendingPeers.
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
                // t1 is echoed back unchanged. t2 and t3 are read separately so the answer carries
                // our receive and send times.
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
                // A missing field reads as 0, so an incomplete answer leaves the previous offset
                // in place.
                if (t1 > 0L && t2 > 0L && t3 > 0L) {
                    // Offset of the peer's clock from ours, with now as the fourth timestamp: ((t2
                    // - t1) + (t3 - now)) / 2. For example, t1=1000, t2=1600, t3=1610 and now=1030
                    // give (600 + 580) / 2 = 590, so the peer runs about 590 ms ahead. Integer
                    // division truncates toward zero.
                    session.clockOffset = (t3 - now + (t2 - t1)) / 2L;
                }
                break;
            }
            case 5: {
                // key schedule exchange
                boolean trusted = false;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String psk = object.optString("psk", "").trim().toLowerCase(Locale.getDefault());
                String next = object.optString("next", "").trim().toLowerCase(Locale.getDefault());
                // A message without a psk leaves the schedule alone and falls through to the end
                // of the switch.
                if (psk.length() == 0) {
                    break;
                }
                if (KeyFormat.problem(psk) != null) {
                    AppLog.log("W", "keys: " + link.displayName + " sent a malformed psk, ignored", null);
                    return;
                }
                // An empty successor is allowed. Only a non-empty one has to be well formed.
                if ((KeyFormat.normalize(next).length() == 0 ? null : KeyFormat.problem(next)) != null) {
                    AppLog.log("W", "keys: " + link.displayName + " sent a malformed successor, ignored", null);
                    return;
                }
                SyncConfig config = svc.config;
                if (config == null) {
                    Checks.throwUninitialized("cfg");
                    throw null;
                }
                KeySchedule schedule = config.keys;
                if (KeyProof.matches(schedule.current, link.keyProof)
                        || (schedule.next.length() != 0 && KeyProof.matches(schedule.next, link.keyProof))) {
                    trusted = true;
                }
                // This only logs. Adoption below also requires trust, so an untrusted peer never
                // changes our current key.
                if (!trusted && schedule.canAdopt(psk)) {
                    AppLog.log("W",
                            Texts.join("keys: ", link.displayName, " authenticated with a retired key and asked us onto ",
                                    Labels.keyFingerprint(psk), "; not adopting it"), null);
                }
                long now = System.currentTimeMillis();
                String pendingNext = schedule.next;
                KeySchedule updated;
                // The peer is not on our pending successor. It can move us onto its key only if
                // its proof matched one of our keys, the key is adoptable, and it differs from our
                // current key.
                if (pendingNext.length() == 0 || !psk.equals(pendingNext)) {
                    if (trusted && schedule.canAdopt(psk) && !psk.equals(schedule.current)) {
                        String current = schedule.current;
                        // Previous keys are newest first: the outgoing current key, then the older
                        // ones without the adopted key. Trimming from the end keeps at most three.
                        ArrayList<String> previous = new ArrayList<>();
                        if (current.length() != 0) {
                            previous.add(current);
                        }
                        for (String old : (List<String>) schedule.previous) {
                            if (!Checks.areEqual(old, psk)) {
                                previous.add(old);
                            }
                        }
                        while (previous.size() > 3) {
                            previous.remove(previous.size() - 1);
                        }
                        // Adopting a key starts a fresh epoch. The successor is cleared and its
                        // since and confirmed times are reset to 0.
                        updated = new KeySchedule(psk, "", previous, now, 0L, 0L);
                    } else {
                        updated = schedule;
                    }
                } else {
                    if (schedule.nextConfirmedAt > schedule.currentSince) {
                        updated = schedule;
                    } else {
                        updated = new KeySchedule(schedule.current, schedule.next, schedule.previous,
                                schedule.currentSince, schedule.nextSince, now);
                    }
                    if (updated.phase(now) == KeyPhase.DUE) {
                        updated = updated.rotate(now);
                    }
                }
                String agreedNext = updated.next;
                // Successors are negotiated only when both sides are on the same current key and
                // the peer proposed one.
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
                    // Once both sides name the same successor, record when that was first agreed
                    // in this epoch.
                    if (updated.next.equals(next) && updated.nextConfirmedAt <= updated.currentSince) {
                        updated = new KeySchedule(updated.current, updated.next, updated.previous,
                                updated.currentSince, updated.nextSince, now);
                    }
                }
                // Nothing is saved or applied when the reconciled schedule matches the stored one.
                // A confirmation time counts as a change only when it goes from 0 to set, so an
                // existing confirmation is not rewritten.
                if (updated.current.equals(schedule.current) && updated.next.equals(schedule.next)
                        && updated.nextSince == schedule.nextSince && updated.currentSince == schedule.currentSince
                        && updated.previous.equals(schedule.previous)
                        && (schedule.nextConfirmedAt != 0L || updated.nextConfirmedAt == 0L)) {
                    break;
                }
                AppLog.log("I",
                        Texts.join("key schedule reconciled with ", link.displayName, ": psk=",
                                Labels.keyFingerprint(updated.current),
                                updated.next.length() != 0 ? " next=".concat(Labels.keyFingerprint(updated.next)) : ""),
                        null);
                // The schedule is saved before the keys are applied, so the applied keys always
                // come from the saved state.
                svc.saveKeySchedule(updated);
                svc.applyKeys();
                return;
            }
            case 6: {
                // clipboard content
                ClipboardSyncHandler manager = svc.clipManager;
                if (manager == null) {
                    Checks.throwUninitialized("clip");
                    throw null;
                }
                manager.onRemoteClip(session,
                        new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8)));
                return;
            }
            case 7: {
                // file offer
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                files.onOffer(session, new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8)));
                return;
            }
            case 8: {
                // peer wants a file, optionally only some chunk ranges
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                AtomicReference uploadSlot = files.uploadSlot;
                String sha = object.optString("sha256");
                // Requests that arrive before a split-channel peer has its data connections are
                // dropped without a reply.
                if (link.splitChannels && link.awaitingDataLinks) {
                    AppLog.log("I",
                            Texts.join("want: ", sha != null ? Texts.shorten(12, 0, sha) : "?", ", waiting for ",
                                    link.displayName, "'s data connections"), null);
                    return;
                }
                Session current = (Session) uploadSlot.get();
                // A repeated request for a file that is still uploading is ignored rather than
                // restarted.
                if (current != null && current.upload && current.sha.equals(sha) && !current.done.get()) {
                    AppLog.log("I", "want: " + (sha != null ? Texts.shorten(12, 0, sha) : "?")
                            + " already uploading, ignored", null);
                    return;
                }
                FileMeta file = files.lookup(sha);
                if (file == null) {
                    AppLog.log("W", "want: " + Texts.shorten(12, 0, sha) + " not available any more", null);
                    // The peer is told with an abort message carrying the sha, so it can stop
                    // waiting.
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "not available any more");
                    link.send(14, reply);
                    return;
                }
                if (current != null && !current.done.get()) {
                    current.cancel();
                }
                SyncService owner = files.service;
                SyncConfig config = files.config();
                LinkRef ref = new LinkRef();
                ref.link = link;
                JSONArray ranges = object.optJSONArray("ranges");
                // 512 KiB chunks
                int chunks = (int) Math.max(1L, (file.size + 524287L) / 524288L);
                ArrayList<int[]> list = new ArrayList<>();
                if (ranges == null) {
                    list.add(new int[]{0, chunks});
                } else {
                    int length = ranges.length();
                    for (int k = 0; k < length; k++) {
                        JSONArray range = ranges.optJSONArray(k);
                        if (range != null && range.length() == 2) {
                            // Each requested range is clamped to [0, chunks]. Entries that are not
                            // two-element arrays are skipped, so an empty ranges array yields no
                            // ranges.
                            list.add(new int[]{Math.max(0, range.optInt(0)), Math.min(chunks, range.optInt(1))});
                        }
                    }
                }
                UploadDone onDone = new UploadDone();
                onDone.files = files;
                onDone.file = file;
                Session upload = new Session(owner, config, ref, file.sha256, true, file, null, list, onDone);
                // getAndSet puts the new upload in the slot and hands back whatever was there at
                // that moment. That catches a session stored after the get above, which is then
                // cancelled.
                Session previous = (Session) uploadSlot.getAndSet(upload);
                if (previous != null && previous != upload) {
                    previous.cancel();
                }
                upload.start();
                return;
            }
            case 9: {
                // peer already has the file
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                String sha = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8))
                        .optString("sha256");
                FileMeta removed;
                // recentFiles is guarded by its own monitor wherever it is read or changed here.
                synchronized (files.recentFiles) {
                    removed = (FileMeta) files.recentFiles.remove(sha);
                }
                AppLog.log("I",
                        "peer already has " + (removed != null ? removed.name : sha == null ? "?" : Texts.shorten(12, 0, sha))
                        + ", nothing transferred", null);
                return;
            }
            case 10: {
                // peer skipped the file
                FileManager files = svc.fileManager;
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
                AppLog.log("I",
                        "peer skipped " + (removed != null ? removed.name : sha == null ? "?" : Texts.shorten(12, 0, sha))
                        + ": " + object.optString("reason"), null);
                return;
            }
            case 14: {
                // peer aborted a transfer
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                synchronized (files.recentFiles) {
                    files.recentFiles.remove(sha);
                }
                files.forget(sha);
                // Both the upload and the download slot are checked, since either may be moving
                // the aborted file.
                Session[] sessions = {(Session) files.uploadSlot.get(), (Session) files.downloadSlot.get()};
                for (int k = 0; k < 2; k++) {
                    Session transfer = sessions[k];
                    if (transfer != null && transfer.sha.equals(sha)) {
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
                            FileDownload download = transfer.download;
                            if (download != null) {
                                name = download.name;
                            } else {
                                name = null;
                            }
                        }
                        String reason = object.optString("reason");
                        AppLog.log("I",
                                Texts.joinBuilder("peer aborted ", direction, " of ", name, ": ").append(reason).toString(),
                                null);
                    }
                }
                break;
            }
            case 17: {
                // a peer asks us to relay a file
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                RelayManager relay = files.relay;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                FileManager owner = (FileManager) relay.files;
                SyncConfig config = owner.config();
                String sha = object.optString("sha256");
                // Refusal checks run in this order: opt-out, low battery, size, then an
                // outstanding request of our own for the same file.
                if (config.relayOptOut) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "refused");
                    link.send(19, reply);
                    AppLog.log("I", Texts.join("relay: declined ", Texts.shorten(12, 0, sha), " from ", link.peerId,
                            " (opted out)"), null);
                    return;
                }
                if ("low".equals(Labels.batteryLevel((SyncService) relay.service))) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "refused");
                    link.send(19, reply);
                    AppLog.log("I", Texts.join("relay: declined ", Texts.shorten(12, 0, sha), " from ", link.peerId,
                            " (low battery)"), null);
                    return;
                }
                // A missing size reads as -1 and passes the limit check.
                long size = object.optLong("size", -1L);
                if (size > Math.max(config.sendLimit, config.receiveLimit)) {
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "refused");
                    link.send(19, reply);
                    AppLog.log("I",
                            Texts.joinBuilder("relay: declined ", Texts.shorten(12, 0, sha), " from ", link.peerId, " (")
                                    .append(size).append(" bytes is over this device's limit)").toString(), null);
                    return;
                }
                if (((ConcurrentHashMap) relay.requests).containsKey(sha)) {
                    // "busy" is the reason the requester retries once. The other refusals are
                    // final for it.
                    JSONObject reply = new JSONObject().put("sha256", sha).put("reason", "busy");
                    link.send(19, reply);
                    AppLog.log("I", Texts.join("relay: declined ", Texts.shorten(12, 0, sha), " from ", link.peerId,
                            " (busy, also waiting)"), null);
                    return;
                }
                JSONObject accept = new JSONObject().put("sha256", sha);
                // The acceptance goes out before the session joins the waiting set. A file that is
                // already stored or fully downloaded is passed on at once. Otherwise delivery
                // waits for it to arrive.
                link.send(18, accept);
                ((Set) ((ConcurrentHashMap) relay.waiting).computeIfAbsent(sha, new SetFactory((byte) 2))).add(session);
                AppLog.log("I", "relay: accepted " + Texts.shorten(12, 0, sha) + " for " + Labels.peerLabel(link.peerId),
                        null);
                if (owner.store.find(sha) != null) {
                    relay.deliver(sha);
                    return;
                }
                FileDownload download = (FileDownload) owner.downloads.get(sha);
                if (download != null && download.isComplete()) {
                    owner.forwardDownload(null, download);
                    return;
                }
                break;
            }
            case 18: {
                // a peer accepted our relay request
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                RelayManager relay = files.relay;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                // Acceptances for files we are not asking to relay fall through without a log.
                if (!((ConcurrentHashMap) relay.requests).containsKey(sha)) {
                    break;
                }
                AppLog.log("I", "relay: " + Labels.peerLabel(link.peerId) + " accepted relay for "
                        + Texts.shorten(12, 0, sha), null);
                return;
            }
            case 19: {
                // a peer declined our relay request; a busy peer is asked once more after a short random delay
                FileManager files = svc.fileManager;
                if (files == null) {
                    Checks.throwUninitialized("files");
                    throw null;
                }
                RelayManager relay = files.relay;
                JSONObject object = new JSONObject(new String((byte[]) message.payload, StandardCharsets.UTF_8));
                String sha = object.optString("sha256");
                String reason = object.optString("reason", "");
                RelayRequest request = (RelayRequest) ((ConcurrentHashMap) relay.requests).get(sha);
                if (request == null) {
                    break;
                }
                AppLog.log("I",
                        Texts.joinBuilder("relay: ", Labels.peerLabel(link.peerId), " declined ",
                                Texts.shorten(12, 0, sha), ": ").append(reason).toString(), null);
                // Retry state changes under the request's lock. tryNext and scheduling happen
                // after it is released.
                synchronized (request) {
                    if ("busy".equals(reason) && !request.busyRetried) {
                        request.busyRetried = true;
                    } else {
                        request.declinedBy.add(link.peerId);
                        request.declines++;
                        retry = false;
                    }
                }
                if (!retry) {
                    relay.tryNext(request);
                    return;
                }
                // The delay lies between 500 and 1499 ms.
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
                if (remotePeerId == null) {
                    break;
                }
                JSONArray roster = object.optJSONArray("peers");
                if (roster == null) {
                    roster = new JSONArray();
                }
                // The latest roster replaces the earlier one for that peer. A missing list is
                // stored as empty.
                svc.rosters.put(remotePeerId, roster);
                StringBuilder builder = new StringBuilder();
                int length = roster.length();
                for (int k = 0; k < length; k++) {
                    if (k > 0) {
                        builder.append(", ");
                    }
                    JSONObject entry = roster.optJSONObject(k);
                    // Entries that are not objects are shown as "?".
                    builder.append(entry != null ? entry.optString("name", "?") : "?");
                }
                AppLog.log("I",
                        "roster from " + link.displayName + ": " + roster.length() + " peer(s) ["
                        + String.valueOf(roster.length() <= 0 ? "none" : builder) + "]", null);
                // The state update runs after the roster is stored.
                svc.updateState();
                return;
            }
            // Unknown message types are ignored.
            default:
                break;
        }
    }

    // A newer clip replaces every transfer except the given one
    public void supersedeTransfers(String shaaa) {
        final FileManager files = service.fileManager;
        if (files == null) {
            Checks.throwUninitialized("files");
            throw null;
        }
        // The given sha is exempt from the abort. The recent file list is cleared afterwards.
        files.abortOthers("superseded by a newer clip on the phone", shaaa);
        synchronized (files.recentFiles) {
            files.recentFiles.clear();
        }
    }

    // True while uploads, downloads, relays or offers are pending
    public boolean isTransferActive() {
        final FileManager files = service.fileManager;
        if (files == null) {
            Checks.throwUninitialized("files");
            throw null;
        }
        Session up = (Session) files.uploadSlot.get();
        Session down = (Session) files.downloadSlot.get();
        boolean firstPeer = files.linkedPeers.isEmpty();
        boolean active2 = true;
        // Any linked peer counts as activity. Otherwise a non-empty relay waiting set, a recent
        // file, or an unfinished session keeps this true. Finished sessions count as idle.
        if (firstPeer) {
            for (Object waiting : ((ConcurrentHashMap) files.relay.waiting).values()) {
                if (!((Set) waiting).isEmpty()) {
                    return true;
                }
            }
            synchronized (files.recentFiles) {
                if (files.recentFiles.isEmpty() && (up == null || up.done.get()) && (down == null || down.done.get())) {
                    active2 = false;
                }
                return active2;
            }
        }
        return true;
    }
}
