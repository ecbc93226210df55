/*
 * Holds one recommended course as Gson reads it; every field may be null, and createTime is text.
 */
package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

data class CourseRecommendResp(
    @SerializedName("id") val id: Long?,
    @SerializedName("name") val name: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("createTime") val createTime: String?
)
