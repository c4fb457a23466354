package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import io.github.talnovo.clipsync.ui.welcome.WelcomeActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body launched by [WelcomeActivity].
 *
 * Mode 0 collects the welcome view model's events into a [ModeCollector] that targets the activity.
 * Any other mode runs mode 0 again each time the activity reaches [Lifecycle.State.STARTED].
 */
class WelcomeSetupContinuation(
    private val activity: WelcomeActivity,
    private val mode: Byte
) : suspend (CoroutineScope) -> Unit {

    /**
     * Mode 0 collects the events; any other mode wraps mode 0 in repeatOnLifecycle, which cancels
     * it below STARTED and restarts it when the activity is started again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0.toByte() -> {
                val collector = ModeCollector(9.toByte())
                // The target is set before collection begins, so the first event already reaches
                // the activity.
                collector.target = activity
                (activity.viewModelLazy.value as WelcomeViewModel).events.collect(collector)
            }
            else -> activity.lifecycle.repeatOnLifecycle(
                Lifecycle.State.STARTED,
                WelcomeSetupContinuation(activity, 0.toByte())
            )
        }
    }

}
