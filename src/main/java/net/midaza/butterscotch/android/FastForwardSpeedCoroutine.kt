/*
 * Applies the speed of the layout's active fast-forward button to the runner, or 1f when no button
 * is active.
 */
package net.midaza.butterscotch.android

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadLayout

suspend fun fastForwardSpeedCoroutine(
    butterscotchRunner: ButterscotchDroidRunner,
    fastForwardActiveButtonId: MutableState<UUID?>,
    layout: MutableState<GamepadLayout>
) {
    // Clearing a stale id leaves the speed unchanged; only a later call with a null id resets it
    // to 1f.
    if (fastForwardActiveButtonId.value != null) {
        // The cast requires the stored id to name a FastForward element; an element of another
        // type with that id would throw.
        val activeElement = layout.value.elements.firstOrNull {
            it.id == fastForwardActiveButtonId.value
        } as GamepadElement.FastForward?
        if (activeElement != null) {
            butterscotchRunner.fastForwardSpeed = activeElement.speed
        } else {
            // The active element is no longer in the layout; clear the active state.
            fastForwardActiveButtonId.value = null
        }
    } else {
        // Normal speed.
        butterscotchRunner.fastForwardSpeed = 1f
    }
}
