/*
 * Finds the game data file, builds a ButterscotchDroidRunner for it and hosts a Compose screen
 * that places the game's SurfaceView alongside a virtual gamepad, a menu, a layout editor, a
 * free-camera overlay and an fps badge. onCreate sets up a fullscreen window, resolves the data
 * file or finishes, prepares log and save folders, creates the runner and then sets the content,
 * so every UI callback captures that one runner. The screen holds its own state for the menu, the
 * editor, the active fast-forward and mouse-button elements and the current layout, and pauses the
 * runner while the menu or editor is open. Surface callbacks and pointer events go straight to the
 * runner, while physical keys and motion go through its gamepad and keyboard routers in the
 * dispatch overrides. onResume and onPause register and release the input-device listener and held
 * inputs, and onDestroy asks the runner to exit.
 */
package com.dalrelia.vocies61

import android.content.res.AssetManager
import android.hardware.input.InputManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import net.midaza.butterscotch.android.ButterscotchDroidRunner
import net.midaza.butterscotch.android.ButterscotchNative
import net.midaza.butterscotch.android.LayoutMode
import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.pickLayoutMode
import net.midaza.butterscotch.android.components.FreeCameraOverlay
import net.midaza.butterscotch.android.components.GameControls
import net.midaza.butterscotch.android.components.GamepadEditorState
import net.midaza.butterscotch.android.components.GamepadEditorToolbar
import net.midaza.butterscotch.android.components.MenuOverlay
import net.midaza.butterscotch.android.input.Haptics
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.GmlMouseButton
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.settings.SettingsStore
import net.midaza.butterscotch.android.theme.ButterscotchAndroidTheme
import kotlinx.coroutines.delay
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import java.util.zip.CRC32

class GameActivity : ComponentActivity() {
    /**
     * Assigned only once the data file is found, so it stays null when onCreate finishes early;
     * every lifecycle and dispatch override returns early on null.
     */
    var butterscotchRunner: ButterscotchDroidRunner? = null
    /**
     * Holds the resolved data file; onCreate works with a local of the same name and copies it
     * here.
     */
    private var dataWinFile: File? = null

    /**
     * These three are assigned at the top of onCreate, before the runner, so any method that finds
     * a non-null runner can also use them.
     */
    lateinit var layoutLibrary: LayoutLibrary
    lateinit var settingsStore: SettingsStore
    lateinit var haptics: Haptics

    // Cleared when a physical controller or keyboard takes over input.
    var isVirtualKeysVisible by mutableStateOf(true)

