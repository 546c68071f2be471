package net.midaza.butterscotch.android.shortcuts

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.dalrelia.vocies61.R
import java.io.File
import net.midaza.butterscotch.android.MainActivity
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.library.GameLibrary

/**
 * Asks Android to pin a home-screen shortcut that launches [entry] directly.
 *
 * Returns false without doing anything when the device doesn't report
 * [ShortcutManagerCompat.isRequestPinShortcutSupported] true.
 *
 * The shortcut carries an explicit intent pointing at [MainActivity] with the game id extra
 * set. The entry's icon file is used when it exists and decodes, otherwise the launcher icon.
 */
fun requestPinGameShortcut(context: Context, library: GameLibrary, entry: GameEntry): Boolean {
    if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) return false

    val intent = Intent(MainActivity.ACTION_LAUNCH_GAME).apply {
        setClass(context, MainActivity::class.java)
        putExtra(MainActivity.EXTRA_GAME_ID, entry.id.toString())
    }

    // decodeFile yields null for an unreadable or non-image file, so any failure in this chain
    // falls back to the launcher icon. Scaling to 256x256 ignores the aspect ratio.
    val icon = library.iconFile(entry).takeIf { it.exists() }
        ?.let { BitmapFactory.decodeFile(it.absolutePath) }
        ?.let { Bitmap.createScaledBitmap(it, 256, 256, false) }
        ?.let { IconCompat.createWithBitmap(it) }
        ?: IconCompat.createWithResource(context, R.mipmap.ic_launcher)

    // The id depends only on the entry id, so repeated requests for one game reuse the same
    // shortcut id.
    val shortcut = ShortcutInfoCompat.Builder(context, "game-${entry.id}")
        .setShortLabel(entry.title)
        .setLongLabel(entry.title)
        .setIcon(icon)
        .setIntent(intent)
        .build()

    // Passing null means no callback is sent when the user accepts the pin.
    return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
}
