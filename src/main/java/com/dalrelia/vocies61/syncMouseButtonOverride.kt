/*
 * Sets the mouse-button override from the active MouseButton element in the layout, with the left
 * button as the default.
 */
package com.dalrelia.vocies61

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.GmlMouseButton

suspend fun syncMouseButtonOverride(
    mouseButtonOverride: MutableState<GmlMouseButton>,
    layout: MutableState<GamepadLayout>,
    activeMouseButtonId: MutableState<UUID?>,
) {
    mouseButtonOverride.value =
        (layout.value.elements.firstOrNull {
            it.id == activeMouseButtonId.value
        } as? GamepadElement.MouseButton)?.button
            ?: GmlMouseButton.LEFT_BUTTON
}