    /**
     * Order matters: stores and haptics load first, the window is configured, the data file is
     * resolved (which may end the activity), and only then are the runner and the content created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layoutLibrary = LayoutLibrary.load(applicationContext)
        settingsStore = SettingsStore.load(applicationContext)
        haptics = Haptics(applicationContext)

        // Keeps the display awake while playing and lets the window extend past the system bar
        // areas.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // System bars are hidden; a swipe shows them only briefly, so they do not take space from
        // the game.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Drawing into the display cutout area is only available from API 28, so older devices
        // keep the default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Without a data file nothing else can run, so the user is told, the activity finishes and
        // the return skips runner creation, leaving butterscotchRunner null.
        val dataWinFile = findDataWin() ?: run {
            Toast.makeText(
                this,
                "data.win not found. Place it in /sdcard/UFO50/ or app storage.",
                Toast.LENGTH_LONG,
            ).show()
            finish()
            return
        }
        this.dataWinFile = dataWinFile

        // Clear any exit request left over from a previous activity instance.
        ButterscotchNative.resetExitLatch()

        // mkdirs is harmless when the folder already exists.
        val logDir = File(filesDir, "logs").apply { mkdirs() }
        val logFile = File(logDir, "latest.log").apply {
            // Start a fresh log for this session.
            delete()
        }
        // Unlike the log, the save folder is never cleared, so saves persist between sessions.
        val saveDir = File(filesDir, "saves").apply { mkdirs() }
        // The checksum is computed over the whole data file here, on the calling thread, before
        // the runner exists. The post-processing settings passed here match the initial menu state
        // below, so the menu and the runner start out in agreement.
        val runner = ButterscotchDroidRunner(
            assets,
            dataWinFile.absolutePath,
            crc32(dataWinFile),
            saveDir.absolutePath,
            logFile,
            0,
            true,
            true,
            false,
            GameEntry.PostProcessingSettings(
                GameEntry.PostProcessingShader.OFF,
                GameEntry.CrtSettings(),
            ),
            true,
        )
        // Stored before setContent so onResume and the dispatch overrides, which run after
        // onCreate, see the runner.
        butterscotchRunner = runner

        setContent {
            ButterscotchAndroidTheme {
                // Settings are read each time the callback fires, so a changed haptics setting
                // applies on the next tap without rebuilding the callback.
                val onHaptic = {
                    val settings = settingsStore.settings
                    if (settings.enableHapticFeedback) haptics.tick(settings.hapticStrength)
                }
                // remember keeps a single VirtualKeyState for the life of the composition, so held
                // keys are tracked in one place.
                val keyState = remember { VirtualKeyState(runner, onHaptic) }
                var menuOpen by remember { mutableStateOf(false) }
                // Recomposes the screen whenever runner.freeCamera emits, which decides whether
                // the free-camera overlay or the controls are shown.
                val freeCameraState by runner.freeCamera.collectAsState()
                // Id of the fast-forward element currently in effect, or null for normal speed;
                // the effect further down turns it into a speed.
                var fastForwardId by remember { mutableStateOf<UUID?>(null) }
                // Id of the active mouse-button element, or null for the default left button.
                var mouseButtonId by remember { mutableStateOf<UUID?>(null) }
                // Kept as a State object rather than a delegate, because the pointer loop below
                // starts only once and must read the current value on each event instead of a
                // captured copy.
                val mouseButton = remember { mutableStateOf(GmlMouseButton.LEFT_BUTTON) }
                var widescreenHack by remember { mutableStateOf(false) }
                var postProcessing by remember {
                    mutableStateOf(
                        GameEntry.PostProcessingSettings(
                            GameEntry.PostProcessingShader.OFF,
                            GameEntry.CrtSettings(),
                        )
                    )
                }
                var editorState by remember { mutableStateOf<GamepadEditorState?>(null) }
                var renderResolution by remember { mutableStateOf("native") }

                // The game is paused while the menu or the layout editor is open.
                val pauseGame = editorState != null || menuOpen
                // Runs on first composition with false, so the runner is told it is unpaused at
                // start. On pausing, held keys are released and both ids are cleared so nothing
                // stays pressed or sped up behind the menu.
                LaunchedEffect(pauseGame) {
                    if (pauseGame) {
                        keyState.releaseAll()
                        fastForwardId = null
                        mouseButtonId = null
                    }
                    runner.setPaused(pauseGame)
                }
                // Keyed on whether the editor is open, so keys are released both on entering and
                // on leaving the editor.
                LaunchedEffect(editorState != null) {
                    keyState.releaseAll()
                }
                val hasExited = ButterscotchNative.hasExited
                // Finishes the activity once a recomposition reads hasExited as true.
                LaunchedEffect(hasExited) {
                    if (hasExited) finish()
                }

                // Movable so the surface survives switching between layout modes.
                val gameSurface = remember {
                    // The same AndroidView is moved between the Overlay and Stacked branches, so
                    // its SurfaceHolder callbacks fire for real surface changes rather than for a
                    // layout switch.
                    movableContentOf { modifier: Modifier ->
                        AndroidView(
                            factory = { ctx ->
                                SurfaceView(ctx).apply {
                                    // The surface's lifecycle is forwarded to the runner: created,
                                    // resized with its pixel size, and destroyed.
                                    holder.addCallback(object : SurfaceHolder.Callback {
                                        override fun surfaceCreated(holder: SurfaceHolder) {
                                            runner.onSurfaceCreated(holder.surface)
                                        }

                                        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                                            runner.onSurfaceChanged(holder.surface, width, height)
                                        }

                                        override fun surfaceDestroyed(holder: SurfaceHolder) {
                                            runner.onSurfaceDestroyed()
                                        }
                                    })
                                }
                            },
                            modifier = modifier
                                .onSizeChanged { size -> runner.setGameSurfaceSize(size) }
                                .pointerInput(Unit) {
                                    // Loops until the pointerInput is cancelled. Every pointer
                                    // event brings the virtual keys back and is passed on with the
                                    // mouse button chosen at that moment.
                                    awaitPointerEventScope {
                                        while (true) {
                                            val event = awaitPointerEvent()
                                            isVirtualKeysVisible = true
                                            runner.handlePointerEvent(event, mouseButton.value)
                                        }
                                    }
                                },
                        )
                    }
                }

                Box(
                    modifier = Modifier
                        .background(Color.Black)
                        .fillMaxSize(),
                ) {
                    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                        // Aspect ratio of the game, falling back to 4:3 when the size is unknown
                        // or its height is zero. For example 320×240 gives 1.33, and a 2400×1080
                        // screen gives 2.22 for the second argument.
                        val gameSize = ButterscotchNative.currentGameSize
                        val layoutMode = pickLayoutMode(
                            if (gameSize != null && gameSize.height > 0) {
                                gameSize.width.toFloat() / gameSize.height
                            } else {
                                4f / 3f
                            },
                            constraints.maxWidth.toFloat() / constraints.maxHeight,
                        )
                        // The controls move when the mode changes, so held keys are released
                        // rather than left pressed under a control that is no longer there.
                        LaunchedEffect(layoutMode) {
                            keyState.releaseAll()
                        }

                        // A square area counts as portrait.
                        val isPortrait = constraints.maxHeight >= constraints.maxWidth
                        val defaultLayoutId = if (isPortrait) {
                            LayoutLibrary.DEFAULT_PORTRAIT_LAYOUT
                        } else {
                            LayoutLibrary.DEFAULT_LANDSCAPE_LAYOUT
                        }
                        // Rotating resets to the default layout for the new orientation. The !!
                        // requires both defaults to exist in the library.
                        var currentLayout by remember(isPortrait) {
                            mutableStateOf(layoutLibrary.findById(defaultLayoutId)!!)
                        }
                        // Outside the editor, a layout change clears the fast-forward id and
                        // resets the mouse button to left, so nothing from the previous layout
                        // stays in effect. While editing, a save also changes the layout but
                        // leaves these untouched.
                        LaunchedEffect(currentLayout) {
                            if (editorState == null) {
                                fastForwardId = null
                                mouseButton.value = GmlMouseButton.LEFT_BUTTON
                            }
                        }

                        // A second press on the same toggle element switches fast-forward off; any
                        // other press makes this element the active one, replacing another
                        // element.
                        val onFastForwardDown: (GamepadElement.FastForward) -> Unit = { element ->
                            onHaptic()
                            if (element.toggle && fastForwardId == element.id) {
                                fastForwardId = null
                            } else {
                                fastForwardId = element.id
                            }
                        }
                        // Only the active element's release clears it, so releasing a different
                        // element does not cancel fast-forward.
                        val onFastForwardUp: (GamepadElement.FastForward) -> Unit = { element ->
                            if (fastForwardId == element.id) {
                                fastForwardId = null
                            }
                        }
                        // Looks up the active element in the current layout; a null id or an id
                        // missing from the layout gives speed 1. For example, an element with
                        // speed 3 pressed sets fastForwardSpeed to 3, and clearing the id sets it
                        // back to 1.
                        LaunchedEffect(fastForwardId) {
                            val element = currentLayout.elements
                                .filterIsInstance<GamepadElement.FastForward>()
                                .firstOrNull { it.id == fastForwardId }
                            runner.fastForwardSpeed = element?.speed ?: 1f
                        }

                        // Same toggle rule as fast-forward, applied to the mouse-button elements.
                        val onMouseButtonDown: (GamepadElement.MouseButton) -> Unit = { element ->
                            onHaptic()
                            if (element.toggle && mouseButtonId == element.id) {
                                mouseButtonId = null
                            } else {
                                mouseButtonId = element.id
                            }
                        }
                        // Only the active element's release clears it.
                        val onMouseButtonUp: (GamepadElement.MouseButton) -> Unit = { element ->
                            if (mouseButtonId == element.id) {
                                mouseButtonId = null
                            }
                        }
                        // The chosen element's button is written into the State read by the
                        // pointer loop; no match or a null id falls back to the left button.
                        LaunchedEffect(mouseButtonId) {
                            val element = currentLayout.elements
                                .filterIsInstance<GamepadElement.MouseButton>()
                                .firstOrNull { it.id == mouseButtonId }
                            mouseButton.value = element?.button ?: GmlMouseButton.LEFT_BUTTON
                        }

                        when (layoutMode) {
                            // The controls are drawn over a full-size game surface.
                            LayoutMode.Overlay -> {
                                Box(modifier = Modifier.fillMaxSize()) {
                                    gameSurface(Modifier.fillMaxSize())
                                    // Controls are hidden while the free camera is active or after
                                    // a physical controller or keyboard has hidden them.
                                    if (!freeCameraState.active && isVirtualKeysVisible) {
                                        GameControls(
                                            currentLayout,
                                            editorState,
                                            fastForwardId,
                                            mouseButtonId,
                                            {
                                                // Opening the menu makes pauseGame true, which
                                                // triggers the pause effect above.
                                                onHaptic()
                                                menuOpen = true
                                            },
                                            onFastForwardDown,
                                            onFastForwardUp,
                                            onMouseButtonDown,
                                            onMouseButtonUp,
                                            keyState,
                                            Modifier.fillMaxSize(),
                                        )
                                    }
                                }
                            }

                            // The game area and the controls each get weight 1, so they split the
                            // height equally, with the game centred in its half.
                            LayoutMode.Stacked -> {
                                Column(modifier = Modifier.fillMaxSize()) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .weight(1f),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // The same movable surface as in the overlay branch.
                                        gameSurface(Modifier.fillMaxSize())
                                    }
                                    if (!freeCameraState.active && isVirtualKeysVisible) {
                                        GameControls(
                                            currentLayout,
                                            editorState,
                                            fastForwardId,
                                            mouseButtonId,
                                            {
                                                onHaptic()
                                                menuOpen = true
                                            },
                                            onFastForwardDown,
                                            onFastForwardUp,
                                            onMouseButtonDown,
                                            onMouseButtonUp,
                                            keyState,
                                            Modifier
                                                .fillMaxWidth()
                                                .weight(1f),
                                        )
                                    }
                                }
                            }
                        }

                        // The menu lists the layouts for each orientation separately.
                        val portraitLayouts = layoutLibrary.entries
                            .filter { it.orientation == GamepadLayout.GamepadTargetOrientation.PORTRAIT }
                        val landscapeLayouts = layoutLibrary.entries
                            .filter { it.orientation == GamepadLayout.GamepadTargetOrientation.LANDSCAPE }
                        // For the current orientation the menu shows the layout in use; for the
                        // other it shows that orientation's default.
                        val portraitLayoutId =
                            if (isPortrait) currentLayout.id else LayoutLibrary.DEFAULT_PORTRAIT_LAYOUT
                        val landscapeLayoutId =
                            if (!isPortrait) currentLayout.id else LayoutLibrary.DEFAULT_LANDSCAPE_LAYOUT

                        // Callbacks handle exit, opening the editor on the current layout, turning
                        // on the free camera and picking layouts. A picked id that the library
                        // does not know is ignored.
                        MenuOverlay(
                            menuOpen,
                            { open -> menuOpen = open },
                            { runner.requestExit() },
                            { editorState = GamepadEditorState("UFO 50", keyState, currentLayout) },
                            { runner.freeCamera.value = ButterscotchDroidRunner.FreeCameraState(true) },
                            portraitLayouts,
                            landscapeLayouts,
                            portraitLayoutId,
                            landscapeLayoutId,
                            { id -> layoutLibrary.findById(id)?.let { currentLayout = it } },
                            { id -> layoutLibrary.findById(id)?.let { currentLayout = it } },
                            widescreenHack,
                            { enabled ->
                                widescreenHack = enabled
                                // The flag is kept in state so the menu shows the last choice, and
                                // it is also sent to the runner.
                                runner.setEnableWidescreenHack(enabled)
                            },
                            postProcessing,
                            { newSettings ->
                                postProcessing = newSettings
                                // The new settings go to the runner, and the native scanline value
                                // follows whether the CRT shader was chosen.
                                runner.setPostProcessing(newSettings)
                                ButterscotchNative.setScanlines(
                                    if (newSettings.shader == GameEntry.PostProcessingShader.CRT) 2 else 0
                                )
                            },
                            renderResolution,
                            { res ->
                                renderResolution = res
                                // The chosen resolution string is kept for the menu and passed to
                                // the runner.
                                runner.setRenderResolution(res)
                            },
                            File(filesDir, "logs"),
                        )

                        // Moving the camera replaces the state with the new x, y and zoom; the
                        // second callback replaces it with a default-constructed state.
                        if (freeCameraState.active) {
                            FreeCameraOverlay(
                                { x, y, zoom ->
                                    runner.freeCamera.value =
                                        ButterscotchDroidRunner.FreeCameraState(x = x, y = y, zoom = zoom)
                                },
                                { runner.freeCamera.value = ButterscotchDroidRunner.FreeCameraState() },
                            )
                        }

                        // Polled every 500 ms for as long as this composition lives; the badge
                        // stays hidden while the value is 0.
                        var fps by remember { mutableFloatStateOf(0f) }
                        LaunchedEffect(Unit) {
                            while (true) {
                                fps = ButterscotchNative.currentFps
                                delay(500)
                            }
                        }
                        if (fps > 0f) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(8.dp)
                                    .background(Color.Black.copy(alpha = 0.6f))
                                    .padding(horizontal = 6.dp, vertical = 3.dp),
                            ) {
                                // Rounded to a whole number, so 59.6 shows as "60 fps".
                                Text(
                                    text = "%.0f fps".format(fps),
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace,
                                )
                            }
                        }

                        // Copied into a local so the delegated property can be smart-cast to
                        // non-null.
                        val editor = editorState
                        if (editor != null) {
                            // Built-in layouts cannot be overwritten, only saved under a new
                            // entry.
                            val canOverwrite = !layoutLibrary.isBuiltIn(currentLayout.id)
                            GamepadEditorToolbar(
                                editor,
                                {
                                    // Overwrites the library entry that has the layout's id and
                                    // switches to it. Because the editor is still open, the
                                    // layout-change effect leaves the active ids alone.
                                    layoutLibrary.upsert(editor.layout)
                                    currentLayout = editor.layout
                                },
                                { name ->
                                    val newLayout = editor.layout.copy(id = UUID.randomUUID(), name = name)
                                    layoutLibrary.upsert(newLayout)
                                    currentLayout = newLayout
                                },
                                { editorState = null },
                                canOverwrite,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener is registered on the main looper so device callbacks arrive on the UI thread.
     * The refresh picks up controllers that were connected or removed while paused.
     */
    override fun onResume() {
        super.onResume()
        val runner = butterscotchRunner ?: return
        getSystemService(InputManager::class.java)?.registerInputDeviceListener(
            runner.gamepadRouter.listener,
            Handler(Looper.getMainLooper()),
        )
        runner.gamepadRouter.refresh()
    }

