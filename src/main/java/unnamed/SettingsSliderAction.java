/*
 * Slider listener that, on any slider change made by the user or by code, refreshes the panel's
 * labels and then rechecks its state.
 */
package unnamed;

import com.google.android.material.slider.Slider;

/** 0: the threads slider, 1: the mDNS timeout slider. */
public final class SettingsSliderAction implements Slider.OnChangeListener {
    public final int kind;
    /**
     * Must be assigned before the slider first changes, because onValueChange uses it without a
     * null check.
     */
    public SettingsPanel panel;

    public SettingsSliderAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        panel.updateLabels();
        panel.updateState();
    }
}
