/*
 * Runs one suspending call to DrawHandlers.withDrawHandler with the receiver SessionInput and the
 * stored scope, source, transform and handler, and returns Unit once that call completes.
 */
package unnamed

class ReceiveSession(
    @JvmField val scope: CoroutineScope,
    @JvmField val source: SourceFlow,
    @JvmField val transform: SessionTransform,
    @JvmField val handler: Callback2,
    continuation: Continuation?
) : RecyclableItem(continuation), Function2<Any?, Any?, Any?> {

    /**
     * Set before the handler call, so a resume after suspension takes the first branch and only
     * checks the result for failure.
     */
    @JvmField var started: Boolean = false
    @JvmField var input: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // invoke builds a fresh session on every call, so each run starts with started false.
        val session = p1 as SessionInput
        val cont = p2 as Continuation?
        return (create(cont, session) as ReceiveSession).invokeSuspend(Unit)
    }

    override fun create(continuation: Continuation?, receiver: Any?): Continuation? {
        val transformRef = this.transform
        val handlerRef = this.handler
        val session = ReceiveSession(scope, source, transformRef, handlerRef, continuation)
        // The receiver is kept in input and read on the first invokeSuspend.
        session.input = receiver
        return session
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val resumed = started
        if (resumed) {
            if (!resumed) {
                Checks.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            val session = input as SessionInput
            started = true
            if (DrawHandlers.withDrawHandler(session, scope, source, transform, handler, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
