/*
 * Holds one immutable live-stream record whose nullable status is compared against the companion
 * codes.
 */
package com.brivelix.home.impl.model.domain

/**
 * 直播数据模型。
 */
data class HomeLive(
    val id: String,
    val name: String?,
    val coverUrl: String?,
    val liveTenantId: String?,
    val status: Int?
) {
    /**
     * A null status or any code other than STATUS_LIVING gives false.
     */
    fun isLiving(): Boolean = status == STATUS_LIVING

    companion object {
        const val STATUS_LIVING = 1
        const val STATUS_NOT_STARTED = 2
    }
}
