package unnamed;

import io.github.talnovo.clipsync.MainActivity;

/** Held by the main screen as its request launcher; it keeps only its activity. */
public final class ActivityHook {
    public MainActivity activity;
}
