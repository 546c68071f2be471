/*
 * Releases every key held in the given virtual key state.
 */
package net.midaza.butterscotch.android

suspend fun releaseKeysCoroutine(keys: VirtualKeyState) {
    keys.releaseAll()
}
