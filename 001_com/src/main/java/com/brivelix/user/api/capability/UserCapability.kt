/*
 * Capability for loading user info, including a refresh from a WeChat code, loading system URL
 * config, and opening reservation. The Boolean result reports whether it opened.
 */
package com.brivelix.user.api.capability

import android.content.Context
import com.brivelix.aster.runtime.Capability
import com.brivelix.user.api.model.CommonSystemUrlConfig
import com.brivelix.user.api.model.UserInfoBean

interface UserCapability : Capability {
    suspend fun loadCurrentUserInfo(): UserInfoBean?
    suspend fun refreshUserInfoWithWechatCode(code: String): UserInfoBean?
    suspend fun loadCommonSystemUrlConfig(): CommonSystemUrlConfig?
    fun openReservation(context: Context): Boolean
}
