/*
 * Closes the given activity when hasExited is true; otherwise does nothing.
 */
package com.dalrelia.vocies61

suspend fun finishIfExited(
    hasExited: Boolean,
    activity: GameActivity,
) {
    if (hasExited) {
        activity.finish()
    }
}
