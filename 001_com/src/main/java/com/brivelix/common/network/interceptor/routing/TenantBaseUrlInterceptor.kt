/*
 * Abstract tenant routing base that adds only shared header constants and leaves
 * resolveTargetBaseUrl to subclasses.
 */
package com.brivelix.common.network.interceptor.routing

abstract class TenantBaseUrlInterceptor : BaseUrlRoutingInterceptor() {
    companion object {
        /**
         * 调用方在单次请求上显式声明「这条请求应该走租户 gateway」，
         * 值为 [CHECK_TENANT_GATEWAY_HEADER_VALUE]。
         */
        const val CHECK_TENANT_GATEWAY_HEADER = "X-Brivelix-Check-Tenant-Gateway"
        const val CHECK_TENANT_GATEWAY_HEADER_VALUE = "true"
    }
}
