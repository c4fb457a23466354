/*
 * Implements one flow collector whose emit switches on the mode byte fixed at construction, so a
 * single class serves many unrelated flows. Callers must set first and second before collection
 * starts, because each mode casts them to the types it needs, and a mismatched pair fails with a
 * ClassCastException once a value reaches that cast. Several modes forward a possibly rewritten
 * value to a downstream collector held in second. Others update state objects that outlive a
 * single emission, such as counters, lists, nodes and animations, or launch animation coroutines
 * in a scope held in second.
 */
package unnamed

import android.content.Context
import android.os.PowerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Flow collector whose behaviour is chosen by [mode]; [first] and [second] hold the objects the
 * selected mode works with.
 */
class DispatchingCollector(val mode: Byte) : FlowCollector<Any?> {
	/**
	 * Mode-specific dependency or state, cast by the active mode without a null check.
	 */
	var first: Any? = null
	var second: Any? = null

	/** Shows the formatted string resource of [spec] through the message host in [first]. */
	suspend fun formatStatusText(spec: Spec) {
		// Both casts fail unless first holds a MessageHost and second a Context; formatArgs are
		// spread into getString as vararg format arguments.
		val host = first as MessageHost
		val context = second as Context
		val text = context.getString(spec.resId, *spec.formatArgs)
		val message = MessageVisuals()
		message.message = text
		host.show(message)
	}

