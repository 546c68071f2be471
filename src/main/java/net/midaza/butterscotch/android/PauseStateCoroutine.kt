/*
 * Passes the pause flag to the runner and clears the active fast-forward and mouse button ids on
 * each call.
 */
package net.midaza.butterscotch.android

import androidx.compose.runtime.MutableState
import java.util.UUID

suspend fun pauseStateCoroutine(
    isPaused: Boolean,
    keys: VirtualKeyState,
    butterscotchRunner: ButterscotchDroidRunner,
    fastForwardActiveButtonId: MutableState<UUID?>,
    activeMouseButtonId: MutableState<UUID?>
) {
    // Keys are released before resuming so none stay held.
    if (!isPaused)
        keys.releaseAll()
    butterscotchRunner.setPaused(isPaused)
    fastForwardActiveButtonId.value = null
    activeMouseButtonId.value = null
}
