/*
 * Keyed menu item with a text label, a click callback and an int leading icon; toString shows all
 * but the callback.
 */
package unnamed;

public final class ContextMenuEntry extends KeyedMenuItem {
    public String label;
    public Callback onClick;
    public int leadingIcon;

    @Override
    public String toString() {
        return "TextContextMenuItem(key=" + this.key + ", label=\"" + this.label + "\", leadingIcon=" + this.leadingIcon + ")";
    }

    public ContextMenuEntry(Object key) {
        super(key);
    }
}
