/*
 * Gathers colour-space constants, shared sentinels and small helpers together with a set of
 * composable screens, widgets and coroutine-context utilities. Most composables follow one
 * protocol. They open a restart group and fold per-parameter change checks into a dirty word,
 * whose bit 0 and three-bit slots (0xe, 0x70, 0x380, ...) feed composer.shouldExecute. They then
 * run or skip the body, and attach a restart block holding the arguments to the scope returned by
 * endRestartGroup. Inside a body, values are cached through rememberedValue/updateRememberedValue
 * and tested against ComposerDefaults.empty, so the order of those calls must not change between
 * passes. Layout nodes are emitted by startReusableNode, then createNode or useNode, then setters
 * for measure policy, local map, key hash and modifier, and a closing end(true); the colour
 * functions move between L*, XYZ and packed ARGB using whitePointD65.
 */
package unnamed

import android.graphics.BlendModeColorFilter
import android.graphics.Matrix
import java.io.Closeable
import java.util.HashSet
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.pow

@JvmField
var firstCachedLambda: ComposableLambda? = null

@JvmField
var secondCachedLambda: ComposableLambda? = null

@JvmField
var thirdCachedLambda: ComposableLambda? = null

@JvmField
var fourthCachedLambda: ComposableLambda? = null

@JvmField
var fifthCachedLambda: ComposableLambda? = null

@JvmField
var sixthCachedLambda: ComposableLambda? = null

/**
 * Two shared TaggedCallback instances that differ only in the constructor argument, 0 here and 1
 * on the next declaration.
 */
@JvmField
val defaultTaggedCallback = TaggedCallback(0)

@JvmField
val alternateTaggedCallback = TaggedCallback(1)

/**
 * Stored row by row: three FloatArray rows of three entries each, indexed [row][column].
 */
@JvmField
val xyzToLmsMatrix =
    arrayOf(
        floatArrayOf(0.401288f, 0.650173f, -0.051461f),
        floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
        floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
    )

@JvmField
val lmsToXyzMatrix =
    arrayOf(
        floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
        floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
        floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
    )

/**
 * Reference white as X, Y, Z with Y scaled to 100; lStarToArgb multiplies its relative x, y and z
 * by entries 0, 1 and 2 in turn.
 */
@JvmField
val whitePointD65 = floatArrayOf(95.047f, 100.0f, 108.883f)

/**
 * Each row sums to the matching whitePointD65 entry divided by 100 (0.95047, 1.0, 1.08883), so an
 * input of (1, 1, 1) maps onto that white; the middle row alone sums to exactly 1.0.
 */
@JvmField
val srgbToXyzMatrix =
    arrayOf(
        floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
        floatArrayOf(0.2126f, 0.7152f, 0.0722f),
        floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
    )

/**
 * Built once when the file's static state initialises, with false as the second constructor
 * argument; defaultSpecB below follows the same pattern.
 */
@JvmField
val defaultSpecA = ComposableLambda(
    -1131826196,
    false, ContentLambdas(7)
)

@JvmField
val defaultSpecB = ComposableLambda(
    641200809,
    false, BinaryLambdas(0)
)

@JvmField
val emptyLayoutSpec = LayoutLambdas(5)

/**
 * Zero-length, so one instance can be shared wherever an empty stack trace array is needed without
 * any element ever being written.
 */
@JvmField
val emptyStackTrace = arrayOfNulls<StackTraceElement>(0)

@JvmField
val defaultDensitySpec = DensityLambdas(2)

@JvmField
val defaultScrollState = MeasureBlock()

/**
 * Identity carrying the label NO_VALUE; the Any() sentinels below are each a distinct object,
 * equal only to themselves under === and the default equals.
 */
@JvmField
val noValueSentinel = Identity("NO_VALUE")

@JvmField
val uninitializedSentinel = Any()

@JvmField
val pendingSentinel = Any()

@JvmField
val emptySentinel = Any()

@JvmField
val reusedSentinel = Any()

@JvmField
val invalidSentinel = Any()

/**
 * Appends a DataNodeElement whose source is handler after every element already in modifier;
 * TooltipAnchor uses it to attach one of its gesture handlers.
 */
fun withInputHandler(modifier: Modifier, handler: Callback2): Modifier = modifier.then(DataNodeElement().apply { source = handler })

/**
 * Same chaining as withInputHandler, but the handler goes into a DrawNodeElement instead.
 */
fun withDrawHandler(modifier: Modifier, handler: Callback2): Modifier = modifier.then(
    DrawNodeElement().apply { source = handler }
)

/**
 * Both null and "" become "?"; any other string, including one made only of spaces, is returned
 * unchanged.
 */
fun orQuestionMark(s: String?): String = if (s.isNullOrEmpty()) "?" else s

/**
 * Keeps three remembered values in a fixed order: a TweenState rebuilt when spec changes, an
 * effect block rebuilt when the tween or target changes and handed to launchedEffect2, and a
 * DialState wrapping the current tween. The caller's changed word carries target in bits 0xe and
 * spec in bits 0x70; the composer is queried about a parameter only when those bits leave it
 * undecided.
 */
fun rememberDecayState(target: Color, spec: Spec, composer: Composer, changed: Int): DialState {
    // Trace of the spec test: slot bits 0x00 give (0x00 xor 0x30) = 48 > 32, so
    // composer.changed(spec) decides; 0x20 gives 16, falls through and matches (changed and 0x30)
    // == 32, so true; 0x10 gives 32 and 0x30 gives 0, both false with no query.
    val specChanged = ((changed and 0x70) xor 0x30) > 32 && composer.changed(spec) || (changed and 0x30) == 32
    var tweenValue = composer.rememberedValue()
    val empty = ComposerDefaults.empty
    // A new tween starts at rest on the target: current equals target, progress is an
    // animatedFloat at 1.0, and lastFrameTime is -1.0 until a frame is recorded.
    if (specChanged || tweenValue === empty) {
        tweenValue = TweenState().apply {
            this.spec = spec
            this.targetValue = target
            this.currentValue = target
            this.progress = Helpers.animatedFloat(1.0f)
            this.lastFrameTime = -1.0f
        }
        composer.updateRememberedValue(tweenValue)
    }
    val tween = tweenValue as TweenState
    // The non-short-circuit or runs composer.changed(tween) on every pass whatever the target bits
    // say, so the composer sees the same sequence of checks each time. For target, bits 4 count as
    // changed, 2 and 6 as unchanged, and 0 asks the composer.
    val targetChanged = composer.changed(tween) or
        (((changed and 0xe) xor 6) > 4 && composer.changed(target) || (changed and 6) == 4)
    var effect = composer.rememberedValue()
    if (targetChanged || effect === empty) {
        effect = EffectLambdas(tween, target, null, 4)
        composer.updateRememberedValue(effect)
    }
    // target and tween are passed alongside the effect block, so the launched effect is tied to
    // those two values as well as to the block.
    Helpers.launchedEffect2(target, tween, effect as CoroutineMarker, composer)
    val tweenChanged = composer.changed(tween)
    var stateValue = composer.rememberedValue()
    // DialState depends only on the tween instance; a new target alone keeps the same DialState,
    // because a target change rebuilds the effect, not the tween.
    if (tweenChanged || stateValue === empty) {
        stateValue = DialState().apply { this.animation = tween }
        composer.updateRememberedValue(stateValue)
    }
    return stateValue as DialState
}

/**
 * Appends nothing at all, not even the header, when peers is empty; otherwise one HeaderItem with
 * title and count, then one ItemRow per peer in list order. Peers are not de-duplicated, so two
 * peers with the same address give two rows with the same id.
 */
fun appendListItems(list: ArrayList<Any?>, title: String, count: Int, peers: ArrayList<PeerItem>) {
    if (peers.isNotEmpty()) {
        list.add(HeaderItem().apply { this.title = title; this.count = count })
        peers.forEach {
            val address = it.address
            val name = orQuestionMark(it.name)
            val detail = orQuestionMark(it.detail)
            // A null address still yields an id, "p:null", because a Kotlin string template prints
            // null as the text null.
            val id = "p:$address"
            // Formatting is attempted only on a non-null address; a null result then shows as "?"
            // through orQuestionMark.
            val formatted = if (address != null) DeviceNames.formatAddress(address) else null
            val details = listOf(
                Format(2131296284, orQuestionMark(formatted), null, 4),
                Format(2131296286, orQuestionMark(it.kind), null, 12),
                Format(2131296283, detail, null, 4)
            )
            // The fourth argument joins name, address and detail with newlines: for name null,
            // address "AA" and detail "x" it is "?\nAA\nx", and a null address leaves an empty
            // middle line.
            list.add(ItemRow(id, name, details, name + "\n" + (address ?: "") + "\n" + detail, 0, 1))
        }
    }
}

/**
 * Packs the five arguments into one SelectNodeElement appended after modifier; interactionSource
 * may be null and is stored as given.
 */
fun withSelectableNode(
    modifier: Modifier,
    state: ScrollTarget,
    orientation: Orientation,
    enabled: Boolean,
    reverseDirection: Boolean,
    interactionSource: InteractionSource?
): Modifier = modifier.then(SelectNodeElement().apply {
    this.state = state
    this.orientation = orientation
    this.enabled = enabled
    this.reverseDirection = reverseDirection
    this.interactionSource = interactionSource
})

/**
 * Hands an AwaitBlock carrying source, stamp and the ResultRef result to source.runExclusive under
 * Priority.Default. Only after that call returns is result.element looked up in source and boxed
 * with ResultBox.box, so the lookup sees whatever the block left in result.
 */
suspend fun callAndAwait(source: Computable, stamp: Long): Any? {
    val result = ResultRef()
    source.runExclusive(Priority.Default, AwaitBlock(source, stamp, result, null))
    return ResultBox.box(source.lookup(result.element))
}

/**
 * Ring-buffer write: the index is masked with size - 1, which wraps correctly only when
 * buffer.size is a power of two. With size 8, index 10 lands in slot 2 and index -1 in slot 7;
 * toInt keeps the low 32 bits, which are all the mask reads anyway.
 */
fun setRingSlot(buffer: Array<Any?>, index: Long, value: Any?) {
    buffer[index.toInt() and (buffer.size - 1)] = value
}

/**
 * Loads a 3×3 android.graphics.Matrix from a 16-entry array by taking entries 0, 4, 12 / 1, 5, 13
 * / 3, 7, 15 as its three rows; entries 2, 6, 8 to 11 and 14 are not used. values must hold at
 * least 16 floats. The array serves as scratch space: Matrix.setValues reads entries 0 to 8 in row
 * order, so those nine are overwritten for the call and then put back.
 */
fun setTransposedValues(matrix: Matrix, values: FloatArray) {
    // v2, v6 and v8 are saved only so they can be restored afterwards; v12, v13 and v15 are saved
    // only to be read into the matrix.
    val v0 = values[0]
    val v1 = values[1]
    val v2 = values[2]
    val v3 = values[3]
    val v4 = values[4]
    val v5 = values[5]
    val v6 = values[6]
    val v7 = values[7]
    val v8 = values[8]
    val v12 = values[12]
    val v13 = values[13]
    val v15 = values[15]
    values[0] = v0
    values[1] = v4
    values[2] = v12
    values[3] = v1
    values[4] = v5
    values[5] = v13
    values[6] = v3
    values[7] = v7
    values[8] = v15
    matrix.setValues(values)
    // Restores entries 0 to 8, so the caller's array is unchanged once the matrix holds the picked
    // values; entries 9 to 15 are never written.
    values[0] = v0
    values[1] = v1
    values[2] = v2
    values[3] = v3
    values[4] = v4
    values[5] = v5
    values[6] = v6
    values[7] = v7
    values[8] = v8
}

