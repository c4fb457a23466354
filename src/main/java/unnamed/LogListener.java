package unnamed;

/**
 * Told by Log2 about each new line, on the logging thread. While the log view is live it reloads
 * the log shortly after, so a burst of lines gives one reload.
 */
public final class LogListener implements Runnable {
    public LogViewController controller;

    public void onLog(String line) {
        LogViewController c = controller;
        if (c.live) {
            c.handler.removeCallbacks(this);
            c.handler.postDelayed(this, 250L);
        }
    }

    @Override
    public void run() {
        controller.reload();
    }
}
