/*
 * Releases held virtual keys through releaseAll, the same as releaseAllKeys.
 */
package com.dalrelia.vocies61

import net.midaza.butterscotch.android.VirtualKeyState

suspend fun releaseKeysOnReset(keys: VirtualKeyState) {
    keys.releaseAll()
}
