package com.brivelix.auth.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Gson response body for a tenant auth token. Every field is nullable with a default, so a key
 * missing from the payload reads as null and callers must check each value. The SerializedName
 * keys, not the property names, must match the payload; "openid" and "unionid" differ in case from
 * their properties. source and brivelixEnable stay JsonElement so any JSON shape parses unchanged.
 */
data class TenantAuthTokenResp(
        /** 白穗用户id */
        @SerializedName("userId") val userId: Long? = null,

        /** 白穗用户Token */
        @SerializedName("accessToken") val accessToken: String? = null,

        /** 白穗用户刷新Token */
        @SerializedName("refreshToken") val refreshToken: String? = null,

        /** 白穗用户Token过期时间 */
        @SerializedName("expiresTime") val expiresTime: Long? = null,

        @SerializedName("brivelixOpenId") val brivelixOpenId: String? = null,

        @SerializedName("brivelixUnionId") val brivelixUnionId: String? = null,

        /** open_id */
        @SerializedName("openid") val openId: String? = null,

        /** union_id */
        @SerializedName("unionid") val unionId: String? = null,

        /** 手机号 */
        @SerializedName("mobile") val mobile: String? = null,

        @SerializedName("appAuthCode") val appAuthCode: String? = null,

        @SerializedName("huaweiAuthUnionid") val huaweiAuthUnionId: String? = null,

        @SerializedName("isReturn") val isReturn: Boolean? = null,

        @SerializedName("storeId") val storeId: String? = null,

        /** 渠道 */
        @SerializedName("source") val source: JsonElement? = null,

        /** 用户昵称 */
        @SerializedName("nickName") val nickName: String? = null,

        /** 用户头像 */
        @SerializedName("avatar") val avatar: String? = null,

        /** 开关，原样保留的 JSON 值 */
        @SerializedName("brivelixEnable") val brivelixEnable: JsonElement? = null,

        /** 临时token */
        @SerializedName("temporaryToken") val temporaryToken: String? = null,

        /** 白穗的跳转地址 */
        @SerializedName("brivelixRedirectUrl") val brivelixRedirectUrl: String? = null,

        /** 白穗域名相应的 appId */
        @SerializedName("brivelixAppid") val brivelixAppId: String? = null,

        @SerializedName("businessUrl") val businessUrl: String? = null,

        /** 白穗域名 */
        @SerializedName("brivelixDomain") val brivelixDomain: String? = null
)
