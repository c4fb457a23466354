package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import io.github.talnovo.clipsync.BootReceiver;
import io.github.talnovo.clipsync.MainActivity;
import io.github.talnovo.clipsync.R;

/**
 * The settings on the main screen. Each field is bound to one config key: name device_name, key
 * psk, url files_dir, host own_addresses, port port, peer peers, interval keep_hours, limit
 * keep_max_mb, sync switch direct, relay switch relay_opt_out (inverted), size slider threads,
 * history slider mdns_timeout_ms. The boot switch is BootReceiver's enabled state. The other keys
 * keep their stored values.
 */
public final class SettingsPanel {
    /** Keys that toProperties writes but no field edits. */
    private static final List<String> UNBOUND = List.of("discovery", "psk_rotate", "max_bytes", "max_file_bytes",
            "max_file_bytes_local");

    public MainActivity activity;
    public Context context;
    public SettingsTextWatcher textWatcher;
    public ExpandableSection keySection;
    public ExpandableSection advancedSection;
    public int containerPaddingLeft;
    public View settingsContainer;
    public CompoundButton syncSwitch;
    public CompoundButton bootSwitch;
    public CompoundButton relaySwitch;
    public CompoundButton showKeyCheckBox;
    public View generateKeyButton;
    public View syncSwitchRow;
    public View bootSwitchRow;
    public View peerRow;
    public View advancedHeader;
    public TextView advancedTitle;
    public View advancedArrow;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public TextInputLayout keyLayout;
    public TextInputEditText keyInput;
    public TextInputLayout urlLayout;
    public TextInputEditText urlInput;
    public TextInputLayout hostLayout;
    public TextInputEditText hostInput;
    public TextInputLayout portLayout;
    public TextInputEditText portInput;
    public TextInputLayout peerLayout;
    public TextInputEditText peerInput;
    public TextInputLayout intervalLayout;
    public TextInputEditText intervalInput;
    public TextInputLayout limitLayout;
    public TextInputEditText limitInput;
    public Slider historySlider;
    public TextView historyLabel;
    public Slider sizeSlider;
    public TextView sizeLabel;
    /** The config file as last read or saved. */
    public Properties stored;

    /** Fills the fields from the config file and the boot switch from BootReceiver. */
    public void loadValues() {
        stored = ConfigStore.read(context);
        NodeConfig config = ConfigStore.parseConfig(stored);
        nameInput.setText(stored.getProperty("device_name", Build.MODEL));
        keyInput.setText(config.psk);
        urlInput.setText(config.filesDir);
        hostInput.setText(String.join(", ", AddressLists.addresses(config.ownAddresses)));
        portInput.setText(config.port);
        peerInput.setText(String.join(", ", AddressLists.addresses(config.peers)));
        intervalInput.setText(config.keepHours);
        limitInput.setText(config.keepMaxMb);
        syncSwitch.setChecked(config.direct);
        relaySwitch.setChecked(!config.relayOptOut);
        int boot = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class));
        bootSwitch.setChecked(boot != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        sizeSlider.setValue(config.threadsIndex);
        historySlider.setValue(config.mdnsTimeoutIndex);
        updateLabels();
    }

    /** The stored config with the fields' values in place. */
    public NodeConfig form() {
        NodeConfig config = ConfigStore.parseConfig(stored);
        config.psk = text(keyInput);
        config.filesDir = text(urlInput);
        config.ownAddresses = ConfigStore.splitList(text(hostInput));
        config.port = text(portInput);
        config.peers = ConfigStore.splitList(text(peerInput));
        config.keepHours = text(intervalInput);
        config.keepMaxMb = text(limitInput);
        config.direct = syncSwitch.isChecked();
        config.relayOptOut = !relaySwitch.isChecked();
        config.threadsIndex = (int) sizeSlider.getValue();
        config.mdnsTimeoutIndex = (int) historySlider.getValue();
        return config;
    }

    /** Checks the fields, shows each problem on its field and enables the primary button. */
    public void updateState() {
        ConfigErrors errors = ConfigStore.validate(form());
        keyLayout.setError(errors.pskError);
        urlLayout.setError(errors.filesDirError);
        hostLayout.setError(firstError(errors.addressErrors));
        portLayout.setError(errors.portError);
        peerLayout.setError(firstError(errors.peerErrors));
        intervalLayout.setError(errors.keepHoursError);
        limitLayout.setError(errors.keepMaxMbError);
        peerRow.setVisibility(syncSwitch.isChecked() ? View.VISIBLE : View.GONE);
        activity.canStart = errors.firstError() == null;
        activity.updateFabs();
    }

    /** Writes the fields' keys into the config file. */
    public void save() throws IOException {
        Properties changes = ConfigStore.toProperties(form(), stored.getProperty("psk", ""), System.currentTimeMillis());
        changes.keySet().removeAll(UNBOUND);
        changes.setProperty("device_name", text(nameInput));
        ConfigStore.save(context, changes);
        stored = ConfigStore.read(context);
    }

    public void updateLabels() {
        sizeLabel.setText(context.getString(R.string.threads_label,
                new SliderLabels(13).getFormattedValue(sizeSlider.getValue())));
        historyLabel.setText(context.getString(R.string.mdns_timeout_label,
                new SliderLabels(14).getFormattedValue(historySlider.getValue())));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String firstError(List<Object> errors) {
        for (Object error : errors) {
            if (error != null) {
                return error.toString();
            }
        }
        return null;
    }
}
