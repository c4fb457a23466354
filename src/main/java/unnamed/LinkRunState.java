package unnamed;

/** How a session's run ends: still running, the peer said bye, or a newer link replaced it. */
public enum LinkRunState {
    RUNNING,
    PEER_BYE,
    SUPERSEDED
}
