/*
 * Robolectric UI tests that drive GameActivity through touches, key events and its menu. Each test
 * then reads what reached the engine from ButterscotchNative.state, a map keyed by strings for
 * keys, mouse, pause, scanlines, camera and speed. Several tests copy the default portrait layout
 * under a new id and name into the activity's layout library, then pick it by name from the menu.
 * openMenu opens the menu and taps an item, scrolling to it first.
 */
package com.dalrelia.vocies61

import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import net.midaza.butterscotch.android.ButterscotchNative
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadStick
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.UUID

/** The game in the default portrait window: the game on the upper half, the controls below. */
@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<GameActivity>()
    private val engine = ButterscotchNative.state

    /**
     * Menu items may sit below the visible part of the menu, hence the scroll before each click.
     */
    private fun openMenu(item: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText(item).performScrollTo().performClick()
    }

    @Test
    fun virtualButtonHoldsItsKeyInTheEngine() {
        // Only the press is sent first, so the test can see the key held between down and up.
        compose.onNodeWithText("A").performTouchInput { down(center) }
        assertEquals(true, engine["key 88"])
        compose.onNodeWithText("A").performTouchInput { up() }
        assertEquals(false, engine["key 88"])
    }

    @Test
    fun touchOnTheGameIsAMousePressAtItsFraction() {
        // A touch a quarter of the way across and an eighth of the way down the root lands at
        // 0.25, 0.25 of the game. The game therefore fills the upper half, since 1/8 of the height
        // is 1/4 of that half.
        compose.onRoot().performTouchInput { down(Offset(width / 4f, height / 8f)) }
        assertEquals(true, engine["mouse button 1"])
        assertEquals(0.25f to 0.25f, engine["mouse position"])
    }

    @Test
    fun menuPausesTheGameSetsCrtScanlinesAndExits() {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForIdle()
        assertEquals(true, engine["paused"])
        compose.onNodeWithText("CRT").performScrollTo().performClick()
        assertEquals(2, engine["scanlines"])
        compose.onNodeWithText("Exit game").performScrollTo().performClick()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun physicalKeyReachesTheEngineAndHidesTheGamepad() {
        compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z))
        assertEquals(true, engine["key 90"])
        // A physical key press also hides the virtual gamepad, so the A button leaves the tree.
        compose.onNodeWithText("A").assertDoesNotExist()
    }

    @Test
    fun editorMovesAButtonAndSavesTheLayoutUnderANewName() {
        openMenu("Edit layout")
        // A is dragged 64 px to the left, and the test then expects its saved x to fall below 0.8.
        compose.onNodeWithText("A").performTouchInput { swipe(center, center - Offset(64f, 0f)) }
        compose.onNodeWithText("Save as").performClick()
        // The name field of the save dialog starts with the current layout name, Default, which is
        // replaced here.
        compose.onNodeWithText("Default").performTextReplacement("Mine")
        compose.onAllNodesWithText("Save").onLast().performClick()
        val mine = LayoutLibrary.load(compose.activity).entries.single { it.name == "Mine" }
        assertTrue(mine.elements.filterIsInstance<GamepadElement.Button>().single { it.label == "A" }.x < 0.8f)
    }

    @Test
    fun backClosesTheEditorAndTheGameGoesOn() {
        openMenu("Edit layout")
        compose.waitForIdle()
        // Back while editing closes only the editor: its Save as button goes away and the activity
        // keeps running.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("Save as").assertDoesNotExist()
        assertFalse(compose.activity.isFinishing)
    }

    @Test
    fun freeCameraChangesReachTheEngine() {
        openMenu("Free camera")
        compose.waitForIdle()
        // The camera entry is a list of an active flag and three numbers; entering free camera
        // turns it on with 0, 0, 1.
        assertEquals(listOf(true, 0f, 0f, 1f), engine["camera"])
        // A 100 px swipe to the right must move the camera's x below zero, opposite to the finger.
        // Leaving camera mode then resets the list to off with 0, 0, 1.
        compose.onRoot().performTouchInput { swipe(center, center + Offset(100f, 0f)) }
        compose.waitForIdle()
        val (active, x) = engine["camera"] as List<*>
        assertTrue(active == true && (x as Float) < 0f)
        compose.onNodeWithContentDescription("Exit camera mode").performClick()
        compose.waitForIdle()
        assertEquals(listOf(false, 0f, 0f, 1f), engine["camera"])
    }

    @Test
    fun fastForwardRunsWhileHeldOrUntilToggledOff() {
        val fastForward = compose.onNodeWithContentDescription("Fast forward")
        // By default fast forward runs only while held: speed 2 on press, back to 1 on release.
        fastForward.performTouchInput { down(center) }
        compose.waitForIdle()
        assertEquals(2f, engine["speed"])
        fastForward.performTouchInput { up() }
        compose.waitForIdle()
        assertEquals(1f, engine["speed"])

        val layouts = compose.activity.layoutLibrary
        val default = layouts.findById(LayoutLibrary.DEFAULT_PORTRAIT_LAYOUT)!!
        // A copy of the default layout whose fast forward element has toggle set, added under a
        // new name and chosen from the menu.
        layouts.upsert(default.copy(id = UUID.randomUUID(), name = "Toggle", elements = default.elements.map {
            if (it is GamepadElement.FastForward) it.copy(toggle = true) else it
        }))
        openMenu("Toggle")
        // Resume closes the menu before the fast forward button is tapped.
        compose.onNodeWithText("Resume").performScrollTo().performClick()
        // In toggle mode each tap flips the speed between 2 and 1.
        fastForward.performClick()
        compose.waitForIdle()
        assertEquals(2f, engine["speed"])
        fastForward.performClick()
        compose.waitForIdle()
        assertEquals(1f, engine["speed"])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sticksHeldWhileTheEditorOpensCentreOnceLetGo() {
        val layouts = compose.activity.layoutLibrary
        val default = layouts.findById(LayoutLibrary.DEFAULT_PORTRAIT_LAYOUT)!!
        // An analog stick over A and a d-pad over B, the same size as the buttons.
        layouts.upsert(default.copy(id = UUID.randomUUID(), name = "Sticks", elements = default.elements + listOf(
            GamepadElement.AnalogStick(UUID.randomUUID(), 0.86f, 0.42f, 72f, 0, GamepadStick.LEFT),
            (default.elements.first() as GamepadElement.Joystick).copy(id = UUID.randomUUID(), x = 0.66f, y = 0.58f, size = 72f),
        )))
        openMenu("Sticks")
        compose.onNodeWithText("Resume").performScrollTo().performClick()
        // Pointers 1 and 2 press the new stick and d-pad, placed over A and B, and drag them 100
        // px right. The menu, the editor and Close are then tapped with other pointers while those
        // two stay down, and they lift only after the editor has closed.
        compose.onNodeWithText("A").performTouchInput { down(1, center); moveBy(1, Offset(100f, 0f)) }
        compose.onNodeWithText("B").performTouchInput { down(2, center); moveBy(2, Offset(100f, 0f)) }
        compose.onNodeWithContentDescription("Menu").performTouchInput { down(3, center); up(3) }
        compose.onNodeWithText("Edit layout").performScrollTo().performTouchInput { down(4, center); up(4) }
        compose.onNodeWithText("Close").performTouchInput { down(5, center); up(5) }
        compose.onRoot().performTouchInput { up(1); up(2) }
        compose.waitForIdle()
        // Each thumb is back in the middle of its ring: the ring looks the same left and right of it.
        val pixels = drawn(compose.activity)
        for (label in listOf("A", "B")) {
            // At each thumb's centre, the pixels 30 px to the left and right must match; a thumb
            // left off-centre would make them differ.
            val (x, y) = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.let { it.x.toInt() to it.y.toInt() }
            assertEquals(label, pixels.getPixel(x - 30, y), pixels.getPixel(x + 30, y))
        }
    }
}