/**
 * Returns the input itself when it has at most 5000 chars; otherwise a prefix of 5000 chars, or
 * 4999 when the cut would fall inside a surrogate pair. A 6000-char text whose index 4999 is a
 * high surrogate and index 5000 its low surrogate comes back with 4999 chars, dropping the whole
 * pair.
 */
fun truncateTo5000(sequence: CharSequence): CharSequence {
    if (sequence.length <= 5000) {
        return sequence
    }
    // Index 4999 is the last char a 5000 cut would keep and index 5000 the first it would drop;
    // both exist because the length is above 5000 here.
    val last: Char = sequence[5000 - 1]
    val first: Char = sequence[5000]
    // Do not split a surrogate pair at the cut.
    return if (Character.isHighSurrogate(last) && Character.isLowSurrogate(first)) sequence.take(4999) else sequence.take(5000)
}

/**
 * Runs block in the continuation's context combined with context, choosing one of three start
 * paths. An identical context starts a ScopeCoroutine right here. A new continuation interceptor
 * dispatches a DispatchedCoroutine, then races it for the suspend decision. Other changes with the
 * same interceptor start an UndispatchedCoroutine with thread-context elements swapped in around
 * the start. The return value is the block's result or COROUTINE_SUSPENDED.
 */
fun runWithDispatcher(context: CoroutineContext, block: CoroutineMarker, continuation: Continuation2): Any? {
    val oldContext = continuation.currentContext()
    val newContext: CoroutineContext
    // Folding from false with BinaryLambdas(7) yields a Boolean; false means plain plus is enough,
    // while true sends both contexts through CoroutineContexts.foldCopies.
    if (!(context.fold(BinaryLambdas(7), false) as Boolean)) {
        newContext = oldContext.plus(context)
    } else {
        newContext = CoroutineContexts.foldCopies(oldContext, context, false)
    }
    // Checked against the merged context before any coroutine is created, so nothing below starts
    // if this check throws.
    LayoutHelpers.ensureActive(newContext)
    var result: Any?
    if (newContext === oldContext) {
        // Identity comparison: only the very same context object takes this path, and the block
        // starts undispatched on the calling thread.
        val coroutine = ScopeCoroutine(continuation, newContext)
        result = RuntimeHelpers.startUndispatchedOrReturn(coroutine, true, coroutine, block)
    } else {
        // Only a change in the element stored under interceptorKey forces a real dispatch; equal
        // interceptors fall through to the undispatched branch below.
        val interceptorKey = UiKeys.interceptorKey
        if (!LayoutDsl.areEqual(newContext.get(interceptorKey), oldContext.get(interceptorKey))) {
            val coroutine = DispatchedCoroutine(continuation, newContext)
            try {
                // The block is created unintercepted, wrapped by the new interceptor and resumed
                // with Unit, so it starts through that interceptor rather than directly on the
                // calling thread.
                Dispatch.resumeCancellable(
                    CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(coroutine, coroutine, block)),
                    Unit
                )
            } catch (e: Throwable) {
                // A DispatchException is unwrapped to the failure it carries; the coroutine is
                // completed with that failure and the same failure is rethrown to the caller.
                var failure = e
                if (failure is DispatchException) {
                    failure = failure.wrapped
                }
                coroutine.resumeWith(CoreHelpers.createFailure(failure))
                throw failure
            }
            // Decision: 0 undecided, 1 suspended, 2 already resumed.
            do {
                // Reads the decision and tries to move it from 0 to 1 with compareAndSwapInt;
                // winning the swap means the block has not finished, so the caller suspends. A
                // lost swap means the value changed in between, and the loop reads it again.
                val unsafe = UnsafeAccess.UNSAFE
                val offset = DispatchedCoroutine.decisionOffset
                val decision = unsafe.getIntVolatile(coroutine, offset)
                if (decision != 0) {
                    // The block already completed, so its state is returned directly, or its cause
                    // thrown if it completed exceptionally, without suspending.
                    if (decision == 2) {
                        val state = ComposeKit.unboxState(coroutine.state())
                        if (state is CompletedExceptionally) {
                            throw state.cause
                        }
                        return state
                    }
                    // Reached only when the value was already 1, a second attempt to suspend the
                    // same coroutine.
                    Errors.illegalState("Already suspended")
                    return null
                }
            } while (!unsafe.compareAndSwapInt(coroutine, offset, 0, 1))
            // The swap succeeded, so the caller suspends and the result arrives later through
            // continuation.
            result = CoroutineSingletons.COROUTINE_SUSPENDED
        } else {
            // The marker element is added only when absent, so the merged context carries it
            // exactly once.
            val marker = MarkerKeys.undispatched
            val coroutine = UndispatchedCoroutine(
                continuation,
                if (newContext.get(marker) == null) newContext.plus(marker) else newContext
            )
            // A fresh ThreadLocal on the coroutine holds thread-context state to be put back later
            // for this coroutine.
            coroutine.threadStateToRecover = ThreadLocal()
            // When the caller's interceptor is not a Dispatcher, newContext's thread-context
            // values are applied and immediately rolled back, and the old value from that update
            // is saved on the coroutine through saveThreadContext.
            if (continuation.currentContext().get(interceptorKey) !is Dispatcher) {
                val oldValue = ContextOps.updateThreadContext(newContext, null)
                ContextOps.restoreThreadContext(newContext, oldValue)
                coroutine.saveThreadContext(newContext, oldValue)
            }
            val coroutineContext = coroutine.coroutineContext
            // The coroutine context's thread-context elements are installed only while the block
            // starts; finally restores them even if the start throws.
            val oldValue = ContextOps.updateThreadContext(coroutineContext, null)
            try {
                result = RuntimeHelpers.startUndispatchedOrReturn(coroutine, true, coroutine, block)
            } finally {
                ContextOps.restoreThreadContext(coroutineContext, oldValue)
            }
        }
    }
    return result
}

/**
 * Installs context's thread-context elements, then calls block with value and a
 * StackFrameContinuation whose completion is the caller's continuation and whose context is
 * context. A block that suspends yields COROUTINE_SUSPENDED through
 * suspendCoroutineUninterceptedOrReturn; a block that finishes at once returns its result
 * directly.
 */
suspend fun withThreadLocal(context: CoroutineContext, value: Any?, countOrElement: Any?, block: CoroutineMarker?): Any? {
    val oldValue = ContextOps.updateThreadContext(context, countOrElement)
    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val frame = StackFrameContinuation().apply {
                this.completion = uCont
                this.frameContext = context
            }
            if (block == null) {
                CoroutineIntrinsics.wrapWithContinuationImpl(block, value, frame)
            } else {
                // Confirms block is a two-argument function before it is invoked with value and
                // frame.
                ComposeKit.beforeCheckcastToFunctionOfArity(2, block)
                block.invoke(value, frame)
            }
        }
    } finally {
        // Runs as soon as the call returns, including when it returns COROUTINE_SUSPENDED, so the
        // thread-context elements are rolled back at the first suspension, not when the block
        // later completes.
        ContextOps.restoreThreadContext(context, oldValue)
    }
}

/**
 * 0.5689655172413793 cubed is about 0.184193, so the result is about 18.419.
 */
fun getEpsilon(): Float = Math.pow(0.5689655172413793, 3.0).toFloat() * 100.0f

/**
 * Shows one text field per entry in a column with 8 spacing and the theme's large shape, then an
 * add button. Each field's supporting text comes from the TagCheck at the same index in results,
 * or is firstHint for the first entry when it has none. The editing flag is passed to every field,
 * gates the trailing icon and enables the add button.
 */
fun TagFieldsColumn(
    state: EntryListState,
    results: ArrayList<Any?>,
    firstHint: String,
    modifier: Modifier,
    composer: Composer,
    changed: Int
) {
    val editing = state.editing
    val entries = state.entries
    composer.startRestartGroup(935890185)
    // state, results and firstHint contribute 4/2, 32/16 and 256/128 (changed/same); 0xc00 fills
    // both bits of the fourth slot, so modifier's bits never come from a check.
    val dirty = changed or (if (composer.changed(state)) 4 else 2) or (if (composer.changed(results)) 32 else 16) or
        (if (composer.changed(firstHint)) 256 else 128) or 0xc00
    val appliedModifier: Modifier
    // 0x493 keeps bit 0 and the 'same' bit of slots 0 to 3; it equals 1170 only when state,
    // results and firstHint all reported same (2 | 16 | 128) plus 0x400. If state changed, bit 2
    // is missing, the value is 1168 and the body must run.
    if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
        // This wrapper serves both the trailing icon content of every entry and the add button's
        // click handler.
        val actions = LayoutKit.rememberActionWrapper(composer)
        val fieldLabel = Updaters.stringResource(2131296475, composer)
        val spacing = LayoutDsl.spacedBy(8.0f)
        val shape = (composer.consume(ThemeLocals.localTheme) as ThemeValues).shapes.large()
        val root = EmptyModifier.instance
        val clipped = ContextOps.clipTo(root, shape)
        val policy = ColumnPolicies.columnPolicy(spacing, UiKeys.columnAlignment, composer, 0)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, clipped)
        // Node emission order: createNode on first insert, useNode when reusing, then measure
        // policy, local map and key hash, markNodeReady, and the modifier last; the end(true)
        // after the add button closes this node.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        composer.startReplaceGroup(1978783157)
        // Each entry gets a movable group keyed by entry.key, so its remembered state follows that
        // key when entries move within the list.
        entries.forEachIndexed { index, entry ->
            composer.startMovableGroup(1423010263, entry.key)
            // results may be shorter than entries; a missing index gives null and therefore no
            // check message.
            val check = ListLookups.elementOrNull(index, results) as TagCheck?
            var supportMessage: String?
            if (check == null) {
                // Every branch opens and closes its own replace group, even the empty ones, so the
                // group structure stays balanced on every path.
                composer.startReplaceGroup(1163666367)
                composer.end(false)
                supportMessage = null
            } else {
                composer.startReplaceGroup(1163666368)
                // EmptyTag nests a second group chosen by onlyTag: with onlyTag the message is a
                // formatted string taking fieldLabel, otherwise a plain string resource; the two
                // end calls close both groups.
                if (check is EmptyTag) {
                    composer.startReplaceGroup(867925687)
                    if (check.onlyTag) {
                        composer.startReplaceGroup(867926297)
                        supportMessage = Updaters.formattedStringResource(2131296426, arrayOf<Any?>(fieldLabel), composer)
                    } else {
                        composer.startReplaceGroup(867928136)
                        supportMessage = Updaters.stringResource(2131296425, composer)
                    }
                    composer.end(false)
                    composer.end(false)
                } else if (check is TagError) {
                    composer.startReplaceGroup(867930444)
                    composer.end(false)
                    // A TagError supplies its own message text, so no string resource is read for
                    // it.
                    supportMessage = check.message
                } else if (check == DuplicateTag) {
                    composer.startReplaceGroup(867931628)
                    supportMessage = Updaters.stringResource(2131296424, composer)
                    composer.end(false)
                } else {
                    // Any check that is not EmptyTag, TagError, DuplicateTag or ReservedTag closes
                    // its group, reaches noWhenBranchMatched and ends in a thrown exception.
                    if (check != ReservedTag) {
                        composer.startReplaceGroup(867924160)
                        composer.end(false)
                        RuntimeHelpers.noWhenBranchMatched(check)
                        throw NullPointerException()
                    }
                    composer.startReplaceGroup(867933706)
                    supportMessage = Updaters.stringResource(2131296428, composer)
                    composer.end(false)
                }
                composer.end(false)
            }
            // Fallback order: the check's message wins; otherwise only index 0 gets firstHint.
            // Entry 0 with no check shows firstHint; entry 1 with no check shows nothing.
            if (supportMessage == null) {
                if (index == 0) {
                    supportMessage = firstHint
                } else {
                    supportMessage = null
                }
            }
            val fieldState = entry.fieldState
            val isEditing = editing.value as Boolean
            // Passed to the field alongside supportingText; it is true exactly when supportingText
            // is non-null.
            val hasMessage = supportMessage != null
            val supportingText: ComposableLambda?
            if (supportMessage == null) {
                composer.startReplaceGroup(1164035143)
                composer.end(false)
                supportingText = null
            } else {
                composer.startReplaceGroup(1164035144)
                val messageContent = ErrorTextLambdas(0).apply { this.first = supportMessage }
                supportingText = ComposeKit.rememberComposableLambda(-1683300066, messageContent, composer)
                composer.end(false)
            }
            // The trailing icon content captures actions, state and entry, and it exists only
            // while editing with more than one entry; a sole entry gets none.
            val trailingIcon: ComposableLambda?
            if ((editing.value as Boolean) && entries.size > 1) {
                composer.startReplaceGroup(1164122130)
                val removeContent = TripleLambdas(1).apply {
                    this.first = actions
                    this.second = state
                    this.third = entry
                }
                trailingIcon = ComposeKit.rememberComposableLambda(544884260, removeContent, composer)
                composer.end(false)
            } else {
                composer.startReplaceGroup(1164445335)
                composer.end(false)
                trailingIcon = null
            }
            val keyboardOptions = KeyboardOptions(5, 6, 113)
            val keyboardActions = KeyboardActionSet(1)
            val inputOption = UiKeys.inputOption
            val fieldShape = ShapeKit.rounded(12, composer)
            val colors = ComposerSentinel.textFieldColors(composer)
            val fillWidth = SizeModifiers.fillMaxWidth
            val labelContent = IndexLabelLambdas(0).apply { this.first = index }
            // The three trailing integers are the flag words handed to textField for its own
            // parameters.
            FieldKit.textField(
                fieldState, fillWidth, isEditing, false, null, null,
                ComposeKit.rememberComposableLambda(1369716092, labelContent, composer), trailingIcon, supportingText,
                hasMessage, inputOption, null, keyboardOptions, null, keyboardActions, null, fieldShape, colors, null,
                composer, 1572912, 100687872, 26906040
            )
            composer.end(false)
        }
        composer.end(false)
        // (dirty and 0xe) == 4 means state was reported changed, which rebuilds the remembered add
        // handler so it captures the current state.
        val stateChanged = (dirty and 0xe) == 4
        var onAdd = composer.rememberedValue()
        if (stateChanged || onAdd === ComposerDefaults.empty) {
            onAdd = AddEntryLambdas(1).apply { this.first = state }
            composer.updateRememberedValue(onAdd)
        }
        // The remembered handler goes through actions.wrap before reaching the button.
        val onClick = actions.wrap(onAdd as Action)
        val enabled = editing.value as Boolean
        val padding = ButtonStyles.contentPadding
        // The label lambda is created once and kept in GraphicsKit.addButtonLabel, so later passes
        // and calls reuse the same instance.
        var label = GraphicsKit.addButtonLabel
        if (label == null) {
            label = ComposableLambda(-424364479, false, ButtonLabelLambdas(4))
            GraphicsKit.addButtonLabel = label
        }
        ComposeKit.addButton(onClick, null, enabled, null, null, null, padding, label, composer, 805306368)
        // Closes the column node opened by startReusableNode.
        composer.end(true)
        // On the executed path the restart block captures EmptyModifier.instance rather than
        // modifier; on the skip path below it captures modifier.
        appliedModifier = root
    } else {
        composer.skipToGroupEnd()
        appliedModifier = modifier
    }
    // A null scope needs no restart block; otherwise the block stores the four arguments so the
    // function can be run again with them.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = EntryListRestart(1).apply {
            this.first = state
            this.second = results
            this.third = firstHint
            this.fourth = appliedModifier
        }
    }
}

