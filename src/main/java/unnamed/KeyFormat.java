package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;

/** Pre-shared keys are 64 lower-case hex digits (256 bits). */
public final class KeyFormat {
    public static String normalize(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /** A new random key (also the nonce a link opens with). */
    public static String generate() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return String.format("%064x", new BigInteger(1, key));
    }

    /** Null for a well-formed key, else the problem. */
    public static String problem(String key) {
        String normalized = normalize(key);
        if (normalized.isEmpty()) {
            return "required";
        }
        return normalized.matches("[0-9a-f]{64}") ? null : "must be 64 hex digits";
    }
}
