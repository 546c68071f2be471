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

/**
 * Every member is a val created once when this object loads, so every caller gets the same lambda
 * instance. None captures outside state, so sharing them across screens and recompositions changes
 * nothing they draw.
 */
internal object `ComposableSingletons$LayoutManagerScreenKt` {
  internal val `lambda$_632467858`: @Composable () -> Unit = @Composable {
    Text(text = "Gamepad Layouts")
  }

  internal val `lambda$_898823442`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = "Import layout",
    )
  }

  /**
   * The RowScope receiver fits a button's content slot. The plain "Delete" further down has no
   * receiver, so the two cannot stand in for each other.
   */
  internal val `lambda$143307133`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$1124057915`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
  }

  internal val `lambda$2016050165`: @Composable () -> Unit = @Composable {
    Text(text = "Games using this layout will fall back to the default. This can't be undone.")
  }

  internal val `lambda$_2104917385`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Default")
  }

  internal val `lambda$339595573`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.MoreVert,
      contentDescription = "Manage layout",
    )
  }

  internal val `lambda$_47462626`: @Composable () -> Unit = @Composable {
    Text(text = "Export")
  }

  /**
   * A null description makes accessibility services skip the icon, so the label must come from
   * accompanying text such as "Export".
   */
  internal val `lambda$_848611999`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Share,
      contentDescription = null,
    )
  }

  internal val `lambda$_1868794823`: @Composable () -> Unit = @Composable {
    Text(text = "Rename")
  }

  internal val `lambda$_1698354500`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Edit,
      contentDescription = null,
    )
  }

  internal val `lambda$667742064`: @Composable () -> Unit = @Composable {
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  /**
   * Uses the same error colour as the "Delete" text so the two match under any theme.
   */
  internal val `lambda$1252135219`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.error,
    )
  }

  internal val `lambda$_1049081486`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Rename")
  }

  internal val `lambda$845252400`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
  }

  internal val `lambda$1791436043`: @Composable () -> Unit = @Composable {
    Text(text = "Rename layout")
  }

  internal val `lambda$1867189008`: @Composable () -> Unit = @Composable {
    Text(text = "Name")
  }
}
