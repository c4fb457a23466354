package unnamed;

import io.github.talnovo.clipsync.SyncService;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Relaying. As requester: the files this device asked a relay for (transfers), each trying the
 * relays of its route in turn. As relay: per file, the sessions of the peers waiting for it
 * (routes); they get an offer once the file starts to arrive and once it is here.
 */
public final class TransferRegistry {
    public final SyncService service;
    public final TransferManager files;
    public final ConcurrentHashMap<String, RelayRequest> transfers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Set<ClipSyncSession>> routes = new ConcurrentHashMap<>();
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public TransferRegistry(SyncService service, TransferManager files) {
        this.service = service;
        this.files = files;
    }

    /** The relay a request is with now: the first of its route not tried yet, or null. */
    public static String peerOf(RelayRequest request) {
        for (String peer : request.route) {
            if (!request.tried.contains(peer)) {
                return peer;
            }
        }
        return null;
    }

    /**
     * The first hops towards origin: origin itself when it is attached here, else the attached
     * peers that origin reaches (the offering one first).
     */
    public ArrayList<String> route(String origin, LinkSocket link, Set<String> reachable) {
        ArrayList<String> hops = new ArrayList<>();
        ClipSyncSession direct = service.peers.get(origin);
        if (direct != null && direct.attached) {
            hops.add(origin);
            return hops;
        }
        for (ClipSyncSession session : service.peers.values()) {
            String peer = session.link.peerId;
            if (session.attached && peer != null && reachable.contains(peer)) {
                hops.add(peer.equals(link.peerId) ? 0 : hops.size(), peer);
            }
        }
        return hops;
    }

    /** Asks the request's next attached relay (17); with none left the offering peer is asked directly. */
    public void dispatch(RelayRequest request) {
        String peer;
        ClipSyncSession relay;
        while (true) {
            synchronized (request) {
                peer = peerOf(request);
            }
            relay = peer == null ? null : service.peers.get(peer);
            if (peer == null || relay != null && relay.attached) {
                break;
            }
            synchronized (request) {
                request.tried.add(peer);
            }
        }
        JSONObject offer = request.offer;
        try {
            if (relay != null) {
                relay.link.send(17, new JSONObject().put("sha256", request.hash).put("size", offer.optLong("size", -1)));
                Log2.log("I", "relay: asked " + relay.link.name + " for " + Format.truncate(12, 0, request.hash), null);
                return;
            }
            transfers.remove(request.hash, request);
            Log2.log("I", "relay: none left for " + Format.truncate(12, 0, request.hash) + ", want directly", null);
            files.sendRangeRequest(request.session, request.hash, Transfers.sanitizeName(offer.optString("name", "clip")),
                    offer, offer.optLong("size", -1), offer.optLong("seq", 0));
        } catch (Exception e) {
            Log2.log("W", "relay: " + e, null);
        }
    }

    /** A file arrived: a request for it is settled, and the peers waiting for it get it. */
    public void markReceived(String hash) {
        transfers.remove(hash);
        deliver(hash);
    }

    /** Offers a file that is here to the peers waiting for it, who then want it from us. */
    public void deliver(String hash) {
        Set<ClipSyncSession> waiting = routes.remove(hash);
        FileMeta file = waiting == null ? null : files.findLocalFile(hash);
        if (file != null) {
            files.cacheFile(hash, file);
            offer(waiting, file);
        }
    }

    /** The file started to arrive: the waiting peers can pull it while it does. */
    public void attach(String hash, Stream stream) {
        Set<ClipSyncSession> waiting = routes.get(hash);
        if (waiting != null) {
            offer(waiting, new FileMeta(hash, stream.name, stream.mime, stream.size, null));
        }
    }

    private void offer(Set<ClipSyncSession> waiting, FileMeta file) {
        for (ClipSyncSession session : waiting) {
            try {
                session.link.send(7, files.buildOffer(file, true, System.currentTimeMillis(), Identity.nodeId));
                Log2.log("I", "relay: offered " + file.name + " to " + session.link.name, null);
            } catch (Exception e) {
                Log2.log("I", "relay: offering " + file.name + " to " + session.link.name + " failed: " + e, null);
            }
        }
    }
}
