/*
 * Composes one lazy-list row. It looks up the entry at the given index, builds fade and placement
 * animations from spring specs, and draws a section header or a placeholder item given content.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;

public final class ItemsComposable implements Callback4 {
    public Callback2 content;
    public ArrayList items;

    @Override
    public final Object invoke(Object $this$items, Object p1, Object $composer, Object $changed) {
        ArrayList items = this.items;
        Callback2 content = this.content;
        ItemScope scope = (ItemScope) $this$items;
        int it = (Integer) p1;
        Composer $composer2 = (Composer) $composer;
        int $changed2 = (Integer) $changed;
        scope.getClass();
        int $dirty;
        if (($changed2 & 6) == 0) {
            $dirty = ($composer2.changed(scope) ? 4 : 2) | $changed2;
        } else {
            $dirty = $changed2;
        }
        if (($changed2 & 48) == 0) {
            $dirty |= $composer2.changedInt(it) ? 32 : 16;
        }
        // Only the scope and the index feed $dirty, so replacing items or content alone does not
        // prevent a skip.
        if ($composer2.shouldExecute($dirty & 1, ($dirty & 147) != 146)) {
            ListEntry item = (ListEntry) items.get(it);
            AnimSpec offsetX = Checks.spring(0.0F, 400.0F, null, 5);
            AnimSpec placement = Checks.spring(0.0F, 400.0F, IntOffsets.box(4294967297L), 1);
            AnimSpec offsetY = Checks.spring(0.0F, 400.0F, null, 5);
            FadeSpec fadeIn = new FadeSpec(0.0F, offsetX);
            TransitionData enterData = new TransitionData(fadeIn, null, null, null, null, null, 126);
            EnterEffect enter = new EnterEffect(enterData);
            FadeSpec fadeOut = new FadeSpec(0.0F, offsetY);
            TransitionData exitData = new TransitionData(fadeOut, null, null, null, null, null, 126);
            ExitEffect exit = new ExitEffect(exitData);
            // A fresh animation is built on every run of the body and shared by both entry kinds.
            ItemAnimation animation = new ItemAnimation();
            animation.enterSpec = enter;
            animation.exitSpec = exit;
            animation.placementSpec = placement;
            VarHandle.storeStoreFence();
            if (item instanceof HeaderEntry) {
                $composer2.startReplaceGroup(1624931858);
                // The header title is resolved to a string through the composer before being
                // drawn.
                Coroutines.SectionHeader(Updater.resolveString(((HeaderEntry) item).title, $composer2), animation, $composer2, 0);
                $composer2.endGroup(false);
            } else if (item instanceof ItemEntry) {
                $composer2.startReplaceGroup(1624934505);
                Coroutines.PlaceholderItem((ItemEntry) item, content, animation, $composer2, 0);
                $composer2.endGroup(false);
            } else {
                // Any other entry type opens an empty group and goes to Prefs.noWhenBranch. The
                // throw that follows means this path never returns normally.
                $composer2.startReplaceGroup(1624930245);
                $composer2.endGroup(false);
                Prefs.noWhenBranch(item);
                throw null;
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
