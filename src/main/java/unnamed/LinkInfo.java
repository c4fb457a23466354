package unnamed;

import org.json.JSONObject;

/** The peer's hello, as read by LinkSocket.readInfo. */
public final class LinkInfo {
    /** "" for a control link, "data" for a data link. */
    public final String role;
    /** The peer's clip when it said hello; 0 and "" when it has none. */
    public final long clipTime;
    public final String clipHash;
    /** The file a data link is for. */
    public final String sha256;

    LinkInfo(JSONObject hello) {
        role = hello.optString("role");
        clipTime = hello.optLong("clipTime");
        clipHash = hello.optString("clipHash");
        sha256 = hello.optString("sha256");
    }
}
