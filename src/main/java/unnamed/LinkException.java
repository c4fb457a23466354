package unnamed;

import java.io.IOException;

/** The other end of a link turned out to be this device. */
public final class LinkException extends IOException {
    public LinkException(String message) {
        super(message);
    }
}
