package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/** The handle of one mDNS registration made by {@link NsdHelper#advertise}. */
public final class Advertisement implements NsdManager.RegistrationListener {
    public NsdManager manager;
    /** The name the service got, which NSD may have changed to resolve a conflict. */
    public volatile String name;

    /** Withdraws the registration. */
    public void close() {
        try {
            manager.unregisterService(this);
        } catch (Exception ignored) {
            // never registered, or already withdrawn
        }
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo info) {
        name = info.getServiceName();
        Log2.log("I", "mDNS advertising as " + name, null);
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
        Log2.log("W", "mdns advertise failed: error " + errorCode, null);
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo info) {
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
    }
}
