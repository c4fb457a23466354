/*
 * Creates the daemon threads that executors ask for, naming each from the kind given at
 * construction plus a running count kept by this factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Daemon threads named for their job: 1 log worker, 2 NSD, 5 clip, 6 peers. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Any kind other than 1, 2 or 5 falls through to the peer name.
        String name = kind == 1 ? "clipsync-log" : kind == 2 ? "clipsync-nsd" : kind == 5 ? "clipsync-clip" : "clipsync-peer";
        // Each factory counts its own threads from 1, so two factories of the same kind hand out
        // the same names.
        Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
