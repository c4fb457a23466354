package unnamed;

import io.github.talnovo.clipsync.WelcomeActivity;

/** Held by the welcome screen; it keeps only its owner. */
public final class LifecycleHelper {
    public WelcomeActivity owner;
}
