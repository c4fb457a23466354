package unnamed;

/** String helpers for log lines. */
public final class Format {
    private Format() {
    }

    /** The parts joined with nothing between them. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** At most length chars of s from start, e.g. truncate(12, 0, sha) for a short hash. */
    public static String truncate(int length, int start, String s) {
        return s.substring(start, Math.min(s.length(), start + length));
    }
}