/**
 * Draws a fixed drawable resource tinted with the theme's primary colour, filling the width with
 * weight 2 and symmetric padding of 32 and 24. changed is the only input, so the restart block
 * captures nothing.
 */
fun BrandIcon(changed: Int, composer: Composer) {
    composer.startRestartGroup(-871394326)
    // (changed and 3) != 2 is false when the caller passes 2 in the low pair; OnboardingPanel
    // passes 6, so 6 and 3 = 2 and 6 and 1 = 0, letting this call skip whenever the composer
    // allows.
    if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
        val painter = CoreHelpers.painterResource(2130968576, composer)
        val tint = (composer.consume(ThemeLocals.localTheme) as ThemeValues).colors.primary
        val argb = ComposeKit.toArgb(tint)
        val mode = GraphicsKit.blendModeOf(5)
        // The blend mode value 5 both builds the platform BlendModeColorFilter and is stored on
        // TintFilter next to the colour, so the two forms describe the same tint.
        val filter = BlendModeColorFilter(argb, mode)
        val colorFilter = TintFilter().apply {
            this.nativeFilter = filter
            this.color = tint
            this.blendMode = 5
        }
        ByteConfig.image(
            painter, Helpers.paddingSymmetric(Weights.weight(2.0f).then(SizeModifiers.fillMaxWidth), 32.0f, 24.0f),
            null, ContentScales.fit, 0.0f, colorFilter, composer, 24632, 40
        )
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = IconRestart(0)
    }
}

/**
 * Shows content inside TooltipAnchor and, while state reports visible, a TooltipPopup holding
 * tooltip and placed by positionProvider. A remembered coroutine scope and a remembered
 * anchorVisible flag, starting false, are shared by both children, and a disposable effect is set
 * up with state as its key.
 */
fun TooltipBox(
    positionProvider: PositionProvider,
    tooltip: ComposableLambda,
    state: TooltipState,
    modifier: Modifier,
    content: ComposableLambda,
    composer: Composer,
    changed: Int
) {
    composer.startRestartGroup(-1221877520)
    var dirty: Int
    // Each slot is checked only when the caller left its bits at 0; non-zero bits are taken from
    // changed as they are.
    if ((changed and 6) == 0) {
        dirty = (if (composer.changed(positionProvider)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedInstance(tooltip)) 32 else 16)
    }
    // Bit 0x200 in the caller's word selects changedInstance instead of changed for state.
    if ((changed and 0x180) == 0) {
        dirty = dirty or
            (if (if ((changed and 0x200) == 0) composer.changed(state) else composer.changedInstance(state)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changed(modifier)) 2048 else 1024)
    }
    // These four slots hold constant arguments (null, false, true, false); they are still checked
    // so each slot carries bits for the skip test and for the flag words passed to the children.
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(null)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composer.changedBoolean(false)) 131072 else 65536)
    }
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (composer.changedBoolean(true)) 1048576 else 524288)
    }
    if ((0xc00000 and changed) == 0) {
        dirty = dirty or (if (composer.changedBoolean(false)) 8388608 else 4194304)
    }
    val flags = if ((0x6000000 and changed) == 0) dirty or (if (composer.changedInstance(content)) 67108864 else 33554432) else dirty
    // 0x2492493 keeps bit 0 and the 'same' bit of each of the nine slots; 38347922 is that mask
    // without bit 0, so a skip needs every slot reported same and no forced run.
    if (composer.shouldExecute(flags and 1, (0x2492493 and flags) != 38347922)) {
        var scopeValue = composer.rememberedValue()
        val empty = ComposerDefaults.empty
        // Remembered without keys, so the same scope and the same anchorVisible state live as long
        // as this call stays in composition.
        if (scopeValue === empty) {
            scopeValue = Helpers.rememberCoroutineScope(composer)
            composer.updateRememberedValue(scopeValue)
        }
        val coroutineScope = scopeValue as CoroutineScope
        var visibleValue = composer.rememberedValue()
        if (visibleValue === empty) {
            visibleValue = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(visibleValue)
        }
        val anchorVisible = visibleValue as MutableState
        // An empty replace group that keeps the group structure identical on every pass.
        composer.startReplaceGroup(-1104742522)
        composer.end(false)
        val policy = BoxPolicies.boxPolicy(UiKeys.topStart, false)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, EmptyModifier.instance)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        if (state.isVisible()) {
            composer.startReplaceGroup(-1891243071)
            // The flag word is re-packed for TooltipPopup's slot order: positionProvider's bits
            // 0xe stay put, state moves from 0x380 to 0x70 (shr 3), the null slot from 0xe000 to
            // 0x380 (shr 6), tooltip from 0x70 to 0x380000 (shl 15), and 0x30000 marks
            // anchorVisible fixed.
            TooltipPopup(
                positionProvider, state, coroutineScope, false, anchorVisible, tooltip, composer,
                ((flags shl 15) and 0x380000) or
                    ((flags and 0xe) or 0x30000 or ((flags shr 3) and 0x70) or ((flags shr 6) and 0x380))
            )
            composer.end(false)
        } else {
            composer.startReplaceGroup(-1890863476)
            composer.end(false)
        }
        // Re-packed for TooltipAnchor: the constant true moves from 0x380000 to 0xe, state from
        // 0x380 to 0x70, the constant false from 0x1c00000 to 0x1c00, modifier from 0x1c00 to
        // 0xe000 and content from 0xe000000 to 0x70000; 0x180 marks visibleState fixed.
        TooltipAnchor(
            state, anchorVisible, modifier, content, composer,
            ((flags shr 18) and 0xe) or 0x180 or ((flags shr 3) and 0x70) or ((flags shr 12) and 0x1c00) or
                (0xe000 and (flags shl 3)) or ((flags shr 9) and 0x70000)
        )
        composer.end(true)
        // Rebuilt when state's bits equal 256 within 0x380 (changed) or, with the 0x200 bit set,
        // when changedInstance(state) reports a new instance.
        val stateChanged = (flags and 0x380) == 256 || (flags and 0x200) != 0 && composer.changedInstance(state)
        var disposer = composer.rememberedValue()
        if (stateChanged || disposer === empty) {
            disposer = StateCallbacks(11).apply { this.first = state }
            composer.updateRememberedValue(disposer)
        }
        // state is passed as the effect's key together with the callback that captures it.
        Helpers.disposableEffect(state, disposer as Callback2, composer)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // Field names do not follow parameter order: third holds positionProvider, first holds
        // tooltip, second holds the original changed word, and fourth to sixth hold state,
        // modifier and content.
        scope.block = TooltipBoxRestart(1).apply {
            this.third = positionProvider
            this.first = tooltip
            this.fourth = state
            this.fifth = modifier
            this.sixth = content
            this.second = changed
        }
    }
}

/**
 * Full-screen padded column arranged with spaceBetween: a weighted spacer, a headline, body text,
 * BrandIcon, then three buttons wired to onPrimary, onSecondary and onText. Each button label
 * lambda is created once and cached in a Helpers field.
 */
