/*
 * Launches the mine tab login page and then settles the activity's pending-login flags. Any launch
 * exception except cancellation is logged and turned into a Failed result. After that, the launch
 * counts as finished.
 */
package com.brivelix.yuehome

import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.util.concurrent.CancellationException

internal suspend fun MainActivity.requestMineLogin(capability: AuthCapability) {
    val result = try {
        capability.startLogin(this)
    } catch (ex: CancellationException) {
        throw ex
    } catch (ex: Exception) {
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, "MainActivity")
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, "MainActivity", ex, "Start login page failed.")
        }
        AuthLoginLaunchResult.Failed(ex.message)
    }
    // Cleared on every result that returns normally. The wait for login is dropped only when no
    // page could be shown.
    mineLoginLaunchInProgress = false
    if (result is AuthLoginLaunchResult.NoUsableActivity || result is AuthLoginLaunchResult.Failed) {
        waitingForMineLogin = false
    }
}
