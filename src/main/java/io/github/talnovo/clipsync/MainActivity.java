/*
 * Runs the app's main screen: it wires settings inputs, a status chip, a log view and four
 * extended floating buttons to views from its layout, and keeps them in step with a status
 * snapshot read from StatusStore. onCreate builds the helpers and listeners, may start SyncService
 * in the foreground, and may launch WelcomeActivity when KeyFormat reports a problem with the
 * stored psk. onResume and onPause attach and detach the live parts: the log listener, the posted
 * status task, and a StatusFileObserver on status.json in the files directory. updateStatus maps
 * the snapshot onto chip colours, label, pulse and service flags, then calls updateFabs. setLogTab
 * swaps between the main and log scroll views.
 */
package io.github.talnovo.clipsync;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.transition.MaterialFadeThrough;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import unnamed.ActivityAction;
import unnamed.ActivityCallback;
import unnamed.ActivityHook;
import unnamed.BackCallback;
import unnamed.ChipLayoutListener;
import unnamed.ConfigStore;
import unnamed.DialogHolder;
import unnamed.ExpandableSection;
import unnamed.FabScrollListener;
import unnamed.KeyFormat;
import unnamed.LayoutChangeAction;
import unnamed.Log2;
import unnamed.LogListener;
import unnamed.LogPosition;
import unnamed.LogViewController;
import unnamed.NamedThreadFactory;
import unnamed.PulseUpdater;
import unnamed.SectionListener;
import unnamed.SettingsAccessibilityDelegate;
import unnamed.SettingsClickAction;
import unnamed.SettingsPanel;
import unnamed.SettingsSliderAction;
import unnamed.SettingsSwitchAction;
import unnamed.SettingsTextWatcher;
import unnamed.SliderLabels;
import unnamed.StatusFileObserver;
import unnamed.StatusPresenter;
import unnamed.StatusStore;
import unnamed.SyncStatus;
import unnamed.TaskRunnable;

public class MainActivity extends AppCompatActivity {
    public NestedScrollView mainScrollView;
    public NestedScrollView logScrollView;
    public ViewGroup contentContainer;
    /**
     * Registered with the back dispatcher in onCreate; setLogTab sets its enabled state to match
     * showLog, so it is enabled only while the log tab is shown.
     */
    public BackCallback tabController;
    public View batteryBanner;
    public TextView batteryBannerText;
    public View batteryBannerButton;
    public AppBarLayout appBar;
    public MaterialToolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbar;
    public int titleMarginStart;
    public int titleMarginEnd;
    public ExtendedFloatingActionButton fabPrimary;
    public ExtendedFloatingActionButton fabSecondary;
    public ExtendedFloatingActionButton fabLogPrimary;
    public ExtendedFloatingActionButton fabLogSecondary;
    public View snackbarParent;
    public int fabMarginEnd;
    public boolean fabSecondaryVisible;
    public boolean fabPrimaryVisible;
    public boolean fabLogVisible;
    public BottomNavigationView bottomNav;
    public Chip statusChip;
    public int chipIconTint;
    public int chipTextColor;
    /**
     * True while updateStatus wants the chip icon pulsing; compared with the connected state so
     * the animator is started or cancelled only on a change.
     */
    public boolean chipPulsing;
    public ValueAnimator pulseAnimator;
    public StatusPresenter statusPresenter;
    /**
     * True whenever the last snapshot's state was anything other than "stopped", including a
     * snapshot that updateStatus forced to stopped.
     */
    public boolean serviceRunning;
    /**
     * Set while a stop is awaited; cleared when the state turns to stopped or after the 12000ms
     * timeout in updateStatus.
     */
    public boolean stopPending;
    public boolean startPending;
    public boolean showingLog;
    public boolean canStart;
    /**
     * Icon last given to fabPrimary; updateFabs compares it with the wanted icon so
     * setIconResource runs only on a change.
     */
    public int iconResId;
    /**
     * Wall-clock milliseconds compared with System.currentTimeMillis in updateStatus to expire the
     * pending flags.
     */
    public long lastChangeTime;
    public StatusFileObserver statusObserver;
    public LogViewController scrollController;
    /**
     * True between onResume and onPause; setLogTab uses it so the log goes live only when the log
     * tab is shown and the screen is resumed.
     */
    public boolean resumed;
    public DialogHolder pendingDialog;
    public SettingsPanel settingsPanel;
    /**
     * Handler on the main looper; statusRunnable is posted to it in onResume, and onPause removes
     * both runnables from it.
     */
    public final Handler mainHandler;
    public final ActivityAction refreshRunnable;
    public final TaskRunnable statusRunnable;
    public final ActivityResultLauncher<Intent> resultLauncher;
    public final ActivityHook requestLauncher;

