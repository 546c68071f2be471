package net.midaza.butterscotch.android.screens

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.dalrelia.vocies61.GameActivity
import net.midaza.butterscotch.android.MainActivity
import net.midaza.butterscotch.android.Route
import net.midaza.butterscotch.android.components.IconImage
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.library.GameLibrary

/** Starts [entry] in the game activity. */
class GameLaunchAction(private val context: Context, private val entry: GameEntry) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(context, GameActivity::class.java).putExtra(MainActivity.EXTRA_GAME_ID, entry.id.toString())
        )
    }
}

/** Opens the overview of [entry]. */
class GameNavigationAction(private val nav: NavHostController, private val entry: GameEntry) : () -> Unit {
    override fun invoke() = nav.navigate(Route.GameOverview(entry.id.toString()))
}

/** A game in the launcher's list: tapping it plays the game. */
@Composable
fun GameTile(library: GameLibrary, entry: GameEntry, launch: GameLaunchAction, navigate: GameNavigationAction) {
    val singletons = ComposableSingletons.LauncherScreenKt
    val icon = remember(entry) {
        library.iconFile(entry).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.absolutePath) }
    }
    Card(onClick = launch, modifier = Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            IconImage(icon, Modifier.size(56.dp))
            Text(entry.title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            IconButton(
                onClick = { library.setFavorite(entry.id, !entry.favorite) },
                content = if (entry.favorite) singletons.unfavoriteIcon else singletons.favoriteIcon,
            )
            IconButton(onClick = navigate, content = singletons.gameSettingsIcon)
        }
    }
}
