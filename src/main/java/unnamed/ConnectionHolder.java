package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** The control link a file session reports on; open dials the session's data links. */
public final class ConnectionHolder {
    public LinkSocket link;

    /**
     * Dials a data link for one file to address ("host:port", "[v6 host]:port", or an
     * InetSocketAddress's text such as "/192.168.1.5:47521") and says hello with role "data".
     */
    public static LinkSocket open(Config cfg, String address, String sha256) throws IOException {
        int colon = address.lastIndexOf(':');
        String host = address.substring(address.indexOf('/') + 1, colon).replace("[", "").replace("]", "");
        Socket sock = new Socket();
        try {
            sock.connect(new InetSocketAddress(host, Integer.parseInt(address.substring(colon + 1))), 10000);
            LinkSocket link = Links.open(null, cfg, sock, null);
            link.hello(null, 0L, "", "data", sha256);
            return link;
        } catch (IOException | RuntimeException e) {
            sock.close();
            throw e;
        }
    }
}
