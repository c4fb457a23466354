package unnamed;

/** Asks a busy relay once more, unless the request was settled meanwhile. */
public final class RelayRetry implements Runnable {
    public RelayRequest request;
    public TransferRegistry relay;
    public String sha;
    public ClipSyncSession session;

    @Override
    public void run() {
        if (relay.transfers.get(sha) == request) {
            relay.dispatch(request);
        }
    }
}
