/*
 * Implements UserCapability by passing user-info and system-URL-config loads to two repositories
 * and by opening the reservation screen. initialize subscribes to tenant changes through the
 * TenantCapability that Aster resolves. On each change it drops the cached user info and URL
 * config, then refreshes the config in the background scope. Calling initialize again cancels the
 * earlier subscription first, so only the newest listener stays registered. If TenantCapability is
 * not resolved or subscribing throws, the subscription stays null and tenant changes are not
 * handled.
 */
package com.brivelix.user.impl.capability

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.brivelix.aster.runtime.Aster
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.observer.TenantSubscription
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.user.api.model.CommonSystemUrlConfig
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import com.brivelix.user.impl.repository.UserSystemConfigRepository
import com.brivelix.user.impl.ui.activity.UserMineReservationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class UserCapabilityImpl : UserCapability {

    private val repository = UserMineRemoteRepository()
    internal val systemConfigRepository = UserSystemConfigRepository()
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later tenant changes
     * can still launch refreshes.
     */
    private val capabilityScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var tenantSubscription: TenantSubscription? = null

    override fun initialize(application: Application) {
        tenantSubscription?.cancel()
        tenantSubscription = runCatching {
            Aster.resolve(TenantCapability::class.java)
                ?.observeTenantChange {
                    repository.invalidateUserInfoForTenantChange()
                    systemConfigRepository.clearCommonSystemUrlConfigCache()
                    capabilityScope.launch {
                        systemConfigRepository.refreshCommonSystemUrlConfig()
                    }
                }
        }.getOrNull()
    }

    override suspend fun loadCurrentUserInfo(): UserInfoBean? {
        return repository.loadUserInfo()
    }

    override suspend fun refreshUserInfoWithWechatCode(code: String): UserInfoBean? {
        return repository.refreshUserInfoWithWechatCode(code)
    }

    override suspend fun loadCommonSystemUrlConfig(): CommonSystemUrlConfig? {
        return systemConfigRepository.loadCommonSystemUrlConfig()
    }

    /**
     * Returns false instead of throwing when building the intent or starting the activity fails.
     */
    override fun openReservation(context: Context): Boolean {
        return runCatching {
            val intent = Intent(context, UserMineReservationActivity::class.java)
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        }.getOrDefault(false)
    }
}
