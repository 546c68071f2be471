/*
 * Calls releaseAll on the given virtual key state, with no other effect.
 */
package com.dalrelia.vocies61

import net.midaza.butterscotch.android.VirtualKeyState

suspend fun releaseAllKeys(keys: VirtualKeyState) {
    keys.releaseAll()
}
