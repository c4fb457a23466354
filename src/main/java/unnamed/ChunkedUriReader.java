package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import io.github.talnovo.clipsync.SyncService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Chunk-aligned reads over a {@link Uri}.
 *
 * <p>When a file descriptor can be opened, chunks are read with positional
 * reads on its channel. Otherwise this reader keeps one forward-only stream
 * open and skips ahead chunk to chunk, re-opening only when the request
 * moves backwards. Chunk length is derived from the file size, so every
 * chunk before the last is exactly 524288 bytes.
 */
public final class ChunkedUriReader implements AutoCloseable
{
    /**
     * Bytes already consumed from the stream; reset to 0 whenever the stream is dropped or
     * replaced.
     */
    public long streamPosition;

    // channel is null when no descriptor could be opened; reads then fall
    // back to the sequential stream
    public final ParcelFileDescriptor pfd;
    public final FileChannel channel;
    public final SyncService service;
    public final Uri uri;
    public final long size;
    public InputStream stream;
    /**
     * Opening a descriptor is tried once here; any failure is swallowed, and every later read then
     * uses the sequential stream.
     */
    public ChunkedUriReader(SyncService service, FileMeta meta) {
        this.service = service;
        this.uri = meta.uri;
        this.size = meta.size;

        ParcelFileDescriptor pfd;
        try {
            if("file".equals(uri.getScheme())) {
                String path = uri.getPath();
                if(path == null) throw new NullPointerException("uri has no path");

                pfd = ParcelFileDescriptor.open(
                        new File(path),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                ContentResolver resolver = service.getContentResolver();
                pfd = resolver.openFileDescriptor(uri, "r");
            }
        } catch(Exception e) {
            pfd = null;
        }
        this.pfd = pfd;

        this.channel = pfd == null? null
                : new FileInputStream(pfd.getFileDescriptor()).getChannel();
    }
    /**
     * Read one chunk into {@code buf}, returning the chunk length.
     * {@code buf} must be at least 524288 bytes.
     */
    public int readChunk(int index, byte[] buf) throws IOException {
        // Computed in long so large indexes don't overflow int: index 4096 gives offset
        // 2147483648.
        long offset = (long) index * Stream.CHUNK;
        // Only the last chunk is shorter: with size 1200000, index 2 starts at 1048576 and reads
        // 151424 bytes. The index must address a chunk inside the file.
        int length = (int) Math.min(Stream.CHUNK, size - offset);

        // fast seekable path: positional reads need no shared position
        FileChannel channel = this.channel;
        if(channel != null) {
            ByteBuffer out = ByteBuffer.wrap(buf, 0, length);
            while(out.hasRemaining()) {
                // Positional reads leave the channel position alone, so adding out.position()
                // resumes correctly after a partial read.
                int n = channel.read(out, offset + out.position());
                if(n < 0) throw new IOException("short read at chunk " + index);
            }
            return length;
        }

        // sequential path: forward-only stream, skip ahead, re-open on backward seek
        try {
            InputStream in = this.stream;
            // A forward-only stream can't go back, so a missing stream or a request behind the
            // current position re-opens from byte 0.
            if(in == null || streamPosition > offset) {
                // The field is cleared before close, so a failing close can't leave a closed
                // stream behind for the next call.
                this.stream = null;
                streamPosition = 0;
                if(in != null) in.close();

                Context context = service;
                Uri uri = this.uri;
                if("file".equals(uri.getScheme())) {
                    String path = uri.getPath();
                    if(path == null) throw new NullPointerException("uri has no path");
                    in = new FileInputStream(path);
                } else {
                    ContentResolver resolver = context.getContentResolver();
                    in = resolver.openInputStream(uri);
                    if(in == null) throw new IOException("provider returned no stream for " + uri);
                }
                this.stream = in;
            }

            // skip() may return less than asked, so the loop repeats until the offset is reached.
            while(streamPosition < offset) {
                long skipped = in.skip(offset - streamPosition);
                if(skipped <= 0) {
                    // skip() may legitimately stall; a single-byte read makes progress
                    // or proves EOF
                    if(in.read() < 0) throw new IOException("short read");
                    skipped = 1;
                }
                streamPosition += skipped;
            }

            int read = 0;
            while(read < length) {
                int n = in.read(buf, read, length - read);
                if(n < 0) throw new IOException("short read at chunk " + index);
                read += n;
            }
            // After this, the next consecutive chunk needs no skip.
            streamPosition += read;
            return length;
        } catch(Exception e) {
            // a broken stream must not be reused; the next read re-opens cleanly
            InputStream dead = this.stream;
            this.stream = null;
            streamPosition = 0;
            if(dead != null) {try {dead.close();} catch(IOException ignored) {}}
            throw e;
        }
    }
    @Override
    public void close() {
        // Each close is guarded on its own, so one failure doesn't stop the others.
        try {if(this.channel != null) this.channel.close();}
        catch(Exception ignored) {}
        try {if(this.pfd != null) this.pfd.close();}
        catch(Exception ignored) {}

        try {if(this.stream != null) this.stream.close();}
        catch(Exception ignored) {}
    }
}
