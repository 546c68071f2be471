/*
 * Pauses or resumes the runner and clears the fast-forward and mouse-button selections, releasing
 * held virtual keys only on resume.
 */
package com.dalrelia.vocies61

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.ButterscotchDroidRunner
import net.midaza.butterscotch.android.VirtualKeyState

suspend fun applyPauseState(
    isPaused: Boolean,
    keys: VirtualKeyState,
    butterscotchRunner: ButterscotchDroidRunner,
    fastForwardActiveButtonId: MutableState<UUID?>,
    activeMouseButtonId: MutableState<UUID?>,
) {
    // Keys are released only when resuming, so keys held during a pause stay pressed until play
    // continues.
    if (!isPaused) {
        keys.releaseAll()
    }
    butterscotchRunner.setPaused(isPaused)
    fastForwardActiveButtonId.value = null
    activeMouseButtonId.value = null
}
