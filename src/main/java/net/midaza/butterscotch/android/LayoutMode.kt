package net.midaza.butterscotch.android

/** How the virtual gamepad shares the screen with the game. */
enum class LayoutMode {
    /** The controls are drawn over the game. */
    Overlay,

    /** The game fills the screen's width and the controls sit below it. */
    Stacked,
}

/** Stacked when the screen is narrower than the game, so that the game leaves room below it. */
fun pickLayoutMode(gameAspect: Float, screenAspect: Float) =
    if (screenAspect < gameAspect) LayoutMode.Stacked else LayoutMode.Overlay
