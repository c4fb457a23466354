package unnamed;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import io.github.talnovo.clipsync.MainActivity;
import io.github.talnovo.clipsync.R;
import io.github.talnovo.clipsync.WelcomeActivity;

/**
 * Back on the welcome screen (kind 0): the second panel returns to the first, the first leaves.
 * Back on the main screen (kind 1, enabled only on the log tab) returns to the main tab.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object activity;

    public BackCallback(WelcomeActivity activity) {
        super(true);
        this.kind = 0;
        this.activity = activity;
    }

    public BackCallback(int kind, MainActivity activity) {
        super(false);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 0) {
            WelcomeActivity welcome = (WelcomeActivity) activity;
            if (welcome.secondPanel.getVisibility() == View.VISIBLE) {
                welcome.togglePanels(false);
            } else {
                welcome.finish();
            }
        } else {
            ((MainActivity) activity).bottomNav.setSelectedItemId(R.id.nav_main);
        }
    }
}
