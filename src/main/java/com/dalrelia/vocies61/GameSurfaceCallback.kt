/*
 * Forwards Android surface lifecycle events to the game runner: creation and resize hand over the
 * holder's current Surface, resize also passes the new width and height, and destruction only
 * notifies the runner.
 */
package com.dalrelia.vocies61

import android.view.SurfaceHolder

import net.midaza.butterscotch.android.ButterscotchDroidRunner

class GameSurfaceCallback internal constructor(
    private val butterscotchRunner: ButterscotchDroidRunner,
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        butterscotchRunner.onSurfaceCreated(holder.surface)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        butterscotchRunner.onSurfaceChanged(holder.surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        butterscotchRunner.onSurfaceDestroyed()
    }
}
