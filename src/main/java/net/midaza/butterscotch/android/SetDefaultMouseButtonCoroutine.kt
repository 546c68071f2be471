/*
 * Resets input state: stores the current layout in an open editor state and clears the
 * fast-forward and mouse button overrides.
 */
package net.midaza.butterscotch.android

import androidx.compose.runtime.MutableState
import java.util.UUID
import net.midaza.butterscotch.android.components.GamepadEditorState
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.GmlMouseButton

suspend fun setDefaultMouseButtonCoroutine(
    mouseButtonOverride: MutableState<GmlMouseButton>,
    editorState: MutableState<GamepadEditorState?>,
    layout: MutableState<GamepadLayout>,
    fastForwardActiveButtonId: MutableState<UUID?>
) {
    // With no editor state this block is skipped; otherwise the current and initial layouts both
    // take the same layout value.
    editorState.value?.apply {
        this.layout = layout.value
        initialLayout = layout.value
    }
    // Only the active id is cleared here; the runner's fast-forward speed is not touched.
    fastForwardActiveButtonId.value = null
    mouseButtonOverride.value = GmlMouseButton.LEFT_BUTTON
}
