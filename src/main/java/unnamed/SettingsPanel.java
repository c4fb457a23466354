/*
 * Moves values between the config file and the settings widgets: loadValues reads the file into
 * stored and fills the fields, form lays the widgets' current values over the stored config,
 * updateState checks that form and decides whether starting is allowed, and save writes it back.
 * Values that no field edits come through unchanged, because form always begins from
 * parseConfig(stored).
 */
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
 * psk, filesDir files_dir, ownAddresses own_addresses, port port, peer peers, keepHours keep_hours,
 * keepMaxMb keep_max_mb, direct switch direct, relay switch relay_opt_out (inverted), threads
 * slider threads, mdnsTimeout slider mdns_timeout_ms. The boot switch is BootReceiver's enabled
 * state. The other keys keep their stored values.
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
    public CompoundButton directSwitch;
    public CompoundButton bootSwitch;
    public CompoundButton relaySwitch;
    public CompoundButton showKeyCheckBox;
    public View generateKeyButton;
    public View directSwitchRow;
    public View bootSwitchRow;
    public View peerRow;
    public View advancedHeader;
    public TextView advancedTitle;
    public View advancedArrow;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public TextInputLayout keyLayout;
    public TextInputEditText keyInput;
    public TextInputLayout filesDirLayout;
    public TextInputEditText filesDirInput;
    public TextInputLayout ownAddressesLayout;
    public TextInputEditText ownAddressesInput;
    public TextInputLayout portLayout;
    public TextInputEditText portInput;
    public TextInputLayout peerLayout;
    public TextInputEditText peerInput;
    public TextInputLayout keepHoursLayout;
    public TextInputEditText keepHoursInput;
    public TextInputLayout keepMaxMbLayout;
    public TextInputEditText keepMaxMbInput;
    public Slider mdnsTimeoutSlider;
    public TextView mdnsTimeoutLabel;
    public Slider threadsSlider;
    public TextView threadsLabel;
    /** The config file as last read or saved. */
    public Properties stored;

    /** Fills the fields from the config file and the boot switch from BootReceiver. */
    public void loadValues() {
        // Must run before form, updateState or save, since all three start from stored.
        stored = ConfigStore.read(context);
        NodeConfig config = ConfigStore.parseConfig(stored);
        // The name is read straight from the properties because NodeConfig has no name field; an
        // unset name defaults to the device model.
        nameInput.setText(stored.getProperty("device_name", Build.MODEL));
        keyInput.setText(config.psk);
        filesDirInput.setText(config.filesDir);
        // Lists are shown comma-separated, and form splits the text back with
        // ConfigStore.splitList.
        ownAddressesInput.setText(String.join(", ", AddressLists.addresses(config.ownAddresses)));
        portInput.setText(config.port);
        peerInput.setText(String.join(", ", AddressLists.addresses(config.peers)));
        keepHoursInput.setText(config.keepHours);
        keepMaxMbInput.setText(config.keepMaxMb);
        directSwitch.setChecked(config.direct);
        // The relay switch shows relay_opt_out inverted: checked means relaying is on.
        relaySwitch.setChecked(!config.relayOptOut);
        int boot = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class));
        // Every state except explicitly disabled, including the manifest default, shows as on.
        bootSwitch.setChecked(boot != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        threadsSlider.setValue(config.threadsIndex);
        mdnsTimeoutSlider.setValue(config.mdnsTimeoutIndex);
        // The labels take the slider values just set.
        updateLabels();
    }

    /** The stored config with the fields' values in place. */
    public NodeConfig form() {
        // Starting from the parsed stored config keeps discovery, key rotation and the size limits
        // at their stored values.
        NodeConfig config = ConfigStore.parseConfig(stored);
        config.psk = text(keyInput);
        config.filesDir = text(filesDirInput);
        config.ownAddresses = ConfigStore.splitList(text(ownAddressesInput));
        config.port = text(portInput);
        config.peers = ConfigStore.splitList(text(peerInput));
        config.keepHours = text(keepHoursInput);
        config.keepMaxMb = text(keepMaxMbInput);
        config.direct = directSwitch.isChecked();
        // Inverted back, matching loadValues.
        config.relayOptOut = !relaySwitch.isChecked();
        // Slider values are floats, and the cast truncates them, e.g. 3.0f gives 3.
        config.threadsIndex = (int) threadsSlider.getValue();
        config.mdnsTimeoutIndex = (int) mdnsTimeoutSlider.getValue();
        return config;
    }

    /** Checks the fields, shows each problem on its field and enables the primary button. */
    public void updateState() {
        // Each layout's error is set from this result on every call, so a null error clears a
        // message left from an earlier check.
        ConfigErrors errors = ConfigStore.validate(form());
        keyLayout.setError(errors.pskError);
        filesDirLayout.setError(errors.filesDirError);
        // A list field shows only its first non-null error.
        ownAddressesLayout.setError(firstError(errors.addressErrors));
        portLayout.setError(errors.portError);
        peerLayout.setError(firstError(errors.peerErrors));
        keepHoursLayout.setError(errors.keepHoursError);
        keepMaxMbLayout.setError(errors.keepMaxMbError);
        // Hiding the peer row leaves its text in place, and form still reads it.
        peerRow.setVisibility(directSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // Starting is allowed only when validate reports no error at all.
        activity.canStart = errors.firstError() == null;
        activity.updateFabs();
    }

    /** Writes the fields' keys into the config file. */
    public void save() throws IOException {
        // Besides the form, toProperties gets the key stored before this edit and the current time
        // in ms.
        Properties changes = ConfigStore.toProperties(form(), stored.getProperty("psk", ""), System.currentTimeMillis());
        // Dropping these keeps save from writing values for settings this panel does not show.
        changes.keySet().removeAll(UNBOUND);
        // The name is added here because NodeConfig carries none.
        changes.setProperty("device_name", text(nameInput));
        ConfigStore.save(context, changes);
        // Re-read so that the next form starts from what was just saved.
        stored = ConfigStore.read(context);
    }

    /**
     * Passes each slider's current value through SliderLabels and puts the formatted result into
     * its label's string.
     */
    public void updateLabels() {
        threadsLabel.setText(context.getString(R.string.threads_label,
                new SliderLabels(13).getFormattedValue(threadsSlider.getValue())));
        mdnsTimeoutLabel.setText(context.getString(R.string.mdns_timeout_label,
                new SliderLabels(14).getFormattedValue(mdnsTimeoutSlider.getValue())));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Returns the first non-null error as text; an empty or all-null list gives null, which clears
     * the field's error.
     */
    private static String firstError(List<Object> errors) {
        for (Object error : errors) {
            if (error != null) {
                return error.toString();
            }
        }
        return null;
    }
}
