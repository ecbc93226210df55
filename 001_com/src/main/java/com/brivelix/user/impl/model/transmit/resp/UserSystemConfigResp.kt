/*
 * Carries one configuration key and value pair returned for a tenant, with its status and the id
 * of the tenant that owns it.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * configValue is always a string, so callers parse it themselves. configTenantId is a Long, while
 * UserMineTenantInfoResp holds tenant ids as Strings, so matching the two needs a conversion.
 */
data class UserSystemConfigResp(

    /**
     * id
     */
    @SerializedName("id")
    val id: Long?,

    /**
     * 参数key
     */
    @SerializedName("configKey")
    val configKey: String?,

    /**
     * 配置参数value
     */
    @SerializedName("configValue")
    val configValue: String?,

    /**
     * 状态
     */
    @SerializedName("status")
    val status: Long?,

    /**
     * 所属租户ID
     */
    @SerializedName("configTenantId")
    val configTenantId: Long?
)