    /**
     * Builds the handler, the two runnables bound to this activity, and the result launcher. They
     * are final and created once so onPause removes the same instances that were posted.
     */
    public MainActivity() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        ActivityAction refresh = new ActivityAction(4);
        refresh.activity = this;
        this.refreshRunnable = refresh;
        TaskRunnable status = new TaskRunnable(10);
        status.target = this;
        this.statusRunnable = status;
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityCallback resultCallback = new ActivityCallback();
        resultCallback.activity = this;
        // registerForActivityResult runs during construction, which AndroidX permits only before
        // the activity is created; results go to resultCallback, and the launcher is used in
        // onCreate to open WelcomeActivity.
        this.resultLauncher = registerForActivityResult(contract, resultCallback);
        ActivityHook hook = new ActivityHook();
        hook.activity = this;
        this.requestLauncher = hook;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.init(this);
        setContentView(2131427356);

        this.contentContainer = findViewById(2131231133);
        this.mainScrollView = findViewById(2131231132);
        this.logScrollView = findViewById(2131231131);
        this.batteryBanner = findViewById(2131230818);
        this.batteryBannerText = findViewById(2131230819);
        this.batteryBannerButton = findViewById(2131230817);
        this.settingsPanel = new SettingsPanel();
        // One watcher instance is shared by all eight text inputs attached further down, so any
        // edit in any field reaches the same panel.
        SettingsTextWatcher textWatcher = new SettingsTextWatcher(1);
        textWatcher.panel = this.settingsPanel;
        this.settingsPanel.textWatcher = textWatcher;
        SectionListener sectionListener = new SectionListener();
        sectionListener.panel = this.settingsPanel;
        this.settingsPanel.activity = this;
        this.settingsPanel.context = this;
        this.settingsPanel.directSwitch = findViewById(2131230901);
        this.settingsPanel.bootSwitch = findViewById(2131230894);
        ViewGroup container = findViewById(2131231158);
        View body = findViewById(2131231157);
        // Both expandable sections report to the same sectionListener, which holds the panel; they
        // differ only in their views and the boolean flag passed in.
        this.settingsPanel.keySection = new ExpandableSection(this, container, body, false, sectionListener);
        container = findViewById(2131231124);
        body = findViewById(2131231123);
        this.settingsPanel.advancedSection = new ExpandableSection(this, container, body, true, sectionListener);
        this.settingsPanel.generateKeyButton = findViewById(2131231171);
        this.settingsPanel.showKeyCheckBox = findViewById(2131231172);
        this.settingsPanel.nameLayout = findViewById(2131231162);
        this.settingsPanel.nameInput = findViewById(2131231161);
        this.settingsPanel.keyLayout = findViewById(2131231170);
        this.settingsPanel.keyInput = findViewById(2131231169);
        this.settingsPanel.filesDirLayout = findViewById(2131231282);
        this.settingsPanel.filesDirInput = findViewById(2131231281);
        this.settingsPanel.ownAddressesLayout = findViewById(2131230935);
        this.settingsPanel.ownAddressesInput = findViewById(2131230934);
        this.settingsPanel.portLayout = findViewById(2131230937);
        this.settingsPanel.portInput = findViewById(2131230936);
        this.settingsPanel.peerLayout = findViewById(2131231153);
        this.settingsPanel.peerInput = findViewById(2131231151);
        this.settingsPanel.keepHoursLayout = findViewById(2131230994);
        this.settingsPanel.keepHoursInput = findViewById(2131230993);
        this.settingsPanel.keepMaxMbLayout = findViewById(2131230996);
        this.settingsPanel.keepMaxMbInput = findViewById(2131230995);
        this.settingsPanel.directSwitchRow = findViewById(2131230902);
        this.settingsPanel.bootSwitchRow = findViewById(2131230895);
        this.settingsPanel.relaySwitch = findViewById(2131231176);
        this.settingsPanel.peerRow = findViewById(2131231154);
        this.settingsPanel.advancedArrow = findViewById(2131231127);
        this.settingsPanel.advancedTitle = findViewById(2131231126);
        this.settingsPanel.advancedHeader = findViewById(2131231125);
        this.settingsPanel.advancedHeader.setAccessibilityDelegate(new SettingsAccessibilityDelegate(this.settingsPanel, this));
        SettingsClickAction headerAction = new SettingsClickAction(0);
        headerAction.panel = this.settingsPanel;
        // The header takes both an accessibility delegate and a click action bound to the same
        // panel.
        this.settingsPanel.advancedHeader.setOnClickListener(headerAction);
        this.settingsPanel.mdnsTimeoutSlider = findViewById(2131230830);
        this.settingsPanel.mdnsTimeoutLabel = findViewById(2131230831);
        this.settingsPanel.threadsSlider = findViewById(2131231289);
        this.settingsPanel.threadsLabel = findViewById(2131231290);
        this.settingsPanel.settingsContainer = findViewById(2131231210);
        // Read before the insets listener is registered near the end of onCreate, so the stored
        // value is the padding the layout gave the container.
        this.settingsPanel.containerPaddingLeft = this.settingsPanel.settingsContainer.getPaddingLeft();

