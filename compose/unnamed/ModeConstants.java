package unnamed;

/**
 * DEFAULT_MODE is always 0.
 */
public abstract class ModeConstants {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        // reads ModeFlags so that it is initialized together with this class
        int baseMode = ModeFlags.DEFAULT_MODE;
    }
}