fun OnboardingPanel(onPrimary: ClickAction, onSecondary: ClickAction, onText: ClickAction, composer: Composer, changed: Int) {
    composer.startRestartGroup(-1778268989)
    val dirty = changed or (if (composer.changedInstance(onPrimary)) 4 else 2) or
        (if (composer.changedInstance(onSecondary)) 32 else 16) or (if (composer.changedInstance(onText)) 256 else 128)
    // 0x93 keeps bit 0 and the 'same' bits of the three slots; it equals 146 only when all three
    // callbacks reported the same instance.
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val padded = Helpers.paddingSymmetric(SizeModifiers.fillMaxSize, 24.0f, 32.0f)
        val policy = ColumnPolicies.columnPolicy(LayoutDsl.spaceBetween, UiKeys.columnAlignment, composer, 0)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, padded)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        // With BrandIcon's weight of 2 in the same column, leftover height is split one part to
        // this spacer and two parts to the icon.
        Spacers.spacer(composer, Weights.weight(1.0f))
        val title = Updaters.stringResource(2131296488, composer)
        val theme = ThemeLocals.localTheme
        val titleStyle = (composer.consume(theme) as ThemeValues).typography.headlineMedium
        TextKit.text(
            title, null, (composer.consume(theme) as ThemeValues).colors.onSurface, 0L, null, 0L, null, 0L, 0, false, 0, 0,
            titleStyle, composer, 0, 0, 131066
        )
        val body = Updaters.stringResource(2131296487, composer)
        val bodyStyle = (composer.consume(theme) as ThemeValues).typography.bodyLarge
        val bodyColor = (composer.consume(theme) as ThemeValues).colors.onSurfaceVariant
        val root = EmptyModifier.instance
        TextKit.text(
            body, Helpers.paddingSides(root, 0.0f, 12.0f, 0.0f, 0.0f, 13), bodyColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
            bodyStyle, composer, 48, 0, 131064
        )
        // Passing 6 sets the icon's low pair to 2 with bit 0 clear; see BrandIcon's skip test.
        BrandIcon(6, composer)
        val primaryColors = ButtonStyles.filledColors(composer)
        val fillWidth = SizeModifiers.fillMaxWidth
        val primaryModifier = SizeModifiers.height(fillWidth, 56.0f)
        var primaryLabel = Helpers.primaryButtonLabel
        if (primaryLabel == null) {
            primaryLabel = ComposableLambda(-931293027, false, ButtonLabelLambdas(17))
            Helpers.primaryButtonLabel = primaryLabel
        }
        // (dirty and 0xe) hands onPrimary's bits to the button's first slot; the two buttons below
        // take onSecondary's bits via shr 3 and onText's via shr 6, each moved into 0xe.
        ComposeKit.button(
            onPrimary, primaryColors, primaryModifier, false, null, null, null, null, primaryLabel, composer,
            (dirty and 0xe) or 0x30000180, 504
        )
        val secondaryColors = ButtonStyles.filledColors(composer)
        val secondaryModifier = SizeModifiers.height(
            Helpers.paddingSides(root, 0.0f, 12.0f, 0.0f, 0.0f, 13).then(fillWidth), 56.0f
        )
        var secondaryLabel = Helpers.outlinedButtonLabel
        if (secondaryLabel == null) {
            secondaryLabel = ComposableLambda(-175851013, false, ButtonLabelLambdas(18))
            Helpers.outlinedButtonLabel = secondaryLabel
        }
        ComposeKit.outlinedButton(
            onSecondary, secondaryColors, secondaryModifier, false, null, null, null, secondaryLabel, composer,
            ((dirty shr 3) and 0xe) or 0x30000180, 504
        )
        val textModifier = Helpers.paddingSides(root, 0.0f, 4.0f, 0.0f, 0.0f, 13).then(fillWidth)
        var textLabel = Helpers.textButtonLabel
        if (textLabel == null) {
            textLabel = ComposableLambda(-1168781392, false, ButtonLabelLambdas(20))
            Helpers.textButtonLabel = textLabel
        }
        ComposeKit.textButton(
            onText, textModifier, false, null, null, null, textLabel, composer,
            ((dirty shr 6) and 0xe) or 0x30000030, 508
        )
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = TripleLambdas(17).apply {
            this.first = onPrimary
            this.second = onSecondary
            this.third = onText
        }
    }
}

/**
 * Wraps content in a box whose modifier adds pointer input and drag gestures built from state; the
 * pointer modifier and drag lambdas are created anew on every executed pass, not remembered.
 */
fun DraggableContainer(state: DragContainerState, content: ComposableLambda, composer: Composer, changed: Int) {
    composer.startRestartGroup(-614342087)
    val dirty = changed or (if (composer.changedInstance(state)) 4 else 2)
    // Only state is checked; content's bits (0x10 within 0x70) come straight from the caller's
    // word, so 0x13 equals 18 only when state is the same instance and the caller marked content
    // same.
    if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
        composer.startReplaceGroup(-1009319487)
        val pointer = Dispatch.pointerInputModifier(PointerHandler(state, null))
        val dragState = state.dragState
        val onDrag = DragLambdas(state, null, 0)
        val callbacks = DragCallbacks(3).apply { this.first = state }
        LayoutKit.contentBox(Helpers.dragGestures(pointer, dragState, onDrag, callbacks), content, composer, 48)
        composer.end(false)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ContainerRestart(0).apply {
            this.first = state
            this.second = content
        }
    }
}

/**
 * With enabled, a PointerBlock for state is remembered and installed as pointer input; with
 * enabled false the box gets EmptyModifier and no pointer handling. content is placed in the box
 * either way.
 */
fun PointerGateBox(state: GateState, enabled: Boolean, content: ComposableLambda, composer: Composer, changed: Int) {
    composer.startRestartGroup(-1442752422)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changedInstance(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedBoolean(enabled)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changedInstance(content)) 256 else 128)
    }
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        composer.startReplaceGroup(-1299459355)
        val modifier: Modifier
        if (enabled) {
            composer.startReplaceGroup(-1299415211)
            val stateChanged = composer.changedInstance(state)
            var block = composer.rememberedValue()
            // Rebuilt whenever state is a different instance; otherwise the remembered block is
            // reused.
            if (stateChanged || block === ComposerDefaults.empty) {
                block = PointerBlock(state, null)
                composer.updateRememberedValue(block)
            }
            modifier = Dispatch.pointerInputModifier(block as CoroutineMarker)
            composer.end(false)
        } else {
            composer.startReplaceGroup(-1298836224)
            composer.end(false)
            modifier = EmptyModifier.instance
        }
        // (dirty shr 3) and 0x70 moves content's bits from slot 2 (0x380) into slot 1 of
        // contentBox.
        LayoutKit.contentBox(modifier, content, composer, (dirty shr 3) and 0x70)
        composer.end(false)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = GateRestart(0).apply {
            this.first = state
            this.second = enabled
            this.third = content
            this.fourth = changed
        }
    }
}

/**
 * Renders item as a full-width list row with side padding 24, shaped by its index and group size.
 * The row is clickable only when item.copyText exists, through a remembered handler capturing
 * onCopy and that text; supporting content appears only when item.details is non-empty.
 */
fun DetailItem(item: ItemRow, onCopy: Callback2, modifier: ScopedModifier, composer: Composer, changed: Int) {
    composer.startRestartGroup(1736943544)
    val dirty = changed or (if (composer.changed(item)) 4 else 2) or (if (composer.changedInstance(onCopy)) 32 else 16) or
        (if (composer.changed(modifier)) 256 else 128)
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val actions = LayoutKit.rememberActionWrapper(composer)
        val copyLabel = Updaters.stringResource(2131296275, composer)
        val shape = LayoutKit.itemShape(item.index, item.groupSize, composer)
        val copyText = item.copyText
        var itemModifier = Helpers.paddingSides(modifier.then(SizeModifiers.fillMaxWidth), 24.0f, 0.0f, 24.0f, 2.0f, 2)
        if (copyText == null) {
            composer.startReplaceGroup(-1539509188)
            composer.end(false)
        } else {
            composer.startReplaceGroup(-1539507193)
            val clipped = ContextOps.clip(itemModifier, shape.shape)
            // (dirty and 0x70) == 32 marks onCopy changed; the non-short-circuit or still runs
            // changed(copyText) on every pass.
            val copyChanged = ((dirty and 0x70) == 32) or composer.changed(copyText)
            var onClick = composer.rememberedValue()
            if (copyChanged || onClick === ComposerDefaults.empty) {
                onClick = CopyAction(4).apply {
                    this.first = onCopy
                    this.second = copyText
                }
                composer.updateRememberedValue(onClick)
            }
            // The clip to shape.shape is applied before clickable is added, and copyLabel is
            // passed along with the wrapped handler.
            itemModifier = Helpers.clickable(clipped, false, copyLabel, null, actions.wrap(onClick as Action), 13)
            composer.end(false)
        }
        val supporting: ComposableLambda?
        if (item.details.isEmpty()) {
            composer.startReplaceGroup(-479951131)
            composer.end(false)
            supporting = null
        } else {
            composer.startReplaceGroup(-479926578)
            val detailsContent = ItemContentLambdas(0).apply { this.first = item }
            supporting = ComposeKit.rememberComposableLambda(-1061584090, detailsContent, composer)
            composer.end(false)
        }
        val headline = ItemContentLambdas(1).apply { this.first = item }
        ListItems.listItem(
            shape, itemModifier, false, null, supporting, null, null, null, null,
            ComposeKit.rememberComposableLambda(2024976952, headline, composer), composer, 0, 48, 1980
        )
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = TripleLambdas(14).apply {
            this.first = item
            this.second = onCopy
            this.third = modifier
        }
    }
}

/**
 * One row with a label resource and a value, both aligned on the first baseline; the value uses a
 * monospace family when line.monospace is true and a colour picked by line.tone.
 */
fun DetailLine(line: Format, composer: Composer, changed: Int) {
    composer.startRestartGroup(-1617901980)
    val dirty = changed or (if (composer.changed(line)) 4 else 2)
    if (composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
        val policy = RowPolicies.rowPolicy(LayoutDsl.rowArrangement, UiKeys.rowAlignment, composer, 0)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val root = EmptyModifier.instance
        val materialized = ComposeState.materializeModifier(composer, root)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        val label = Updaters.stringResource(line.labelRes, composer)
        val theme = ThemeLocals.localTheme
        val labelStyle = (composer.consume(theme) as ThemeValues).typography.labelLarge
        val labelColor = (composer.consume(theme) as ThemeValues).colors.onSurfaceVariant
        val labelModifier = Helpers.paddingSides(SizeModifiers.minWidth(root, 0.0f, 2), 0.0f, 0.0f, 8.0f, 0.0f, 11)
        // Both texts carry an AlignByElement with the same first baseline, so label and value line
        // up on it despite different styles.
        val baseline = Baselines.first
        val alignLabel = AlignByElement().apply { this.alignment = baseline }
        TextKit.text(
            label, labelModifier.then(alignLabel), labelColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, labelStyle,
            composer, 0, 0, 131064
        )
        val value = line.value
        val valueStyle = (composer.consume(theme) as ThemeValues).typography.bodyMedium
        val fontFamily = if (line.monospace) FontFamilies.monospace else null
        val tone = line.tone
        // Ordinal 0 uses the error colour, 1 tertiary, 2 onSurface and 3 onSurfaceVariant; any
        // other ordinal closes its group and ends in a thrown exception.
        val ordinal = tone.ordinal
        val valueColor: Long
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        composer.startReplaceGroup(727368413)
                        composer.end(false)
                        RuntimeHelpers.noWhenBranchMatched(tone)
                        throw NullPointerException()
                    }
                    composer.startReplaceGroup(727373898)
                    valueColor = (composer.consume(theme) as ThemeValues).colors.onSurfaceVariant
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(727376099)
                    valueColor = (composer.consume(theme) as ThemeValues).colors.onSurface
                    composer.end(false)
                }
            } else {
                composer.startReplaceGroup(727372002)
                valueColor = (composer.consume(theme) as ThemeValues).colors.tertiary
                composer.end(false)
            }
        } else {
            composer.startReplaceGroup(727370175)
            valueColor = (composer.consume(theme) as ThemeValues).colors.error
            composer.end(false)
        }
        // The value fills the remaining row width through RowWeights.fill.
        val valueModifier = RowWeights.fill()
        val alignValue = AlignByElement().apply { this.alignment = baseline }
        TextKit.text(
            value, valueModifier.then(alignValue), valueColor, 0L, fontFamily, 0L, null, 0L, 0, false, 0, 0, valueStyle,
            composer, 0, 0, 130936
        )
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = DetailRestart(7).apply { this.first = line }
    }
}

