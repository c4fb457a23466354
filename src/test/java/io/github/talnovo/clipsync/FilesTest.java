package io.github.talnovo.clipsync;

import static io.github.talnovo.clipsync.DevicesTest.eventually;
import static io.github.talnovo.clipsync.DevicesTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.CacheIndex;
import unnamed.FileUtil;
import unnamed.Stream;

/**
 * Files between this device (A, in the test) and two others in processes of their own, B and C,
 * which are not linked to each other: A dials both, so a file of B reaches C through A.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest extends WithDevices {

    @BeforeClass
    public static void startOthers() throws Exception {
        portB = SyncServiceTest.freePort();
        portC = SyncServiceTest.freePort();
        // B and C dial a port where nobody listens: they only hear of each other through A.
        String nobody = "127.0.0.1:" + SyncServiceTest.freePort();
        b = new Device("device_name", "bee", "port", "" + portB, "psk", DevicesTest.KEY, "discovery", "false",
                "direct", "true", "peers", nobody);
        c = new Device("device_name", "sea", "port", "" + portC, "psk", DevicesTest.KEY, "discovery", "false",
                "direct", "true", "peers", nobody);
        b.await("service started");
        c.await("service started");
    }

    /** This device dials B unless the test says otherwise. */
    @Override
    SyncService startThis(String... config) throws Exception {
        String[] all = Arrays.copyOf(new String[] {"peers", "127.0.0.1:" + portB}, 2 + config.length);
        System.arraycopy(config, 0, all, 2, config.length);
        return super.startThis(all);
    }

    /** A file of random bytes, named name plus a number so that each test offers new files. */
    static File file(String name, int size) throws Exception {
        File f = new File(Files.createTempDirectory("clipsync-files").toFile(), name + System.nanoTime() % 100000 + ".bin");
        byte[] bytes = new byte[size];
        new Random().nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f;
    }

    String hash(File f) {
        return FileUtil.fileMetaFor(app, Uri.fromFile(f), 1 << 30).hash;
    }

    /** Once this device is attached to every one of its peers. */
    static void attached(SyncService service, int count) throws InterruptedException {
        eventually(() -> service.peers.size() == count && service.peers.values().stream().allMatch(s -> s.attached));
    }

    void copy(File f) {
        // A clip of the same moment as the last one counts as seen already: let the clock move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        app.getSystemService(ClipboardManager.class).setPrimaryClip(
                ClipData.newUri(app.getContentResolver(), f.getName(), Uri.fromFile(f)));
    }

    /** The file on this device's clipboard, once it is there. */
    File clipboardFile(String name) throws InterruptedException {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        eventually(() -> {
            ClipData clip = clipboard.getPrimaryClip();
            Uri uri = clip == null ? null : clip.getItemAt(0).getUri();
            return uri != null && uri.getPath().endsWith("/" + name);
        });
        return new File(clipboard.getPrimaryClip().getItemAt(0).getUri().getPath());
    }

    static void assertSame(File expected, File actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    @Test
    public void aFileIsPulledOneWayAndPushedTheOther() throws Exception {
        startThis("threads", "2");
        // A dialed B: A opens the data links for a file of B (pull) and for a file of its own (push).
        File ofB = file("of-bee", 1300000);
        b.send("copyfile " + ofB);
        File got = clipboardFile(ofB.getName());
        assertSame(ofB, got);
        assertEquals(app.getFilesDir() + "/ClipSync/" + ofB.getName(), got.getPath());
        assertEquals(Uri.fromFile(got), new CacheIndex(app).find(hash(ofB)));
        assertTrue(logged("offer: " + ofB.getName() + " (1300000 bytes), want all"));
        eventually(() -> logged("saved remote file locally (application/octet-stream " + ofB.getName() + " 1300000 bytes)"));

        File ofA = file("of-ay", 700000);
        copy(ofA);
        b.await("saved remote file locally (application/octet-stream " + ofA.getName());
        eventually(() -> logged("sent " + ofA.getName() + " to bee"));
        assertSame(ofA, new File(b.dir, "ClipSync/" + ofA.getName()));
    }

    @Test
    public void filesOverTheLimitAreNotOfferedOrSkippedAndAKnownOneIsNotFetched() throws Exception {
        File known = file("known", 600000);
        File stored = new File(app.getFilesDir(), known.getName());
        Files.copy(known.toPath(), stored.toPath());
        new CacheIndex(app).store(hash(known), Uri.fromFile(stored), known.getName(), "application/octet-stream", 600000);
        SyncService service = startThis("max_file_bytes_local", "1048576");
        attached(service, 1);

        File big = file("big", 1100000);
        copy(big);
        eventually(() -> logged("not offering " + big.getName() + " (application/octet-stream, 1100000 bytes): over the LAN limit (1 MB)"));

        File bigOfB = file("big-of-bee", 1100000);
        b.send("copyfile " + bigOfB);
        b.await("peer skipped " + bigOfB.getName() + ": 1100000 bytes > 1048576 (LAN limit)");
        eventually(() -> logged("offer: " + bigOfB.getName() + " skipped, 1100000 bytes > 1048576 (LAN limit)"));

        b.send("copyfile " + known);
        b.await("peer already has " + known.getName() + ", nothing transferred");
        eventually(() -> logged("offer: " + known.getName() + " already cached, re-used " + Uri.fromFile(stored)));
        assertEquals(stored, clipboardFile(known.getName()));
        assertFalse(new File(app.getFilesDir(), "ClipSync/" + known.getName()).exists());
        // The re-used file is this device's clip now: a new link's catch-up sends no earlier one (big).
        service.peers.values().iterator().next().link.close();
        eventually(() -> ShadowLog.getLogsForTag("ClipSync").stream().filter(line -> line.msg.contains("connected via")).count() == 2);
        Thread.sleep(2000);
        assertFalse(logged("catch-up to bee"));
    }

    @Test
    public void aTransferCutOffResumesFromItsMissingRanges() throws Exception {
        SyncService service = startThis("threads", "1");
        File large = file("large", 40 * Stream.CHUNK);
        b.send("copyfile " + large);
        eventually(() -> service.fileManager.pendingReceives.values().stream()
                .anyMatch(s -> !((Stream) s).isEmpty()));
        service.peers.values().iterator().next().link.close();
        // When the link is back, B offers its clip again and A asks for what it is missing.
        assertSame(large, clipboardFile(large.getName()));
        assertTrue(logged(" chunks (resume)"));
    }

    @Test
    public void aFileReachesADeviceThatIsNotLinkedThroughARelay() throws Exception {
        // B and C hold text, so no file of theirs that catch-up offers competes with the relayed one.
        b.send("copy text on bee");
        c.send("copy text on sea");
        b.awaitClip("text on bee");
        c.awaitClip("text on sea");
        attached(startThis("peers", "127.0.0.1:" + portB + ",127.0.0.1:" + portC), 2);
        File ofB = file("relayed", 1300000);
        String sha = hash(ofB).substring(0, 12);
        b.send("copyfile " + ofB);
        // A forwards B's offer to C, which asks A to relay it (17) and takes it from A once A offers it.
        c.await("relay: asked ay for " + sha);
        eventually(() -> logged("relay: accepted " + sha));
        c.await("offer: " + ofB.getName() + " from relay ");
        c.await("saved remote file locally (application/octet-stream " + ofB.getName());
        assertSame(ofB, new File(c.dir, "ClipSync/" + ofB.getName()));
    }

    @Test
    public void aRelayThatOptedOutOrIsOnLowBatteryDeclinesAndTheNextIsTried() throws Exception {
        for (String why : new String[] {"opted out", "low battery"}) {
            shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY,
                    why.equals("low battery") ? 10 : 80);
            attached(startThis("peers", "127.0.0.1:" + portB + ",127.0.0.1:" + portC,
                    "relay_opt_out", "" + why.equals("opted out")), 2);
            File ofB = file("declined", 600000);
            String sha = hash(ofB).substring(0, 12);
            b.send("copyfile " + ofB);
            eventually(() -> logged("relay: declined " + sha) && logged(" (" + why + ")"));
            // No other relay: C asks A, that offered it, for the file itself.
            c.await("relay: none left for " + sha + ", want directly");
            c.await("saved remote file locally (application/octet-stream " + ofB.getName());
            a.destroy();
            a = null;
        }
    }

    @Test
    public void theCacheDropsFilesBeyondItsLimitButNotTheOneInUse() throws Exception {
        attached(startThis("keep_max_mb", "1"), 1);
        File first = file("first", 700000);
        File second = file("second", 700000);
        b.send("copyfile " + first);
        File firstGot = clipboardFile(first.getName());
        b.send("copyfile " + second);
        File secondGot = clipboardFile(second.getName());
        eventually(() -> logged("cache: removed " + first.getName()));
        assertFalse(firstGot.exists());
        assertSame(second, secondGot);
    }
}
