/*
 * Runs a real SyncService under Robolectric with a fresh config (files under the app's files dir
 * and a free port) and feeds clips straight into service.clip.handleRemoteClip, as if they came
 * from one session named "peer". Each test then reads the system clipboard to see which clip was
 * applied. Every test builds its own service in start and destroys it in stop.
 */
package io.github.talnovo.clipsync;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.ClipSyncSession;
import unnamed.ConfigStore;
import unnamed.CryptoUtils;
import unnamed.Message;

/** How a clip from a peer is taken: once, newest first, ties by sender id, on the peer's clock. */
@RunWith(RobolectricTestRunner.class)
public class ClipRulesTest {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<SyncService> controller;
    SyncService service;
    ClipSyncSession peer;

    @Before
    public void start() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("files_dir", app.getFilesDir() + "/ClipSync");
        properties.setProperty("port", "" + SyncServiceTest.freePort());
        ConfigStore.save(app, properties);
        Host.phone(app);
        controller = Robolectric.buildService(SyncService.class).create();
        service = controller.get();
        // A session with no link behind it; the tests use it only as the sender passed to
        // handleRemoteClip and onMessage.
        peer = new ClipSyncSession(service.linkCallback, "peer", null, null);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    void receive(long ts, String from, String text) throws Exception {
        // The clip message carries ts, the sender id in from, the text's SHA-256, the text itself
        // and an empty "to" array.
        service.clip.handleRemoteClip(peer, new JSONObject().put("ts", ts).put("from", from).put("mime", "text/plain")
                .put("sha256", CryptoUtils.sha256Hex(text)).put("data", text).put("to", new org.json.JSONArray()));
    }

    String clipboard() {
        return String.valueOf(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void theSameClipIsAppliedOnce() throws Exception {
        receive(1000, "m", "first");
        // The user's own copy sits between two identical clips, so if the repeat were applied the
        // clipboard would read "first" again.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("user", "typed here"));
        receive(1000, "m", "first");
        assertEquals("typed here", clipboard());
    }

    @Test
    public void theNewestClipWinsAndTiesGoToTheHigherId() throws Exception {
        receive(5000, "m", "at five");
        // Trace: 4000 is older than 5000 and is dropped; the tie "a" vs "m" loses; the tie "z" vs
        // "m" wins.
        receive(4000, "z", "older");
        assertEquals("at five", clipboard());
        receive(5000, "a", "tie, lower id");
        assertEquals("at five", clipboard());
        receive(5000, "z", "tie, higher id");
        assertEquals("tie, higher id", clipboard());
    }

    @Test
    public void thePeersClockOffsetOrdersItsClips() throws Exception {
        receive(5000, "m", "at five");
        // The probe answer: the peer's clock runs about 3000 ms ahead of ours.
        long now = System.currentTimeMillis();
        JSONObject answer = new JSONObject().put("t1", now).put("t2", now + 3000).put("t3", now + 3000);
        // Type 4 is delivered through the same linkCallback.onMessage path that a probe answer
        // from a real link takes, so the offset is recorded for this peer.
        service.linkCallback.onMessage(peer, new Message(4, answer.toString().getBytes(StandardCharsets.UTF_8)));
        receive(7000, "z", "at seven on its clock, four on ours");
        assertEquals("at five", clipboard());
        receive(9000, "z", "at nine on its clock, six on ours");
        assertEquals("at nine on its clock, six on ours", clipboard());
    }
}