/**
 * Title-small text in the theme's primary colour, full width with padding 24, 16, 24, 8, and a
 * semantics block built once from SemanticsFlags(13) and never rebuilt. (dirty and 0xe) passes
 * text's bits to the text call's first slot.
 */
fun SectionTitle(text: String, modifier: ScopedModifier, composer: Composer, changed: Int) {
    composer.startRestartGroup(-1704154177)
    val dirty = changed or (if (composer.changed(text)) 4 else 2) or (if (composer.changed(modifier)) 32 else 16)
    if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
        val theme = ThemeLocals.localTheme
        val style = (composer.consume(theme) as ThemeValues).typography.titleSmall
        val color = (composer.consume(theme) as ThemeValues).colors.primary
        val padded = Helpers.padding(modifier.then(SizeModifiers.fillMaxWidth), 24.0f, 16.0f, 24.0f, 8.0f)
        var semanticsBlock = composer.rememberedValue()
        if (semanticsBlock === ComposerDefaults.empty) {
            semanticsBlock = SemanticsFlags(13)
            composer.updateRememberedValue(semanticsBlock)
        }
        TextKit.text(
            text, SemanticsKit.semantics(padded, false, semanticsBlock as Callback2), color, 0L, null, 0L, null, 0L, 0,
            false, 0, 0, style, composer, dirty and 0xe, 0, 131064
        )
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = PairLambdas(24).apply {
            this.first = text
            this.second = modifier
        }
    }
}

/**
 * Resolves defaults for colours, shape, modifier and enabled, then delegates to IconToggleContent.
 * Default colours are cached on the theme's colour scheme at first use and replaced by a fresh
 * pair whenever the current content colour differs from the cached one.
 */
fun IconToggle(
    changed: Int,
    content: ComposableLambda,
    onClick: Action,
    composer: Composer,
    colors: ToggleColors,
    modifier: Modifier,
    shape: RoundedShape,
    enabled: Boolean
) {
    composer.startRestartGroup(1413012038)
    // 0x165b0 fills fixed bits for slots 1 to 5, so apart from the caller's bits only onClick is
    // actually checked.
    val dirty = changed or (if (composer.changedInstance(onClick)) 4 else 2) or 0x165b0
    var appliedColors: ToggleColors
    val appliedModifier: Modifier
    val appliedShape: RoundedShape
    var isEnabled = enabled
    if (composer.shouldExecute(dirty and 1, (0x92493 and dirty) != 599186)) {
        composer.startDefaults()
        val flags: Int
        // Bit 0 of changed with valid defaults means the caller already resolved them, so the
        // passed colours, modifier and shape are kept.
        if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
            flags = dirty and 0x71c00.inv()
            appliedColors = colors
            appliedModifier = modifier
            appliedShape = shape
        } else {
            val contentColor = (composer.consume(ContentLocals.contentColor) as PackedColor).value
            val scheme = (composer.consume(ThemeLocals.localTheme) as ThemeValues).colors
            // The cached pair comes from the content colour at first use: the full colour for
            // enabled and the same colour at 0.38 alpha for disabled.
            var defaults = scheme.iconToggleColors
            if (defaults == null) {
                defaults = ToggleColors(contentColor, PackedColor.withAlpha(0.38f, contentColor))
                scheme.iconToggleColors = defaults
            }
            appliedColors = defaults
            val cachedColor = defaults.contentColor
            // Example: cached for colour A, now provided B, gives (B, B at 0.38 alpha); if either
            // half comes out as 16L the cached value is kept for that half. The fresh pair is not
            // written back to the scheme.
            if (!ColorCompare.same(cachedColor, contentColor)) {
                val disabledColor = PackedColor.withAlpha(0.38f, contentColor)
                // 16L is the unspecified color.
                val enabledColor = if (contentColor == 16L) cachedColor else contentColor
                val disabled = if (disabledColor == 16L) defaults.disabledContentColor else disabledColor
                appliedColors = ToggleColors(enabledColor, disabled)
            }
            // On the default path shape becomes rounded(6), modifier EmptyModifier and enabled
            // true, replacing whatever was passed.
            appliedShape = ShapeKit.rounded(6, composer)
            // Clears the bits in 0x71c00, that is slot 3 (0x1c00) and slot 5 (0x70000).
            flags = dirty and 0x71c00.inv()
            isEnabled = true
            appliedModifier = EmptyModifier.instance
        }
        composer.endDefaults()
        // (flags shl 3) and 0x70 moves onClick's bits from slot 0 to slot 1, where
        // IconToggleContent keeps onClick; 0x1b0186 supplies fixed bits for the other slots.
        IconToggleContent(
            ((flags shl 3) and 0x70) or 0x1b0186, content, onClick, composer, appliedColors, appliedModifier,
            appliedShape, isEnabled
        )
    } else {
        composer.skipToGroupEnd()
        appliedColors = colors
        appliedModifier = modifier
        appliedShape = shape
    }
    // The restart block stores the resolved values, so a restart replays with the colours,
    // modifier, shape and enabled chosen on this pass.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ToggleRestart(2).apply {
            this.third = onClick
            this.second = appliedModifier
            this.first = isEnabled
            this.fourth = appliedColors
            this.fifth = appliedShape
            this.sixth = content
        }
    }
}

/**
 * Draws a 40×40 clickable box, preceded by a minimum touch target modifier, clipped and
 * backgrounded with shape, centering content and providing it a content colour picked by enabled.
 * The interaction source is remembered once and given to the clickable alongside an indication
 * built from shape.
 */
fun IconToggleContent(
    changed: Int,
    content: ComposableLambda,
    onClick: Action,
    composer: Composer,
    colors: ToggleColors,
    modifier: Modifier,
    shape: RoundedShape,
    enabled: Boolean
) {
    composer.startRestartGroup(-1134296466)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changed(modifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedInstance(onClick)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changedBoolean(enabled)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changed(shape)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changed(colors)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        // The null checked here keeps a slot between colors and content, so content's bits sit in
        // slot 6 at 0x380000.
        dirty = dirty or (if (composer.changed(null)) 131072 else 65536)
    }
    val flags = if ((0x180000 and changed) == 0) dirty or (if (composer.changedInstance(content)) 1048576 else 524288) else dirty
    if (composer.shouldExecute(flags and 1, (0x92493 and flags) != 599186)) {
        composer.startReplaceGroup(976976045)
        var sourceValue = composer.rememberedValue()
        if (sourceValue === ComposerDefaults.empty) {
            sourceValue = LayoutKit.newInteractionSource()
            composer.updateRememberedValue(sourceValue)
        }
        val interactionSource = sourceValue as InteractionSource
        composer.end(false)
        val sized = modifier.then(TouchTargets.minimumTouchTarget)
        val size = LayoutHelpers.dpSize(40.0f, 40.0f)
        val clipped = ContextOps.clip(SizeModifiers.size(sized, DpSizes.width(size), DpSizes.height(size)), shape)
        val clickable = Helpers.clickableWithIndication(
            ComposeKit.background(clipped, 0L, shape), interactionSource, Indications.create(shape, 247), enabled,
            Role.of(0), onClick, 8
        )
        val semanticsBlock = SemanticsLambdas(5)
        val semantics = SemanticsElement().apply { this.properties = semanticsBlock }
        val withSemantics = clickable.then(semantics)
        val policy = BoxPolicies.boxPolicy(UiKeys.center, false)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, withSemantics)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        // Disabled uses disabledContentColor, which the defaults build at 0.38 alpha of the
        // content colour.
        val color = if (enabled) colors.contentColor else colors.disabledContentColor
        // (flags shr 15) and 0x70 moves content's bits from slot 6 into slot 1 of provideLocal.
        CoreHelpers.provideLocal(
            ContentLocals.contentColor.provides(PackedColor.box(color)), content, composer,
            ((flags shr 15) and 0x70) or 8
        )
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = GroupRestart(2).apply {
            this.third = modifier
            this.fourth = onClick
            this.first = enabled
            this.fifth = shape
            this.sixth = colors
            this.seventh = content
            this.second = changed
        }
    }
}

/**
 * Padded column with an icon in a cookie-shaped polygon, a title, body text and a continue button,
 * each linked by index to one EntranceAnimation. Four remembered animated floats, one per index 0
 * to 3, start at 0 when animateEntrance is true and at 1 otherwise. An effect block built from
 * them, onEntranceDone and the icon shape is launched with Unit as key.
 */
