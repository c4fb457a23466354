package unnamed;

/** Ends an upload that got through: the file leaves the pending offers but can still be served. */
public final class UploadDone extends TransferCallback {
    public TransferManager files;
    public FileMeta file;

    @Override
    public void finished(Session transfer) {
        synchronized (files.recentFiles) {
            files.recentFiles.remove(file.hash);
            files.knownFiles.put(file.hash, file);
            // At most 8 are kept, and the oldest inserted is evicted first.
            while (files.knownFiles.size() > 8) {
                files.knownFiles.remove(files.knownFiles.keySet().iterator().next());
            }
        }
        Log2.log("I", "sent " + file.name + " to " + transfer.channel.link.name, null);
    }
}
