/*
 * Runs a two-panel welcome screen. On first creation it fades and slides in the logo, app name,
 * slogan and one button in a stagger, and scales the logo up. onCreate finds both panels and gives
 * four buttons their own ClickHandler, each holding a distinct integer and this activity, then
 * registers a back callback. togglePanels swaps which panel is visible behind a horizontal
 * shared-axis transition, and it needs the panel fields that onCreate assigns. onDestroy clears
 * the pending dialog state.
 */
package io.github.talnovo.clipsync;

import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.TransitionManager;

import com.google.android.material.motion.MotionUtils;
import com.google.android.material.transition.MaterialSharedAxis;

import unnamed.BackCallback;
import unnamed.ClickHandler;
import unnamed.DialogState;
import unnamed.LifecycleHelper;

public final class WelcomeActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public boolean isLaidOut;

    public View firstPanel;
    /**
     * Cleared in onDestroy; while set, its dialog is either dismissed or its state released there.
     */
    public DialogState dialogState;
    public View secondPanel;

    /**
     * Built in the constructor with its owner pointing back at this activity, so it exists before
     * any lifecycle callback runs.
     */
    public final LifecycleHelper lifecycleHelper;

    public WelcomeActivity() {
        super();
        LifecycleHelper helper = new LifecycleHelper();
        helper.owner = this;
        this.lifecycleHelper = helper;
    }

    /**
     * Starts the view invisible and 32 dp below its place, then animates it back after the delay;
     * with density 2.0 it begins 64 px lower.
     */
    public static void fadeInView(View view, long delay, long duration, TimeInterpolator interpolator) {
        view.setAlpha(0.0f);
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 32.0f);
        view.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        firstPanel = findViewById(R.id.welcome_panel_first);
        secondPanel = findViewById(R.id.welcome_panel_second);

        View btnPassedAuthentication = findViewById(R.id.welcome_btn_passedAuthentication);
        ClickHandler passedAuthenticationListener = new ClickHandler(0);
        passedAuthenticationListener.activity = this;
        btnPassedAuthentication.setOnClickListener(passedAuthenticationListener);

        View btnOpenSettings = findViewById(R.id.welcome_btn_openSettings);
        ClickHandler openSettingsListener = new ClickHandler(1);
        openSettingsListener.activity = this;
        btnOpenSettings.setOnClickListener(openSettingsListener);

        View btnNext = findViewById(R.id.welcome_btn_next);
        ClickHandler nextListener = new ClickHandler(2);
        nextListener.activity = this;
        btnNext.setOnClickListener(nextListener);

        View btnPrevious = findViewById(R.id.welcome_btn_previous);
        ClickHandler previousListener = new ClickHandler(3);
        previousListener.activity = this;
        btnPrevious.setOnClickListener(previousListener);

        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));
        // Runs only on a fresh start; a recreated activity keeps the views at their layout alpha
        // and position instead of replaying the intro.
        if (savedInstanceState == null) {
            View logo = findViewById(R.id.welcome_logo);
            // Uses the theme's decelerated easing when defined, otherwise the platform
            // decelerate_quint curve.
            TimeInterpolator interpolator = MotionUtils.resolveThemeInterpolator(this, R.attr.motionEasingDecelerated,
                    AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_quint));
            // With the 450 ms fallback, step is 75 ms, so the button starts at 225 ms and settles
            // at 675 ms.
            long duration = MotionUtils.resolveThemeDuration(this, R.attr.motionDurationLong2, 450);
            // Staggered start: each view begins one sixth of the duration after the previous one
            long step = duration / 6;
            fadeInView(logo, 0, duration, interpolator);
            fadeInView(findViewById(R.id.welcome_tv_appName), step, duration, interpolator);
            fadeInView(findViewById(R.id.welcome_tv_slogan), step * 2, duration, interpolator);
            fadeInView(findViewById(R.id.welcome_btn_passedAuthentication), step * 3, duration, interpolator);
            // Scaling runs with no delay, alongside the logo's fade and slide.
            logo.setScaleX(0.8f);
            logo.setScaleY(0.8f);
            logo.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(duration)
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Reads and clears the field first, so nothing keeps pointing at the state once it is
        // handled.
        DialogState state = dialogState;
        dialogState = null;
        if (state != null) {
            AlertDialog dialog = state.dialog;
            // A showing dialog is dismissed; otherwise release() is called on the state directly.
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                state.release();
            }
        }
    }

    public final void togglePanels(boolean show) {
        // Forward slides in from the end when showing the second panel, from the start otherwise
        MaterialSharedAxis transition = new MaterialSharedAxis(MaterialSharedAxis.X, show);
        // Must come before the visibility changes so the transition records the panels' starting
        // state.
        TransitionManager.beginDelayedTransition(findViewById(R.id.welcome_panels_container), transition);
        // Exactly one panel stays visible: true shows the second, false the first.
        firstPanel.setVisibility(show ? View.GONE : View.VISIBLE);
        secondPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        (show ? secondPanel : firstPanel).performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
    }
}
