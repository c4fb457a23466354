/*
 * Compares font families by the identity of the wrapped typeface. hashCode uses the typeface's own
 * hash, which identical references share, so equals and hashCode stay consistent.
 */
package unnamed;

/**
 * Font family wrapping an already loaded typeface.
 */
public final class TypefaceFamily extends FontFamily {

    /**
     * The loaded typeface.
     */
    public AdjustmentNode typeface;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TypefaceFamily)) return false;

        return typeface == ((TypefaceFamily) other).typeface;
    }

    @Override
    public int hashCode() {
        return typeface.hashCode();
    }

    @Override
    public String toString() {
        return "LoadedFontFamily(typeface=" + typeface + ')';
    }
}
