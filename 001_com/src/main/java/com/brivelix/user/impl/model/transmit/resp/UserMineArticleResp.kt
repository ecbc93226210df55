/*
 * Holds one article record decoded from JSON by Gson, with each property bound to the key named in
 * its SerializedName annotation.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves that property null.
 */
data class UserMineArticleResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("introduction")
    val introduction: String?,
    @SerializedName("picUrl")
    val picUrl: String?,
    @SerializedName("browseCount")
    val browseCount: Int?,
    @SerializedName("typeSecondary")
    val typeSecondary: Int? = null,
    @SerializedName("contentTypeSecondary")
    val contentTypeSecondary: Int? = null,
)
