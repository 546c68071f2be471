/*
 * Adapts a key function over (index, entry) into an index-only function by looking up the entry in
 * items.
 */
package net.midaza.butterscotch.android.screens

import net.midaza.butterscotch.android.library.GameEntry

class LauncherItemKey(
    private val key: (index: Int, GameEntry) -> Any,
    private val items: List<GameEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(
            index,
            items[index]
        )
    }
}
