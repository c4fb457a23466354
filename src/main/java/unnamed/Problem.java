package unnamed;

/** A dial target that is not linked, with the reason and the dialer's state. */
public final class Problem {
    public final String target;
    public final String reason;
    public final DialState why;

    public Problem(String target, String reason, DialState why) {
        this.target = target;
        this.reason = reason;
        this.why = why;
    }
}
