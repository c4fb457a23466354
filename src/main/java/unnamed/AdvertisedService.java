package unnamed;

import java.util.List;
import java.util.Map;

/** A service instance found by {@link NsdHelper#discover}. */
public final class AdvertisedService {
    public String name;
    /** "host:port" strings, IPv6 hosts in brackets. */
    public List<String> addresses;
    /** TXT record entries. */
    public Map<String, String> attributes;
    public long foundAt;
}
