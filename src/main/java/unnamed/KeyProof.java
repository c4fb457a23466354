package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA256 proofs that an end of a link holds a key, and the check of the key a peer proved. */
public final class KeyProof {
    private KeyProof() {
    }

    /** Whether proof (LinkSocket.keyProof) is this key; an empty key matches nothing. */
    public static boolean matches(String key, String proof) {
        return key != null && key.length() != 0 && proof != null
                && MessageDigest.isEqual(key.getBytes(StandardCharsets.UTF_8), proof.getBytes(StandardCharsets.UTF_8));
    }

    /** The proof the holder of nonce {@code own} sends: hex HMAC of both nonces, its own first. */
    public static String compute(String key, String own, String other) {
        return String.format("%064x", new BigInteger(1, hmac(key.getBytes(StandardCharsets.UTF_8),
                ("clipsync proof " + own + " " + other).getBytes(StandardCharsets.UTF_8))));
    }

    static byte[] hmac(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** HKDF-SHA256 (RFC 5869) with one 32-byte block of output: an AES-256 key. */
    static byte[] derive(String key, String salt) {
        byte[] prk = hmac(salt.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        return hmac(prk, "clipsync link".getBytes(StandardCharsets.UTF_8), new byte[] {1});
    }
}
