/*
 * Applies the speed of the selected fast-forward element to the runner, or speed 1 when none is
 * selected.
 */
package com.dalrelia.vocies61

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.ButterscotchDroidRunner
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadLayout

suspend fun syncFastForwardSpeed(
    butterscotchRunner: ButterscotchDroidRunner,
    fastForwardActiveButtonId: MutableState<UUID?>,
    layout: MutableState<GamepadLayout>,
) {
    if (fastForwardActiveButtonId.value != null) {
        val speed =
            (layout.value.elements.firstOrNull {
                it.id == fastForwardActiveButtonId.value
            } as? GamepadElement.FastForward)?.speed
        // A stale id (element removed or no longer FastForward) clears the selection, but the
        // runner keeps its old speed until a later call sees null and sets 1.
        if (speed != null) {
            butterscotchRunner.fastForwardSpeed = speed
        } else {
            fastForwardActiveButtonId.value = null
        }
    } else {
        butterscotchRunner.fastForwardSpeed = 1f
    }
}
