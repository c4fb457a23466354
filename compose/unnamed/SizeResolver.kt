/*
 * Resolves measured sizes and spacing adjustments: measureAsync runs a MeasureTask on the
 * configured dispatcher and then calls the callback with 0, measureValue turns that result into a
 * float, and resolveSpacing picks an adjustment tied to either the start or the end point. The
 * lateinit fields must be set before any call that reads them.
 */
package unnamed

import java.lang.invoke.VarHandle

class SizeResolver : Measurable {

    lateinit var pivot: Pivot
    lateinit var anchor: StartPoint
    lateinit var offset: EndPoint
    lateinit var dispatcher: CoroutineDispatcher

    override suspend fun measure(scope: MeasureScope, constraints: Float): Any? {
        return measureValue(scope, constraints, Callbacks.DEFAULT)
    }

    suspend fun measureAsync(scope: MeasureScope, constraints: Float, callback: Callback2): Any? {
        val result = Coroutines.withContextResult(
            dispatcher,
            MeasureTask(this, constraints, callback, scope, null)
        ) as MeasureResult
        callback.invoke(0.0f)
        return result
    }

    suspend fun measureValue(scope: MeasureScope, constraints: Float, callback: FloatCallback): Any? {
        val result = measureAsync(scope, constraints, callback) as MeasureResult
        val floatValue = result.value.toFloat()
        val holder = result.holder
        // A zero value yields 0 without reading holder; otherwise the holder's current number is
        // returned as a float.
        val resolved = if (floatValue != 0.0f) (holder.current() as Number).toFloat() else 0.0f
        return resolved
    }

    suspend fun resolveSpacing(
        scope: MeasureScope,
        size: Float,
        constraints: Float,
        params: SpacingParams
    ): Any? {
        // When either size or constraints is zero, no adjustment is built and a state of both
        // values is returned directly.
        if (Math.abs(size) == 0.0f || Math.abs(constraints) == 0.0f) {
            return ListUtils.stateOf(size, constraints, 28)
        }
        val startPoint = this.anchor
        val adjustment: Adjustment
        // Example: a projected offset of -5 with size 3 gives 5 >= 3, so the anchor-based node is
        // used; with size 8 the end-point fallback is used.
        if (Math.abs(Closeables.projectedOffset(startPoint, 0.0f, constraints)) >= Math.abs(size)) {
            val node = AdjustmentNode(8.toByte(), false)
            adjustment = node
            node.target = startPoint
            VarHandle.storeStoreFence()
        } else {
            val endPoint = this.offset
            val fallbackNode = FallbackAdjustment(7.toByte())
            fallbackNode.target = endPoint
            VarHandle.storeStoreFence()
            adjustment = fallbackNode
        }
        val result = adjustment.adjust(scope, size, constraints, params) as MeasureResult
        return result.holder
    }

    override fun equals(other: Any?): Boolean {
        if (other is SizeResolver) {
            if (other.offset == this.offset && other.anchor == this.anchor) {
                // pivot is compared by identity, while anchor and offset use equals, matching the
                // three fields hashed below.
                return other.pivot === this.pivot
            }
        }
        return false
    }

    override fun hashCode(): Int {
        val i = this.offset.hashCode() * 31
        val combined = (this.anchor.hashCode() + i) * 31
        return this.pivot.hashCode() + combined
    }
}
