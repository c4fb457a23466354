package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

/**
 * Turns a subscriber count into sharing commands: starts while there are subscribers, otherwise
 * stops after the configured timeout and then waits indefinitely before resetting the replay cache.
 */
class SubscriptionTimeoutCollector(private val config: SharingConfig) :
	suspend (FlowCollector<SharingCommand>, Int) -> Unit {

	override suspend fun invoke(collector: FlowCollector<SharingCommand>, subscriptionCount: Int) {
		if (subscriptionCount > 0) {
			collector.emit(SharingCommand.START)
			return
		}
		// With no subscribers, upstream keeps running for config.timeout before STOP is sent.
		delay(config.timeout)
		collector.emit(SharingCommand.STOP)
		// A delay of Long.MAX_VALUE lasts practically forever, so the replay-cache reset below is
		// not reached in practice.
		delay(Long.MAX_VALUE)
		collector.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
	}
}
