/*
 * Releases all held virtual keys, with the same body as releaseKeysCoroutine.
 */
package net.midaza.butterscotch.android

suspend fun releaseKeysOnResetCoroutine(keys: VirtualKeyState) {
    keys.releaseAll()
}
