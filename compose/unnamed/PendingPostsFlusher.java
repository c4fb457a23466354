/*
 * A Runnable whose mode picks the work: mode 0 posts a new ViewTask to each HostView in
 * HostView.INSTANCES, and every other mode calls Log2.flushPending.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class PendingPostsFlusher implements Runnable {
    public final byte mode;

    public PendingPostsFlusher(byte mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ObjectList ll = HostView.INSTANCES;
                // content and size are read while holding the list's monitor, so the loop sees a
                // matching pair as long as writers lock the same object.
                synchronized (ll) {
                    Object[] elements = ll.content;
                    int size = ll.size;
                    for (int i = 0; i < size; ++i) {
                        HostView view = (HostView) elements[i];
                        ViewTask task = new ViewTask((byte) 2);
                        task.view = view;
                        VarHandle.storeStoreFence();
                        view.post(task);
                    }
                }
                return;
            }
            default: {
                Log2.flushPending();
            }
        }
    }
}
