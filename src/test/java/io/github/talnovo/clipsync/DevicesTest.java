/*
 * Starts B ("bee") and C ("sea") once for the whole class. They share KEY, have discovery off and
 * dial each other's port, so they are linked before any test runs. Each test then starts this
 * device with startThis, inherited from WithDevices, using its own config. It checks the outcome
 * in three places: the status.json files, the Robolectric log under the tag "ClipSync", and the
 * other devices' output lines. Work on the devices is asynchronous, so most checks poll through
 * eventually, await or awaitClip. B and C live across tests, so texts get a nanoTime suffix to
 * stay unique.
 */
package io.github.talnovo.clipsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.ConfigStore;

/** This device with two others, B and C, linked to each other. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends WithDevices {
    /**
     * 32 copies of "5a" give a 64-character hex key; anotherKeyIsRefusedOnBothSides uses a
     * different key of the same length.
     */
    static final String KEY = "5a".repeat(32);

    @BeforeClass
    public static void startOthers() throws Exception {
        portB = SyncServiceTest.freePort();
        portC = SyncServiceTest.freePort();
        b = new Device("device_name", "bee", "port", "" + portB, "psk", KEY, "discovery", "false", "direct", "true",
                "peers", "127.0.0.1:" + portC);
        c = new Device("device_name", "sea", "port", "" + portC, "psk", KEY, "discovery", "false", "direct", "true",
                "peers", "127.0.0.1:" + portB);
        b.await("connected via");
        c.await("connected via");
    }

    static void eventually(BooleanSupplier check) throws InterruptedException {
        // Polls up to 3000 times, 10 ms apart (about 30 seconds). The final assert evaluates the
        // check once more, so a check that turns true on the last step still passes.
        for (int i = 0; i < 3000 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(check.getAsBoolean());
    }

    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("ClipSync").stream().anyMatch(line -> line.msg.contains(text));
    }

    static JSONObject status(File dir) {
        try {
            // A missing or half-written status.json yields an empty object. optString then gives
            // "" and optJSONArray gives null, which lists treats as no match, so the poll simply
            // tries again.
            return new JSONObject(new String(Files.readAllBytes(new File(dir, "status.json").toPath())));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static boolean lists(JSONArray peers, String name) {
        // A null array is tolerated here, since status returns null arrays before the file exists.
        for (int i = 0; peers != null && i < peers.length(); i++) {
            if (name.equals(peers.optJSONObject(i).optString("name"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void linksAttachAndTellEachOtherTheirPeers() throws Exception {
        startThis("peers", "127.0.0.1:" + portB);
        eventually(() -> "connected".equals(status(app.getFilesDir()).optString("state"))
                && lists(status(app.getFilesDir()).optJSONArray("peers"), "bee"));
        // C is reached through B's roster.
        eventually(() -> lists(status(app.getFilesDir()).optJSONArray("indirect_peers"), "sea"));
        // The check also runs from B's side: B's own status must list this device.
        eventually(() -> lists(status(b.dir).optJSONArray("peers"), "ay"));
    }

    @Test
    public void twoLinksToOnePeerKeepOne() throws Exception {
        // B and C dial each other: one of them closes one of the two links.
        eventually(() -> b.has("closing the") || c.has("closing the"));
        // By the time either device logs the close, B's peers may list sea only once.
        JSONArray peers = status(b.dir).optJSONArray("peers");
        int links = 0;
        for (int i = 0; i < peers.length(); i++) {
            links += "sea".equals(peers.getJSONObject(i).optString("name")) ? 1 : 0;
        }
        assertEquals(1, links);
    }

    @Test
    public void anotherKeyIsRefusedOnBothSides() throws Exception {
        startThis("peers", "127.0.0.1:" + portB, "psk", "6b".repeat(32));
        // Which side notices first varies, so the test accepts either message from this device,
        // then also requires B's refusal and no "bee" in this device's peers.
        eventually(() -> logged("wrong key, refused") || logged("refused our key"));
        b.await("wrong key, refused");
        assertTrue(!lists(status(app.getFilesDir()).optJSONArray("peers"), "bee"));
    }

    @Test
    public void aLinkToThisDeviceIsFound() throws Exception {
        int own = SyncServiceTest.freePort();
        // The device dials its own listening port, so the link reaches itself.
        startThis("port", "" + own, "peers", "127.0.0.1:" + own);
        eventually(() -> logged("that is this device"));
    }

    @Test
    public void aLostLinkIsDialledAgain() throws Exception {
        SyncService service = startThis("peers", "127.0.0.1:" + portB);
        eventually(() -> lists(status(app.getFilesDir()).optJSONArray("peers"), "bee"));
        // Closing the first session's link must make bee leave the peers list and then come back
        // without any action from the test.
        service.peers.values().iterator().next().link.close();
        eventually(() -> !lists(status(app.getFilesDir()).optJSONArray("peers"), "bee"));
        eventually(() -> lists(status(app.getFilesDir()).optJSONArray("peers"), "bee"));
    }

    @Test
    public void keysRotateByAgreement() throws Exception {
        startThis("peers", "127.0.0.1:" + portB, "psk_rotate", "true", "psk_since", "1");
        eventually(() -> logged("key schedule reconciled with bee"));
        b.await("key schedule reconciled with ay");
        // The line is logged before the schedule is saved.
        eventually(() -> Long.parseLong(ConfigStore.read(app).getProperty("psk_agreed", "0")) > 0);
        String next = ConfigStore.read(app).getProperty("psk_next");
        assertEquals(64, next.length());
        // B runs in another process, so its config is read straight from its file. A failed read
        // counts as "not yet", and the poll continues until B has saved the same psk_next.
        eventually(() -> {
            Properties theirs = new Properties();
            try (java.io.InputStream in = new java.io.FileInputStream(new File(b.dir, ConfigStore.FILE_NAME))) {
                theirs.load(in);
            } catch (java.io.IOException e) {
                return false;
            }
            return next.equals(theirs.getProperty("psk_next"));
        });
    }

    @Test
    public void aDeviceWithoutSuCarriesOn() throws Exception {
        b.await("root: no su on this device, skipped");
        eventually(() -> "connected".equals(status(b.dir).optString("state")));
    }

    void copy(String text) {
        // Another app copies a moment later: the clip's timestamp tells the two apart.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("test", text));
    }

    String clipboard() {
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Null when the clipboard is empty, so a poll comparing against it does not throw.
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    @Test
    public void copiedTextReachesEveryDeviceOnceAndDoesNotEchoBack() throws Exception {
        String before = "on bee before " + System.nanoTime();
        b.send("copy " + before);
        b.awaitClip(before);
        startThis("peers", "127.0.0.1:" + portB);
        // B brings this device up to date first, so the copy below is the newer clip.
        eventually(() -> before.equals(clipboard()));
        eventually(() -> lists(status(app.getFilesDir()).optJSONArray("indirect_peers"), "sea"));
        String text = "forwarded to sea " + System.nanoTime();
        copy(text);
        b.awaitClip(text);
        // A and C are not linked: B forwards it.
        c.awaitClip(text);
        // The ", forwarded" marker shows C applied the clip it got through B.
        c.await("applied remote clip locally (" + text.length() + " chars, forwarded)");
        Thread.sleep(2000);
        // The prefix leaves out the closing part, so it matches any "applied remote clip locally"
        // line for this length, forwarded or not. A hit within the two seconds would mean the text
        // echoed back to this device.
        assertTrue(!logged("applied remote clip locally (" + text.length() + " chars"));
    }

    @Test
    public void aTextCopiedAgainAfterAnotherClipGoesOutAgain() throws Exception {
        String alpha = "alpha " + System.nanoTime(), beta = "beta " + System.nanoTime(), gamma = "gamma " + System.nanoTime();
        b.send("copy " + beta);
        b.awaitClip(beta);
        startThis("peers", "127.0.0.1:" + portB);
        eventually(() -> beta.equals(clipboard()));
        copy(alpha);
        b.awaitClip(alpha);
        // This checks that copying alpha again after beta is still sent: the device must not treat
        // a repeat of an earlier text as already sent once another clip came in between.
        copy(beta);
        b.awaitClip(beta);
        copy(alpha);
        b.awaitClip(alpha);
        // A clip of B's own in between: this device's text goes out again too.
        b.send("copy " + gamma);
        eventually(() -> gamma.equals(clipboard()));
        copy(alpha);
        b.awaitClip(alpha);
    }

    @Test
    public void aClipCopiedAloneGoesOutOnAttachAndTheOlderClipDoesNotComeBack() throws Exception {
        String older = "older on bee " + System.nanoTime();
        b.send("copy " + older);
        b.awaitClip(older);
        // The only configured peer is a free port nobody listens on, so the copy below is made
        // while this device has no link.
        SyncService service = startThis("peers", "127.0.0.1:" + SyncServiceTest.freePort());
        String lonely = "copied alone " + System.nanoTime();
        copy(lonely);
        // The listener has taken the clip before any link exists.
        eventually(() -> logged("clip (listener): text " + lonely.length() + " chars"));
        Properties properties = ConfigStore.read(app);
        properties.setProperty("peers", "127.0.0.1:" + portB);
        ConfigStore.save(app, properties);
        // The RELOAD intent makes the running service pick up the saved peers; a is the service
        // controller that startThis leaves in WithDevices.
        a.withIntent(new Intent("io.github.talnovo.clipsync.RELOAD")).startCommand(0, 1);
        b.awaitClip(lonely);
        Thread.sleep(2000);
        // B's older clip arrived during catch-up but must not replace the newer local one; the
        // test also checks there is exactly one peer.
        assertEquals(lonely, clipboard());
        assertTrue(service.peers.size() == 1);
    }

    @Test
    public void textOverTheLimitIsNotSent() throws Exception {
        // The limit is 1024 bytes, so the 1500-character text below goes over it.
        startThis("peers", "127.0.0.1:" + portB, "max_bytes", "1024");
        copy("x".repeat(1500));
        eventually(() -> logged("text too long, skipped (1500 chars)"));
    }

    @Test
    public void theClipActionSendsItsClipAndFetchReadsTheClipboard() throws Exception {
        String before = "on bee before the intent " + System.nanoTime();
        b.send("copy " + before);
        b.awaitClip(before);
        SyncService service = startThis("peers", "127.0.0.1:" + portB);
        // B's catch-up lands first, so it cannot replace the sent clip before the listener reads it.
        eventually(() -> before.equals(clipboard()));
        eventually(() -> lists(status(app.getFilesDir()).optJSONArray("peers"), "bee"));
        String sent = "sent by intent " + System.nanoTime();
        Intent push = new Intent("io.github.talnovo.clipsync.CLIP");
        push.setClipData(ClipData.newPlainText("t", sent));
        // The CLIP intent carries its text as ClipData, and B must receive that text.
        a.withIntent(push).startCommand(0, 1);
        b.awaitClip(sent);
        // In the background the app is not told of a new clip: fetch reads it.
        app.getSystemService(ClipboardManager.class).removePrimaryClipChangedListener(service.clipListener);
        String waiting = "not announced " + System.nanoTime();
        copy(waiting);
        // A new start id, 2, for a second command to the same service instance.
        a.withIntent(new Intent("io.github.talnovo.clipsync.CLIP").putExtra("fetch", true)).startCommand(0, 2);
        b.awaitClip(waiting);
    }
}
