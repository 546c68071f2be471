/*
 * Shows a splash screen while making sure the bundled game is in the game library, then hands the
 * game's entry id to the game activity. onCreate sets up an immersive full-screen window, installs
 * the Compose splash UI driven by the uiState property, and calls prepareGame. prepareGame either
 * finds a valid existing entry, or copies the asset tree into staging on a background thread and
 * commits it. Each successful path sets pendingEntryId, switches the state to READY and schedules
 * a delayed launch. The Compose screen reads the state to show a spinner, an error line, or a
 * progress bar timed to the same launch delay.
 */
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

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

import net.midaza.butterscotch.android.Libraries
import net.midaza.butterscotch.android.library.GameEntry

class SplashActivity : ComponentActivity() {
    /**
     * Main-looper handler that runs the delayed auto-launch; onDestroy removes the pending
     * runnable from it.
     */
    private val splashHandler = Handler(Looper.getMainLooper())
    /**
     * Stays null until a READY path sets it; a launch attempt while it is null does nothing.
     */
    private var pendingEntryId: UUID? = null
    /**
     * Set on the first launch, so any later call to launchGameActivity returns early and the game
     * activity is started only once.
     */
    private var gameLaunched = false
    /**
     * Compose state, so each write recomposes SplashScreen; the background import thread changes
     * it only through runOnUiThread.
     */
    private var uiState by mutableStateOf(SplashUiState.CHECKING)
    /**
     * Kept as a single instance so that removeCallbacks cancels exactly this posting.
     */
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
        // Bars stay hidden until a swipe shows them for a short time.
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // The display cutout mode exists from API 28 (P); short-edges mode lets content extend
        // into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        setContent {
            // remember keyed on the activity keeps the same lambda across recompositions, so
            // SplashScreen does not receive a new callback each time.
            val openTelegram = remember(this) { { openTelegram() } }
            SplashScreen(
                state = uiState,
                onTelegram = openTelegram,
            )
        }
        // Called last. The check for an existing entry runs synchronously on the main thread here,
        // while a fresh import continues on its own thread.
        prepareGame()
    }

    override fun onDestroy() {
        splashHandler.removeCallbacks(autoLaunchRunnable)
        super.onDestroy()
    }

    /**
     * Restarts the countdown. Removing first means a second call moves the launch to
     * SPLASH_DELAY_MS after the latest call, instead of queuing two launches.
     */
    private fun scheduleAutoLaunch() {
        // The import thread may finish after the splash is gone; a destroyed splash queues nothing.
        if (isDestroyed) return
        splashHandler.removeCallbacks(autoLaunchRunnable)
        splashHandler.postDelayed(autoLaunchRunnable, SPLASH_DELAY_MS)
    }

    /**
     * Decides between reusing the library entry and re-importing from assets. An entry with the
     * matching title is reused only if its wad file exists, is exactly EXPECTED_DATA_WIN_SIZE
     * bytes long, and the English text JSON is present. Otherwise the entry is removed (a failed
     * removal is only logged) and the import runs. Library loading and the check run on the
     * calling thread, while the copy and commit run on a new thread. Exceptions on either side end
     * in the ERROR state.
     */
    private fun prepareGame() {
        try {
            val library = Libraries.loadGameLibrary(this)

            // Check if game is already imported
            val existingEntry = library.entries.firstOrNull { it.title == "UFO 50" }
            if (existingEntry != null) {
                val wadFile = library.wadPath(existingEntry)
                // The path is relative to the entry's bundle directory; if this file is missing,
                // the entry counts as stale on that ground alone.
                val textJson = File(library.bundleDir(existingEntry), "ext/ENGLISH/0_Text.json")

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
                    // A missing wad file shows 0 bytes here, because File.length returns 0 for a
                    // file that does not exist.
                    Log.i(TAG, "Bundled game is stale (data.win=${wadFile.length()} bytes), re-importing...")
                    try {
                        library.remove(existingEntry.id)
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to remove stale entry", e)
                    }
                }
            }

            // First launch: copy assets to staging and commit to library
            Log.i(TAG, "First run: extracting game files from assets...")
            // Set before the thread starts, so the importing text stays visible for the whole
            // copy.
            uiState = SplashUiState.IMPORTING

            Thread {
                try {
                    // Files go into a staging bundle first and become a library entry only through
                    // the commit below.
                    val staging = library.beginStaging()
                    val stagingDir = staging.bundleDir

                    // A null listing is treated as empty. That leaves the staging directory
                    // without data.win, which leads to the ERROR state below.
                    val ufoTopLevel = assets.list("ufo50") ?: emptyArray()
                    Log.i(TAG, "Extracting ${ufoTopLevel.size} top-level entries from assets/ufo50...")
                    for (name in ufoTopLevel) {
                        extractAssetTree(assets, "ufo50/$name", File(stagingDir, name))
                    }

                    // The extracted bundle must contain a non-empty data.win
                    val alreadyCopiedWad = File(stagingDir, "data.win")
                    // Checked before commit, so a missing or empty wad file never becomes a
                    // library entry.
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

                    // Looked up again by title to get the id that commit assigned; if nothing
                    // matches, first throws and the catch below sets ERROR.
                    val newEntry = library.entries.first { it.title == "UFO 50" }
                    // State and scheduling are changed only on the UI thread, the same as on the
                    // other paths.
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
            Log.e(TAG, "Failed to prepare game", e)
            uiState = SplashUiState.ERROR
        }
    }

    /**
     * Any failure to start the view intent is logged and ignored, for example when no app can
     * handle the link.
     */
    private fun openTelegram() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(TELEGRAM_URL))
            startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to open Telegram link", e)
        }
    }

    /**
     * Copies one asset path to target, recursing into directories. AssetManager.list gives the
     * children of a directory and an empty array for a plain file, so a null or empty listing is
     * opened as a file. A FileNotFoundException at that point is treated as an empty directory,
     * which is then just created. For a directory, target is created and each child maps to the
     * same name under it; for example, ufo50/ext/ENGLISH/0_Text.json ends up at
     * staging/ext/ENGLISH/0_Text.json.
     */
    private fun extractAssetTree(am: AssetManager, assetPath: String, target: File) {
        val children = am.list(assetPath)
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
                extractAssetTree(am, "$assetPath/$child", File(target, child))
            }
        }
    }

    /**
     * Called by the delayed runnable; returns without doing anything if no entry id has been set
     * yet.
     */
    private fun launchGameActivityIfReady() {
        val entryId = pendingEntryId ?: return
        launchGameActivity(entryId)
    }

    /**
     * Passes the id as a string extra and starts GameActivity with NEW_TASK and CLEAR_TOP. It then
     * finishes the splash, so the splash does not stay behind the game.
     */
    private fun launchGameActivity(gameId: UUID) {
        if (gameLaunched) return
        gameLaunched = true
        val intent = Intent(this, GameActivity::class.java).apply {
            putExtra("net.midaza.butterscotch.android.EXTRA_GAME_ID", gameId.toString())
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    /**
     * CHECKING lasts until prepareGame decides, IMPORTING covers the copy, READY means an entry id
     * is known, and ERROR covers any failure. Once READY or ERROR is reached, this activity never
     * sets another state.
     */
    enum class SplashUiState {
        CHECKING,
        IMPORTING,
        READY,
        ERROR,
    }

    companion object {
        private const val TAG = "SplashActivity"
        private const val TELEGRAM_URL = "https://t.me/example_channel"
        /**
         * The exact byte count the existing wad file must have to be reused; any other size
         * triggers a re-import.
         */
        private const val EXPECTED_DATA_WIN_SIZE = 54792908L
        /**
         * Shared with SplashScreen, so the progress bar fills in the same time the auto-launch
         * waits.
         */
        const val SPLASH_DELAY_MS = 5_000L
    }
}

/**
 * Holds no state of its own except animation state; the caller passes in the screen state and the
 * link callback. The background, credits, link button, caption and status fade in at staggered
 * delays. The bottom status follows the state, and in READY a bar fills over SPLASH_DELAY_MS.
 */
@Composable
fun SplashScreen(
    state: SplashActivity.SplashUiState,
    onTelegram: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Built again on every recomposition, unlike the remembered values below.
    val jfDotK12Family = FontFamily(Font(R.font.jf_dot_k12))
    val textShadow = Shadow(
        color = Color.Black.copy(alpha = 0.95f),
        offset = Offset(2f, 2f),
        blurRadius = 6f
    )

    // Fills over five seconds once the app is ready
    var progress by remember { mutableFloatStateOf(0f) }

    // Keyed on state, so entering READY starts the loop. Progress is based on wall-clock time:
    // after 2500 ms it is 2500 / 5000 = 0.5, and the loop stops once progress reaches 1.
    LaunchedEffect(state) {
        if (state == SplashActivity.SplashUiState.READY) {
            val start = System.currentTimeMillis()
            while (true) {
                val elapsed = System.currentTimeMillis() - start
                progress = (elapsed / SplashActivity.SPLASH_DELAY_MS.toFloat()).coerceIn(0f, 1f)
                if (progress >= 1f) break
                delay(16) // ~60fps
            }
        }
    }

    // Staggered reveal — each element fades/slides in after the previous
    val revealStep = remember { mutableStateOf(false) }
    // Flipping the flag after the first composition makes each animateFloatAsState below run from
    // its start value to its end value. The second tween argument is a start delay, so the bar
    // starts 1100 ms in and finishes at 1500 ms.
    LaunchedEffect(Unit) { revealStep.value = true }
    val revealed = revealStep.value
    val easing = FastOutSlowInEasing

    val bgAlpha by animateFloatAsState(if (revealed) 1f else 0f, tween(800, 0, easing), label = "bg")
    val creditsAlpha by animateFloatAsState(if (revealed) 1f else 0f, tween(600, 400, easing), label = "creditsAlpha")
    val creditsRise by animateFloatAsState(if (revealed) 0f else 30f, tween(600, 400, easing), label = "creditsRise")
    val telegramAlpha by animateFloatAsState(if (revealed) 1f else 0f, tween(500, 700, easing), label = "teleAlpha")
    val telegramScale by animateFloatAsState(if (revealed) 1f else 0.4f, tween(500, 700, easing), label = "teleScale")
    val joinAlpha by animateFloatAsState(if (revealed) 1f else 0f, tween(500, 900, easing), label = "join")
    val barAlpha by animateFloatAsState(if (revealed) 1f else 0f, tween(400, 1100, easing), label = "bar")
    // Slow drift for the background image
    val bgZoom by rememberInfiniteTransition(label = "bgZoom").animateFloat(1f, 1.1f, infiniteRepeatable(tween(10000, easing = LinearEasing), RepeatMode.Reverse), label = "zoom")

    // Pulse for the Telegram button
    // Multiplied with telegramScale at the button, so the pulse grows from 0.4 during the reveal and
    // then swings between 1 and 1.06.
    val telegramPulse by rememberInfiniteTransition(label = "tp").animateFloat(1f, 1.06f, infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Reverse), label = "p")
    // CRT scan lines
    val scanlineColor = Color.White.copy(alpha = 0.03f)

    Box(modifier.fillMaxSize().background(Color.Black)) {
        // Background
        Image(
            painter = painterResource(R.drawable.ufo50_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().graphicsLayer { alpha = bgAlpha; scaleX = bgZoom; scaleY = bgZoom },
            contentScale = ContentScale.Crop
        )

        // Darkening gradient towards the bottom
        Box(Modifier.fillMaxSize().background(
            Brush.verticalGradient(
                0f to Color.Black.copy(alpha = 0.15f),
                0.35f to Color.Black.copy(alpha = 0.1f),
                0.5f to Color.Black.copy(alpha = 0.4f),
                0.65f to Color.Black.copy(alpha = 0.75f),
                0.78f to Color.Black.copy(alpha = 0.92f),
                0.9f to Color.Black,
                1f to Color.Black
            )
        ))
        // Draws a 1-pixel line every 4 pixels down the full height, so a 2400-pixel-tall screen
        // gets 600 lines.
        Canvas(modifier = Modifier.fillMaxSize()) {
            var y = 0f
            val spacing = 4f
            while (y < size.height) {
                drawLine(color = scanlineColor, start = Offset(0f, y), end = Offset(size.width, y), strokeWidth = 1f)
                y += spacing
            }
        }

        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "PORTED BY EXAMPLEDEV",
                style = TextStyle(fontFamily = jfDotK12Family, shadow = textShadow),
                fontSize = 28.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                color = Color.White,
                modifier = Modifier.graphicsLayer {
                    // creditsRise goes from 30 to 0, so the text slides up 30 pixels into place as
                    // it fades in.
                    this.alpha = creditsAlpha
                    translationY = creditsRise
                }
            )

            Spacer(Modifier.height(24.dp))

            // Telegram link
            IconButton(
                onClick = onTelegram,
                modifier = Modifier.size(96.dp).graphicsLayer {
                    alpha = telegramAlpha; scaleX = telegramScale * telegramPulse; scaleY = telegramScale * telegramPulse
                }
            ) {
                Icon(
                    painter = painterResource(
                        R.drawable.ic_app
                    ),
                    contentDescription = "Telegram",
                    modifier = Modifier.fillMaxSize(),
                    tint = Color.Unspecified
                )
            }
            Spacer(Modifier.height(10.dp))

            Text(text = "Join for more ports", style = TextStyle(fontFamily = jfDotK12Family, shadow = textShadow), fontSize = 18.sp, textAlign = TextAlign.Center,
                fontWeight = FontWeight.Normal, color = Color.White.copy(alpha = 0.8f),
                modifier = Modifier.graphicsLayer { alpha = joinAlpha })

            Spacer(Modifier.height(28.dp))

            // Progress ribbon + status
            if (state == SplashActivity.SplashUiState.READY) {
                // Progress ribbon
                Box(
                    Modifier.fillMaxWidth().height(4.dp).graphicsLayer { alpha = barAlpha }
                        .clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.15f))
                ) {
                    // fillMaxWidth(progress) makes the filled part that fraction of the track's
                    // width; for example, 0.5 covers half of it.
                    Box(
                        Modifier.fillMaxWidth(progress).height(4.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(Color(0xFFE91E63))
                    )
                }
                Spacer(Modifier.height(16.dp))
            }

            when (state) {
                SplashActivity.SplashUiState.CHECKING, SplashActivity.SplashUiState.IMPORTING -> {
                    // The row's alpha is this pulse times barAlpha, so the row stays hidden until
                    // the bar's reveal timing and then swings between 0.4 and 1.
                    val spinAlpha by rememberInfiniteTransition(label = "lp").animateFloat(0.4f, 1f, infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Reverse), label = "la")
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier.graphicsLayer { alpha = spinAlpha * barAlpha }) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                        Text(text = if (state == SplashActivity.SplashUiState.IMPORTING) "Importing..." else "Loading...",
                            style = TextStyle(fontFamily = jfDotK12Family, shadow = textShadow), color = Color.White.copy(alpha = 0.8f), fontSize = 16.sp)
                    }
                }
                // No retry action is offered here; a restart runs prepareGame again from onCreate.
                SplashActivity.SplashUiState.ERROR -> {
                    Text(text = "Failed to load. Restart to retry.", style = TextStyle(fontFamily = jfDotK12Family, shadow = textShadow),
                        color = Color(0xFFFF8A80), fontSize = 16.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.graphicsLayer { alpha = barAlpha })
                }
                else -> {}
            }
        }
    }
}