        NestedScrollView svLog = this.logScrollView;
        TextView tvLog = this.findViewById(2131231007);
        LogViewController controller = new LogViewController();
        LogPosition position = new LogPosition();
        // The log position starts at -1 before any log text has been loaded.
        position.index = -1;
        controller.position = position;
        controller.handler = new Handler(Looper.getMainLooper());
        LogListener logListener = new LogListener();
        logListener.controller = controller;
        controller.listener = logListener;
        // A single-thread executor runs the controller's background work one task at a time;
        // onDestroy shuts it down with shutdownNow.
        controller.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
        TaskRunnable reloadTask = new TaskRunnable(9);
        reloadTask.target = controller;
        controller.reloadTask = reloadTask;
        controller.scrollView = svLog;
        controller.textView = tvLog;
        // Captured, like the settings container's padding, before the insets listener is
        // registered.
        controller.textPaddingLeft = tvLog.getPaddingLeft();
        // With nested scrolling off, scrolling the log does not drive the collapsing app bar;
        // setLogTab collapses the bar itself when the log tab opens.
        svLog.setNestedScrollingEnabled(false);
        LayoutChangeAction logLayoutAction = new LayoutChangeAction(0);
        logLayoutAction.owner = controller;
        logLayoutAction.source = svLog;
        logLayoutAction.target = tvLog;
        // The layout listener on the log text holds both the scroll view and the text view, so the
        // controller can react to the text's size changes.
        tvLog.addOnLayoutChangeListener(logLayoutAction);
        this.scrollController = controller;

        StatusPresenter presenter = new StatusPresenter();
        presenter.activity = this;
        presenter.context = this;
        this.statusPresenter = presenter;

        View statusCard = findViewById(2131231134);
        ActivityAction statusCardAction = new ActivityAction(2);
        statusCardAction.activity = this;
        statusCard.setOnClickListener(statusCardAction);
        View logCard = findViewById(2131231211);
        ActivityAction logCardAction = new ActivityAction(3);
        logCardAction.activity = this;
        logCard.setOnClickListener(logCardAction);
        this.appBar = findViewById(2131230802);
        this.snackbarParent = findViewById(2131230872);
        this.bottomNav = findViewById(2131231074);
        this.fabSecondary = findViewById(2131231250);
        this.fabPrimary = findViewById(2131230803);
        this.fabLogPrimary = findViewById(2131231009);
        this.fabLogSecondary = findViewById(2131231008);
        this.toolbar = findViewById(2131231296);
        this.collapsingToolbar = findViewById(2131230863);
        this.statusChip = findViewById(2131231249);
        this.titleMarginStart = this.collapsingToolbar.getExpandedTitleMarginStart();
        this.titleMarginEnd = this.collapsingToolbar.getExpandedTitleMarginEnd();
        // The cast needs fabPrimary's layout params to be MarginLayoutParams, or a
        // ClassCastException is thrown here.
        this.fabMarginEnd = ((ViewGroup.MarginLayoutParams) this.fabPrimary.getLayoutParams()).getMarginEnd();
        // These flags mirror the views' current visibility. updateFabs only acts
        // when a wanted state differs from its flag, so they must start in sync.
        this.fabSecondaryVisible = this.fabSecondary.getVisibility() == View.VISIBLE;
        this.fabPrimaryVisible = this.fabPrimary.getVisibility() == View.VISIBLE;
        this.fabLogVisible = this.fabLogPrimary.getVisibility() == View.VISIBLE;
        // Starts with the same outline tint that updateStatus uses for a state that is neither
        // connected nor connecting, so a first stopped or idle update does not reapply it.
        this.chipIconTint = MaterialColors.getColor(this.statusChip, R.attr.colorOutline);
        this.statusChip.setChipIconTint(ColorStateList.valueOf(this.chipIconTint));
        // Seeded from the chip's current colour so updateStatus calls setTextColor only when the
        // wanted colour differs.
        this.chipTextColor = this.statusChip.getCurrentTextColor();
        // iconResId and the button icon start equal. With serviceRunning still false, the first
        // updateFabs wants 2131165348, sees it differs from 2131165350, and swaps the icon once.
        this.iconResId = 2131165350;
        this.fabPrimary.setIconResource(2131165350);
        // Runs before any listener below is attached, so values it puts into the inputs, switches
        // or sliders are not reported to the panel's own listeners.
        this.settingsPanel.loadValues();
        // The array is filled from the panel's fields; every entry must be non-null, or the loop
        // below throws.
        TextInputEditText[] inputEditTexts = new TextInputEditText[8];
        SettingsPanel panel = this.settingsPanel;
        Slider mdnsTimeoutSlider = panel.mdnsTimeoutSlider;
        Slider threadsSlider = panel.threadsSlider;
        inputEditTexts[0] = panel.nameInput;
        inputEditTexts[1] = panel.keyInput;
        inputEditTexts[2] = panel.filesDirInput;
        inputEditTexts[3] = panel.ownAddressesInput;
        inputEditTexts[4] = panel.portInput;
        inputEditTexts[5] = panel.peerInput;
        inputEditTexts[6] = panel.keepHoursInput;
        inputEditTexts[7] = panel.keepMaxMbInput;

