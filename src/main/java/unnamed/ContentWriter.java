package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The payload is a String (the app's kind 6). The Compose kinds and removeFirstMatch are in
 * compose/unnamed/ContentWriter.java.
 */
public final class ContentWriter {
    public final byte kind;

    public Object payload;

    public ContentWriter(byte kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public void writeTo(FileOutputStream outputStream) throws IOException {
        // Plain text is written as raw UTF-8 bytes, with no header and no trailing newline.
        String text = (String) this.payload;
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
