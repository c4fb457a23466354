package unnamed;

/** Where a key schedule stands: keep the key, propose a successor, or switch to the agreed one. */
public enum KeyPhase {
    CURRENT, PROPOSE, DUE
}
