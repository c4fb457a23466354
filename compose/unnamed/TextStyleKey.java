/*
 * Map key whose equality depends only on `name`, which must be non-null for `equals` and
 * `hashCode`.
 */
package unnamed;

public final class TextStyleKey {
    public String name;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TextStyleKey.class != obj.getClass()) {
            return false;
        }
        TextStyleKey textStyleKey = (TextStyleKey) obj;
        if (this.name.equals(textStyleKey.name)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash of `name` times 961, mixed with false and 31, plus the fixed `Priority.Short` hash,
        // so equal names give equal hashes.
        int i = HashUtil.mixBoolean(false, this.name.hashCode() * 961, 31);
        return Priority.Short.hashCode() + i;
    }
}
