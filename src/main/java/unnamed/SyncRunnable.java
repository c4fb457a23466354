/*
 * Runs one of three service jobs, picked by kind. Kind 0 rotates keys, then waits on wakeMonitor
 * for the ping interval before pinging peers, broadcasting the key schedule and publishing the
 * status. Kind 1 browses mDNS once per interval and reconciles the dialers with the services
 * found. Any other kind asks su once to add the app to the deviceidle whitelist. The loops end
 * when running turns false or the thread is interrupted; any other exception is logged and ends
 * the job.
 */
package unnamed;

import android.net.Network;

import io.github.talnovo.clipsync.SyncService;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The service's loops: 0 pings peers, 1 browses mDNS, 2 runs the root helper once. */
public final class SyncRunnable implements Runnable {
    public final int kind;
    public final SyncService service;

    public SyncRunnable(int kind, SyncService service) {
        this.kind = kind;
        this.service = service;
    }

    /** With rotation on, an old key gets a successor to agree on, and an agreed one takes over when due. */
    static void rotateKeys(SyncService svc) {
        KeySchedule keys = svc.cfg.keySchedule;
        long now = System.currentTimeMillis();
        // With rotation off, or with no current key, nothing is saved or broadcast.
        if (!svc.cfg.rotateKeys || keys.current.isEmpty()) {
            return;
        }
        // A successor is generated only once in the propose phase; while next is set, it is kept.
        if (keys.phase(now) == KeyPhase.PROPOSE && keys.next.isEmpty()) {
            svc.saveKeySchedule(keys.withNext(KeyFormat.generate()));
        } else if (keys.phase(now) == KeyPhase.DUE) {
            // keys still holds the schedule from before the save, so keys.next is the key that the
            // log line reports.
            svc.saveKeySchedule(keys.rotate(now));
            Log2.log("I", "keys: switched to the agreed key " + Identity.fingerprint(keys.next), null);
        }
        // Reached on every pass with rotation on, whether or not the schedule changed.
        svc.broadcastKeySchedule();
    }

    @Override
    public void run() {
        SyncService svc = service;
        try {
            switch (kind) {
                case 0 -> {
                    while (svc.running) {
                        rotateKeys(svc);
                        synchronized (svc.wakeMonitor) {
                            // A notify on wakeMonitor ends the wait early, and the running check
                            // after it lets a stop end the loop without one more ping.
                            svc.wakeMonitor.wait(svc.pingInterval());
                        }
                        if (!svc.running) {
                            return;
                        }
                        svc.pingPeers();
                        svc.broadcastKeySchedule();
                        svc.updateStatus();
                    }
                }
                case 1 -> {
                    while (svc.running) {
                        Network network = svc.connectivity.getActiveNetwork();
                        if (svc.cfg.discoveryEnabled && network != null) {
                            // Taken before the browse, so any service whose foundAt is earlier
                            // than this was not seen in this round.
                            long round = System.currentTimeMillis();
                            for (AdvertisedService found : NsdHelper.discover(svc, network, "_clipsync._tcp.", svc.cfg.mdnsTimeout)) {
                                svc.mdnsServices.put(found.name, found);
                            }
                            // A service not found this round has gone away: its dialer stops.
                            svc.mdnsServices.values().removeIf(service -> ((AdvertisedService) service).foundAt < round);
                            // Our own advertisement is found too.
                            Advertisement own = svc.advertisement;
                            if (own != null && own.name != null) {
                                svc.mdnsServices.remove(own.name);
                            }
                            // Rechecked because the browse can take up to the mDNS timeout, and
                            // the service may have stopped meanwhile.
                            if (svc.running) {
                                svc.reconcileDialers();
                            }
                        }
                        synchronized (svc.wakeMonitor) {
                            svc.wakeMonitor.wait(svc.pingInterval());
                        }
                    }
                }
                default -> {
                    // Exempts the app from battery optimizations where the device is rooted.
                    if (!hasSu()) {
                        Log2.log("I", "root: no su on this device, skipped", null);
                        return;
                    }
                    // Merges error output into standard output, so a single reader collects both.
                    Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
                    try (OutputStream in = p.getOutputStream()) {
                        // The script whitelists the package, echoes a marker and exits; closing
                        // the stream after writing ends the shell's input.
                        in.write(("dumpsys deviceidle whitelist +" + svc.getPackageName() + "\necho __done__\nexit\n")
                                .getBytes(StandardCharsets.UTF_8));
                    }
                    StringBuffer output = new StringBuffer();
                    new DispatchTask((byte) 5, p, output).run();
                    p.destroy();
                    Log2.log("I", output.length() == 0 ? "root: done" : "root: " + output, null);
                }
            }
        } catch (InterruptedException e) {
            // the service is stopping
        } catch (Exception e) {
            Log2.log("W", Thread.currentThread().getName() + " failed", e);
        }
    }

    private static boolean hasSu() {
        String path = System.getenv("PATH");
        // Without PATH, only /system/bin and /system/xbin are searched. Only the presence of a
        // file named su is checked, not whether it can run.
        for (String dir : (path != null ? path : "/system/bin:/system/xbin").split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
