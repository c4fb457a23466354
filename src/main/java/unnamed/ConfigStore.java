/*
 * Reads and writes the Properties settings file in the app's files folder, converts between stored
 * keys and two in-memory forms, and checks values. parseConfig turns Properties into the editable
 * NodeConfig, which holds sizes in KB or MB and choices as indexes. validate reports per-field
 * problems of a NodeConfig, and parse combines the two to build the service's Config, throwing on
 * the first problem. toProperties goes back from a NodeConfig to stored keys. save merges changed
 * keys into the stored file and validates them before writing.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/** The config file (a Properties file in the app's files folder): reading, checking and saving it. */
public final class ConfigStore {
    public static final String FILE_NAME = "clipsync.properties";
    /**
     * Matches a host name of dot-separated lowercase labels with an optional trailing dot (dotted
     * IPv4 fits this too), a bracketed IPv6 address, or a bare run of hex digits, colons and dots
     * that holds a colon. Only the characters are checked, not whether an IP address is well
     * formed, and uppercase fails, so input must be lowercased first.
     */
    public static final Pattern HOST = Pattern.compile("[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*\\.?|\\[[0-9a-f:.]+\\]|[0-9a-f:]*:[0-9a-f:.]*");

    /**
     * A missing file gives empty Properties, so every key takes its default; a file that cannot be
     * read throws IllegalStateException carrying the cause.
     */
    public static Properties read(Context context) {
        Properties properties = new Properties();
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file + ": " + e.getMessage(), e);
            }
        }
        return properties;
    }

    /** Merges the given keys into the stored config and writes it, if the result is valid. */
    public static Config save(Context context, Properties changes) throws IOException {
        // Keys in changes override the stored ones; all other stored keys are kept.
        Properties properties = read(context);
        properties.putAll(changes);
        // parse throws IllegalArgumentException for an invalid result before anything is written,
        // so the stored file stays as it was.
        Config config = parse(properties);
        File file = new File(context.getFilesDir(), FILE_NAME);
        // The text goes to a side file first, so the stored file is replaced only once the whole
        // text is written.
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            properties.store(out, null);
        }
        // renameTo reports failure by returning false, which is turned into an IOException; the
        // .tmp file is then left behind.
        if (!temp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
        return config;
    }

    /** The service's view of a config; throws with the first problem when it is not valid. */
    public static Config parse(Properties properties) {
        NodeConfig form = parseConfig(properties);
        String problem = validate(form).firstError();
        if (problem != null) {
            throw new IllegalArgumentException(problem);
        }
        Config config = new Config();
        // Without device_name the device model is used.
        config.deviceName = properties.getProperty("device_name", Build.MODEL).trim();
        // psk and psk_next are normalized by KeyFormat, psk_old is read as a comma list with
        // blanks dropped, and the three times default to 0.
        config.keySchedule = new KeySchedule(KeyFormat.normalize(form.psk),
                KeyFormat.normalize(properties.getProperty("psk_next", "")),
                AddressLists.addresses(splitList(properties.getProperty("psk_old", ""))),
                getLongProperty(properties, "psk_since", 0L), getLongProperty(properties, "psk_retire", 0L),
                getLongProperty(properties, "psk_agreed", 0L));
        config.rotateKeys = form.pskRotate;
        config.relayOptOut = form.relayOptOut;
        // validate has already required port, keep_hours and keep_max_mb to be whole numbers in
        // range, so these parses do not throw.
        config.listenPort = Integer.parseInt(form.port.trim());
        config.discoveryEnabled = form.discovery;
        config.directEnabled = form.direct;
        // Peers are used only while direct is on; otherwise the list is empty.
        config.hosts = form.direct ? AddressLists.addresses(form.peers) : new ArrayList<>();
        // parseConfig takes these indexes from a snapped option, so they always fall inside the
        // option arrays.
        config.streamCount = Config.threadOptions[form.threadsIndex];
        config.mdnsTimeout = Config.mdnsTimeoutOptions[form.mdnsTimeoutIndex];
        // Byte limits come straight from the stored keys rather than from the KB or MB form
        // values, so max_bytes=1500 stays 1500 bytes, though the form shows 1 KB.
        config.maxTextBytes = getLongProperty(properties, "max_bytes", 1048576L);
        config.internetFileLimit = getLongProperty(properties, "max_file_bytes", 10485760L);
        config.lanFileLimit = getLongProperty(properties, "max_file_bytes_local", 104857600L);
        config.filesDir = normalizePath(form.filesDir);
        config.keepHours = Integer.parseInt(form.keepHours.trim());
        // keep_max_mb is megabytes, e.g. 256 becomes 268435456 bytes.
        config.cacheLimit = Long.parseLong(form.keepMaxMb.trim()) * 1048576L;
        return config;
    }

    /** The keys that hold a key schedule, to be saved over the stored ones. */
    public static Properties withKeySchedule(KeySchedule schedule, boolean rotate) {
        // Only the key-schedule keys and psk_rotate are set, so save merges them over the file
        // without touching other settings.
        Properties properties = new Properties();
        properties.setProperty("psk", schedule.current);
        properties.setProperty("psk_next", schedule.next);
        // Joined with commas to match how parse reads psk_old back through splitList.
        properties.setProperty("psk_old", String.join(",", schedule.previous));
        // A key without a start time starts now, so that its age can be told from here on.
        properties.setProperty("psk_since", String.valueOf(schedule.currentSince > 0 ? schedule.currentSince : System.currentTimeMillis()));
        properties.setProperty("psk_retire", String.valueOf(schedule.nextSince));
        properties.setProperty("psk_agreed", String.valueOf(schedule.nextConfirmedAt));
        properties.setProperty("psk_rotate", String.valueOf(rotate));
        return properties;
    }

    /** Null when value is a whole number in min..max, else the problem. */
    public static String rangeError(String value, long min, long max, String unit) {
        // The value is trimmed first; decimals, blanks and numbers beyond the long range all count
        // as "not a number".
        Long number = toLongOrNull(value.trim());
        if (number == null) {
            return "not a number";
        }
        if (number < min || number > max) {
            // The message states the allowed range; with an empty unit the trailing space is
            // trimmed, e.g. "1–65535".
            return (min + "–" + max + " " + unit).trim();
        }
        return null;
    }

    /** An empty key is allowed (not paired yet); any other must be well formed. */
    public static String pskError(String psk) {
        // A key of only spaces counts as empty.
        return psk.trim().isEmpty() ? null : KeyFormat.problem(psk);
    }

    public static String normalizeAddress(String address) {
        return address.trim().toLowerCase(Locale.ROOT);
    }

    /** Null for a host name or IP address with an optional port, else the problem. */
    public static String addressError(String address) {
        String host = normalizeAddress(address);
        // A port is split off only for exactly one colon past the start (host:port) or a bracketed
        // address followed by "]:". A bare IPv6 address with several colons stays whole. For
        // "[::1]:80" the last colon gives port 80 and host "[::1]".
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon || host.startsWith("[") && host.contains("]:")) {
            if (rangeError(host.substring(colon + 1), 1L, 65535L, "") != null) {
                return "invalid port";
            }
            host = host.substring(0, colon);
        }
        return HOST.matcher(host).matches() ? null : "invalid address";
    }

    public static String normalizePath(String path) {
        String trimmed = path.trim();
        // Strips trailing slashes but keeps a lone "/", e.g. "/sdcard//" becomes "/sdcard".
        while (trimmed.length() > 1 && trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Only an absolute path passes. A path that does not exist yet also passes, while an existing
     * non-folder fails.
     */
    public static void checkDirectory(String path) {
        File dir = new File(path);
        if (!dir.isAbsolute()) {
            throw new IllegalArgumentException("must start with /");
        }
        if (dir.exists() && !dir.isDirectory()) {
            throw new IllegalArgumentException("not a folder");
        }
    }

    /**
     * The -1 limit keeps empty pieces, so "a,," gives three entries and "" gives one empty entry,
     * letting check report blanks by position.
     */
    public static ArrayList<String> splitList(String text) {
        return new ArrayList<>(Arrays.asList(text.split(",", -1)));
    }

    private static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Turns form units back into bytes and indexes back into option values. Peers and own
     * addresses are trimmed, with blanks dropped.
     */
    public static Properties toProperties(NodeConfig config, String previousPsk, long now) {
        Properties properties = new Properties();
        properties.setProperty("discovery", String.valueOf(config.discovery));
        properties.setProperty("direct", String.valueOf(config.direct));
        properties.setProperty("peers", String.join(",", AddressLists.addresses(config.peers)));
        properties.setProperty("own_addresses", String.join(",", AddressLists.addresses(config.ownAddresses)));
        properties.setProperty("port", config.port);
        String psk = config.psk;
        properties.setProperty("psk", psk);
        properties.setProperty("psk_rotate", String.valueOf(config.pskRotate));
        properties.setProperty("relay_opt_out", String.valueOf(config.relayOptOut));
        // Only the stored key is trimmed. The new key is compared as given, ignoring case, so an
        // entered key with spaces around it counts as changed.
        String oldPsk = previousPsk.trim();
        // A changed key restarts the key rotation state.
        if (psk == null ? oldPsk != null : !psk.equalsIgnoreCase(oldPsk)) {
            properties.setProperty("psk_since", String.valueOf(now));
            properties.setProperty("psk_next", "");
            properties.setProperty("psk_old", "");
            properties.setProperty("psk_retire", "0");
            properties.setProperty("psk_agreed", "0");
        }
        // Indexes are clamped to the option arrays (0..6 and 0..4), so an out-of-range index saves
        // the nearest end option.
        int mdnsIndex = Math.max(0, Math.min(config.mdnsTimeoutIndex, 6));
        properties.setProperty("mdns_timeout_ms", String.valueOf(Config.mdnsTimeoutOptions[mdnsIndex]));
        int threadsIndex = Math.max(0, Math.min(config.threadsIndex, 4));
        properties.setProperty("threads", String.valueOf(Config.threadOptions[threadsIndex]));
        // A form value that is not a whole number is stored as typed, e.g. "2x" stays "2x"; a
        // number is scaled, e.g. 64 KB becomes 65536.
        properties.setProperty("max_bytes", scaleNumber(config.maxKb, 1024L));
        properties.setProperty("max_file_bytes", scaleNumber(config.maxFileMb, 1048576L));
        properties.setProperty("max_file_bytes_local", scaleNumber(config.maxFileLocalMb, 1048576L));
        properties.setProperty("files_dir", config.filesDir);
        // keep_hours and keep_max_mb are stored unscaled, in hours and MB.
        properties.setProperty("keep_hours", config.keepHours);
        properties.setProperty("keep_max_mb", config.keepMaxMb);
        return properties;
    }

    /**
     * Own addresses are checked with blanks allowed and with nothing reserved. Peers must be
     * non-blank and are checked only while direct is on. A peer equal to a normalized own address
     * is reported as ReservedTag.
     */
    public static ConfigErrors validate(NodeConfig config) {
        ArrayList ownAddresses = config.ownAddresses;
        Set<String> noKnownAddresses = Collections.emptySet();
        ArrayList addressErrors = AddressLists.check(ownAddresses, true, true, noKnownAddresses);
        ArrayList peers = config.peers;
        boolean direct = config.direct;
        ArrayList<String> addressTexts = AddressLists.addresses(ownAddresses);
        LinkedHashSet known = new LinkedHashSet<>();
        int size = addressTexts.size();
        int index = 0;
        while (index < size) {
            String address = addressTexts.get(index);
            index++;
            known.add(ConfigStore.normalizeAddress(address));
        }
        ArrayList peerErrors = AddressLists.check(peers, false, direct, known);
        String portError = ConfigStore.rangeError(config.port, 1L, 65535L, "");
        String pskError = ConfigStore.pskError(config.psk);
        String maxBytesError = ConfigStore.rangeError(config.maxKb, 1L, 65536L, "KB");
        String maxFileBytesError = ConfigStore.rangeError(config.maxFileMb, 1L, 4096L, "MB");
        String maxFileBytesLocalError = ConfigStore.rangeError(config.maxFileLocalMb, 1L, 4096L, "MB");
        String filesDir = ConfigStore.normalizePath(config.filesDir);
        String filesDirError;
        if (filesDir.length() == 0) {
            filesDirError = "required";
        } else {
            try {
                ConfigStore.checkDirectory(filesDir);
                filesDirError = null;
            } catch (IllegalArgumentException e) {
                filesDirError = e.getMessage();
            }
        }
        String keepHoursError = ConfigStore.rangeError(config.keepHours, 0L, 8760L, "h");
        String keepMaxMbError = ConfigStore.rangeError(config.keepMaxMb, 0L, 1048576L, "MB");
        // At least one of discovery and direct must be on.
        boolean noTransport = !(config.discovery || direct);
        ConfigErrors errors = new ConfigErrors();
        errors.portError = portError;
        errors.pskError = pskError;
        errors.maxBytesError = maxBytesError;
        errors.maxFileBytesError = maxFileBytesError;
        errors.maxFileBytesLocalError = maxFileBytesLocalError;
        errors.filesDirError = filesDirError;
        errors.keepHoursError = keepHoursError;
        errors.keepMaxMbError = keepMaxMbError;
        errors.peerErrors = peerErrors;
        errors.addressErrors = addressErrors;
        errors.noTransport = noTransport;
        // The fence keeps the field writes ahead of the return, so the errors object can be passed
        // to another thread fully built.
        VarHandle.storeStoreFence();
        return errors;
    }

    /**
     * Only true, 1, yes and on count, after trimming and lowercasing; e.g. "Yes " is true and "y"
     * is false.
     */
    public static boolean isTruthy(String value) {
        return Set.of("true", "1", "yes", "on").contains(value.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Builds the editable form from stored keys. Byte sizes become KB or MB rounded down, choices
     * become indexes, and missing or non-numeric numbers take their defaults.
     */
    public static NodeConfig parseConfig(Properties properties) {
        // Stored values are snapped to the nearest selectable option.
        int threads = (int) getLongProperty(properties, "threads", 8L);
        int[] threadOptions = Config.threadOptions;
        int nearestThreads = threadOptions[0];
        for (int index = 0; index < 5; index++) {
            int option = threadOptions[index];
            // The strict less-than keeps the first of two equally near options, e.g. threads=3 is
            // 1 from both 2 and 4 and snaps to 2.
            if (Math.abs(option - threads) < Math.abs(nearestThreads - threads)) {
                nearestThreads = option;
            }
        }
        int mdnsTimeout = (int) getLongProperty(properties, "mdns_timeout_ms", 4000L);
        int[] timeoutOptions = Config.mdnsTimeoutOptions;
        int nearestTimeout = timeoutOptions[0];
        for (int index = 0; index < 7; index++) {
            int option = timeoutOptions[index];
            // e.g. 5000 is 1000 from both 4000 and 6000 and snaps to 4000, while 100000 snaps to
            // 12000.
            if (Math.abs(option - mdnsTimeout) < Math.abs(nearestTimeout - mdnsTimeout)) {
                nearestTimeout = option;
            }
        }
        boolean discovery = isTruthy(properties.getProperty("discovery", "true"));
        boolean direct = isTruthy(properties.getProperty("direct", "false"));
        ArrayList peers = ConfigStore.splitList(properties.getProperty("peers", ""));
        ArrayList ownAddresses = ConfigStore.splitList(properties.getProperty("own_addresses", ""));
        String port = properties.getProperty("port", "47521");
        String psk = properties.getProperty("psk", "");
        boolean pskRotate = isTruthy(properties.getProperty("psk_rotate", "false"));
        boolean relayOptOut = isTruthy(properties.getProperty("relay_opt_out", "false"));
        // Integer division rounds down, so max_bytes=1500 shows as 1 KB and anything under 1024
        // shows as 0, which validate then rejects.
        String maxKb = String.valueOf(getLongProperty(properties, "max_bytes", 1048576L) / 1024L);
        String maxFileMb = String.valueOf(getLongProperty(properties, "max_file_bytes", 10485760L) / 1048576L);
        String maxFileLocalMb = String.valueOf(getLongProperty(properties, "max_file_bytes_local", 104857600L) / 1048576L);
        String filesDir = properties.getProperty("files_dir", "/storage/emulated/0/Download/ClipSync");
        String keepHours = String.valueOf(getLongProperty(properties, "keep_hours", 2L));
        String keepMaxMb = String.valueOf(getLongProperty(properties, "keep_max_mb", 256L));
        // Finds the index of the snapped option; nearestThreads is always taken from
        // threadOptions, so the search finds it.
        int threadsIndex = 0;
        while (true) {
            if (threadsIndex >= 5) {
                threadsIndex = -1;
                break;
            }
            if (nearestThreads == threadOptions[threadsIndex]) {
                break;
            }
            threadsIndex++;
        }
        if (threadsIndex < 0) {
            threadsIndex = 0;
        }
        int timeoutIndex = 0;
        while (true) {
            if (timeoutIndex >= 7) {
                timeoutIndex = -1;
                break;
            }
            if (nearestTimeout == timeoutOptions[timeoutIndex]) {
                break;
            }
            timeoutIndex++;
        }
        int mdnsIndex = timeoutIndex < 0 ? 0 : timeoutIndex;
        return new NodeConfig(discovery, direct, peers, ownAddresses, port, psk, pskRotate, relayOptOut, maxKb,
                maxFileMb, maxFileLocalMb, filesDir, keepHours, keepMaxMb, threadsIndex, mdnsIndex);
    }

    /**
     * A missing key, or a value that is not a whole number after trimming, gives defaultValue,
     * e.g. threads=four reads as 8.
     */
    public static long getLongProperty(Properties properties, String key, long defaultValue) {
        Long parsed = toLongOrNull(properties.getProperty(key, String.valueOf(defaultValue)).trim());
        return parsed != null ? parsed.longValue() : defaultValue;
    }

    /**
     * Multiplies a whole-number text by factor, e.g. "10" with 1048576 gives "10485760"; any other
     * text is returned unchanged, untrimmed.
     */
    public static String scaleNumber(String value, long factor) {
        String scaled;
        Number number = toLongOrNull(value.trim());
        return (number == null || (scaled = String.valueOf(number.longValue() * factor)) == null) ? value : scaled;
    }
}
