package net.midaza.butterscotch.android.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** The launcher's top bar; its leading button goes back when there is a screen to go back to. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ButterscotchTopBar(
    title: @Composable () -> Unit,
    nav: NavHostController,
    leadingButton: @Composable () -> Unit = { if (nav.previousBackStackEntry != null) ButterscotchBackButton(nav) },
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(title = title, navigationIcon = leadingButton, actions = actions)
}

@Composable
fun ButterscotchBackButton(nav: NavHostController) {
    IconButton(onClick = { nav.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
