/*
 * Holds one video entry from an article detail's video list, read by Gson, with every field
 * nullable.
 */
package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class ArticleVideoListResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("articleId") val articleId: Long?,
    @SerializedName("url") val url: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("sort") val sort: Int?
)
