package unnamed;

import com.google.android.material.slider.LabelFormatter;

/** Slider labels: 13 the threads option at the index, 14 the mDNS timeout option in seconds. */
public final class SliderLabels implements LabelFormatter {
    public final int kind;

    public SliderLabels(int kind) {
        this.kind = kind;
    }

    @Override
    public String getFormattedValue(float value) {
        if (kind == 13) {
            return String.valueOf(Config.threadOptions[(int) value]);
        }
        return Config.mdnsTimeoutOptions[(int) value] / 1000 + " s";
    }
}
