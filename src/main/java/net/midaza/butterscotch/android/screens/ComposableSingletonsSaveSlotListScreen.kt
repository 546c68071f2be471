/*
 * Holds fixed Compose content for a save slot list screen: text for a title, an active badge, a
 * new-slot dialog title, a name label and create/cancel buttons, plus Add and Settings icons. Each
 * property holds one lambda, made when the object is first used, so every read returns that same
 * instance.
 */
package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
internal object ComposableSingletonsSaveSlotListScreen {
    /**
     * The RowScope receiver lets this fit a row-scoped content slot, such as a Material3 button's
     * content.
     */
    var activeBadgeText: @Composable RowScope.() -> Unit = {
        Text(text = "Active")
    }

    var saveSlotsTitle: @Composable () -> Unit = {
        Text(text = "Save Slots")
    }

    /**
     * contentDescription gives screen readers a label for the icon.
     */
    var newSaveSlotIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "New save slot",
        )
    }

    var manageSlotIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "Manage slot",
        )
    }

    var newSaveSlotTitle: @Composable () -> Unit = {
        Text(text = "New save slot")
    }

    var nameLabel: @Composable () -> Unit = {
        Text(text = "Name")
    }

    var createButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Create")
    }

    var cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
}
