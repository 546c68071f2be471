package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import net.midaza.butterscotch.android.layouts.GamepadElement

internal suspend fun AwaitPointerEventScope.fastForwardButtonGesture(
    element: GamepadElement.FastForward,
    onFastForwardPress: (GamepadElement.FastForward) -> Unit,
    onFastForwardRelease: (GamepadElement.FastForward) -> Unit,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()

    // In toggle mode each tap reports only a press, and onFastForwardRelease is never called.
    if (element.toggle) {
        onFastForwardPress(element)
        return
    }

    // Press-and-hold mode: release fires once the finger lifts or the gesture is cancelled.
    onFastForwardPress(element)
    waitForUpOrCancellation() // Wait until we release
    onFastForwardRelease(element)
}
