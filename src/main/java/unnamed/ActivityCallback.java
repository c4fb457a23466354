/*
 * Handles three main-screen events through the activity field, which must be set before any
 * callback fires: the welcome screen's result, window insets on the root, and bottom-navigation
 * picks. The inset handler adds the current side insets to base margins and paddings stored on the
 * activity and its panels. Because those bases stay fixed, repeated inset passes replace the
 * earlier offsets instead of piling them up.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import io.github.talnovo.clipsync.MainActivity;
import io.github.talnovo.clipsync.R;

/**
 * The main screen's callbacks: the welcome screen's result, the window insets on the root and the
 * bottom navigation.
 */
public final class ActivityCallback implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener,
        NavigationBarView.OnItemSelectedListener {
    public MainActivity activity;

    /** Backing out of the welcome screen leaves the app; "open settings" shows the key field. */
    @Override
    public void onActivityResult(ActivityResult result) {
        MainActivity a = activity;
        // Any result code other than canceled or OK leaves the screen as it is.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            a.finish();
        } else if (result.getResultCode() == Activity.RESULT_OK) {
            a.bottomNav.setSelectedItemId(R.id.nav_main);
            a.settingsPanel.keySection.setExpanded(true, false);
            a.settingsPanel.keyInput.requestFocus();
        }
    }

    /** Adds the side insets to the margins and paddings the layout gave. */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        MainActivity a = activity;
        // Combines system bars and display cutout into one set of insets. Only the left and right
        // sides are used below.
        Insets sides = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        a.collapsingToolbar.setExpandedTitleMarginStart(a.titleMarginStart + sides.left);
        a.collapsingToolbar.setExpandedTitleMarginEnd(a.titleMarginEnd + sides.right);
        // All four buttons get the same end margin, for example a base of 16 plus a right inset of
        // 48 gives 64. Their other margins are left as they are.
        ExtendedFloatingActionButton[] fabs = {a.fabPrimary, a.fabSecondary, a.fabLogPrimary, a.fabLogSecondary};
        for (ExtendedFloatingActionButton fab : fabs) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.setMarginEnd(a.fabMarginEnd + sides.right);
            fab.setLayoutParams(params);
        }
        View settings = a.settingsPanel.settingsContainer;
        // Only the left padding changes. Top, right and bottom are copied from the view's current
        // values.
        settings.setPadding(a.settingsPanel.containerPaddingLeft + sides.left, settings.getPaddingTop(),
                settings.getPaddingRight(), settings.getPaddingBottom());
        TextView log = a.scrollController.textView;
        log.setPadding(a.scrollController.textPaddingLeft + sides.left, log.getPaddingTop(), log.getPaddingRight(),
                log.getPaddingBottom());
        // The insets are passed back unchanged rather than consumed.
        return insets;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true makes the navigation bar show the tapped item as selected.
        activity.setLogTab(item.getItemId() == R.id.nav_log, true);
        return true;
    }
}
