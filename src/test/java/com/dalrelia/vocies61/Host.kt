package com.dalrelia.vocies61

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import net.midaza.butterscotch.android.GameImporter
import net.midaza.butterscotch.android.Libraries
import net.midaza.butterscotch.android.MainActivity
import net.midaza.butterscotch.android.library.GameEntry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Runs the main looper, moving its clock on by [clockStepMs] a turn, until [done] holds or [turns]
 * have passed. What other threads post to it only runs once its clock moves.
 */
fun waitFor(clockStepMs: Long = 10, turns: Int = 400, done: () -> Boolean): Boolean {
    repeat(turns) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs))
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

fun zipOf(vararg files: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { zip -> files.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes) } }
}.toByteArray()

/** Imports a game with the bundled data.win into the library, as the import screen does. */
fun addGame(title: String): GameEntry = runBlocking {
    val context = RuntimeEnvironment.getApplication()
    val library = Libraries.loadGameLibrary(context)
    val wad = context.assets.open("ufo50/data.win").readBytes()
    val result = GameImporter.importZip(library, zipOf("data.win" to wad), title, null) {} as GameImporter.Result.Success
    library.commit(result.staging, title, result.type, result.runnerOs, copyAssets = true, replaceExisting = false)
}

/** Starts the launcher as the host does, from its icon or from [intent]. */
fun launchMain(intent: Intent? = null): Activity {
    var activity: Activity? = null
    val scenario = intent?.let { ActivityScenario.launch<MainActivity>(it) } ?: ActivityScenario.launch(MainActivity::class.java)
    scenario.onActivity { activity = it }
    return activity!!
}

/**
 * Waits for [text] to show. State that other threads write is applied as the main thread would
 * apply it, since Robolectric's looper doesn't run what they post to it.
 */
fun ComposeTestRule.waitForText(text: String) = waitUntil(10_000) {
    Snapshot.sendApplyNotifications()
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** Gives each SurfaceView of [activity] a surface, as the window manager would. */
fun createSurfaces(activity: Activity) {
    fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group ->
        (0 until group.childCount).flatMap { views(group.getChildAt(it)) }
    } ?: emptyList())
    views(activity.window.decorView).filterIsInstance<SurfaceView>().forEach { view ->
        val surface = Surface(SurfaceTexture(false))
        val holder = Proxy.newProxyInstance(SurfaceHolder::class.java.classLoader, arrayOf(SurfaceHolder::class.java)) { _, _, _ ->
            surface
        } as SurfaceHolder
        shadowOf(view).fakeSurfaceHolder.callbacks.forEach {
            it.surfaceCreated(holder)
            it.surfaceChanged(holder, 0, view.width, view.height)
        }
    }
}

fun screenshot(activity: Activity, name: String) {
    File("target/screens/$name.png").apply { parentFile!!.mkdirs() }.outputStream().use {
        drawn(activity).compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

/** What [activity]'s window shows, drawn as on a screen. */
fun drawn(activity: Activity): Bitmap = activity.window.decorView.let { view ->
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
