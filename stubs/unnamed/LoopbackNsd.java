// Stand-in, not app code: NSD between devices of ./start (and tests) on one machine, through files.
package unnamed;

import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * Stand-in for NSD (mDNS) between devices on one machine, for the start program and the tests:
 * Robolectric's NsdManager reaches no other process. A registration is a small Properties file
 * (type, port, TXT entries, owner pid) named after the service in a shared folder, the system
 * property clipsync.nsd (default /tmp/clipsync-nsd); discovery lists the folder and a service
 * resolves to 127.0.0.1 and its port. A taken name gets " (2)", " (3)"... as mDNS renames it.
 * Only the members NsdHelper calls.
 */
@Implements(NsdManager.class)
public class LoopbackNsd extends ShadowNsdManager {
    static final File DIR = new File(System.getProperty("clipsync.nsd", "/tmp/clipsync-nsd"));
    /** This process's registrations and discoveries by listener. */
    static final Map<NsdManager.RegistrationListener, Registration> registered = new ConcurrentHashMap<>();
    static final Map<NsdManager.DiscoveryListener, Discovery> discovering = new ConcurrentHashMap<>();

    record Registration(File file, Executor executor) {
    }

    record Discovery(String serviceType, Executor executor) {
    }

    @Implementation(minSdk = 33)
    protected void registerService(NsdServiceInfo info, int protocol, Executor executor,
                                   NsdManager.RegistrationListener listener) {
        Properties p = new Properties();
        p.setProperty("type", info.getServiceType());
        p.setProperty("port", String.valueOf(info.getPort()));
        p.setProperty("pid", String.valueOf(ProcessHandle.current().pid()));
        for (Map.Entry<String, byte[]> e : info.getAttributes().entrySet()) {
            p.setProperty("txt." + e.getKey(), e.getValue() != null ? new String(e.getValue(), StandardCharsets.UTF_8) : "");
        }
        DIR.mkdirs();
        File tmp = null;
        try {
            // Written whole, then linked under the first free name, so no one reads a half-written file.
            tmp = File.createTempFile(".new", null, DIR);
            try (OutputStream out = new FileOutputStream(tmp)) {
                p.store(out, null);
            }
            String name = info.getServiceName();
            File file;
            for (int n = 2; ; n++) {
                file = new File(DIR, URLEncoder.encode(name, StandardCharsets.UTF_8));
                if (read(file) == null) {
                    file.delete(); // none, or left by a process that is gone
                }
                try {
                    Files.createLink(file.toPath(), tmp.toPath());
                    break;
                } catch (FileAlreadyExistsException taken) {
                    name = info.getServiceName() + " (" + n + ")";
                }
            }
            file.deleteOnExit();
            registered.put(listener, new Registration(file, executor));
            info.setServiceName(name);
            executor.execute(() -> listener.onServiceRegistered(info));
        } catch (IOException e) {
            executor.execute(() -> listener.onRegistrationFailed(info, NsdManager.FAILURE_INTERNAL_ERROR));
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        Registration r = registered.remove(listener);
        if (r == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        r.file.delete();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(URLDecoder.decode(r.file.getName(), StandardCharsets.UTF_8));
        r.executor.execute(() -> listener.onServiceUnregistered(info));
    }

    /** Reports every live registration of the type once, as discovery finds what is there. */
    @Implementation(minSdk = 33)
    protected void discoverServices(String serviceType, int protocol, Network network, Executor executor,
                                    NsdManager.DiscoveryListener listener) {
        discovering.put(listener, new Discovery(serviceType, executor));
        executor.execute(() -> {
            listener.onDiscoveryStarted(serviceType);
            File[] files = DIR.listFiles();
            for (File file : files != null ? files : new File[0]) {
                Properties p = read(file);
                if (p != null && !file.getName().startsWith(".") && trim(p.getProperty("type")).equals(trim(serviceType))) {
                    listener.onServiceFound(info(file, p));
                }
            }
        });
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        Discovery d = discovering.remove(listener);
        if (d == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        d.executor.execute(() -> listener.onDiscoveryStopped(d.serviceType));
    }

    @Implementation(minSdk = 34)
    protected void resolveService(NsdServiceInfo service, Executor executor, NsdManager.ResolveListener listener) {
        File file = new File(DIR, URLEncoder.encode(service.getServiceName(), StandardCharsets.UTF_8));
        Properties p = read(file);
        if (p == null) {
            executor.execute(() -> listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR));
            return;
        }
        NsdServiceInfo info = info(file, p);
        info.setPort(Integer.parseInt(p.getProperty("port")));
        info.setHostAddresses(List.of(InetAddress.getLoopbackAddress()));
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("txt.")) {
                info.setAttribute(key.substring(4), p.getProperty(key));
            }
        }
        executor.execute(() -> listener.onServiceResolved(info));
    }

    @Resetter
    public static void reset() {
        ShadowNsdManager.reset();
        for (Registration r : registered.values()) {
            r.file.delete();
        }
        registered.clear();
        discovering.clear();
    }

    private static NsdServiceInfo info(File file, Properties p) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(URLDecoder.decode(file.getName(), StandardCharsets.UTF_8));
        info.setServiceType(p.getProperty("type"));
        return info;
    }

    /** The registration in file, or null when there is none or the process that made it is gone. */
    private static Properties read(File file) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
            long pid = Long.parseLong(p.getProperty("pid"));
            return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false) ? p : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String trim(String type) {
        return type == null ? "" : type.endsWith(".") ? type.substring(0, type.length() - 1) : type;
    }
}
