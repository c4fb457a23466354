package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The pre-shared key in use, the successor the peers are agreeing on, and up to three retired
 * keys that still authenticate. Immutable: every change makes a new schedule.
 */
public final class KeySchedule {
    /** Age after which a key gets a successor, when rotation is on. */
    public static final long KEY_LIFETIME = 30L * 24 * 3600000L;
    /** Time between agreeing on a successor and switching to it, so that every peer hears of it. */
    public static final long SWITCH_DELAY = 10L * 60000L;

    public final String current;
    public final String next;
    public final List<String> previous;
    public final long currentSince;
    public final long nextSince;
    public final long nextConfirmedAt;

    public KeySchedule(String current, String next, List<String> previous, long currentSince, long nextSince,
            long nextConfirmedAt) {
        this.current = current;
        this.next = next;
        this.previous = previous;
        this.currentSince = currentSince;
        this.nextSince = nextSince;
        this.nextConfirmedAt = nextConfirmedAt;
    }

    /** Every key a peer may prove: current, successor, retired. */
    public List<String> ring() {
        ArrayList<String> ring = new ArrayList<>();
        if (!current.isEmpty()) {
            ring.add(current);
        }
        if (!next.isEmpty()) {
            ring.add(next);
        }
        ring.addAll(previous);
        return ring;
    }

    /** A peer may move us onto a well-formed key that we have not retired. */
    public boolean canAdopt(String key) {
        return KeyFormat.problem(key) == null && !previous.contains(key);
    }

    public KeyPhase phase(long now) {
        if (next.isEmpty()) {
            return now - currentSince >= KEY_LIFETIME ? KeyPhase.PROPOSE : KeyPhase.CURRENT;
        }
        return nextConfirmedAt > currentSince && now - nextConfirmedAt >= SWITCH_DELAY ? KeyPhase.DUE : KeyPhase.PROPOSE;
    }

    /** The successor becomes the key; the old key is kept, newest first, among at most three retired. */
    public KeySchedule rotate(long now) {
        ArrayList<String> retired = new ArrayList<>();
        retired.add(current);
        for (String old : previous) {
            if (!old.equals(next) && retired.size() < 3) {
                retired.add(old);
            }
        }
        return new KeySchedule(next, "", retired, now, 0L, 0L);
    }

    public KeySchedule withNext(String successor) {
        return new KeySchedule(current, successor, previous, currentSince, System.currentTimeMillis(), 0L);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KeySchedule)) {
            return false;
        }
        KeySchedule schedule = (KeySchedule) other;
        return current.equals(schedule.current) && next.equals(schedule.next) && previous.equals(schedule.previous)
                && currentSince == schedule.currentSince && nextSince == schedule.nextSince
                && nextConfirmedAt == schedule.nextConfirmedAt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(current, next, previous, currentSince, nextSince, nextConfirmedAt);
    }
}
