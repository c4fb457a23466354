/*
 * Robolectric tests of link framing and of how this device reconciles its key schedule with a
 * peer's. The framing test writes one message with a LinkSocket into a byte buffer. It reads the
 * message back with a second LinkSocket that takes the two 32-byte keys in swapped order, then
 * flips a single bit and expects the read to fail. The reconcile helper saves a config holding a
 * given schedule and starts SyncService on it. It then delivers a type-5 message through the
 * service's link callback on a link carrying a proof key, and returns the schedule the service
 * persisted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import io.github.talnovo.clipsync.SyncService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    static String key(char c) {
        return String.valueOf(c).repeat(64);
    }

    @Test
    public void aTamperedFrameIsRefused() throws Exception {
        // The keys differ only in their first byte; the receiving side takes them in the opposite
        // order from the sender, so each direction's key lines up.
        byte[] one = new byte[32];
        byte[] two = new byte[32];
        two[0] = 1;
        // The connected loopback pair only supplies the Socket argument; the frame itself travels
        // through the byte-array streams.
        try (ServerSocket server = new ServerSocket(0); Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            new LinkSocket(null, socket, null, false, null, new DataOutputStream(wire), "", one, two)
                    .send(6, new JSONObject().put("data", "hi"));
            byte[] frame = wire.toByteArray();
            Message got = new LinkSocket(null, socket, null, true, new DataInputStream(new ByteArrayInputStream(frame)),
                    null, "", two, one).receive();
            assertEquals("hi", new JSONObject(new String(got.payload, StandardCharsets.UTF_8)).getString("data"));
            // Flipping the lowest bit of the last byte must make receive throw IOException instead
            // of returning altered data.
            frame[frame.length - 1] ^= 1;
            try {
                new LinkSocket(null, socket, null, true, new DataInputStream(new ByteArrayInputStream(frame)), null, "",
                        two, one).receive();
                fail();
            } catch (IOException expected) {
            }
        }
    }

    /** Sends the peer's key schedule message (type 5) to this device, over a link proved with the given key. */
    static KeySchedule reconcile(KeySchedule mine, String proof, String psk, String next) throws Exception {
        // The config is written before the service is created so that creating it loads this
        // schedule.
        Application app = RuntimeEnvironment.getApplication();
        Properties properties = ConfigStore.withKeySchedule(mine, false);
        properties.setProperty("files_dir", app.getFilesDir() + "/ClipSync");
        try (ServerSocket free = new ServerSocket(0)) {
            // The port comes from a server socket that is closed again at once, so the service can
            // bind a port that was just free.
            properties.setProperty("port", "" + free.getLocalPort());
        }
        ConfigStore.save(app, properties);
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        SyncService service = controller.get();
        try (ServerSocket server = new ServerSocket(0); Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
            // The proof argument stands for the key the peer proved on this link, which
            // reconciliation compares against the schedule.
            LinkSocket link = new LinkSocket(service, socket, null, false, null,
                    new DataOutputStream(new ByteArrayOutputStream()), proof, new byte[32], new byte[32]);
            ClipSyncSession session = new ClipSyncSession(service.linkCallback, "peer", link, null);
            JSONObject message = new JSONObject().put("psk", psk).put("next", next);
            // Type 5 carries the peer's current key as psk and its successor as next; an empty
            // next means it proposes none.
            service.linkCallback.onMessage(session, new Message(5, message.toString().getBytes(StandardCharsets.UTF_8)));
        }
        // The result is reread from the saved config, so each assertion checks what was persisted,
        // not in-memory state.
        KeySchedule result = ConfigStore.parse(ConfigStore.read(app)).keySchedule;
        controller.destroy();
        return result;
    }

    @Test
    public void keySchedulesReconcile() throws Exception {
        // Taking the time before reconcile lets the check below show that the confirmation time
        // was set during the call.
        long now = System.currentTimeMillis();
        KeySchedule mine = new KeySchedule(key('a'), "", Collections.emptyList(), 1000, 0, 0);
        // The peer proposes a successor: taken and confirmed.
        KeySchedule agreed = reconcile(mine, key('a'), key('a'), key('b'));
        assertEquals(key('b'), agreed.next);
        assertEquals(true, agreed.nextConfirmedAt >= now);
        // Two successors: both sides settle on the larger.
        KeySchedule proposing = new KeySchedule(key('a'), key('c'), Collections.emptyList(), 1000, 2000, 0);
        // Strings are compared by order: c is larger than the peer's b, so c stays; d is larger
        // than c, so d replaces it.
        assertEquals(key('c'), reconcile(proposing, key('a'), key('a'), key('b')).next);
        assertEquals(key('d'), reconcile(proposing, key('a'), key('a'), key('d')).next);
        // A trusted peer on another key moves us onto it; the old key is retired.
        KeySchedule moved = reconcile(mine, key('a'), key('e'), "");
        assertEquals(key('e'), moved.current);
        assertEquals(Arrays.asList(key('a')), moved.previous);
        // A peer that proved only a retired key does not.
        KeySchedule retired = new KeySchedule(key('a'), "", Arrays.asList(key('f')), 1000, 0, 0);
        // Proving only the retired key f is not enough to move us onto the peer's key.
        assertEquals(key('a'), reconcile(retired, key('f'), key('e'), "").current);
        // The peer already switched to our agreed successor, long enough ago: we switch too.
        KeySchedule due = new KeySchedule(key('a'), key('b'), Collections.emptyList(), 1000, 2000, 3000);
        KeySchedule switched = reconcile(due, key('b'), key('b'), "");
        assertEquals(key('b'), switched.current);
        assertEquals(Arrays.asList(key('a')), switched.previous);
    }
}
