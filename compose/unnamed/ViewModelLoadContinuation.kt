/*
 * Supplies coroutine bodies that drive a node's animations from its enabled, highlighted and
 * focused state, read when the body runs rather than when it is built. The mode byte chooses
 * between animating the colour, animating the width, and delegating to the node's
 * updateAnimations.
 */
package unnamed

import androidx.compose.ui.node.currentValueOf
import kotlinx.coroutines.CoroutineScope

/**
 * Animation coroutine bodies launched by [ContentMonitoringService]; [mode] selects the colour
 * animation (0), the width animation (1) or a full animation update (any other value).
 */
class ViewModelLoadContinuation(
    private val node: ContentMonitoringService,
    private val mode: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0.toByte() -> {
                val colorAnimation = node.colorAnimation ?: return
                // Without colours of its own, the node takes defaults built from the current theme
                // colours and content style.
                val colors = node.colors ?: StateColorDefaults.create(
                    node.currentValueOf(ThemeLocals.theme).colors,
                    node.currentValueOf(StyleLocals.contentStyle)
                )
                val enabled = node.enabled
                val highlighted = node.highlighted
                val focused = node.focused
                // Disabled wins over highlighted, which wins over focused, so a disabled but
                // focused node gets disabledColor.
                val color = if (!enabled) colors.disabledColor
                    else if (highlighted) colors.highlightedColor
                    else if (focused) colors.focusedColor
                    else colors.defaultColor
                // A disabled node changes instantly through InstantSpec; an enabled one uses the
                // theme's motion spec.
                val spec = if (node.enabled) MotionSpecs.spec(node.currentValueOf(ThemeLocals.theme).motion, 4) else InstantSpec()
                colorAnimation.animateTo(color, spec)
            }
            1.toByte() -> {
                val widthAnimation = node.widthAnimation
                // Focus widens only an enabled node, so a disabled but focused node keeps
                // defaultWidth.
                val width = if (node.focused && node.enabled) node.focusedWidth else node.defaultWidth
                val spec = if (node.enabled) MotionSpecs.spec(node.currentValueOf(ThemeLocals.theme).motion, 1) else InstantSpec()
                widthAnimation.animateTo(width, spec)
            }
            2.toByte() -> node.updateAnimations()
            else -> node.updateAnimations()
        }
    }
}
