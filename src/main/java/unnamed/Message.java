package unnamed;

/** One frame read from a LinkSocket. */
public final class Message {
    public final int type;
    /** UTF-8 JSON, or the data of a chunk frame. */
    public final byte[] payload;
    /** The chunk number of a LinkSocket.CHUNK frame, else -1. */
    public int index = -1;

    public Message(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }
}
