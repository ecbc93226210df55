/*
 * Builds the cookie strings injected into H5 pages. It returns nothing unless the request forces
 * injection; otherwise it emits hostEnv, then optionally centerPubUid, tenantId, tenantType and
 * companyName, reading from AuthCapability and TenantCapability resolved through Aster. Session
 * cookies are cleared for every URL.
 */
package com.brivelix.yuehome.web

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.cookie.WebCookieProvider
import com.brivelix.web.cookie.WebCookieRequest

/**
 * 岳家 H5 Cookie 生成器。
 */
internal class YueWebCookieProvider : WebCookieProvider {

    override fun shouldClearSessionCookies(url: String): Boolean = true

    override fun provideCookies(request: WebCookieRequest): List<String> {
        if (!request.forceInjectCookie) {
            return emptyList()
        }

        return buildList {
            // hostEnv is always added first with DEFAULT_TENANT_TYPE, so an injected list is never
            // empty.
            add("hostEnv=$DEFAULT_TENANT_TYPE; Path=/")

            val centerPubUid = Aster.resolve(AuthCapability::class.java)?.currentCenterUserId()
            if (centerPubUid != null) {
                add("centerPubUid=$centerPubUid; Path=/")
            }

            val tenantCapability = Aster.resolve(TenantCapability::class.java)
            val currentTenant = tenantCapability?.currentTenant()
            val tenantId = resolveTenantId(request, currentTenant)
            // Max-Age=0 tells the cookie store to delete any existing tenantId cookie rather than
            // leave it in place.
            if (tenantId == null) {
                add("tenantId=; Max-Age=0; Path=/")
            } else {
                add("tenantId=$tenantId; Path=/")
            }

            val tenantDetail = currentTenant as? ITenantDetail
            // Both legacy IDs map to DEFAULT_TENANT_TYPE without consulting the tenant detail. Any
            // other id, including null, uses readTenantType() only when the current tenant is an
            // ITenantDetail; otherwise no tenantType cookie is added.
            val tenantType = when (tenantId) {
                LEGACY_YUE_TENANT_ID,
                LEGACY_PLATFORM_TENANT_ID -> DEFAULT_TENANT_TYPE

                else -> tenantDetail?.readTenantType()
            }
            if (tenantType != null) {
                add("tenantType=$tenantType; Path=/")
            }

            // The company name always comes from the current tenant, even in CENTER mode where
            // tenantId came from the request.
            val companyName = tenantDetail?.readTenantCompanyName()?.trim()
            if (!companyName.isNullOrBlank()) {
                add("companyName=$companyName; Path=/")
            }
        }
    }

    private fun resolveTenantId(
        request: WebCookieRequest,
        currentTenant: ITenantOverview?
    ): String? {
        // CENTER mode takes the id from the request's centerPubH5Config and ignores the current
        // tenant; other modes use the current tenant. Blank values become null either way, so "  "
        // produces the expiring tenantId cookie.
        return when (request.authMode) {
            WebAuthMode.CENTER -> request.centerPubH5Config?.appTenantId?.trim()?.takeIf { it.isNotBlank() }
            else -> currentTenant?.readTenantId()?.trim()?.takeIf { it.isNotBlank() }
        }
    }

    private companion object {
        private const val DEFAULT_TENANT_TYPE = 0
        private const val LEGACY_YUE_TENANT_ID = "182"
        private const val LEGACY_PLATFORM_TENANT_ID = "14000"
    }
}
