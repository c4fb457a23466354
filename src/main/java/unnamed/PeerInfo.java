/*
 * An immutable value for one peer: every field is final and is set once, as given, by the
 * constructor.
 */
package unnamed;

/** A directly linked peer as written to status.json. */
public final class PeerInfo {
    public final String id;
    public final String name;
    public final String type;
    public final String via;
    public final String addr;
    public final boolean lan;

    public PeerInfo(String id, String name, String type, String via, String addr, boolean lan) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.via = via;
        this.addr = addr;
        this.lan = lan;
    }
}
