package com.dalrelia.vocies61

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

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

/** Starts the activity that [from] asked for, as the host would. */
@Suppress("UNCHECKED_CAST")
fun startNext(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { intent ->
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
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
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    File("target/screens/$name.png").apply { parentFile!!.mkdirs() }.outputStream().use {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}
