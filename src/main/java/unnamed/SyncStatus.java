package unnamed;

import java.util.ArrayList;

/** One reading of status.json: the service's state, its peers and the targets it waits for. */
public final class SyncStatus {
    /**
     * The service rewrites an unchanged status only when it publishes again, at most once a minute,
     * and its ping loop publishes at least every 5 minutes; an older status is from a service that
     * is gone.
     */
    public static final long STALE_AFTER_MS = 360000L;

    public final String state;
    public final long ts;
    /** The status's "suspended" flag. */
    public final boolean showWarning;
    public final ArrayList<PeerInfo> peers;
    /** The peers reached through another peer ("indirect_peers"). */
    public final ArrayList<IndirectPeer> indirectPeers;
    /** The targets the service is still waiting for ("targets"). */
    public final ArrayList<Problem> targets;
    public final int relayCount;

    public SyncStatus(String state, long ts, boolean showWarning, ArrayList<PeerInfo> peers,
            ArrayList<IndirectPeer> indirectPeers, ArrayList<Problem> targets, int relayCount) {
        this.state = state;
        this.ts = ts;
        this.showWarning = showWarning;
        this.peers = peers;
        this.indirectPeers = indirectPeers;
        this.targets = targets;
        this.relayCount = relayCount;
    }

    public boolean isCurrent() {
        return System.currentTimeMillis() - ts < STALE_AFTER_MS;
    }
}
