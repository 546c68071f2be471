package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import net.midaza.butterscotch.android.Route
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.components.SwitchRow
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameLibrary
import net.midaza.butterscotch.android.settings.SettingsStore

/** The settings every game plays with: haptic feedback, when the virtual gamepad hides, and its layouts. */
@Composable
fun GeneralSettingsScreen(library: GameLibrary, layoutLibrary: LayoutLibrary, settingsStore: SettingsStore, nav: NavHostController) {
    val settings = settingsStore.settings
    Scaffold(topBar = { ButterscotchTopBar(title = { Text("Settings") }, nav = nav) }) { padding ->
        Column(Modifier.padding(padding).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SwitchRow("Haptic feedback", settings.enableHapticFeedback) { on ->
                settingsStore.update { it.copy(enableHapticFeedback = on) }
            }
            Text("Haptic strength")
            Slider(settings.hapticStrength, { strength ->
                settingsStore.update { it.copy(hapticStrength = strength) }
            }, enabled = settings.enableHapticFeedback)
            SwitchRow("Hide the gamepad while a controller is used", settings.hideVirtualGamepadWhenUsingPhysicalController) { on ->
                settingsStore.update { it.copy(hideVirtualGamepadWhenUsingPhysicalController = on) }
            }
            SwitchRow("Hide the gamepad while a keyboard is used", settings.hideVirtualGamepadWhenUsingPhysicalKeyboard) { on ->
                settingsStore.update { it.copy(hideVirtualGamepadWhenUsingPhysicalKeyboard = on) }
            }
            OutlinedButton(onClick = { nav.navigate(Route.LayoutManager) }) { Text("Gamepad layouts") }
        }
    }
}
