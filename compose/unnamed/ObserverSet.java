package unnamed;

import java.util.Set;

/**
 * On dispose, takes each handle from the held items, removes it from the
 * observer set and disposes it.
 */
public final class ObserverSet implements ObserverHandle {
    public Request items;
    public Set observers;
    /**
     * Only the first size slots of content are visited. Each handle leaves the observer set before
     * it is disposed.
     */
    @Override
    public void dispose() {
        Request items = this.items;
        Object[] elements = items.content;
        int size = items.size;
        for(int i = 0; i < size; i++) {
            ObserverHandle handle = ((ShapeProvider) elements[i]).handle();
            this.observers.remove(handle);
            handle.dispose();
        }
    }

    /**
     * Stop and pause need no work here.
     */
    @Override
    public void onStop() {}

    @Override
    public void onPause() {}
}
