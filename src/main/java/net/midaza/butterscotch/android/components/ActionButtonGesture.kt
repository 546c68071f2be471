/*
 * Turns one touch into a held virtual key. The first down marks the button pressed and acquires
 * its binding on the shared VirtualKeyState, and ending the hold undoes both.
 */
package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.layouts.InputBinding

internal suspend fun AwaitPointerEventScope.actionButtonGesture(
    keys: VirtualKeyState,
    binding: InputBinding,
    pressed: MutableState<Boolean>,
) {
    // A down already consumed by another handler still starts a press.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    pressed.value = true
    keys.acquire(binding)

    // Holds the binding until the tracked pointer lifts or disappears
    try {
        var event = awaitPointerEvent(PointerEventPass.Main)
        while (true) {
            // An event without the tracked pointer id ends the hold.
            val change = event.changes.firstOrNull { it.id == down.id }
                ?: break

            if (!change.pressed) {
                change.consume()
                break
            }

            event = awaitPointerEvent(PointerEventPass.Main)
        }
    } finally {
        // The finally block also runs when the coroutine is cancelled, so a cancelled gesture
        // still releases the binding.
        pressed.value = false
        keys.release(binding)
    }
}
