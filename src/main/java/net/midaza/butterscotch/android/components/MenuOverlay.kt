package net.midaza.butterscotch.android.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.screens.GameLogContent
import java.io.File
import java.util.UUID

private val RENDER_RESOLUTIONS = listOf("native", "1080p", "720p", "480p")

/** The in-game menu, over the paused game while [open]. */
@Composable
fun MenuOverlay(
    open: Boolean,
    onOpenChange: (Boolean) -> Unit,
    onExit: () -> Unit,
    onEditLayout: () -> Unit,
    onFreeCamera: () -> Unit,
    portraitLayouts: List<GamepadLayout>,
    landscapeLayouts: List<GamepadLayout>,
    portraitLayoutId: UUID,
    landscapeLayoutId: UUID,
    onSelectPortraitLayout: (UUID) -> Unit,
    onSelectLandscapeLayout: (UUID) -> Unit,
    widescreenHack: Boolean,
    onWidescreenHackChange: (Boolean) -> Unit,
    postProcessing: GameEntry.PostProcessingSettings,
    onPostProcessingChange: (GameEntry.PostProcessingSettings) -> Unit,
    renderResolution: String,
    onRenderResolutionChange: (String) -> Unit,
    logsDir: File,
) {
    if (!open) return
    var showLogs by remember { mutableStateOf(false) }
    BackHandler { if (showLogs) showLogs = false else onOpenChange(false) }

    // Takes every touch, so nothing reaches the game or its controls below.
    val backdrop = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.85f))
        .pointerInput(Unit) {}
        .safeDrawingPadding()
        .padding(16.dp)
    if (showLogs) {
        Column(backdrop) {
            TextButton(onClick = { showLogs = false }) { Text("Back") }
            GameLogContent(logsDir, Modifier.weight(1f))
        }
        return
    }
    Column(backdrop.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { onOpenChange(false) }) { Text("Resume") }
        Button(onClick = {
            onOpenChange(false)
            onEditLayout()
        }) { Text("Edit layout") }
        Button(onClick = {
            onOpenChange(false)
            onFreeCamera()
        }) { Text("Free camera") }
        Button(onClick = { showLogs = true }) { Text("Logs") }
        Choice("Portrait layout", portraitLayouts.map { it.id }, portraitLayoutId, { id -> portraitLayouts.first { it.id == id }.name }, onSelectPortraitLayout)
        Choice("Landscape layout", landscapeLayouts.map { it.id }, landscapeLayoutId, { id -> landscapeLayouts.first { it.id == id }.name }, onSelectLandscapeLayout)
        SwitchRow("Widescreen hack", widescreenHack, onWidescreenHackChange)
        Choice("Post-processing", GameEntry.PostProcessingShader.entries, postProcessing.shader, { it.name }) {
            onPostProcessingChange(postProcessing.copy(shader = it))
        }
        Choice("Render resolution", RENDER_RESOLUTIONS, renderResolution, { it }, onRenderResolutionChange)
        Button(onClick = onExit, colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.error)) { Text("Exit game") }
    }
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
        Switch(checked, null)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> Choice(title: String, options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}
