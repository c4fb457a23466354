package unnamed;

public final class Checks {
    private Checks() {
    }

    /** Thrown where a field that is set later is read before it was set. */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
