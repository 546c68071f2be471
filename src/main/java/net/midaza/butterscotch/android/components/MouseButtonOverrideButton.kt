/*
 * Waits for a finger on a mouse-button control and reports the press; unless the element toggles,
 * it then waits for that finger to lift or be cancelled and reports the release.
 */
package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import net.midaza.butterscotch.android.layouts.GamepadElement

internal suspend fun AwaitPointerEventScope.awaitMouseButtonOverride(
    element: GamepadElement.MouseButton,
    onMouseButtonPress: (GamepadElement.MouseButton) -> Unit,
    onMouseButtonRelease: (GamepadElement.MouseButton) -> Unit,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    if (element.toggle) {
        // Toggle buttons only report the press.
        onMouseButtonPress(element)
    } else {
        onMouseButtonPress(element)
        // Whether this returns the up change or null for a cancelled gesture, the release below
        // still runs, so a non-toggle button is not left held.
        waitForUpOrCancellation()
        onMouseButtonRelease(element)
    }
}
