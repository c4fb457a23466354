package unnamed;

import android.os.FileObserver;

import java.io.File;

/** Runs action, on the observer's thread, whenever the file name in dir is written or replaced. */
public final class StatusFileObserver extends FileObserver {
    public final String name;
    public final Runnable action;

    public StatusFileObserver(File dir, String name, Runnable action) {
        super(dir, CLOSE_WRITE | MOVED_TO | DELETE);
        this.name = name;
        this.action = action;
    }

    @Override
    public void onEvent(int event, String path) {
        if (name.equals(path)) {
            action.run();
        }
    }
}
