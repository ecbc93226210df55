/*
 * Capability that loads an ad into a container and follows its resume, pause and destroy
 * lifecycle. It also has a switch for personalized ads.
 */
package com.brivelix.user.api.capability

import android.app.Activity
import android.view.ViewGroup
import com.brivelix.aster.runtime.Capability

interface UserMineAdCapability : Capability {
    fun load(activity: Activity, container: ViewGroup)
    fun resume(container: ViewGroup)
    fun pause(container: ViewGroup)
    fun destroy(container: ViewGroup)
    fun setPersonalAdEnabled(enabled: Boolean)
}
