/*
 * Turns the status.json file in the app's files directory into a SyncStatus for the screens. It
 * reads the "peers", "indirect_peers" and "targets" arrays into lists and the top-level state
 * fields into scalars. If anything fails along the way, such as a missing file, unreadable bytes
 * or malformed JSON, read returns a default "stopped" status with empty lists instead of throwing.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the service's status.json for the screens. */
public final class StatusStore {
    public static SyncStatus read(Context context) {
        try {
            File statusFile = new File(context.getApplicationContext().getFilesDir(), "status.json");
            // The stream is closed by hand on both paths: by the catch below on failure and after
            // parsing on success.
            FileInputStream stream = new FileInputStream(statusFile);
            SyncStatus status;
            try {
                byte[] rawBytes = stream.readAllBytes();
                String jsonString = new String(rawBytes, StandardCharsets.UTF_8);
                JSONObject obj = new JSONObject(jsonString);

                ArrayList<PeerInfo> conns = new ArrayList<>();
                JSONArray peers = obj.optJSONArray("peers");
                // A missing array gives null, so the loop is skipped and the list stays empty;
                // entries that are not objects are skipped one by one.
                for (int i = 0; peers != null && i < peers.length(); i++) {
                    JSONObject p = peers.optJSONObject(i);
                    if (p != null) {
                        String id = optStringOrNull(p, "id");
                        String name = optStringOrNull(p, "name");
                        String type = optStringOrNull(p, "type");
                        String via = optStringOrNull(p, "via");
                        String addr = optStringOrNull(p, "addr");
                        // A missing "lan" reads as false.
                        boolean lan = p.optBoolean("lan");
                        conns.add(new PeerInfo(id, name, type, via, addr, lan));
                    }
                }

                ArrayList<IndirectPeer> indirect = new ArrayList<>();
                JSONArray jsonIndirect = obj.optJSONArray("indirect_peers");
                for (int i = 0; jsonIndirect != null && i < jsonIndirect.length(); i++) {
                    JSONObject jp = jsonIndirect.optJSONObject(i);
                    if (jp != null) {
                        String id = optStringOrNull(jp, "id");
                        String name = optStringOrNull(jp, "name");
                        String type = optStringOrNull(jp, "type");
                        String via = optStringOrNull(jp, "via");
                        indirect.add(new IndirectPeer(id, name, type, via));
                    }
                }

                ArrayList<Problem> entries = new ArrayList<>();
                JSONArray targets = obj.optJSONArray("targets");
                for (int i = 0; targets != null && i < targets.length(); i++) {
                    JSONObject t = targets.optJSONObject(i);
                    if (t != null) {
                        String target = optStringOrNull(t, "target");
                        String reason = optStringOrNull(t, "reason");
                        // A missing "why" gives an empty string, which matches no DialState name
                        // either.
                        String whyName = t.optString("why");
                        // unknown names fall back to WAITING
                        DialState why = DialState.WAITING;
                        for (DialState candidate : DialState.values()) {
                            if (candidate.name().equals(whyName)) {
                                why = candidate;
                                break;
                            }
                        }
                        entries.add(new Problem(target, reason, why));
                    }
                }

                // With no "ts", the timestamp is 0, so SyncStatus.isCurrent is false: now minus 0
                // is far more than STALE_AFTER_MS.
                String state = obj.optString("state", "stopped");
                long timestamp = obj.optLong("ts", 0L);
                boolean suspended = obj.optBoolean("suspended");
                int relayCount = obj.optInt("relay_count", 0);
                status = new SyncStatus(state, timestamp, suspended, conns, indirect, entries, relayCount);
            } catch (Throwable closeError) {
                try {
                    stream.close();
                } catch (Throwable th) {
                    closeError.addSuppressed(th);
                }
                throw closeError;
            }
            stream.close();
            return status;
        } catch (Exception e) {
            // The fallback status has ts 0, so the screens see it as not current.
            return new SyncStatus("stopped", 0L, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0);
        }
    }

    public static String optStringOrNull(JSONObject obj, String key) {
        // isNull is true both for an absent key and for a JSON null, so both come back as null
        // rather than as a string.
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
