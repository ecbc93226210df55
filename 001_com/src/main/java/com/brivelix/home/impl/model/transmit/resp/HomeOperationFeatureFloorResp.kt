/*
 * Gson response model for one floor of the home operation feature. Every field is nullable, so a
 * key missing from the JSON leaves that property null. Both channels and entries hold
 * HomeOperationChannelResp lists.
 */
package com.brivelix.home.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * backgroundImage, backgroundPic, backgroundUrl, picUrl and coverPic are read from separate JSON
 * keys, and this class does not pick between them.
 */
data class HomeOperationFeatureFloorResp(
    @SerializedName("floorNo")
    val floorNo: Int?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("backgroundImage")
    val backgroundImage: String?,

    @SerializedName("backgroundPic")
    val backgroundPic: String?,

    @SerializedName("backgroundUrl")
    val backgroundUrl: String?,

    @SerializedName("picUrl")
    val picUrl: String?,

    @SerializedName("coverPic")
    val coverPic: String?,

    @SerializedName("channels")
    val channels: List<HomeOperationChannelResp>?,

    @SerializedName("entries")
    val entries: List<HomeOperationChannelResp>?
)