fun IntroScreen(animateEntrance: Boolean, onEntranceDone: Action, onContinue: Action, composer: Composer, changed: Int) {
    composer.startRestartGroup(504921676)
    val dirty = changed or (if (composer.changedBoolean(animateEntrance)) 4 else 2) or
        (if (composer.changedInstance(onEntranceDone)) 32 else 16) or (if (composer.changedInstance(onContinue)) 256 else 128)
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val shifted = dirty shl 3
        // Re-packs animateEntrance's bits from slot 0 to slot 1 (0x70) and onEntranceDone's from
        // slot 1 to slot 2 (0x380), with 6 fixing slot 0, for the change tests below.
        val effectFlags = (shifted and 0x380) or ((shifted and 0x70) or 6)
        var statesValue = composer.rememberedValue()
        val empty = ComposerDefaults.empty
        // Remembered without keys, so animateEntrance sets the starting values only when the list
        // is first created; later changes of animateEntrance do not reset it.
        if (statesValue === empty) {
            val created = ArrayList<Any?>(4)
            statesValue = created
            for (index in 0 until 4) {
                created.add(Helpers.animatedFloat(if (animateEntrance) 0.0f else 1.0f))
            }
            composer.updateRememberedValue(statesValue)
        }
        val states = statesValue as List<*>
        // 32 converted to pixels with the current density; a density change rebuilds the
        // EntranceAnimation through changedFloat.
        val offsetPx = (composer.consume(LayoutLocals.density) as Density).toPx(32.0f)
        val theme = ThemeLocals.localTheme
        val iconShape = (composer.consume(theme) as ThemeValues).shapes.medium()
        // The non-short-circuit or keeps all three checks running each pass; any change here, or a
        // changed onEntranceDone, recreates the effect block.
        val inputsChanged = (((effectFlags and 0x70) xor 0x30) > 32 && composer.changedBoolean(animateEntrance) ||
            (effectFlags and 0x30) == 32) or composer.changedInstance(states) or composer.changedInstance(iconShape)
        val effectChanged = (((effectFlags and 0x380) xor 0x180) > 256 && composer.changed(onEntranceDone) ||
            (effectFlags and 0x180) == 256) or inputsChanged
        var effect = composer.rememberedValue()
        if (effectChanged || effect === empty) {
            val created = EntranceEffect(animateEntrance, states, onEntranceDone, iconShape, null)
            composer.updateRememberedValue(created)
            effect = created
        }
        Helpers.launchedEffect(effect as CoroutineMarker, composer, Unit)
        val entranceChanged = composer.changed(states) or composer.changedFloat(offsetPx)
        var entranceValue = composer.rememberedValue()
        if (entranceChanged || entranceValue === empty) {
            entranceValue = EntranceAnimation().apply {
                this.states = states
                this.offsetPx = offsetPx
            }
            composer.updateRememberedValue(entranceValue)
        }
        val entrance = entranceValue as EntranceAnimation
        val fillSize = SizeModifiers.fillMaxSize
        val padded = Helpers.paddingSymmetric(fillSize, 24.0f, 32.0f)
        val policy = ColumnPolicies.columnPolicy(LayoutDsl.spaceBetween, UiKeys.columnAlignment, composer, 0)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, padded)
        composer.startReusableNode()
        val inserting = composer.inserting
        val nodeConstructor = NodeFactory.nodeConstructor
        if (inserting) {
            composer.createNode(nodeConstructor)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = UiKeys.setMeasurePolicy
        Updaters.set(setMeasurePolicy, composer, policy)
        val setLocalMap = UiKeys.setLocalMap
        Updaters.set(setLocalMap, composer, localMap)
        val setKeyHash = UiKeys.setKeyHash
        Updaters.set(setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        val setModifier = UiKeys.setModifier
        Updaters.set(setModifier, composer, materialized)
        // The cookie polygon becomes a path only when the remembered shape is created or the
        // polygon changes; changedInt(0) is checked on every pass alongside.
        val polygon = ShapePresets.cookie()
        val polygonChanged = composer.changed(polygon) or composer.changedInt(0)
        var shapeValue = composer.rememberedValue()
        if (polygonChanged || shapeValue === empty) {
            val polygonShape = PolygonShape()
            shapeValue = polygonShape
            val path = Paths.create()
            FieldKit.addPolygonPath(path, polygon.cubics, polygon.centerX, polygon.centerY)
            polygonShape.path = path
            // Unspecified size.
            polygonShape.packedSize = 9205357640488583168L
            composer.updateRememberedValue(shapeValue)
        }
        val iconClip = shapeValue as PolygonShape
        val root = EmptyModifier.instance
        val iconSize = SizeModifiers.squareSize(Helpers.paddingSides(root, 0.0f, 24.0f, 0.0f, 0.0f, 13), 120.0f)
        val centered = UiKeys.centered
        val wrap = WrapElement().apply { this.alignment = centered }
        val aligned = iconSize.then(wrap)
        // Index 0 and scale 0.8 go to the icon; title, body and button use indices 1, 2 and 3 with
        // scale 1.0, lining up with the four entries created in states.
        val iconStagger = StaggerElement().apply {
            this.animation = entrance
            this.index = 0
            this.scale = 0.8f
        }
        val iconBox = ComposeKit.background(
            aligned.then(GraphicsKit.layerModifier(root, iconStagger)),
            (composer.consume(theme) as ThemeValues).colors.primaryContainer, iconClip
        )
        val boxPolicy = BoxPolicies.boxPolicy(UiKeys.topStart, false)
        val boxKeyHash = composer.compoundKeyHash.hashCode()
        val boxLocalMap = composer.currentCompositionLocalMap()
        val boxMaterialized = ComposeState.materializeModifier(composer, iconBox)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(setMeasurePolicy, composer, boxPolicy)
        Updaters.set(setLocalMap, composer, boxLocalMap)
        NodeUpdates.setKeyHash(boxKeyHash, composer, setKeyHash, composer)
        Updaters.set(setModifier, composer, boxMaterialized)
        val painter = CoreHelpers.painterResource(2130968589, composer)
        val iconColor = (composer.consume(theme) as ThemeValues).colors.onPrimaryContainer
        val argb = ComposeKit.toArgb(iconColor)
        val mode = GraphicsKit.blendModeOf(5)
        val filter = BlendModeColorFilter(argb, mode)
        val colorFilter = TintFilter().apply {
            this.nativeFilter = filter
            this.color = iconColor
            this.blendMode = 5
        }
        ByteConfig.image(painter, fillSize, null, null, 0.0f, colorFilter, composer, 440, 56)
        // Closes the inner icon box, so the title and later children go into the outer column.
        composer.end(true)
        val title = Updaters.stringResource(2131296490, composer)
        val titleStyle = (composer.consume(theme) as ThemeValues).typography.displayTitle
        val titleColor = (composer.consume(theme) as ThemeValues).colors.onSurface
        val titleTop = Helpers.paddingSides(root, 0.0f, 40.0f, 0.0f, 0.0f, 13)
        val fillWidth = SizeModifiers.fillMaxWidth
        val titleBase = titleTop.then(fillWidth)
        val titleStagger = StaggerElement().apply {
            this.animation = entrance
            this.index = 1
            this.scale = 1.0f
        }
        TextKit.text(
            title, titleBase.then(GraphicsKit.layerModifier(root, titleStagger)), titleColor, 0L, null, 0L, null, 0L, 0,
            false, 0, 0, titleStyle, composer, 0, 0, 131064
        )
        val body = Updaters.stringResource(2131296486, composer)
        val bodyStyle = (composer.consume(theme) as ThemeValues).typography.bodyLarge
        val bodyColor = (composer.consume(theme) as ThemeValues).colors.onSurfaceVariant
        val bodyBase = Helpers.paddingSides(root, 0.0f, 16.0f, 0.0f, 0.0f, 13).then(fillWidth)
        val bodyStagger = StaggerElement().apply {
            this.animation = entrance
            this.index = 2
            this.scale = 1.0f
        }
        TextKit.text(
            body, bodyBase.then(GraphicsKit.layerModifier(root, bodyStagger)), bodyColor, 0L, null, 0L, null, 0L, 0,
            false, 0, 0, bodyStyle, composer, 0, 0, 131064
        )
        // The weight-1 spacer takes the column's leftover height, placing the button after it at
        // the bottom.
        Spacers.spacer(composer, Weights.weight(1.0f))
        val buttonColors = ButtonStyles.filledColors(composer)
        val buttonBase = SizeModifiers.height(fillWidth, 56.0f)
        val buttonStagger = StaggerElement().apply {
            this.animation = entrance
            this.index = 3
            this.scale = 1.0f
        }
        val buttonModifier = buttonBase.then(GraphicsKit.layerModifier(root, buttonStagger))
        var label = Helpers.introButtonLabel
        if (label == null) {
            label = ComposableLambda(-575747918, false, ButtonLabelLambdas(19))
            Helpers.introButtonLabel = label
        }
        // (dirty shr 6) and 0xe hands onContinue's bits to the button's first slot.
        ComposeKit.button(
            onContinue, buttonColors, buttonModifier, false, null, null, null, null, label, composer,
            ((dirty shr 6) and 0xe) or 0x30000000, 504
        )
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = IntroRestart(1).apply {
            this.first = animateEntrance
            this.second = onEntranceDone
            this.third = onContinue
        }
    }
}

/**
 * Resolves defaults, then draws LoadingIndicatorImpl with a container colour built from four zero
 * components and shape rounded(6). When defaults apply, colour comes from ColorTokens.resolve(25),
 * polygons from IndicatorDefaults.polygons and modifier becomes EmptyModifier, replacing the
 * passed values.
 */
fun LoadingIndicator(modifier: Modifier, color: Long, polygons: List<*>, composer: Composer, changed: Int) {
    var appliedModifier = modifier
    var indicatorColor = color
    var appliedPolygons = polygons
    composer.startRestartGroup(387862047)
    // 0x96 fixes slot 0 as 0x6 and gives slots 1 and 2 their 'same' bits, so dirty and 0x93 is
    // always 0x92 plus bit 0; the body may skip whenever bit 0 of changed is clear.
    val dirty = changed or 0x96
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        composer.startDefaults()
        if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
        } else {
            indicatorColor = ColorTokens.resolve(25, composer)
            appliedPolygons = IndicatorDefaults.polygons
            appliedModifier = EmptyModifier.instance
        }
        composer.endDefaults()
        val containerColor = ComposeKit.colorOf(0.0f, 0.0f, 0.0f, 0.0f, ColorSpaces.defaultSpace)
        LoadingIndicatorImpl(
            appliedModifier, containerColor, indicatorColor, ShapeKit.rounded(6, composer), appliedPolygons, composer, 54
        )
    } else {
        composer.skipToGroupEnd()
    }
    // The restart block stores the values resolved on this pass, not the ones originally passed.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = IndicatorRestart(2).apply {
            this.third = appliedModifier
            this.first = indicatorColor
            this.second = appliedPolygons
        }
    }
}

/**
 * Morphs through polygons in a loop inside a 48-size box clipped to shape and filled with
 * containerColor. Morphs, scale and the starting index are remembered per polygons list; progress,
 * rotations, path and matrix are remembered once. An IndicatorAnimation holding progress, morphs,
 * index and rotations is launched with polygons as key. An IndicatorDrawer reads the same objects
 * plus path, scale, matrix and colour and draws into a clipped layer.
 */
