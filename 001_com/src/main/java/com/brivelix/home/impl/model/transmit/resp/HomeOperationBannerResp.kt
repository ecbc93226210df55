/*
 * Holds one home-screen operation banner as Gson reads it from JSON, with each property filled
 * from the key named in its SerializedName annotation.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so any field may be null; nothing here picks among the several image
 * and link fields.
 */
data class HomeOperationBannerResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("newPicUrl")
    val newPicUrl: String?,
    @SerializedName("picUrl")
    val picUrl: String?,
    @SerializedName("appPopUpPic")
    val appPopUpPic: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("jumpUrl")
    val jumpUrl: String?,
    @SerializedName("jumpToUrl")
    val jumpToUrl: String?,
    @SerializedName("jumpType")
    val jumpType: Int?,
    @SerializedName("nativePageType")
    val nativePageType: Int?,
    @SerializedName("jumpTo")
    val jumpTo: String?,
    @SerializedName("targetId")
    val targetId: Long?,
    @SerializedName("targetName")
    val targetName: String?
)
