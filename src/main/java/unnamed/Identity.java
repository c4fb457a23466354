package unnamed;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

/**
 * This device's node id, made once and kept in the files directory, and its display name.
 */
public final class Identity {
    /** 32 hex chars; compared as a String to settle duplicate links. */
    public static volatile String nodeId;

    /** Shown to peers; set from the config. */
    public static volatile String deviceName = Build.MODEL;

    private Identity() {
    }

    /** Reads the node id, making and saving a new one on first use. Needs Log2.init first. */
    public static synchronized void ensureLoaded() {
        if (nodeId != null) {
            return;
        }
        File file = new File(Log2.context.getFilesDir(), "node_id");
        try {
            if (file.exists()) {
                String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!stored.isEmpty()) {
                    nodeId = stored;
                    return;
                }
            }
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            nodeId = String.format("%032x", new BigInteger(1, random));
            FileUtil.write(file, new ContentWriter((byte) 6, nodeId));
        } catch (IOException e) {
            Log2.log("W", "node id not saved: " + e, null);
        }
    }

    /** The first 8 chars of an id, for logs and labels. */
    public static String shortId(String id) {
        return id == null ? "?" : Format.truncate(8, 0, id);
    }

    /** A short, safe-to-log tag for a key. */
    public static String fingerprint(String key) {
        return Format.truncate(8, 0, CryptoUtils.sha256Hex(key));
    }
}
