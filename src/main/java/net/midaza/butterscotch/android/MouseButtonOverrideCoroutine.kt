/*
 * Sets the mouse button override from the layout's active mouse button element, falling back to
 * LEFT_BUTTON.
 */
package net.midaza.butterscotch.android

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.GmlMouseButton

suspend fun mouseButtonOverrideCoroutine(
    mouseButtonOverride: MutableState<GmlMouseButton>,
    layout: MutableState<GamepadLayout>,
    activeMouseButtonId: MutableState<UUID?>
) {
    // When no element's id equals the stored one, firstOrNull gives null and the elvis picks
    // LEFT_BUTTON.
    val activeElement = layout.value.elements.firstOrNull {
        it.id == activeMouseButtonId.value
    } as GamepadElement.MouseButton?
    mouseButtonOverride.value = activeElement?.button ?: GmlMouseButton.LEFT_BUTTON
}
