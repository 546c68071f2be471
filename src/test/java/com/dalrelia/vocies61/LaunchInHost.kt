package com.dalrelia.vocies61

import android.app.Activity
import net.midaza.butterscotch.android.ButterscotchNative
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        ShadowChoreographer.setPaused(true) // frames follow the looper's clock, as on a device
        val start = Class.forName(System.getProperty("launch", SplashActivity::class.java.name)) as Class<Activity>
        var activity: Activity? = Robolectric.buildActivity(start).setup().get()
        while (activity != null) {
            val current: Activity = activity
            waitFor(clockStepMs = 100) { true } // a first frame lays out the views
            createSurfaces(current)
            waitFor(clockStepMs = 250, turns = 40) { shadowOf(current).peekNextStartedActivity() != null || current.isFinishing }
            Thread.sleep(1500) // the engine counts its frames in real time
            waitFor(clockStepMs = 600) { true }
            println("activity: ${current.javaClass.name}${if (current.isFinishing) " (finished)" else ""}")
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
            println("engine: ${ButterscotchNative.state}, fps ${ButterscotchNative.currentFps}")
            screenshot(current, current.javaClass.simpleName)
            activity = startNext(current)
        }
    }
}
