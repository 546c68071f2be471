package net.midaza.butterscotch.android.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.midaza.butterscotch.android.layouts.GamepadLayout.GamepadTargetOrientation
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameEntry
import java.util.UUID

/** The layout chosen for one orientation; null is that orientation's default layout. */
class LayoutPickerState(val orientation: GamepadTargetOrientation, layout: UUID?) {
    var layout by mutableStateOf(layout)
}

/** What the metadata form edits for game [gameId]. */
class GameMetadataFormState(
    val gameId: UUID,
    title: String,
    icon: Bitmap?,
    portraitLayout: UUID?,
    landscapeLayout: UUID?,
    runnerOs: GameEntry.RunnerOs,
    enablePhysicalControllers: Boolean,
    enablePhysicalKeyboard: Boolean,
    widescreenHack: Boolean,
    postProcessing: GameEntry.PostProcessingSettings,
) {
    var title by mutableStateOf(title)
    var icon by mutableStateOf(icon)
    val portraitPicker = LayoutPickerState(GamepadTargetOrientation.PORTRAIT, portraitLayout)
    val landscapePicker = LayoutPickerState(GamepadTargetOrientation.LANDSCAPE, landscapeLayout)
    var runnerOs by mutableStateOf(runnerOs)
    var enablePhysicalControllers by mutableStateOf(enablePhysicalControllers)
    var enablePhysicalKeyboard by mutableStateOf(enablePhysicalKeyboard)
    var widescreenHack by mutableStateOf(widescreenHack)
    var postProcessing by mutableStateOf(postProcessing)

    fun selectedRunner(): GameEntry.RunnerOs? = runnerOs
}

@Composable
fun rememberGameMetadataFormState(
    gameId: UUID,
    defaultTitle: String,
    iconBitmap: Bitmap?,
    portraitLayout: UUID?,
    landscapeLayout: UUID?,
    runnerOs: GameEntry.RunnerOs,
    enablePhysicalControllers: Boolean,
    enablePhysicalKeyboard: Boolean,
    widescreenHack: Boolean,
    postProcessing: GameEntry.PostProcessingSettings,
) = remember(gameId) {
    GameMetadataFormState(
        gameId, defaultTitle, iconBitmap, portraitLayout, landscapeLayout, runnerOs,
        enablePhysicalControllers, enablePhysicalKeyboard, widescreenHack, postProcessing,
    )
}

/**
 * A game's title, icon, layouts, runner OS, physical inputs, widescreen hack and post-processing.
 * Without an [iconField] the icon is picked among those that [scanIconCandidates] finds.
 */
@Composable
fun MetadataForm(
    layoutLibrary: LayoutLibrary,
    state: GameMetadataFormState,
    iconField: (@Composable () -> Unit)?,
    scanIconCandidates: () -> List<Bitmap>,
) {
    val scope = rememberCoroutineScope()
    var candidates by remember { mutableStateOf<List<Bitmap>?>(null) }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (iconField != null) {
            iconField()
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                IconImage(state.icon, Modifier.size(64.dp))
                OutlinedButton(onClick = {
                    scope.launch { candidates = withContext(Dispatchers.IO) { scanIconCandidates() } }
                }) { Text("Find icons") }
            }
            candidates?.let { found ->
                if (found.isEmpty()) Text("No icons in the game's executables")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    found.forEach { icon -> IconImage(icon, Modifier.size(48.dp).clickable { state.icon = icon }) }
                }
            }
        }
        OutlinedTextField(state.title, { state.title = it }, label = { Text("Title") }, singleLine = true)
        for (picker in listOf(state.portraitPicker, state.landscapePicker)) {
            val layouts = layoutLibrary.entries.filter { it.orientation == picker.orientation }
            val default = layouts.first { layoutLibrary.isBuiltIn(it.id) }.id
            Choice(
                "${picker.orientation.name.lowercase().replaceFirstChar { it.uppercase() }} layout",
                layouts.map { it.id },
                picker.layout ?: default,
                { id -> layouts.first { it.id == id }.name },
            ) { picker.layout = it.takeIf { it != default } }
        }
        Choice("Runner OS", GameEntry.RunnerOs.entries, state.runnerOs, { it.name }) { state.runnerOs = it }
        SwitchRow("Physical controllers", state.enablePhysicalControllers) { state.enablePhysicalControllers = it }
        SwitchRow("Physical keyboard", state.enablePhysicalKeyboard) { state.enablePhysicalKeyboard = it }
        SwitchRow("Widescreen hack", state.widescreenHack) { state.widescreenHack = it }
        Choice("Post-processing", GameEntry.PostProcessingShader.entries, state.postProcessing.shader, { it.name }) {
            state.postProcessing = state.postProcessing.copy(shader = it)
        }
    }
}

/** A game's icon, or a plain square where it has none. */
@Composable
internal fun IconImage(icon: Bitmap?, modifier: Modifier) {
    if (icon != null) {
        Image(icon.asImageBitmap(), contentDescription = "Game icon", modifier)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.primaryContainer))
    }
}
