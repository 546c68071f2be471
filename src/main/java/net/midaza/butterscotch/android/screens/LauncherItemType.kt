package net.midaza.butterscotch.android.screens

import net.midaza.butterscotch.android.library.GameEntry

class LauncherItemType(
    private val items: List<GameEntry>
) : (Int) -> Any? {
    // All items share the same (null) content type.
    override fun invoke(index: Int): Any? {
        // Always yields null, but still throws for an out-of-range index.
        return items[index].let { null }
    }
}
