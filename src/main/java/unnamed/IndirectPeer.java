package unnamed;

/** A peer known only from another peer's roster; via names that peer. */
public final class IndirectPeer {
    public final String id;
    public final String name;
    public final String type;
    public final String via;

    public IndirectPeer(String id, String name, String type, String via) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.via = via;
    }
}
