/*
 * Resets the gamepad editor to the current layout, clears the active fast-forward button and
 * restores the left mouse button as the override.
 */
package com.dalrelia.vocies61

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.components.GamepadEditorState
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.GmlMouseButton

suspend fun resetGamepadEditor(
    mouseButtonOverride: MutableState<GmlMouseButton>,
    editorState: MutableState<GamepadEditorState?>,
    layout: MutableState<GamepadLayout>,
    fastForwardActiveButtonId: MutableState<UUID?>,
) {
    val state = editorState.value
    // With no editor open, only the fast-forward and mouse override resets happen.
    if (state != null) {
        state.layout = layout.value
        state.initialLayout = layout.value
    }
    fastForwardActiveButtonId.value = null
    mouseButtonOverride.value = GmlMouseButton.LEFT_BUTTON
}
