package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/** What one {@link NsdHelper#discover} call has found so far. */
public final class DiscoveryState {
    public NsdManager manager;
    public Executor executor;
    /** The service type without its trailing dot. */
    public String serviceType;
    /** Instance name to its resolved "host:port" addresses; the map is the lock for both maps. */
    public LinkedHashMap<String, List<String>> addresses;
    public LinkedHashMap<String, Map<String, String>> attributes;
    /** Counted down when discovery cannot start, so the caller does not wait out its timeout. */
    public CountDownLatch latch;
    /** Found instances waiting to be resolved, the one being resolved first; NSD resolves one at a time per listener. */
    public ArrayList<NsdServiceInfo> pending;
    public SDListener listener;

    /** Stops discovery and any resolution still running. */
    public void stop() {
        synchronized (pending) {
            pending.clear();
        }
        try {
            manager.stopServiceDiscovery(listener);
        } catch (Exception ignored) {
            // discovery never started
        }
        try {
            manager.stopServiceResolution(listener);
        } catch (Exception ignored) {
            // no resolution running
        }
    }
}
