/*
 * Checks how ConfigStore parses, validates and saves the node config. props builds Properties from
 * key/value pairs, and problem turns the IllegalArgumentException from parse into its message, or
 * null when parse succeeds. The tests cover the defaults, the message for each check, peer-list
 * rules, snapping to fixed choices, resetting key rotation when the key changes, and a
 * save-and-read round trip that leaves the stored config unchanged after a rejected save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    /**
     * A 64-hex-digit key, the length the psk check requires.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    static Properties props(String... pairs) {
        Properties properties = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        return properties;
    }

    static String problem(String... pairs) {
        try {
            // Only IllegalArgumentException is caught, so any other failure from parse still fails
            // the test.
            ConfigStore.parse(props(pairs));
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void defaults() {
        // Empty properties give the defaults: 1048576 bytes is 1 MB of text, 10485760 is 10 MB,
        // 104857600 is 100 MB, and the cache is 256 × 1048576 bytes. With no psk, the key
        // schedule's current key is "".
        Config config = ConfigStore.parse(new Properties());
        assertEquals(47521, config.listenPort);
        assertTrue(config.discoveryEnabled);
        assertFalse(config.directEnabled);
        assertTrue(config.hosts.isEmpty());
        assertEquals(8, config.streamCount);
        assertEquals(4000, config.mdnsTimeout);
        assertEquals(1048576L, config.maxTextBytes);
        assertEquals(10485760L, config.internetFileLimit);
        assertEquals(104857600L, config.lanFileLimit);
        assertEquals("/storage/emulated/0/Download/ClipSync", config.filesDir);
        assertEquals(2, config.keepHours);
        assertEquals(256L * 1048576L, config.cacheLimit);
        assertEquals("", config.keySchedule.current);
        assertFalse(config.rotateKeys);
    }

    @Test
    public void eachCheckReportsItsKey() {
        // Each message starts with the failing key and the allowed range. Discovery off with
        // direct peers also off has no single key, so its message has no prefix.
        assertEquals("port: 1–65535", problem("port", "0"));
        assertEquals("port: not a number", problem("port", "x"));
        assertEquals("psk: must be 64 hex digits", problem("psk", "abc"));
        assertEquals("max_bytes: 1–65536 KB", problem("max_bytes", "0"));
        assertEquals("max_file_bytes: 1–4096 MB", problem("max_file_bytes", "8589934592"));
        assertEquals("max_file_bytes_local: 1–4096 MB", problem("max_file_bytes_local", "0"));
        assertEquals("files_dir: required", problem("files_dir", " "));
        assertEquals("files_dir: must start with /", problem("files_dir", "Download"));
        assertEquals("keep_hours: 0–8760 h", problem("keep_hours", "9000"));
        assertEquals("keep_max_mb: 0–1048576 MB", problem("keep_max_mb", "-1"));
        assertEquals("discovery and direct peers are both off", problem("discovery", "off"));
    }

    @Test
    public void peerListIsCheckedOnlyWhenDirect() {
        // Without direct mode the peer list is not checked at all. With it, an empty list, a bad
        // host and port 70000 fail; duplicates are matched ignoring case, so "PC.lan, pc.lan"
        // fails. A peer equal to one of own_addresses also fails, while own_addresses is checked
        // even when direct is off.
        assertNull(problem("peers", "bad host!"));
        assertEquals("peers: required", problem("direct", "yes", "peers", ""));
        assertEquals("peers: invalid address", problem("direct", "yes", "peers", "bad host!"));
        assertEquals("peers: invalid port", problem("direct", "yes", "peers", "pc.lan:70000"));
        assertEquals("peers: listed twice", problem("direct", "1", "peers", "PC.lan, pc.lan"));
        assertEquals("peers: one of this device's own addresses",
                problem("direct", "1", "peers", "10.0.0.2", "own_addresses", "10.0.0.2"));
        assertEquals("own_addresses: invalid address", problem("own_addresses", "a b"));
        // "yes", "1", "ON" and "true" all turn direct on. Entries are trimmed and kept as written,
        // with a bracketed IPv6 address and a host with no port both allowed.
        Config config = ConfigStore.parse(props("direct", "ON", "peers", " pc.lan:5000 ,[fe80::1]:6000, 10.0.0.3"));
        assertEquals(Arrays.asList("pc.lan:5000", "[fe80::1]:6000", "10.0.0.3"), config.hosts);
    }

    @Test
    public void optionsSnapToTheNearestChoice() {
        // Values snap to the nearest choice: threads 11 is 3 from 8 and 5 from 16, so it gives 8,
        // and 13 gives 16. toProperties writes the snapped value back, and an mdns timeout of
        // 99999 comes out as 12000.
        Config config = ConfigStore.parse(props("threads", "11", "mdns_timeout_ms", "99999"));
        assertEquals(8, config.streamCount);
        assertEquals(12000, config.mdnsTimeout);
        assertEquals("16", ConfigStore.toProperties(ConfigStore.parseConfig(props("threads", "13")), "", 0).getProperty("threads"));
    }

    @Test
    public void changedKeyResetsRotation() {
        NodeConfig form = ConfigStore.parseConfig(props("psk", KEY));
        // A key that differs from the previous one only in case counts as the same, so no
        // psk_since is written and rotation goes on.
        Properties same = ConfigStore.toProperties(form, KEY.toUpperCase(), 5L);
        assertNull(same.getProperty("psk_since"));
        form.psk = KEY.replace('0', 'f');
        // A new key sets psk_since to the time passed in (5), empties psk_next and psk_old, and
        // sets psk_retire and psk_agreed to 0.
        Properties changed = ConfigStore.toProperties(form, KEY, 5L);
        assertEquals("5", changed.getProperty("psk_since"));
        assertEquals("", changed.getProperty("psk_next"));
        assertEquals("", changed.getProperty("psk_old"));
        assertEquals("0", changed.getProperty("psk_retire"));
        assertEquals("0", changed.getProperty("psk_agreed"));
    }

    @Test
    public void savedConfigReadsBackTheSame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NodeConfig form = ConfigStore.parseConfig(props("psk", KEY, "port", "5000", "max_bytes", "2048",
                "keep_max_mb", "0", "direct", "true", "peers", "a.lan,b.lan"));
        // The first save stamps the time as 7. The second save, of the key schedule with rotation
        // on, keeps the earlier settings: port, text limit, keep_max_mb 0 as a zero cache limit,
        // and the peers all read back.
        ConfigStore.save(context, ConfigStore.toProperties(form, "", 7L));
        KeySchedule schedule = new KeySchedule(KEY, KEY.replace('1', '2'), Arrays.asList(KEY.replace('3', '4')), 7L, 8L, 9L);
        Config saved = ConfigStore.save(context, ConfigStore.withKeySchedule(schedule, true));
        Config read = ConfigStore.parse(ConfigStore.read(context));
        assertEquals(schedule, read.keySchedule);
        assertEquals(saved.keySchedule, read.keySchedule);
        assertTrue(read.rotateKeys);
        assertEquals(5000, read.listenPort);
        assertEquals(2048L, read.maxTextBytes);
        assertEquals(0L, read.cacheLimit);
        assertEquals(Arrays.asList("a.lan", "b.lan"), read.hosts);
        try {
            // A save that fails validation throws, and the stored config still reads back port
            // 5000.
            ConfigStore.save(context, props("port", "-1"));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(5000, ConfigStore.parse(ConfigStore.read(context)).listenPort);
        }
    }
}
