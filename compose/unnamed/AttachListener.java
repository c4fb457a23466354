/*
 * Reacts to a view's attach and detach events in one of three ways chosen by kind, acting on the
 * object in target, which must hold the matching type before events arrive. Kind 0 registers
 * component callbacks with the application context on attach and unregisters them on detach. Kind
 * 1 does nothing on attach and, on detach, disposes a host view unless an ancestor view is tagged
 * to consume window insets. Any other kind removes itself and cancels its target on detach.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import java.lang.invoke.VarHandle;
import java.util.Iterator;

public final class AttachListener implements View.OnAttachStateChangeListener {

    private final void attach(View v) {
    }
    private final void detach(View v) {
    }
    public Object target;
    public final byte kind;

    public AttachListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
            // The registered flag keeps this to one registration per object, so a repeated attach
            // does not register the same callbacks twice.
            case 0: {CallbacksRegistration registration = (CallbacksRegistration) target; Context context = v.getContext(); if (!registration.registered) {context.getApplicationContext().registerComponentCallbacks(registration.callbacks); registration.registered = true;} return;}
            default: {return;}
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
            case 0: {CallbacksRegistration registration = (CallbacksRegistration) target; Context context = v.getContext(); if (registration.registered) {context.getApplicationContext().unregisterComponentCallbacks(registration.callbacks); registration.registered = false;} return;}
            case 1: {HostView hostView = (HostView) target; ViewParent parent = hostView.getParent();
                ParentFunction parentOf = ParentFunction.INSTANCE;
                LazySequence parents;
                if (parent == null) {
                    parents = EmptySequence.INSTANCE;
                } else {
                    // ancestors of the view, starting at its direct parent
                    ConstantLambda seed = new ConstantLambda((byte) 6);
                    seed.value = parent;
                    // Orders the write of seed.value before the later writes, so the seed is fully
                    // set before the sequence that holds it is built.
                    VarHandle.storeStoreFence();
                    GeneratedSequence generated = new GeneratedSequence((byte) 1);
                    generated.seed = seed;
                    generated.next = parentOf;
                    VarHandle.storeStoreFence();
                    parents = generated;
                }
                // Walks each ancestor produced from the parent through ParentFunction; parents
                // that are not Views are skipped, and the first View whose tag is Boolean true
                // ends the method without disposing.
                for (Iterator iterator = parents.iterator(); iterator.hasNext();) {
                    ViewParent ancestor = (ViewParent) iterator.next();
                    if (!(ancestor instanceof View)) continue;
                    View view = (View) ancestor;
                    Object tag = view.getTag(R.id.composeui_view_consume_window_insets);
                    Boolean tagged = tag instanceof Boolean ? (Boolean) tag : null;
                    if (tagged != null ? tagged.booleanValue() : false) return;
                }
                // Reached when there is no parent or no ancestor carries a true tag; a missing or
                // non-Boolean tag counts as false.
                hostView.dispose();
                return;}
            // The listener removes itself before cancelling, so this branch runs at most once per
            // registration; cancel receives null.
            default: {v.removeOnAttachStateChangeListener(this); CredentialsFragment animationScope = (CredentialsFragment) target; animationScope.cancel(null); return;}
        }
    }
}
