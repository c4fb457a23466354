package unnamed

class TweenState {
    @JvmField
    var fromValue: Color? = null

    @JvmField
    var toValue: Color? = null

    @JvmField
    var pendingValue: Color? = null

    @JvmField
    var fraction = 0f

    @JvmField
    var spec: Spec? = null

    @JvmField
    var animator: Animator? = null

    /**
     * The animator must be set before calling; the !! below throws otherwise.
     */
    suspend fun animateTo(value: Color) {
        val a = animator
        if (toValue == value) {
            // Already heading to this value.
            return
        }
        if (value == fromValue) {
            // Value flipped back to where we started: reverse the running tween.
            fromValue = toValue
            toValue = value
            pendingValue = null
            val f = (a!!.currentValue() as Number).toFloat()
            val velocity = (a.converter.fromVector.invoke(a.state.velocityVector) as Number).toFloat()
            // The endpoints are swapped, so snapping to 1-f keeps the displayed color (0.3 of the
            // way A→B equals 0.7 of B→A). The velocity is negated because progress now runs the
            // other way.
            a.snapTo(1f - f)
            a.animateTo(1f, spec, -velocity)
            return
        }
        // New target: start from the current in-flight blend (or the settled
        // value when idle) so it continues smoothly.
        val f = (a!!.currentValue() as Number).toFloat()
        // At exactly 0 or 1, the settled endpoint becomes the new start. Equal endpoints are
        // picked by which half f is in.
        val cur = when {
            f == 1f -> toValue
            f == 0f -> fromValue
            fromValue == toValue -> (if (f < 0.5f) fromValue else toValue)!!
            else -> (fromValue?.c(toValue, f)
                ?: toValue?.c(fromValue, 1f - f) ?: if (f < 0.5f) fromValue else toValue)!!
        }
        fromValue = cur
        toValue = value
        pendingValue = null
        a.snapTo(0f)
        a.animateTo(1f, spec)
    }
}
