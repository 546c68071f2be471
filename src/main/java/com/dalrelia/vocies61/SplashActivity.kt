package com.dalrelia.vocies61

import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

import net.midaza.butterscotch.android.Libraries
import net.midaza.butterscotch.android.library.GameEntry

/**
 * Finds or imports the "UFO 50" library entry, then starts the game SPLASH_DELAY_MS after it is
 * ready.
 */
class SplashActivity : ComponentActivity() {
    private val splashHandler = Handler(Looper.getMainLooper())
    private var pendingEntryId: UUID? = null
    private var gameLaunched = false
    private var uiState by mutableStateOf(SplashUiState.CHECKING)
    private val autoLaunchRunnable = Runnable {
        launchGameActivityIfReady()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use WindowCompat for edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Fullscreen immersive
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Cutout mode only exists from API 28 (P) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        setContent {
            // Keyed on this activity so recompositions reuse the same click lambda.
            val openTelegram = remember(this) { { openTelegram() } }
            SplashScreen(
                state = uiState,
                onTelegramClick = openTelegram,
            )
        }
        prepareGame()
    }

    override fun onDestroy() {
        // Drops any pending auto-launch so a destroyed splash never starts the game.
        splashHandler.removeCallbacks(autoLaunchRunnable)
        super.onDestroy()
    }

    private fun scheduleAutoLaunch() {
        // Clearing first keeps at most one launch queued when this is called again.
        splashHandler.removeCallbacks(autoLaunchRunnable)
        splashHandler.postDelayed(autoLaunchRunnable, SPLASH_DELAY_MS)
    }

    private fun prepareGame() {
        try {
            val library = Libraries.loadGameLibrary(this)

            // Check if game is already imported
            val existingEntry = library.entries.firstOrNull { it.title == "UFO 50" }
            if (existingEntry != null) {
                val wadFile = library.wadPath(existingEntry)
                val textJson = java.io.File(library.bundleDir(existingEntry), "ext/ENGLISH/0_Text.json")

                // Validate: data.win must have the expected size and the text data must be present
                val isValid = wadFile.exists() &&
                    wadFile.length() == EXPECTED_DATA_WIN_SIZE &&
                    textJson.exists()

                if (isValid) {
                    Log.i(TAG, "Game already imported, ready to play.")
                    pendingEntryId = existingEntry.id
                    uiState = SplashUiState.READY
                    scheduleAutoLaunch()
                    return
                } else {
                    Log.i(TAG, "Bundled game is stale (data.win=${wadFile.length()} bytes), re-importing...")
                    // A failed removal is only logged; the import still runs and the commit is
                    // asked to replace any existing entry.
                    try {
                        library.remove(existingEntry.id)
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to remove stale entry", e)
                    }
                }
            }

            // First launch: copy assets to staging and commit to library
            Log.i(TAG, "First run: extracting game files from assets...")
            uiState = SplashUiState.IMPORTING

            // Import runs off the main thread; every state change from it is posted back through
            // runOnUiThread.
            Thread {
                try {
                    val staging = library.beginStaging()
                    val stagingDir = staging.bundleDir

                    // A missing or empty "ufo50" asset folder extracts nothing, and the data.win
                    // check below then reports ERROR.
                    val ufoTopLevel = assets.list("ufo50") ?: emptyArray()
                    Log.i(TAG, "Extracting ${ufoTopLevel.size} top-level entries from assets/ufo50...")
                    for (name in ufoTopLevel) {
                        extractAssetTree(assets, "ufo50/$name", File(stagingDir, name))
                    }

                    // The extracted bundle must contain a non-empty data.win
                    val alreadyCopiedWad = File(stagingDir, "data.win")
                    // A zero-length file counts as failed extraction.
                    if (!alreadyCopiedWad.exists() || alreadyCopiedWad.length() == 0L) {
                        Log.e(TAG, "data.win extraction failed!")
                        runOnUiThread { uiState = SplashUiState.ERROR }
                        return@Thread
                    }

                    // Commit to library
                    library.commit(
                        staging = staging,
                        title = "UFO 50",
                        type = GameEntry.GameType.GameMakerStudio(
                            gmlFileVersion = 17,
                            wadFileName = "data.win",
                        ),
                        runnerOs = GameEntry.RunnerOs.ANDROID,
                        copyAssets = true,
                        replaceExisting = true,
                    )
                    Log.i(TAG, "Game imported successfully!")

                    // Throws if no entry has that title after the commit; the catch below then
                    // shows ERROR.
                    val newEntry = library.entries.first { it.title == "UFO 50" }
                    runOnUiThread {
                        pendingEntryId = newEntry.id
                        uiState = SplashUiState.READY
                        scheduleAutoLaunch()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to import game", e)
                    runOnUiThread {
                        uiState = SplashUiState.ERROR
                    }
                }
            }.start()
        } catch (e: Exception) {
            // Covers library loading and the existing-entry check only; errors inside the import
            // thread are handled by that thread's own catch.
            Log.e(TAG, "Failed to prepare game", e)
            uiState = SplashUiState.ERROR
        }
    }

    private fun openTelegram() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(TELEGRAM_URL))
            startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to open Telegram link", e)
        }
    }

    private fun extractAssetTree(am: AssetManager, assetPath: String, target: File) {
        val children = am.list(assetPath)
        // Paths with no listed children are opened as files first, since that is also how a plain
        // file lists.
        if (children == null || children.isEmpty()) {
            // Leaf file — copy it
            try {
                am.open(assetPath).use { input ->
                    target.parentFile?.mkdirs()
                    target.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                Log.i(TAG, "Extracted: $assetPath (${target.length()} bytes)")
            } catch (e: FileNotFoundException) {
                // Might be a directory with no children listed
                target.mkdirs()
            }
        } else {
            // Directory — recurse
            target.mkdirs()
            for (child in children) {
                // Asset paths always use "/" separators, whatever the platform's file separator
                // is.
                extractAssetTree(am, "$assetPath/$child", File(target, child))
            }
        }
    }

    private fun launchGameActivityIfReady() {
        // Does nothing until an entry id is set, so a run before import finishes starts nothing.
        val entryId = pendingEntryId ?: return
        launchGameActivity(entryId)
    }

    private fun launchGameActivity(gameId: UUID) {
        // Ensures the game activity is started at most once, even if the launch runs more than
        // once.
        if (gameLaunched) return
        gameLaunched = true
        val intent = Intent(this, net.midaza.butterscotch.android.GameActivity::class.java).apply {
            putExtra("net.midaza.butterscotch.android.EXTRA_GAME_ID", gameId.toString())
            // CLEAR_TOP drops activities above an existing game instance in the task instead of
            // stacking a new one over them.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    enum class SplashUiState {
        CHECKING,
        IMPORTING,
        READY,
        ERROR,
    }

    companion object {
        private const val TAG = "SplashActivity"
        private const val TELEGRAM_URL = "https://t.me/example_channel"
        private const val EXPECTED_DATA_WIN_SIZE = 54792908L
        const val SPLASH_DELAY_MS = 5_000L
    }
}
