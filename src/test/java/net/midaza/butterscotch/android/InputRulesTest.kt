/*
 * Unit tests of two pure rules: which direction keys a joystick holds at a given angle with a 30
 * degree window, and whether controls stack below the game or overlay it.
 */
package net.midaza.butterscotch.android

import net.midaza.butterscotch.android.components.bindingsForAngle
import net.midaza.butterscotch.android.layouts.InputBinding
import org.junit.Assert.assertEquals
import org.junit.Test

class InputRulesTest {
    private val up = InputBinding.Key(38)
    private val down = InputBinding.Key(40)
    private val left = InputBinding.Key(37)
    private val right = InputBinding.Key(39)

    @Test
    fun joystickHoldsOneDirectionNearItAndTwoBetween() {
        // At 45, midway between right and down, both are held. At 30, still within the window
        // around 0, right alone is held.
        val held = { angle: Double -> bindingsForAngle(angle, 30.0, up, down, left, right) }
        assertEquals(setOf(right), held(0.0))
        assertEquals(setOf(right), held(30.0))
        assertEquals(setOf(right, down), held(45.0))
        assertEquals(setOf(down), held(100.0))
        assertEquals(setOf(left, up), held(225.0))
        assertEquals(setOf(up, right), held(315.0))
    }

    @Test
    fun controlsStackBelowAGameWiderThanTheScreen() {
        assertEquals(LayoutMode.Stacked, pickLayoutMode(16f / 9f, 9f / 16f))
        assertEquals(LayoutMode.Overlay, pickLayoutMode(4f / 3f, 16f / 9f))
    }
}
