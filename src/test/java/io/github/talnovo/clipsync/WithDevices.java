/*
 * Base class for tests that run this device as a SyncService inside the test next to two other
 * devices. A subclass sets portB, portC, b and c, and the AfterClass method closes both devices,
 * so a subclass must set both. startThis writes a config named "ay" with a free port, the shared
 * key, discovery off and direct peers on, then applies the caller's pairs over it. The After
 * method destroys this device only if startThis ran.
 */
package io.github.talnovo.clipsync;

import android.app.Application;

import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.ConfigStore;

/** This device (A, in the test) and two others in processes of their own, B and C, that a subclass starts. */
abstract class WithDevices {
    static int portB, portC;
    static Device b, c;
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<SyncService> a;

    @AfterClass
    public static void stopOthers() throws Exception {
        b.close();
        c.close();
    }

    @After
    public void stopThis() {
        if (a != null) {
            a.destroy();
        }
    }

    SyncService startThis(String... config) throws Exception {
        Host.phone(app);
        Properties properties = new Properties();
        properties.setProperty("files_dir", app.getFilesDir() + "/ClipSync");
        properties.setProperty("device_name", "ay");
        properties.setProperty("port", "" + SyncServiceTest.freePort());
        properties.setProperty("psk", DevicesTest.KEY);
        properties.setProperty("discovery", "false");
        properties.setProperty("direct", "true");
        // The caller's pairs come after the defaults, so they can turn discovery back on or set
        // peers; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < config.length; i += 2) {
            properties.setProperty(config[i], config[i + 1]);
        }
        ConfigStore.save(app, properties);
        a = Robolectric.buildService(SyncService.class).create();
        return a.get();
    }
}
