package unnamed;

import android.net.Network;

import io.github.talnovo.clipsync.SyncService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * Opens a link on a connected socket, either end. Both ends send a fresh nonce, then an HMAC
 * proof over both nonces made with their current key, then whether they took the other's
 * proof; each end checks the other's proof against every key of its ring. The key itself never
 * crosses the wire, and every later frame is sealed (see LinkSocket).
 */
public final class Links {
    private Links() {
    }

    /**
     * Proves the keys and returns the link; the hellos follow (LinkSocket.handshake, readInfo).
     * svc may be null for a data link. Throws LinkException when the other end is this device.
     */
    public static LinkSocket open(SyncService svc, Config cfg, Socket sock, Network network) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
        String own = KeyFormat.generate();
        // A silent peer must not hold the thread for ever while it proves nothing.
        sock.setSoTimeout(30000);
        LinkSocket.ownNonces.add(own);
        String other;
        try {
            other = exchange(in, out, own);
        } catch (IOException e) {
            LinkSocket.ownNonces.remove(own);
            throw e;
        }
        // Our own nonce came back: this end takes it out and leaves its own in for the other end
        // (this device too) to find.
        if (LinkSocket.ownNonces.remove(other)) {
            throw new LinkException("that is this device");
        }
        LinkSocket.ownNonces.remove(own);
        List<String> ring = cfg.keySchedule.ring();
        if (ring.isEmpty()) {
            throw new IOException("no key set");
        }
        String proof = exchange(in, out, KeyProof.compute(ring.get(0), own, other));
        String matched = null;
        for (String key : ring) {
            if (MessageDigest.isEqual(KeyProof.compute(key, other, own).getBytes(StandardCharsets.UTF_8),
                    proof.getBytes(StandardCharsets.UTF_8))) {
                matched = key;
                break;
            }
        }
        boolean taken = Boolean.parseBoolean(exchange(in, out, String.valueOf(matched != null)));
        if (matched == null || !taken) {
            String why = matched == null ? "wrong key, refused" : "refused our key";
            Log2.log("W", "link " + sock.getRemoteSocketAddress() + ": " + why, null);
            throw new IOException(why);
        }
        sock.setSoTimeout(0);
        // Each direction is sealed with a key drawn from the key its sender proved.
        return new LinkSocket(svc, sock, network, sock.getLocalPort() == cfg.listenPort, in, out, matched,
                KeyProof.derive(ring.get(0), own + other), KeyProof.derive(matched, other + own));
    }

    /** Sends one short clear frame and reads the other end's. */
    private static String exchange(DataInputStream in, DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(LinkSocket.AUTH);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
        int type = in.readInt();
        int length = in.readInt();
        if (type != LinkSocket.AUTH || length < 0 || length > 256) {
            throw new IOException("not a ClipSync peer");
        }
        byte[] got = new byte[length];
        in.readFully(got);
        return new String(got, StandardCharsets.UTF_8);
    }
}
