package net.midaza.butterscotch.android.input

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/** The short tick the virtual gamepad gives on a press. */
class Haptics(context: Context) {
    private val vibrator = context.getSystemService(Vibrator::class.java)

    /** [strength] runs from 0 (lightest) to 1 (strongest). */
    fun tick(strength: Float) {
        vibrator?.vibrate(VibrationEffect.createOneShot(20, (1 + strength * 254).toInt().coerceIn(1, 255)))
    }
}