	override suspend fun emit(value: Any?) {
		when (mode) {
			0.toByte() -> {
				// Drops the first value and forwards every later one.
				val connectionPauseManager = first as ConnectionPauseManager
				// The counter in first is shared state: if it starts at 0, the first emission only
				// raises it to 1, and from then on values pass to second unchanged.
				if (connectionPauseManager.value >= 1) (second as FlowCollector<Any?>).emit(value)
				else connectionPauseManager.value++
			}
			1.toByte() -> {
				// Stores the first value matching the predicate and aborts the collection.
				val predicate = first as suspend (Any?) -> Boolean
				if (predicate(value)) {
					val assignedStartupState = second as AssignedStartupState
					assignedStartupState.value = value
					// Throwing ends the upstream collection right after the match is stored, so no
					// later value is tested or stored.
					throw CollectionAbortedException(this)
				}
			}
			// The side effect in first finishes before the value is forwarded, so the downstream
			// collector in second never sees a value ahead of it.
			2.toByte() -> {
				(first as suspend (Any?) -> Unit)(value)
				(second as FlowCollector<Any?>).emit(value)
			}
			3.toByte() -> {
				val event = value as InteractionEvent
				val hapticTarget = second as HapticTarget
				val timedJob = first as TimedJob
				// The flag in timedJob makes the start feedback fire only once per gesture; a
				// second start while the flag is set only sets it again.
				if (event is PressStartEvent || event is DragStartEvent) {
					if (!timedJob.value) hapticTarget.view.performHapticFeedback(25)
					timedJob.value = true
				}
				else if (event is PressReleaseEvent || event is PressCancelEvent || event is DragStopEvent || event is DragCancelEvent) {
					// End feedback fires only if a start was recorded, and the flag is cleared so
					// a stray stop stays silent.
					if (timedJob.value) hapticTarget.view.performHapticFeedback(13)
					timedJob.value = false
				}
			}
			4.toByte() -> {
				val event = value as InteractionEvent
				// Holds the focus gains still active; a loss removes the gain it refers to, so
				// overlapping gains keep focused true until every one is lost.
				val focusEvents = first as ArrayList<Any?>
				if (event is FocusGainEvent) focusEvents.add(event)
				else if (event is FocusLossEvent) focusEvents.remove(event.focus)
				val focused = focusEvents.isNotEmpty()
				val node = second as ContentMonitoringService
				// The node is updated and notified only when the aggregate flag flips, so a second
				// gain while already focused triggers nothing.
				if (focused != node.focused) { node.focused = focused; node.onFocusStateChanged() }
			}
			5.toByte() -> formatStatusText(value as Spec)
			6.toByte() -> {
				// Shifts press positions by the tracker's offset and keeps release/cancel events paired with the shifted press.
				val tracker = first as PressOffsetTracker
				val presses = tracker.presses
				var event = value as InteractionEvent
				if (event is PressStartEvent) {
					// The shifted press replaces the original in the stream, and the map keeps
					// original to shifted so the later release or cancel, which refers to the
					// original, can be rewritten.
					val shifted = PressStartEvent(PointOffset.add(event.position, tracker.offset().packed))
					presses[event] = shifted
					event = shifted
				} else if (event is PressCancelEvent) {
					// A cancel or release whose press was never recorded is forwarded unchanged.
					val shifted = presses.remove(event.press) as PressStartEvent?
					if (shifted != null) event = PressCancelEvent(shifted)
				} else if (event is PressReleaseEvent) {
					val shifted = presses.remove(event.press) as PressStartEvent?
					if (shifted != null) event = PressReleaseEvent(shifted)
				}
				(second as FlowCollector<Any?>).emit(event)
			}
			7.toByte() -> {
				val target = (value as PointOffset).packed
				// Masking with 0x7fffffff7fffffff clears the sign bit of both 32-bit halves before
				// the comparison, and only the low half, read as a float, is compared between
				// current and target.
				val networkSpeedManager = first as NetworkSpeedManager
				// Animates only when both offsets are specified and their lower components differ; otherwise snaps.
				if (((networkSpeedManager.currentValue() as PointOffset).packed and 0x7fffffff7fffffffL) != 9205357640488583168L
					&& (target and 0x7fffffff7fffffffL) != 9205357640488583168L
					&& Float.fromBits(((networkSpeedManager.currentValue() as PointOffset).packed and 0xffffffffL).toInt())
					!= Float.fromBits((target and 0xffffffffL).toInt())
				) {
					(second as CoroutineScope).launch(block = NetworkSpeedRunnable(networkSpeedManager, target, null, 1.toByte()))
				} else {
					// Snapping applies the target at once, without launching a coroutine.
					networkSpeedManager.snapTo(PointOffset(target))
				}
			}
			8.toByte() -> {
				value as Unit
				val holder = first as ValueHolder
				val context = holder.first as Context
				// The emitted Unit is only a trigger; status is read fresh on each emission, and a
				// null PowerManager counts as not ignoring battery optimizations.
				val status = ServiceStatusReader.read(context)
				val powerManager = holder.second as PowerManager?
				val ignoringBatteryOptimizations =
					powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.packageName)
				val devices = status.devices
				var state = status.state
				// A service that is no longer alive but does not report "stopped" is shown as stopped.
				val stale = !status.isAlive() && state != "stopped"
				// Example: state "idle" with a dead service becomes "stopped", so connected and
				// connecting are false, the status text takes the else resource, all three lists
				// are empty, the active count is 0 and deviceCount is null.
				if (stale) state = "stopped"
				// "relay" counts as connected, so it gets the CONNECTED state and a device count
				// but its own status text.
				val connected = state == "connected" || state == "relay"
				val connecting = state == "connecting"
				val stopped = state == "stopped"
				val statusText = when (state) {
					"no network" -> 2131296468
					"connecting" -> 2131296465
					"connected" -> 2131296464
					"idle" -> 2131296467
					"relay" -> 2131296472
					else -> 2131296473
				}
				val deviceItems: List<DeviceItem> = if (stale) emptyList() else devices.map { info ->
					val item = DeviceItem()
					item.id = info.id
					item.name = info.name
					item.detail = info.detail
					item.label = info.label
					item.active = info.active
					item
				}
				val recordItems: List<RecordItem> = if (stale) emptyList() else status.records.map { info ->
					val item = RecordItem()
					item.id = info.id
					item.title = info.title
					item.detail = info.detail
					item.label = info.label
					item
				}
				val taskItems: List<TaskItem> = if (stale) emptyList() else status.tasks.map { info ->
					val item = TaskItem()
					item.id = info.id
					item.title = info.title
					item.status = info.status
					item
				}
				// HIDDEN needs both the exemption and a status that is not frozen; an exempt but
				// frozen status gives STILL_FROZEN, and no exemption gives OPTIMISED whatever
				// frozen is.
				val optimizationHint = if (ignoringBatteryOptimizations && !status.frozen) BatteryOptimizationHint.HIDDEN
					else if (ignoringBatteryOptimizations) BatteryOptimizationHint.STILL_FROZEN
					else BatteryOptimizationHint.OPTIMISED
				val connection = if (connected) ConnectionState.CONNECTED
					else if (connecting) ConnectionState.CONNECTING
					else ConnectionState.IDLE
				// Uses the raw device list rather than deviceItems; they differ only when stale,
				// and stale forces stopped, so this branch then yields null.
				val deviceCount = if (connected) devices.size else null
				val hasEntries = deviceItems.isNotEmpty() || recordItems.isNotEmpty() || taskItems.isNotEmpty()
				val summary = StatusSummary(statusText, deviceCount, stopped, hasEntries)
				val overview = OverviewState(
					connection,
					summary,
					!stopped,
					optimizationHint,
					if (stale) 0 else status.activeCount,
					deviceItems,
					recordItems,
					taskItems
				)
				(second as FlowCollector<Any?>).emit(overview)
			}
			9.toByte() -> {
				val target = (value as PointOffset).packed
				// Same test as mode 7, applied to the node's animation, with the launched body
				// built with mode 3 instead of 1.
				val node = first as OffsetAnimationNode
				val animation = node.animation
				// Animates only when both offsets are specified and their lower components differ; otherwise snaps.
				if (((animation.currentValue() as PointOffset).packed and 0x7fffffff7fffffffL) != 9205357640488583168L
					&& (target and 0x7fffffff7fffffffL) != 9205357640488583168L
					&& Float.fromBits(((animation.currentValue() as PointOffset).packed and 0xffffffffL).toInt())
					!= Float.fromBits((target and 0xffffffffL).toInt())
				) {
					(second as CoroutineScope).launch(block = NetworkSpeedRunnable(node, target, null, 3.toByte()))
				} else {
					animation.snapTo(PointOffset(target))
				}
			}
			else -> {
				// Any mode byte without its own branch ends here: starts raise the count in first,
				// releases and cancels lower it.
				val event = value as InteractionEvent
				val pressCount = first as ConnectionPauseManager
				if (event is PressStartEvent) pressCount.value++
				else if (event is PressReleaseEvent) pressCount.value--
				else if (event is PressCancelEvent) pressCount.value--
				val pressed = pressCount.value > 0
				val node = second as PressStateNode
				// Invalidation happens only when pressed flips, so a second concurrent press moves
				// the count from 1 to 2 without touching the node.
				if (node.pressed != pressed) {
					node.pressed = pressed
					NodeUpdates.invalidate(node)
				}
			}
		}
	}

}
