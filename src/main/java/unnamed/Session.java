package unnamed;

import io.github.talnovo.clipsync.SyncService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload or download of a file over up to streamCount data links, which this device dials
 * to the peer of the control link (DispatchTask kind 8). An upload sends the chunks of ranges;
 * a download asks for them and writes them through the callback.
 */
public final class Session {
    public final SyncService service;
    public final Config config;
    /** The control link the transfer belongs to. */
    public final ConnectionHolder channel;
    public final String hash;
    public final boolean upload;
    public final FileMeta file;
    public final Stream stream;
    public final List<int[]> ranges;
    public final TransferCallback callback;
    /** Where the data links are dialed: the peer's address on the control link. */
    public final String address;
    public final List<LinkSocket> links = new ArrayList<>();
    public final AtomicBoolean stopped = new AtomicBoolean();
    /** Set when the last data link ended; completed also when every chunk went through. */
    public final AtomicBoolean done = new AtomicBoolean();
    public final AtomicBoolean completed = new AtomicBoolean();
    public final AtomicInteger active = new AtomicInteger();
    public volatile String lastError;
    /** Run when a download ends without all its chunks and was not cancelled. */
    public RetryTask retryTask;

    public Session(SyncService service, Config config, ConnectionHolder channel, String hash, boolean upload,
            FileMeta file, Stream stream, List<int[]> ranges, TransferCallback callback) {
        this.service = service;
        this.config = config;
        this.channel = channel;
        this.hash = hash;
        this.upload = upload;
        this.file = file;
        this.stream = stream;
        this.ranges = ranges;
        this.callback = callback;
        this.address = String.valueOf(channel.link.remote);
    }

    /** Starts one data link per share of the chunks, at most streamCount. */
    public void start() {
        int total = 0;
        for (int[] range : ranges) {
            total += Math.max(0, range[1] - range[0]);
        }
        int per = Math.max(1, (total + Math.max(1, config.streamCount) - 1) / Math.max(1, config.streamCount));
        List<List<int[]>> shares = new ArrayList<>();
        List<int[]> share = new ArrayList<>();
        int room = per;
        for (int[] range : ranges) {
            for (int from = range[0]; from < range[1]; ) {
                int to = Math.min(range[1], from + room);
                share.add(new int[]{from, to});
                room -= to - from;
                from = to;
                if (room == 0) {
                    shares.add(share);
                    share = new ArrayList<>();
                    room = per;
                }
            }
        }
        if (!share.isEmpty()) {
            shares.add(share);
        }
        active.set(shares.size());
        if (shares.isEmpty()) {
            finish();
        }
        for (List<int[]> part : shares) {
            DispatchTask worker = new DispatchTask((byte) 8);
            worker.firstArg = this;
            worker.secondArg = part;
            new Thread(worker, "clipsync-transfer").start();
        }
    }

    /** Waits for the peer's ready frame (4), sends the chunks of part, then 13. */
    public void send(LinkSocket link, List<int[]> part) throws IOException, JSONException {
        link.receive();
        byte[] buf = new byte[Stream.CHUNK];
        try (ChunkedUriReader reader = new ChunkedUriReader(service, file)) {
            for (int[] range : part) {
                for (int i = range[0]; i < range[1] && !stopped.get(); i++) {
                    link.sendChunk(i, buf, reader.readChunk(i, buf));
                }
            }
        }
        if (!stopped.get()) {
            link.send(13, new JSONObject().put("sha256", hash));
        }
    }

    /** Asks for the chunks of part (8) and takes them until 13; 14 fails with the peer's reason. */
    public void receive(LinkSocket link, List<int[]> part) throws IOException, JSONException {
        JSONArray wanted = new JSONArray();
        for (int[] range : part) {
            wanted.put(new JSONArray().put(range[0]).put(range[1]));
        }
        link.send(8, new JSONObject().put("sha256", hash).put("ranges", wanted));
        while (!stopped.get()) {
            Message message = link.receive();
            if (message.type == LinkSocket.CHUNK) {
                callback.onChunk(message.index, message.payload, message.payload.length);
            } else if (message.type == 13) {
                return;
            } else if (message.type == 14) {
                throw new IOException(new JSONObject(new String(message.payload, StandardCharsets.UTF_8)).optString("reason"));
            }
        }
    }

    /** Called once the last data link ended. */
    public void finish() {
        boolean ok = !stopped.get() && (upload ? lastError == null : stream.isComplete());
        completed.set(ok);
        done.set(true);
        if (ok) {
            callback.finished(this);
        } else if (!stopped.get() && retryTask != null) {
            retryTask.run();
        }
    }

    /** Stops the transfer and closes its data links. */
    public void cancel() {
        stopped.set(true);
        synchronized (links) {
            for (LinkSocket link : links) {
                link.close();
            }
        }
    }
}