    override fun onPause() {
        super.onPause()
        // Unregisters the listener added in onResume and releases every held controller and
        // keyboard input, so nothing is still pressed when the game resumes.
        val runner = butterscotchRunner ?: return
        getSystemService(InputManager::class.java)?.unregisterInputDeviceListener(
            runner.gamepadRouter.listener,
        )
        runner.gamepadRouter.releaseAll()
        runner.keyboardRouter.releaseAll()
    }

    /**
     * Controllers are tried first, then the keyboard; a consumed event returns true and may hide
     * the virtual keys, depending on settings. Unhandled events fall through to default handling,
     * but with no runner, events are reported as unhandled without reaching it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val runner = butterscotchRunner ?: return false
        if (runner.enablePhysicalControllers && runner.gamepadRouter.handleKeyEvent(event)) {
            if (settingsStore.settings.hideVirtualGamepadWhenUsingPhysicalController) {
                isVirtualKeysVisible = false
            }

            return true
        } else if (runner.enablePhysicalKeyboard && runner.keyboardRouter.handleKeyEvent(event)) {
            if (settingsStore.settings.hideVirtualGamepadWhenUsingPhysicalKeyboard) {
                isVirtualKeysVisible = false
            }

            return true
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Only controllers receive generic motion such as sticks; the keyboard router is not consulted
     * here.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        val runner = butterscotchRunner ?: return false
        if (runner.enablePhysicalControllers && runner.gamepadRouter.handleMotionEvent(event)) {
            if (settingsStore.settings.hideVirtualGamepadWhenUsingPhysicalController) {
                isVirtualKeysVisible = false
            }

            return true
        }

        return super.dispatchGenericMotionEvent(event)
    }

    /**
     * Exit is requested before the platform teardown.
     */
    override fun onDestroy() {
        butterscotchRunner?.requestExit()
        super.onDestroy()
    }

