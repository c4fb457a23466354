/*
 * Holds the settings form's values in one mutable object that the constructor fills and callers
 * then overwrite field by field. SettingsPanel builds it from the stored config, lays the widgets'
 * values over it, and hands it to ConfigStore for checking and writing.
 */
package unnamed;

import java.util.ArrayList;

/** The config as the settings form edits it: numbers stay text until they are checked. */
public final class NodeConfig {
    public boolean discovery;
    public boolean direct;
    /**
     * Built by ConfigStore.splitList from the field's text; SettingsPanel shows these lists joined
     * with ", " after AddressLists.addresses.
     */
    public ArrayList<String> peers;
    public ArrayList<String> ownAddresses;
    /**
     * The text fields from port to keepMaxMb hold the text as typed, so even an unparsable entry
     * survives until validation reports it on its field.
     */
    public String port;
    public String psk;
    public boolean pskRotate;
    public boolean relayOptOut;
    public String maxKb;
    public String maxFileMb;
    public String maxFileLocalMb;
    public String filesDir;
    public String keepHours;
    public String keepMaxMb;
    /**
     * Slider positions: SettingsPanel sets its sliders to these and reads them back by truncating
     * the slider's float value to an int.
     */
    public int threadsIndex;
    public int mdnsTimeoutIndex;

    /**
     * The lists are kept as the given objects; SettingsPanel.form replaces them with new lists
     * rather than editing them.
     */
    public NodeConfig(boolean discovery, boolean direct, ArrayList<String> peers, ArrayList<String> ownAddresses,
            String port, String psk, boolean pskRotate, boolean relayOptOut, String maxKb, String maxFileMb,
            String maxFileLocalMb, String filesDir, String keepHours, String keepMaxMb, int threadsIndex,
            int mdnsTimeoutIndex) {
        this.discovery = discovery;
        this.direct = direct;
        this.peers = peers;
        this.ownAddresses = ownAddresses;
        this.port = port;
        this.psk = psk;
        this.pskRotate = pskRotate;
        this.relayOptOut = relayOptOut;
        this.maxKb = maxKb;
        this.maxFileMb = maxFileMb;
        this.maxFileLocalMb = maxFileLocalMb;
        this.filesDir = filesDir;
        this.keepHours = keepHours;
        this.keepMaxMb = keepMaxMb;
        this.threadsIndex = threadsIndex;
        this.mdnsTimeoutIndex = mdnsTimeoutIndex;
    }
}