fun LoadingIndicatorImpl(
    modifier: Modifier,
    containerColor: Long,
    indicatorColor: Long,
    shape: RoundedShape,
    polygons: List<*>,
    composer: Composer,
    changed: Int
) {
    composer.startRestartGroup(-1776169461)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changed(modifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedLong(containerColor)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changedLong(indicatorColor)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changed(shape)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or
            (if (if ((changed and 0x8000) == 0) composer.changed(polygons) else composer.changedInstance(polygons)) 16384 else 8192)
    }
    if (composer.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
        // Fewer than two polygons goes to Errors.illegalArgument and returns before anything is
        // remembered or emitted.
        if (polygons.size <= 1) {
            Errors.illegalArgument("indicatorPolygons should have, at least, two RoundedPolygons")
            return
        }
        val polygonFlags = 0xe000 and dirty
        // 16384 marks polygons changed; with the 0x8000 bit set, changed(polygons) decides
        // instead. The same test gates the morphs, the scale and the index.
        val morphsChanged = polygonFlags == 16384 || ((dirty and 0x8000) != 0 && composer.changed(polygons))
        var morphsValue = composer.rememberedValue()
        val empty = ComposerDefaults.empty
        if (morphsChanged || morphsValue === empty) {
            // One Morph per polygon, from it to the next and the last back to the first: three
            // polygons give the pairs (0,1), (1,2), (2,0). Both ends are normalized first.
            morphsValue = buildList {
                for (index in polygons.indices) {
                    val next = index + 1
                    if (next < polygons.size) {
                        add(Morph((polygons[index] as RoundedPolygon).normalized(), (polygons[next] as RoundedPolygon).normalized()))
                    } else {
                        add(Morph((polygons[index] as RoundedPolygon).normalized(), (polygons[0] as RoundedPolygon).normalized()))
                    }
                }
            }
            composer.updateRememberedValue(morphsValue)
        }
        val morphs = morphsValue as List<*>
        val scaleChanged = polygonFlags == 16384 || ((dirty and 0x8000) != 0 && composer.changed(polygons))
        var scaleValue = composer.rememberedValue()
        if (scaleChanged || scaleValue === empty) {
            // For each polygon the radius is the largest distance from its centre to any cubic's
            // start point or midpoint, and the ratio is the larger of bounds width and height over
            // the diameter. The smallest ratio wins, capped at 1.0 by the starting value. A square
            // spanning -1..1 with corners at radius √2 gives 2 / 2.828 ≈ 0.707.
            val bounds = FloatArray(4)
            val count = polygons.size
            var scale = 1.0f
            for (index in 0 until count) {
                val polygon = polygons[index] as RoundedPolygon
                // bounds is read below as left, top, right, bottom: widths are bounds[2] -
                // bounds[0] and heights bounds[3] - bounds[1].
                RoundedPolygon.calculateBounds(polygon, bounds, 2)
                val cubics = polygon.cubics
                val centerY = polygon.centerY
                val centerX = polygon.centerX
                val cubicCount = cubics.size
                var maxDistanceSquared = 0.0f
                for (cubicIndex in 0 until cubicCount) {
                    val cubic = cubics[cubicIndex] as Cubic
                    val points = cubic.points
                    // points[0] and points[1] are the cubic's first anchor; subtracting the centre
                    // makes distances relative to it.
                    val anchorX = points[0] - centerX
                    val anchorY = points[1] - centerY
                    val middle = cubic.pointOnCurve(0.5f)
                    val middleX = CoreHelpers.offsetX(middle) - centerX
                    val middleY = CoreHelpers.offsetY(middle) - centerY
                    maxDistanceSquared = Math.max(
                        maxDistanceSquared,
                        Math.max(anchorY * anchorY + anchorX * anchorX, middleY * middleY + middleX * middleX)
                    )
                }
                // Squared distances are compared throughout and the square root is taken once per
                // polygon.
                val radius = Math.sqrt(maxDistanceSquared.toDouble()).toFloat()
                val circleBounds = floatArrayOf(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                scale = Math.min(
                    scale,
                    Math.max(
                        (bounds[2] - bounds[0]) / (circleBounds[2] - circleBounds[0]),
                        (bounds[3] - bounds[1]) / (circleBounds[3] - circleBounds[1])
                    )
                )
            }
            // The minimum ratio is multiplied by IndicatorDefaults.scaleFactor and stored boxed,
            // then read back as a Number.
            scaleValue = scale * IndicatorDefaults.scaleFactor
            composer.updateRememberedValue(scaleValue)
        }
        val scaleFactor = (scaleValue as Number).toFloat()
        var progressValue = composer.rememberedValue()
        if (progressValue === empty) {
            progressValue = Helpers.animatedFloat(0.0f)
            composer.updateRememberedValue(progressValue)
        }
        val morphProgress = progressValue as AnimatedFloat
        var globalRotationValue = composer.rememberedValue()
        if (globalRotationValue === empty) {
            // Created at 90.0 and remembered with no keys, so a new polygons list keeps the
            // current global rotation.
            globalRotationValue = RotationState(90.0f)
            composer.updateRememberedValue(globalRotationValue)
        }
        val globalRotation = globalRotationValue as RotationState
        var rotationValue = composer.rememberedValue()
        if (rotationValue === empty) {
            rotationValue = Helpers.animatedFloat(0.0f)
            composer.updateRememberedValue(rotationValue)
        }
        val rotation = rotationValue as AnimatedFloat
        val indexChanged = polygonFlags == 16384 || ((dirty and 0x8000) != 0 && composer.changed(polygons))
        var indexValue = composer.rememberedValue()
        // Recreated at 0 whenever the polygons list is reported changed, so indexing starts again
        // from the first morph of the new list.
        if (indexChanged || indexValue === empty) {
            indexValue = MutableIntHolder(0)
            composer.updateRememberedValue(indexValue)
        }
        val morphIndex = indexValue as MutableIntHolder
        val animationChanged = composer.changedInstance(morphProgress) or composer.changed(morphIndex) or
            composer.changedInstance(morphs) or composer.changedInstance(rotation)
        var animationValue = composer.rememberedValue()
        if (animationChanged || animationValue === empty) {
            animationValue = IndicatorAnimation(morphProgress, morphs, morphIndex, globalRotation, rotation, null)
            composer.updateRememberedValue(animationValue)
        }
        // polygons is passed as the effect's key alongside the animation block.
        Helpers.launchedEffect(animationValue as CoroutineMarker, composer, polygons)
        var pathValue = composer.rememberedValue()
        // Path and matrix are created once, so every rebuilt IndicatorDrawer receives the same two
        // instances.
        if (pathValue === empty) {
            pathValue = Paths.create()
            composer.updateRememberedValue(pathValue)
        }
        val path = pathValue as PathHandle
        var matrixValue = composer.rememberedValue()
        if (matrixValue === empty) {
            val identity = MatrixHolder.identity()
            val holder = MatrixHolder()
            holder.values = identity
            composer.updateRememberedValue(holder)
            matrixValue = holder
        }
        val matrix = (matrixValue as MatrixHolder).values
        val semantics = SemanticsKit.semantics(modifier, true, SemanticsBlocks(18))
        // The container is sized 48 and clipped to shape before fillMaxSize is added, and its
        // background uses shape with containerColor.
        val container = ComposeKit.background(
            ContextOps.clip(SizeModifiers.size(semantics, 48.0f, 48.0f).then(SizeModifiers.fillMaxSize), shape),
            containerColor, shape
        )
        val policy = BoxPolicies.boxPolicy(UiKeys.center, false)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, container)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        val layer = LayerSpec().apply {
            this.alpha = 1.0f
            this.clip = true
        }
        // (dirty and 0x380) == 256 marks indicatorColor changed, so a new colour rebuilds the
        // drawer even when every object it holds is the same.
        val drawChanged = composer.changedInstance(morphProgress) or composer.changedInstance(rotation) or
            composer.changedInstance(morphs) or composer.changed(morphIndex) or composer.changedInstance(path) or
            composer.changedFloat(scaleFactor) or composer.changedInstance(matrix) or ((dirty and 0x380) == 256)
        var drawValue = composer.rememberedValue()
        if (drawChanged || drawValue === empty) {
            drawValue = IndicatorDrawer().apply {
                this.morphProgress = morphProgress
                this.rotation = rotation
                this.globalRotation = globalRotation
                this.morphs = morphs
                this.path = path
                this.scale = scaleFactor
                this.matrix = matrix
                this.color = indicatorColor
                this.morphIndex = morphIndex
            }
            composer.updateRememberedValue(drawValue)
        }
        Spacers.spacer(composer, LayoutDsl.drawWithLayer(layer, drawValue as Callback2))
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The restart block keeps the original changed word alongside all five arguments.
        scope.block = IndicatorFullRestart().apply {
            this.modifier = modifier
            this.containerColor = containerColor
            this.indicatorColor = indicatorColor
            this.shape = shape
            this.polygons = polygons
            this.changedFlags = changed
        }
    }
}

/**
 * Derives SharedFlow sizing from mask: bit 0x1 set gives replay 0, clear gives 1; bit 0x2 clear
 * adds 16 extra slots. mask 0 yields replay 1 and capacity 17. mask 3 yields zero capacity,
 * allowed only with SUSPEND; any other strategy reports an illegal argument and returns null.
 */
fun createBuffer(mask: Int, onBufferOverflow: BufferOverflow): SharedFlow? {
    var extraBufferCapacity = 0
    val replay: Int
    if ((mask and 1) != 0) {
        replay = 0
    } else {
        replay = 1
    }
    if ((mask and 2) == 0) {
        extraBufferCapacity = 16
    }
    if (replay <= 0 && extraBufferCapacity <= 0 && onBufferOverflow != BufferOverflow.SUSPEND) {
        Errors.illegalArgumentWith(
            onBufferOverflow,
            "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy "
        )
        return null
    }
    val total = extraBufferCapacity + replay
    // An overflowing sum means an unbounded buffer.
    val bufferCapacity = if (total < 0) Int.MAX_VALUE else total
    // Capacity is replay plus the extra slots, so the replayed value counts toward it: mask 2
    // gives replay 1 and capacity 1.
    return SharedFlow(replay, bufferCapacity, onBufferOverflow)
}

/**
 * Opens a modal sheet that dismisses through onDismiss, with content built from sheet and onSelect
 * and passed as a remembered composable lambda.
 */
fun ModalPanel(sheet: SheetModel, onDismiss: Action, onSelect: Callback2, composer: Composer, changed: Int) {
    composer.startRestartGroup(617557244)
    val dirty = changed or (if (composer.changed(sheet)) 4 else 2) or (if (composer.changedInstance(onDismiss)) 32 else 16) or
        (if (composer.changedInstance(onSelect)) 256 else 128)
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val content = SheetContentLambdas(8).apply {
            this.first = sheet
            this.second = onSelect
        }
        // (dirty shr 3) and 0xe moves onDismiss's bits into the sheet call's first slot.
        LayoutHelpers.modalSheet(
            onDismiss, null, null, 0.0f, false, null, 0L, 0L, 0L, null, null, null,
            ComposeKit.rememberComposableLambda(-264278950, content, composer), composer, (dirty shr 3) and 0xe
        )
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = TripleLambdas(15).apply {
            this.first = sheet
            this.second = onDismiss
            this.third = onSelect
        }
    }
}

/**
 * Shows tooltip in a popup placed by positionProvider with PopupSpec(22, focusable), with
 * description handed to the content alongside tooltip. The dismiss handler captures state,
 * coroutineScope and anchorVisible and is rebuilt when any of them, or the null slot, is reported
 * changed.
 */
fun TooltipPopup(
    positionProvider: PositionProvider,
    state: TooltipState,
    coroutineScope: CoroutineScope,
    focusable: Boolean,
    anchorVisible: MutableState,
    tooltip: ComposableLambda,
    composer: Composer,
    changed: Int
) {
    composer.startRestartGroup(-1413720282)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (composer.changed(positionProvider)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or
            (if (if ((changed and 0x40) == 0) composer.changed(state) else composer.changedInstance(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changedInstance(null)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or
            (if (if ((changed and 0x1000) == 0) composer.changed(coroutineScope) else composer.changedInstance(coroutineScope)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedBoolean(focusable)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.changed(anchorVisible)) 131072 else 65536)
    }
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (composer.changedInstance(tooltip)) 1048576 else 524288)
    }
    // 0x92493 covers bit 0 and the 'same' bits of seven slots; all seven must report same for a
    // skip.
    if (composer.shouldExecute(dirty and 1, (0x92493 and dirty) != 599186)) {
        val description = Updaters.stringResource(2131296483, composer)
        val nullChanged = (dirty and 0x380) == 256
        // Each part mirrors a slot check: 32, or 0x40 with changedInstance, for state; 256 for the
        // null slot; 2048, or 0x1000 with changedInstance, for coroutineScope; 131072 for
        // anchorVisible.
        val dismissChanged = ((dirty and 0x70) == 32 || (dirty and 0x40) != 0 && composer.changedInstance(state)) or
            nullChanged or
            ((dirty and 0x1c00) == 2048 || (dirty and 0x1000) != 0 && composer.changedInstance(coroutineScope)) or
            ((0x70000 and dirty) == 131072)
        var dismissValue = composer.rememberedValue()
        if (dismissChanged || dismissValue === ComposerDefaults.empty) {
            dismissValue = DismissLambdas(1).apply {
                this.first = state
                this.second = coroutineScope
                this.third = anchorVisible
            }
            composer.updateRememberedValue(dismissValue)
        }
        val onDismiss = dismissValue as Action
        val properties = PopupSpec(22, focusable)
        val content = PairLambdas(3).apply {
            this.first = description
            this.second = tooltip
        }
        Popups.popup(
            positionProvider, onDismiss, properties, ComposeKit.rememberComposableLambda(-1287705660, content, composer),
            composer, (dirty and 0xe) or 0xc00, 0
        )
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = GroupRestart(0).apply {
            this.third = positionProvider
            this.fourth = state
            this.fifth = coroutineScope
            this.first = focusable
            this.sixth = anchorVisible
            this.seventh = tooltip
            this.second = changed
        }
    }
}

/**
 * Full-screen surface in the theme's surface colour, hosting content that receives theme shapes,
 * two saveable states, the action wrapper and the three callbacks. The page holder and the flag
 * come from rememberSaveable, each with an initialiser remembered once, and a back handler is
 * active only while page is 1.
 */
fun MainScaffold(onPrimary: Action, onSecondary: Action, onTertiary: Action, composer: Composer, changed: Int) {
    composer.startRestartGroup(2004561359)
    val dirty = changed or (if (composer.changedInstance(onPrimary)) 4 else 2) or
        (if (composer.changedInstance(onSecondary)) 32 else 16) or (if (composer.changedInstance(onTertiary)) 256 else 128)
    if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val pageInputs = arrayOfNulls<Any>(0)
        var pageInit = composer.rememberedValue()
        val empty = ComposerDefaults.empty
        if (pageInit === empty) {
            pageInit = SaverLambdas(3)
            composer.updateRememberedValue(pageInit)
        }
        val page = ComposeState.rememberSaveable(pageInputs, pageInit as Action, composer) as MutableIntHolder
        val flagInputs = arrayOfNulls<Any>(0)
        var flagInit = composer.rememberedValue()
        if (flagInit === empty) {
            flagInit = SaverLambdas(4)
            composer.updateRememberedValue(flagInit)
        }
        val flag = ComposeState.rememberSaveable(flagInputs, flagInit as Action, composer) as MutableState
        val actions = LayoutKit.rememberActionWrapper(composer)
        val theme = ThemeLocals.localTheme
        val shapes = (composer.consume(theme) as ThemeValues).shapes
        val onSecondPage = page.intValue() == 1
        val backChanged = composer.changed(page) or composer.changed(actions)
        var backValue = composer.rememberedValue()
        if (backChanged || backValue === empty) {
            backValue = BackLambdas(0).apply {
                this.first = actions
                this.second = page
            }
            composer.updateRememberedValue(backValue)
        }
        // Back handling is enabled only on page 1; its handler captures actions and page and is
        // rebuilt when either changes.
        LayoutDsl.backHandler(onSecondPage, backValue as Action, composer, 0)
        val background = (composer.consume(theme) as ThemeValues).colors.surface
        val fillSize = SizeModifiers.fillMaxSize
        val content = ScaffoldContent(1).apply {
            this.fourth = shapes
            this.fifth = page
            this.sixth = flag
            this.first = actions
            this.second = onPrimary
            this.third = onSecondary
            this.seventh = onTertiary
        }
        // The surface's content is a remembered composable lambda over ScaffoldContent(1), which
        // holds every captured value listed above.
        Surfaces.surface(
            fillSize, null, background, 0L, 0.0f, 0.0f, ComposeKit.rememberComposableLambda(-1517913302, content, composer),
            composer, 12582918, 122
        )
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = TripleLambdas(18).apply {
            this.second = onPrimary
            this.third = onSecondary
            this.first = onTertiary
        }
    }
}

