/*
 * Supplies ready-made composable lambdas for a launcher screen: icon and text slots for menus,
 * buttons and favorite toggles, plus a snackbar renderer. Each lambda is stored in a property of a
 * nested singleton object, so every caller that reads a property gets the same lambda instance.
 * snackbarContent is the only entry with logic. It takes SnackbarData, wraps a styled Snackbar in
 * a SwipeToDismissBox whose background slot is the empty swipeBackground lambda, and routes both
 * swipe and action taps back to that SnackbarData.
 */
package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.dalrelia.vocies61.R

import net.midaza.butterscotch.android.components.FrameAnimationImage

/**
 * Kotlin initializes an object once, on first access. After that, each property below keeps a
 * single lambda for the life of the process, instead of a new lambda being built wherever it is
 * used.
 */
internal object ComposableSingletons {
    /**
     * snackbarContent refers to swipeBackground through this object's full path. That reference is
     * only read when the snackbar lambda runs during composition, and by then every property here
     * has been initialized, so declaration order does not matter.
     */
    internal object LauncherScreenKt {
        // Title Text
        internal val titleText: @Composable (() -> Unit) = {
            Text("Butterscotch")
        }

        // More Options Icon
        internal val moreOptionsIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.MoreVert, contentDescription = "More options", tint = Color.Black)
        }

        // Settings Icon
        internal val settingsIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.Settings, contentDescription = null)
        }

        // Settings Text
        internal val settingsText: @Composable (() -> Unit) = {
            Text("Settings")
        }

        // Discord Icon
        internal val discordIcon: @Composable (() -> Unit) = {
            Icon(painterResource(R.drawable.discord), contentDescription = null, modifier = Modifier.size(24.dp))
        }

        // Discord Text
        internal val discordText: @Composable (() -> Unit) = {
            Text("Discord Community")
        }

        // Star Icon
        internal val starIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(24.dp))
        }

        // Loritta Text
        internal val lorittaText: @Composable (() -> Unit) = {
            Text("Loritta")
        }

        // Pickaxe Icon
        internal val pickaxeIcon: @Composable (() -> Unit) = {
            Icon(painterResource(R.drawable.pickaxe), contentDescription = null, modifier = Modifier.size(24.dp))
        }

        // SparklyPower Text
        internal val sparklyPowerText: @Composable (() -> Unit) = {
            Text("SparklyPower")
        }

        // Info Icon
        internal val infoIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.Info, contentDescription = null)
        }

        // About Text
        internal val aboutText: @Composable (() -> Unit) = {
            Text("About")
        }

        // Add Game Text
        internal val addGameText: @Composable (() -> Unit) = {
            Text("Add Game")
        }

        // Add Game Icon
        internal val addIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.Add, contentDescription = null)
        }

        // Unfavorite Star Icon
        internal val unfavoriteIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.Star, contentDescription = "Unfavorite Game", tint = Color(0xFFFEB529))
        }

        // Favorite Star Border Icon
        internal val favoriteIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.StarBorder, contentDescription = "Favorite Game", tint = Color(0xFFFEB529))
        }

        // Game Settings Icon
        internal val gameSettingsIcon: @Composable (() -> Unit) = {
            Icon(Icons.Filled.Settings, contentDescription = "Game settings")
        }

        // Empty background shown behind the snackbar while swiping
        internal val swipeBackground: @Composable (RowScope.() -> Unit) = {
        }

        // Snackbar Content
        internal val snackbarContent: @Composable ((SnackbarData) -> Unit) = { snackbarData ->
            // SwipeToDismiss state
            val dismissState = rememberSwipeToDismissBoxState()

            SwipeToDismissBox(
                state = dismissState,
                backgroundContent = ComposableSingletons.LauncherScreenKt.swipeBackground,
                onDismiss = { snackbarData.dismiss() }
            ) {
                // The 12dp padding insets the snackbar inside the swipe box. The action slot
                // checks actionLabel: when it is null, the slot emits nothing and no button is
                // shown; when it is set, a TextButton with that label is shown. Colors are fixed
                // here, except the action color, which is read from the current MaterialTheme at
                // composition time.
                Snackbar(
                    modifier = Modifier.padding(12.dp),
                    action = {
                        snackbarData.visuals.actionLabel?.let { actionLabel ->
                            TextButton(
                                onClick = { snackbarData.performAction() }
                            ) {
                                // Tapping the button calls performAction on the same SnackbarData
                                // that the swipe callback dismisses. With Material3's
                                // SnackbarHostState, performAction makes the suspended
                                // showSnackbar call return ActionPerformed, while dismiss makes it
                                // return Dismissed.
                                Text(actionLabel)
                            }
                        }
                    },
                    containerColor = Color(0xFF2B2B2B), // Custom background
                    contentColor = Color.White,         // Text color
                    actionContentColor = MaterialTheme.colorScheme.primary, // Action button color
                    content = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Being the first child of the Row, the animated image appears before
                            // the message. The two drawables are passed as a list in that order,
                            // together with a label string and fixed numeric arguments that
                            // FrameAnimationImage interprets.
                            FrameAnimationImage(listOf(R.drawable.update_1, R.drawable.update_2), 500, "Update Image", 8, 8, 3)

                            // The Row centers its children vertically. This 8dp spacer keeps a
                            // fixed horizontal gap between the image and the message text,
                            // whatever length the message is.
                            Spacer(modifier = Modifier.width(8.dp))

                            // Display the message
                            Text(snackbarData.visuals.message)
                        }
                    }
                )
            }
        }
    }
}
