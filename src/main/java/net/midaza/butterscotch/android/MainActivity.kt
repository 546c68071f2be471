package net.midaza.butterscotch.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.screens.GameLaunchAction
import net.midaza.butterscotch.android.settings.SettingsStore
import net.midaza.butterscotch.android.theme.ButterscotchAndroidTheme
import java.util.UUID

/** Hosts the launcher. Started by a pinned game shortcut, it also starts that game. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gameLibrary = Libraries.loadGameLibrary(this)
        val layoutLibrary = LayoutLibrary.load(this)
        val settingsStore = SettingsStore.load(this)

        if (savedInstanceState == null && intent.action == ACTION_LAUNCH_GAME) {
            intent.getStringExtra(EXTRA_GAME_ID)
                ?.let { gameLibrary.findById(UUID.fromString(it)) }
                ?.let { GameLaunchAction(this, it).invoke() }
        }

        setContent {
            ButterscotchAndroidTheme {
                ButterscotchApp(gameLibrary, layoutLibrary, settingsStore) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${ButterscotchUtils.serverUrl}/update")))
                }
            }
        }
    }

    companion object {
        const val ACTION_LAUNCH_GAME = "net.midaza.butterscotch.android.action.LAUNCH_GAME"
        const val EXTRA_GAME_ID = "net.midaza.butterscotch.android.EXTRA_GAME_ID"
    }
}
