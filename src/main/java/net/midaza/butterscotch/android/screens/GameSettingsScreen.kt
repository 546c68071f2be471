/*
 * Shows the settings screen for one stored game and writes its edits back when the screen is left.
 * The entry is looked up by id, its icon file is decoded once, and the entry's saved values seed a
 * metadata form state. MetadataForm edits that state in place. The dispose callback then builds
 * one settings update from the state's final values.
 */
package net.midaza.butterscotch.android.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.util.UUID
import net.midaza.butterscotch.android.components.ButterscotchBackButton
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.components.MetadataForm
import net.midaza.butterscotch.android.components.rememberGameMetadataFormState
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameLibrary
import net.midaza.butterscotch.android.pe.scanIconCandidates

@Composable
fun GameSettingsScreen(
    gameLibrary: GameLibrary,
    layoutLibrary: LayoutLibrary,
    gameId: UUID,
    nav: NavHostController
) {
    val entry = gameLibrary.findById(gameId)
    // Unknown game id: render nothing.
    if (entry == null)
        return

    // Decoded only on first composition, not on recomposition; a missing file or an undecodable
    // image gives a null bitmap.
    val iconBitmap = remember {
        val file = gameLibrary.iconFile(entry)
        if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
    }

    // Every field starts from the entry's stored value, so leaving without edits writes those same
    // values back.
    val formState = rememberGameMetadataFormState(
        gameId = entry.id,
        defaultTitle = entry.title,
        iconBitmap = iconBitmap,
        portraitLayout = entry.portraitLayout,
        landscapeLayout = entry.landscapeLayout,
        runnerOs = entry.runnerOs,
        enablePhysicalControllers = entry.enablePhysicalControllers,
        enablePhysicalKeyboard = entry.enablePhysicalKeyboard,
        widescreenHack = entry.enableWidescreenHack,
        postProcessing = entry.postProcessing
    )

    // Persist on exit.
    DisposableEffect(Unit) {
        // Runs when the screen leaves composition, so it reads the form state as the user left it.
        // A title of "  " trims to empty and falls back to the stored title. A runner OS is null
        // when no runner is selected.
        onDispose {
            gameLibrary.updateSettings(
                GameLibrary.UpdateSettings(
                    gameId = entry.id,
                    title = formState.title.trim().ifBlank { entry.title },
                    portraitLayout = formState.portraitPicker.layout,
                    landscapeLayout = formState.landscapePicker.layout,
                    runnerOs = formState.selectedRunner()?.name,
                    enablePhysicalControllers = formState.enablePhysicalControllers,
                    enablePhysicalKeyboard = formState.enablePhysicalKeyboard,
                    widescreenHack = formState.widescreenHack,
                    postProcessing = formState.postProcessing,
                    icon = formState.icon
                )
            )
        }
    }

    Scaffold(
        topBar = { ButterscotchTopBar(title = {}, nav = nav, leadingButton = { ButterscotchBackButton(nav) }) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(24.dp)
        ) {
            // The icon scan is passed as a lambda, so the bundle directory is only scanned when
            // the form invokes it.
            MetadataForm(
                layoutLibrary = layoutLibrary,
                state = formState,
                iconField = null,
                scanIconCandidates = { scanIconCandidates(gameLibrary.bundleDir(entry)) }
            )
        }
    }
}
