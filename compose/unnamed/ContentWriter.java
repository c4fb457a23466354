package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The Compose part of ContentWriter, moved here from the built class: the payload's type depends
 * on kind: 0 means Properties, 1 means a JSONObject. removeFirstMatch instead treats payload as a
 * CoroutineMarker.
 */
public final class ContentWriter {
    public ContentWriter(byte kind) {
        this.kind = kind;
    }

    // Removes only the first registered entry equal to the payload.
    public void removeFirstMatch() {
        CoroutineMarker continuation = (CoroutineMarker) this.payload;
        synchronized (ListenerRegistry.lock) {
            Iterable iterable = ListenerRegistry.entries;
            // A new list is built and swapped in while the lock is held, so the old list is never
            // mutated.
            ArrayList arrayList = new ArrayList(ListUtils.collectionSizeOrDefault(iterable, 10));
            int i = 0;
            for (Object obj : iterable) {
                boolean z = true;
                // i becomes 1 after the first equal entry is dropped, so later equal entries are
                // kept.
                if (i != 0 || !Checks.areEqual(obj, continuation)) {
                    z = false;
                } else {
                    i = 1;
                }
                if (!z) {
                    arrayList.add(obj);
                }
            }
            ListenerRegistry.entries = arrayList;
        }
    }

    public void writeTo(FileOutputStream outputStream) throws IOException {
        byte kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                ((Properties) payload).store(outputStream, "written by ClipSync MainActivity");
                return;
            case 1:
                String json = ((JSONObject) payload).toString();
                Charset charset = StandardCharsets.UTF_8;
                // JSON and plain text are written as raw UTF-8 bytes, with no header and no
                // trailing newline.
                byte[] bytes = json.getBytes(charset);
                outputStream.write(bytes);
                return;
        }
    }
}
