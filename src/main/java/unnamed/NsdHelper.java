package unnamed;

import android.content.Context;
import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * mDNS/DNS-SD wrapper over {@link android.net.nsd.NsdManager}. Advertises a
 * service named after the device model, and discovers services of a given
 * type over a given {@link Network}. Discovery blocks until its timeout, so
 * callers should run it off the main thread.
 */
public abstract class NsdHelper {
    /** Single background thread on which NSD callbacks are delivered. */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 2));

    /**
     * Registers a service of type `svc` on `port`, named after the device model,
     * with `attributes` as TXT record entries. Returns the registration handle,
     * or null if NSD is unavailable or registration throws.
     */
    public static Advertisement advertise(Context context, String svc, int port,
                                          LinkedHashMap<String, String> attributes) {
        // The service name is the device model, so two devices of the same model advertise the
        // same name.
        String name = Build.MODEL;
        NsdManager nm = context.getSystemService(NsdManager.class);
        if (nm == null) return null;
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(svc);
        info.setPort(port);
        if (attributes != null) for (Map.Entry<String, String> e : attributes.entrySet()) {
            info.setAttribute(e.getKey(), e.getValue());
        }

        Advertisement ad = new Advertisement();
        ad.manager = nm;
        // Fence so the manager field is written before ad is handed to callbacks running on the
        // executor thread.
        VarHandle.storeStoreFence();
        try {
            // Any exception from registration is logged and turned into a null return, the same as
            // when NSD is unavailable.
            nm.registerService(info, NsdManager.PROTOCOL_DNS_SD, executor, ad);
            return ad;
        } catch (Exception e) {
            Log2.log("W", "mdns advertise failed: " + e, null);
            return null;
        }
    }

    /**
     * Discovers services of type `svc` on `network` for up to `timeoutMillis`,
     * then stops discovery and returns every instance that has at least one
     * address. Instances without TXT attributes get an empty map.
     */
    public static ArrayList<AdvertisedService> discover(Context context, Network network,
                                                        String svc, long timeoutMillis) {
        NsdManager nm = context.getSystemService(NsdManager.class);
        if (nm == null) return new ArrayList<>();

        DiscoveryState state = new DiscoveryState();
        state.manager = nm;
        state.executor = executor;
        // The stored type has no trailing dot, e.g. "_x._tcp." becomes "_x._tcp"; discoverServices
        // still gets svc unchanged.
        state.serviceType = svc.endsWith(".") ? svc.substring(0, svc.length() - 1) : svc;
        state.addresses = new LinkedHashMap<>();
        state.attributes = new LinkedHashMap<>();
        state.latch = new CountDownLatch(1);
        state.pending = new ArrayList<>();

        SDListener listener = new SDListener();
        listener.state = state;
        // Both fences order the links between state and listener before discovery can start
        // calling back on the executor.
        VarHandle.storeStoreFence();
        state.listener = listener;
        VarHandle.storeStoreFence();
        try {
            nm.discoverServices(svc, NsdManager.PROTOCOL_DNS_SD, network, executor, listener);
            // The result of await is ignored, so a countdown and a timeout lead to the same
            // collection below.
            state.latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log2.log("W", "mdns discovery: " + e, null);
        } finally {
            // Discovery is stopped on every path, including when discoverServices or await throws.
            state.stop();
        }

        ArrayList<AdvertisedService> out = new ArrayList<>();
        // Holds the monitor of the addresses map while copying it.
        synchronized (state.addresses) {
            for (Map.Entry<String, List<String>> e : state.addresses.entrySet()) {
                String key = e.getKey();
                List<String> ads = e.getValue();
                if (ads.isEmpty()) {
                    continue; // skip instances without any address
                }
                // The copy keeps later changes to the state lists out of the returned result.
                ArrayList<String> addrs = new ArrayList<>(ads);
                Map<String, String> attrs = state.attributes.get(key);
                AdvertisedService r = new AdvertisedService();
                r.name = key;
                r.addresses = addrs;
                r.attributes = attrs != null ? attrs : Collections.emptyMap();
                // This is the collection time, not the time each service was found.
                r.foundAt = System.currentTimeMillis();
                out.add(r);
            }
        }
        return out;
    }


}
