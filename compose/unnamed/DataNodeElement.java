/*
 * Describes a DataNode by its source: createState builds a node holding that source, and
 * applyState reassigns the source and requests an update on every call, even when the source is
 * unchanged.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class DataNodeElement extends StateHolderBase {

    public DataSource source;

    @Override
    public final ElementNode createState() {
        final DataSource source = this.source;
        DataNode node = new DataNode();
        node.source = source;
        VarHandle.storeStoreFence();
        return node;
    }

    @Override
    public final void applyState(ElementNode node) {
        final DataNode dataNode = (DataNode) node;
        final DataSource next = this.source;
        dataNode.source = next;
        ComposeUtils.requestUpdate(dataNode);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only when both hold the identical source instance; hashCode needs source to be
        // non-null.
        return this == obj || (obj instanceof DataNodeElement && source == ((DataNodeElement) obj).source);
    }

    @Override
    public final int hashCode() {
        return source.hashCode();
    }

}
