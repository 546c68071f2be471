/*
 * Holds the fixed pieces of the gamepad layout manager UI as composable lambdas, created once when
 * the object is first used. Each field is a single shared instance, so callers pass the same
 * lambda object on every recomposition instead of building a new one. Some take a RowScope
 * receiver so they fit slots such as Material 3 button content; the rest fill plain slots like
 * titles, labels and icons.
 */
package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLayoutManagerScreen {
  internal val titleText: @Composable () -> Unit = @Composable {
    Text(text = "Gamepad Layouts")
  }

  /**
   * A non-null contentDescription makes accessibility services announce this icon, since the Icon
   * itself draws no text.
   */
  internal val importLayoutIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = "Import layout",
    )
  }

  /**
   * Reads the error color from MaterialTheme at composition time, so it follows the current theme;
   * deleteText and deleteIcon use the same color.
   */
  internal val deleteButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val cancelDeleteButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
  }

  internal val deleteConfirmationText: @Composable () -> Unit = @Composable {
    Text(text = "Games using this layout will fall back to the default. This can't be undone.")
  }

  internal val defaultBadgeText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Default")
  }

  internal val manageLayoutIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.MoreVert,
      contentDescription = "Manage layout",
    )
  }

  internal val exportText: @Composable () -> Unit = @Composable {
    Text(text = "Export")
  }

  /**
   * contentDescription is null so accessibility services skip this icon; renameIcon and deleteIcon
   * do the same.
   */
  internal val exportIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Share,
      contentDescription = null,
    )
  }

  internal val renameText: @Composable () -> Unit = @Composable {
    Text(text = "Rename")
  }

  internal val renameIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Edit,
      contentDescription = null,
    )
  }

  internal val deleteText: @Composable () -> Unit = @Composable {
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val deleteIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.error,
    )
  }

  /**
   * Typed with a RowScope receiver, unlike renameText, so it matches a row-scoped slot.
   */
  internal val renameButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Rename")
  }

  internal val cancelRenameButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
  }

  internal val renameDialogTitle: @Composable () -> Unit = @Composable {
    Text(text = "Rename layout")
  }

  internal val nameLabel: @Composable () -> Unit = @Composable {
    Text(text = "Name")
  }
}
