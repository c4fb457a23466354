/*
 * Applies one paint setting from value to text, with the same code for drawing and for measuring
 * so the two agree: kind 0 sets font feature settings from a String, and any other kind sets a
 * Typeface.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TextStyleSpan extends MetricAffectingSpan {

    public Object value;
    public final byte kind;

    public TextStyleSpan(byte kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        // value must have the type the kind expects, or the cast throws ClassCastException.
        switch (kind) {
            case 0: {paint.setFontFeatureSettings((String) value); return;}
            default: {paint.setTypeface((Typeface) value); return;}
        }
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        switch (kind) {
            case 0: {paint.setFontFeatureSettings((String) value); return;}
            default: {paint.setTypeface((Typeface) value); return;}
        }
    }
}
