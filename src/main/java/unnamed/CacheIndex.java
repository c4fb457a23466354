package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The received files kept for re-use, by hash, in files/cache.json: each entry holds uri, name,
 * mime, size and the time it was stored. trim deletes the files that are too old or too many.
 */
public final class CacheIndex {
    private final File index;
    private final JSONObject entries;

    public CacheIndex(Context context) {
        index = new File(context.getFilesDir(), "cache.json");
        JSONObject saved;
        try {
            saved = new JSONObject(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            saved = new JSONObject();
        }
        entries = saved;
    }

    /** {bytes, files} held now. */
    public synchronized long[] stats() {
        long bytes = 0;
        for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
            bytes += entries.optJSONObject(it.next()).optLong("size");
        }
        return new long[]{bytes, entries.length()};
    }

    /** The stored file of this hash while it still exists, else null. */
    public synchronized Uri find(String hash) {
        JSONObject entry = entries.optJSONObject(hash);
        if (entry == null) {
            return null;
        }
        Uri uri = Uri.parse(entry.optString("uri"));
        if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile()) {
            entries.remove(hash);
            save();
            return null;
        }
        return uri;
    }

    public synchronized void store(String hash, Uri uri, String name, String mime, long size) throws Exception {
        entries.put(hash, new JSONObject().put("uri", uri.toString()).put("name", name).put("mime", mime)
                .put("size", size).put("time", System.currentTimeMillis()));
        save();
    }

    /**
     * Deletes, oldest first, the files stored more than keepHours ago and then as many as keep the
     * total within maxBytes (unlimited when 0 or less); keepUri and the hashes in active stay.
     */
    public synchronized void trim(int keepHours, long maxBytes, Uri keepUri, Collection<?> active) {
        List<String> hashes = new ArrayList<>();
        for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
            hashes.add(it.next());
        }
        hashes.sort((a, b) -> Long.compare(entries.optJSONObject(a).optLong("time"), entries.optJSONObject(b).optLong("time")));
        long total = stats()[0];
        long oldest = System.currentTimeMillis() - keepHours * 3600000L;
        for (String hash : hashes) {
            JSONObject entry = entries.optJSONObject(hash);
            Uri uri = Uri.parse(entry.optString("uri"));
            if (uri.equals(keepUri) || active.contains(hash)
                    || entry.optLong("time") >= oldest && (maxBytes <= 0 || total <= maxBytes)) {
                continue;
            }
            if ("file".equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            }
            entries.remove(hash);
            total -= entry.optLong("size");
            Log2.log("I", "cache: removed " + entry.optString("name"), null);
        }
        save();
    }

    private void save() {
        try {
            FileUtil.write(index, new ContentWriter((byte) 6, entries.toString()));
        } catch (Exception e) {
            Log2.log("W", "cannot save the file cache index: " + e, null);
        }
    }
}
