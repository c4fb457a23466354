/*
 * Schedules a continuation to resume after a delay, and by default delegates timeouts to the
 * shared main dispatcher.
 */
package unnamed;

public interface DelayDispatcher {
    void schedule(long delayMillis, ResumeHandle continuation);

    default ErrorHandler scheduleTimeout(long timeMillis, Runnable runnable, ExecutionContext context) {
        return MainDispatchers.mainDispatcher.scheduleTimeout(timeMillis, runnable, context);
    }
}
