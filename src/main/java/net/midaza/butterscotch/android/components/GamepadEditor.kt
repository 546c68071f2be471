package net.midaza.butterscotch.android.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.layouts.GamepadLayout

/** A layout being edited for [gameTitle]: [layout] holds the moves, [initialLayout] what was saved. */
class GamepadEditorState(val gameTitle: String, val keys: VirtualKeyState, layout: GamepadLayout) {
    var layout by mutableStateOf(layout)
    var initialLayout by mutableStateOf(layout)
}

/**
 * Save writes over the edited layout where [canOverwrite] allows it; Save as asks for a name and
 * ends the edit with the new layout. Back closes the editor as Close does.
 */
@Composable
fun GamepadEditorToolbar(
    state: GamepadEditorState,
    onSave: () -> Unit,
    onSaveAs: (name: String) -> Unit,
    onClose: () -> Unit,
    canOverwrite: Boolean,
) {
    var naming by remember { mutableStateOf(false) }
    BackHandler(onBack = onClose)
    Row(
        Modifier
            .safeDrawingPadding()
            .padding(8.dp)
            .background(Color(0xCC1E1E1E), RoundedCornerShape(50))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(state.gameTitle, color = Color.White)
        TextButton(
            onClick = {
                onSave()
                state.initialLayout = state.layout
            },
            enabled = canOverwrite && state.layout != state.initialLayout,
        ) { Text("Save") }
        TextButton(onClick = { naming = true }) { Text("Save as") }
        TextButton(onClick = onClose) { Text("Close") }
    }
    if (naming) {
        NameDialog({ Text("Save layout as") }, { Text("Name") }, { Text("Save") }, { Text("Cancel") }, state.layout.name, {
            naming = false
            onSaveAs(it)
            onClose()
        }) { naming = false }
    }
}
