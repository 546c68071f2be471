/*
 * Finishes the game activity once hasExited is true; false does nothing.
 */
package net.midaza.butterscotch.android

import com.dalrelia.vocies61.GameActivity

suspend fun finishActivityCoroutine(hasExited: Boolean, activity: GameActivity) {
    if (hasExited)
        activity.finish()
}
