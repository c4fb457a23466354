/*
 * Ties an effect handle to a lifecycle. On start the factory builds a handle from the holder and
 * keeps it in the shared ref. On stop that handle is disposed and the ref is cleared.
 */
package unnamed;

public final class LifecycleEffectObserver implements LifecycleListener {
    public Holder holder;
    public ValueRef handleRef;
    public Callback factory;

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        switch (event) {
            case ON_START:
                handleRef.value = factory.invoke(holder);
                return;
            case ON_STOP:
                {
                    EffectHandle handle = (EffectHandle) handleRef.value;
                    if (handle != null) {
                        handle.dispose();
                    }
                    handleRef.value = null;
                    return;
                }
            default:
                return;
        }
    }
}
