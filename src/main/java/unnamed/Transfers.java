package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of file transfers: serving a data link the peer dialed, and naming a received file. */
public final class Transfers {
    private Transfers() {
    }

    /**
     * Serves a data link the peer dialed: tells it the link is ready, then passes on its chunks
     * until 13 or 14, or answers its one request for chunks (8).
     */
    public static void serveDataLink(LinkSocket link, TransferCallback callback) throws IOException {
        callback.onLinkReady(link);
        while (true) {
            Message message = link.receive();
            if (message.type == LinkSocket.CHUNK) {
                callback.onChunk(message.index, message.payload, message.payload.length);
            } else if (message.type == 8) {
                try {
                    callback.handlePull(link, new JSONObject(new String(message.payload, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                return;
            } else if (message.type == 13 || message.type == 14) {
                return;
            }
        }
    }

    /** A file name that stays inside the folder it is written to. */
    public static String sanitizeName(String name) {
        String clean = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").replaceAll("^[.\\s]+", "").trim();
        return clean.isEmpty() ? "clip" : clean;
    }
}
