package unnamed;

import android.net.Uri;

/** A local file that can be offered: its SHA-256 (hex), name, type, size and where to read it. */
public final class FileMeta {
    public final String hash;
    public final String name;
    public final String mime;
    public final long size;
    public final Uri uri;

    public FileMeta(String hash, String name, String mime, long size, Uri uri) {
        this.hash = hash;
        this.name = name;
        this.mime = mime;
        this.size = size;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return name + " (" + mime + ", " + size + " bytes)";
    }
}
