/*
 * Turns Compose pointer input on the game surface into runner mouse events. One coroutine loops
 * over pointer events for as long as it runs. For each change it reports a press or a release when
 * the pressed flag flips, then reports the position scaled to the surface size. A press uses
 * whatever button the shared override state holds at that moment. A per-pointer map keeps that
 * button, so the matching release reports the same one even if the override changed in between.
 */
package com.dalrelia.vocies61

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import net.midaza.butterscotch.android.ButterscotchDroidRunner
import net.midaza.butterscotch.android.layouts.GmlMouseButton

internal class GameSurfaceMouseHandler(
    private val activity: GameActivity,
    private val mouseButtonOverride: MutableState<GmlMouseButton>,
    private val butterscotchRunner: ButterscotchDroidRunner,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Remembers which button each pointer pressed, so its release reports the same one
        val activePointerButtons = mutableMapOf<PointerId, GmlMouseButton>()

        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                // Every pointer event sets this flag on the activity, including a plain move.
                activity.isVirtualKeysVisible = true

                event.changes.forEach { change ->
                    if (change.pressed != change.previousPressed) {
                        if (change.pressed) {
                            val button = mouseButtonOverride.value
                            activePointerButtons[change.id] = button
                            butterscotchRunner.onMouseButton(button, true)
                        } else {
                            val button = activePointerButtons.remove(change.id) ?: GmlMouseButton.LEFT_BUTTON
                            butterscotchRunner.onMouseButton(button, false)
                        }
                    }

                    // Position is divided by the surface size, so a touch at x=540 on a
                    // 1080-pixel-wide surface is sent as 0.5.
                    butterscotchRunner.onMouseMove(
                        change.position.x / size.width,
                        change.position.y / size.height,
                    )
                }
            }
        }
    }
}
