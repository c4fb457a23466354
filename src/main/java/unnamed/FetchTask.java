package unnamed;

/** Kind 0, the only one: reads the clipboard now and handles what it holds. */
public final class FetchTask implements Runnable {
    public final ClipboardSyncHandler handler;

    public FetchTask(int kind, ClipboardSyncHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.onClipboardChanged();
    }
}
