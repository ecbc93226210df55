/*
 * Carries the paging and tenant filters for a lives tab list request and turns them into a map of
 * string query parameters.
 */
package com.brivelix.home.impl.model.transmit.req

/**
 * lives 页签列表请求模型。
 *
 * 首页默认走 `displayPage=1`。
 */
data class HomeLivePageReq(
    val displayPage: Int = 1,
    val tenantIds: String? = null,
    val tenantIdStr: String? = null,
    val cityTenantIds: String? = null,
    val version: Int? = null,
    val pageNo: Int = DEFAULT_PAGE_NO,
    val pageSize: Int = DEFAULT_PAGE_SIZE
) {

    /**
     * Keeps insertion order. displayPage, pageNo and pageSize are always sent, while blank tenant
     * strings and a null version are dropped. So a default request with tenantIds " " yields only
     * displayPage=1, pageNo=1, pageSize=20.
     */
    fun toQueryMap(): Map<String, String> {
        return linkedMapOf<String, String>().apply {
            put("displayPage", displayPage.toString())
            put("pageNo", pageNo.toString())
            put("pageSize", pageSize.toString())
            tenantIds?.takeIf { it.isNotBlank() }?.let { put("tenantIds", it) }
            tenantIdStr?.takeIf { it.isNotBlank() }?.let { put("tenantIdStr", it) }
            cityTenantIds?.takeIf { it.isNotBlank() }?.let { put("cityTenantIds", it) }
            version?.let { put("version", it.toString()) }
        }
    }

    companion object {
        const val DISPLAY_PAGE_HOME = 1
        private const val DEFAULT_PAGE_NO = 1
        private const val DEFAULT_PAGE_SIZE = 20
    }
}
