package unnamed;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/** A file this device asked a relay for: the offer, the session it came on and the relays to try. */
public final class RelayRequest {
    public String hash;
    public JSONObject offer;
    public ClipSyncSession session;
    public List<String> route;
    /** Relays that declined or went away. */
    public Set<String> tried;
    public int attempts;
    public boolean busyRetried;
}
