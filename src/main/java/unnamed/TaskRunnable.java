package unnamed;

import io.github.talnovo.clipsync.MainActivity;

/** 9: reloads the log on the log worker (target a LogViewController); 10: the main screen's status poll. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object target;

    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 9) {
            LogViewController controller = (LogViewController) target;
            String text = Log2.read();
            controller.handler.post(() -> controller.show(text));
        } else {
            // Staleness, the pending timeout and the battery state change without a file event.
            MainActivity activity = (MainActivity) target;
            activity.updateStatus();
            activity.mainHandler.postDelayed(this, 2000L);
        }
    }
}
