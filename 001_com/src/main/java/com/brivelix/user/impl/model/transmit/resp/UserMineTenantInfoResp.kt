/*
 * Maps the JSON for one of the user's tenant bindings into a data object for Gson, and reads the
 * nested hotline data through its own class. Every property is nullable and defaults to null, so a
 * key missing from the response leaves that property null and does not stop parsing.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can call before it fills fields from JSON. Two instances are equal when all nine properties
 * match.
 */
data class UserMineTenantInfoResp(

    /**
     * 绑定关系ID
     *
     * @hide
     */
    @SerializedName("id")
    val id: Long? = null,

    /**
     * 服务商ID
     *
     * @hide
     */
    @SerializedName("tenantId")
    val tenantId: String? = null,

    /**
     * 服务商名称
     *
     * @hide
     */
    @SerializedName("tenantName")
    val tenantName: String? = null,

    /**
     * App应用名称
     *
     * @hide
     */
    @SerializedName("appClientName")
    val appClientName: String? = null,

    /**
     * 服务商LOGO fileID
     *
     * @hide
     */
    @SerializedName("tenantLogo")
    val tenantLogo: String? = null,

    /**
     * 服务商域名
     *
     * @hide
     */
    @SerializedName("gatewayUrl")
    val gatewayUrl: String? = null,

    /**
     * 租户类型
     *
     * @hide
     */
    @SerializedName("tenantType")
    val tenantType: Int? = null,

    /**
     * 企业租户公司名称
     */
    @SerializedName("tenantCompanyName")
    val tenantCompanyName: String? = null,

    /**
     * **企业咨询热线信息：** 存放响应的客服热线信息Data
     */
    @SerializedName("customerServiceHotlineInfo")
    val customerServiceHotlineInfo: UserMineTenantHotlineInfoResp? = null
)
