/*
 * Runs the app in Robolectric as a live phone. It links the app's files directory to a folder on
 * disk, fakes a Wi-Fi network with internet, opens the launcher activity, then applies user
 * actions read from standard input one line at a time. Between actions, step() advances the main
 * looper by the real time elapsed and plays the system's part: it creates, starts and destroys the
 * services and activities the app asked for, and tells new network callbacks about the network.
 * The activity stack, callers, services, told, wifi and caps are shared by act, step and the start
 * and stop helpers. On quit, everything is torn down from the top down.
 */
package io.github.talnovo.clipsync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import unnamed.LoopbackNsd;

/**
 * The start: runs the app as one phone would, until "quit" or the end of standard input.
 * The app's files live in the folder named by -Dclipsync.dir; the user's actions come one a line
 * on standard input (README, "Start"). Not a test: run by ./start through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackNsd.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    /**
     * Activity controllers in launch order. The last one is on screen: top() returns it, and new
     * activities pause and stop it.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Started activity to the activity that started it, for its result. */
    final Map<Activity, Activity> callers = new LinkedHashMap<>();
    /**
     * Service controllers keyed by class name. A repeated start reaches the same instance, as on
     * the system, and a stop by name destroys it.
     */
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Callbacks already given the current network by step(). Trimmed each step to those still
     * registered, so a callback that is unregistered and then registered again hears of the
     * network once more.
     */
    final Set<ConnectivityManager.NetworkCallback> told = new HashSet<>();
    Application app;
    ConnectivityManager connectivity;
    /**
     * The network now offered; "wifi on" replaces it with one whose id is one higher.
     */
    Network wifi;
    NetworkCapabilities caps;
    /**
     * Start id for every onStartCommand, counting up from 1 across all services.
     */
    int startId;
    /**
     * System.nanoTime() at the last step; step() idles the main looper by the time passed since
     * then, so delayed work runs at real-time pace.
     */
    long clock;

    /** A Wi-Fi network with internet, and the screen on, as on a phone; returns the network's capabilities. */
    static NetworkCapabilities phone(Application app) {
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Connected Wi-Fi as the active network info, so reachability checks see a network.
        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // The capabilities are tied to whichever network the shadow reports as active, so asking
        // for that network's capabilities returns them.
        net.setNetworkCapabilities(app.getSystemService(ConnectivityManager.class).getActiveNetwork(), caps);
        // Interactive means the screen is on.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        return caps;
    }

    @Test
    public void run() throws Exception {
        // Starting the clock here makes the first step idle only for the time setup took.
        clock = System.nanoTime();
        // Defaults to "device" in the working directory. It is made absolute because a relative
        // symlink target would resolve against the link's own directory.
        File dir = new File(System.getProperty("clipsync.dir", "device")).getAbsoluteFile();
        dir.mkdirs();
        app = RuntimeEnvironment.getApplication();
        // The app's files directory is the folder on the command line.
        File files = new File(app.getApplicationInfo().dataDir, "files");
        // The existing files directory must go before the link can take its path. If it is not
        // empty, delete returns false and createSymbolicLink throws.
        files.delete();
        Files.createSymbolicLink(files.toPath(), dir.toPath());
        // Robolectric's log lines go to standard output, interleaved with the host's own lines.
        ShadowLog.stream = System.out;

        connectivity = app.getSystemService(ConnectivityManager.class);
        caps = phone(app);
        // Kept so later callbacks and "wifi off" refer to this same network object.
        wifi = connectivity.getActiveNetwork();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // No caller: the first activity has nothing beneath it to pause or to get its result.
        startActivity(launch, null);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        // Reading standard input blocks, so this thread feeds lines into a queue while the main
        // thread keeps stepping the phone.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.put(line);
                }
            } catch (Exception ignored) {
                // end of input
            }
            // After end of input or a read error, "quit" is queued so the loop ends; the queue is
            // unbounded, so add cannot fail here.
            input.add("quit");
        }, "stdin");
        // Daemon, so a read still blocked on standard input does not keep the JVM alive after
        // quit.
        reader.setDaemon(true);
        reader.start();
        while (true) {
            step();
            // Waits at most 10 ms, so with no input the phone still steps about every 10 ms.
            String line = input.poll(10, TimeUnit.MILLISECONDS);
            if (line != null && !line.isBlank()) {
                // Echoed so that the lines which follow in the output can be told apart by the
                // action that caused them.
                System.out.println("> " + line);
                try {
                    if (!act(line.trim())) {
                        break;
                    }
                } catch (NoSuchElementException e) {
                    // Unknown views and a closed app give a one-line message, and the session goes
                    // on.
                    System.out.println("host: " + line + ": " + e.getMessage());
                } catch (RuntimeException e) {
                    System.out.println("host: " + line + ":");
                    // Any other runtime failure prints its stack trace, and the session still goes
                    // on; checked exceptions end run.
                    e.printStackTrace(System.out);
                }
            }
        }
        // Torn down from the top of the stack down, each activity through pause, stop and destroy.
        while (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        // One last step lets the main looper run the work that the teardown posted.
        step();
    }

    /** One user action; false on quit. */
    @SuppressWarnings("unchecked")
    boolean act(String line) throws Exception {
        // At most three parts: the action, the first argument, and the rest with its spaces kept.
        // For example, "type name hello world" gives a[2] = "hello world".
        String[] a = line.split(" ", 3);
        // Everything after the action word, for actions whose whole argument is free text: "copy a
        // b" gives "a b".
        String rest = line.substring(a[0].length()).trim();
        switch (a[0]) {
            case "tap" -> {
                View v = find(a[1], View.class);
                // As with a finger, only a shown and enabled view is clicked; otherwise the reason
                // is printed.
                if (v.isShown() && v.isEnabled()) {
                    v.performClick();
                } else {
                    System.out.println("host: " + a[1] + " is " + (v.isShown() ? "disabled" : "not on screen"));
                }
            }
            case "type" -> {
                View v = find(a[1], View.class);
                // A TextInputLayout's id stands for its inner EditText. If that is null or not an
                // EditText, find throws NoSuchElementException.
                EditText field = find(a[1], v instanceof TextInputLayout layout ? layout.getEditText() : v, EditText.class);
                field.requestFocus();
                // With no text argument, the field is cleared.
                field.setText(a.length > 2 ? a[2] : "");
                // Cursor at the end, as after typing.
                field.setSelection(field.length());
            }
            case "slide" -> {
                Slider s = find(a[1], Slider.class);
                // The value's fraction of the slider's range, turned into a touch point on the
                // track. For example, with a range of 0 to 10 and "slide s 2.5", f = 0.25 and x =
                // the side padding + 0.25 × the track width, at the slider's vertical middle.
                float f = (Float.parseFloat(a[2]) - s.getValueFrom()) / (s.getValueTo() - s.getValueFrom());
                float x = s.getTrackSidePadding() + f * s.getTrackWidth();
                float y = s.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // Down and up go to the same point with the same time, as a tap.
                    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
                    s.dispatchTouchEvent(e);
                    e.recycle();
                }
            }
            case "back" -> {
                // Back closes a shown dialog first, as the system's back does; otherwise it goes
                // to the top activity.
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else {
                    top().onBackPressed();
                }
            }
            case "boot" -> {
                Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
                // To each enabled receiver by name: Robolectric's own delivery would reach disabled ones too.
                for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0)) {
                    // Each receiver gets its own copy of the broadcast, made explicit by
                    // component.
                    app.sendBroadcast(new Intent(boot).setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name)));
                }
            }
            case "copy" -> clipboard().setPrimaryClip(ClipData.newPlainText("text", rest));
            case "copyfile" -> {
                File f = new File(rest).getAbsoluteFile();
                // A URI clip of the file, labelled with its name; the path is made absolute before
                // it becomes a file URI.
                clipboard().setPrimaryClip(ClipData.newUri(app.getContentResolver(), f.getName(), Uri.fromFile(f)));
            }
            case "clip" -> {
                ClipData c = clipboard().getPrimaryClip();
                // Each item is printed as its URI if it has one, else as its text.
                for (int i = 0; c != null && i < c.getItemCount(); i++) {
                    ClipData.Item item = c.getItemAt(i);
                    System.out.println("clip: " + (item.getUri() != null ? item.getUri() : item.getText()));
                }
                if (c == null || c.getItemCount() == 0) {
                    System.out.println("clip: (empty)");
                }
            }
            case "screen" -> {
                // Set before the broadcast, so a receiver that asks PowerManager agrees with it.
                // Any word other than "on" counts as off.
                shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(a[1].equals("on"));
                app.sendBroadcast(new Intent(a[1].equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
            }
            case "wifi" -> {
                if (a[1].equals("off")) {
                    // No active network, and each registered callback is told that the current
                    // network is lost.
                    shadowOf(connectivity).setActiveNetworkInfo(null);
                    for (ConnectivityManager.NetworkCallback cb : shadowOf(connectivity).getNetworkCallbacks()) {
                        cb.onLost(wifi);
                    }
                } else {
                    // As on a phone, the network that comes back is a new one, with an id of its own.
                    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                    wifi = ShadowNetwork.newInstance(wifi.netId + 1);
                    // The shadow's static netIdToNetwork map is written through reflection,
                    // putting the new network under the Wi-Fi type key.
                    Field networks = ShadowConnectivityManager.class.getDeclaredField("netIdToNetwork");
                    networks.setAccessible(true);
                    ((Map<Integer, Network>) networks.get(null)).put(ConnectivityManager.TYPE_WIFI, wifi);
                    // The new network keeps the same capabilities.
                    shadowOf(connectivity).setNetworkCapabilities(wifi, caps);
                }
            }
            case "send", "fetch" -> {
                // Another app asks the service for the CLIP action: by package and action, as `am` would.
                Intent clip = new Intent("io.github.talnovo.clipsync.CLIP").setPackage(app.getPackageName());
                // "send" carries the text as the intent's ClipData; "fetch" carries only a boolean
                // extra.
                if (a[0].equals("send")) {
                    clip.setClipData(ClipData.newPlainText("text", rest));
                } else {
                    clip.putExtra("fetch", true);
                }
                ResolveInfo r = app.getPackageManager().resolveService(clip, 0);
                // Matched by package and action; only an exported service is started, as a call
                // from another app requires.
                if (r == null || !r.serviceInfo.exported) {
                    System.out.println("host: no app here for " + clip);
                } else {
                    // Made explicit so startService can key the service by its class name.
                    startService(clip.setComponent(new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name)));
                }
            }
            case "png" -> png(new File(rest));
            case "wait" -> {
                // Steps about every 10 ms until N ms of real time pass. For example, "wait 500"
                // gives roughly fifty steps. Input typed meanwhile waits in the queue.
                long end = System.nanoTime() + Long.parseLong(a[1]) * 1_000_000;
                while (System.nanoTime() < end) {
                    step();
                    Thread.sleep(10);
                }
            }
            case "quit" -> {
                // False makes run leave its loop and tear down.
                return false;
            }
            // An unknown action only prints a message; the session continues.
            default -> System.out.println("host: unknown action " + a[0]);
        }
        return true;
    }

    /**
     * The phone's side of one moment: the main looper runs what is due by the real clock, the
     * services and activities the app started or stopped are started or stopped, and new network
     * callbacks hear of the network.
     */
    void step() {
        long now = System.nanoTime();
        // Runs the looper tasks due within the real time since the last step: 30 ms since then
        // runs everything posted with a delay of up to 30 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        // Stops are handled before starts, so a service both stopped and started since the last
        // step ends up running, in a new instance if it already existed.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopService(i.getComponent().getClassName());
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            startService(i);
        }
        // Iterates over a copy, because stopService removes entries. Services that called stopSelf
        // are destroyed.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Each new activity opens over the current top, which becomes its caller; with an
            // empty stack it has none.
            startActivity(i, activities.isEmpty() ? null : top());
        }
        // Walks from the top down, so a removal at k shifts no index still to be visited.
        for (int k = activities.size() - 1; k >= 0; k--) {
            Activity a = activities.get(k).get();
            if (a.isFinishing()) {
                finish(k);
            }
        }
        for (ConnectivityManager.NetworkCallback cb : shadowOf(connectivity).getNetworkCallbacks()) {
            // Each callback registered since the last step hears once of the current network and
            // its capabilities.
            if (told.add(cb)) {
                cb.onAvailable(wifi);
                cb.onCapabilitiesChanged(wifi, caps);
            }
        }
        told.retainAll(shadowOf(connectivity).getNetworkCallbacks());
        // Runs what those calls and lifecycle changes posted for now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> s = services.get(name);
        // The first start creates the service; later ones deliver only onStartCommand to the same
        // instance.
        if (s == null) {
            s = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, s);
        }
        // Flags are 0; each start id is new.
        s.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as a runtime exception, which run prints with its stack
            // trace.
            throw new IllegalStateException(e);
        }
    }

    void stopService(String name) {
        // An unknown name does nothing.
        ServiceController<? extends Service> s = services.remove(name);
        if (s != null) {
            s.destroy();
        }
    }

    /** Opens the app's activity for intent on top of caller, or tells that no app of this phone has one. */
    void startActivity(Intent intent, Activity caller) {
        ComponentName c = intent.getComponent();
        Class<? extends Activity> type;
        // Any failure here is reported as no app: a missing component, an unknown class, or a
        // class that is not an Activity.
        try {
            type = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("host: no app here for " + intent);
            return;
        }
        // The system's order: the old top pauses, the new activity is created through resume, then
        // the old one saves its state and stops.
        if (caller != null) {
            activities.get(activities.size() - 1).pause();
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
        if (caller != null) {
            activities.get(activities.size() - 1).saveInstanceState(new Bundle()).stop();
            // Remembered so finish() can hand back this activity's result.
            callers.put(opened.get(), caller);
        }
        activities.add(opened);
    }

    /** Closes the finishing activity at k, gives its result to its caller and brings back the one below. */
    void finish(int k) {
        // Only the top is resumed, so only it needs pausing; lower ones are already stopped.
        boolean wasTop = k == activities.size() - 1;
        ActivityController<? extends Activity> c = activities.remove(k);
        Activity a = c.get();
        if (wasTop) {
            c.pause();
        }
        Activity caller = callers.remove(a);
        if (caller != null) {
            try {
                // Delivers the finishing activity's result code and data to the activity that
                // opened it.
                shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without startActivityForResult
            }
        }
        if (wasTop && !activities.isEmpty()) {
            // The one below restarts and resumes before the finished one stops and is destroyed,
            // in the system's order.
            activities.get(activities.size() - 1).restart().resume();
        }
        c.stop().destroy();
    }

    Activity top() {
        if (activities.isEmpty()) {
            // Thrown as NoSuchElementException so run prints a short message, not a stack trace.
            throw new NoSuchElementException("no screen: the app is closed");
        }
        return activities.get(activities.size() - 1).get();
    }

    ClipboardManager clipboard() {
        return app.getSystemService(ClipboardManager.class);
    }

    /** The dialog on top of the screen, if one shows. */
    static Dialog dialog() {
        // The newest dialog is last; dismissed dialogs stay in the list, so the first one still
        // showing from the end is taken.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with the id of this resource name (the app's, else Android's), in the dialog on top or else the screen. */
    <T extends View> T find(String name, Class<T> type) {
        // getIdentifier returns 0 for an unknown name. App ids are tried first, then Android's,
        // such as "message" or "button1".
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        Dialog d = dialog();
        // The dialog is searched first, so an id that also exists on the screen beneath it
        // resolves to the dialog's view.
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) {
            v = top().getWindow().getDecorView().findViewById(id);
        }
        // An unknown name is an error even if a view happened to be found for id 0.
        if (id == 0 || v == null) {
            throw new NoSuchElementException("no view " + name);
        }
        return find(name, v, type);
    }

    static <T extends View> T find(String name, View v, Class<T> type) {
        // A null view fails isInstance, so it is reported as not of the type.
        if (!type.isInstance(v)) {
            throw new NoSuchElementException(name + " is no " + type.getSimpleName());
        }
        return type.cast(v);
    }

    /** Saves the screen: the top activity's window, and a shown dialog over it. */
    void png(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View w = d.getWindow().getDecorView();
            // A half-opaque black layer (alpha 0x80 of 0xFF) dims the screen behind the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog: a 1080-wide screen and a 900-wide dialog shift it right by 90
            // px.
            canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality 100 is ignored for this format.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: saved " + file);
    }
}
