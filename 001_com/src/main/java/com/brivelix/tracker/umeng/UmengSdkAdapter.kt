/*
 * Abstracts the Umeng SDK calls to pre-initialize, initialize and report an event, with each call
 * returning whether it succeeded.
 */
package com.brivelix.tracker.umeng

import android.content.Context
import com.brivelix.tracker.UmengTrackerConfig

internal interface UmengSdkAdapter {

    fun preInitialize(context: Context, config: UmengTrackerConfig): Boolean

    fun initialize(context: Context, config: UmengTrackerConfig): Boolean

    fun reportEvent(event: UmengMappedEvent): Boolean
}
