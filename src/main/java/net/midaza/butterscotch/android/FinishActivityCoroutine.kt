package net.midaza.butterscotch.android

/**
 * Closes the activity only after the game reports it has exited.
 */
suspend fun finishActivityCoroutine(hasExited: Boolean, activity: GameActivity) {
    if (hasExited)
        activity.finish()
}
