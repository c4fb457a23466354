package unnamed;

/** What a dialer is doing; written to status.json by name. */
public enum DialState {
    /** Backing off before the next dial. */
    WAITING,
    /** Dialing. */
    CONNECTING,
    /** Connected, hello and attach under way. */
    ATTACHING
}
