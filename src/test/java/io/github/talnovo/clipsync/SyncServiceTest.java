/*
 * Checks the sync service's lifecycle under Robolectric. Starting it serves the configured port
 * and writes status.json, and an invalid config stops it and disables the boot receiver. A RELOAD
 * intent re-reads the config, a boot broadcast starts the service, and screen-off and network loss
 * show in the status. Helpers pick a free port, write a config through ConfigStore, read
 * status.json and probe a port with a TCP connect.
 */
package io.github.talnovo.clipsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.ConfigStore;
import unnamed.Identity;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Binding port 0 lets the OS pick an unused port, and the socket is closed before the number
     * is returned so the service can bind it.
     */
    static int freePort() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * files_dir is set first, so a pair can override it, and an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    void configure(String... pairs) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("files_dir", app.getFilesDir() + "/ClipSync");
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        ConfigStore.save(app, properties);
    }

    JSONObject status() throws Exception {
        // The service writes status.json at the root of the app's files dir, not in the ClipSync
        // folder that files_dir names.
        return new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "status.json").toPath())));
    }

    static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // The port counts as served only if a connect to loopback succeeds within 2000 ms; any
            // IOException, a timeout included, gives false.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void startServesThePortAndStopSaysStopped() throws Exception {
        int port = freePort();
        configure("port", String.valueOf(port));
        // Clearing the node id makes the service load or create one during create.
        Identity.nodeId = null; // as in a new process
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        assertEquals("connecting", status().getString("state"));
        assertTrue(listening(port));
        String node = Identity.nodeId;
        Identity.nodeId = null;
        // Reloading after another clear must give the same id, which shows the id the service used
        // was stored, not only held in memory.
        Identity.ensureLoaded();
        assertEquals(node, Identity.nodeId);
        // The foreground notification's tap intent must open MainActivity.
        Intent tap = shadowOf(shadowOf(controller.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        controller.destroy();
        assertEquals("stopped", status().getString("state"));
    }

    @Test
    public void invalidConfigStopsAndTurnsAutoStartOff() throws Exception {
        Properties broken = new Properties();
        broken.setProperty("port", "0");
        // The file is written directly because ConfigStore.save refuses an invalid config, so port
        // 0 reaches the service only this way.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(app.getFilesDir(), ConfigStore.FILE_NAME))) {
            broken.store(out, null);
        }
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        assertEquals("stopped", status().getString("state"));
        assertEquals("invalid config", status().getString("detail"));
        // The service stops itself and BootReceiver is disabled, so an invalid config does not
        // restart the service on the next boot.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
    }

    @Test
    public void reloadMovesTheListenerAndKeepsTheOldConfigWhenTheNewOneIsInvalid() throws Exception {
        int first = freePort();
        configure("port", String.valueOf(first));
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        int second = freePort();
        configure("port", String.valueOf(second));
        // The RELOAD action is sent as a start command with start id 1; the listener must move to
        // the new port.
        controller.withIntent(new Intent("io.github.talnovo.clipsync.RELOAD")).startCommand(0, 1);
        assertEquals(second, controller.get().cfg.listenPort);
        assertTrue(listening(second));
        Properties properties = ConfigStore.read(app);
        // 99999 is outside 1–65535, and the file is again written directly; after the second
        // reload the old port is kept.
        properties.setProperty("port", "99999");
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(app.getFilesDir(), ConfigStore.FILE_NAME))) {
            properties.store(out, null);
        }
        controller.withIntent(new Intent("io.github.talnovo.clipsync.RELOAD")).startCommand(0, 2);
        assertEquals(second, controller.get().cfg.listenPort);
        controller.destroy();
    }

    @Test
    public void bootStartsTheService() {
        // A boot broadcast alone must start the service.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void networkLossAndScreenOffShowInTheStatus() throws Exception {
        configure("port", String.valueOf(freePort()));
        Host.phone(app);
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        SyncService service = controller.get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches the service only once the main looper runs, so the looper is idled
        // before the status is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("idle", status().getString("state"));
        // The network callback is called directly with the active network, which stands for a real
        // loss.
        service.networkCallback.onLost(service.connectivity.getActiveNetwork());
        assertEquals("no network", status().getString("state"));
        controller.destroy();
    }
}