        for (int i = 0; i < 8; ++i) {
            inputEditTexts[i].addTextChangedListener(panel.textWatcher);
        }

        // Each switch, the checkbox and the generate button get their own action object, all
        // holding the same panel.
        SettingsSwitchAction directAction = new SettingsSwitchAction(0);
        directAction.panel = panel;
        panel.directSwitch.setOnCheckedChangeListener(directAction);
        SettingsSwitchAction bootAction = new SettingsSwitchAction(1);
        bootAction.panel = panel;
        panel.bootSwitch.setOnCheckedChangeListener(bootAction);
        SettingsSwitchAction showKeyAction = new SettingsSwitchAction(2);
        showKeyAction.panel = panel;
        panel.showKeyCheckBox.setOnCheckedChangeListener(showKeyAction);
        SettingsClickAction generateAction = new SettingsClickAction(1);
        generateAction.panel = panel;
        panel.generateKeyButton.setOnClickListener(generateAction);
        // Each slider gets its own label formatter and change action; both actions hold the panel.
        threadsSlider.setLabelFormatter(new SliderLabels(13));
        SettingsSliderAction threadsAction = new SettingsSliderAction(0);
        threadsAction.panel = panel;
        threadsSlider.addOnChangeListener(threadsAction);
        mdnsTimeoutSlider.setLabelFormatter(new SliderLabels(14));
        SettingsSliderAction mdnsTimeoutAction = new SettingsSliderAction(1);
        mdnsTimeoutAction.panel = panel;
        mdnsTimeoutSlider.addOnChangeListener(mdnsTimeoutAction);
        ActivityAction primaryAction = new ActivityAction(5);
        primaryAction.activity = this;
        this.fabPrimary.setOnClickListener(primaryAction);
        ActivityAction secondaryAction = new ActivityAction(6);
        secondaryAction.activity = this;
        this.fabSecondary.setOnClickListener(secondaryAction);
        ActivityAction logSecondaryAction = new ActivityAction(7);
        logSecondaryAction.activity = this;
        this.fabLogSecondary.setOnClickListener(logSecondaryAction);
        ActivityAction logPrimaryAction = new ActivityAction(8);
        logPrimaryAction.activity = this;
        this.fabLogPrimary.setOnClickListener(logPrimaryAction);
        // Each primary button watches its own layout and holds its paired secondary button as
        // target, one pair for the main tab and one for the log tab.
        LayoutChangeAction fabLayoutAction = new LayoutChangeAction(1);
        fabLayoutAction.owner = this;
        fabLayoutAction.source = this.fabPrimary;
        fabLayoutAction.target = this.fabSecondary;
        this.fabPrimary.addOnLayoutChangeListener(fabLayoutAction);
        LayoutChangeAction logFabLayoutAction = new LayoutChangeAction(1);
        logFabLayoutAction.owner = this;
        logFabLayoutAction.source = this.fabLogPrimary;
        logFabLayoutAction.target = this.fabLogSecondary;
        this.fabLogPrimary.addOnLayoutChangeListener(logFabLayoutAction);
        ActivityAction bannerAction = new ActivityAction(9);
        bannerAction.activity = this;
        this.batteryBannerButton.setOnClickListener(bannerAction);
        // Each scroll view gets its own listener holding the pair of buttons shown over that tab.
        FabScrollListener mainScrollListener = new FabScrollListener();
        mainScrollListener.activity = this;
        mainScrollListener.buttons = new ExtendedFloatingActionButton[]{this.fabPrimary, this.fabSecondary};
        this.mainScrollView.setOnScrollChangeListener(mainScrollListener);
        FabScrollListener logScrollListener = new FabScrollListener();
        logScrollListener.activity = this;
        logScrollListener.buttons = new ExtendedFloatingActionButton[]{this.fabLogPrimary, this.fabLogSecondary};
        this.logScrollView.setOnScrollChangeListener(logScrollListener);

