package net.midaza.butterscotch.android.screens

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.components.NameDialog
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameLibrary

/** The gamepad layouts by orientation: import a layout file; export, rename or delete a custom layout. */
@Composable
fun LayoutManagerScreen(library: GameLibrary, layoutLibrary: LayoutLibrary, nav: NavHostController) {
    val singletons = ComposableSingletonsLayoutManagerScreen
    val context = LocalContext.current
    var menuFor by remember { mutableStateOf<GamepadLayout?>(null) }
    var renaming by remember { mutableStateOf<GamepadLayout?>(null) }
    var deleting by remember { mutableStateOf<GamepadLayout?>(null) }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) runCatching {
            layoutLibrary.import(context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() })
        }.onFailure { Toast.makeText(context, "Not a layout file", Toast.LENGTH_SHORT).show() }
    }
    val export = { layout: GamepadLayout ->
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", layoutLibrary.fileOf(layout.id))
        val share = Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(share, layout.name))
    }

    Scaffold(topBar = {
        ButterscotchTopBar(title = singletons.titleText, nav = nav, actions = {
            IconButton(onClick = { importer.launch(arrayOf("application/json")) }, content = singletons.importLayoutIcon)
        })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            for (orientation in GamepadLayout.GamepadTargetOrientation.entries) {
                item {
                    Text(
                        orientation.name.lowercase().replaceFirstChar { it.uppercase() },
                        Modifier.padding(16.dp),
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                items(layoutLibrary.entries.filter { it.orientation == orientation }, key = { it.id }) { layout ->
                    ListItem(headlineContent = { Text(layout.name) }, trailingContent = {
                        if (layoutLibrary.isBuiltIn(layout.id)) {
                            Badge(content = singletons.defaultBadgeText)
                        } else Box {
                            IconButton(onClick = { menuFor = layout }, content = singletons.manageLayoutIcon)
                            DropdownMenu(menuFor == layout, { menuFor = null }) {
                                val item = { text: @Composable () -> Unit, icon: @Composable () -> Unit, action: () -> Unit ->
                                    @Composable {
                                        DropdownMenuItem(text, {
                                            menuFor = null
                                            action()
                                        }, leadingIcon = icon)
                                    }
                                }
                                item(singletons.exportText, singletons.exportIcon) { export(layout) }()
                                item(singletons.renameText, singletons.renameIcon) { renaming = layout }()
                                item(singletons.deleteText, singletons.deleteIcon) { deleting = layout }()
                            }
                        }
                    })
                }
            }
        }
    }

    renaming?.let { layout ->
        NameDialog(
            singletons.renameDialogTitle, singletons.nameLabel,
            singletons.renameButtonText, singletons.cancelRenameButtonText, layout.name,
            onConfirm = {
                layoutLibrary.upsert(layout.copy(name = it))
                renaming = null
            },
        ) { renaming = null }
    }
    deleting?.let { layout ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text(layout.name) },
            text = singletons.deleteConfirmationText,
            confirmButton = {
                TextButton(onClick = {
                    layoutLibrary.remove(layout.id)
                    library.dropLayout(layout.id)
                    deleting = null
                }, content = singletons.deleteButtonText)
            },
            dismissButton = { TextButton(onClick = { deleting = null }, content = singletons.cancelDeleteButtonText) },
        )
    }
}
