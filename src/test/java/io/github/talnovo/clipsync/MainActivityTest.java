/*
 * Robolectric tests of the main screen. Each test saves settings through ConfigStore, sometimes
 * writes status.json as the service would, opens MainActivity with the launch intent, and then
 * drives its views. The tests check field texts, input errors, visibility, saved settings, the
 * boot receiver's enabled state, and the intents the activity starts. Updates that depend on time
 * are reached with idle, which advances only the main looper's clock, or with until, which
 * alternates looper time and real time until a condition holds. close() tears down the screen and
 * service left in the fields, both after each test and mid-test before a fresh open.
 */
package io.github.talnovo.clipsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConfigStore;
import unnamed.KeyFormat;
import unnamed.Log2;

/** The main screen's jobs, each through the activity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 64 hex digits, used as the saved key and compared with the key field.
     */
    static final String KEY = "5a".repeat(32);
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and runStartedService(); close() destroys whatever they hold.
     */
    ActivityController<MainActivity> screen;
    ServiceController<SyncService> service;

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Arguments alternate key and value; later pairs override the defaults. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    void configure(String... pairs) throws Exception {
        Properties properties = new Properties();
        // The sync folder goes under the app's files directory, so each test's files stay in its
        // own sandbox.
        properties.setProperty("files_dir", app.getFilesDir() + "/ClipSync");
        properties.setProperty("psk", KEY);
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        ConfigStore.save(app, properties);
    }

    MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, as a launcher open does.
        screen = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return screen.get();
    }

    /** Writes status.json as the service does; age in ms. */
    void status(String state, long age, String extra) throws Exception {
        // ts is epoch ms minus the age, so age 3_600_000 gives an hour-old status. extra is raw
        // JSON beginning with a comma, placed before the closing brace.
        Files.writeString(new File(app.getFilesDir(), "status.json").toPath(), "{\"state\":\"" + state
                + "\",\"ts\":" + (System.currentTimeMillis() - age) + extra + "}");
    }

    static void idle(long ms) {
        // Runs looper tasks due within ms of simulated time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until check holds (or 20 s pass). */
    static void until(BooleanSupplier check) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time plus 100 ms real sleep; the sleep lets work on
        // other threads progress. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(100);
        }
        assertTrue(check.getAsBoolean());
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static CharSequence error(MainActivity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    /**
     * Waits for the snackbar to say text, then for it to go: a snackbar queued behind another is
     * held only weakly, and a garbage collection would lose it.
     */
    static void snackbar(MainActivity a, String text) throws InterruptedException {
        until(() -> {
            TextView bar = a.findViewById(com.google.android.material.R.id.snackbar_text);
            return bar != null && bar.getText().toString().equals(text);
        });
        // Waiting for the bar to leave keeps the next snackbar check from matching this one.
        until(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) == null);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Message text of the latest dialog, or null when none is showing.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** The service the app started, run as the phone runs it. */
    void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Created once; later starts reach the same instance with only startCommand, as on the
        // system.
        if (service == null) {
            service = Robolectric.buildService(SyncService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    int bootState() {
        // The boot receiver's enabled state is what the screen toggles for auto-start: disabled
        // after a stop, enabled again after a start.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    @Test
    public void opensWithTheSavedSettingsAndStartsTheServiceUnlessCurrentOrAutoStartOff() throws Exception {
        configure("device_name", "desk", "port", "47600", "direct", "true", "peers", "10.0.0.2:47601");
        MainActivity a = open();
        assertEquals("desk", text(a, R.id.device_name_input));
        assertEquals(KEY, text(a, R.id.key_input));
        assertEquals("47600", text(a, R.id.port_input));
        assertEquals("10.0.0.2:47601", text(a, R.id.peers_input));
        assertTrue(((android.widget.CompoundButton) a.findViewById(R.id.direct_switch)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_scroll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.log_scroll).getVisibility());
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull("a valid key opens no welcome", shadowOf(a).getNextStartedActivity());
        // Destroys the first screen mid-test so the next open builds a fresh one.
        close();

        status("connecting", 1000, "");
        open();
        assertNull("a current status means it runs", shadowOf(app).getNextStartedService());
        close();

        status("connecting", 3_600_000, "");
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        open();
        assertNull("auto-start is off", shadowOf(app).getNextStartedService());
    }

    @Test
    public void statusRulesShowOnTheChipAndInTheDetails() throws Exception {
        configure();
        status("connected", 1000, ",\"peers\":[{\"name\":\"bee\",\"type\":\"phone\",\"addr\":\"10.0.0.2:1\",\"lan\":true},"
                + "{\"name\":\"sea\",\"type\":\"pc\",\"addr\":\"10.0.0.3:1\"}],"
                + "\"indirect_peers\":[{\"name\":\"dee\",\"type\":\"pc\",\"via\":\"bee\"}],"
                + "\"targets\":[{\"target\":\"10.0.0.9\",\"reason\":\"refused\",\"why\":\"CONNECTING\"}]");
        MainActivity a = open();
        // Gives the screen looper time to read status.json.
        idle(100);
        assertEquals("Connected to 2", a.statusChip.getText().toString());
        assertTrue(a.chipPulsing);
        a.statusChip.performClick();
        String details = dialogText();
        assertTrue(details, details.contains("bee (phone), 10.0.0.2:1, LAN") && details.contains("sea (pc), 10.0.0.3:1\n"));
        assertTrue(details, details.contains("dee (pc) via bee") && details.contains("10.0.0.9: refused (connecting)"));

        // Relay counts as connected; the open dialog follows the file, with the screen resumed.
        status("relay", 1000, ",\"peers\":[{\"name\":\"eff\",\"type\":\"pc\",\"addr\":\"10.0.0.4:1\"}],\"relay_count\":1");
        until(() -> a.statusChip.getText().toString().equals("Relay, 1 peers"));
        assertTrue(a.chipPulsing);
        assertTrue(a.serviceRunning);
        assertTrue(dialogText(), dialogText().contains("eff (pc)") && !dialogText().contains("bee"));

        // A stale status is from a service that is gone: stopped, not clickable, no pulse.
        status("connected", 3_600_000, ",\"peers\":[{\"name\":\"bee\"}]");
        until(() -> a.statusChip.getText().toString().equals("Stopped"));
        assertFalse(a.chipPulsing);
        assertFalse(a.serviceRunning);
        assertFalse(a.statusChip.isClickable());
        assertEquals("Start", a.fabPrimary.getText().toString());

        // Connecting shows on the chip but does not pulse.
        status("connecting", 1000, "");
        until(() -> a.statusChip.getText().toString().equals("Connecting"));
        assertFalse(a.chipPulsing);
        status("no network", 1000, "");
        until(() -> a.statusChip.getText().toString().equals("No network"));
    }

    @Test
    public void settingsAreCheckedAsTyped() throws Exception {
        configure("direct", "true", "peers", "10.0.0.2");
        MainActivity a = open();
        assertTrue(a.fabPrimary.isEnabled());
        int[][] fields = {
                {R.id.key_input, R.id.key_layout}, {R.id.files_dir_input, R.id.files_dir_layout},
                {R.id.own_addresses_input, R.id.own_addresses_layout}, {R.id.port_input, R.id.port_layout},
                {R.id.peers_input, R.id.peers_layout}, {R.id.keep_hours_input, R.id.keep_hours_layout},
                {R.id.keep_max_mb_input, R.id.keep_max_mb_layout}};
        // Indexes line up with fields and problems: the port 70000 gives "1–65535", a peer with
        // port 0 gives "invalid port", and 9000 keep-hours gives "0–8760 h".
        String[] bad = {"12ab", "relative/dir", "no_host!", "70000", "10.0.0.2:0", "9000", "lots"};
        String[] problems = {"must be 64 hex digits", "must start with /", "invalid address", "1–65535",
                "invalid port", "0–8760 h", "not a number"};
        for (int i = 0; i < fields.length; i++) {
            TextView input = a.findViewById(fields[i][0]);
            // The valid text, kept so it can be restored.
            String good = input.getText().toString();
            input.setText(bad[i]);
            assertEquals(problems[i], String.valueOf(error(a, fields[i][1])));
            assertFalse(bad[i], a.fabPrimary.isEnabled());
            input.setText(good);
            assertNull(error(a, fields[i][1]));
            assertTrue(a.fabPrimary.isEnabled());
        }
        // An empty key is allowed (not paired yet); without direct peers their field goes.
        ((TextView) a.findViewById(R.id.key_input)).setText("");
        assertNull(error(a, R.id.key_layout));
        ((TextView) a.findViewById(R.id.peers_input)).setText("no_host!");
        assertFalse(a.fabPrimary.isEnabled());
        // Direct was configured on, so this click turns it off and hides the peers row along with
        // its error.
        a.findViewById(R.id.direct_switch).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.peers_row).getVisibility());
        assertTrue(a.fabPrimary.isEnabled());
    }

    @Test
    public void keyAdvancedSectionSlidersAndBootSwitch() throws Exception {
        configure();
        MainActivity a = open();
        TextView key = a.findViewById(R.id.key_input);
        // The key is masked until show_key is clicked.
        assertTrue(key.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.show_key).performClick();
        assertNull(key.getTransformationMethod());

        // Generate asks before it replaces a key.
        a.findViewById(R.id.generate_key).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The shown dialog is the one the activity tracks as pending; button1 is its positive
        // button.
        assertEquals(a.pendingDialog.dialog, ask);
        ask.findViewById(android.R.id.button1).performClick();
        // Lets the dismissal run, which clears pendingDialog.
        idle(10);
        assertNull(a.pendingDialog);
        // The generated key must be well formed and differ from the saved one.
        assertNull(KeyFormat.problem(key.getText().toString()));
        assertFalse(KEY.equals(key.getText().toString()));

        View header = a.findViewById(R.id.advanced_header);
        View body = a.findViewById(R.id.advanced_body);
        assertEquals(View.GONE, body.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        // The header's accessibility state and actions follow the section: it reads expanded with
        // a collapse action, and collapsing through accessibility hides the body.
        AccessibilityNodeInfo info = header.createAccessibilityNodeInfo();
        assertEquals("expanded", String.valueOf(info.getStateDescription()));
        assertTrue(info.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_COLLAPSE));
        assertTrue(header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_COLLAPSE, null));
        assertEquals(View.GONE, body.getVisibility());
        assertEquals("collapsed", String.valueOf(header.createAccessibilityNodeInfo().getStateDescription()));

        // Slider value 1 reads 2 streams and saves "2"; value 6 reads 12 s and saves 12000 ms.
        a.settingsPanel.threadsSlider.setValue(1);
        assertEquals("Streams per transfer: 2", text(a, R.id.threads_label));
        a.settingsPanel.mdnsTimeoutSlider.setValue(6);
        assertEquals("Discovery timeout: 12 s", text(a, R.id.mdns_timeout_label));

        a.findViewById(R.id.boot_switch).performClick();
        // Switching auto-start off disables the receiver at once; the primary button saves the
        // settings and enables it again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootState());
        a.fabPrimary.performClick();
        Properties saved = ConfigStore.read(app);
        assertEquals(key.getText().toString(), saved.getProperty("psk"));
        assertEquals("2", saved.getProperty("threads"));
        assertEquals("12000", saved.getProperty("mdns_timeout_ms"));
        assertEquals("a start turns auto-start back on", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootState());
    }

    @Test
    public void startApplyAndStopDriveTheService() throws Exception {
        // A connected Wi-Fi network, so the real service can run.
        Host.phone(app);
        int port = SyncServiceTest.freePort();
        // Discovery off and one direct peer keep the service local to the loopback address.
        configure("port", "" + port, "discovery", "false", "direct", "true", "peers", "127.0.0.1:1");
        // An hour-old status counts as stopped, so the launch itself asks for a start.
        status("stopped", 3_600_000, "");
        MainActivity a = open();
        // The launch started it already; as the user would, stop it first.
        runStartedService();
        until(() -> a.serviceRunning);
        a.fabSecondary.performClick();
        snackbar(a, "Stopping");
        assertFalse(a.fabSecondary.isEnabled());
        // The screen asks the system to stop the service; the test then destroys it by hand, as
        // the system would.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        until(() -> !a.serviceRunning && !a.stopPending);
        assertEquals("Start", a.fabPrimary.getText().toString());
        // A user stop also turns auto-start off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootState());

        ((TextView) a.findViewById(R.id.device_name_input)).setText("desk");
        a.fabPrimary.performClick();
        snackbar(a, "Starting");
        assertTrue(a.startPending);
        assertFalse(a.fabPrimary.isEnabled());
        assertEquals("desk", ConfigStore.read(app).getProperty("device_name"));
        // Runs the start the button requested, so status.json can confirm it.
        runStartedService();
        until(() -> a.serviceRunning && !a.startPending && a.fabPrimary.isEnabled());
        assertEquals("Apply", a.fabPrimary.getText().toString());
        assertEquals(View.VISIBLE, a.fabSecondary.getVisibility());
        // The running service loaded the device name saved at start.
        assertEquals("desk", service.get().cfg.deviceName);

        // Apply while running: saved, and the service reloads onto the new port.
        int next = SyncServiceTest.freePort();
        ((TextView) a.findViewById(R.id.port_input)).setText("" + next);
        a.fabPrimary.performClick();
        snackbar(a, "Settings applied");
        // Apply sends another start; the same instance reloads its settings.
        runStartedService();
        assertEquals(next, service.get().cfg.listenPort);
        assertTrue(SyncServiceTest.listening(next));

        // A start that status.json never confirms stops pending after 12 s.
        a.startPending = true;
        // At 11 s since the last change the start is still pending; at 13 s it is dropped and the
        // button is enabled again.
        a.lastChangeTime = System.currentTimeMillis() - 11_000;
        a.updateStatus();
        assertFalse(a.fabPrimary.isEnabled());
        a.lastChangeTime -= 2_000;
        a.updateStatus();
        assertFalse(a.startPending);
        assertTrue(a.fabPrimary.isEnabled());
    }

    @Test
    public void logTabFollowsTheLogAndSurvivesRecreation() throws Exception {
        configure();
        MainActivity a = open();
        a.findViewById(R.id.nav_log).performClick();
        idle(10);
        assertEquals(View.GONE, a.findViewById(R.id.main_scroll).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.log_scroll).getVisibility());
        assertEquals(View.VISIBLE, a.fabLogPrimary.getVisibility());
        // A line logged while the tab shows appears in its text.
        Log2.log("I", "a line for the log tab", null);
        until(() -> text(a, R.id.log_text).contains("a line for the log tab"));

        a.fabLogPrimary.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Sharing goes through a chooser, with the share intent wrapped in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("a line for the log tab"));
        a.fabLogSecondary.performClick();
        snackbar(a, "Log cleared");
        until(() -> !text(a, R.id.log_text).contains("a line for the log tab"));

        Bundle saved = new Bundle();
        // Recreation through saved state: the new activity must come back on the log tab.
        screen.pause().stop().saveInstanceState(saved).destroy();
        screen = Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup(saved);
        MainActivity b = screen.get();
        assertTrue(b.showingLog);
        assertEquals(View.VISIBLE, b.findViewById(R.id.log_scroll).getVisibility());
        Log2.log("I", "after recreation", null);
        until(() -> text(b, R.id.log_text).contains("after recreation"));
        // Back on the log tab returns to the main tab instead of leaving.
        b.getOnBackPressedDispatcher().onBackPressed();
        idle(10);
        assertFalse(b.showingLog);
        assertEquals(View.VISIBLE, b.findViewById(R.id.main_scroll).getVisibility());
        assertEquals(View.VISIBLE, b.fabPrimary.getVisibility());
        b.findViewById(R.id.log_card).performClick();
        assertTrue(b.showingLog);
        b.findViewById(R.id.nav_main).performClick();
        // Back on the main tab finishes the activity.
        b.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("back on the main tab leaves", b.isFinishing());
    }

    @Test
    public void batteryBannerAsksForTheExemption() throws Exception {
        configure();
        MainActivity a = open();
        idle(100);
        assertEquals(View.VISIBLE, a.batteryBanner.getVisibility());
        assertTrue(text(a, R.id.battery_banner_text).startsWith("Battery optimisation"));
        a.findViewById(R.id.battery_banner_button).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());

        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // With the exemption granted, the banner is expected to hide within 2.1 s of looper time.
        idle(2100);
        assertEquals(View.GONE, a.batteryBanner.getVisibility());
        status("idle", 1000, ",\"suspended\":true");
        // A status reporting suspended brings the banner back with different text and no button.
        until(() -> a.batteryBanner.getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.battery_banner_text).startsWith("Android still suspended"));
        assertEquals(View.GONE, a.findViewById(R.id.battery_banner_button).getVisibility());
    }
}
