package unnamed;

import android.net.Network;

import io.github.talnovo.clipsync.SyncService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Dials one target again and again while the service runs: a "host[:port]" spec from the
 * config, or "*mdns*" and the name of a discovered service. Each link it opens is attached and
 * served as a peer session; between tries it backs off, doubling up to a minute.
 */
public final class SyncWorker implements Runnable {
    public final SyncService service;
    public final String spec;
    public final Object lock = new Object();
    /** The next wait between tries, in ms; redialNow resets it. */
    public long backoff = 1000L;
    public volatile ClipSyncSession session;
    /** The id of the peer last reached, null before the first hello. */
    public volatile String peerId;
    /** Why the target is not attached, shown in the status. */
    public volatile String reason = "not dialed yet";
    public volatile DialState state = DialState.WAITING;
    public volatile boolean stopped;

    public SyncWorker(SyncService service, String spec) {
        this.service = service;
        this.spec = spec;
    }

    public void stop() {
        stopped = true;
        ClipSyncSession s = session;
        if (s != null) {
            s.close();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        synchronized (service.stateLock) {
            service.stateLock.notifyAll();
        }
    }

    @Override
    public void run() {
        SyncService svc = service;
        try {
            while (svc.running && !stopped) {
                boolean idle = false;
                String id = peerId;
                // A peer attached or attaching through another link is not dialed again.
                ClipSyncSession other = id != null ? svc.peers.get(id) : null;
                if (id != null && (svc.attaching.contains(id) || other != null && other.attached)) {
                    state = DialState.WAITING;
                    reason = "attached through another link";
                } else {
                    idle = dial();
                }
                if (!svc.running || stopped) {
                    return;
                }
                svc.updateStatus();
                if (idle) {
                    // Ours or the peer's screen is off: wait until there is something to send
                    // (pingPeers) or the screen comes on.
                    synchronized (svc.stateLock) {
                        svc.stateLock.wait(svc.pingInterval());
                    }
                } else {
                    synchronized (lock) {
                        long wait = backoff;
                        backoff = Math.min(wait * 2, 60000L);
                        lock.wait(wait);
                    }
                }
            }
        } catch (InterruptedException e) {
            // the service is stopping
        }
    }

    /** Dials once and serves the link; returns whether it ended as idle. */
    private boolean dial() {
        SyncService svc = service;
        state = DialState.CONNECTING;
        Socket socket = null;
        LinkSocket link = null;
        ClipSyncSession s = null;
        String id = null;
        try {
            List<String> targets;
            if (spec.startsWith("*mdns*")) {
                AdvertisedService found = (AdvertisedService) svc.mdnsServices.get(spec.substring(6));
                targets = found != null ? found.addresses : List.of();
            } else {
                targets = List.of(spec);
            }
            IOException failure = new IOException("not found on the network");
            // A discovered service may have several addresses; the first that answers is used.
            for (String target : targets) {
                try {
                    socket = connect(target, svc.cfg.listenPort);
                    break;
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (socket == null) {
                throw failure;
            }
            state = DialState.ATTACHING;
            Network network = svc.connectivity.getActiveNetwork();
            link = Links.open(svc, svc.cfg, socket, network);
            // The same sequence as an inbound link (PeerMessageHandler.runSession), from this end.
            PeerMessageHandler handler = svc.linkCallback;
            link.handshake(svc, handler.lastClipTime(), handler.lastClipHash());
            LinkInfo info = link.readInfo();
            id = link.peerId;
            peerId = id;
            svc.attaching.add(id);
            s = new ClipSyncSession(handler, link.name, link, info);
            session = s;
            ClipSyncSession kept = svc.registerPeer(s);
            if (kept != null) {
                state = DialState.WAITING;
                reason = "attached through another link";
                return false;
            }
            reason = "link closed";
            boolean idle = s.runSession();
            reason = idle ? "idle (screen off)" : "link closed";
            // The peer said bye "idle": it has its screen off too.
            return idle || svc.pendingPeers.remove(id);
        } catch (Exception e) {
            String why = e instanceof LinkException ? "that is this device" : String.valueOf(e);
            // A failure is logged when it differs from the one before, not on every retry.
            if (svc.running && !stopped && !why.equals(reason)) {
                Log2.log("I", "dial " + spec.replace("*mdns*", "") + ": " + why, null);
            }
            reason = why;
        } finally {
            state = DialState.WAITING;
            if (id != null) {
                svc.attaching.remove(id);
            }
            if (s != null) {
                session = null;
                s.close();
                svc.peers.remove(id, s);
                svc.onLinkClosed(s);
            } else if (link != null) {
                link.close();
            } else if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /** Connects to "host", "host:port" or "[v6 host]:port". */
    private static Socket connect(String target, int defaultPort) throws IOException {
        String host = target;
        int port = defaultPort;
        int colon = target.lastIndexOf(':');
        if (target.startsWith("[")) {
            int end = target.indexOf(']');
            host = target.substring(1, end);
            if (colon > end) {
                port = Integer.parseInt(target.substring(colon + 1));
            }
        } else if (colon > 0 && colon == target.indexOf(':')) {
            host = target.substring(0, colon);
            port = Integer.parseInt(target.substring(colon + 1));
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
