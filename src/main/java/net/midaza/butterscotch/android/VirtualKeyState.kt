package net.midaza.butterscotch.android

import net.midaza.butterscotch.android.layouts.InputBinding

/**
 * What the virtual gamepad holds down. A binding goes down in the runner when the first control
 * acquires it, with a haptic tick, and up when the last control holding it releases it.
 */
class VirtualKeyState(private val runner: ButterscotchDroidRunner, private val onHaptic: () -> Unit) {
    private val holders = mutableMapOf<InputBinding, Int>()
    private val movedAxes = mutableSetOf<Pair<Int, Int>>()

    fun acquire(binding: InputBinding) {
        val count = holders[binding] ?: 0
        holders[binding] = count + 1
        if (count == 0) {
            runner.setKey(binding, true)
            onHaptic()
        }
    }

    fun release(binding: InputBinding) {
        val count = holders[binding] ?: return
        if (count > 1) {
            holders[binding] = count - 1
        } else {
            holders.remove(binding)
            runner.setKey(binding, false)
        }
    }

    /** Releases what [from] holds beyond [to] and acquires what [to] adds. */
    fun transition(from: Set<InputBinding>, to: Set<InputBinding>) {
        (from - to).forEach(::release)
        (to - from).forEach(::acquire)
    }

    fun setAxis(device: Int, axisIndex: Int, value: Float) {
        movedAxes += device to axisIndex
        runner.setAxis(device, axisIndex, value)
    }

    /** Lets go of every binding and centres every axis. */
    fun releaseAll() {
        holders.keys.forEach { runner.setKey(it, false) }
        holders.clear()
        movedAxes.forEach { (device, axis) -> runner.setAxis(device, axis, 0f) }
        movedAxes.clear()
    }
}
