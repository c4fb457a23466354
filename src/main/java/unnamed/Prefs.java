package unnamed;

import android.content.Context;

public final class Prefs {
    private Prefs() {
    }

    /** When the current key came into use (psk_since, ms), 0 if unset. */
    public static long keySince(Context context) {
        return ConfigStore.getLongProperty(ConfigStore.read(context), "psk_since", 0L);
    }

    /** A one-line summary of the config for the log; keys are not shown. */
    public static String describe(Config cfg) {
        return "name " + cfg.deviceName + ", port " + cfg.listenPort
                + ", discovery " + (cfg.discoveryEnabled ? "on" : "off")
                + ", direct " + (cfg.directEnabled ? cfg.hosts : "off")
                + ", rotate " + (cfg.rotateKeys ? "on" : "off")
                + ", relay " + (cfg.relayOptOut ? "opted out" : "on")
                + ", text limit " + cfg.maxTextBytes / 1024 + " KB, file limits "
                + cfg.lanFileLimit / (1024 * 1024) + " MB lan / " + cfg.internetFileLimit / (1024 * 1024) + " MB internet";
    }
}
