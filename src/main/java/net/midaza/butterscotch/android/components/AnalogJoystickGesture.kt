package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChanged

import kotlin.math.sqrt

import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.layouts.GamepadStick

/**
 * Press-and-drag gesture for an analog joystick. Touch-down moves the thumb to the contact
 * point, computed relative to the ring center and clamped to the ring radius. Drags fire axis
 * updates immediately. Release clears the holding flag and resets the axes to 0. If the touch
 * leaves the ring mid-drag the gesture stays active until release.
 */
internal suspend fun AwaitPointerEventScope.analogJoystickGesture(
    holding: MutableState<Boolean>,
    keys: VirtualKeyState,
    device: Int,
    stick: GamepadStick,
    thumbOffset: MutableState<Offset>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()

    val center = Offset(size.width / 2f, size.height / 2f)
    // Half the shorter side, so the thumb fits in a 200x120 area: center (100, 60), range 60.
    val range = minOf(size.width, size.height) / 2f

    fun updateStick(position: Offset) {
        val delta = position - center
        val len = sqrt(delta.x * delta.x + delta.y * delta.y)
        // Pulls a point outside the ring back onto its edge: delta (120, 0) with range 60 becomes
        // (60, 0).
        val clamped = if (len > range) delta * (range / len) else delta
        thumbOffset.value = clamped
        // A zero-size area gives range 0, so the axes stay 0 instead of dividing by zero.
        val axisX = if (range > 0f) (clamped.x / range).coerceIn(-1f, 1f) else 0f
        val axisY = if (range > 0f) (clamped.y / range).coerceIn(-1f, 1f) else 0f
        keys.setAxis(device, stick.horizontalAxisIndex, axisX)
        keys.setAxis(device, stick.verticalAxisIndex, axisY)
    }

    updateStick(down.position)
    holding.value = true

    try {
        var event = awaitPointerEvent(PointerEventPass.Main)
        while (true) {
            // If the tracked pointer is missing from the event, it is treated as released.
            val change = event.changes.firstOrNull { it.id == down.id }
                ?: break

            if (!change.pressed) {
                change.consume()
                break
            }

            if (change.positionChanged()) {
                change.consume()
                updateStick(change.position)
            }

            event = awaitPointerEvent(PointerEventPass.Main)
        }
    } finally {
        // The thumb offset is not reset here; only the axes return to center.
        holding.value = false
        keys.setAxis(device, stick.horizontalAxisIndex, 0f)
        keys.setAxis(device, stick.verticalAxisIndex, 0f)
    }
}
