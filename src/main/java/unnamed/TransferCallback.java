package unnamed;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Hears a transfer: what a data link brings (Transfers.serveDataLink, Session.receive) and the end
 * of a Session that got through. This one serves a download this device dialed for: chunks go
 * into the stream and the whole file is received. RelayPullHandler serves the links peers dial
 * to us, UploadDone an upload.
 */
public class TransferCallback {
    public TransferManager manager;
    public ClipSyncSession session;
    public Stream stream;
    public int attempt;

    /** The peer asked for chunks (8) on a data link it dialed. */
    public void handlePull(LinkSocket link, JSONObject request) throws IOException {
    }

    public void onChunk(int index, byte[] data, int length) throws IOException {
        stream.writeChunk(index, data, length);
    }

    /** A data link the peer dialed is ready for it. */
    public void onLinkReady(LinkSocket link) throws IOException {
    }

    public void finished(Session transfer) {
        manager.completeReceive(session, stream);
    }
}
