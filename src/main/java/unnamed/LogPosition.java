package unnamed;

/** Where the log view stands: the length of the log text it shows, -1 before the first load. */
public final class LogPosition {
    public int index;
}
