package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.github.talnovo.clipsync.SyncService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link to a peer, opened by Links.open: a control link (role "") or a data link for one file
 * (role "data"). Every frame is an int length and an AES-GCM sealed body holding the int type,
 * for a chunk frame the int chunk number, and the payload. Each direction has its own key and
 * counts its frames for the nonce, so a frame cannot be forged, replayed or reordered.
 */
public final class LinkSocket implements AutoCloseable {
    /** Frame types of the link layer: the hello, the clear key proof frames, a file chunk. */
    public static final int HELLO = 0, AUTH = 1, CHUNK = 12;

    /** Links open now. */
    public static final Set<LinkSocket> registry = ConcurrentHashMap.newKeySet();
    /** Our nonces of links whose peer nonce is not checked yet; seeing one come back means the link loops to this device. */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> ownNonces = ConcurrentHashMap.newKeySet();

    public final Socket socket;
    public final SocketAddress remote;
    public final Network network;
    /** The peer dialed us. */
    public final boolean inbound;
    /** The peer's address is on the local network. */
    public final boolean lan;
    /** The transport of the network the link runs on, e.g. "wifi". */
    public final String via;
    /** The key of our ring the peer proved; KeyProof.matches tests it. */
    public final String keyProof;

    /** From the peer's hello; null before it. */
    public volatile String peerId, name, type, battery;
    public volatile boolean persistent;
    /** The peer opens data links to us and pushes a file we want, so we need not dial it. */
    public volatile boolean canPull, pullReady;
    /** The peer moves files on data links, and (it dialed us) will open them itself. */
    public volatile boolean splitChannels, awaitingDataLinks;

    private final DataInputStream in;
    private final DataOutputStream out;
    private final SecretKeySpec sendKey, receiveKey;
    private final Cipher sealer, opener;
    private long sent, received;
    private volatile LinkInfo info;
    private volatile boolean helloSent;

    LinkSocket(SyncService svc, Socket socket, Network network, boolean inbound, DataInputStream in,
            DataOutputStream out, String keyProof, byte[] sendKey, byte[] receiveKey) throws IOException {
        this.socket = socket;
        this.remote = socket.getRemoteSocketAddress();
        this.network = network;
        this.inbound = inbound;
        this.in = in;
        this.out = out;
        this.keyProof = keyProof;
        this.sendKey = new SecretKeySpec(sendKey, "AES");
        this.receiveKey = new SecretKeySpec(receiveKey, "AES");
        try {
            sealer = Cipher.getInstance("AES/GCM/NoPadding");
            opener = Cipher.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        InetAddress address = socket.getInetAddress();
        lan = address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isLoopbackAddress()
                || address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc;
        ConnectivityManager cm = svc != null ? svc.getSystemService(ConnectivityManager.class) : null;
        NetworkCapabilities caps = cm != null && network != null ? cm.getNetworkCapabilities(network) : null;
        via = caps == null ? "tcp"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "tcp";
        registry.add(this);
    }

    public void send(int type, JSONObject json) throws IOException {
        send(type, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void send(int type, byte[] payload) throws IOException {
        seal(ByteBuffer.allocate(4 + payload.length).putInt(type).put(payload));
    }

    public void sendChunk(int index, byte[] buf, int len) throws IOException {
        seal(ByteBuffer.allocate(8 + len).putInt(CHUNK).putInt(index).put(buf, 0, len));
    }

    private synchronized void seal(ByteBuffer plain) throws IOException {
        byte[] body;
        try {
            sealer.init(Cipher.ENCRYPT_MODE, sendKey, new GCMParameterSpec(128, nonce(sent++)));
            body = sealer.doFinal(plain.array());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** Reads the next frame; one reader at a time. */
    public Message receive() throws IOException {
        int length = in.readInt();
        if (length < 20) {
            throw new IOException("broken frame");
        }
        byte[] body = new byte[length];
        in.readFully(body);
        byte[] plain;
        try {
            opener.init(Cipher.DECRYPT_MODE, receiveKey, new GCMParameterSpec(128, nonce(received++)));
            plain = opener.doFinal(body);
        } catch (GeneralSecurityException e) {
            throw new IOException("frame failed authentication", e);
        }
        ByteBuffer frame = ByteBuffer.wrap(plain);
        int type = frame.getInt();
        int index = type == CHUNK ? frame.getInt() : -1;
        Message message = new Message(type, Arrays.copyOfRange(plain, frame.position(), plain.length));
        message.index = index;
        return message;
    }

    private static byte[] nonce(long counter) {
        return ByteBuffer.allocate(12).putLong(4, counter).array();
    }

    /** Sends our hello unless sent already, and reads the peer's unless read already. */
    public void handshake(SyncService svc, long clipTime, String clipHash) throws IOException {
        if (!helloSent) {
            announce(svc, clipTime, clipHash);
        }
        readInfo();
    }

    /** Sends our hello for a control link. */
    public void announce(SyncService svc, long clipTime, String clipHash) throws IOException {
        hello(svc, clipTime, clipHash, "", null);
    }

    /** Sends our hello; svc is null on a data link, which then leaves out the battery. */
    void hello(SyncService svc, long clipTime, String clipHash, String role, String sha256) throws IOException {
        try {
            send(HELLO, new JSONObject().put("id", Identity.nodeId).put("name", Identity.deviceName)
                    .put("type", "android").put("persistent", false)
                    .put("battery", svc != null ? Labels.batteryLevel(svc) : null)
                    .put("clipTime", clipTime).put("clipHash", clipHash).put("role", role)
                    .put("sha256", sha256).put("pull", true).put("split", true));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        helloSent = true;
    }

    /** The peer's hello, read on the first call; LinkException when it carries our node id. */
    public LinkInfo readInfo() throws IOException {
        if (info == null) {
            Message message = receive();
            JSONObject hello;
            try {
                hello = new JSONObject(new String(message.payload, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            String id = hello.optString("id");
            if (message.type != HELLO || id.length() == 0) {
                throw new IOException("no hello from the peer");
            }
            if (id.equals(Identity.nodeId)) {
                throw new LinkException("that is this device");
            }
            name = hello.optString("name", "?");
            type = hello.optString("type", "?");
            battery = hello.optString("battery", "?");
            persistent = hello.optBoolean("persistent");
            canPull = hello.optBoolean("pull");
            splitChannels = hello.optBoolean("split");
            // Only the end that dialed opens data links: it knows where the other one listens.
            pullReady = inbound;
            awaitingDataLinks = splitChannels && inbound;
            peerId = id;
            info = new LinkInfo(hello);
        }
        return info;
    }

    @Override
    public void close() {
        registry.remove(this);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
