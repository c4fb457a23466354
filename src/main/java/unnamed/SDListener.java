/*
 * Serves as both discovery listener and resolve listener for one browse, writing into a shared
 * DiscoveryState. Each matching service name first gets an empty address list, which its resolved
 * host:port list and text attributes replace later. Resolves run one at a time through the pending
 * queue: its head is the service being resolved, and each success or failure removes the head and
 * starts the next. A failed start counts down the state's latch, releasing any thread waiting on
 * it.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the services {@link NsdHelper#discover} finds and resolves each into addresses. */
public final class SDListener implements NsdManager.DiscoveryListener, NsdManager.ResolveListener {
    /**
     * Shared with the browsing code: addresses and attributes are guarded by the addresses map's
     * lock, the pending queue by its own.
     */
    public DiscoveryState state;

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log2.log("W", "mdns discovery failed to start: error " + errorCode, null);
        state.latch.countDown();
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onServiceFound(NsdServiceInfo info) {
        // A null type, or one that still differs from state.serviceType once a trailing dot is
        // dropped, ignores the service.
        String type = info.getServiceType();
        // Types come with or without a trailing dot.
        if (type == null || !state.serviceType.equals(type.endsWith(".") ? type.substring(0, type.length() - 1) : type)) {
            return;
        }
        synchronized (state.addresses) {
            // putIfAbsent keeps an address list that is already resolved when the same name is
            // found again.
            state.addresses.putIfAbsent(info.getServiceName(), new ArrayList<>());
        }
        synchronized (state.pending) {
            state.pending.add(info);
            // Only a service that enters an empty queue starts a resolve; the rest wait for
            // resolveNext, so the listener is never in two resolves at once.
            if (state.pending.size() == 1) {
                resolve(info);
            }
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo info) {
        // Both maps lose the name under the one lock, so they stay in step.
        synchronized (state.addresses) {
            state.addresses.remove(info.getServiceName());
            state.attributes.remove(info.getServiceName());
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo info) {
        List<String> found = new ArrayList<>();
        for (InetAddress address : info.getHostAddresses()) {
            String host = address.getHostAddress();
            found.add((address instanceof Inet6Address ? "[" + host + "]" : host) + ":" + info.getPort());
        }
        Map<String, String> attrs = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> e : info.getAttributes().entrySet()) {
            // A key that has no value is stored with an empty string.
            attrs.put(e.getKey(), e.getValue() != null ? new String(e.getValue(), StandardCharsets.UTF_8) : "");
        }
        synchronized (state.addresses) {
            // Overwrites the entry made by onServiceFound, and puts the name back even if
            // onServiceLost removed it while the resolve ran.
            state.addresses.put(info.getServiceName(), found);
            state.attributes.put(info.getServiceName(), attrs);
        }
        resolveNext();
    }

    @Override
    public void onResolveFailed(NsdServiceInfo info, int errorCode) {
        Log2.log("I", "mdns: could not resolve " + info.getServiceName() + ": error " + errorCode, null);
        resolveNext();
    }

    /** Drops the instance just resolved and starts on the next one. */
    private void resolveNext() {
        // On an empty queue nothing is removed and nothing starts.
        synchronized (state.pending) {
            if (!state.pending.isEmpty()) {
                // The head is the service whose resolve just ended.
                state.pending.remove(0);
            }
            if (!state.pending.isEmpty()) {
                resolve(state.pending.get(0));
            }
        }
    }

    private void resolve(NsdServiceInfo info) {
        try {
            // Results arrive on state.executor's threads, which is why the queue and maps are
            // touched only under their locks.
            state.manager.resolveService(info, state.executor, this);
        } catch (Exception e) {
            Log2.log("I", "mdns: could not resolve " + info.getServiceName() + ": " + e, null);
            // A resolve that cannot start moves straight on; this runs while the caller may still
            // hold the pending lock, which Java monitors let the same thread take again.
            resolveNext();
        }
    }
}
