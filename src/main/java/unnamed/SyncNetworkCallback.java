/*
 * Relays Android network callbacks to the sync service and updates its shared network handle,
 * connection flags and discovered mDNS services. A capabilities change resets peer connections
 * only when the handle or the service's network state changed. Losing a network clears the flags,
 * closes its links and refreshes status.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.github.talnovo.clipsync.SyncService;

public final class SyncNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final SyncService service;

    public SyncNetworkCallback(SyncService service) {
        this.service = service;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        network.getClass();
        caps.getClass();
        long handle = network.getNetworkHandle();
        // The old handle is read before it is overwritten, so readvertising happens only on an
        // actual switch.
        boolean handleChanged = handle != this.service.networkHandle;
        this.service.networkHandle = handle;
        if (handleChanged) {
            this.service.readvertise("after a network change");
        }
        if (this.service.updateNetworkState(caps) || handleChanged) {
            Log2.log("I", "network: " + (this.service.onWifi ? "lan" : "mobile") + (this.service.hasInternet ? "" : " (no internet)"), null);
            this.service.redialNow();
            this.service.closeLinksOn(null);
            this.service.mdnsServices.clear();
            this.service.wakeLoops();
            this.service.pingPeers();
        }
    }

    @Override
    public final void onLost(Network network) {
        network.getClass();
        this.service.hasInternet = false;
        this.service.onWifi = false;
        Log2.log("I", "network lost", null);
        this.service.closeLinksOn(network);
        this.service.mdnsServices.clear();
        this.service.updateStatus();
    }
}
