/*
 * Renders one launcher cell for the game at the given index by building a launch action and a
 * navigation action for that entry, memoizing both, and passing them with the library to GameTile.
 */
package net.midaza.butterscotch.android.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.library.GameLibrary

@Composable
fun LauncherItem(
    scope: LazyItemScope,
    index: Int,
    items: List<GameEntry>,
    library: GameLibrary,
    context: Context,
    nav: NavHostController
) {
    // Throws if index is outside items, so the index must come from this same list.
    val entry = items[index]

    // One cell per game entry.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Keyed on context and entry, so the action is rebuilt only when either changes, not on
        // every recomposition.
        val launch = remember(context, entry) {
            GameLaunchAction(
                context,
                entry
            )
        }
        val navigate = remember(nav, entry) {
            GameNavigationAction(
                nav,
                entry
            )
        }
        GameTile(
            library,
            entry,
            launch,
            navigate
        )
    }
}
