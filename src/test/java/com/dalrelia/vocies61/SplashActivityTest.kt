/*
 * Robolectric tests of start-up. The splash imports the bundled game on its own thread, then
 * schedules GameActivity with the entry's id as an extra once its delay has run. Choreographer
 * frames are paused before each test, so animation follows the looper clock. launchGameFromSplash
 * drives one splash through import and delay and returns the id. The tests then check the library
 * contents, a second import, a splash destroyed mid-import, and GameActivity without data.win.
 */
package com.dalrelia.vocies61

import android.os.Looper
import android.os.SystemClock
import net.midaza.butterscotch.android.Libraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /** Starts the splash and returns the id it hands GameActivity once its 5 s have run. */
    private fun launchGameFromSplash(): String {
        val looper = shadowOf(Looper.getMainLooper())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The import runs on its own thread; once it is done, the splash schedules the game.
        assertTrue(waitFor { looper.lastScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + 4_000 })
        // At 100 ms short of the delay nothing has started yet; 200 ms more crosses it.
        looper.idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MS - 100))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(200))
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("net.midaza.butterscotch.android.EXTRA_GAME_ID")!!
    }

    @Test
    fun splashImportsTheBundledGameAndStartsItAfterFiveSeconds() {
        val id = launchGameFromSplash()
        val entry = Libraries.loadGameLibrary(context).entries.single()
        assertEquals(entry.id.toString(), id)
        assertTrue(File(Libraries.loadGameLibrary(context).bundleDir(entry), "ext/ENGLISH/0_Text.json").isFile)
    }

    @Test
    fun splashReimportsAStaleGameAndKeepsAValidOne() {
        val first = launchGameFromSplash()
        // A second splash over the same library hands over a different id, so the entry from the
        // first run was imported again.
        val stale = launchGameFromSplash()
        assertNotEquals(first, stale)
        val library = Libraries.loadGameLibrary(context)
        // With the wad set to this exact length, a third splash keeps the entry and hands over the
        // same id as the second run.
        RandomAccessFile(library.wadPath(library.entries.single()), "rw").use { it.setLength(54_792_908) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_100))
        assertEquals(stale, shadowOf(splash).nextStartedActivity.getStringExtra("net.midaza.butterscotch.android.EXTRA_GAME_ID"))
    }

    @Test
    fun splashLeftDuringTheImportStartsNoGame() {
        // The splash is destroyed at once, while its import thread is still running.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy().get()
        assertTrue(waitFor { Libraries.loadGameLibrary(context).entries.isNotEmpty() })
        Thread.sleep(500) // the import thread hands its result to the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MS + 1_000))
        // The import still lands in the library, but a destroyed splash starts no game, even well
        // past its delay.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun gameWithoutDataWinToastsAndFinishes() {
        // With only this file in app storage, GameActivity shows the not-found toast and is
        // already finishing after setup.
        File(context.filesDir, "ufo50.part").writeText("app storage is unusable")
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertEquals("data.win not found. Place it in /sdcard/UFO50/ or app storage.", ShadowToast.getTextOfLatestToast())
        assertTrue(game.isFinishing)
    }
}
