package net.midaza.butterscotch.android.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

/** Thumb base: snaps under a press and eases back to centre on release. */
internal suspend fun animateJoystickThumb(
    thumb: Animatable<Offset, AnimationVector2D>,
    update: Pair<Boolean, Offset>,
) {
    val (pressed, offset) = update

    // While pressed the thumb jumps straight to the finger; on release it eases back to zero over
    // 40 ms.
    if (pressed) {
        thumb.snapTo(offset)
    } else {
        thumb.animateTo(Offset.Zero, tween(durationMillis = 40, easing = EaseOut))
    }
}
