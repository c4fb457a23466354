/*
 * Checks the welcome screen through the main screen that opens it. opened() launches MainActivity,
 * catches the activity it starts for result and builds WelcomeActivity from that same intent.
 * returnResult hands the welcome screen's result back under that request. The tests cover the
 * intro animation, moving between the two panels, backing out, the settings and next buttons, and
 * a dialog still open when the screen is destroyed. main and opened are set only by opened(), so
 * returnResult works only after it has run in the same test.
 */
package io.github.talnovo.clipsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen, opened by the main screen while no valid key is saved. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;
    ShadowActivity.IntentForResult opened;

    /** Launches the main screen with no key saved and opens the welcome screen it asks for. */
    ActivityController<WelcomeActivity> welcome() {
        // setup runs the full lifecycle up to resumed and visible.
        return opened().setup();
    }

    ActivityController<WelcomeActivity> opened() {
        // The package's launch intent starts the main screen as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The next activity the main screen started for result must be the welcome screen, or the
        // test fails here.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The controller is returned before create, so a caller can step the lifecycle itself.
        return Robolectric.buildActivity(WelcomeActivity.class, opened.intent);
    }

    /** Hands the finished welcome screen's result back to the main screen. */
    void returnResult(WelcomeActivity w) {
        // Posted work runs first, so a finish that is queued rather than immediate has happened
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
    }

    @Test
    public void introAnimatesOnAFreshStartOnly() {
        // Only create runs here, so the state before the intro plays can be seen: the button is
        // fully transparent and the logo is scaled below 1.
        ActivityController<WelcomeActivity> c = opened().create();
        View logo = c.get().findViewById(R.id.welcome_logo);
        View button = c.get().findViewById(R.id.welcome_btn_passedAuthentication);
        assertEquals(0f, button.getAlpha(), 0f);
        assertTrue(logo.getScaleX() < 1f);
        c.start().postCreate(null).resume().visible();
        // Two seconds of main-looper time let the intro animations reach their final values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, button.getAlpha(), 0f);
        assertEquals(0f, button.getTranslationY(), 0f);
        assertEquals(1f, logo.getScaleX(), 0f);

        // The panels are toggled before state is saved. The screen restored from that bundle shows
        // its final alpha and scale at once, with no intro, and shows the first panel.
        c.get().togglePanels(true);
        Bundle saved = new Bundle();
        c.pause().stop().saveInstanceState(saved).destroy();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, opened.intent).setup(saved).get();
        assertEquals(1f, again.findViewById(R.id.welcome_btn_passedAuthentication).getAlpha(), 0f);
        assertEquals(1f, again.findViewById(R.id.welcome_logo).getScaleX(), 0f);
        assertEquals(View.VISIBLE, again.firstPanel.getVisibility());
    }

    @Test
    public void panelsGoForwardAndBackAndBackOnTheFirstLeavesTheApp() {
        WelcomeActivity w = welcome().get();
        // The passedAuthentication button moves from the first panel to the second, and previous
        // goes back.
        w.findViewById(R.id.welcome_btn_passedAuthentication).performClick();
        assertEquals(View.GONE, w.firstPanel.getVisibility());
        assertEquals(View.VISIBLE, w.secondPanel.getVisibility());
        w.findViewById(R.id.welcome_btn_previous).performClick();
        assertEquals(View.VISIBLE, w.firstPanel.getVisibility());
        assertEquals(View.GONE, w.secondPanel.getVisibility());
        w.findViewById(R.id.welcome_btn_passedAuthentication).performClick();
        // Back on the second panel returns to the first without finishing; back on the first
        // finishes with RESULT_CANCELED, and the main screen then finishes too.
        w.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, w.firstPanel.getVisibility());
        assertFalse(w.isFinishing());
        w.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
        returnResult(w);
        assertTrue("backing out of the welcome leaves the app", main.isFinishing());
    }

    @Test
    public void openSettingsShowsTheKeyField() {
        WelcomeActivity w = welcome().get();
        // The log tab is selected first, so the test shows that opening settings moves the main
        // screen off the log.
        main.bottomNav.setSelectedItemId(R.id.nav_log);
        w.findViewById(R.id.welcome_btn_passedAuthentication).performClick();
        w.findViewById(R.id.welcome_btn_openSettings).performClick();
        returnResult(w);
        assertFalse(main.isFinishing());
        assertFalse(main.showingLog);
        // Returning through open settings expands the key section and focuses the key field.
        assertTrue(main.settingsPanel.keySection.isExpanded());
        assertTrue(main.findViewById(R.id.key_input).isFocused());
    }

    @Test
    public void nextAsksThenLeavesTheMainScreenOpen() {
        ActivityController<WelcomeActivity> c = welcome();
        WelcomeActivity w = c.get();
        w.findViewById(R.id.welcome_btn_passedAuthentication).performClick();
        // Next opens a confirm dialog held in dialogState. button2 is the negative button, which
        // cancels and clears dialogState once the looper runs, and the screen stays open.
        w.findViewById(R.id.welcome_btn_next).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(w.dialogState.dialog, ask);
        ask.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("cancel releases it", w.dialogState);
        assertFalse(w.isFinishing());

        w.findViewById(R.id.welcome_btn_next).performClick();
        // The positive button finishes the welcome screen, and the main screen stays open.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        returnResult(w);
        assertFalse(main.isFinishing());

        // A dialog still open when the screen goes is dismissed with it.
        ActivityController<WelcomeActivity> oc = welcome();
        WelcomeActivity other = oc.get();
        other.findViewById(R.id.welcome_btn_passedAuthentication).performClick();
        other.findViewById(R.id.welcome_btn_next).performClick();
        Dialog open = other.dialogState.dialog;
        // Tearing the screen down through destroy must dismiss the open dialog and clear
        // dialogState.
        oc.pause().stop().destroy();
        assertFalse(open.isShowing());
        assertNull(other.dialogState);
    }
}
