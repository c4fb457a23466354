package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;

public final class FileUtil {
    private FileUtil() {
    }

    /** Writes through a temp file renamed over file, so readers see the old or the new content. */
    public static void write(File file, ContentWriter writer) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            writer.writeTo(out);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot rename " + temp + " to " + file);
        }
    }

    /** Name, type, size and SHA-256 of the file at uri; null when it is over max bytes or cannot be read. */
    public static FileMeta fileMetaFor(Context context, Uri uri, long max) {
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // file: URIs and some providers answer no query; the last path segment stays the name
        }
        String mime = resolver.getType(uri);
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name);
        }
        long size = 0;
        try (InputStream in = resolver.openInputStream(uri)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
                size += n;
                if (size > max) {
                    return null;
                }
            }
            return new FileMeta(String.format("%064x", new BigInteger(1, digest.digest())), name,
                    mime != null ? mime : "application/octet-stream", size, uri);
        } catch (Exception e) {
            Log2.log("W", "cannot read " + uri + ": " + e, null);
            return null;
        }
    }
}
