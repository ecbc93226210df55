/*
 * Builds routing requests for home banners, HomeKingKong entries and product detail pages. It also
 * loads the signed-in user's profile through capabilities resolved from Aster, giving null instead
 * of failing when any step is unavailable.
 */
@file:JvmName("HomeViewModelKt")

package com.brivelix.home.impl.viewmodel

import android.net.Uri
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.home.impl.model.domain.HomeBanner
import com.brivelix.home.impl.model.domain.HomeKingKong
import com.brivelix.opsrouter.api.CookieInjectionPolicyHint
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.TokenSourceHint
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.user.api.model.UserInfoBean
import java.util.concurrent.CancellationException

/**
 * A missing target URL becomes an empty string. For example, jumpType 3 with a blank target
 * becomes null, while 0 or a null jumpType passes through unchanged.
 */
fun bannerRouteRequest(banner: HomeBanner): OpsRouteRequest {
    return OpsRouteRequest(
        url = banner.targetUrl.orEmpty(),
        // A non-zero jump type is only kept when it has a target.
        jumpType = banner.jumpType?.takeIf { jumpType -> jumpType == 0 || !banner.jumpTarget.isNullOrBlank() },
        jumpTarget = banner.jumpTarget
    )
}

fun kingKongRouteRequest(entry: HomeKingKong): OpsRouteRequest {
    return OpsRouteRequest(
        url = entry.targetUrl.orEmpty(),
        jumpType = entry.jumpType,
        jumpTarget = entry.jumpTarget,
        tokenSource = entry.tokenSource
    )
}

private const val PRODUCT_DETAIL_PATH = "/pages/type/productDetails?id="
private const val TENANT_WEB_SCOPE = "tenant"

fun productRouteRequest(productId: Long): OpsRouteRequest {
    // For id 42 the path ends in "id=42". It is URL-encoded so its "?", "=" and "/" stay inside
    // the path parameter of the outer ydj URL.
    val nativePath = "$PRODUCT_DETAIL_PATH$productId"
    return OpsRouteRequest(
        url = "ydj://web?path=${Uri.encode(nativePath)}&scope=$TENANT_WEB_SCOPE",
        tokenSource = TokenSourceHint.TENANT,
        cookieInjectionPolicy = CookieInjectionPolicyHint.DEFAULT
    )
}

/**
 * A blank avatar URL counts as absent, just like a missing user.
 */
internal suspend fun loadCurrentUserAvatarUrl(): String? =
    loadCurrentUserInfo()?.avatarUrl?.takeIf { avatarUrl -> avatarUrl.isNotBlank() }

internal suspend fun loadCurrentUserInfo(): UserInfoBean? {
    // A missing capability, a logged-out user or a failed load each yield null.
    val auth = runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull() ?: return null
    if (!auth.isLoggedIn()) return null
    val user = runCatching { Aster.resolve(UserCapability::class.java) }.getOrNull() ?: return null
    return runCatching {
        user.loadCurrentUserInfo()
    }.getOrElse { throwable ->
        if (throwable is CancellationException) throw throwable
        null
    }
}
