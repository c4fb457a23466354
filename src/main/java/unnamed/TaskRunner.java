package unnamed;

import org.json.JSONObject;

/** Kind 15, the only one: pings one peer with a clock probe and pushes the pending clip to it. */
public final class TaskRunner implements Runnable {
    public final ClipSyncSession session;

    public TaskRunner(int kind, ClipSyncSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.link.send(3, new JSONObject().put("t1", System.currentTimeMillis()));
            session.pushClipboard();
        } catch (Exception e) {
            // A link that cannot be written is dead; closing it ends its session.
            Log2.log("I", "ping to " + session.label + " failed: " + e, null);
            session.close();
        }
    }
}
