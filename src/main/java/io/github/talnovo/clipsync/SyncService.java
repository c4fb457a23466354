/*
 * Runs a foreground Android service that links this device to its peers and keeps the clipboard in
 * step with them. It also handles file offers, relay routes and key schedules between those peers.
 * onCreate reads the config, announces the service in the foreground and builds the clipboard and
 * transfer helpers. It then registers screen and network callbacks, starts one dialer thread per
 * wanted host spec, the listening server and three background loops. Links that attach are
 * registered in `peers` by peer id, where duplicates are settled. Their rosters fill
 * `advertisedPeers`, which feeds the relay logic and status.json. A RELOAD intent swaps the config
 * and rebuilds dialers, listener and links; onDestroy tears all of it down in reverse.
 */
package io.github.talnovo.clipsync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileMeta;
import unnamed.LinkRunState;
import unnamed.ClipSyncSession;
import unnamed.Log2;
import unnamed.ContentWriter;
import unnamed.NsdHelper;
import unnamed.Config;
import unnamed.NamedThreadFactory;
import unnamed.IndirectPeer;
import unnamed.PeerInfo;
import unnamed.Format;
import unnamed.TransferRegistry;
import unnamed.Problem;
import unnamed.SyncRunnable;
import unnamed.LinkSocket;
import unnamed.DialState;
import unnamed.ClipListener;
import unnamed.Server;
import unnamed.FetchTask;
import unnamed.SyncWorker;
import unnamed.ServerFactory;
import unnamed.ConfigStore;
import unnamed.PeerMessageHandler;
import unnamed.TaskRunner;
import unnamed.Prefs;
import unnamed.SyncNetworkCallback;
import unnamed.CacheIndex;
import unnamed.KeySchedule;
import unnamed.FileUtil;
import unnamed.ScreenReceiver;
import unnamed.DispatchTask;
import unnamed.ClipboardSyncHandler;
import unnamed.EntryFilter;
import unnamed.CryptoUtils;
import unnamed.TransferManager;
import unnamed.RelayRequest;
import unnamed.Advertisement;
import unnamed.Identity;
import unnamed.Session;
import unnamed.Stream;

/**
 * Foreground service that keeps clipboards in sync with every configured peer at once.
 */
public final class SyncService extends Service {

    /** Reported as "suspended" in the status file. */
    public static volatile boolean suspended;

    /** The live config, swapped whole on Apply. */
    public volatile Config cfg;

    /**
     * Handle of the network that was active when the service started, or 0 when there was none.
     */
    public volatile long networkHandle;

    /** When the key schedule was last sent to all peers, and which one it was. */
    public volatile long lastKeyBroadcast;
    /**
     * Compared with cfg.keySchedule in broadcastKeySchedule to detect a change since the last
     * send.
     */
    public volatile KeySchedule lastKeySchedule;

    /**
     * Null when listening failed or the service is stopping; readvertise advertises only while
     * this is non-null.
     */
    public volatile Server server;
    public volatile Advertisement advertisement;

    /** When set, shown as an extra waiting target in the status. */
    public volatile String waitReason;

    /**
     * Built in onCreate only after the config parsed, so these stay null when start-up stopped
     * early; `started` says whether they are usable.
     */
    public CacheIndex cache;
    public ClipboardManager clipboard;
    public PowerManager power;
    public ConnectivityManager connectivity;
    public ClipboardSyncHandler clip;
    public TransferManager fileManager;
    /**
     * Set only after a valid config was read; onStartCommand and onDestroy skip all work that
     * needs the fields above when it is false.
     */
    public boolean started;

