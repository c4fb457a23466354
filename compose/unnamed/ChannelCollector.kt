/*
 * Runs as a resumable suspend block that opens a message channel, registers a CollectorEntry
 * holding it in Log2.entries, starts a ChannelPump coroutine on the receiver scope to feed that
 * channel, then drains it element by element. For some elements it waits on the rate limiter at
 * the last index of scope.items. The fields entry, iterator, pendingCount and resumeState carry
 * the loop across suspensions. The entry is removed from Log2.entries both on normal end and on
 * failure.
 */
package unnamed

import java.lang.invoke.VarHandle

class ChannelCollector(
    @JvmField val scope: CollectorScope,
    @JvmField val rateLimiter: RateLimiter,
    continuation: Continuation?
) : CollectorBase(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * entry, iterator and pendingCount are saved before each suspension and read back on resume;
     * pendingCount is the first-element flag, 1 only until the first element has been handled.
     */
    @JvmField var entry: CollectorEntry? = null
    @JvmField var iterator: ChannelIterator? = null
    @JvmField var pendingCount: Int = 0

    // 0: not started, 1: waiting on hasNext, 2: waiting on the rate limiter
    @JvmField var resumeState: Byte = 0
    /**
     * Holds the receiver scope set by create until invokeSuspend reads it, and is cleared before
     * each suspension.
     */
    @JvmField var pendingValue: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        return (create(p2 as Continuation?, scope) as ChannelCollector).invokeSuspend(Unit)
    }

    override fun create(continuation: Continuation?, receiver: Any?): Continuation? {
        val collector = ChannelCollector(scope, rateLimiter, continuation)
        collector.pendingValue = receiver
        return collector
    }

    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val scope = this.scope
        val coroutineScope = pendingValue as CoroutineScope?
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val state = resumeState.toInt()
        var current: CollectorEntry? = null
        var channel: MessageChannel? = null
        if (state == 0) {
            ResultChecks.throwOnFailure(outcome)
            channel = ChannelFactory.create(-1, 6, null)
            current = CollectorEntry()
            current.entry = channel
            // Makes the channel field visible before the entry is added to the shared list, so
            // readers of Log2.entries do not see it unset.
            VarHandle.storeStoreFence()

            Log2.entries.add(current)
        } else if (state == 1 || state == 2) {
            current = entry
        } else {
            Checks.fail("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        try {
            val channelIterator: ChannelIterator
            var first: Int
            var needsNext = true
            if (state == 0) {
                Coroutines.startCoroutineDefault(coroutineScope, null, ChannelPump(channel!!, null, 0.toByte()), 3)
                channelIterator = channel.iterator()
                first = 1
            } else {
                ResultChecks.throwOnFailure(outcome)
                channelIterator = iterator!!
                // On state 1 the resumed result is the hasNext answer, so the loop skips calling
                // hasNext once; on state 2 the limiter wait has ended and the element after it is
                // no longer the first.
                if (state == 1) {
                    first = pendingCount
                    needsNext = false
                } else {
                    first = 0
                }
            }
            while (true) {
                if (needsNext) {
                    pendingValue = null
                    entry = current
                    iterator = channelIterator
                    pendingCount = first
                    resumeState = 1
                    val next = channelIterator.hasNext(this)
                    if (next === suspended) {
                        return suspended
                    }
                    outcome = next
                }
                needsNext = true
                if (!(outcome as Boolean)) {
                    break
                }
                channelIterator.next()
                val items = scope.items as ItemList
                val empty = items.isEmpty()
                val limiter = this.rateLimiter
                // Example: the first element acquires whenever the scope is enabled and items is
                // non-empty; a later element with three items and a ready limiter gives idle 0 and
                // first 0, so it is not throttled.
                val idle = if (!empty && limiter.isReady()) 0 else 1
                if (scope.isEnabled() && (first != 0 || idle != 0) && !items.isEmpty()) {
                    val index = ListUtils.lastIndex(items)
                    pendingValue = null
                    entry = current
                    iterator = channelIterator
                    pendingCount = first
                    resumeState = 2
                    if (RateLimiter.acquire(limiter, index, this) === suspended) {
                        return suspended
                    }
                }
                first = 0
            }
        } catch (e: Throwable) {
            // Removing the entry before rethrowing keeps Log2.entries from holding the entries of
            // failed runs.
            Log2.entries.remove(current!!)
            throw e
        }
        Log2.entries.remove(current!!)
        return Unit
    }
}
