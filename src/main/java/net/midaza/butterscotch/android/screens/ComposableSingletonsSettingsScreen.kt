/*
 * Holds fixed Compose content for a delete confirmation: Delete and Cancel button labels and a
 * warning text.
 */
package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
internal object ComposableSingletonsSettingsScreen {
    /**
     * The color is read from MaterialTheme each time this composes, so it follows the current
     * theme's error color.
     */
    var deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete",
            color = MaterialTheme.colorScheme.error,
        )
    }

    var cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    var deleteConfirmationText: @Composable () -> Unit = {
        Text(text = "This removes the game bundle and all of its saves. This can't be undone.")
    }
}
