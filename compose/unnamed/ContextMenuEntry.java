package unnamed;

public final class ContextMenuEntry extends KeyedMenuItem {
    public String label;
    public Callback onClick;
    public int leadingIcon;

    @Override
    public String toString() {
        String str = this.label;
        int i = this.leadingIcon;
        return "TextContextMenuItem(key=" + this.key + ", label=\"" + str + "\", leadingIcon=" + i + ")";
    }

    public ContextMenuEntry(Object obj) {
        super(obj);
    }
}
