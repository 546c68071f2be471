/*
 * Builds the app's navigation graph and starts it at the launcher. A single navigation controller
 * is passed to every screen so each one can push or pop destinations. The same game library,
 * layout library and settings store are handed to whichever screens take them, so those screens
 * share that state. Routes that point at a game carry its id as a string, which is parsed into a
 * UUID before the screen is built.
 */
package net.midaza.butterscotch.android

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameLibrary
import net.midaza.butterscotch.android.screens.AboutScreen
import net.midaza.butterscotch.android.screens.GameLogsScreen
import net.midaza.butterscotch.android.screens.GameSettingsScreen
import net.midaza.butterscotch.android.screens.GeneralSettingsScreen
import net.midaza.butterscotch.android.screens.ImportScreen
import net.midaza.butterscotch.android.screens.LauncherScreen
import net.midaza.butterscotch.android.screens.LayoutManagerScreen
import net.midaza.butterscotch.android.screens.LicensesScreen
import net.midaza.butterscotch.android.screens.SaveSlotDetailScreen
import net.midaza.butterscotch.android.screens.SaveSlotListScreen
import net.midaza.butterscotch.android.screens.SettingsScreen
import net.midaza.butterscotch.android.settings.SettingsStore
import java.util.UUID

/**
 * The caller supplies the shared stores. updateAvailableClickCallback is only forwarded, and the
 * launcher screen decides when to call it.
 */
@Composable
fun ButterscotchApp(
    gameLibrary: GameLibrary,
    layoutLibrary: LayoutLibrary,
    settingsStore: SettingsStore,
    updateAvailableClickCallback: () -> Unit
) {
    // rememberNavController keeps the same controller across recompositions, so the back stack
    // lasts while this composable stays composed.
    val controller = rememberNavController()

    // All four transitions take 250 ms. Enter and exit both slide toward Start, so the old and new
    // screens move together. The pop pair slides toward End, which reverses the motion when going
    // back.
    NavHost(
        controller,
        startDestination = Route.Launcher,

        enterTransition = {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Start,
                animationSpec = tween(250)
            )
        },

        exitTransition = {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Start,
                animationSpec = tween(250)
            )
        },

        popEnterTransition = {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.End,
                animationSpec = tween(250)
            )
        },

        popExitTransition = {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.End,
                animationSpec = tween(250)
            )
        },
    ) {
        // The launcher is the start destination and the only screen given the update callback.
        composable<Route.Launcher> {
            LauncherScreen(
                gameLibrary,
                controller,
                updateAvailableClickCallback
            )
        }

        composable<Route.ImportGame> {
            ImportScreen(
                gameLibrary,
                layoutLibrary,
                controller
            )
        }

        composable<Route.About> {
            AboutScreen(
                controller
            )
        }

        composable<Route.Licenses> {
            LicensesScreen(
                controller
            )
        }

        composable<Route.GeneralSettings> {
            GeneralSettingsScreen(
                gameLibrary,
                layoutLibrary,
                settingsStore,
                controller
            )
        }

        composable<Route.LayoutManager> {
            LayoutManagerScreen(
                gameLibrary,
                layoutLibrary,
                controller
            )
        }

        // The game overview route is drawn by SettingsScreen.
        composable<Route.GameOverview> {
            // toRoute rebuilds the typed route from the back stack entry's arguments.
            // UUID.fromString then throws IllegalArgumentException if gameId is not in UUID form,
            // for example "abc".
            val route = it.toRoute<Route.GameOverview>()

            SettingsScreen(
                gameLibrary,
                UUID.fromString(route.gameId),
                controller
            )
        }

        composable<Route.GameSettings> {
            val route = it.toRoute<Route.GameSettings>()

            GameSettingsScreen(
                gameLibrary,
                layoutLibrary,
                UUID.fromString(route.gameId),
                controller
            )
        }

        composable<Route.SaveSlotList> {
            val route = it.toRoute<Route.SaveSlotList>()

            SaveSlotListScreen(
                gameLibrary,
                UUID.fromString(route.gameId),
                controller
            )
        }

        // This route needs two ids: gameId is parsed into a UUID, while slotId is passed through
        // unchanged.
        composable<Route.SaveSlotDetail> {
            val route = it.toRoute<Route.SaveSlotDetail>()

            SaveSlotDetailScreen(
                gameLibrary,
                UUID.fromString(route.gameId),
                route.slotId,
                controller
            )
        }

        // Like the other game routes, the log screen gets the parsed game id together with the
        // shared game library.
        composable<Route.GameLogs> {
            val route = it.toRoute<Route.GameLogs>()

            GameLogsScreen(
                gameLibrary,
                UUID.fromString(route.gameId),
                controller
            )
        }
    }
}
