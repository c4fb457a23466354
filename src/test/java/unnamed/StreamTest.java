/*
 * Robolectric tests of partial transfers and the received-file cache. A Stream is created for a
 * file of known length and SHA-256, divided into CHUNK-sized pieces. It reports missing chunks as
 * half-open index ranges, rejects pieces of the wrong size or index, and resumes after discard
 * through openPartial by hash. toUri yields the file only when its contents match the hash.
 * CacheIndex.trim drops entries by age and then by total size, oldest first, sparing the file just
 * received and hashes still in transfer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a transfer rests on: which chunks are missing, which fit, when a file is whole, and what the cache keeps. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
    final Application app = RuntimeEnvironment.getApplication();
    final String dir = app.getFilesDir() + "/ClipSync";

    /**
     * Produces lower-case hex, the form in which hashes are passed to createPartial and
     * openPartial.
     */
    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Renders each half-open range [from, to) as "from-to", so "3-5" means chunks 3 and 4.
     */
    static List<String> ranges(Stream stream) {
        List<String> out = new ArrayList<>();
        for (int[] range : stream.missingRanges()) {
            out.add(range[0] + "-" + range[1]);
        }
        return out;
    }

    static void write(Stream stream, byte[] file, int index) throws IOException {
        // A chunk starts at index * CHUNK and is cut short at the end of the file. For a file of 5
        // * CHUNK + 10 bytes, index 5 yields 10 bytes.
        int from = index * Stream.CHUNK;
        stream.writeChunk(index, Arrays.copyOfRange(file, from, Math.min(file.length, from + Stream.CHUNK)),
                Math.min(Stream.CHUNK, file.length - from));
    }

    @Test
    public void missingChunksAreHalfOpenRangesAndAResumedFileKeepsThem() throws Exception {
        // Five full chunks plus 10 bytes makes six chunks with a short last one; the fixed seed
        // keeps the contents repeatable.
        byte[] file = new byte[5 * Stream.CHUNK + 10];
        new Random(1).nextBytes(file);
        String hash = sha256(file);
        Stream stream = Stream.createPartial(app, dir, "six.bin", "application/octet-stream", file.length, hash, 7);
        assertEquals(6, stream.chunkCount);
        assertEquals(List.of("0-6"), ranges(stream));
        write(stream, file, 1);
        write(stream, file, 2);
        write(stream, file, 5);
        // With chunks 1, 2 and 5 written, chunk 0 and chunks 3 to 4 remain missing.
        assertEquals(List.of("0-1", "3-5"), ranges(stream));
        // A chunk of the wrong length or number does not fit.
        for (int index : new int[] {4, 6}) {
            try {
                stream.writeChunk(index, new byte[10], 10);
                fail();
            } catch (IOException expected) {
            }
        }
        // A link that went away lets the file go; the next offer of it resumes where it stopped.
        stream.discard();
        Stream resumed = Stream.openPartial(app, hash);
        assertEquals(List.of("0-1", "3-5"), ranges(resumed));
        // The timestamp given at creation, 7, is still there after resuming.
        assertEquals(7, resumed.timestamp);
        for (int index : new int[] {0, 3, 4}) {
            write(resumed, file, index);
        }
        assertTrue(resumed.isComplete());
        Uri uri = resumed.toUri();
        assertArrayEquals(file, Files.readAllBytes(new File(uri.getPath()).toPath()));
        // Once completed and handed out as a Uri, the file is no longer open as a partial.
        assertNull(Stream.openPartial(app, hash));
    }

    @Test
    public void aWholeFileThatIsNotTheOfferedOneIsDeleted() throws Exception {
        byte[] file = new byte[1000];
        // The hash is of 999 zero bytes while 1000 are written, so the finished file cannot match.
        Stream stream = Stream.createPartial(app, dir, "zeros.bin", "application/octet-stream", 1000, sha256(new byte[999]), 1);
        stream.writeChunk(0, file, 1000);
        try {
            stream.toUri();
            fail();
        } catch (IOException expected) {
        }
        // A mismatch deletes the file instead of leaving it in place.
        assertFalse(new File(dir, "zeros.bin").exists());
    }

    @Test
    public void theCacheDropsOldFilesAndTheOldestBeyondItsSizeButNeverOneInUse() throws Exception {
        CacheIndex cache = new CacheIndex(app);
        File[] files = new File[4];
        for (int i = 0; i < 4; i++) {
            files[i] = new File(app.getFilesDir(), "cached" + i);
            Files.write(files[i].toPath(), new byte[100]);
            cache.store("h" + i, Uri.fromFile(files[i]), files[i].getName(), "application/octet-stream", 100);
            // Sleeping between stores gives each entry a later time, so h0 is the oldest and h3
            // the newest.
            Thread.sleep(5);
        }
        // Size: 400 bytes held, 250 allowed; h0 is in transfer, so h1 and h2 go.
        cache.trim(1, 250, Uri.fromFile(files[3]), Set.of("h0"));
        assertEquals(List.of(true, false, false, true), Arrays.asList(files[0].exists(), files[1].exists(), files[2].exists(), files[3].exists()));
        assertNull(cache.find("h1"));
        // Age: with keep_hours 0 every file is too old but the one just received.
        cache.trim(0, 0, Uri.fromFile(files[3]), Set.of());
        assertFalse(files[0].exists());
        assertTrue(files[3].exists());
        // A freshly built index reports 1 at stats()[1], so the removals outlast the instance that
        // made them.
        assertEquals(1, new CacheIndex(app).stats()[1]);
    }
}
