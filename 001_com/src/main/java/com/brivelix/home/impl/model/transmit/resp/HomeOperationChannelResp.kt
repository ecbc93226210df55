/*
 * Holds one channel entry that Gson decodes from JSON, with each property bound to the exact key
 * named in its @SerializedName annotation. Every property is nullable, so a key missing from the
 * payload leaves null instead of failing the parse. Keys that differ only in spelling or case,
 * such as subtitle and subTitle or the several image and jump URL keys, are kept as separate
 * properties, and nothing here chooses between them.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so the class has no no-argument constructor and Gson builds
 * instances without calling the constructor; every absent key stays null, and callers must
 * null-check each field before use.
 */
data class HomeOperationChannelResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("entryNo")
    val entryNo: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("iconUrl")
    val iconUrl: String?,
    @SerializedName("picUrl")
    val picUrl: String?,
    @SerializedName("coverPic")
    val coverPic: String?,
    @SerializedName("coverUrl")
    val coverUrl: String?,
    @SerializedName("imageUrl")
    val imageUrl: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("subTitle")
    val subTitle: String?,
    @SerializedName("moduleBackgroundUrl")
    val moduleBackgroundUrl: String?,
    @SerializedName("moduleBackgroundImage")
    val moduleBackgroundImage: String?,
    @SerializedName("moduleBg")
    val moduleBg: String?,
    @SerializedName("backgroundImage")
    val backgroundImage: String?,
    @SerializedName("backgroundPic")
    val backgroundPic: String?,
    @SerializedName("backgroundUrl")
    val backgroundUrl: String?,
    @SerializedName("jumpType")
    val jumpType: Int?,
    @SerializedName("jumpToUrl")
    val jumpToUrl: String?,
    @SerializedName("jumpTo")
    val jumpTo: String?,
    @SerializedName("jumpUrl")
    val jumpUrl: String?,
    @SerializedName("linkUrl")
    val linkUrl: String?,
    @SerializedName("targetUrl")
    val targetUrl: String?,
    @SerializedName("nativePageType")
    val nativePageType: Int?,
    @SerializedName("targetId")
    val targetId: String?,
    @SerializedName("targetName")
    val targetName: String?,
    @SerializedName("sort")
    val sort: Int?
)