    /**
     * A single thread runs clipboard dispatch and fetch tasks one after another, in the order they
     * were submitted.
     */
    public final ExecutorService clipExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 5));

    /** Primary-clip listener registered on the clipboard. */
    public final ClipListener clipListener;

    /**
     * Separate handler instances are given to the clipboard handler, the transfer manager, links
     * and the listening server.
     */
    public final PeerMessageHandler clipCallback;
    public final PeerMessageHandler fileCallback;
    /**
     * Runs the per-peer tasks queued by pingPeers, at most four at a time.
     */
    public final ExecutorService peerExecutor = Executors.newFixedThreadPool(4, new NamedThreadFactory((byte) 6));

    /** host spec to live supervisor for it. reconcileDialers keeps exactly one per spec in cfg, plus, if discoveryEnabled, one per currently-advertised mDNS service. */
    public final LinkedHashMap<String, SyncWorker> dialers = new LinkedHashMap<>();
    /**
     * Attached or attaching sessions keyed by the remote peer id; registerPeer keeps at most one
     * per id.
     */
    public final ConcurrentHashMap<String, ClipSyncSession> peers = new ConcurrentHashMap<>();
    /**
     * Rosters received from peers, keyed by the id of the peer that sent them; an entry is dropped
     * when that peer's link closes.
     */
    public final ConcurrentHashMap<String, JSONArray> advertisedPeers = new ConcurrentHashMap<>();

    public final ScreenReceiver screenReceiver = new ScreenReceiver(this);
    public final SyncNetworkCallback networkCallback = new SyncNetworkCallback(this);

    /** targets currently being hello-attached, not yet in `peers` */
    public final ConcurrentHashMap.KeySetView<String, Boolean> attaching = ConcurrentHashMap.newKeySet();
    /** Peers that said goodbye because they were idle. */
    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingPeers = ConcurrentHashMap.newKeySet();

    /**
     * Passed to ServerFactory.listen for inbound connections.
     */
    public final PeerMessageHandler linkCallback;
    public final PeerMessageHandler listenHandler;
    /**
     * Service names found by mDNS browsing; each key becomes a "*mdns*"-prefixed dialer spec while
     * discovery is on.
     */
    public final ConcurrentHashMap<String, Object> mdnsServices = new ConcurrentHashMap<>();

    /**
     * Monitor that wakeLoops notifies to cut a loop's wait short.
     */
    public final Object wakeMonitor = new Object();

    /**
     * Kept so onDestroy can interrupt these loops; the root thread started in onCreate is not
     * kept.
     */
    public Thread pingThread;
    public Thread browseThread;

    public volatile String state = "stopped"; // stopped/no network/connecting/connected/relay/idle
    /**
     * Optional detail shown next to `state`, such as "screen off"; null when there is none.
     */
    public volatile String detail;
    /**
     * Shared with the clipboard handler; pingPeers and onDestroy notify waiters on it.
     */
    public final Object stateLock = new Object();

    /** Last published status and when it was written. */
    public volatile String lastStatusKey;
    /**
     * Together with lastStatusKey this lets publishStatus skip an identical write within 60
     * seconds.
     */
    public volatile long lastStatusTime;
    /**
     * Serializes writes of status.json.
     */
    public final Object statusLock = new Object();

    /**
     * Cleared first in onDestroy so every loop that checks it stops.
     */
    public volatile boolean running = true;
    /**
     * Overwritten in onCreate from PowerManager.isInteractive once the receiver is registered.
     */
    public volatile boolean screenOn = true;
    public volatile boolean onWifi;
    /**
     * Starts true and is replaced by updateNetworkState in onCreate before any status depends on
     * it.
     */
    public volatile boolean hasInternet = true;

    /**
     * The handlers need `this`, so they are created in the constructor rather than in field
     * initializers.
     */
    public SyncService() {
        clipListener = new ClipListener(this);
        clipCallback = new PeerMessageHandler(this);
        fileCallback = new PeerMessageHandler(this);
        linkCallback = new PeerMessageHandler(this);
        listenHandler = new PeerMessageHandler(this);
    }

    /**
     * Binding is not supported; callers talk to the service through start intents.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    /**
     * Start-up order matters: foreground first, then config, then helpers, callbacks, dialers,
     * listener and loops. Any step that fails after the config parsed leaves `started` true.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is set up before anything else so later steps, including the invalid-config
        // path, can log.
        Log2.init(this);
        Identity.ensureLoaded();
        Log2.log("I", Format.concat("ClipSync ", Build.MODEL,
                ", node ", Identity.shortId(Identity.nodeId), " (protocol 5)"), null);
        NotificationManager nm = getSystemService(NotificationManager.class);
        // System services are checked and a missing one ends start-up with a NullPointerException.
        if (nm == null) {
            throw new NullPointerException("NotificationManager");
        }
        NotificationChannel ch = new NotificationChannel("clipsync", "ClipSync", NotificationManager.IMPORTANCE_LOW);
        ch.setShowBadge(false);
        nm.createNotificationChannel(ch);
        Intent tap = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The accent follows the night mode in effect right now.
        int dark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ? android.R.color.system_primary_dark : android.R.color.system_primary_light;
        Notification n = new Notification.Builder(this, "clipsync")
                .setSmallIcon(R.drawable.ic_status).setContentTitle("ClipSync")
                .setContentText("Syncing clipboard with the PC")
                .setColor(getColor(dark))
                .setContentIntent(PendingIntent.getActivity(this, 0, tap, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true).build();
        // The service enters the foreground before the config is read, so even the invalid-config
        // path below has done so before stopSelf.
        startForeground(1, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);

        try {
            // A parse failure throws RuntimeException; `cfg` is only assigned on success, so it
            // stays null on that path.
            cfg = ConfigStore.parse(ConfigStore.read(this));
            Identity.deviceName = cfg.deviceName;
        } catch (RuntimeException e) {
            // A broken config would keep the service restarting; auto-start stays off until the user applies a fixed one.
            Log2.log("W", "invalid config: " + e.getMessage() + "; open the app and fix it", null);
            publishStatus("stopped", "invalid config");
            try {
                // Disables the boot receiver so it no longer starts the service after a reboot,
                // while the app keeps running (DONT_KILL_APP).
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, BootReceiver.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                Log2.log("I", "auto-start disabled so the watchdog stops relaunching us; Apply re-enables it", null);
            } catch (RuntimeException disableError) {
                Log2.log("W", "could not disable auto-start: " + disableError, null);
            }
            // Returning before `started` is set makes onDestroy skip unregistering listeners that
            // were never registered.
            stopSelf();
            return;
        }

        started = true;
        // A pairing with a psk but no recorded since: record the key's age now.
        if (!cfg.keySchedule.current.isEmpty() && Prefs.keySince(this) == 0) {
            // saveKeySchedule writes the config, which is then read back through Prefs.keySince to
            // confirm the key's start time was stored.
            saveKeySchedule(cfg.keySchedule);
            long recorded = Prefs.keySince(this);
            // A still-zero value means the write did not record a time; only a warning is logged
            // and start-up goes on.
            if (recorded == 0) {
                Log2.log("W", "key age: psk_since is still unset after writing it, so rotation cannot "
                        + "measure this key's age from the file. Falling back to the configuration "
                        + "file's modification time", null);
            } else {
                Log2.log("I", "key age was unknown; recorded it as "
                        + new java.util.Date(recorded), null);
            }
        }
        cache = new CacheIndex(getApplicationContext());

        var c = cfg.keySchedule;
        // Clamped at zero so a clock that went back never shows a negative age; with no key the
        // age is 0.
        long age = c.current.isEmpty() ? 0 : Math.max(0, System.currentTimeMillis() - c.currentSince);
        // Example: an age of 5,400,000 ms gives 5,400,000 / 3,600,000 = 1 hour and (5,400,000 /
        // 60,000) % 60 = 30 minutes, printed "1h30m".
        StringBuilder banner = new StringBuilder("config: ")
                .append(c.current.isEmpty() ? "no key (not paired)"
                        : "key " + Identity.fingerprint(c.current)
                                + " age " + (age / 3600000) + "h" + (age / 60000) % 60 + "m")
                .append(", rotate ").append(cfg.rotateKeys ? "on" : "off");
        if (!c.next.isEmpty()) banner.append(", next ").append(Identity.fingerprint(c.next));
        banner.append(", ring ").append(c.ring().size()).append(" key(s); listening :")
                .append(cfg.listenPort).append(", data_out true, discovery ")
                .append(cfg.discoveryEnabled ? "browse+advertise" : "off")
                .append(", direct ").append(cfg.directEnabled ? "on" : "off");
        // Index 1 is printed as the file count and index 0 as bytes, shown in whole megabytes.
        long[] cacheStats = cache.stats();
        banner.append("; files ").append(cacheStats[1]).append(" / ")
                .append(cacheStats[0] / (1024 * 1024)).append(" MB, keep ")
                .append(cfg.keepHours).append("h")
                .append(cfg.cacheLimit > 0 ? " / " + cfg.cacheLimit / (1024 * 1024) + " MB" : " / unlimited");
        Log2.log("I", banner.toString(), null);

        clipboard = getSystemService(ClipboardManager.class);
        if (clipboard == null) {
            throw new NullPointerException("ClipboardManager");
        }
        power = getSystemService(PowerManager.class);
        if (power == null) {
            throw new NullPointerException("PowerManager");
        }
        connectivity = getSystemService(ConnectivityManager.class);
        if (connectivity == null) {
            throw new NullPointerException("ConnectivityManager");
        }
        // The clipboard handler must exist before the transfer manager, which is given it, and
        // both before the listener that calls into them.
        clip = new ClipboardSyncHandler(this, clipboard, stateLock, clipCallback);
        fileManager = new TransferManager(this, cache, clip, fileCallback);
        // From here on clipboard changes reach clipListener.
        clipboard.addPrimaryClipChangedListener(clipListener);

        IntentFilter sf = new IntentFilter();
        sf.addAction(Intent.ACTION_SCREEN_ON);
        sf.addAction(Intent.ACTION_SCREEN_OFF);
        // Not exported, so only system broadcasts of these actions reach it.
        registerReceiver(screenReceiver, sf, Context.RECEIVER_NOT_EXPORTED);
        screenOn = power.isInteractive();

        Network active = connectivity.getActiveNetwork();
        // With no active network, getNetworkCapabilities gets null and updateNetworkState sets
        // both onWifi and hasInternet to false.
        networkHandle = active != null ? active.getNetworkHandle() : 0;
        updateNetworkState(connectivity.getNetworkCapabilities(active));
        // Registered after the initial state is recorded, so later changes reach it through
        // networkCallback.
        connectivity.registerDefaultNetworkCallback(networkCallback);

        // Dialers start before the listener so configured hosts are tried at once.
        reconcileDialers();
        startListener();
        pingThread = new Thread(new SyncRunnable((byte) 0, this), "clipsync-ping");
        pingThread.setDaemon(true);
        pingThread.start();
        browseThread = new Thread(new SyncRunnable((byte) 1, this), "clipsync-browse");
        browseThread.setDaemon(true);
        browseThread.start();
        // Published before the root loop starts, so status.json shows "connecting" from here on.
        publishStatus("connecting", null);
        Thread rootThread = new Thread(new SyncRunnable((byte) 2, this), "clipsync-root");
        rootThread.setDaemon(true);
        rootThread.start();
        // The start message is logged only after every helper and loop is running.
        Log2.log("I", "service started, ".concat(Prefs.describe(cfg)), null);
    }

    /**
     * Always returns START_STICKY; intents are acted on only after a successful onCreate, and only
     * the RELOAD and CLIP actions.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (started && intent != null && "io.github.talnovo.clipsync.RELOAD".equals(intent.getAction())) {
            Config fresh;
            try {
                // The new config is parsed before anything is torn down, so a bad file leaves the
                // running config and links untouched.
                fresh = ConfigStore.parse(ConfigStore.read(this));
            } catch (RuntimeException e) {
                Log2.log("W", "reload: invalid config, keeping the old one (" + e.getMessage() + ")", null);
                return START_STICKY;
            }
            cfg = fresh;
            Identity.deviceName = cfg.deviceName;
            Log2.log("I", "config reloaded: " + Prefs.describe(cfg) + ", " + cfg.streamCount
                    + " streams, files in " + cfg.filesDir, null);
            // Teardown order: transfers are aborted, queued text dropped and the socket registry
            // and mDNS list cleared before links close. That lets reconcileDialers drop every mDNS
            // dialer until browsing finds the services again.
            fileManager.abortOthers("configuration changed", null);
            clip.pendingText = null;
            LinkSocket.registry.clear();
            mdnsServices.clear();
            closeLinksOn(null);
            reconcileDialers();
            // The listener restarts because the port or the discovery setting may have changed.
            startListener();
            // Waiting loops and peers are woken so they act on the new config at once rather than
            // after their next timeout.
            wakeLoops();
            pingPeers();
            return START_STICKY;
        }
        if (started && intent != null && "io.github.talnovo.clipsync.CLIP".equals(intent.getAction())) {
            ClipData clip = intent.getClipData();
            try {
                if (clip != null) {
                    // Clip data is queued on the single clipboard thread; without it the "fetch"
                    // extra queues a fetch instead.
                    clipExecutor.execute(new DispatchTask((byte) 7, this, clip));
                } else if (intent.getBooleanExtra("fetch", false)) {
                    clipExecutor.execute(new FetchTask((byte) 0, this.clip));
                }
            } catch (RejectedExecutionException ignored) {}
        }
        return START_STICKY;
    }

    /**
     * Runs even when onCreate stopped early; listeners, receivers and threads are released only
     * when `started` is true.
     */
    @Override
    public void onDestroy() {
        // Cleared first so every loop woken below sees the service is stopping.
        running = false;
        if (started) {
            clipboard.removePrimaryClipChangedListener(clipListener);
            unregisterReceiver(screenReceiver);
            try { connectivity.unregisterNetworkCallback(networkCallback); } catch (Exception ignored) {}
            // Dialers are stopped from a snapshot so no worker's stop runs while the dialers lock
            // is held.
            for (SyncWorker w : snapshotDialers()) w.stop();
            synchronized (dialers) { dialers.clear(); }
            // Fields are nulled before close, so other threads reading them do not pick up a
            // closed server or advertisement.
            Server s = server; server = null;
            if (s != null) s.close();
            Advertisement a = advertisement; advertisement = null;
            if (a != null) a.close();
            closeLinksOn(null);
            Thread pt = pingThread; if (pt != null) pt.interrupt();
            Thread bt = browseThread; if (bt != null) bt.interrupt();
            // Wake waiting loops so they see running == false and bail out
            synchronized (stateLock) { stateLock.notifyAll(); }
            publishStatus("stopped", null);
            Log2.log("I", "service stopped", null);
        }
        // The executors are created at construction, so they are shut down even when `started` is
        // false.
        clipExecutor.shutdownNow();
        peerExecutor.shutdownNow();
        TransferManager fm = fileManager;
        // fileManager is null when onCreate ended before creating it.
        if (fm != null) ((ScheduledExecutorService) fm.relay.scheduler).shutdownNow();
        super.onDestroy();
    }

    /** Sends the key schedule to every attached peer when it changed or at most every 5 seconds. */
    public final void broadcastKeySchedule() {
        // Reads the live config, so a schedule swapped by Apply or a rotation save is picked up on
        // the next call.
        KeySchedule schedule = cfg.keySchedule;
        long now = System.currentTimeMillis();
        // Objects.equals decides whether the schedule changed; otherwise a resend happens once at
        // least 5000 ms have passed.
        if (!Objects.equals(schedule, lastKeySchedule) || now - lastKeyBroadcast >= 5000L) {
            lastKeySchedule = schedule;
            lastKeyBroadcast = now;
            // Only attached sessions get the schedule; the timestamp is updated even when no peer
            // is attached.
            for (ClipSyncSession session : peers.values()) {
                if (session.attached) {
                    sendKeySchedule(session.link);
                }
            }
        }
    }

    /**
     * Wi-Fi or Ethernet gives a 60-second interval, any other network 5 minutes.
     */
    public final long pingInterval() {
        if (onWifi) {
            return 60000L;
        }
        return 300000L;
    }

    /** Tells each attached peer which other peers are attached here. */
    public final void sendRoster() {
        // Each attached peer with a known id gets the list of every other attached peer, never
        // itself. An error for one peer is logged and the loop goes on.
        for (ClipSyncSession session : peers.values()) {
            if (!session.attached) {
                continue;
            }
            LinkSocket link = session.link;
            if (link.peerId == null) {
                continue;
            }
            try {
                JSONArray roster = new JSONArray();
                for (ClipSyncSession other : peers.values()) {
                    LinkSocket otherLink = other.link;
                    if (other.attached) {
                        String otherId = otherLink.peerId;
                        if (otherId != null && !otherId.equals(link.peerId)) {
                            JSONObject entry = new JSONObject();
                            entry.put("id", otherLink.peerId);
                            entry.put("name", otherLink.name);
                            entry.put("type", otherLink.type);
                            entry.put("persistent", otherLink.persistent);
                            entry.put("battery", otherLink.battery);
                            roster.put(entry);
                        }
                    }
                }
                JSONObject message = new JSONObject();
                message.put("peers", roster);
                // Message type 20 carries the roster under the "peers" key.
                link.send(20, message);
                StringBuilder names = new StringBuilder();
                // Logs the joined names, or "empty" when the roster has no entries; an entry
                // without a name shows as "?".
                Object listed = names;
                int count = roster.length();
                for (int i = 0; i < count; i++) {
                    if (i > 0) {
                        names.append(", ");
                    }
                    JSONObject peer = roster.optJSONObject(i);
                    String name = "?";
                    if (peer != null) {
                        name = peer.optString("name", "?");
                    }
                    names.append(name);
                }
                if (roster.length() <= 0) {
                    listed = "empty";
                }
                Log2.log("I", "sent roster to " + link.name + ": " + count + " peer(s) [" + listed + "]", null);
            } catch (Exception e) {
                Log2.log("I", "could not send peers to " + link.name + ": " + e, null);
            }
        }
    }

    /** Closes every link on the given network, or all links when it is null. */
    public final void closeLinksOn(Network network) {
        // A link whose network is unknown is closed whichever network is given. Only links on
        // another known network are skipped.
        for (Map.Entry<String, ClipSyncSession> entry : peers.entrySet()) {
            ClipSyncSession session = entry.getValue();
            Network linkNetwork = session.link.network;
            if (network != null && linkNetwork != null && !network.equals(linkNetwork)) {
                continue;
            }
            session.close();
            // The two-argument remove drops the entry only if it still maps to this session, so a
            // session registered meanwhile stays.
            peers.remove(entry.getKey(), session);
        }
        // Dialer sessions are closed too, since a dialer may hold a session that is not in
        // `peers`.
        for (SyncWorker worker : snapshotDialers()) {
            ClipSyncSession session = worker.session;
            if (session != null) {
                Network linkNetwork = session.link.network;
                if (network != null && linkNetwork != null && !network.equals(linkNetwork)) {
                    continue;
                }
                session.close();
            }
        }
    }

    /** Ids of all peers reachable directly or through another peer's roster. */
    public final HashSet<String> knownPeerIds() {
        // Collects attached direct peer ids first, then every non-empty "id" from all received
        // rosters; the set removes duplicates.
        HashSet<String> ids = new HashSet<>();
        for (ClipSyncSession session : peers.values()) {
            if (session.attached) {
                String id = session.link.peerId;
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        for (JSONArray roster : advertisedPeers.values()) {
            int length = roster.length();
            for (int i = 0; i < length; i++) {
                JSONObject peer = roster.optJSONObject(i);
                String id = "";
                if (peer != null) {
                    id = peer.optString("id", "");
                }
                if (id.length() != 0) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * The saved config replaces `cfg`; if saving fails, the old config stays and only a warning is
     * logged.
     */
    public final void saveKeySchedule(KeySchedule schedule) {
        try {
            cfg = ConfigStore.save(this, ConfigStore.withKeySchedule(schedule, cfg.rotateKeys));
        } catch (Exception e) {
            Log2.log("W", "rotation: could not save schedule: " + e, null);
        }
    }

    /** Records the transport and internet state; returns whether either changed. */
    public final boolean updateNetworkState(NetworkCapabilities capabilities) {
        // Ethernet counts as Wi-Fi here, so wired links also get the short ping interval.
        boolean wifi = capabilities != null
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        boolean internet = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Fields are always updated, but the return value tells the caller whether anything
        // changed. Example: going from Wi-Fi with internet to mobile data with internet returns
        // true.
        boolean changed = wifi != onWifi || internet != hasInternet;
        onWifi = wifi;
        hasInternet = internet;
        return changed;
    }

    /**
     * Wakes only threads waiting on wakeMonitor; waiters on stateLock are woken by pingPeers.
     */
    public final void wakeLoops() {
        synchronized (wakeMonitor) {
            wakeMonitor.notifyAll();
        }
    }

    /**
     * The first matching rule wins: stopped, then no network, then connected or relay when any
     * peer is present, then idle with the screen off, else connecting.
     */
    public final void updateStatus() {
        if (!running) {
            publishStatus("stopped", null);
            return;
        }
        if (!hasInternet) {
            publishStatus("no network", null);
            return;
        }
        if (!peers.isEmpty()) {
            // "relay" is reported as soon as at least one relay route has members, even with
            // direct peers present.
            publishStatus(relayCount() == 0 ? "connected" : "relay", null);
            return;
        }
        if (!screenOn) {
            publishStatus("idle", "screen off");
            return;
        }
        publishStatus("connecting", null);
    }

    /**
     * Registers an attached link under its peer id. When another live link to the same peer
     * exists, one of them is closed; returns the kept link if the new one was closed, else null.
     */
    public final ClipSyncSession registerPeer(ClipSyncSession session) {
        // Must be called once the peer id is known; the id leaves `attaching` whatever the
        // outcome.
        String peerId = session.link.peerId;
        if (peerId == null) {
            throw new NullPointerException("peerId");
        }
        attaching.remove(peerId);
        // The loop retries when another thread changed the map entry between the read and the
        // compare-and-replace.
        while (true) {
            ClipSyncSession existing = peers.putIfAbsent(peerId, session);
            // Registering the same session twice is a no-op.
            if (existing == null || existing == session) {
                return null;
            }
            // An existing session that is not attached is replaced without closing it.
            if (!existing.attached) {
                if (!peers.replace(peerId, existing, session)) {
                    continue;
                }
            } else {
                LinkSocket old = existing.link;
                LinkSocket fresh = session.link;
                ClipSyncSession loser;
                if (old.lan != fresh.lan) {
                    // Keep the LAN link.
                    if (!fresh.lan) {
                        loser = session;
                    } else {
                        loser = existing;
                    }
                } else if (old.inbound == fresh.inbound) {
                    // Two links in the same direction and on the same kind of network: the newer
                    // one is closed.
                    loser = session;
                } else {
                    String freshId = fresh.peerId;
                    if (freshId == null) {
                        throw new NullPointerException("peerId");
                    }
                    // Both ends compare node ids so they close the same direction.
                    boolean higher = Identity.nodeId.compareTo(freshId) > 0;
                    if (old.inbound == higher) {
                        loser = session;
                    } else {
                        loser = existing;
                    }
                }
                if (loser == session) {
                    Log2.log("I", session.label + " is " + existing.label + " by another name [" + Identity.shortId(peerId) + "]: closing the new link",
                            null);
                    // The new session is closed and the kept one returned so the caller can
                    // continue with it.
                    session.closeWithReason("duplicate");
                    return existing;
                }
                // The map is updated before the old link is closed, so lookups never see the
                // closed session.
                if (!peers.replace(peerId, existing, session)) {
                    continue;
                }
                Log2.log("I",
                        session.label + " and " + existing.label + " are one peer [" + Identity.shortId(peerId) + "]: closing the "
                        + (existing.link.inbound ? "inbound" : "outbound") + " link", null);
                // Marking it superseded lets its close path know it was replaced rather than lost.
                if (existing.state == LinkRunState.RUNNING) {
                    existing.state = LinkRunState.SUPERSEDED;
                }
                existing.closeWithReason("duplicate");
            }
            return null;
        }
    }

    /** Number of relay routes that currently have members. */
    public final int relayCount() {
        // Returns 0 before the transfer manager exists; otherwise counts route entries whose
        // member set is not empty.
        TransferManager files = fileManager;
        int count = 0;
        if (files == null) {
            return 0;
        }
        for (Object routes : ((ConcurrentHashMap<?, ?>) files.relay.routes).values()) {
            if (!((Set<?>) routes).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** Replaces the mDNS advertisement when discovery is on and the listener runs. */
    public final void readvertise(String reason) {
        // The old advertisement is always withdrawn, even when no new one is made because
        // discovery is off or nothing is listening.
        Advertisement previous = advertisement;
        advertisement = null;
        if (previous != null) {
            previous.close();
        }
        if (cfg.discoveryEnabled && server != null) {
            Identity.ensureLoaded();
            // Advertises the configured listen port under the "_clipsync._tcp." service type.
            advertisement = NsdHelper.advertise(this, "_clipsync._tcp.", cfg.listenPort, null);
            if (reason != null) {
                Log2.log("I", "mDNS re-advertising ".concat(reason), null);
            }
        }
    }

    /** Resets each dialer's backoff and wakes it. */
    public final void redialNow() {
        // A snapshot is used so each worker's lock is taken without holding the dialers lock; 1000
        // ms is the backoff applied here.
        for (SyncWorker worker : snapshotDialers()) {
            synchronized (worker.lock) {
                worker.backoff = 1000L;
                worker.lock.notifyAll();
            }
        }
    }

    /** Offers a local file or sends local clipboard text to one peer. */
    public final void sendLocal(ClipSyncSession session, Object item) {
        // Any exception, checked or not, is rethrown unwrapped through sneakyThrow.
        try {
            if (item instanceof FileMeta) {
                TransferManager files = fileManager;
                FileMeta file = (FileMeta) item;
                LinkSocket link = session.link;
                Config config = files.getConfig();
                long limit;
                // LAN links use lanFileLimit and other links internetFileLimit; a file above the
                // limit is only logged.
                if (link.lan) {
                    limit = config.lanFileLimit;
                } else {
                    limit = config.internetFileLimit;
                }
                if (file.size > limit) {
                    String scope = link.lan ? "LAN" : "internet";
                    long limitMb = limit / 1048576L;
                    Log2.log("I", "not offering " + file + ": over the " + scope + " limit (" + limitMb + " MB)", null);
                    return;
                }
                ClipboardSyncHandler fileClip = files.offerTracker;
                String id = file.hash;
                synchronized (fileClip.recentHashes) {
                    // The id is recorded in recentHashes before the offer is sent.
                    fileClip.recentHashes.add(id);
                }
                files.cacheFile(file.hash, file);
                // Message type 7 carries the offer built for this file with the current time and
                // this node's id.
                link.send(7, files.buildOffer(file, false, System.currentTimeMillis(), Identity.nodeId));
                Log2.log("I", "offered local file to remote: " + file, null);
                return;
            }
            ClipboardSyncHandler clip = this.clip;
            // Any item that is not a FileMeta must be a String; anything else fails this cast.
            String text = (String) item;
            // Line endings are normalised before hashing, so "a\r\nb" and "a\nb" give the same
            // hash.
            String hash = CryptoUtils.sha256Hex(text.replace("\r\n", "\n"));
            synchronized (clip.recentHashes) {
                clip.recentHashes.add(hash);
            }
            JSONObject message = new JSONObject();
            message.put("ts", clip.lastTimestamp);
            message.put("from", Identity.nodeId);
            JSONArray recipients = new JSONArray();
            // The recipient list holds the peers linked here, which get the clip from this device;
            // a peer forwards it only to peers not on the list.
            for (String id : peers.keySet()) {
                // Every key in `peers` is listed, including the peer this message goes to.
                recipients.put(id);
            }
            message.put("to", recipients);
            message.put("forwarded", false);
            message.put("mime", "text/plain");
            message.put("sha256", hash);
            message.put("data", text);
            LinkSocket link = session.link;
            byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
            // Message type 6 carries the clip as UTF-8 JSON bytes.
            link.send(6, bytes);
            Log2.log("I", "sent local clip to remote (" + text.length() + " chars)", null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends nothing when there is no current key; a send error is logged and not thrown.
     */
    public final void sendKeySchedule(LinkSocket link) {
        KeySchedule schedule = cfg.keySchedule;
        if (schedule.current.length() == 0) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("psk", schedule.current);
            message.put("since", schedule.currentSince);
            message.put("next", schedule.next);
            // Message type 5 carries the current key, its start time and the next key.
            link.send(5, message);
        } catch (Exception e) {
            Log2.log("I", "could not send key schedule: " + e, null);
        }
    }

    /** Sets the state and writes status.json, unless nothing changed within the last minute. */
    public final void publishStatus(String state, String detail) {
        // State and detail are stored even when the file write below is skipped.
        this.state = state;
        this.detail = detail;
        ArrayList<PeerInfo> direct = new ArrayList<>();
        for (ClipSyncSession session : peers.values()) {
            if (session.attached) {
                LinkSocket link = session.link;
                String address = Pattern.compile("^[^/]*/").matcher(link.remote.toString()).replaceFirst("");
                direct.add(new PeerInfo(link.peerId, link.name, link.type, link.via, address, link.lan));
            }
        }
        HashSet<String> directIds = new HashSet<>();
        for (ClipSyncSession session : peers.values()) {
            if (session.attached) {
                String id = session.link.peerId;
                if (id != null) {
                    directIds.add(id);
                }
            }
        }
        ArrayList<IndirectPeer> indirect = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Map.Entry<String, JSONArray> entry : advertisedPeers.entrySet()) {
            String key = entry.getKey();
            // The roster's key is the sending peer; its name is used when that link is attached,
            // else its short id.
            ClipSyncSession via = peers.get(key);
            String viaName = via != null && via.attached ? via.link.name : Identity.shortId(key);
            JSONArray roster = entry.getValue();
            int length = roster.length();
            for (int i = 0; i < length; i++) {
                JSONObject peer = roster.optJSONObject(i);
                if (peer != null) {
                    String id = peer.optString("id", "");
                    // An indirect peer is listed once, and only if it is not a direct peer and not
                    // this node.
                    if (id.length() != 0 && (!directIds.contains(id) && !id.equals(Identity.nodeId) && seen.add(id))) {
                        String name = peer.optString("name", "?");
                        String type = peer.optString("type", "?");
                        indirect.add(new IndirectPeer(id, name, type, viaName));
                    }
                }
            }
        }
        ArrayList<Problem> targets = new ArrayList<>();
        // Targets are dialers not attached by their own session or, through their known peer id,
        // by any other session.
        for (SyncWorker worker : snapshotDialers()) {
            ClipSyncSession session = worker.session;
            if (session != null && session.attached) {
                continue;
            }
            String target = worker.spec;
            if (target.startsWith("*mdns*")) {
                // Strips the six-character "*mdns*" prefix so the target shows the service name.
                target = target.substring(6);
            }
            String peerId = worker.peerId;
            ClipSyncSession known;
            if (peerId == null) {
                known = null;
            } else {
                known = peers.get(peerId);
            }
            if (known != null && known.attached) {
                continue;
            }
            targets.add(new Problem(target, worker.reason, worker.state));
        }
        String reason = waitReason;
        if (reason != null) {
            // The wait reason shows as a WAITING target with a localised label.
            targets.add(new Problem(getString(R.string.wait_target), reason, DialState.WAITING));
        }
        int relays = relayCount();
        StringBuilder signature = new StringBuilder();
        signature.append(this.state);
        signature.append('\u001f');
        signature.append(this.detail);
        signature.append('\u001f');
        signature.append(suspended);
        signature.append('\u001f');
        signature.append(relays);
        for (PeerInfo peer : direct) {
            signature.append('\u001e');
            signature.append(peer.id);
            signature.append('|');
            signature.append(peer.name);
            signature.append('|');
            signature.append(peer.type);
            signature.append('|');
            signature.append(peer.via);
            signature.append('|');
            signature.append(peer.addr);
            signature.append('|');
            signature.append(peer.lan);
        }
        for (IndirectPeer peer : indirect) {
            signature.append('\u001e');
            signature.append(peer.id);
            signature.append('|');
            signature.append(peer.name);
            signature.append('|');
            signature.append(peer.type);
            signature.append('|');
            signature.append(peer.via);
        }
        for (Problem target : targets) {
            signature.append('\u001e');
            signature.append(target.target);
            signature.append('|');
            signature.append(target.reason);
            signature.append('|');
            signature.append(target.why);
        }
        String statusKey = signature.toString();
        long now = System.currentTimeMillis();
        // An unchanged status is rewritten once it is 60 seconds old, so the file's timestamp
        // stays fresh.
        if (statusKey.equals(lastStatusKey) && now - lastStatusTime < 60000L) {
            return;
        }
        lastStatusKey = statusKey;
        lastStatusTime = now;
        // The fields are copied into locals so the JSON uses the same values as the signature even
        // if another call changes them meanwhile.
        String currentState = this.state;
        Object currentDetail = this.detail;
        boolean isSuspended = suspended;
        // Writes are serialized on statusLock. Errors are swallowed, so status
        // publishing never throws to callers.
        synchronized (statusLock) {
            try {
                JSONArray peerArray = new JSONArray();
                for (PeerInfo peer : direct) {
                    JSONObject entry = new JSONObject();
                    // Null values are stored as JSON null so every key is always present.
                    peerArray.put(entry.put("id", peer.id != null ? peer.id : JSONObject.NULL)
                            .put("name", peer.name != null ? peer.name : JSONObject.NULL)
                            .put("type", peer.type != null ? peer.type : JSONObject.NULL)
                            .put("via", peer.via != null ? peer.via : JSONObject.NULL)
                            .put("addr", peer.addr != null ? peer.addr : JSONObject.NULL)
                            .put("lan", peer.lan));
                }
                JSONArray indirectArray = new JSONArray();
                for (IndirectPeer peer : indirect) {
                    JSONObject entry = new JSONObject();
                    indirectArray.put(entry.put("id", peer.id != null ? peer.id : JSONObject.NULL)
                            .put("name", peer.name != null ? peer.name : JSONObject.NULL)
                            .put("type", peer.type != null ? peer.type : JSONObject.NULL)
                            .put("via", peer.via != null ? peer.via : JSONObject.NULL));
                }
                JSONArray targetArray = new JSONArray();
                for (Problem target : targets) {
                    JSONObject entry = new JSONObject();
                    targetArray.put(entry.put("target", target.target != null ? target.target : JSONObject.NULL)
                            .put("reason", target.reason != null ? target.reason : JSONObject.NULL)
                            .put("why", target.why.name()));
                }
                JSONObject status = new JSONObject().put("state", currentState);
                if (currentDetail == null) {
                    currentDetail = JSONObject.NULL;
                }
                String text = status.put("detail", currentDetail).put("ts", System.currentTimeMillis())
                        .put("suspended", isSuspended).put("peers", peerArray).put("indirect_peers", indirectArray)
                        .put("targets", targetArray).put("relay_count", relays).toString();
                File file = new File(getApplicationContext().getFilesDir(), "status.json");
                // Written through FileUtil to status.json in the app's files directory.
                FileUtil.write(file, new ContentWriter((byte) 6, text));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Copies the values under the dialers lock so callers can iterate and stop workers without
     * holding it.
     */
    public final ArrayList<SyncWorker> snapshotDialers() {
        ArrayList<SyncWorker> list;
        synchronized (dialers) {
            list = new ArrayList<>(dialers.values());
        }
        return list;
    }

    /** Restarts the listening server and the mDNS advertisement. */
    public final void startListener() {
        // The old server and advertisement are closed first so the port is free before listening
        // again.
        Server previous = server;
        server = null;
        if (previous != null) {
            previous.close();
        }
        Advertisement ad = advertisement;
        advertisement = null;
        if (ad != null) {
            ad.close();
        }
        try {
            // On failure `server` stays null, so readvertise below does not advertise a port
            // nobody listens on.
            server = ServerFactory.listen(this, listenHandler, cfg.listenPort);
            Log2.log("I", "listening on [::]:" + cfg.listenPort, null);
        } catch (Exception e) {
            Log2.log("W",
                    "cannot listen on port " + cfg.listenPort + ": " + e
                    + "; this device can still reach peers, but no peer can reach it", null);
        }
        readvertise(null);
    }

    /**
     * Wanted specs are the configured hosts in order, plus one "*mdns*" spec per browsed service
     * when discovery is on; duplicate hosts collapse into one.
     */
    public final void reconcileDialers() {
        Set<String> wanted = new LinkedHashSet<>(cfg.hosts);
        if (cfg.discoveryEnabled) {
            for (String service : mdnsServices.keySet()) {
                wanted.add("*mdns*" + service);
            }
        }
        // Unwanted workers are unlinked under the lock but stopped after it is released.
        ArrayList<SyncWorker> removed = new ArrayList<>();
        synchronized (dialers) {
            Iterator<Map.Entry<String, SyncWorker>> iterator = dialers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, SyncWorker> entry = iterator.next();
                if (!wanted.contains(entry.getKey())) {
                    removed.add(entry.getValue());
                    iterator.remove();
                }
            }
            for (String spec : wanted) {
                if (!dialers.containsKey(spec)) {
                    // Each new spec gets its own daemon thread named after the target without its
                    // mDNS prefix.
                    SyncWorker worker = new SyncWorker(this, spec);
                    dialers.put(spec, worker);
                    String target = spec;
                    if (target.startsWith("*mdns*")) {
                        target = target.substring(6);
                    }
                    Thread thread = new Thread(worker, "clipsync-dial-" + target);
                    thread.setDaemon(true);
                    thread.start();
                }
            }
        }
        for (SyncWorker worker : removed) {
            worker.stop();
        }
    }

    /** Cleans up transfers, relay routes and the roster after a link closed. */
    public final void onLinkClosed(ClipSyncSession session) {
        // Requires fileManager, so this is called only after onCreate created it.
        LinkSocket link = session.link;
        TransferManager files = fileManager;
        AtomicReference uploadRef = files.uploadSlot;
        Session upload = (Session) uploadRef.get();
        AtomicReference downloadRef = files.downloadSlot;
        Session download = (Session) downloadRef.get();
        // A download on this link is cancelled and its partial stream discarded. The pending
        // receive is removed only if it still maps to this stream.
        if (download != null && download.channel.link == link) {
            download.cancel();
            Stream sink = download.stream;
            if (sink != null) {
                sink.discard();
                files.pendingReceives.remove(sink.hash, sink);
            }
            // compareAndSet leaves a newer session in the slot untouched.
            downloadRef.compareAndSet(download, null);
        }
        FileMeta unfinished;
        if (upload != null && upload.channel.link == link) {
            // An upload that had not completed is remembered so the file can be queued again
            // below.
            if (!upload.completed.get()) {
                unfinished = upload.file;
            } else {
                unfinished = null;
            }
            upload.cancel();
            uploadRef.compareAndSet(upload, null);
        } else {
            unfinished = null;
        }
        String peerId = link.peerId;
        if (peerId != null) {
            // The peer's roster is dropped and the remaining peers get an updated roster.
            advertisedPeers.remove(peerId);
            sendRoster();
        }
        TransferRegistry relay = fileManager.relay;
        String closedId = link.peerId;
        if (closedId != null) {
            // Copies the transfers first; each one routed to the closed peer is marked as tried,
            // counted as another attempt, and dispatched again after its lock is released.
            for (Object item : new ArrayList<>(((ConcurrentHashMap<?, ?>) relay.transfers).values())) {
                RelayRequest transfer = (RelayRequest) item;
                boolean matches;
                synchronized (transfer) {
                    matches = closedId.equals(TransferRegistry.peerOf(transfer));
                    if (matches) {
                        transfer.tried.add(closedId);
                        transfer.attempts++;
                    }
                }
                if (matches) {
                    relay.dispatch(transfer);
                }
            }
            Collection routes = ((ConcurrentHashMap) relay.routes).entrySet();
            // Route entries matched by EntryFilter for this session are removed from the routes
            // map.
            routes.removeIf(new EntryFilter(session));
        }
        if (unfinished != null) {
            ClipboardSyncHandler clip = this.clip;
            synchronized (clip.lock) {
                // An existing pending file is not replaced. pendingTime restarts only when
                // the file id differs, so interrupting the same file again keeps its original
                // waiting time.
                if (clip.pendingClip == null) {
                    clip.pendingClip = unfinished;
                    if (!unfinished.hash.equals(clip.pendingHash)) {
                        clip.pendingHash = unfinished.hash;
                        clip.pendingTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Wakes loops waiting on stateLock, then queues a task for each attached session on
     * peerExecutor.
     */
    public final void pingPeers() {
        synchronized (stateLock) {
            stateLock.notifyAll();
        }
        for (ClipSyncSession session : peers.values()) {
            if (session.attached) {
                try {
                    peerExecutor.execute(new TaskRunner((byte) 15, session));
                } catch (RejectedExecutionException ignored) {}
            }
        }
    }

    /** Rethrows a checked exception (such as JSONException) without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
