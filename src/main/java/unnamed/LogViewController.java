package unnamed;

import android.os.Handler;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/** The log tab: loads the log off the main thread and keeps the view at its end while followed. */
public final class LogViewController {
    public LogPosition position;
    public Handler handler;
    public LogListener listener;
    public ExecutorService executor;
    public Runnable reloadTask;
    public NestedScrollView scrollView;
    public TextView textView;
    public int textPaddingLeft;
    public boolean followTail;
    /** Reloads follow new lines only while live. */
    public volatile boolean live;

    public void setLive(boolean live) {
        this.live = live;
        if (live) {
            reload();
        } else {
            handler.removeCallbacks(listener);
        }
    }

    public void reload() {
        try {
            executor.execute(reloadTask);
        } catch (RejectedExecutionException e) {
            // Shut down in onDestroy.
        }
    }

    /** Shows text, on the main thread, unless the view already shows it. */
    public void show(String text) {
        if (text.length() != position.index) {
            position.index = text.length();
            textView.setText(text);
        }
    }

    public void scrollToBottom() {
        scrollView.post(() -> scrollView.scrollTo(0, textView.getBottom()));
    }
}
