package net.midaza.butterscotch.android.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.NavHostController
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import net.midaza.butterscotch.android.ButterscotchUtils
import net.midaza.butterscotch.android.Route
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.library.GameLibrary

private const val DISCORD_URL = "https://discord.gg/example_server"
private const val LORITTA_URL = "https://loritta.example.com"
private const val SPARKLYPOWER_URL = "https://sparklypower.example.com"

/** The game list, favourites first, with the menu, the Add Game button and the update snackbar. */
@Composable
fun LauncherScreen(library: GameLibrary, nav: NavHostController, updateAvailableClickCallback: () -> Unit) {
    val context = LocalContext.current
    val singletons = ComposableSingletons.LauncherScreenKt
    val snackbar = remember { SnackbarHostState() }
    var menuOpen by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (updateAvailable(context) &&
            snackbar.showSnackbar("An update is available", "Update", duration = SnackbarDuration.Indefinite) ==
            SnackbarResult.ActionPerformed
        ) updateAvailableClickCallback()
    }
    val menuItem: @Composable (@Composable () -> Unit, @Composable () -> Unit, () -> Unit) -> Unit = { text, icon, action ->
        DropdownMenuItem(text, {
            menuOpen = false
            action()
        }, leadingIcon = icon)
    }
    val open = { url: String -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }

    Scaffold(
        topBar = {
            ButterscotchTopBar(title = singletons.titleText, nav = nav, actions = {
                IconButton(onClick = { menuOpen = true }, content = singletons.moreOptionsIcon)
                DropdownMenu(menuOpen, { menuOpen = false }) {
                    menuItem(singletons.settingsText, singletons.settingsIcon) { nav.navigate(Route.GeneralSettings) }
                    menuItem(singletons.discordText, singletons.discordIcon) { open(DISCORD_URL) }
                    menuItem(singletons.lorittaText, singletons.starIcon) { open(LORITTA_URL) }
                    menuItem(singletons.sparklyPowerText, singletons.pickaxeIcon) { open(SPARKLYPOWER_URL) }
                    menuItem(singletons.aboutText, singletons.infoIcon) { nav.navigate(Route.About) }
                }
            })
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(singletons.addGameText, singletons.addIcon, { nav.navigate(Route.ImportGame) })
        },
        snackbarHost = { SnackbarHost(snackbar, snackbar = singletons.snackbarContent) },
    ) { padding ->
        val games = library.entries.sortedByDescending { it.favorite }
        LazyColumn(
            Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp), // the last row scrolls clear of Add Game
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(games.size, LauncherItemKey({ _, entry -> entry.id }, games), LauncherItemType(games)) { index ->
                LauncherItem(this, index, games, library, context, nav)
            }
        }
    }
}

/** Whether the server offers a version code above the running app's. */
private suspend fun updateAvailable(context: Context) = runCatching {
    val latest = ButterscotchUtils.http.get("/api/v1/version").bodyAsText().trim().toLong()
    latest > PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}.getOrDefault(false)
