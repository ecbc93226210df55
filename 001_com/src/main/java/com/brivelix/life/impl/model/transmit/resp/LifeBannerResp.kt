/*
 * Holds one banner record parsed by Gson, every key mapped onto a nullable property without
 * defaults or checks.
 */
package com.brivelix.life.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Picture and jump fields come in several parallel variants; nothing here picks one, so readers
 * decide which non-null value applies.
 */
data class LifeBannerResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("newPicUrl") val newPicUrl: String?,
    @SerializedName("picUrl") val picUrl: String?,
    @SerializedName("appPopUpPic") val appPopUpPic: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("jumpUrl") val jumpUrl: String?,
    @SerializedName("jumpToUrl") val jumpToUrl: String?,
    @SerializedName("jumpType") val jumpType: Int?,
    @SerializedName("nativePageType") val nativePageType: Int?,
    @SerializedName("jumpTo") val jumpTo: String?,
    @SerializedName("targetId") val targetId: String?,
    @SerializedName("targetName") val targetName: String?
)
