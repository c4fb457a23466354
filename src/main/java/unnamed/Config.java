package unnamed;

import java.util.List;

/** The running service's config, made by ConfigStore.parse from the config file. */
public final class Config {
    /** The choices of the threads and mdns_timeout_ms settings; stored values snap to the nearest. */
    public static final int[] threadOptions = {1, 2, 4, 8, 16};
    public static final int[] mdnsTimeoutOptions = {1000, 2000, 3000, 4000, 6000, 8000, 12000};

    public String deviceName;
    public KeySchedule keySchedule;
    public boolean rotateKeys;
    public boolean relayOptOut;
    public int listenPort;
    public boolean discoveryEnabled;
    public boolean directEnabled;
    public List<String> hosts;
    /** Parallel data links per transfer. */
    public int streamCount;
    public int mdnsTimeout;
    public long maxTextBytes;
    public long internetFileLimit;
    public long lanFileLimit;
    public String filesDir;
    public int keepHours;
    /** Bytes; 0 or less is unlimited. */
    public long cacheLimit;
}
