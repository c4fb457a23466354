/*
 * Runs one of four composable bodies chosen by kind, using two object fields and one long that the
 * caller sets before invoke. Kinds 0 and 2 always call their content function with
 * ComposeUtil.changedFlags(1). Kinds 1 and 3 read arg1 as change flags, emit only when
 * composer.shouldExecute agrees, and otherwise skip the group.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.List;

/** Multi-capture block lambdas; captured references and primitives are held in fields. */
public final class DispatchLambda implements CoroutineMarker {

    public Object first;
    public Object second;
    public long key;
    public final byte kind;

    public DispatchLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        byte kind = this.kind;
        boolean flag = false;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {ItemScope lazyGridScope = (ItemScope) this.first; Decoration decoration = (Decoration) this.second; long serial = this.key; Composer composer = (Composer) arg0; Ui.content(lazyGridScope, decoration, serial, composer, ComposeUtil.changedFlags(1)); return unit;}
            // Wraps innerContent in a kind 3 ContentLambda, publishes it with a store fence, and
            // then passes the remembered lambda to Delay.provide together with color and style.
            case 1: {long color = this.key; FlowState style = (FlowState) this.first; ComposableLambda innerContent = (ComposableLambda) this.second; Composer composer = (Composer) arg0; int changed = (Integer) arg1; if (composer.shouldExecute(changed & 1, ((changed & 3) != 2 ? true : flag))) { ContentLambda content = new ContentLambda((byte) 3); content.target = innerContent; VarHandle.storeStoreFence(); Delay.provide(color, style, Ui.rememberLambda(-1767363041, content, composer), composer, 384); } else composer.skipToGroupEnd(); return unit;}
            case 2: {Decoration decoration = (Decoration) this.second; long serial = this.key; List animated = (List) this.first; Composer composer = (Composer) arg0; Coroutines.GraphicsContainer(decoration, serial, animated, composer, ComposeUtil.changedFlags(1)); return unit;}
            // key is read as a colour here and in kind 1; in kinds 0 and 2 it is passed on as a
            // serial.
            default: {long color = this.key; FlowState style = (FlowState) this.first; CoroutineMarker content = (CoroutineMarker) this.second; Composer composer = (Composer) arg0; int changed = (Integer) arg1; if (composer.shouldExecute(changed & 1, ((changed & 3) != 2 ? true : flag))) StyledText.drawStyledText(color, style, content, composer, 0); else composer.skipToGroupEnd(); return unit;}
        }
    }
}
