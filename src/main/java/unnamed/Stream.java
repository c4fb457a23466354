package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;

import org.json.JSONObject;

/**
 * A file being received in 512 KiB chunks, written in place under the files directory. Which
 * chunks arrived is kept in {@code received} and, on flush, in a state file under the app's own
 * files ("partial/<hash>"), so a later offer of the same file resumes it.
 */
public final class Stream {
    public static final int CHUNK = 524288;

    public final String hash;
    public final String name;
    public final String mime;
    public final long size;
    /** The offer's seq. */
    public final long timestamp;
    public final int chunkCount;
    public final BitSet received;
    public boolean withdrawn;
    public int attempts;
    private final File file;
    private final File state;
    private final RandomAccessFile data;
    private boolean closed;

    private Stream(File file, File state, String hash, String name, String mime, long size, long timestamp,
            BitSet received) throws IOException {
        this.file = file;
        this.state = state;
        this.hash = hash;
        this.name = name;
        this.mime = mime;
        this.size = size;
        this.timestamp = timestamp;
        this.received = received;
        this.chunkCount = (int) Math.max(1L, (size + CHUNK - 1) / CHUNK);
        this.data = new RandomAccessFile(file, "rw");
    }

    private static File stateFile(Context context, String hash) {
        return new File(new File(context.getFilesDir(), "partial"), hash);
    }

    /** The partial file of an earlier offer of this hash, or null. */
    public static Stream openPartial(Context context, String hash) {
        File state = stateFile(context, hash);
        try {
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
            File file = new File(saved.getString("path"));
            if (!file.isFile()) {
                state.delete();
                return null;
            }
            return new Stream(file, state, hash, saved.getString("name"), saved.getString("mime"),
                    saved.getLong("size"), saved.getLong("seq"),
                    BitSet.valueOf(Base64.getDecoder().decode(saved.getString("received"))));
        } catch (Exception e) {
            return null;
        }
    }

    /** A new partial file in dir; a name taken already gets " (2)", " (3)"... before its extension. */
    public static Stream createPartial(Context context, String dir, String name, String mime, long size, String hash,
            long seq) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int n = 2; !file.createNewFile(); n++) {
            file = new File(folder, base + " (" + n + ")" + ext);
        }
        File state = stateFile(context, hash);
        state.getParentFile().mkdirs();
        Stream stream = new Stream(file, state, hash, file.getName(), mime, size, seq, new BitSet());
        stream.flush();
        return stream;
    }

    public synchronized boolean isComplete() {
        return received.cardinality() >= chunkCount;
    }

    public synchronized boolean isEmpty() {
        return received.isEmpty();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized boolean hasChunk(int index) {
        return received.get(index);
    }

    /** The chunks still missing as half-open [from, to) ranges. */
    public synchronized ArrayList<int[]> missingRanges() {
        ArrayList<int[]> ranges = new ArrayList<>();
        for (int from = received.nextClearBit(0); from < chunkCount; ) {
            int to = Math.min(chunkCount, received.nextSetBit(from) < 0 ? chunkCount : received.nextSetBit(from));
            ranges.add(new int[]{from, to});
            from = received.nextClearBit(to);
        }
        return ranges;
    }

    /** Reads chunk index (which must have arrived) into buf and returns its length. */
    public synchronized int readChunk(int index, byte[] buf) throws IOException {
        if (closed) {
            throw new IOException(name + " is closed");
        }
        int length = (int) Math.min(CHUNK, size - (long) index * CHUNK);
        data.seek((long) index * CHUNK);
        data.readFully(buf, 0, length);
        return length;
    }

    /** Stores a chunk and wakes whoever waits on this stream for it. */
    public synchronized void writeChunk(int index, byte[] buf, int length) throws IOException {
        if (closed) {
            throw new IOException(name + " is closed");
        }
        if (index < 0 || index >= chunkCount || length != Math.min(CHUNK, size - (long) index * CHUNK)) {
            throw new IOException("chunk " + index + " of " + name + " does not fit");
        }
        data.seek((long) index * CHUNK);
        data.write(buf, 0, length);
        received.set(index);
        notifyAll();
    }

    /** Saves which chunks arrived, so the file can be resumed. */
    public synchronized void flush() {
        if (closed) {
            return;
        }
        try {
            data.getFD().sync();
            FileUtil.write(state, new ContentWriter((byte) 6, new JSONObject().put("path", file.getPath())
                    .put("name", name).put("mime", mime).put("size", size).put("seq", timestamp)
                    .put("received", Base64.getEncoder().encodeToString(received.toByteArray())).toString()));
        } catch (Exception e) {
            Log2.log("W", "cannot save the state of " + name + ": " + e, null);
        }
    }

    /**
     * Closes the complete file and returns its URI; the state file is dropped. A file whose SHA-256
     * is not hash is deleted instead.
     */
    public synchronized Uri toUri() throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buf = new byte[65536];
        data.seek(0);
        for (int n; (n = data.read(buf)) > 0; ) {
            digest.update(buf, 0, n);
        }
        close();
        state.delete();
        if (!String.format("%064x", new BigInteger(1, digest.digest())).equals(hash)) {
            file.delete();
            throw new IOException(name + " does not match its SHA-256, deleted");
        }
        return Uri.fromFile(file);
    }

    /** Lets the file go for now; what arrived stays saved, so a later offer resumes it. */
    public synchronized void discard() {
        flush();
        close();
        withdrawn = true;
    }

    private void close() {
        closed = true;
        notifyAll();
        try {
            data.close();
        } catch (IOException ignored) {
        }
    }
}
