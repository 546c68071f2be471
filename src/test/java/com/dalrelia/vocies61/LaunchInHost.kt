package com.dalrelia.vocies61

import android.app.Activity
import android.content.Intent
import net.midaza.butterscotch.android.ButterscotchNative
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/**
 * Starts an activity the way the launcher does (`-Dlaunch=<class>`, SplashActivity by default),
 * follows the activities it starts, and prints what each showed; screenshots go to target/screens/.
 * Run by name: `mvn -B -ntp test -Dtest=LaunchInHost`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchInHost {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun launch() {
        // The splash animates without end: its frames follow the looper's clock, as on a device.
        val start = { intent: Intent ->
            ShadowChoreographer.setPaused(intent.component!!.className == SplashActivity::class.java.name)
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }
        val context = RuntimeEnvironment.getApplication()
        var controller: ActivityController<Activity>? =
            start(Intent().setClassName(context, System.getProperty("launch", SplashActivity::class.java.name)))
        while (controller != null) {
            val current = controller.get()
            waitFor(clockStepMs = 100) { true } // a first frame lays out the views
            createSurfaces(current)
            waitFor(clockStepMs = 250, turns = 40) { shadowOf(current).peekNextStartedActivity() != null || current.isFinishing }
            Thread.sleep(1500) // the engine counts its frames in real time
            waitFor(clockStepMs = 600) { true }
            println("activity: ${current.javaClass.name}${if (current.isFinishing) " (finished)" else ""}")
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
            println("engine: ${ButterscotchNative.state}, fps ${ButterscotchNative.currentFps}")
            screenshot(current, current.javaClass.simpleName)
            val next = shadowOf(current).nextStartedActivity
            if (current.isFinishing) controller.pause().stop().destroy()
            controller = next?.let(start)
        }
    }
}
