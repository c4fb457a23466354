package unnamed;

import io.github.talnovo.clipsync.SyncService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** Accepts links on the listening port; each one is served on its own thread (DispatchTask kind 6). */
public final class Server implements Runnable {
    public final SyncService service;
    public final PeerMessageHandler handler;
    private final ServerSocket listener;
    private final Thread acceptor = new Thread(this, "clipsync-listen");

    Server(SyncService service, PeerMessageHandler handler, ServerSocket listener) {
        this.service = service;
        this.handler = handler;
        this.listener = listener;
        acceptor.start();
    }

    @Override
    public void run() {
        while (!listener.isClosed()) {
            try {
                Socket sock = listener.accept();
                DispatchTask task = new DispatchTask((byte) 6);
                task.firstArg = this;
                task.secondArg = sock;
                new Thread(task, "clipsync-in-" + sock.getInetAddress().getHostAddress()).start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    Log2.log("W", "listener: " + e, null);
                    close();
                }
            }
        }
    }

    /** Returns once the port is free again, so that a new server can take it at once. */
    public void close() {
        try {
            listener.close();
            if (Thread.currentThread() != acceptor) {
                acceptor.join(2000);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }
}
