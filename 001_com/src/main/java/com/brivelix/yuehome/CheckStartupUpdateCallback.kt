/*
 * Forwards an invocation to the activity's startup update check.
 */
package com.brivelix.yuehome

internal class CheckStartupUpdateCallback(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        activity.checkStartupUpdate()
    }
}
