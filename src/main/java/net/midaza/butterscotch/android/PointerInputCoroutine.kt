/*
 * Forwards touch pointer events to the runner as mouse presses, releases and normalized moves,
 * looping until the coroutine is cancelled; buttonForPointer links each pointer id to its pressed
 * button across events.
 */
package net.midaza.butterscotch.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import com.dalrelia.vocies61.GameActivity
import net.midaza.butterscotch.android.layouts.GmlMouseButton

suspend fun AwaitPointerEventScope.pointerInputCoroutine(
    activity: GameActivity,
    mouseButtonOverride: MutableState<GmlMouseButton>,
    buttonForPointer: MutableMap<PointerId, GmlMouseButton>,
    butterscotchRunner: ButterscotchDroidRunner
) {
    while (true) {
        val event = awaitPointerEvent()
        // Any pointer event makes the virtual keys visible again.
        activity.isVirtualKeysVisible = true

        for (change in event.changes) {
            if (change.pressed != change.previousPressed) {
                if (change.pressed) {
                    // Remember the pressed button so the release is reported for the same one
                    val btn = mouseButtonOverride.value
                    buttonForPointer[change.id] = btn
                    butterscotchRunner.onMouseButton(btn, true)
                } else {
                    // A release with no recorded press falls back to LEFT_BUTTON.
                    val btn = buttonForPointer.remove(change.id) ?: GmlMouseButton.LEFT_BUTTON
                    butterscotchRunner.onMouseButton(btn, false)
                }
            }
            // Position is divided by the input area size, so x 540 on a 1080-wide area gives 0.5;
            // a move is sent for every change, pressed or not.
            val xNorm = change.position.x / size.width
            val yNorm = change.position.y / size.height
            butterscotchRunner.onMouseMove(xNorm, yNorm)
        }
    }
}