        View root = findViewById(2131231184); // apply window insets
        ActivityCallback insetsCallback = new ActivityCallback();
        insetsCallback.activity = this;
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsCallback);

        // Registered with this activity as lifecycle owner, so the dispatcher consults it only
        // while the activity is at least started.
        this.tabController = new BackCallback(1, this);
        this.getOnBackPressedDispatcher().addCallback(this, this.tabController);

        // Bottom navigation selection goes to an ActivityCallback bound to this activity.
        ActivityCallback navCallback = new ActivityCallback();
        navCallback.activity = this;
        this.bottomNav.setOnItemSelectedListener(navCallback);
        ActivityAction chipAction = new ActivityAction(1);
        chipAction.activity = this;
        this.statusChip.setOnClickListener(chipAction);

        View chip = this.statusChip;
        ViewParent parent = chip.getParent();
        View targetContainer = parent instanceof View ? (View) parent : null;
        // The chip layout listener is attached only when the chip's parent is a View. Its minimum
        // size is 48dp in pixels, for example 132 at density 2.75.
        if (targetContainer != null) {
            int threshold = dpToPx(48);
            ChipLayoutListener chipLayoutListener = new ChipLayoutListener();
            chipLayoutListener.minSize = threshold;
            chipLayoutListener.container = targetContainer;
            chip.addOnLayoutChangeListener(chipLayoutListener);
        }

        // The chip icon alpha pulses from 255 down to 60 over 1400ms and back again, without end,
        // so one full cycle takes 2800ms. It is started only by updateStatus while connected.
        this.pulseAnimator = ValueAnimator.ofInt(255, 60);
        this.pulseAnimator.setDuration(1400L);
        this.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The updater holds this activity and receives each animated alpha value.
        PulseUpdater pulseUpdater = new PulseUpdater(2);
        pulseUpdater.activity = this;
        this.pulseAnimator.addUpdateListener(pulseUpdater);

        // Called after every listener is attached, so the panel sets its controls' state with the
        // handlers in place.
        this.settingsPanel.updateState();
        // On a fresh start the app bar is expanded without animation. On recreation the log tab is
        // restored without animation.
        if (savedInstanceState == null) {
            this.appBar.setExpanded(true, false);
        } else if (savedInstanceState.getBoolean("log_tab")) {
            // showingLog is still false at this point, so setLogTab applies the change; passing
            // false skips the fade-through and the app bar animation. The nav item is then
            // selected to match.
            this.setLogTab(true, false);
            this.bottomNav.setSelectedItemId(2131231075);
        }

        // start the sync service unless it already reports status or the boot receiver is disabled
        if (!StatusStore.read(this).isCurrent()) {
            ComponentName component = new ComponentName(this, BootReceiver.class);
            // Only the explicit disabled state blocks the start, so a receiver in its default
            // state still counts as enabled.
            if (this.getPackageManager().getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                try {
                    // The stored config is parsed before the start; a RuntimeException from
                    // parsing or from startForegroundService is caught here, and the service is
                    // left unstarted.
                    ConfigStore.parse(ConfigStore.read(this));
                    this.startForegroundService(new Intent(this, SyncService.class));
                } catch (RuntimeException e) {
                }
            }
        }

        // Only on a fresh start, not on recreation, and only when KeyFormat.problem returns
        // non-null for the psk property, read with an empty default when absent.
        if (savedInstanceState == null
                && KeyFormat.problem(ConfigStore.read(this).getProperty("psk", "")) != null) {
            Intent welcome = new Intent(this, WelcomeActivity.class);
            this.resultLauncher.launch(welcome);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The field is cleared before the dialog is handled, so no later code sees the old holder.
        // A showing dialog is dismissed; one not showing is released instead.
        DialogHolder dialog = this.pendingDialog;
        this.pendingDialog = null;
        if (dialog != null) {
            AlertDialog alertDialog = dialog.dialog;
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                dialog.release();
            }
        }

        // The presenter's dialog reference is cleared, and the dialog is dismissed only if it is
        // still showing.
        StatusPresenter presenter = this.statusPresenter;
        AlertDialog statusDialog = presenter.dialog;
        presenter.dialog = null;
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }

        // Stops live updates, detaches the controller's listener from Log2 and interrupts the
        // executor's work, so no log task runs after the activity is gone.
        LogViewController controller = this.scrollController;
        controller.setLive(false);
        Log2.listeners.remove(controller.listener);
        controller.executor.shutdownNow();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Cleared first, so nothing later in this pause sees the screen as resumed.
        this.resumed = false;
        LogViewController controller = this.scrollController;
        Log2.listeners.remove(controller.listener);
        controller.setLive(false);

        // Removing both runnables stops queued status and refresh work from running while the
        // screen is paused.
        this.mainHandler.removeCallbacks(this.statusRunnable);
        this.mainHandler.removeCallbacks(this.refreshRunnable);
        // The observer stops watching and the field is nulled; onResume always creates a new one.
        if (this.statusObserver != null) {
            this.statusObserver.stopWatching();
            this.statusObserver = null;
        }

        // Cancelling leaves the icon at whatever alpha it had reached; onResume resets chipPulsing
        // so the next updateStatus decides again.
        this.pulseAnimator.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.resumed = true;
        LogViewController controller = this.scrollController;
        // The controller is set to follow the tail and scrolled to the bottom before its listener
        // is added back to Log2.
        controller.followTail = true;
        controller.scrollToBottom();
        Log2.listeners.add(controller.listener);

        // Reset because onPause cancelled the animator. A connected state in the next updateStatus
        // then differs from false and restarts the pulse.
        this.chipPulsing = false;
        // The log is live on resume only if the log tab is showing.
        this.scrollController.setLive(this.showingLog);

        // Posting rather than calling directly runs the status task on the main thread after
        // onResume returns.
        this.mainHandler.post(this.statusRunnable);
        ActivityAction refreshHandler = new ActivityAction(0);
        refreshHandler.activity = this;
        // The watched file is status.json in the app's files directory; the observer gets its
        // parent directory, its name and a fresh ActivityAction bound to this activity.
        File statusJson = new File(this.getApplicationContext().getFilesDir(), "status.json");
        this.statusObserver = new StatusFileObserver(statusJson.getParentFile(), statusJson.getName(), refreshHandler);
        this.statusObserver.startWatching();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the log tab after recreation.
        outState.putBoolean("log_tab", this.showingLog);
    }

    /**
     * Scales by display density and rounds to the nearest pixel; for example 48dp at density 2.0
     * gives 96, and at 2.625 gives 126.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows fabPrimary on the main tab, fabSecondary on the main tab only while the service runs,
     * and both log buttons on the log tab. For example, running on the main tab shows the primary
     * and secondary buttons; on the log tab only the log pair shows.
     */
    public final void updateFabs() {
        boolean wantsSecondary = this.serviceRunning && !this.showingLog;
        boolean wantsPrimary = !this.showingLog;
        // Each show or hide call happens only on a change of wanted state, never on every refresh.
        if (wantsSecondary != this.fabSecondaryVisible) {
            this.fabSecondaryVisible = wantsSecondary;
            if (this.fabSecondaryVisible) {
                this.fabSecondary.show();
            } else {
                this.fabSecondary.hide();
            }
        }
        if (wantsPrimary != this.fabPrimaryVisible) {
            this.fabPrimaryVisible = wantsPrimary;
            if (this.fabPrimaryVisible) {
                this.fabPrimary.show();
            } else {
                this.fabPrimary.hide();
            }
        }
        if (this.showingLog != this.fabLogVisible) {
            this.fabLogVisible = this.showingLog;
            if (this.fabLogVisible) {
                this.fabLogPrimary.show();
                this.fabLogSecondary.show();
            } else {
                this.fabLogPrimary.hide();
                this.fabLogSecondary.hide();
            }
        }
        // fabSecondary is disabled while a stop is pending.
        this.fabSecondary.setEnabled(!this.stopPending);
        // The label and icon follow serviceRunning; the icon is reset only when it differs from
        // iconResId.
        int labelRes = this.serviceRunning ? 2131755035 : 2131755036;
        this.fabPrimary.setText(this.getString(labelRes));
        int resolvedIcon = this.serviceRunning ? 2131165350 : 2131165348;
        if (resolvedIcon != this.iconResId) {
            this.iconResId = resolvedIcon;
            this.fabPrimary.setIconResource(resolvedIcon);
        }
        // Enabled only when canStart is true and no start is pending.
        this.fabPrimary.setEnabled(this.canStart && !this.startPending);
    }

    /**
     * Reads the snapshot from StatusStore and drives the chip, status presenter, pulse, service
     * flags, buttons and battery banner from it.
     */
    public final void updateStatus() {
        SyncStatus snapshot = StatusStore.read(this);

        // A snapshot that is not current and not already stopped is replaced by a stopped one with
        // empty lists and zero, keeping only its warning flag. Everything below then treats the
        // service as stopped.
        if (!snapshot.isCurrent() && !"stopped".equals(snapshot.state)) {
            ComponentName bootComponent = new ComponentName(this, BootReceiver.class);
            int bootState = this.getPackageManager().getComponentEnabledSetting(bootComponent);
            int statusText = bootState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? 2131755311 : 2131755306;
            String statusMessage = this.getString(statusText);
            boolean warning = snapshot.showWarning;
            snapshot = new SyncStatus("stopped", 0L, warning, new ArrayList(), new ArrayList(), new ArrayList(), 0);
        }

        ArrayList peers = snapshot.peers;
        String status = snapshot.state;

        // Both "connected" and "relay" count as connected, for the tint, the label and the pulse.
        boolean connected = "connected".equals(status) || "relay".equals(status);
        boolean connecting = "connecting".equals(status);
        boolean stopped = "stopped".equals(status);

        // Tint is primary when connected, tertiary when connecting, and outline otherwise; it is
        // reapplied only when the resolved colour changes.
        int iconTint = MaterialColors.getColor(this.statusChip, connected ? R.attr.colorPrimary : (connecting ? R.attr.colorTertiary : R.attr.colorOutline));
        if (iconTint != this.chipIconTint) {
            this.chipIconTint = iconTint;
            this.statusChip.setChipIconTint(ColorStateList.valueOf(this.chipIconTint));
        }

        // Stopped uses the variant text colour; every other state uses the plain one.
        int textColor = MaterialColors.getColor(this.statusChip, stopped ? R.attr.colorOnSurfaceVariant : R.attr.colorOnSurface);
        if (textColor != this.chipTextColor) {
            this.chipTextColor = textColor;
            this.statusChip.setTextColor(this.chipTextColor);
        }

        String chipLabel;
        if (connected) {
            int chipLabelRes = "connected".equals(status) ? 2131755307 : 2131755312;
            // The connected label takes the peer count as a format argument; for example, three
            // peers pass 3. Relay uses a different string with the same argument.
            chipLabel = this.getString(chipLabelRes, peers.size());
        } else {
            int statusRes;
            switch (status) {
                case "idle" -> statusRes = 2131755309;
                case "connecting" -> statusRes = 2131755308;
                case "no network" -> statusRes = 2131755310;
                // Any other state, including "stopped", falls through to this default label.
                default -> statusRes = 2131755313;
            }
            chipLabel = this.getString(statusRes);
        }
        this.statusChip.setText(chipLabel);

        // The chip is clickable only when there is at least one peer, indirect peer or target
        // to show.
        this.statusChip.setClickable(!peers.isEmpty() || !snapshot.indirectPeers.isEmpty() || !snapshot.targets.isEmpty());
        // The presenter receives the same snapshot after any rewrite to stopped.
        this.statusPresenter.update(snapshot, true);

        if (connected != this.chipPulsing) {
            this.chipPulsing = connected;
            if (this.chipPulsing) {
                // The animator is started only if it is not already running.
                if (!this.pulseAnimator.isRunning()) {
                    this.pulseAnimator.start();
                }
            } else {
                // Cancel leaves the icon at its last animated alpha, so it is set back to full 255
                // and the chip is redrawn.
                this.pulseAnimator.cancel();
                if (this.statusChip.getChipIcon() != null) {
                    this.statusChip.getChipIcon().setAlpha(255);
                }
                this.statusChip.invalidate();
            }
        }

        boolean wasServiceRunning = this.serviceRunning;
        this.serviceRunning = !stopped;
        // On a real transition the matching pending flag is cleared: a move to stopped ends a
        // pending stop, and a move to running ends a pending start.
        if (this.serviceRunning != wasServiceRunning) {
            if (stopped) {
                this.stopPending = false;
            } else {
                this.startPending = false;
            }
        }
        // Pending flags expire once more than 12000ms have passed since lastChangeTime. For
        // example, lastChangeTime 10000 and now 22001 gives 12001, so both are cleared; at exactly
        // 12000 they stay.
        if ((this.startPending || this.stopPending) && System.currentTimeMillis() - this.lastChangeTime > 12000L) {
            this.startPending = false;
            this.stopPending = false;
        }

        // Runs after the flags above are settled, so the buttons reflect this update.
        this.updateFabs();

        // A missing PowerManager counts as not exempt, so the banner still shows.
        PowerManager powerManager = this.getSystemService(PowerManager.class);
        boolean ignoringOptimizations = powerManager != null && powerManager.isIgnoringBatteryOptimizations(this.getPackageName());
        // The banner shows when the app is not exempt from battery optimizations, or when the
        // status carries a warning. Its button is hidden once the app is already exempt.
        boolean shouldShowBanner = !ignoringOptimizations || snapshot.showWarning;
        if (shouldShowBanner) {
            this.batteryBanner.setVisibility(View.VISIBLE);
            // When exempt but warned, the other text is used and the button is hidden; when not
            // exempt, the button is shown.
            int bannerText = ignoringOptimizations ? 2131755044 : 2131755043;
            this.batteryBannerText.setText(this.getString(bannerText));
            this.batteryBannerButton.setVisibility(ignoringOptimizations ? View.GONE : View.VISIBLE);
        } else {
            this.batteryBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the receiver component between explicit enabled and disabled states without killing
     * the app's process.
     */
    public final void setBootReceiverEnabled(boolean enabled) {
        ComponentName component = new ComponentName(this, BootReceiver.class);
        // onCreate and updateStatus test for the disabled state.
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        this.getPackageManager().setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }

    public final void setLogTab(boolean showLog, boolean allowAnim) {
        // Nothing happens when the tab is already in the wanted state.
        if (showLog != this.showingLog) {
            if (allowAnim) {
                ViewGroup container = this.contentContainer;
                // The transition starts before the visibility changes so both scroll views fade
                // through.
                TransitionManager.beginDelayedTransition(container, new MaterialFadeThrough());
            }
            this.mainScrollView.setVisibility(showLog ? View.GONE : View.VISIBLE);
            this.logScrollView.setVisibility(showLog ? View.VISIBLE : View.GONE);
            if (showLog) {
                // The log tab always collapses the app bar. Returning to the main tab expands it
                // only when the main view is scrolled to the top, so content in view is not pushed
                // down.
                this.appBar.setExpanded(false, allowAnim);
            } else if (this.mainScrollView.getScrollY() == 0) {
                this.appBar.setExpanded(true, allowAnim);
            }
            // Set before updateFabs and setLive, both of which read it.
            this.showingLog = showLog;
            this.tabController.setEnabled(showLog);
            this.updateFabs();
            // The log is live only while it is shown and the activity is resumed; on opening it
            // also follows the tail from the bottom.
            this.scrollController.setLive(this.showingLog && this.resumed);
            if (showLog) {
                LogViewController scroll = this.scrollController;
                scroll.followTail = true;
                scroll.scrollToBottom();
            }
        }
    }

    public final void showSnackbar(int messageRes) {
        View parent = this.snackbarParent;
        Snackbar snackbar = Snackbar.make(parent, parent.getResources().getText(messageRes), Snackbar.LENGTH_SHORT);
        // The snackbar anchors to the log's primary button on the log tab. Otherwise it anchors to
        // fabPrimary if visible, and to the bottom navigation when fabPrimary is not visible.
        View target = this.showingLog ? this.fabLogPrimary : (this.fabPrimary.getVisibility() == View.VISIBLE ? this.fabPrimary : this.bottomNav);
        snackbar.setAnchorView(target);
        snackbar.show();
    }
}
