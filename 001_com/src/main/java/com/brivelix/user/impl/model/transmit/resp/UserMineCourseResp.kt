/*
 * Holds one course record mapped by Gson from JSON keys such as name, cover, remark and
 * categoryName.
 */
package com.brivelix.user.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * The total and plays counts are Long, so they hold values beyond the Int range that the article's
 * browseCount uses.
 */
data class UserMineCourseResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("cover")
    val cover: String?,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("categoryName")
    val categoryName: String?,
    @SerializedName("total")
    val total: Long?,
    @SerializedName("plays")
    val plays: Long?,
)
