package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * The menu button's gesture: on the first press, consumes it and calls [onMenuOpen].
 */
internal suspend fun AwaitPointerEventScope.awaitMenuButtonPress(
    onMenuOpen: () -> Unit,
) {
    // With requireUnconsumed = false, a press already consumed by another handler still opens the
    // menu.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    onMenuOpen()
}
