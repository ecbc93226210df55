package com.brivelix.auth.impl.model.transmit.resp

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Gson response model. Every field is nullable and defaults to null, so a key missing from the
 * JSON leaves that field null. The annotations map differently cased keys, such as "openid" to
 * openId. source and brivelixEnable are kept as raw JsonElement, so any JSON type there parses
 * without a type mismatch.
 */
data class CenterAuthTokenResp(
    @SerializedName("userId")
    val userId: Long? = null,
    @SerializedName("accessToken")
    val accessToken: String? = null,
    @SerializedName("refreshToken")
    val refreshToken: String? = null,  /// 用于刷新accessToken
    @SerializedName("expiresTime")
    val expiresTime: Long? = null,  /// accessToken过期时间
    @SerializedName("brivelixOpenId")
    val brivelixOpenId: String? = null,
    @SerializedName("brivelixUnionId")
    val brivelixUnionId: String? = null,
    @SerializedName("openid")
    val openId: String? = null,
    @SerializedName("unionid")
    val unionId: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null,  /// 注册手机号
    @SerializedName("appAuthCode")
    val appAuthCode: String? = null,
    @SerializedName("huaweiAuthUnionid")
    val huaweiAuthUnionId: String? = null,
    @SerializedName("isReturn")
    val isReturn: Boolean? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("source")
    val source: JsonElement? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("brivelixEnable")
    val brivelixEnable: JsonElement? = null,
    @SerializedName("temporaryToken")
    val temporaryToken: String? = null,  /// 临时token
    @SerializedName("brivelixRedirectUrl")
    val brivelixRedirectUrl: String? = null,
    @SerializedName("brivelixAppid")
    val brivelixAppId: String? = null,
    @SerializedName("businessUrl")
    val businessUrl: String? = null,
    @SerializedName("brivelixDomain")
    val brivelixDomain: String? = null
)
