/*
 * Checks that the sync service finds other devices over mDNS and keeps its dialers in step with
 * the configured peers and the services it has found. The class runs with the LoopbackNsd shadow
 * in place of the platform's service discovery. start writes a config holding a free port and the
 * shared key, saves it through ConfigStore and creates the service, and the After method destroys
 * that controller. Every test must therefore call start before it ends, or stop fails on a null
 * controller.
 */
package io.github.talnovo.clipsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import unnamed.AdvertisedService;
import unnamed.ConfigStore;
import unnamed.LoopbackNsd;
import unnamed.SyncWorker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackNsd.class)
public class MdnsTest {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<SyncService> controller;

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * The base settings are set first and the caller's key/value pairs after them, so a pair can
     * override the port or the key. Pairs are read two at a time, so an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    SyncService start(String... config) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("files_dir", app.getFilesDir() + "/ClipSync");
        properties.setProperty("port", "" + SyncServiceTest.freePort());
        properties.setProperty("psk", DevicesTest.KEY);
        for (int i = 0; i < config.length; i += 2) {
            properties.setProperty(config[i], config[i + 1]);
        }
        ConfigStore.save(app, properties);
        Host.phone(app);
        controller = Robolectric.buildService(SyncService.class).create();
        return controller.get();
    }

    @Test
    public void devicesWithoutPeersFindEachOtherAndADeviceThatLeavesIsDropped() throws Exception {
        // The second device runs with the same key on its own free port, and the test waits for
        // its advertising message so that it is already announced when this service starts
        // browsing.
        Device other = new Device("device_name", "dee", "port", "" + SyncServiceTest.freePort(), "psk", DevicesTest.KEY);
        other.await("mDNS advertising as");
        SyncService service = start("device_name", "ay");
        // Polls until status.json lists "dee" among its peers, which shows discovery and
        // connection worked end to end.
        DevicesTest.eventually(() -> DevicesTest.lists(DevicesTest.status(app.getFilesDir()).optJSONArray("peers"), "dee"));
        assertTrue(DevicesTest.logged("mDNS advertising as"));
        other.close();
        // Wakes the service's loops so the closed device's departure is acted on, then polls until
        // no dialer is left.
        service.wakeLoops();
        DevicesTest.eventually(() -> service.dialers.isEmpty());
    }

    @Test
    public void dialersFollowThePeersAndTheServicesFound() throws Exception {
        SyncService service = start("direct", "true", "peers", "127.0.0.1:1");
        AdvertisedService found = new AdvertisedService();
        found.name = "pc";
        found.addresses = new ArrayList<>(Arrays.asList("127.0.0.1:2"));
        // The found service is put straight into the map, so reconcileDialers is tested without
        // real discovery.
        service.mdnsServices.put("pc", found);
        service.reconcileDialers();
        // The key order is checked, with the configured peer first and then the found service
        // under "*mdns*" plus its name.
        assertEquals(Arrays.asList("127.0.0.1:1", "*mdns*pc"), new ArrayList<>(service.dialers.keySet()));
        SyncWorker dialer = service.dialers.get("*mdns*pc");
        service.mdnsServices.clear();
        service.reconcileDialers();
        assertEquals(Arrays.asList("127.0.0.1:1"), new ArrayList<>(service.dialers.keySet()));
        // Dropping the found service removes its dialer and stops that worker, while the
        // configured peer's dialer stays.
        assertTrue(dialer.stopped);
        service.mdnsServices.put("pc", found);
        // With discovery off, a found service gets no dialer even though it is still in the map.
        service.cfg.discoveryEnabled = false;
        service.reconcileDialers();
        assertEquals(Arrays.asList("127.0.0.1:1"), new ArrayList<>(service.dialers.keySet()));
    }
}
