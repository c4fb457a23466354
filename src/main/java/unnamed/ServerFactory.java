package unnamed;

import io.github.talnovo.clipsync.SyncService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public final class ServerFactory {
    private ServerFactory() {
    }

    /** Listens on [::]:port (every address, IPv4 too); throws when the port cannot be had. */
    public static Server listen(SyncService service, PeerMessageHandler handler, int port) throws IOException {
        ServerSocket listener = new ServerSocket();
        try {
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            listener.close();
            throw e;
        }
        return new Server(service, handler, listener);
    }
}
