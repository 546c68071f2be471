package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import net.midaza.butterscotch.android.Route
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.components.NameDialog
import net.midaza.butterscotch.android.library.GameLibrary
import java.util.UUID

/** A game's save slots, the active one marked; new slots are named here. */
@Composable
fun SaveSlotListScreen(library: GameLibrary, gameId: UUID, nav: NavHostController) {
    val entry = library.findById(gameId) ?: return
    val singletons = ComposableSingletonsSaveSlotListScreen
    var slots by remember { mutableStateOf(library.saveSlots(entry)) }
    var creating by remember { mutableStateOf(false) }

    Scaffold(topBar = {
        ButterscotchTopBar(title = singletons.saveSlotsTitle, nav = nav, actions = {
            IconButton(onClick = { creating = true }, content = singletons.newSaveSlotIcon)
        })
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            items(slots, key = { it.id }) { slot ->
                ListItem(
                    headlineContent = { Text(slot.name) },
                    supportingContent = if (entry.activeSaveSlot == slot.id) {
                        { Badge(content = singletons.activeBadgeText) }
                    } else null,
                    trailingContent = {
                        IconButton(
                            onClick = { nav.navigate(Route.SaveSlotDetail(gameId.toString(), slot.id)) },
                            content = singletons.manageSlotIcon,
                        )
                    },
                )
            }
        }
    }

    if (creating) {
        NameDialog(
            singletons.newSaveSlotTitle, singletons.nameLabel, singletons.createButtonText, singletons.cancelButtonText, "",
            onConfirm = {
                library.createSaveSlot(entry, it)
                slots = library.saveSlots(entry)
                creating = false
            },
        ) { creating = false }
    }
}

/** One save slot: its files; make it the active one, rename it or delete it. */
@Composable
fun SaveSlotDetailScreen(library: GameLibrary, gameId: UUID, slotId: String, nav: NavHostController) {
    val entry = library.findById(gameId) ?: return
    var slot by remember { mutableStateOf(library.saveSlots(entry).firstOrNull { it.id == slotId }) }
    val current = slot ?: return
    var renaming by remember { mutableStateOf(false) }
    val files = remember {
        val dir = library.saveSlotDir(entry, slotId)
        dir.walkTopDown().filter { it.isFile }.map { it.relativeTo(dir).path }.toList()
    }

    Scaffold(topBar = { ButterscotchTopBar(title = { Text(current.name) }, nav = nav) }) { padding ->
        Column(Modifier.padding(padding).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (entry.activeSaveSlot == slotId) {
                Text("This is the active slot")
            } else {
                Button(onClick = { library.setActiveSaveSlot(entry, slotId) }) { Text("Make active") }
            }
            OutlinedButton(onClick = { renaming = true }) { Text("Rename") }
            OutlinedButton(onClick = {
                library.deleteSaveSlot(entry, slotId)
                nav.popBackStack()
            }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            Text("Files", style = MaterialTheme.typography.titleSmall)
            if (files.isEmpty()) Text("No save files yet")
            files.forEach { Text(it) }
        }
    }

    if (renaming) {
        NameDialog({ Text("Rename slot") }, { Text("Name") }, { Text("Rename") }, { Text("Cancel") }, current.name, {
            library.renameSaveSlot(entry, slotId, it)
            slot = current.copy(name = it)
            renaming = false
        }) { renaming = false }
    }
}
