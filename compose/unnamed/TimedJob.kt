/*
 * Runs one of four suspend jobs, chosen by variant, against the object held in owner. Variant 0
 * wakes on a Timer each time the remaining whole-second count drops, until it reaches zero.
 * Variants 1 and 3 animate an Animator (for 3, the Owner's animator) to a Duration built from
 * targetTime. Variant 2 reads the Job's current row and, if it has a name and open flags, runs a
 * Reader effect on the target's context. invoke calls create to get a fresh instance that carries
 * owner, targetTime and variant, then starts it with invokeSuspend(Unit).
 */
package unnamed

// Suspend block shared by several timed jobs; [variant] selects which one runs.
class TimedJob : SuspendBlock, Function2<Any?, Any?, Any?> {
    /**
     * Set just before the suspending call. On resume, variants 1, 2 and 3 see it and only check
     * the result, so their work is not started twice. Variant 0 never reads it and runs its loop
     * again on each resume.
     */
    @JvmField
    var started: Boolean = false

    /**
     * Fixed at construction and passed on by create: 0 for Timer, 1 for Animator, 2 for Job, any
     * other value for Owner.
     */
    @JvmField
    val variant: Byte

    /**
     * Variant 0 reads it as a deadline on the timer's clock. Variants 1 and 3 read it as a packed
     * Duration. Variant 2 gets it from create.
     */
    @JvmField
    var targetTime: Long = 0L

    /**
     * Cast back to the type its variant expects, so a wrong owner/variant pair throws
     * ClassCastException in create or invokeSuspend.
     */
    @JvmField
    val owner: Any?

    constructor(job: Job, completion: Continuation<*>?) : super(2, completion) {
        // targetTime stays 0 here. create fills it in from the Duration argument.
        this.variant = 2
        this.owner = job
    }

    constructor(
        owner: Any?,
        targetTime: Long,
        completion: Continuation<*>?,
        variant: Byte
    ) : super(2, completion) {
        this.variant = variant
        this.owner = owner
        this.targetTime = targetTime
    }

    constructor(
        targetTime: Long,
        tickerState: Timer,
        completion: Continuation<*>?
    ) : super(2, completion) {
        this.variant = 0
        this.targetTime = targetTime
        this.owner = tickerState
    }

    /**
     * Variant 2 expects a Duration as the first argument and every other variant a CoroutineScope,
     * and a mismatch fails at the cast. completion becomes the new instance's continuation.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (variant.toInt()) {
            2 -> (create(completion as Continuation<*>?, value as Duration) as TimedJob)
                .invokeSuspend(Unit)

            else -> (create(completion as Continuation<*>?, value as CoroutineScope) as TimedJob)
                .invokeSuspend(Unit)
        }
    }

    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        val owner = this.owner
        return when (variant.toInt()) {
            0 -> TimedJob(
                targetTime,
                owner as Timer,
                completion
            )

            1 -> TimedJob(
                owner as Animator,
                this.targetTime,
                completion,
                1.toByte()
            )

            2 -> {
                val job = TimedJob(owner as Job, completion)
                // Only this variant takes its target from the argument. The others copy
                // this.targetTime.
                job.targetTime = (value as Duration).packed
                job
            }

            else -> TimedJob(
                owner as Owner,
                this.targetTime,
                completion,
                3.toByte()
            )
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val owner = this.owner
        when (variant.toInt()) {
            0 -> {
                val timer = owner as Timer
                Results.throwOnFailure(result)
                // Sleep until the displayed whole-second count next changes.
                do {
                    val now = System.currentTimeMillis()
                    timer.setCurrentTime(now)
                    // Example: 2500 left gives wholeSeconds (999+2500)/1000 = 3 and surplusMs
                    // 2500-2000 = 500. After that delay, 2000 left gives 2 and 1000. Once 0 is
                    // left it returns Unit, and a negative remainder is clamped to 0 first.
                    var remaining = targetTime - timer.currentTime()
                    if (remaining < 0L) remaining = 0L
                    val wholeSeconds = (999L + remaining) / 1000L
                    if (wholeSeconds <= 0L) {
                        return Unit
                    }
                    started = true
                    val surplusMs = remaining - (wholeSeconds - 1L) * 1000L
                } while (Timing.delay(surplusMs, this) !== CoroutineSingletons.COROUTINE_SUSPENDED)
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }

            1 -> {
                if (started) {
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val animator = owner as Animator
                    val target = Duration.of(this.targetTime)
                    val spec = AnimationSpecs.standard
                    started = true
                    // If the animation suspends, the later resume takes the started branch and
                    // only rethrows a failure.
                    if (Animator.animateTo(animator, target, spec, null, null, this, 12) ===
                        CoroutineSingletons.COROUTINE_SUSPENDED
                    ) {
                        return CoroutineSingletons.COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            2 -> {
                val job = owner as Job
                if (started) {
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val time = this.targetTime
                    val connRow = job.currentRow()
                    // A missing row or target returns Unit without setting started. An empty name
                    // or collapsed flags also returns Unit, but only after started is set.
                    if (connRow != null) {
                        val name = connRow.text as ByteSeq
                        val filterFlags = (connRow.selection as Flags).packed
                        val target = job.target
                        if (target != null) {
                            Duration.of(time)
                            started = true
                            val outcome: Any?
                            if (name.length() == 0 || Flags.collapsed(filterFlags)) {
                                outcome = Unit
                            } else {
                                val effect = Reader(filterFlags, null, target, name)
                                // Runs the LaunchBlock under the target's context with this
                                // instance as continuation.
                                outcome = Coroutines.runWithDispatcher(
                                    target.context,
                                    LaunchBlock(target, effect, null, 3.toByte()),
                                    this
                                )
                            }
                            if (outcome === CoroutineSingletons.COROUTINE_SUSPENDED) {
                                return CoroutineSingletons.COROUTINE_SUSPENDED
                            }
                        }
                    }
                }
                return Unit
            }

            else -> {
                if (started) {
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val conn = (owner as Owner).animator
                    val target = Duration.of(this.targetTime)
                    val spec = AnimationSpecs.standard
                    started = true
                    if (Animator.animateTo(conn, target, spec, null, null, this, 12) ===
                        CoroutineSingletons.COROUTINE_SUSPENDED
                    ) {
                        return CoroutineSingletons.COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
        }
    }
}
