package net.midaza.butterscotch.android.components

/** Default per-item lambda of the virtual gamepad's `items` call; returns null for every item. */
private val VirtualGamepadItemsDefaultKey: (Any?) -> Any? = { null }
