/*
 * Shows one game's page: it looks up the entry by id, decodes its icon once per entry, and lays
 * out a Play button and buttons that navigate to the game's settings, save slots and logs routes.
 * It also offers a home-screen shortcut request and a delete button. Deletion goes through a
 * confirmation dialog whose visibility is a remembered flag. Confirming removes the entry from the
 * library and pops back. If the id is not in the library, the composable returns before drawing
 * anything, not even the top bar.
 */
package net.midaza.butterscotch.android.screens

import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import net.midaza.butterscotch.android.Route
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.components.IconImage
import net.midaza.butterscotch.android.library.GameLibrary
import net.midaza.butterscotch.android.shortcuts.requestPinGameShortcut
import java.util.UUID

/** A game's overview: play it, and reach its settings, save slots, logs, shortcut and deletion. */
@Composable
fun SettingsScreen(library: GameLibrary, gameId: UUID, nav: NavHostController) {
    val entry = library.findById(gameId) ?: return
    val context = LocalContext.current
    var confirmDelete by remember { mutableStateOf(false) }
    // Keyed on the entry, so the file is read and decoded once per entry rather than on each
    // recomposition. A missing icon file leaves icon null, and IconImage gets that null as is.
    val icon = remember(entry) {
        library.iconFile(entry).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.absolutePath) }
    }
    // Every route below takes the game id in its string form.
    val id = gameId.toString()

    Scaffold(topBar = { ButterscotchTopBar(title = {}, nav = nav) }) { padding ->
        Column(
            Modifier.padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                IconImage(icon, Modifier.size(96.dp))
                Text(entry.title, style = MaterialTheme.typography.headlineSmall)
            }
            Button(onClick = GameLaunchAction(context, entry)) { Text("Play") }
            OutlinedButton(onClick = { nav.navigate(Route.GameSettings(id)) }) { Text("Game settings") }
            OutlinedButton(onClick = { nav.navigate(Route.SaveSlotList(id)) }) { Text("Save slots") }
            OutlinedButton(onClick = { nav.navigate(Route.GameLogs(id)) }) { Text("Logs") }
            OutlinedButton(onClick = {
                if (!requestPinGameShortcut(context, library, entry)) {
                    // Only a false result from requestPinGameShortcut shows this toast; success
                    // shows nothing here.
                    Toast.makeText(context, "This launcher can't pin shortcuts", Toast.LENGTH_SHORT).show()
                }
            }) { Text("Add to home screen") }
            OutlinedButton(onClick = { confirmDelete = true }, content = ComposableSingletonsSettingsScreen.deleteButtonText)
        }
    }

    // The dialog sits outside the Scaffold and shows while the flag is set; dismissing or
    // cancelling clears it. Confirming clears the flag before removing the entry and leaving the
    // screen.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Delete ${entry.title}?") },
            text = ComposableSingletonsSettingsScreen.deleteConfirmationText,
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    library.remove(entry.id)
                    nav.popBackStack()
                }, content = ComposableSingletonsSettingsScreen.deleteButtonText)
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }, content = ComposableSingletonsSettingsScreen.cancelButtonText)
            },
        )
    }
}
