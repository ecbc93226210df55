package com.brivelix.popup.api

import com.brivelix.aster.runtime.Capability
import kotlinx.coroutines.flow.Flow

/**
 * 直播悬浮窗能力：订阅悬浮窗 outcome 流，并可主动请求入口。
 */
interface LivePopupCapability : Capability {
    /** 悬浮窗生命周期 outcome 流。 */
    fun liveOutcomes(): Flow<LivePopupOutcome>

    /**
     * 请求展示直播入口悬浮窗。
     *
     * @param bypassThrottle 是否跳过冷却检查。
     * @param forceRefresh 是否强制刷新。
     */
    fun requestEntrance(
        bypassThrottle: Boolean = false,
        forceRefresh: Boolean = false,
    )
}