/**
 * Box around content whose modifier observes state twice, through TooltipSemantics(0) and
 * TooltipSemantics(1), then adds a PointerElement from TooltipGestures(4), an input handler from
 * TooltipGestures(3) and a key modifier from KeyLambdas(0). All three handlers share one
 * remembered coroutine scope, and the last two share one remembered pressed flag that starts
 * false.
 */
fun TooltipAnchor(
    state: TooltipState,
    visibleState: MutableState,
    modifier: Modifier,
    content: ComposableLambda,
    composer: Composer,
    changed: Int
) {
    composer.startRestartGroup(1873232064)
    var dirty: Int
    if ((changed and 6) == 0) {
        // Slot 0 holds the constant true and slot 3 the constant false; both are checked only so
        // those slots carry bits.
        dirty = (if (composer.changedBoolean(true)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or
            (if (if ((changed and 0x40) == 0) composer.changed(state) else composer.changedInstance(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(visibleState)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedBoolean(false)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changed(modifier)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.changedInstance(content)) 131072 else 65536)
    }
    // 0x12493 covers bit 0 and the 'same' bits of six slots; 74898 is that mask without bit 0.
    if (composer.shouldExecute(dirty and 1, (0x12493 and dirty) != 74898)) {
        var scopeValue = composer.rememberedValue()
        val empty = ComposerDefaults.empty
        if (scopeValue === empty) {
            scopeValue = Helpers.rememberCoroutineScope(composer)
            composer.updateRememberedValue(scopeValue)
        }
        val coroutineScope = scopeValue as CoroutineScope
        val description = Updaters.stringResource(2131296484, composer)
        var pressedValue = composer.rememberedValue()
        if (pressedValue === empty) {
            pressedValue = StateFactory.mutableStateOf(false)
            composer.updateRememberedValue(pressedValue)
        }
        val pressed = pressedValue as MutableState
        val showSemantics = TooltipSemantics(0).apply { this.state = state }
        // The two observe calls wrap modifier first; the pointer, input and key handlers then
        // follow in that order on the chain.
        val observed = StateModifiers.observe(modifier, state, showSemantics)
        val hideSemantics = TooltipSemantics(1).apply { this.state = state }
        val observedAgain = StateModifiers.observe(observed, state, hideSemantics)
        val longPress = TooltipGestures(4).apply {
            this.first = description
            this.second = coroutineScope
            this.third = state
        }
        val pointer = PointerElement().apply { this.handler = longPress }
        val withPointer = observedAgain.then(pointer)
        val hover = TooltipGestures(3).apply {
            this.first = coroutineScope
            this.second = pressed
            this.third = state
        }
        val withHover = withInputHandler(withPointer, hover)
        val keys = KeyLambdas(0).apply {
            this.first = state
            this.second = visibleState
            this.third = pressed
        }
        val withKeys = GraphicsKit.keyModifier(withHover, keys)
        val policy = BoxPolicies.boxPolicy(UiKeys.topStart, false)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ComposeState.materializeModifier(composer, withKeys)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(NodeFactory.nodeConstructor)
        } else {
            composer.useNode()
        }
        Updaters.set(UiKeys.setMeasurePolicy, composer, policy)
        Updaters.set(UiKeys.setLocalMap, composer, localMap)
        Updaters.set(UiKeys.setKeyHash, composer, keyHash)
        Updaters.markNodeReady(composer)
        Updaters.set(UiKeys.setModifier, composer, materialized)
        // (dirty shr 15) and 0xe moves content's bits from slot 5 into slot 0 of the content call.
        content.invoke(composer, (dirty shr 15) and 0xe)
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = AnchorRestart(1).apply {
            this.fourth = state
            this.fifth = visibleState
            this.first = modifier
            this.second = content
            this.third = changed
        }
    }
}

/**
 * Adds platform page up, down, left and right actions to info for a pageable node, one per page
 * action present in the node's config, each carrying that action's label. Nodes that are not
 * pageable, or whose role value is 8, get none; an absent action is skipped without error.
 */
fun addPageActions(info: AccessibilityInfo, node: SemanticsNode) {
    val config = node.config
    val props = config.props
    val roleKey = SemanticsProps.role
    val role = config.props.getOrNull(roleKey) as Role?
    // Role value 8 marks nodes that must not get page actions.
    if (LayoutDsl.isPageable(node) && (role == null || role.value != 8)) {
        val pageUp = props.getOrNull(SemanticsActions.pageUp) as ActionValue?
        if (pageUp != null) {
            info.addAction(AccessibilityAction(null, android.R.id.accessibilityActionPageUp, pageUp.label, null))
        }
        val pageDown = props.getOrNull(SemanticsActions.pageDown) as ActionValue?
        if (pageDown != null) {
            info.addAction(AccessibilityAction(null, android.R.id.accessibilityActionPageDown, pageDown.label, null))
        }
        val pageLeft = props.getOrNull(SemanticsActions.pageLeft) as ActionValue?
        if (pageLeft != null) {
            info.addAction(AccessibilityAction(null, android.R.id.accessibilityActionPageLeft, pageLeft.label, null))
        }
        val pageRight = props.getOrNull(SemanticsActions.pageRight) as ActionValue?
        if (pageRight != null) {
            info.addAction(AccessibilityAction(null, android.R.id.accessibilityActionPageRight, pageRight.label, null))
        }
    }
}

/**
 * Closes closeable, if any, without letting a close failure replace cause. With no cause, an
 * exception from close propagates; with a cause, a close exception is added to cause as suppressed
 * and not rethrown. A null closeable does nothing.
 */
fun closeSafely(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
            return
        }
        try {
            closeable.close()
        } catch (closeException: Throwable) {
            ByteConfig.addSuppressed(cause, closeException)
        }
    }
}

/**
 * Adds a ScrollNodeElement for target and onDelta with orientation fixed at Vertical; no parameter
 * selects another orientation.
 */
fun withScrollDirection(modifier: Modifier, target: DragTarget, onDelta: CoroutineMarker): Modifier {
    val orientation = Orientation.Vertical
    return modifier.then(ScrollNodeElement<Any?>().apply {
        this.target = target
        this.onDelta = onDelta
        this.orientation = orientation
    })
}

/**
 * Converts a lightness L* to a packed ARGB int through XYZ relative to whitePointD65. Below 1 it
 * returns -16777216 (0xFF000000) and above 99 it returns -1 (0xFFFFFFFF) without computing. For L*
 * 50: fy = 66 / 116 ≈ 0.5690 and fy³ ≈ 0.1842, giving X ≈ 17.51, Y ≈ 18.42 and Z ≈ 20.06 before
 * Codec.fromXyz.
 */
fun lStarToArgb(lstar: Float): Int {
    if (lstar < 1.0f) {
        return -16777216
    }
    if (lstar > 99.0f) {
        return -1
    }
    val fy = (lstar + 16.0f) / 116.0f
    // Y switches at L* 8, while X and Z switch at a cube of 0.008856452; for L* 5 both rules give
    // 5 / 903.2963 ≈ 0.005535, so x, y and z come out equal before the white point scaling.
    val yValue = if (lstar > 8.0f) fy * fy * fy else lstar / 903.2963f
    val cube = fy * fy * fy
    val aboveEpsilon = cube > 0.008856452f
    val xValue = if (aboveEpsilon) cube else (fy * 116.0f - 16.0f) / 903.2963f
    val zValue = if (!aboveEpsilon) (fy * 116.0f - 16.0f) / 903.2963f else cube
    val whitePoint = whitePointD65
    return Codec.fromXyz(xValue * whitePoint[0], yValue * whitePoint[1], zValue * whitePoint[2])
}

/**
 * Builds the coroutine's context from scope and context, then creates and starts a job. LAZY gets
 * a LazyJob constructed with false, with its unintercepted continuation created up front; any
 * other start mode gets a TimedJob constructed with true. job.start(start, job, block) then
 * applies the start mode.
 */
fun startCoroutineNow(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart, block: CoroutineMarker): TimedJob {
    val newContext = CoroutineContexts.newCoroutineContext(scope, context)
    val job: TimedJob
    if (start == CoroutineStart.LAZY) {
        val lazyJob = LazyJob(newContext, false)
        job = lazyJob
        lazyJob.continuation = CoroutineIntrinsics.createUnintercepted(job, job, block)
    } else {
        job = TimedJob(newContext, true)
    }
    job.start(start, job, block)
    return job
}

/**
 * mask bit 0x1 replaces context with EmptyContext.INSTANCE and bit 0x2 replaces UNDISPATCHED with
 * DEFAULT. mask 0 keeps context and starts UNDISPATCHED; mask 3 uses EmptyContext and DEFAULT.
 */
fun startCoroutineDefault(scope: CoroutineScope, context: CoroutineContext?, block: CoroutineMarker, mask: Int): TimedJob {
    val start = CoroutineStart.UNDISPATCHED
    return startCoroutineNow(
        scope,
        if ((mask and 1) != 0) EmptyContext.INSTANCE else context,
        if ((mask and 2) != 0) CoroutineStart.DEFAULT else start,
        block
    )
}

/**
 * Turns an 8-bit channel into linear light on a 0 to 100 scale. After dividing by 255, values up
 * to 0.04045 use the linear segment and the rest use the 2.4 power curve. 10 gives about 0.304,
 * 128 about 21.6 and 255 gives 100.
 */
fun toLinearLuminance(component: Int): Float {
    val normalized = component / 255.0f
    return (if (normalized <= 0.04045f) normalized / 12.92f else ((normalized + 0.055f) / 1.055f).pow(2.4f)) * 100.0f
}
