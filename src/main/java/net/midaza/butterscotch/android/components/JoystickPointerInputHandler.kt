package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sqrt
import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.layouts.InputBinding

/**
 * Tracks a single finger dragging on the joystick and presses the keys for the
 * direction it points [up]/[down]/[left]/[right], moving the thumb circle
 * ([thumbOffset]) and keeping [holding] in sync.
 */
internal class JoystickPointerInputHandler(
	private val interactive: Boolean,
	private val holding: MutableState<Boolean>,
	private val keys: VirtualKeyState,
	private val thumbOffset: MutableState<Offset>,
	private val up: InputBinding,
	private val down: InputBinding,
	private val left: InputBinding,
	private val right: InputBinding,
) : PointerInputEventHandler {
	override suspend fun PointerInputScope.invoke() {
		// A non-interactive joystick returns without awaiting any gesture, so it never presses
		// keys or sets holding.
		if (!interactive) return
		awaitEachGesture {
			// The first finger down drives the joystick until it lifts or its change disappears.
			val touch = awaitFirstDown(requireUnconsumed = false)
			touch.consume()
			// Centre, radius and dead zone come from the current size at each new gesture. For a
			// 200×160 area: centre (100, 80), radius 80, dead zone 24.
			val center = Offset(size.width / 2f, size.height / 2f)
			val radius = min(size.width, size.height) / 2f
			val deadZone = radius * 0.3f
			var pressed = emptySet<InputBinding>()
			pressed = updateJoystick(center, thumbOffset, radius, deadZone, up, down, left, right, keys, pressed, touch.position)
			holding.value = true
			try {
				while (true) {
					val event = awaitPointerEvent(PointerEventPass.Main)
					// If this finger's change is missing from the event, the drag ends as if lifted.
					val current = event.changes.firstOrNull { it.id == touch.id } ?: break
					if (!current.pressed) {
						current.consume()
						break
					}
					// Events that did not move this finger leave the thumb and the keys as they are.
					if (!current.positionChanged()) continue
					current.consume()
					pressed = updateJoystick(center, thumbOffset, radius, deadZone, up, down, left, right, keys, pressed, current.position)
				}
			} finally {
				// Every exit, a cancelled gesture included, ends here, so every binding still held is
				// released.
				holding.value = false
				keys.transition(pressed, emptySet())
			}
		}
	}
}

/**
 * Moves the thumb circle (clamped to [radius] around [center]), reports the drag to [keys]
 * and returns the new bindings; an empty set within [deadZone].
 */
private fun updateJoystick(
	center: Offset,
	thumbOffset: MutableState<Offset>,
	radius: Float,
	deadZone: Float,
	up: InputBinding,
	down: InputBinding,
	left: InputBinding,
	right: InputBinding,
	keys: VirtualKeyState,
	pressed: Set<InputBinding>,
	position: Offset,
): Set<InputBinding> {
	val delta = position - center
	val distanceFromCenter = sqrt(delta.x * delta.x + delta.y * delta.y)
	// Clamps the thumb to the rim. With radius 100 and a delta of (300, 400), the distance is 500
	// and the thumb sits at (60, 80).
	thumbOffset.value = if (distanceFromCenter > radius) {
		delta * (radius / distanceFromCenter)
	} else {
		delta
	}
	val targetKeys = if (distanceFromCenter < deadZone) {
		emptySet()
	} else {
		// atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it to [0, 360).
		// Screen y grows downward, so 90° points down.
		val angle = (Math.toDegrees(atan2(delta.y, delta.x).toDouble()) + 360.0) % 360.0
		bindingsForAngle(angle, 30.0, up, down, left, right)
	}
	keys.transition(pressed, targetKeys)
	// The caller must pass this set back as pressed next time so the key transition starts from
	// the right state.
	return targetKeys
}
