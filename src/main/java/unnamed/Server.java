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

    Server(SyncService service, PeerMessageHandler handler, ServerSocket listener) {
        this.service = service;
        this.handler = handler;
        this.listener = listener;
        new Thread(this, "clipsync-listen").start();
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

    public void close() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
    }
}