    /**
     * Mirror an assets/ subtree onto the local filesystem. Directories are
     * walked recursively; a path that cannot be opened as a file is created
     * as a directory instead.
     */
    private fun extractAssetTree(assets: AssetManager, assetPath: String, target: File) {
        // assets.list gives a non-empty array for a folder with entries; for files and for empty
        // folders the code falls through to open. Child paths are joined with "/", as in
        // "ufo50/x/y".
        val children = assets.list(assetPath)
        if (children != null && children.isNotEmpty()) {
            target.mkdirs()
            for (child in children) {
                extractAssetTree(assets, "$assetPath/$child", File(target, child))
            }
            return
        }

        try {
            // Parent folders are created before writing, and use closes both streams even if
            // copying throws.
            assets.open(assetPath).use { input ->
                target.parentFile?.mkdirs()
                target.outputStream().use { output -> input.copyTo(output) }
            }
            Log.i("GameActivity", "Extracted: $assetPath (${target.length()} bytes)")
        } catch (_: FileNotFoundException) {
            target.mkdirs()
        }
    }

    /**
     * Returns the first non-empty data file found: the fixed external-storage path, then the copy
     * extracted into private storage, then the app-specific external folder.
     */
    private fun findDataWin(): File? {
        // Check external storage first
        val external = File("/sdcard/UFO50/data.win")
        // A zero-length file is treated as absent.
        if (external.exists() && external.length() > 0) {
            Log.i("GameActivity", "Found data.win at ${external.absolutePath}")
            return external
        }

        // Extract from assets to app-private storage
        val privateDir = File(filesDir, "ufo50")
        val dataWin = File(privateDir, "data.win")
        // Extraction runs only when the private copy is missing or empty; an existing non-empty
        // copy is reused as is.
        if (!dataWin.exists() || dataWin.length() == 0L) {
            try {
                Log.i("GameActivity", "Extracting game files from assets...")
                // Files are extracted next to the game folder and moved in only once all are
                // written, so an extraction cut short leaves no data.win behind.
                val partDir = File(filesDir, "ufo50.part")
                // The staging folder may hold files from an earlier attempt; writing opens each
                // file fresh, so they are replaced.
                partDir.mkdirs()
                // A null listing is treated as empty, so nothing is copied, and the check after
                // extraction then finds no data file.
                val assetEntries = assets.list("ufo50") ?: emptyArray()
                Log.i("GameActivity", "Found ${assetEntries.size} top-level entries in assets/ufo50")
                for (entry in assetEntries) {
                    extractAssetTree(assets, "ufo50/$entry", File(partDir, entry))
                }
                // Removes any earlier copy so the staged folder can be renamed into its place.
                privateDir.deleteRecursively()
                partDir.renameTo(privateDir)
                Log.i("GameActivity", "All game files extracted to ${privateDir.absolutePath}")
            } catch (e: Exception) {
                Log.e("GameActivity", "Failed to extract game files from assets", e)
                return null
            }
        }
        if (dataWin.exists() && dataWin.length() > 0) return dataWin

        // Check app-specific external files dir
        val appExternal = getExternalFilesDir(null)?.let { File(it, "data.win") }
        if (appExternal != null && appExternal.exists() && appExternal.length() > 0) {
            Log.i("GameActivity", "Found data.win at ${appExternal.absolutePath}")
            return appExternal
        }

        return null
    }

    /**
     * Reads in 64 KiB chunks, so memory use does not grow with file size. The result is the
     * unsigned 32-bit checksum held in a Long, from 0 to 4294967295, and an empty file gives 0.
     */
    private fun crc32(file: File): Long {
        val crc = CRC32()
        file.inputStream().use { stream ->
            val buffer = ByteArray(65536)
            var bytesRead = stream.read(buffer)
            // read returns -1 at end of file and may fill less than the whole buffer, so only
            // bytesRead bytes are added each time.
            while (bytesRead != -1) {
                crc.update(buffer, 0, bytesRead)
                bytesRead = stream.read(buffer)
            }
        }
        return crc.value
    }

}
